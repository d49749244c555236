/*
 * Runs the main menu: four cards open the Toplama, Cikartma, Carpma and Bolme activities, one card
 * opens a name dialog, one opens a web page, and two images handle exit and mute. Background music
 * is controlled by the boolean "sesacik" in the "sound" preferences, which onCreate, onResume and
 * the mute toggle all read. onPause releases any player, so the music is rebuilt on each resume
 * while it is enabled. A name saved under "adı" in the "isim" preferences is later spoken aloud
 * through TextToSpeech.
 */
package com.cyroza.ilkdersmatematik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import java.util.Random;

public class AnaEkran extends AppCompatActivity {
    CardView toplama, cikartma, carpma, bolme, isim_gir, gizlilik;
    ImageView exit, sustur;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * tik is created once and shared by every click listener until onDestroy releases it.
     * arkaplan_ses is the music player and is set to null after each release, so later null checks
     * decide whether a new one has to be created.
     */
    MediaPlayer tik, arkaplan_ses;
    /**
     * Holds the last value read from "sesacik". The mute toggle branches on it.
     */
    boolean seskontrol;
    /**
     * Created only in seslen and shut down before it is replaced or when the activity is
     * destroyed.
     */
    private TextToSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ana_ekran);
        // Must run before the listeners below are attached, because they are set on the fields
        // that init fills.
        init();
        sp = getSharedPreferences("sound", Context.MODE_PRIVATE);
        editor = sp.edit();
        tik = MediaPlayer.create(AnaEkran.this, R.raw.tik1);

        toplama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tik.start();
                // Music is stopped and released before the next screen opens. When the user
                // returns, onResume creates a new player if "sesacik" is true.
                if (arkaplan_ses != null) {
                    arkaplan_ses.stop();
                    arkaplan_ses.setLooping(false);
                    arkaplan_ses.release();
                    arkaplan_ses = null;
                }
                Intent intent = new Intent(AnaEkran.this, Toplama.class);
                startActivity(intent);
            }
        });

        cikartma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tik.start();
                if (arkaplan_ses != null) {
                    arkaplan_ses.stop();
                    arkaplan_ses.setLooping(false);
                    arkaplan_ses.release();
                    arkaplan_ses = null;
                }
                Intent intent = new Intent(AnaEkran.this, Cikartma.class);
                startActivity(intent);
            }
        });


        carpma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tik.start();
                if (arkaplan_ses != null) {
                    arkaplan_ses.stop();
                    arkaplan_ses.setLooping(false);
                    arkaplan_ses.release();
                    arkaplan_ses = null;
                }
                Intent intent = new Intent(AnaEkran.this, Carpma.class);
                startActivity(intent);
            }
        });
        bolme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tik.start();
                // Unlike the other three cards, this path creates a player if none exists and
                // stops it without releasing it. The later onPause releases it when the new
                // activity covers this one.
                if (arkaplan_ses == null) arkaplan_ses = MediaPlayer.create(AnaEkran.this, R.raw.start1);
                arkaplan_ses.setLooping(false);
                arkaplan_ses.stop();
                Intent intent = new Intent(AnaEkran.this, Bolme.class);
                startActivity(intent);
            }
        });

        isim_gir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();

            }
        });
        gizlilik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tik.start();
                if (arkaplan_ses != null) {
                    arkaplan_ses.stop();
                    arkaplan_ses.setLooping(false);
                    arkaplan_ses.release();
                    arkaplan_ses = null;
                }
                String url = "https://developer-site.example/p/matematik-uygulama-politikas.html";
                // ACTION_VIEW hands the address to whatever app handles web links, such as a
                // browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tik.start();
                if (arkaplan_ses == null) arkaplan_ses = MediaPlayer.create(AnaEkran.this, R.raw.start1);
                arkaplan_ses.setLooping(false);
                arkaplan_ses.stop();
                // The task goes to the background without finishing this activity, and onPause
                // then releases the player.
                moveTaskToBack(true);
            }
        });

        // The default of false keeps music off on first launch until the user turns it on.
        seskontrol = sp.getBoolean("sesacik", false);
        if (seskontrol) {
            sustur.setImageResource(R.drawable.sustur);
            arkaplan_ses = MediaPlayer.create(AnaEkran.this, R.raw.start1);
            arkaplan_ses.start();
        } else {
            sustur.setImageResource(R.drawable.ses_ac);
            if (arkaplan_ses != null) {
                arkaplan_ses.setLooping(false);
                arkaplan_ses.stop();
                arkaplan_ses = null;
            }
        }
        sustur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If music is on, it is stopped and released and false is stored. Otherwise a new
                // player is started and true is stored. seskontrol is then read back from
                // preferences instead of being negated, so it matches the stored value, which
                // apply updates in memory at once.
                if (seskontrol) {
                    sustur.setImageResource(R.drawable.ses_ac);
                    if (arkaplan_ses != null) {
                        arkaplan_ses.stop();
                        arkaplan_ses.release();
                        arkaplan_ses = null;
                    }
                    editor.putBoolean("sesacik", false).apply();
                } else {
                    sustur.setImageResource(R.drawable.sustur);
                    arkaplan_ses = MediaPlayer.create(AnaEkran.this, R.raw.start1);
                    arkaplan_ses.start();
                    editor.putBoolean("sesacik", true).apply();
                }
                seskontrol = sp.getBoolean("sesacik", false);
            }
        });

        OnBackPressedDispatcher onBackPressedDispatcher = getOnBackPressedDispatcher();
        // The callback is enabled from the start, so Back never finishes this activity and acts
        // like the exit image.
        onBackPressedDispatcher.addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                moveTaskToBack(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This also runs right after onCreate. If onCreate already started a player, the null
        // check reuses it rather than creating a second one.
        seskontrol = sp.getBoolean("sesacik", false);
        if (seskontrol) {
            sustur.setImageResource(R.drawable.sustur);
            if (arkaplan_ses == null) arkaplan_ses = MediaPlayer.create(AnaEkran.this, R.raw.start1);
            arkaplan_ses.start();
        } else {
            sustur.setImageResource(R.drawable.ses_ac);
            if (arkaplan_ses != null) {
                arkaplan_ses.setLooping(false);
                arkaplan_ses.stop();
                arkaplan_ses.release();
                arkaplan_ses = null;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop the background music that is currently playing
        if (arkaplan_ses != null) {
            // Nulling the field here lets onResume build a fresh player each time the screen comes
            // back.
            arkaplan_ses.setLooping(false);
            arkaplan_ses.stop();
            arkaplan_ses.release();
            arkaplan_ses = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tik.release();
        // tts is non-null only if seslen has run at least once.
        if (tts != null) tts.shutdown();
        // The player created here is stopped and released at once, which leaves arkaplan_ses null.
        arkaplan_ses = MediaPlayer.create(AnaEkran.this, R.raw.start1);
        if (arkaplan_ses != null) {
            arkaplan_ses.setLooping(false);
            arkaplan_ses.stop();
            arkaplan_ses.release();
            arkaplan_ses = null;
        }
    }

    /**
     * The IDs are not in card order: cardView1 binds bolme and cardView3 binds carpma.
     */
    private void init() {
        toplama = findViewById(R.id.cardView);
        cikartma = findViewById(R.id.cardView2);
        carpma = findViewById(R.id.cardView3);
        bolme = findViewById(R.id.cardView1);
        isim_gir = findViewById(R.id.cardView5);
        gizlilik = findViewById(R.id.cardView6);
        exit = findViewById(R.id.exit);
        sustur = findViewById(R.id.sustur);
    }

    private void dialog() {
        // The dialog is prefilled with the saved name, or "Misafir" if none is saved. Because it
        // cannot be cancelled, only a successful save closes it.
        SharedPreferences sharedPreferences = getSharedPreferences("isim", MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.ShowAlertDialogThemex2);
        View view = LayoutInflater.from(this).inflate(R.layout.isim_ekle, null);
        alertDialog.setCancelable(false);
        alertDialog.setView(view);
        AlertDialog mAlertDialog = alertDialog.create();
        mAlertDialog.show();


        EditText editText = view.findViewById(R.id.edit_isim);
        Button button = view.findViewById(R.id.button3);
        editText.setText(sharedPreferences.getString("adı", "Misafir"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the untrimmed text, so input made only of spaces passes and is
                // stored trimmed as an empty string. For example, "  " is saved as "".
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    Toast.makeText(AnaEkran.this, "boş veri girmeyiniz", Toast.LENGTH_SHORT).show();
                } else {
                    ed.putString("adı", editText.getText().toString().trim()).apply();
                    Toast.makeText(AnaEkran.this, "isminiz kaydedildi", Toast.LENGTH_SHORT).show();
                    mAlertDialog.dismiss();
                    mAlertDialog.cancel();
                    // Runs after apply, so the greeting reads the name that was just saved.
                    seslen();
                }
            }
        });
    }

    private void seslen() {
        SharedPreferences sharedPreferences = getSharedPreferences("isim", MODE_PRIVATE);
        // The array has one element, so random.nextInt(1) always returns 0. The random pick only
        // matters if more phrases are added.
        String[] ses = {"Merhaba " + sharedPreferences.getString("adı", "Misafir") + " hazır mısın, başlayalım mı"};
        Random random = new Random();
        // The previous engine is shut down before a new one is made, so saving the name repeatedly
        // does not leave several engines open.
        if (tts != null) tts.shutdown();
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Speech waits for the engine to finish starting. If initialisation fails, nothing
                // is spoken.
                if (status == TextToSpeech.SUCCESS) {
                    String s = ses[random.nextInt(ses.length)];
                    tts.speak(s, TextToSpeech.QUEUE_ADD, null);
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive full-screen flags are reapplied whenever the window regains focus, such as
        // after the name dialog closes, so the status and navigation bars hide again.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
