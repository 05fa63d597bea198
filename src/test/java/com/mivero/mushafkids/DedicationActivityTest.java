/*
 * Runs DedicationActivity under Robolectric as the splash opens it, with fromApp false, and checks
 * the shown text, that Bye is hidden, and that Start opens MainActivity and then finishes.
 */
package com.mivero.mushafkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DedicationActivityTest {

    @Test public void fromTheSplashStartOpensTheMainScreen() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DedicationActivity.class)
                .putExtra("fromApp", false);
        DedicationActivity a = Robolectric.buildActivity(DedicationActivity.class, i).setup().get();
        // The title must equal this exact string; the paragraph only has to hold some text.
        assertEquals("إهداء", ((TextView) a.findViewById(R.id.ded_title)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.ded_p1)).getText().length() > 0);
        assertEquals(View.GONE, a.findViewById(R.id.ded_bye).getVisibility());

        a.findViewById(R.id.ded_start).performClick();
        // getNextStartedActivity returns the intent the click passed to startActivity, so its
        // component tells which screen was asked for.
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
