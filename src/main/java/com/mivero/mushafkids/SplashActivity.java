/*
 * Shows the splash screen, reveals the ayah one word at a time, plays the splash sound through
 * SplashSound, then moves on to DedicationActivity. Three paths end the splash: the sound's end
 * listener, a tap on the root view, or a delayed fallback timer. All three go through handOver,
 * which runs once and clears everything pending on H. setOnEnded is called before
 * SplashSound.start so the listener is in place when playback completes, and durationMs is read
 * after start because it reports 0 until a player exists.
 */
package com.mivero.mushafkids;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class SplashActivity extends Activity {

    /**
     * Word i (0-based) turns gold at AYAH_START_MS + AYAH_WORD_MS * i after the first layout, so
     * word 4 appears at 200 + 90*4 = 560 ms; word 0 is gold from the start.
     */
    private static final long AYAH_START_MS = 200;
    private static final long AYAH_WORD_MS  = 90;
    private static final long SPLASH_FALLBACK_MS = 4200;

    /**
     * Holds both the word-reveal steps and the fallback timer, so handOver can cancel all of them
     * with one removeCallbacksAndMessages(null).
     */
    private final Handler H = new Handler(Looper.getMainLooper());
    private boolean handedOver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        View root = findViewById(R.id.splash_root);
        TextView ayah = findViewById(R.id.splash_ayah);

        if (ayah != null) animateAyah(ayah, AYAH_START_MS, AYAH_WORD_MS);

        SplashSound.setOnEnded(this::handOver);
        SplashSound.start(this);
        long soundMs = SplashSound.durationMs();

        if (root != null) root.setOnClickListener(v -> {
            SplashSound.stop(250);
            handOver();
        });

        // With a known duration, the timer fires 400 ms after the sound should end, as a backstop
        // to the end listener. When muted, missing or failed, durationMs is 0 and the fixed 4200
        // ms fallback applies.
        H.postDelayed(this::handOver,
                soundMs > 0 ? soundMs + 400 : SPLASH_FALLBACK_MS);
    }

    /**
     * Rejoins the words with single spaces and records each word's character range. The text is
     * then repainted with one more gold word per step. Hidden words are transparent but still laid
     * out, so the text keeps its full size while it reveals. The gold comes from the view's
     * current text color.
     */
    private void animateAyah(final TextView tv, final long startDelay, final long perWord) {
        final String full = tv.getText().toString().trim();
        final String[] words = full.split("\\s+");
        final int n = words.length;

        StringBuilder sb = new StringBuilder();
        final int[] starts = new int[n];
        final int[] ends   = new int[n];
        for (int i = 0; i < n; i++) {
            starts[i] = sb.length();
            sb.append(words[i]);
            ends[i] = sb.length();
            if (i < n - 1) sb.append(' ');
        }
        final String text = sb.toString();
        final int gold = tv.getCurrentTextColor();

        tv.setText(paintWords(text, starts, ends, gold, 0));

        // Runs after layout so pinWidth sees the real width; the reveal delays therefore count
        // from that point, not from onCreate.
        tv.post(new Runnable() {
            @Override public void run() {
                pinWidth(tv, text);
                for (int i = 1; i < n; i++) {
                    final int upto = i;
                    H.postDelayed(new Runnable() {
                        @Override public void run() {
                            tv.setText(paintWords(text, starts, ends, gold, upto));
                        }
                    }, startDelay + perWord * i);
                }
            }
        });
    }

    /**
     * Only when the whole text fits on one line inside the padded width does it set the view width
     * to ceil(w) + 1 and right-align it, e.g. w 412.3 gives 414; otherwise the view is left
     * unchanged.
     */
    private static void pinWidth(TextView tv, String text) {
        try {
            int avail = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
            float w = tv.getPaint().measureText(text);
            if (avail > 0 && w > 0 && w <= avail) {
                tv.setWidth((int) Math.ceil(w) + 1);
                tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        } catch (Throwable ignored) { }
    }

    /**
     * Builds a new span string on every call. Words with index <= revealedUpTo are gold and the
     * rest transparent, so revealedUpTo n-1 shows the whole ayah.
     */
    private static SpannableString paintWords(String text, int[] starts, int[] ends,
                                              int gold, int revealedUpTo) {
        SpannableString ss = new SpannableString(text);
        for (int i = 0; i < starts.length; i++) {
            int c = (i <= revealedUpTo) ? gold : Color.TRANSPARENT;
            ss.setSpan(new ForegroundColorSpan(c), starts[i], ends[i],
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    @Override protected void onDestroy() {
        // Stops the sound at once only when the activity goes away without handing over; the
        // pending timer and the end listener are dropped too, so leaving the splash opens nothing
        // later and the sound holds no reference to this activity.
        if (!handedOver) SplashSound.stop(0);
        H.removeCallbacksAndMessages(null);
        SplashSound.setOnEnded(null);
        super.onDestroy();
    }

    /**
     * Cancels pending reveal steps and the fallback timer, then opens DedicationActivity with
     * fromApp false and a fade. finish runs even if the launch throws.
     */
    private void handOver() {
        if (handedOver) return;
        handedOver = true;
        H.removeCallbacksAndMessages(null);
        try {
            Intent d = new Intent(this, DedicationActivity.class);
            d.putExtra("fromApp", false);
            startActivity(d);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Throwable ignored) { }
        finish();
    }
}
