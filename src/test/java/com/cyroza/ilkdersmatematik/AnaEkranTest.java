/*
 * Robolectric tests for the home screen, AnaEkran: launching it, starting the four games, saving
 * and greeting a name, opening a web page, and toggling remembered background music. The static
 * helpers sesler, acik and resim are shared with OyunTest. sesler must run before any activity is
 * built, so that every MediaPlayer the app creates lands in OYNATICILAR, which acik then filters
 * by sound and release state.
 */
package com.cyroza.ilkdersmatematik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnaEkranTest {
    /**
     * Static so that OyunTest shares it; the create listener fills it and sesler empties it.
     */
    static final List<MediaPlayer> OYNATICILAR = new ArrayList<>();
    private AnaEkran ekran;

    // Cihazın yerine: ses dosyaları çalınabilir; açılan oynatıcılar sayılır
    static void sesler() {
        // Gives every data source a 100 ms length and no prepare delay, so the shadow player
        // accepts the app's raw sounds.
        ShadowMediaPlayer.setMediaInfoProvider(kaynak -> new ShadowMediaPlayer.MediaInfo(100, 0));
        OYNATICILAR.clear();
        ShadowMediaPlayer.setCreateListener((oynatici, golge) -> OYNATICILAR.add(oynatici));
    }

    // Bir sesin henüz bırakılmamış oynatıcıları
    static List<MediaPlayer> acik(int ses) {
        // A player stays open until it reaches END, that is, until it is released; one result for
        // start1 means no earlier background player was left unreleased.
        return OYNATICILAR.stream().filter(o -> shadowOf(o).getSourceResId() == ses
                && shadowOf(o).getState() != ShadowMediaPlayer.State.END).collect(Collectors.toList());
    }

    @Before
    public void setUp() {
        sesler();
        ekran = Robolectric.buildActivity(AnaEkran.class).setup().get();
    }

    static int resim(ImageView view) {
        // Icons are compared by the resource id the drawable was loaded from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void baslaticiAnaEkraniAcar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Reads the launcher entry from the manifest, so the test fails if another activity is
        // declared as the entry point.
        Intent baslat = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> sinif = Class.forName(baslat.getComponent().getClassName()).asSubclass(Activity.class);
        Activity acilan = Robolectric.buildActivity(sinif, baslat).setup().get();
        assertTrue(acilan instanceof AnaEkran);
        // With fresh preferences the icon starts as ses_ac; one click sets sesacik to true, so
        // music starts off.
        assertEquals(R.drawable.ses_ac, resim(acilan.findViewById(R.id.sustur)));
    }

    // Kartlar, çıkış ve ses düğmesi bir telefon ekranında yer kaplar
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void dugmelerGorunur() {
        // The fixed phone size gives a real layout pass, and a height above one pixel means the
        // view was measured rather than collapsed or gone.
        for (int id : new int[]{R.id.cardView, R.id.cardView2, R.id.cardView3, R.id.cardView1, R.id.cardView5, R.id.cardView6, R.id.exit, R.id.sustur}) {
            assertTrue(ekran.findViewById(id).getHeight() > 1);
        }
    }

    @Test
    public void kartlarOyunlariBaslatir() {
        int[] kartlar = {R.id.cardView, R.id.cardView2, R.id.cardView3, R.id.cardView1};
        // Card order is not id order: cardView2 starts Cikartma, and cardView1 starts Bolme.
        Class<?>[] oyunlar = {Toplama.class, Cikartma.class, Carpma.class, Bolme.class};
        for (int i = 0; i < kartlar.length; i++) {
            ekran.findViewById(kartlar[i]).performClick();
            // getNextStartedActivity consumes the recorded intent, so each step sees only its own
            // click.
            assertEquals(oyunlar[i].getName(), shadowOf(ekran).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void isimKaydedilirVeSeslendirilir() {
        ekran.findViewById(R.id.cardView5).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText isim = dialog.findViewById(R.id.edit_isim);
        assertEquals("Misafir", isim.getText().toString());

        // Surrounding spaces are expected to be trimmed before the name is stored under adı in the
        // isim preferences.
        isim.setText("  Ali ");
        dialog.findViewById(R.id.button3).performClick();
        assertEquals("Ali", ekran.getSharedPreferences("isim", Context.MODE_PRIVATE).getString("adı", null));
        assertEquals("isminiz kaydedildi", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // Motor hazır olduğunu bildirince konuşur
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Nothing is spoken before the engine calls back; firing onInit with SUCCESS by hand
        // triggers the greeting.
        assertNull(shadowOf(tts).getLastSpokenText());
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Merhaba Ali hazır mısın, başlayalım mı", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void bosIsimKaydedilmez() {
        ekran.findViewById(R.id.cardView5).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_isim)).setText("");
        // An empty name is rejected with a toast, the dialog stays open, nothing is stored, and no
        // TextToSpeech is created.
        dialog.findViewById(R.id.button3).performClick();
        assertEquals("boş veri girmeyiniz", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(ekran.getSharedPreferences("isim", Context.MODE_PRIVATE).contains("adı"));
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void sesAcilirKapanirVeHatirlanir() {
        ImageView sustur = ekran.findViewById(R.id.sustur);
        sustur.performClick();
        assertTrue(ekran.getSharedPreferences("sound", Context.MODE_PRIVATE).getBoolean("sesacik", false));
        assertEquals(R.drawable.sustur, resim(sustur));
        assertTrue(ekran.arkaplan_ses.isPlaying());

        // A freshly built activity reads the stored flag and shows the same icon.
        AnaEkran yeni = Robolectric.buildActivity(AnaEkran.class).setup().get();
        assertEquals(R.drawable.sustur, resim(yeni.findViewById(R.id.sustur)));

        sustur.performClick();
        assertFalse(ekran.getSharedPreferences("sound", Context.MODE_PRIVATE).getBoolean("sesacik", true));
        assertEquals(R.drawable.ses_ac, resim(sustur));
        // Switching off drops the player reference instead of only pausing it.
        assertNull(ekran.arkaplan_ses);
    }

    @Test
    public void muzikTekCalarKartVeCikisDurdururDonunceYenidenCalar() {
        // Sound is switched on beforehand, so each new AnaEkran starts its music.
        ekran.getSharedPreferences("sound", Context.MODE_PRIVATE).edit().putBoolean("sesacik", true).apply();
        for (int dugme : new int[]{R.id.cardView, R.id.cardView1, R.id.exit}) {
            // Cleared per button, so acik sees only this activity's players.
            OYNATICILAR.clear();
            ActivityController<AnaEkran> kontrol = Robolectric.buildActivity(AnaEkran.class).setup();
            AnaEkran acilan = kontrol.get();
            assertEquals(List.of(acilan.arkaplan_ses), acik(R.raw.start1));
            assertTrue(acilan.arkaplan_ses.isPlaying());

            acilan.findViewById(dugme).performClick();
            assertTrue(acik(R.raw.start1).stream().noneMatch(MediaPlayer::isPlaying));

            // Resuming must restart the music without leaving a second unreleased start1 player.
            kontrol.pause().resume();
            assertEquals(List.of(acilan.arkaplan_ses), acik(R.raw.start1));
            assertTrue(acilan.arkaplan_ses.isPlaying());
        }
    }

    @Test
    public void gizlilikSayfasiAcilir() {
        ekran.findViewById(R.id.cardView6).performClick();
        Intent intent = shadowOf(ekran).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // cardView6 hands the privacy page to another app through a plain ACTION_VIEW intent.
        assertEquals("https://developer-site.example/p/matematik-uygulama-politikas.html", intent.getDataString());
    }

    @Test
    public void cikisVeGeriEtkinligiKapatmaz() {
        // Neither the exit button nor a back press finishes the home activity.
        ekran.findViewById(R.id.exit).performClick();
        ekran.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(ekran.isFinishing());
    }
}
