/*
 * A static settings store: every getter and setter opens the same private preferences file. Values
 * therefore survive restarts and are shared by all players and listeners. The application's
 * context is used when it is set; otherwise init must have run first.
 */
package com.tormelin.tts;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.ApplicationInit;

/**
 * The listen settings, kept in one preferences file: the listen mode (0 online, 1 local, 2 real
 * voice), the text-to-speech engine (0 TingTing, 1 iFlytek), the volume, the speed and the iFlytek voice role.
 */
public class TtsConfig {

    private static final String PREFS = "tts_config";
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        // One of the two contexts must be set before any setting is read or written.
        return (ApplicationInit.appContext != null ? ApplicationInit.appContext : context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getMode() {
        // Defaults are mode 1 (local), engine 1, volume 50, speed 50 and role xiaoyan.
        return prefs().getInt("mode", 1);
    }

    public static void setMode(int mode) {
        // commit writes to disk before it returns, so the next getter, even after a restart, sees
        // the new value.
        prefs().edit().putInt("mode", mode).commit();
    }

    public static int getEngineType() {
        return prefs().getInt("engine", 1);
    }

    public static void setEngineType(int engine) {
        prefs().edit().putInt("engine", engine).commit();
    }

    public static int getVolume() {
        return prefs().getInt("volume", 50);
    }

    public static void setVolume(int volume) {
        prefs().edit().putInt("volume", volume).commit();
    }

    public static int getSpeed() {
        return prefs().getInt("speed", 50);
    }

    public static void setSpeed(int speed) {
        prefs().edit().putInt("speed", speed).commit();
    }

    public static String getRole() {
        return prefs().getString("role", "xiaoyan");
    }

    public static void setRole(String role) {
        prefs().edit().putString("role", role).commit();
    }
}
