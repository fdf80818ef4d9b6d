/*
 * Checks the wallpaper service under Robolectric, which plays the host. A sticky battery broadcast
 * is sent before the service starts, engines are shown on a surface, and frames run as the main
 * looper advances in 16 ms steps. Most tests turn random tumble off first, so each frame turns
 * every piece by its tumble velocity times a speed factor. That factor is battery level / 50 with
 * battery control on and 0.5 with it off. The remaining checks cover hiding or destroying an
 * engine, which stops frames and preference updates, and destroying the service, which stops
 * battery updates.
 */
package com.quamelia.android.triforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TriforceWallpaperServiceTest {

    /** Plays the battery service: the sticky intent that onCreate reads, then the host's start. */
    static TriforceWallpaperService startService(int level) {
        // The broadcast is sticky, so it stays available to onCreate, which runs inside
        // setupService; that is why it must be sent first.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(batteryChanged(level));
        return Robolectric.setupService(TriforceWallpaperService.class);
    }

    static Intent batteryChanged(int level) {
        // Carries only the level extra; the tests put levels from 10 to 100 in it.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level);
    }

    /** Plays the wallpaper picker: a new engine gets a screen-sized surface and is shown. */
    static TriforceWallpaperService.MyEngine showEngine(TriforceWallpaperService service) {
        TriforceWallpaperService.MyEngine engine =
                (TriforceWallpaperService.MyEngine) service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        // The order matters for GLEngine: frames are scheduled only once the surface exists and
        // the engine is visible. onSurfaceChanged passes 1080x1920 on to the renderer.
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 1080, 1920);
        engine.onVisibilityChanged(true);
        return engine;
    }

    static SharedPreferences preferences() {
        // This is the same default store that TriforceSettings writes. Tests commit to it before
        // startService so that the new engine reads the values.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void runFrames(int count) {
        // Each frame reposts itself 16 ms later, so advancing the clock by 16 × count ms runs
        // count frames; runFrames(60) is 960 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * count));
    }

    static float[][] rotations(TriforceRenderer renderer) {
        float[][] rotations = new float[renderer.mTriforces.size()][];
        for (int i = 0; i < rotations.length; i++) {
            // Cloned so that later frames don't change the snapshot the tests compare against.
            rotations[i] = renderer.mTriforces.get(i).mRotation.clone();
        }
        return rotations;
    }

    /** Each of the next frames turns every piece by its own tumble velocity times factor. */
    static void assertFramesTurnBy(TriforceRenderer renderer, float factor) {
        // Runs three frames and, for each piece and axis, requires rotation after = before +
        // velocity × factor within 1e-3. The velocities are read after the frame, which holds only
        // because callers turn random tumble off and the velocities stay fixed.
        for (int frame = 0; frame < 3; frame++) {
            float[][] before = rotations(renderer);
            runFrames(1);
            for (int i = 0; i < before.length; i++) {
                Triforce t = renderer.mTriforces.get(i);
                for (int axis = 0; axis < 3; axis++) {
                    assertEquals(before[i][axis] + t.mTumbleVelocity[axis] * factor,
                            t.mRotation[axis], 1e-3f);
                }
            }
        }
    }

    @Test
    public void startReadsBatteryLevelAndHandsPreferencesToNewEngines() {
        // With nothing committed, both preferences come out true for a new engine, and 30 is the
        // sticky level that onCreate stored.
        TriforceWallpaperService service = startService(30);
        assertEquals(30, service.mBatteryLevel);

        TriforceRenderer renderer = ((TriforceWallpaperService.MyEngine) service.onCreateEngine()).renderer;
        assertTrue(renderer.mUseBattery);
        assertTrue(renderer.mRandomTumble);
    }

    @Test
    public void visibleEngineTumblesByVelocityTimesLevelOver50UntilHidden() {
        preferences().edit().putBoolean("random_tumble", false).commit();
        TriforceWallpaperService.MyEngine engine = showEngine(startService(40));
        TriforceRenderer renderer = engine.renderer;
        // Level 40 gives a factor of 40 / 50 = 0.8 per frame.
        assertFramesTurnBy(renderer, 40 / 50f);

        // Hiding removes the pending frame in GLEngine, so 60 frames' worth of time leaves every
        // rotation as it was.
        engine.onVisibilityChanged(false);
        float[][] hidden = rotations(renderer);
        runFrames(60);
        assertTrue(Arrays.deepEquals(hidden, rotations(renderer)));
    }

    @Test
    public void laterBatteryBroadcastChangesTheSpeed() {
        preferences().edit().putBoolean("random_tumble", false).commit();
        TriforceWallpaperService service = startService(100);
        TriforceRenderer renderer = showEngine(service).renderer;
        // Level 100 gives 100 / 50 = 2.
        assertFramesTurnBy(renderer, 2f);

        // A plain, non-sticky broadcast reaches the service's registered receiver once the looper
        // idles; level 20 then gives a factor of 0.4.
        RuntimeEnvironment.getApplication().sendBroadcast(batteryChanged(20));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, service.mBatteryLevel);
        assertFramesTurnBy(renderer, 20 / 50f);
    }

    @Test
    public void withoutBatteryControlTheSpeedFactorIsHalf() {
        preferences().edit().putBoolean("random_tumble", false)
                .putBoolean("battery_controlled_speed", false).commit();
        // At level 100 with battery control off the factor is 0.5, not the 2 that battery control
        // would give.
        assertFramesTurnBy(showEngine(startService(100)).renderer, 0.5f);
    }

    @Test
    public void destroyedEngineAndServiceGetNothingMore() {
        TriforceWallpaperService service = startService(60);
        TriforceWallpaperService.MyEngine engine = showEngine(service);
        TriforceRenderer renderer = engine.renderer;
        // Destroying the engine clears GLEngine's surface flag, so no further frames run.
        engine.onDestroy();

        float[][] destroyed = rotations(renderer);
        runFrames(60);
        assertTrue(Arrays.deepEquals(destroyed, rotations(renderer)));

        // random_tumble has been true since the start. The destroyed engine must no longer hear
        // preference changes, so the renderer keeps true.
        preferences().edit().putBoolean("random_tumble", false).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(renderer.mRandomTumble);

        // An engine left in the list with its renderer gone would raise a toast here.
        RuntimeEnvironment.getApplication().sendBroadcast(batteryChanged(30));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, service.mBatteryLevel);
        assertNull(ShadowToast.getLatestToast());

        // After the service is destroyed its receiver must be gone, so level 10 is not stored and
        // the level stays at 30.
        service.onDestroy();
        RuntimeEnvironment.getApplication().sendBroadcast(batteryChanged(10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, service.mBatteryLevel);
    }
}
