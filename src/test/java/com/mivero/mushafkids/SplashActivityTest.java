/*
 * Drives SplashActivity under Robolectric with a controlled clock and a shadow player whose clip
 * length each test sets. It checks the word-by-word gold ayah, the played volume and fade, and
 * when and how often the splash hands over to DedicationActivity with fromApp false. splash()
 * records the clock before creating the activity, and at(ms) runs the main looper to that many
 * milliseconds after it, while idle(ms) just runs it forward. MainActivityTest, TasmeeHelperTest
 * and Start reuse clip and idle.
 */
package com.mivero.mushafkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private MediaPlayer player;
    private long t0;

    @Before public void setUp() {
        // Each test starts with the sound on. The create listener keeps the newest MediaPlayer so
        // its volume can be read.
        SplashSound.setEnabled(ctx, true);
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
    }

    @After public void tearDown() {
        // SplashSound is reached through static calls, so any sound still playing is stopped here
        // rather than left for the next test.
        SplashSound.stop(0);
    }

    /**
     * The data source the splash plays: the android.resource URI of the raw clip, which
     * addMediaInfo and addException are keyed on.
     */
    static DataSource clip(Context ctx) {
        return DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/"
                + R.raw.splash_hijr9);
    }

    private void sound(int ms) {
        // Gives the clip a duration of ms and no preparation delay, so the shadow player completes
        // it after that long.
        ShadowMediaPlayer.addMediaInfo(clip(ctx), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Starts the splash; at(ms) then runs the clock to ms after its onCreate. */
    private SplashActivity splash() {
        t0 = SystemClock.uptimeMillis();
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private void at(long ms) {
        // Subtracting the current time makes at() absolute: at(1000) after at(999) runs only 1 ms
        // more.
        idle(t0 + ms - SystemClock.uptimeMillis());
    }

    private static Intent next(SplashActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Every hand-over from the splash must target DedicationActivity with fromApp false. The
     * default of true makes a missing extra fail.
     */
    private static void assertDedication(Intent d) {
        assertEquals(DedicationActivity.class.getName(), d.getComponent().getClassName());
        assertFalse(d.getBooleanExtra("fromApp", true));
    }

    /** One character a word: 1 gold, 0 transparent. */
    private static String gold(TextView tv) {
        Spanned s = (Spanned) tv.getText();
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        StringBuilder b = new StringBuilder();
        // A span whose color is neither transparent nor the text color shows as ?, so a wrong
        // color fails the comparison instead of counting as either.
        for (ForegroundColorSpan c : spans) {
            b.append(c.getForegroundColor() == Color.TRANSPARENT ? '0'
                    : c.getForegroundColor() == tv.getCurrentTextColor() ? '1' : '?');
        }
        return b.toString();
    }

    @Test public void ayahTurnsGoldOneWordEvery90MsFrom200() {
        SplashActivity a = splash();
        TextView ayah = a.findViewById(R.id.splash_ayah);
        assertEquals("إنا نحن نزلنا الذكر وإنا له لحافظون", ayah.getText().toString());
        // Word one is gold straight after creation and the second turns at 290 ms, with each
        // further word 90 ms later. So 380, 470 and 560 give five gold words after idling 289 + 1
        // + 270, then 650 gives six and 740 all seven.
        assertEquals("1000000", gold(ayah));
        idle(289);
        assertEquals("1000000", gold(ayah));
        idle(1);
        assertEquals("1100000", gold(ayah));
        idle(270);
        assertEquals("1111100", gold(ayah));
        idle(90);
        assertEquals("1111110", gold(ayah));
        idle(90);
        assertEquals("1111111", gold(ayah));
    }

    @Test public void recitationPlaysAndItsEndHandsOver() {
        sound(1000);
        SplashActivity a = splash();
        assertTrue(SplashSound.isPlaying());
        // The player starts at volume 0.70.
        assertEquals(0.70f, shadowOf(player).getLeftVolume(), 1e-6);
        // The 1000 ms clip's end starts the dedication: nothing at 999 ms, then the intent at 1000
        // ms with the splash finishing.
        at(999);
        assertNull(next(a));
        at(1000);
        assertDedication(next(a));
        assertTrue(a.isFinishing());
    }

    @Test public void longClipFadesOverItsLast500Ms() {
        sound(3000);
        splash();
        // The fade starts 500 ms before the 3000 ms end, at 2500, and the checks fit six drops of
        // 83 ms. The volume is still 0.70 at 2582 and 0.70 x 5/6 at 2583, and the sixth step, at
        // 2500 + 6 x 83 = 2998, ends the sound.
        at(2582);
        assertEquals(0.70f, shadowOf(player).getLeftVolume(), 1e-6);
        at(2583);
        assertEquals(0.70f * 5 / 6, shadowOf(player).getLeftVolume(), 1e-6);
        at(2997);
        assertTrue(SplashSound.isPlaying());
        at(2998);
        assertFalse(SplashSound.isPlaying());
    }

    @Test public void tapFadesTheSoundAndHandsOverOnce() {
        sound(3000);
        SplashActivity a = splash();
        // A tap hands over at once. next() has taken that intent, so the later null shows that
        // neither the second tap nor the clip's end started anything more.
        a.findViewById(R.id.splash_root).performClick();
        assertDedication(next(a));
        a.findViewById(R.id.splash_root).performClick();
        // The tap's fade lasts through five 41 ms steps and ends on the sixth, 246 ms after the
        // tap.
        idle(41 * 5);
        assertTrue(SplashSound.isPlaying());
        idle(41);
        assertFalse(SplashSound.isPlaying());
        idle(5000);
        assertNull(next(a));
    }

    @Test public void withoutSoundTheFallbackHandsOverAt4200() throws Exception {
        // With the sound switched off nothing plays, and the hand-over comes from a 4200 ms
        // fallback.
        SplashSound.setEnabled(ctx, false);
        sound(1000);
        SplashActivity a = splash();
        assertFalse(SplashSound.isPlaying());
        at(4199);
        assertNull(next(a));
        at(4200);
        assertDedication(next(a));

        SplashSound.setEnabled(ctx, true);
        // An unreadable clip, with the setting on, falls back to the same 4200 ms.
        ShadowMediaPlayer.addException(clip(ctx), new IOException("unreadable"));
        a = splash();
        at(4199);
        assertNull(next(a));
        at(4200);
        assertDedication(next(a));
    }

    @Test public void withSoundTheFallbackWaitsForItsEndPlus400() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
        // The clip fails at 1000 ms of its 3000, so no completion arrives and the fallback waits
        // for the clip's length plus 400. Nothing happens at 3399 ms, and the dedication starts at
        // 3400.
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(clip(ctx), info);
        SplashActivity a = splash();
        at(3399);
        assertNull(next(a));
        at(3400);
        assertDedication(next(a));
    }

    @Test public void leavingBeforeHandOverStopsTheSoundAtOnce() {
        sound(3000);
        // Destroying right after setup must stop the sound at once and cancel the hand-over, so
        // idling 5000 ms then starts nothing.
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().destroy().get();
        assertFalse(SplashSound.isPlaying());
        idle(5000);
        assertNull(next(a));
    }
}
