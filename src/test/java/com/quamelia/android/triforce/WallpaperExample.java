package com.quamelia.android.triforce;

import static com.quamelia.android.triforce.TriforceWallpaperServiceTest.showEngine;
import static com.quamelia.android.triforce.TriforceWallpaperServiceTest.startService;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the host: the battery service's sticky intent at level "level" (default 100), the
 * wallpaper picker's engine on a 1080x1920 surface, shown for "seconds" seconds (default 5).
 * Run it with: mvn -q test -Dtest=WallpaperExample -Dlevel=40 -Dseconds=3
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperExample {

    @Test
    public void run() {
        TriforceWallpaperService service = startService(Integer.getInteger("level", 100));
        TriforceWallpaperService.MyEngine engine = showEngine(service);
        TriforceRenderer renderer = engine.renderer;
        for (int second = 1; second <= Integer.getInteger("seconds", 5); second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.printf("second %d: battery %d%%, battery-controlled speed %b, random tumble %b%n",
                    second, service.mBatteryLevel, renderer.mUseBattery, renderer.mRandomTumble);
            for (int i = 0; i < renderer.mTriforces.size(); i++) {
                System.out.printf("  piece %d rotation %s%n", i,
                        Arrays.toString(renderer.mTriforces.get(i).mRotation));
            }
        }
        engine.onVisibilityChanged(false);
        engine.onDestroy();
        service.onDestroy();
    }
}
