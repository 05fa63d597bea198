/*
 * Shows the dedication: its title and one paragraph. Opened from the splash with fromApp false,
 * only the Start button shows; it opens MainActivity and finishes. Opened from the main page with
 * fromApp true, only the Bye button shows, and it just finishes, back to the page.
 */
package com.mivero.mushafkids;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class DedicationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dedication);

        boolean fromApp = getIntent().getBooleanExtra("fromApp", false);
        View start = findViewById(R.id.ded_start);
        View bye = findViewById(R.id.ded_bye);
        start.setVisibility(fromApp ? View.GONE : View.VISIBLE);
        bye.setVisibility(fromApp ? View.VISIBLE : View.GONE);

        start.setOnClickListener(v -> {
            try { startActivity(new Intent(this, MainActivity.class)); } catch (Throwable ignored) { }
            finish();
        });
        bye.setOnClickListener(v -> finish());
    }
}
