/*
 * Runs Arabic speech recognition and text-to-speech for recitation practice, and reports
 * everything to page JavaScript inside a WebView. Recognition runs as a loop: start creates one
 * SpeechRecognizer, and each final result, no-match or timeout starts listening again after 350 ms
 * while active is true. Only stop or destroy ends the loop. Status changes, partial and final
 * hypotheses, and errors reach the page through window.onTasmeeStatus, onTasmeePartial,
 * onTasmeeFinal and onTasmeeError, each called only if the page defines it. TTS starts up
 * asynchronously, and speak and correct stay silent until its init callback sets ttsReady.
 */
package com.mivero.mushafkids;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class TasmeeHelper {

    private final Context ctx;
    private final WebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SpeechRecognizer recognizer;
    private Intent recognizerIntent;
    private TextToSpeech tts;

    /**
     * Set just before the first startListening and cleared by stop. restartListening checks it
     * both when scheduling and again when the delayed restart runs, so a stop inside the 350 ms
     * gap cancels the pending restart.
     */
    private boolean active = false;
    /**
     * Set only by the TTS init callback after a language is chosen; until then speak and correct
     * produce no speech.
     */
    private boolean ttsReady = false;

    public TasmeeHelper(Context ctx, WebView webView) {
        this.ctx = ctx;
        this.webView = webView;

        try {
            // The callback can run after the constructor returns. It prefers Egyptian Arabic and
            // falls back to generic Arabic when that voice data is missing or not supported.
            tts = new TextToSpeech(ctx, status -> {
                if (status == TextToSpeech.SUCCESS) {
                    try {
                        if (tts != null) {
                            int res = tts.setLanguage(new Locale("ar", "EG"));
                            if (res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED) {
                                tts.setLanguage(new Locale("ar"));
                            }
                            ttsReady = true;
                        }
                    } catch (Exception ignored) {}
                }
            });
        } catch (Throwable t) {
            // If the engine cannot be created, tts stays null and every speech call is skipped.
            tts = null;
        }
    }

    public static boolean isAvailable(Context ctx) {
        return SpeechRecognizer.isRecognitionAvailable(ctx);
    }

    /**
     * Ignored while already active. A missing recognition service is reported to the page as
     * 'unavailable' and a throw during setup as 'start_failed'; success reports 'listening'.
     */
    public void start() {
        if (active) return;
        if (!isAvailable(ctx)) {
            Log.w("TasmeeHelper", "no speech recognition service visible to the app");
            js("window.onTasmeeError && window.onTasmeeError('unavailable')");
            return;
        }
        try {
            recognizer = SpeechRecognizer.createSpeechRecognizer(ctx);
            recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ar-EG");
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            // Up to five hypotheses are requested, so the page gets an array of candidates rather
            // than a single string.
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
            // Longer silence thresholds before the recognizer ends a session.
            recognizerIntent.putExtra(
                    RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 2500L);
            recognizerIntent.putExtra(
                    RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 1500L);

            recognizer.setRecognitionListener(new Listener());
            active = true;
            recognizer.startListening(recognizerIntent);
            js("window.onTasmeeStatus && window.onTasmeeStatus('listening')");
        } catch (Exception e) {
            Log.w("TasmeeHelper", "startListening failed: " + e);
            js("window.onTasmeeError && window.onTasmeeError('start_failed')");
        }
    }

    /**
     * Clears active first so pending and later restarts do nothing. It cancels and destroys the
     * recognizer, so the next start builds a new one, cuts off any speech, and always reports
     * 'stopped'.
     */
    public void stop() {
        active = false;
        try {
            if (recognizer != null) {
                recognizer.cancel();
                recognizer.destroy();
                recognizer = null;
            }
        } catch (Exception ignored) {}
        if (tts != null) tts.stop();
        js("window.onTasmeeStatus && window.onTasmeeStatus('stopped')");
    }

    public void speak(String text) {
        if (text == null || text.trim().isEmpty()) return;
        try {
            if (ttsReady && tts != null) {
                // QUEUE_FLUSH drops anything still being spoken, including a correction in
                // progress.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speak");
            }
        } catch (Exception ignored) {}
    }

    /**
     * Plays two 180 ms beeps 260 ms apart at tone volume 90, then at 600 ms releases the tone
     * generator and speaks the text, flushing other speech. Each call creates its own generator,
     * which lives until that delayed step.
     */
    public void correct(String text) {
        if (text == null || text.trim().isEmpty()) return;
        try {
            ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, 90);
            tg.startTone(ToneGenerator.TONE_PROP_BEEP, 180);
            handler.postDelayed(() -> tg.startTone(ToneGenerator.TONE_PROP_BEEP, 180), 260);
            handler.postDelayed(() -> {
                tg.release();
                if (ttsReady && tts != null) {
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "correction");
                }
            }, 600);
        } catch (Exception ignored) {}
    }

    public void destroy() {
        stop();
        try {
            if (tts != null) {
                tts.shutdown();
                tts = null;
            }
        } catch (Exception ignored) {}
    }

    /**
     * Posts to the main thread, where WebView calls must run, so recognizer and TTS callbacks can
     * call this from any thread; the script's return value is discarded.
     */
    private void js(String code) {
        handler.post(() -> {
            try {
                webView.evaluateJavascript(code, null);
            } catch (Exception ignored) {}
        });
    }

    /**
     * Reuses the same recognizer and intent. The check is repeated after the delay because stop or
     * destroy may have run in between.
     */
    private void restartListening() {
        if (!active) return;
        handler.postDelayed(() -> {
            if (!active || recognizer == null) return;
            try {
                recognizer.startListening(recognizerIntent);
            } catch (Exception ignored) {}
        }, 350);
    }

    private class Listener implements RecognitionListener {
        @Override public void onReadyForSpeech(Bundle params) {}
        @Override public void onBeginningOfSpeech() {
            js("window.onTasmeeStatus && window.onTasmeeStatus('hearing')");
        }
        @Override public void onRmsChanged(float rmsdB) {}
        @Override public void onBufferReceived(byte[] buffer) {}
        @Override public void onEndOfSpeech() {
            js("window.onTasmeeStatus && window.onTasmeeStatus('processing')");
        }
        @Override public void onEvent(int eventType, Bundle params) {}

        /**
         * No-match and speech timeout restart quietly. Network and permission errors are reported
         * to the page and end the session through stop, so a later start listens again. Any other
         * error restarts while active, and is reported as 'error_' plus the code (error 5 becomes
         * 'error_5') only when inactive.
         */
        @Override
        public void onError(int error) {
            String code = "error_" + error;

            if (error == SpeechRecognizer.ERROR_NO_MATCH ||
                error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                restartListening();
                return;
            }

            if (error == SpeechRecognizer.ERROR_NETWORK ||
                error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT) {
                js("window.onTasmeeError && window.onTasmeeError('network')");
                stop();
            } else if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
                js("window.onTasmeeError && window.onTasmeeError('permission')");
                stop();
            } else {
                if (active) restartListening();
                else js("window.onTasmeeError && window.onTasmeeError('" + code + "')");
            }
        }

        /**
         * All candidates go to the page as one JSON array wrapped in a single-quoted JS string,
         * with backslashes and single quotes escaped. Listening restarts whether or not anything
         * matched.
         */
        @Override
        public void onResults(Bundle bundle) {
            ArrayList<String> matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (matches != null && !matches.isEmpty()) {
                String json = toJsonArray(matches);
                js("window.onTasmeeFinal && window.onTasmeeFinal('"
                        + json.replace("\\", "\\\\").replace("'", "\\'") + "')");
            }
            restartListening();
        }

        /**
         * Partial hypotheses are forwarded the same way but do not restart listening, because the
         * session is still running.
         */
        @Override
        public void onPartialResults(Bundle bundle) {
            ArrayList<String> matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (matches != null && !matches.isEmpty()) {
                String json = toJsonArray(matches);
                js("window.onTasmeePartial && window.onTasmeePartial('"
                        + json.replace("\\", "\\\\").replace("'", "\\'") + "')");
            }
        }
    }

    /**
     * A null or empty list gives "[]"; JSONArray handles quoting and escaping inside each string.
     */
    private String toJsonArray(ArrayList<String> list) {
        JSONArray arr = new JSONArray();
        if (list != null) {
            for (String s : list) arr.put(s);
        }
        return arr.toString();
    }
}
