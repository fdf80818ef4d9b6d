/*
 * Runs the live wallpaper. Each engine it creates owns a TriforceRenderer and registers in
 * engines, so preference changes reach every renderer. A battery receiver keeps mBatteryLevel
 * current for renderers to read. onCreate must build engines before the first onReceive, because
 * onReceive walks that list.
 */
package com.quamelia.android.triforce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.widget.Toast;

import java.util.ArrayList;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class TriforceWallpaperService extends GLWallpaperService implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private ArrayList<MyEngine> engines = null;
    public int mBatteryLevel = 100;
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Battery percent from the broadcast, or -1 if the extra is missing; a renderer turns
            // -1 into a small negative speed.
            mBatteryLevel = intent.getIntExtra("level", -1);
            // Only checks for engines whose renderer was cleared; it changes no state.
            for (MyEngine e : engines) {
                if (e.renderer == null) {
                    Message("null render was left in engines list");
                }
            }
        }
    };

    private void Message(String str) {
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        toast.show();
    }

    class MyEngine extends GLWallpaperService.GLEngine {

        TriforceRenderer renderer;

        public MyEngine(TriforceWallpaperService parentService) {
            super();

            renderer = new TriforceRenderer(parentService);
            setRenderer(renderer);
            setRenderMode(GLWallpaperService.GLEngine.RENDERMODE_CONTINUOUSLY); 
            // Registering lets onSharedPreferenceChanged reach this renderer; onDestroy removes
            // the engine again.
            TriforceWallpaperService.this.engines.add(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            TriforceWallpaperService.this.engines.remove(this);
            if (renderer != null) {
                renderer.release();
            }
            renderer = null;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Both settings are reread whatever key changed, default to true and go to every live
        // renderer.
        boolean battery_controlled_speed = prefs.getBoolean("battery_controlled_speed", true);
        boolean random_tumble = prefs.getBoolean("random_tumble", true);
        for (MyEngine e: this.engines) {
            if (e.renderer!= null) {
                e.renderer.mUseBattery = battery_controlled_speed;
                e.renderer.mRandomTumble = random_tumble;
            }
        }
        
    }

    @Override
    public void onCreate() {
        engines = new ArrayList<MyEngine>();
        // registerReceiver returns the current sticky battery intent, which goes straight to
        // onReceive, so mBatteryLevel is set before any later broadcast.
        mBatInfoReceiver
                .onReceive(this, super.registerReceiver(mBatInfoReceiver, new IntentFilter(
                        Intent.ACTION_BATTERY_CHANGED)));

    }

    @Override
    public void onDestroy() {
        super.unregisterReceiver(mBatInfoReceiver);
        super.onDestroy();
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        MyEngine engine = new MyEngine(this);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The empty key just forces a full reread, pushing the current settings into the new
        // engine before listening starts.
        onSharedPreferenceChanged(sharedPrefs,"");
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
        return engine;
    }
}
