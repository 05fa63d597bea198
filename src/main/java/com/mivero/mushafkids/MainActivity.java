/*
 * The main screen: a WebView, built in code, showing assets/index.html. The page reaches the app
 * through the JavaScript interface "App" (Bridge): Tasmee start and stop, speak and correct through
 * one TasmeeHelper, which reports back to the page, the splash sound setting through SplashSound,
 * and the dedication opened with fromApp true. The WebView calls the bridge on a background
 * thread, so every call that acts posts to the main thread. RECORD_AUDIO is asked for at start
 * when it is not granted yet.
 */
package com.mivero.mushafkids;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class MainActivity extends Activity {

    private WebView web;
    private TasmeeHelper tasmee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        web = new WebView(this);
        setContentView(web);
        try { web.getSettings().setJavaScriptEnabled(true); } catch (Throwable ignored) { }
        tasmee = new TasmeeHelper(this, web);
        web.addJavascriptInterface(new Bridge(), "App");
        web.loadUrl("file:///android_asset/index.html");

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
        } catch (Throwable ignored) { }
    }

    @Override protected void onDestroy() {
        tasmee.destroy();
        super.onDestroy();
    }

    /** What the page calls as App.start(), App.speak(text), App.splashSound() and so on. */
    public class Bridge {
        @JavascriptInterface public void start() { runOnUiThread(tasmee::start); }

        @JavascriptInterface public void stop() { runOnUiThread(tasmee::stop); }

        @JavascriptInterface public void speak(String text) {
            runOnUiThread(() -> tasmee.speak(text));
        }

        @JavascriptInterface public void correct(String text) {
            runOnUiThread(() -> tasmee.correct(text));
        }

        @JavascriptInterface public boolean splashSound() {
            return SplashSound.enabled(MainActivity.this);
        }

        /** Off mutes at once and stores it; on stores it for the next launch. */
        @JavascriptInterface public void setSplashSound(boolean on) {
            runOnUiThread(() -> {
                if (on) SplashSound.setEnabled(MainActivity.this, true);
                else SplashSound.muteForever(MainActivity.this);
            });
        }

        @JavascriptInterface public void dedication() {
            runOnUiThread(() -> {
                Intent d = new Intent(MainActivity.this, DedicationActivity.class);
                d.putExtra("fromApp", true);
                try { startActivity(d); } catch (Throwable ignored) { }
            });
        }
    }
}
