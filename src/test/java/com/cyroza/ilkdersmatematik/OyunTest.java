/*
 * Robolectric tests for the four arithmetic games, each a Carpma subclass, opened the way AnaEkran
 * starts them. The helpers read the two shown numbers from whichever level is visible and compute
 * the answer with the test's own operator. They then click a card that does or does not show that
 * answer, repeat for all 20 questions, and return the result dialog. The tests check signs, number
 * ranges, finger images, the counter, timer ticks and expiry, stars, praise and the way back home.
 */
package com.cyroza.ilkdersmatematik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.List;
import java.util.function.IntBinaryOperator;

@RunWith(RobolectricTestRunner.class)
public class OyunTest {
    /**
     * Order in which cevapla tries the answer cards; each card's first child is the TextView
     * holding its number.
     */
    private static final int[] CEVAP_KARTLARI = {R.id.cardView, R.id.cardView1, R.id.cardView2, R.id.cardView3};

    @Before
    public void setUp() {
        AnaEkranTest.sesler();
    }

    // Oyunu, AnaEkran'daki kartına tıklanınca başlatıldığı gibi açar
    static Carpma baslat(int kart) {
        // Going through AnaEkran keeps any extras on the real launch intent, and the game class
        // comes from that intent.
        AnaEkran ekran = Robolectric.buildActivity(AnaEkran.class).setup().get();
        ekran.findViewById(kart).performClick();
        Intent intent = shadowOf(ekran).getNextStartedActivity();
        try {
            Class<? extends Carpma> sinif = Class.forName(intent.getComponent().getClassName()).asSubclass(Carpma.class);
            return Robolectric.buildActivity(sinif, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String metin(Carpma oyun, int id) {
        return ((TextView) oyun.findViewById(id)).getText().toString();
    }

    static boolean birinciSeviye(Carpma oyun) {
        // Level one is recognised by say1 being visible; level two shows its numbers in say3 and
        // say4.
        return oyun.findViewById(R.id.say1).getVisibility() == View.VISIBLE;
    }

    // Ekrandaki iki sayı
    static int[] sayilar(Carpma oyun) {
        boolean birinci = birinciSeviye(oyun);
        return new int[]{Integer.parseInt(metin(oyun, birinci ? R.id.say1 : R.id.say3)),
                Integer.parseInt(metin(oyun, birinci ? R.id.say2 : R.id.say4))};
    }

    // Cevabı gösteren kartı (dogru) ya da başka bir kartı seçer
    static void cevapla(Carpma oyun, int sonuc, boolean dogru) {
        for (int kart : CEVAP_KARTLARI) {
            CardView card = oyun.findViewById(kart);
            // A card matches when its text equals the result exactly. Example: for result 7 with
            // cards 5, 7, 9, 3, a right answer clicks 7 and a wrong answer clicks 5.
            boolean tutar = ((TextView) card.getChildAt(0)).getText().toString().equals(String.valueOf(sonuc));
            if (tutar == dogru) {
                card.performClick();
                return;
            }
        }
        // Reached when no card fits, for instance when a right answer is wanted but no card shows
        // the result.
        throw new AssertionError("kart yok: " + sonuc);
    }

    // 20 soruyu, ilk dogruSayisi tanesi doğru olacak şekilde oynar
    static Dialog oyna(Carpma oyun, IntBinaryOperator islem, int dogruSayisi) {
        for (int i = 0; i < 20; i++) {
            int[] s = sayilar(oyun);
            // Question i is answered right while i < dogruSayisi, so a dogruSayisi of 4 gives four
            // right answers and then sixteen wrong ones.
            cevapla(oyun, islem.applyAsInt(s[0], s[1]), i < dogruSayisi);
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void dortOyunDogruIslemleOynanir() {
        int[] kartlar = {R.id.cardView, R.id.cardView2, R.id.cardView3, R.id.cardView1};
        String[] isaretler = {"+", "-", "×", "÷"};
        IntBinaryOperator[] islemler = {(a, b) -> a + b, (a, b) -> a - b, (a, b) -> a * b, (a, b) -> a / b};
        // Indexed by the number itself, so only the values 0 to 5 have an image, which is why
        // images are checked on level one only.
        int[] parmaklar = {R.drawable.sifir, R.drawable.bir, R.drawable.iki, R.drawable.uc, R.drawable.dort, R.drawable.bes};
        for (int o = 0; o < kartlar.length; o++) {
            Carpma oyun = baslat(kartlar[o]);
            // The counter shows the questions left: 20 / 20 at the start, then 20 / 19 after the
            // first answer, hence 19 - i after answer i.
            assertEquals("20 / 20", metin(oyun, R.id.sayac));
            for (int i = 0; i < 20; i++) {
                int[] s = sayilar(oyun);
                boolean birinci = i < 10;
                assertEquals(birinci, birinciSeviye(oyun));
                assertEquals(isaretler[o], metin(oyun, birinci ? R.id.plus2 : R.id.plus));
                // Level one draws both numbers from 0 to 5, level two from 5 to 10.
                int alt = birinci ? 0 : 5;
                assertTrue(s[0] >= alt && s[0] <= alt + 5 && s[1] >= alt && s[1] <= alt + 5);
                if (birinci) {
                    assertEquals(parmaklar[s[0]], AnaEkranTest.resim(oyun.findViewById(R.id.parmak1)));
                    assertEquals(parmaklar[s[1]], AnaEkranTest.resim(oyun.findViewById(R.id.parmak2)));
                    assertTrue(((ImageView) oyun.findViewById(R.id.parmak1)).getDrawable().getIntrinsicWidth() > 1);
                }
                // Alternating right and wrong answers over the first ten and last ten questions
                // yields 10 and 10.
                cevapla(oyun, islemler[o].applyAsInt(s[0], s[1]), i % 2 == 0);
                assertEquals("20 / " + (19 - i), metin(oyun, R.id.sayac));
            }
            Dialog sonuc = ShadowDialog.getLatestDialog();
            assertEquals("10", ((TextView) sonuc.findViewById(R.id.dogru)).getText().toString());
            assertEquals("10", ((TextView) sonuc.findViewById(R.id.yanlis)).getText().toString());
        }
    }

    @Test
    public void cikartmaEksiVermezBolmeTamVeSifirsiz() {
        Carpma cikartma = baslat(R.id.cardView2);
        Carpma bolme = baslat(R.id.cardView1);
        // Numbers are random, so the rules are checked over 100 fresh questions, with invokeFinish
        // forcing each new one.
        for (int i = 0; i < 100; i++) {
            int[] c = sayilar(cikartma);
            assertTrue(c[0] >= c[1]);
            int[] b = sayilar(bolme);
            assertTrue(b[1] != 0 && b[0] % b[1] == 0);
            // Süre dolunca aynı aralıktan yeni soru gelir
            shadowOf(cikartma.countDownTimer).invokeFinish();
            shadowOf(bolme.countDownTimer).invokeFinish();
        }
    }

    @Test
    public void sureSayarDolunceYeniSoruGelirHicbirSeySayilmaz() {
        Carpma oyun = baslat(R.id.cardView3);
        CountDownTimer zamanlayici = oyun.countDownTimer;
        // A tick with 4000 ms left is expected to show 3 and a bar progress of 7.
        shadowOf(zamanlayici).invokeTick(4000);
        assertEquals("3", metin(oyun, R.id.zaman));
        assertEquals(7, ((SeekBar) oyun.findViewById(R.id.seekBar)).getProgress());
        // Her saniye aynı "süre bitti" sesi kullanılır, süre bitince çalar
        for (long kalan = 3000; kalan >= 1000; kalan -= 1000) {
            shadowOf(zamanlayici).invokeTick(kalan);
        }
        // After four ticks there is still only one unreleased lost player, so the sound is reused,
        // and it is playing after the 1000 ms tick.
        List<MediaPlayer> lost = AnaEkranTest.acik(R.raw.lost);
        assertEquals(1, lost.size());
        assertTrue(lost.get(0).isPlaying());

        int yeniSoru = 0;
        // An expired question may repeat by chance, so ten expiries only need to produce one
        // change.
        for (int i = 0; i < 10; i++) {
            String soru = metin(oyun, R.id.say1) + metin(oyun, R.id.say2) + metin(oyun, R.id.cevap1);
            shadowOf(oyun.countDownTimer).invokeFinish();
            if (!soru.equals(metin(oyun, R.id.say1) + metin(oyun, R.id.say2) + metin(oyun, R.id.cevap1))) {
                yeniSoru++;
            }
        }
        assertTrue(yeniSoru > 0);
        // Expiry installs a new timer object rather than restarting the old one.
        assertNotSame(zamanlayici, oyun.countDownTimer);
        // Expiry leaves the counter alone and counts neither right nor wrong, so 20 right answers
        // afterwards still give 20 and 0.
        assertEquals("20 / 20", metin(oyun, R.id.sayac));
        Dialog sonuc = oyna(oyun, (a, b) -> a * b, 20);
        assertEquals("20", ((TextView) sonuc.findViewById(R.id.dogru)).getText().toString());
        assertEquals("0", ((TextView) sonuc.findViewById(R.id.yanlis)).getText().toString());
    }

    @Test
    public void sonucYildizlarIsimVeOvgu() {
        // Adjacent pairs bracket each star step: 4 right gives 1 star but 5 gives 2, and 8 gives 2
        // but 9 gives 3, continuing up to 20 with 5 stars.
        int[] dogrular = {0, 4, 5, 8, 9, 12, 13, 16, 17, 20};
        int[] yildizlar = {0, 1, 2, 2, 3, 3, 4, 4, 5, 5};
        int[] yildizIdleri = {R.id.imageView4, R.id.imageView5, R.id.imageView6, R.id.imageView7, R.id.imageView8};
        for (int d = 0; d < dogrular.length; d++) {
            Carpma oyun = baslat(R.id.cardView);
            // Captured before play, so a praise engine created at the end can be detected.
            TextToSpeech onceki = ShadowTextToSpeech.getLastTextToSpeechInstance();
            Dialog sonuc = oyna(oyun, (a, b) -> a + b, dogrular[d]);
            assertEquals("Misafir", ((TextView) sonuc.findViewById(R.id.isim)).getText().toString());
            assertEquals(String.valueOf(dogrular[d]), ((TextView) sonuc.findViewById(R.id.dogru)).getText().toString());
            assertEquals(String.valueOf(20 - dogrular[d]), ((TextView) sonuc.findViewById(R.id.yanlis)).getText().toString());
            for (int y = 0; y < 5; y++) {
                assertEquals(dogrular[d] + " doğru", y < yildizlar[d], sonuc.findViewById(yildizIdleri[y]).getVisibility() == View.VISIBLE);
                assertTrue(((ImageView) sonuc.findViewById(yildizIdleri[y])).getDrawable().getIntrinsicWidth() > 1);
            }
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // Below 9 right answers no new TextToSpeech is created; from 9 on, one is.
            if (dogrular[d] < 9) {
                assertSame(onceki, tts);
            } else {
                assertNotSame(onceki, tts);
            }
        }
    }

    @Test
    public void ovguKaydedilenIsimleSoylenirVeIleriAnaEkranaDoner() {
        Carpma oyun = baslat(R.id.cardView1);
        // The name is saved after the game opens but before it ends, and the result dialog still
        // shows it.
        oyun.getSharedPreferences("isim", Context.MODE_PRIVATE).edit().putString("adı", "Ayşe").apply();
        Dialog sonuc = oyna(oyun, (a, b) -> a / b, 20);
        assertEquals("Ayşe", ((TextView) sonuc.findViewById(R.id.isim)).getText().toString());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNull(shadowOf(tts).getLastSpokenText());
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        String ovgu = shadowOf(tts).getLastSpokenText();
        // Either of two praise phrases may be chosen, each ending with the saved name.
        assertTrue(ovgu, ovgu.equals("Harika gidiyorsun Ayşe") || ovgu.equals("Bravo sen bu işte çok iyisin Ayşe"));
        // Süre geçse de sonuç bir kez gösterilir
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertSame(sonuc, ShadowDialog.getLatestDialog());
        assertTrue(AnaEkranTest.acik(R.raw.kazandin).isEmpty());

        sonuc.findViewById(R.id.ileri_img).performClick();
        assertFalse(sonuc.isShowing());
        assertEquals(AnaEkran.class.getName(), shadowOf(oyun).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void geriAnaEkranaGorevTemizlenerekDoner() {
        Carpma oyun = baslat(R.id.cardView2);
        shadowOf(oyun.countDownTimer).invokeTick(5000);
        oyun.getOnBackPressedDispatcher().onBackPressed();
        // One tick before the back press still leaves no lost player unreleased.
        assertTrue(AnaEkranTest.acik(R.raw.lost).isEmpty());
        Intent intent = shadowOf(oyun).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(AnaEkran.class.getName(), intent.getComponent().getClassName());
        // Exactly these two flags, so home opens in a fresh task rather than on top of the game.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertTrue(shadowOf(oyun.countDownTimer).isCancelled());
    }
}
