/*
 * Plays the splash recitation through one static MediaPlayer, with transient audio focus, a fixed
 * volume and a fade near the end. All state is static and shared by every caller in the process:
 * the player, the AudioManager, the focus request, the end listener and the muted flag. It is
 * touched from the main-thread handler H and from MediaPlayer callbacks. The on/off choice lives
 * in the "mushafkids" shared preferences, while muted blocks start for the rest of the process as
 * soon as it is set.
 */
package com.mivero.mushafkids;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class SplashSound {
    private static final String TAG = "SplashSound";
    /**
     * Preference key; a missing value counts as on.
     */
    static final String PREF_SPLASH_SOUND = "splash_sound_on";
    private static final long FADE_OUT_MS = 500;
    /**
     * Full volume for both channels; the fade steps in stop scale down from this.
     */
    private static final float VOLUME = 0.70f;

    private static final Handler H = new Handler(Looper.getMainLooper());
    private static MediaPlayer player;
    private static AudioManager audio;
    private static AudioFocusRequest focusRequest;
    private static Runnable endListener;
    /**
     * In-memory off switch that start checks before the stored preference, so turning the sound
     * off takes effect without waiting for the preference write.
     */
    private static boolean muted = false;

    private SplashSound() {}

    static boolean enabled(Context ctx) {
        return ctx.getSharedPreferences("mushafkids", Context.MODE_PRIVATE)
                .getBoolean(PREF_SPLASH_SOUND, true);
    }

    static void setEnabled(Context ctx, boolean on) {
        ctx.getSharedPreferences("mushafkids", Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_SPLASH_SOUND, on).apply();
        muted = !on;
        if (!on) stop(150);
    }

    /**
     * Reports 0 when no player is loaded or the call throws; SplashActivity treats 0 as no sound
     * and uses its fixed delay.
     */
    static long durationMs() {
        try { return player != null ? player.getDuration() : 0; }
        catch (Throwable t) { return 0; }
    }

    static void setOnEnded(Runnable r) {
        endListener = r;
    }

    static boolean isPlaying() {
        try { return player != null && player.isPlaying(); }
        catch (Throwable t) { return false; }
    }

    /**
     * Does nothing when muted, disabled or already playing. Any earlier player is released first,
     * so at most one exists. An error and a completion both release the player and drop focus, but
     * only completion (or the end fade) notifies the end listener. The listener runs through H so
     * it is on the main thread.
     */
    static void start(Context ctx) {
        Context appCtx = ctx.getApplicationContext();
        if (muted || !enabled(appCtx)) {
            Log.i(TAG, "splash ayah skipped: turned off in settings");
            return;
        }
        if (isPlaying()) return;
        try {
            releasePlayer();
            player = MediaPlayer.create(appCtx, R.raw.splash_hijr9);
            if (player == null) {
                Log.w(TAG, "splash ayah not playable: res/raw/splash_hijr9.mp3 missing or unreadable");
                return;
            }
            // The legacy stream type and the attributes are each tried on their own; a throw from
            // either is ignored and setup continues.
            try { player.setAudioStreamType(AudioManager.STREAM_MUSIC); }
            catch (Throwable ignored) { }
            try {
                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());
            } catch (Throwable ignored) { }
            player.setVolume(VOLUME, VOLUME);
            player.setOnErrorListener((mp, what, extra) -> {
                Log.w(TAG, "MediaPlayer error what=" + what + " extra=" + extra);
                releasePlayer();
                abandonFocus();
                return true;
            });
            player.setOnCompletionListener(mp -> {
                releasePlayer();
                abandonFocus();
                // The listener is read at completion time, so the most recent setOnEnded call
                // decides who is notified.
                Runnable r = endListener;
                if (r != null) H.post(r);
            });
            audio = (AudioManager) appCtx.getSystemService(Context.AUDIO_SERVICE);
            requestFocus(appCtx);
            player.start();
            int dur = player.getDuration();
            Log.i(TAG, "splash ayah playing, duration=" + dur + "ms, ringerMode="
                    + (audio != null ? audio.getRingerMode() : -1));
            // Clips longer than 1200 ms get a 500 ms fade that starts 500 ms before the end, e.g.
            // a 3000 ms clip starts fading at 2500 ms; shorter clips play out unchanged. The fade
            // releases the player just before the end, so completion never fires; the end
            // listener is notified when the fade is over instead, unless the player went first.
            if (dur > 1200) {
                H.postDelayed(() -> {
                    if (player == null) return;
                    stop((int) FADE_OUT_MS);
                    H.postDelayed(() -> { Runnable r = endListener; if (r != null) r.run(); },
                            FADE_OUT_MS);
                }, Math.max(0, dur - FADE_OUT_MS));
            }
        } catch (Throwable t) {
            Log.w(TAG, "splash ayah failed to start: " + t);
            releasePlayer();
            abandonFocus();
        }
    }

    /**
     * Lowers the volume in six equal steps spaced fadeMs / 6 ms apart, but at least 20 ms, and
     * releases the player on the last step, where the volume is exactly 0. For example, fadeMs 250
     * gives steps every 41 ms with volumes 0.58, 0.47, 0.35, 0.23, 0.12 and 0. Each step acts on
     * whatever the player field holds when it runs. A fadeMs of 0 or less releases at once; with
     * no player, only focus is dropped.
     */
    static void stop(int fadeMs) {
        if (player == null) { abandonFocus(); return; }
        if (fadeMs <= 0) { releasePlayer(); abandonFocus(); return; }
        final int steps = 6;
        final long stepMs = Math.max(20, fadeMs / steps);
        for (int i = 1; i <= steps; i++) {
            final float v = VOLUME * (1f - (i / (float) steps));
            H.postDelayed(() -> {
                try { if (player != null) player.setVolume(v, v); } catch (Throwable ignored) { }
                if (v <= 0f) { releasePlayer(); abandonFocus(); }
            }, stepMs * i);
        }
    }

    /**
     * Sets muted first so a start arriving during the fade is refused, then stores the off
     * setting. setEnabled also calls stop(150), which schedules a second set of fade steps.
     */
    static void muteForever(Context ctx) {
        muted = true;
        stop(120);
        setEnabled(ctx, false);
    }

    /**
     * Clears the field before stopping, so pending fade steps and any re-entrant call find no
     * player; throws from stop or release are ignored.
     */
    private static void releasePlayer() {
        MediaPlayer p = player;
        player = null;
        if (p == null) return;
        try { if (p.isPlaying()) p.stop(); } catch (Throwable ignored) { }
        try { p.release(); } catch (Throwable ignored) { }
    }

    /**
     * Asks for transient focus, with AudioFocusRequest on API 26 and later and the stream-based
     * call below that. The request object is kept so abandonFocus can hand back the same one.
     */
    private static void requestFocus(Context appCtx) {
        if (audio == null) return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                focusRequest = new AudioFocusRequest.Builder(
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .build();
                audio.requestAudioFocus(focusRequest);
            } else {
                audio.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        } catch (Throwable ignored) { }
    }

    /**
     * On API 26 and later with a stored request, abandons that request and clears it. Otherwise it
     * uses the legacy call with a null listener, matching the null listener used when focus was
     * requested on older versions.
     */
    private static void abandonFocus() {
        try {
            if (audio == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusRequest != null) {
                    audio.abandonAudioFocusRequest(focusRequest);
                    focusRequest = null;
                    return;
                }
            }
            audio.abandonAudioFocus(null);
        } catch (Throwable ignored) { }
    }
}
