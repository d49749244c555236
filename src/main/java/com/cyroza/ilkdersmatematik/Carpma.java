/*
 * Runs a timed 20-question arithmetic quiz screen that asks multiplication by default, with islem,
 * isaret and sorulabilir as the hooks that choose the operation, its sign and the allowed operand
 * pairs. Birinci_Soru or Ikinci_Soru draws a question and four shuffled options, and zamanla
 * starts an 11-second countdown. A tap on a card goes through KontrolVeMesajGoster, which scores
 * the answer, draws the next question and restarts the countdown. The shared counter tiklamaSayisi
 * tracks the remaining questions and decides which kind of question comes next; a timeout draws a
 * new question without using one up. When the counter reaches zero, diaolog shows the score with
 * stars and sounds, and its button leads back to AnaEkran.
 */
package com.cyroza.ilkdersmatematik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.cyroza.ilkdersmatematik.Moduls.Moduls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Question state lives in fields shared by the click handlers, the countdown callbacks and the
 * result dialog, all of which run on the main thread.
 */
public class Carpma extends AppCompatActivity {
    private TextView say1, say2, say3, say4, cevap1, cevap2, cevap3, cevap4, sayac, plus, plus2,zaman;
    private ImageView parmak1, parmak2,play;
    private CardView cardView, cardView1, cardView2, cardView3;
    private SharedPreferences sp;
    private final Random number = new Random();
    private final Moduls moduls = new Moduls();
    private int dogruCevap;
    /**
     * Questions still to answer. Each card tap decrements it before KontrolVeMesajGoster runs, so
     * it reads 19 after the first answer and 0 after the twentieth.
     */
    private int tiklamaSayisi = 20;
    /**
     * Tallies of right and wrong taps. A timeout adds to neither, so dogru + yanlis is 20 when the
     * dialog appears.
     */
    private int dogru = 0, yanlis = 0;
    /**
     * Players are created lazily and set back to null after release, so every "== null" check
     * before create or release sees whether one is live.
     */
    MediaPlayer kazandin,lost, tik, puan;
    CountDownTimer countDownTimer;
    /**
     * Eleven seconds ticked every diff milliseconds gives a seek bar of 11 steps and an on-screen
     * count from 10 down to 0.
     */
    long maxCounter = 1000 * 11;
    long diff = 1000;
    SeekBar seekBar;
    AnimationDrawable animationDrawable;
    private TextToSpeech tts;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpma);
        // init must come first, because Birinci_Soru and zamanla write into the views it looks up.
        init();
        Birinci_Soru();
        zamanla();

        // Cards map to options out of index order: cardView reads cevap1, cardView1 cevap4,
        // cardView2 cevap2 and cardView3 cevap3. Layout changes must keep these pairs matched.
        cardView.setOnClickListener(view -> {
            tiklamaSayisi--;
            // parseInt cannot fail here because every option text is written from an int by the
            // question methods.
            KontrolVeMesajGoster(Integer.parseInt(cevap1.getText().toString()));
        });

        cardView1.setOnClickListener(view -> {
            tiklamaSayisi--;
            KontrolVeMesajGoster(Integer.parseInt(cevap4.getText().toString()));
        });

        cardView2.setOnClickListener(view -> {
            tiklamaSayisi--;
            KontrolVeMesajGoster(Integer.parseInt(cevap2.getText().toString()));
        });

        cardView3.setOnClickListener(view -> {
            tiklamaSayisi--;
            KontrolVeMesajGoster(Integer.parseInt(cevap3.getText().toString()));
        });
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Cancels the countdown first so its onFinish cannot draw a question or restart
                // itself after leaving.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (lost != null) {
                    lost.stop();
                    lost.release();
                    lost = null;
                }

                Intent intent = new Intent(Carpma.this, AnaEkran.class);
                // NEW_TASK with CLEAR_TASK empties the current task, so this quiz is not left on
                // the back stack under AnaEkran.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });
    }

    public void zamanla() {
        // With 11000 and 1000 the bar has 11 steps, one per tick.
        seekBar.setMax((int) (maxCounter / diff));
        countDownTimer = new CountDownTimer(maxCounter, diff) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed whole seconds by integer division: the first tick near 11000 ms left
                // gives 0 (display 10), and the tick near 1000 ms left gives 10 (display 0).
                int counter = (int) ((maxCounter - millisUntilFinished) / diff);
                int zaman_ = 10 - counter;
                // Created on the first tick of each countdown, because onFinish releases it and
                // sets it to null.
                if (lost == null) lost = MediaPlayer.create(Carpma.this, R.raw.lost);
                if (zaman_ == 0) {
                    lost.start();
                }
                seekBar.setProgress(counter);
                zaman.setText(zaman_ + "");
                // At 5 the animation is started and then stopped by the next check, so it only
                // runs while the display shows 4 down to 1 (and is left running at 0).
                if (zaman_ >= 1 && zaman_ <= 5) {
                    animationDrawable.start();
                }
                if (zaman_ >= 5 && zaman_ <= 10) {
                    animationDrawable.stop();
                }
            }

            @Override
            public void onFinish() {
                // Uses the same thresholds as a tap, but tiklamaSayisi is not decremented, so a
                // timed-out question is replaced without counting.
                if (tiklamaSayisi >= 1 && tiklamaSayisi <= 10) {
                    Ikinci_Soru();
                } else {
                    Birinci_Soru();
                }
                if (tiklamaSayisi == 0) {
                    diaolog();
                }
                if (kazandin != null) {
                    kazandin.setLooping(false);
                    kazandin.stop();
                    kazandin.release();
                    kazandin = null;
                }
                if (puan != null) {
                    puan.setLooping(false);
                    puan.stop();
                    puan.release();
                    puan = null;
                }
                if (lost != null) {
                    lost.setLooping(false);
                    lost.stop();
                    lost.release();
                    lost = null;
                }
                // Each countdown chains into the next until a tap cancels it or the game ends.
                zamanla();
            }
        }.start();
    }

    private void KontrolVeMesajGoster(int secilenCevap) {
        Log.e("tiklama :", tiklamaSayisi + "");
        if (tik == null) tik = MediaPlayer.create(this, R.raw.buton);
        tik.start();
        // The old countdown must be cancelled before zamanla replaces the field; otherwise both
        // timers would keep ticking and drawing questions.
        countDownTimer.cancel();
        animationDrawable.stop();
        sayac.setText("20 / " + tiklamaSayisi);

        if (dogruCevap == secilenCevap) {
            dogru += 1;
        } else {
            yanlis += 1;
        }

        // After the decrement, values 19 to 11 give easy questions and 10 to 1 give hard ones.
        // Counting the first question shown at 20, that makes ten of each.
        if (tiklamaSayisi >= 1 && tiklamaSayisi <= 10) {
            Ikinci_Soru();
        } else {
            Birinci_Soru();
        }

        // At 0 a fresh easy question has already been drawn above, but the disabled cards mean it
        // can never be answered.
        if (tiklamaSayisi == 0) {
            cardView.setEnabled(false);
            cardView1.setEnabled(false);
            cardView2.setEnabled(false);
            cardView3.setEnabled(false);
            countDownTimer.cancel();
            diaolog();
            return; // Oyun bitti: süre yeniden başlamaz, sonuç bir kez gösterilir
        }
        zamanla();
    }

    private void Birinci_Soru() {
        say3.setVisibility(View.GONE);
        say4.setVisibility(View.GONE);
        plus.setVisibility(View.GONE);
        sayac.setText("20 / " + tiklamaSayisi);
        Map<Integer, Integer> map = new HashMap<>();
        map.put(0, R.drawable.sifir);
        map.put(1, R.drawable.bir);
        map.put(2, R.drawable.iki);
        map.put(3, R.drawable.uc);
        map.put(4, R.drawable.dort);
        map.put(5, R.drawable.bes);
        int sayi1, sayi2;
        do {
            // map.size() is 6, so both operands fall in 0..5, matching the map keys; map.get below
            // therefore always finds a drawable.
            sayi1 = number.nextInt(map.size());
            sayi2 = number.nextInt(map.size());
        } while (!sorulabilir(sayi1, sayi2));

        int islem_sonuc = islem(sayi1, sayi2);
        // Options are the result plus 1, 2 and 3, and the result itself. These four values always
        // differ, so the set keeps four and get(3) is in range; for 3 × 4 they are 13, 14, 15 and
        // 12 in shuffled order.
        dogruCevap = islem_sonuc;
        // Yedek cevapları tanımla
        moduls.setCevap1(islem_sonuc + 1);
        moduls.setCevap2(islem_sonuc + 2);
        moduls.setCevap3(islem_sonuc + 3);
        moduls.setCevap4(islem_sonuc);
        // Cevapları bir HashSet'e ekleyerek tekrarları kaldır
        HashSet<Integer> cevapSet = new HashSet<>();
        cevapSet.add(moduls.getCevap1());
        cevapSet.add(moduls.getCevap2());
        cevapSet.add(moduls.getCevap3());
        cevapSet.add(moduls.getCevap4());
        // Tekrarları kaldırılmış cevapları bir listeye aktar
        List<Integer> cevapListesi = new ArrayList<>(cevapSet);
        // Cevapları karıştır
        java.util.Collections.shuffle(cevapListesi);
        // Shows each operand both as a digit and as a finger picture.
        say1.setText(sayi1 + "");
        say2.setText(sayi2 + "");
        parmak1.setImageResource(map.get(sayi1));
        parmak2.setImageResource(map.get(sayi2));
        cevap1.setText(cevapListesi.get(0) + "");
        cevap2.setText(cevapListesi.get(1) + "");
        cevap3.setText(cevapListesi.get(2) + "");
        cevap4.setText(cevapListesi.get(3) + "");

    }

    private void Ikinci_Soru() {
        sayac.setText("20 / " + tiklamaSayisi);
        // Nothing shows these views again, so the easy layout has to come before the hard one,
        // which the tiklamaSayisi thresholds ensure.
        parmak1.setVisibility(View.GONE);
        parmak2.setVisibility(View.GONE);
        plus2.setVisibility(View.GONE);
        say1.setVisibility(View.GONE);
        say2.setVisibility(View.GONE);
        say3.setVisibility(View.VISIBLE);
        say4.setVisibility(View.VISIBLE);
        plus.setVisibility(View.VISIBLE);

        int rasgele_sayi1, rastgele_sayi2;
        do {
            // nextInt(6) yields 0..5, so adding 5 gives operands 5..10 inclusive.
            rasgele_sayi1 = number.nextInt(6) + 5; // 5-10 arası rastgele sayı üretir
            rastgele_sayi2 = number.nextInt(6) + 5; // 5-10 arası rastgele sayı üretir
        } while (!sorulabilir(rasgele_sayi1, rastgele_sayi2));
        int islem_sonuc = islem(rasgele_sayi1, rastgele_sayi2);
        // Options are result+1, result-1, result+2 and the result, again four distinct values; 7 ×
        // 8 = 56 gives 57, 55, 58 and 56.
        dogruCevap = islem_sonuc;
        // Yedek cevapları tanımla
        moduls.setCevap1(islem_sonuc + 1);
        moduls.setCevap2(islem_sonuc - 1);
        moduls.setCevap3(islem_sonuc + 2);
        moduls.setCevap4(islem_sonuc);
        // Cevapları bir HashSet'e ekleyerek tekrarları kaldır
        HashSet<Integer> cevapSet = new HashSet<>();
        cevapSet.add(moduls.getCevap1());
        cevapSet.add(moduls.getCevap2());
        cevapSet.add(moduls.getCevap3());
        cevapSet.add(moduls.getCevap4());
        // Tekrarları kaldırılmış cevapları bir listeye aktar
        List<Integer> cevapListesi = new ArrayList<>(cevapSet);
        // Cevapları karıştır
        java.util.Collections.shuffle(cevapListesi);
        say3.setText(rasgele_sayi1 + "");
        say4.setText(rastgele_sayi2 + "");
        cevap1.setText(cevapListesi.get(0) + "");
        cevap2.setText(cevapListesi.get(1) + "");
        cevap3.setText(cevapListesi.get(2) + "");
        cevap4.setText(cevapListesi.get(3) + "");
    }

    // İşlem burada belirlenir; Toplama, Cikartma ve Bolme bunları değiştirir
    protected String isaret() {
        // init writes this into both plus and plus2, so the easy and hard layouts show the same
        // sign.
        return "×";
    }

    protected int islem(int sayi1, int sayi2) {
        // Both question methods store this value as dogruCevap and build the wrong options around
        // it.
        return sayi1 * sayi2;
    }

    // Sorulamayan bir çift aynı aralıktan yeniden çekilir
    protected boolean sorulabilir(int sayi1, int sayi2) {
        // Accepting every pair means the do-while loops in both question methods run exactly once
        // here.
        return true;
    }

    private void diaolog() {
        // Played for every result and kept only while the score stays below three stars.
        puan = MediaPlayer.create(this, R.raw.puan);
        puan.start();
        // Stops any countdown still running so onFinish cannot draw a new question behind the
        // dialog.
        countDownTimer.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ShowAlertDialogThemex2);
        final View customAlertDiaolog = LayoutInflater.from(Carpma.this).inflate(R.layout.alert_diaolog, null);
        builder.setCancelable(false);
        builder.setView(customAlertDiaolog);
        final TextView isim = customAlertDiaolog.findViewById(R.id.isim);
        final TextView dogrutex = customAlertDiaolog.findViewById(R.id.dogru);
        final TextView yanlistex = customAlertDiaolog.findViewById(R.id.yanlis);
        final ImageView ileri_img = customAlertDiaolog.findViewById(R.id.ileri_img);
        final ImageView yildiz1 = customAlertDiaolog.findViewById(R.id.imageView4);
        final ImageView yildiz2 = customAlertDiaolog.findViewById(R.id.imageView5);
        final ImageView yildiz3 = customAlertDiaolog.findViewById(R.id.imageView6);
        final ImageView yildiz4 = customAlertDiaolog.findViewById(R.id.imageView7);
        final ImageView yildiz5 = customAlertDiaolog.findViewById(R.id.imageView8);

        // Yıldız görünürlüklerini başlangıçta gizle
        yildiz1.setVisibility(View.GONE);
        yildiz2.setVisibility(View.GONE);
        yildiz3.setVisibility(View.GONE);
        yildiz4.setVisibility(View.GONE);
        yildiz5.setVisibility(View.GONE);
        // The ranges overlap, but the first matching branch wins: 4 right gives 1 star, 8 gives 2,
        // 12 gives 3, 16 gives 4, and 17 to 20 give 5. With 0 right no star is shown.
        if (dogru >= 1 && dogru <= 4) {
            yildiz1.setVisibility(View.VISIBLE);
        } else if (dogru >= 4 && dogru <= 8) {
            yildiz1.setVisibility(View.VISIBLE);
            yildiz2.setVisibility(View.VISIBLE);
        } else if (dogru >= 8 && dogru <= 12) {
            yildiz1.setVisibility(View.VISIBLE);
            yildiz2.setVisibility(View.VISIBLE);
            yildiz3.setVisibility(View.VISIBLE);
            // From three stars (9 or more right), the score sound is swapped for kazandin and a
            // spoken praise.
            if (puan != null) {
                puan.setLooping(false);
                puan.stop();
                puan.release();
                puan = null;

            }
            kazandin = MediaPlayer.create(Carpma.this, R.raw.kazandin);
            kazandin.start();
            seslen();
        } else if (dogru >= 12 && dogru <= 16) {
            yildiz1.setVisibility(View.VISIBLE);
            yildiz2.setVisibility(View.VISIBLE);
            yildiz3.setVisibility(View.VISIBLE);
            yildiz4.setVisibility(View.VISIBLE);
            if (puan != null) {
                puan.setLooping(false);
                puan.stop();
                puan.release();
                puan = null;

            }
            kazandin = MediaPlayer.create(Carpma.this, R.raw.kazandin);
            kazandin.start();
            seslen();
        } else if (dogru > 16) {
            yildiz1.setVisibility(View.VISIBLE);
            yildiz2.setVisibility(View.VISIBLE);
            yildiz3.setVisibility(View.VISIBLE);
            yildiz4.setVisibility(View.VISIBLE);
            yildiz5.setVisibility(View.VISIBLE);
            if (puan != null) {
                puan.setLooping(false);
                puan.stop();
                puan.release();
                puan = null;

            }
            kazandin = MediaPlayer.create(Carpma.this, R.raw.kazandin);
            kazandin.start();
            seslen();
        }
        // Reads the same "isim" preferences as seslen, falling back to "Misafir" when no name was
        // saved.
        isim.setText(sp.getString("adı", "Misafir"));
        dogrutex.setText(String.valueOf(dogru));
        yanlistex.setText(String.valueOf(yanlis));
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // One second after the dialog opens, every player is released, so the result sounds are
        // cut off after that second; speech from seslen is not affected.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (kazandin != null) {
                    kazandin.setLooping(false);
                    kazandin.stop();
                    kazandin.release();
                    kazandin = null;
                }
                if (puan != null) {
                    puan.setLooping(false);
                    puan.stop();
                    puan.release();
                    puan = null;
                }
                if (lost != null) {
                    lost.setLooping(false);
                    lost.stop();
                    lost.release();
                    lost = null;
                }

            }
        }, 1000);
        ileri_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the quiz after freeing the timer, speech engine and every player, so no
                // sound outlives the screen.
                alertDialog.dismiss();
                alertDialog.cancel();
                countDownTimer.cancel();
                if (tts != null) tts.shutdown();

                if (kazandin != null) {
                    kazandin.setLooping(false);
                    kazandin.stop();
                    kazandin.release();
                    kazandin = null;
                }
                if (puan != null) {
                    puan.setLooping(false);
                    puan.stop();
                    puan.release();
                    puan = null;
                }

                if (lost != null) {
                    lost.setLooping(false);
                    lost.stop();
                    lost.release();
                    lost = null;
                }
                Intent intent = new Intent(Carpma.this, AnaEkran.class);
                // Unlike the back handler, no task flags are set here.
                startActivity(intent);
            }
        });
    }

    private void seslen() {
        SharedPreferences sharedPreferences = getSharedPreferences("isim", MODE_PRIVATE);
        String isim = sharedPreferences.getString("adı", "Misafir");
        String[] phrases = {"Harika gidiyorsun " + isim, "Bravo sen bu işte çok iyisin " + isim};
        Random random = new Random();

        // Engine setup is asynchronous, so speaking happens in onInit and only when the status is
        // SUCCESS; on failure nothing is said.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // Picks one of the two phrases at random, each ending in the saved name.
                    String selectedPhrase = phrases[random.nextInt(phrases.length)];
                    tts.speak(selectedPhrase, TextToSpeech.QUEUE_ADD, null);
                }
            }
        });
    }

    public void init() {
        say1 = findViewById(R.id.say1);
        say2 = findViewById(R.id.say2);
        say3 = findViewById(R.id.say3);
        say4 = findViewById(R.id.say4);

        cevap1 = findViewById(R.id.cevap1);
        cevap2 = findViewById(R.id.cevap2);
        cevap3 = findViewById(R.id.cevap3);
        cevap4 = findViewById(R.id.cevap4);
        parmak1 = findViewById(R.id.parmak1);
        parmak2 = findViewById(R.id.parmak2);

        cardView = findViewById(R.id.cardView);
        cardView1 = findViewById(R.id.cardView1);
        cardView2 = findViewById(R.id.cardView2);
        cardView3 = findViewById(R.id.cardView3);
        sayac = findViewById(R.id.sayac);
        plus = findViewById(R.id.plus);
        plus2 = findViewById(R.id.plus2);
        // Both sign views take the operator from isaret, so an override changes the sign shown in
        // both layouts.
        plus.setText(isaret());
        plus2.setText(isaret());
        sp = getSharedPreferences("isim", MODE_PRIVATE);
        zaman = findViewById(R.id.zaman);
        seekBar = findViewById(R.id.seekBar);
        play = findViewById(R.id.play);
        play.setBackgroundResource(R.drawable.animation);
        // The background set just above is an animation list, which zamanla starts and stops near
        // the end of each countdown.
        animationDrawable = (AnimationDrawable) play.getBackground();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Re-applied each time the window regains focus, for example after the dialog closes,
            // keeping the status and navigation bars hidden in sticky immersive mode.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
