/*
 * Builds MainActivity under Robolectric and drives it through the Bridge registered as App, the
 * way the page's script would. It checks what the page is told back through evaluated JavaScript,
 * what is spoken and beeped, the stored splash sound setting, the dedication intent, and the
 * release of speech resources on destroy. Bridge calls that post to the main thread show their
 * effect only after the main looper is idled, which js() does before it reads the last script.
 */
package com.mivero.mushafkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> c;
    private MainActivity a;
    private WebView web;
    /** The object the page calls as App. */
    private MainActivity.Bridge page;

    @Before public void setUp() {
        // Each test starts with the splash sound on, so splashSound() begins true.
        SplashSound.setEnabled(app, true);
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        // MainActivity sets the WebView itself as its content, so the WebView is the first child
        // of the content frame.
        web = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        page = (MainActivity.Bridge) shadowOf(web).getJavascriptInterface("App");
    }

    /** The device's speech recognition service, as the package manager lists it. */
    static void addRecognitionService(Context ctx) throws Exception {
        // Without a service answering RecognitionService.SERVICE_INTERFACE, start reports
        // unavailable, as TasmeeHelperTest shows; the component only has to be listed with that
        // filter.
        ComponentName cn = new ComponentName("test.speech", "test.speech.Service");
        shadowOf(ctx.getPackageManager()).addServiceIfNotPresent(cn);
        shadowOf(ctx.getPackageManager()).addIntentFilterForService(cn,
                new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    /**
     * Builds the results bundle a recognizer hands its listener, with the candidates under
     * RESULTS_RECOGNITION in the given order.
     */
    static Bundle heard(String... candidates) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList(candidates)));
        return b;
    }

    /** The script TasmeeHelper hands the page for one call of window.fn(arg). */
    static String told(String fn, String arg) {
        // The window.fn && guard keeps a page without that function from throwing. The argument
        // goes between single quotes as given, so callers pass it already escaped. For example,
        // told with onTasmeeStatus and listening gives window.onTasmeeStatus &&
        // window.onTasmeeStatus('listening').
        return "window." + fn + " && window." + fn + "('" + arg + "')";
    }

    private String js() {
        // Bridge calls post their work, so the queued tasks must run before the last evaluated
        // script is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /**
     * No permission is granted in this environment, so onCreate is expected to request
     * RECORD_AUDIO.
     */
    @Test public void loadsThePageWithItsBridgeAndAsksForTheMicrophone() {
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test public void tasmeeListensAndReportsToThePage() throws Exception {
        addRecognitionService(app);
        // The WebView calls the bridge on a thread of its own.
        Thread t = new Thread(page::start);
        // Joining first makes sure the other thread has queued its post before js() runs the
        // looper.
        t.start();
        t.join();
        assertEquals(told("onTasmeeStatus", "listening"), js());

        SpeechRecognizer rec = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        shadowOf(rec).triggerOnPartialResults(heard("إنا نحن"));
        // Partial results reach the page as a JSON array of the candidates.
        assertEquals(told("onTasmeePartial", "[\"إنا نحن\"]"), js());
        shadowOf(rec).triggerOnEndOfSpeech();
        assertEquals(told("onTasmeeStatus", "processing"), js());
        shadowOf(rec).triggerOnResults(heard("إنا نحن نزلنا الذكر", "إنا نحن"));
        // A final result keeps every candidate, in the recognizer's order.
        assertEquals(told("onTasmeeFinal", "[\"إنا نحن نزلنا الذكر\",\"إنا نحن\"]"), js());

        // Called from the main thread, so runOnUiThread runs stop at once.
        page.stop();
        assertEquals(told("onTasmeeStatus", "stopped"), js());
        assertTrue(shadowOf(rec).isDestroyed());
    }

    @Test public void speakSaysTheTextAndCorrectBeepsTwiceFirst() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test reports a successful init to the engine's listener itself, before anything can
        // be said.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        page.speak("الحمد لله");
        ShadowLooper.idleMainLooper();
        assertEquals("الحمد لله", shadowOf(tts).getLastSpokenText());

        page.correct("رب العالمين");
        // Timing worked through: one tone has played by 259 ms after correct and the second at 260
        // ms, while the earlier text is still the last spoken. The correction is spoken by 600 ms
        // (259 + 1 + 340).
        SplashActivityTest.idle(259);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        SplashActivityTest.idle(1);
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
        assertEquals("الحمد لله", shadowOf(tts).getLastSpokenText());
        SplashActivityTest.idle(340);
        assertEquals("رب العالمين", shadowOf(tts).getLastSpokenText());
    }

    @Test public void splashSoundSwitchIsStoredForTheNextLaunch() {
        // The splashes built later in this test play the clip, so it is given a 3000 ms length.
        ShadowMediaPlayer.addMediaInfo(SplashActivityTest.clip(app),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertTrue(page.splashSound());
        page.setSplashSound(false);
        ShadowLooper.idleMainLooper();
        // Off must be stored as splash_sound_on in the mushafkids preferences. It is read with a
        // default of true, so a missing value fails.
        assertFalse(app.getSharedPreferences("mushafkids", Context.MODE_PRIVATE)
                .getBoolean("splash_sound_on", true));
        assertFalse(page.splashSound());
        // A new splash after switching off must stay silent, and after switching back on it must
        // play.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(SplashSound.isPlaying());

        page.setSplashSound(true);
        ShadowLooper.idleMainLooper();
        assertTrue(page.splashSound());
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(SplashSound.isPlaying());
        // Ends the sound started by the second splash so it does not carry into other tests.
        SplashSound.stop(0);
    }

    @Test public void dedicationFromThePageClosesWithBye() {
        page.dedication();
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertTrue(i.getBooleanExtra("fromApp", false));
        // Building the dedication from the intent the bridge produced gives the fromApp true
        // layout: Start is hidden and Bye finishes.
        DedicationActivity d = Robolectric.buildActivity(DedicationActivity.class, i).setup().get();
        assertEquals(View.GONE, d.findViewById(R.id.ded_start).getVisibility());
        d.findViewById(R.id.ded_bye).performClick();
        assertTrue(d.isFinishing());
    }

    @Test public void leavingTheMainScreenEndsTasmee() throws Exception {
        addRecognitionService(app);
        page.start();
        ShadowLooper.idleMainLooper();
        SpeechRecognizer rec = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Going through pause and stop to destroy runs onDestroy, which must release both the
        // recognizer and the text-to-speech engine.
        c.pause().stop().destroy();
        assertTrue(shadowOf(rec).isDestroyed());
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }
}
