/*
 * Tests TasmeeHelper on its own, with the application context and a bare WebView, by firing shadow
 * recognizer and text-to-speech callbacks and reading the script last handed to the page.
 * pending() shows whether a listening restart is waiting on the main looper and for how long,
 * which tells quiet restarts apart from reported errors.
 */
package com.mivero.mushafkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.mivero.mushafkids.MainActivityTest.told;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class TasmeeHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WebView web = new WebView(app);
    /**
     * A fresh helper for each test; tearDown destroys it so its recognizer and speech engine end
     * with the test.
     */
    private final TasmeeHelper tasmee = new TasmeeHelper(app, web);

    @After public void tearDown() {
        tasmee.destroy();
    }

    private String js() {
        ShadowLooper.idleMainLooper();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** Milliseconds until the next task on the main looper (where a restart waits), -1 with none. */
    private static long pending() {
        Duration d = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        // A zero next-task time means an empty queue and is mapped to -1; otherwise the delay is
        // counted from the current clock.
        return d.isZero() ? -1 : d.toMillis() - SystemClock.uptimeMillis();
    }

    private SpeechRecognizer listening() throws Exception {
        // The service is registered before start; otherwise start reports unavailable, as the next
        // test shows.
        MainActivityTest.addRecognitionService(app);
        tasmee.start();
        js();
        return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
    }

    @Test public void withoutARecognitionServiceStartReportsUnavailable() {
        // No recognition service is registered in this test.
        tasmee.start();
        assertEquals(told("onTasmeeError", "unavailable"), js());
    }

    @Test public void noMatchAndTimeoutRestartQuietlyAfter350MsUnlessStopped() throws Exception {
        SpeechRecognizer rec = listening();
        for (int error : new int[]{SpeechRecognizer.ERROR_NO_MATCH,
                SpeechRecognizer.ERROR_SPEECH_TIMEOUT}) {
            // Each of these errors keeps the status at listening and schedules a restart 350 ms
            // later; idling 350 runs it before the next error.
            shadowOf(rec).triggerOnError(error);
            assertEquals(told("onTasmeeStatus", "listening"), js());
            assertEquals(350, pending());
            SplashActivityTest.idle(350);
        }
        shadowOf(rec).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        js();
        SplashActivityTest.idle(100);
        // Stopping here comes 100 ms into the 350 ms wait. When the restart would have been due,
        // 250 ms later, the recognizer is destroyed and stopped is still the last message, so the
        // restart did not listen again.
        tasmee.stop();
        SplashActivityTest.idle(250);
        assertTrue(shadowOf(rec).isDestroyed());
        assertEquals(told("onTasmeeStatus", "stopped"), js());
    }

    @Test public void errorsAreReportedOrRestartedByKind() throws Exception {
        SpeechRecognizer rec = listening();
        int[] errors = {SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS};
        String[] names = {"network", "permission"};
        for (int i = 0; i < errors.length; i++) {
            shadowOf(rec).triggerOnError(errors[i]);
            // Running only one task shows the error report before the stopped status that follows
            // replaces it as the last script.
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals(told("onTasmeeError", names[i]), shadowOf(web).getLastEvaluatedJavascript());
            assertEquals(told("onTasmeeStatus", "stopped"), js());
            assertTrue(shadowOf(rec).isDestroyed());
            assertEquals(-1, pending());
            // These errors leave nothing pending, so only a new start listens again, with a new
            // recognizer.
            tasmee.start();
            assertEquals(told("onTasmeeStatus", "listening"), js());
            rec = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        }
        // ERROR_CLIENT while listening is treated like no match: a quiet restart in 350 ms.
        shadowOf(rec).triggerOnError(SpeechRecognizer.ERROR_CLIENT);
        assertEquals(told("onTasmeeStatus", "listening"), js());
        assertEquals(350, pending());
        SplashActivityTest.idle(350);

        tasmee.stop();
        // After stop, the same error is reported by its numeric code: error_5 for ERROR_CLIENT.
        shadowOf(rec).triggerOnError(SpeechRecognizer.ERROR_CLIENT);
        assertEquals(told("onTasmeeError", "error_5"), js());
    }

    @Test public void aFinalResultWithAQuoteReachesThePageEscaped() throws Exception {
        SpeechRecognizer rec = listening();
        shadowOf(rec).triggerOnResults(MainActivityTest.heard("it's"));
        // The apostrophe arrives escaped as \' because the text goes inside a single-quoted script
        // string. A final result also schedules the 350 ms restart.
        assertEquals(told("onTasmeeFinal", "[\"it\\'s\"]"), js());
        assertEquals(350, pending());
    }

    @Test public void speechWaitsForTtsAndIgnoresEmptyText() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        tasmee.speak("قل");
        tasmee.correct("قل");
        // Before the engine reports init, neither speak nor correct has said anything, even 600 ms
        // later.
        SplashActivityTest.idle(600);
        assertNull(shadowOf(tts).getLastSpokenText());

        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Clears any tones from the correct call made before init, so only the blank calls are
        // counted.
        ShadowToneGenerator.reset();
        tasmee.speak(" ");
        tasmee.correct("");
        SplashActivityTest.idle(600);
        // Blank or empty text is neither spoken nor beeped.
        assertNull(shadowOf(tts).getLastSpokenText());
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
    }
}
