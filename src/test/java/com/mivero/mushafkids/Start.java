/*
 * Starts the app the way a device would, under Robolectric (not a test: mvn test leaves it out).
 * It does the host's part: makes the splash sound and a speech recognition service known, resolves
 * the LAUNCHER activity from the manifest and starts it, lets the clock run until the splash hands
 * over, presses the dedication's Start, and prints each screen that comes to the front with its
 * visible text. On the main page it presses Tasmee's Start as the page's script does, lets the
 * speech service hear the ayah and prints what the page is told; then it turns the page's splash
 * sound switch off and launches the app again.
 *   mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.mivero.mushafkids;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The placeholder res/raw/splash_hijr9.mp3 lasts 2560 ms.
        ShadowMediaPlayer.addMediaInfo(SplashActivityTest.clip(ctx),
                new ShadowMediaPlayer.MediaInfo(2560, 0));
        MainActivityTest.addRecognitionService(ctx);

        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity ded = show(handOver(show(launch)));
        ded.findViewById(R.id.ded_start).performClick();
        Activity main = show(shadowOf(ded).getNextStartedActivity());

        WebView web = (WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        MainActivity.Bridge page = (MainActivity.Bridge) shadowOf(web).getJavascriptInterface("App");
        System.out.println("-- page: Start");
        page.start();
        told(web);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
                .triggerOnResults(MainActivityTest.heard(ctx.getString(R.string.splash_ayah)));
        told(web);
        System.out.println("-- page: splash sound switch off, then the app is launched again");
        page.setSplashSound(false);
        handOver(show(launch));
    }

    /** Runs the clock in 100 ms steps until the splash starts the next screen. */
    private static Intent handOver(Activity splash) {
        System.out.println("splash sound playing: " + SplashSound.isPlaying());
        Intent next;
        do next = shadowOf(splash).getNextStartedActivity(); while (next != null);
        int t = 0;
        while (t < 10000 && next == null) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            t += 100;
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("hands over within " + t + " ms");
        return next;
    }

    private static void told(WebView web) {
        ShadowLooper.idleMainLooper();
        System.out.println("page told: " + shadowOf(web).getLastEvaluatedJavascript());
    }

    private static Activity show(Intent i) throws Exception {
        Class<? extends Activity> c = Class.forName(i.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        System.out.println("== " + c.getSimpleName());
        print(a.getWindow().getDecorView());
        return a;
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof WebView) System.out.println("page: " + shadowOf((WebView) v).getLastLoadedUrl());
        else if (v instanceof TextView) System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
            print(((ViewGroup) v).getChildAt(k));
    }
}
