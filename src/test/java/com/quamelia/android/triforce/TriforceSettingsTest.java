/*
 * Drives the settings screen against a wallpaper engine that is already drawing. The service is
 * started at battery level 100 and an engine is shown; then the settings activity is built and its
 * list rows are checked and tapped. The helpers shared from TriforceWallpaperServiceTest supply
 * the start, the engine and the frame clock. Taps change the default SharedPreferences, and the
 * test expects those changes to reach the live engine's renderer.
 */
package com.quamelia.android.triforce;

import static com.quamelia.android.triforce.TriforceWallpaperServiceTest.runFrames;
import static com.quamelia.android.triforce.TriforceWallpaperServiceTest.showEngine;
import static com.quamelia.android.triforce.TriforceWallpaperServiceTest.startService;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TriforceSettingsTest {

    /**
     * Asks the adapter for a new view with no view to reuse, so each call shows the preference's
     * current state rather than a recycled row.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Compares the row's title with the string resource and requires its checkbox to be ticked.
     * Both preferences start ticked because this test commits nothing beforehand.
     */
    private static void assertShown(ListView list, int position, int title) {
        View row = row(list, position);
        assertEquals(list.getContext().getString(title),
                ((TextView) row.findViewById(android.R.id.title)).getText().toString());
        assertTrue(((Checkable) row.findViewById(android.R.id.checkbox)).isChecked());
    }

    /**
     * Clicks the row as a user would, then idles the main looper so the preference change and any
     * work it posts finish before the renderer is read.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void untickingTheCheckboxesReachesTheLiveRenderer() {
        TriforceRenderer renderer = showEngine(startService(100)).renderer;
        runFrames(5);

        // setup() takes the activity through create, start and resume; the idle after it runs any
        // work the activity posted.
        ListView list = Robolectric.buildActivity(TriforceSettings.class).setup().get().getListView();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is the movement category.
        assertShown(list, 1, R.string.pref_battery_controlled_speed);
        assertShown(list, 2, R.string.pref_random_tumble);

        // Unticking random tumble must clear the renderer's flag at once. The next frame must then
        // leave piece 1 with exactly the velocity {-4, 2.5, 0}.
        tap(list, 2);
        assertFalse(renderer.mRandomTumble);
        runFrames(1);
        assertArrayEquals(new float[] { -4f, 2.5f, 0f }, renderer.mTriforces.get(1).mTumbleVelocity, 0f);

        // Unticking the battery row must clear the renderer's battery flag in the same way.
        tap(list, 1);
        assertFalse(renderer.mUseBattery);
    }
}
