/*
 * Holds the shared settings keys and small UI helpers: the font getters build a Typeface from a
 * bundled asset file, and setCustomActionBar replaces an activity's support action bar content
 * with an inflated layout.
 */
package com.obrotix.notesplus;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * This class provides globally reachable constants and commonly used strings and instances throughout the app.
 */
public class Common {

    public static boolean PREFS_REGEX_DEFAULT = false;
    public static String PREFS_REGEX = "regex";
    public static String PREFS_NAME = "notesplus_settings";

    public static Typeface getBoldSerifFont(Context ctx)
    {
        // Each call loads the asset again; nothing is cached between calls.
        return Typeface.createFromAsset(ctx.getAssets(), "fonts/DroidSerif-Bold.ttf");
    }

    public static Typeface getSerifFont(Context ctx)
    {
        return Typeface.createFromAsset(ctx.getAssets(), "fonts/DroidSerif-Regular.ttf");
    }

    public static Typeface getSansFont(Context ctx)
    {
        return Typeface.createFromAsset(ctx.getAssets(), "fonts/CarroisGothic-Regular.ttf");
    }
    /**
     * The activity must have a support action bar, because the returned bar is used without a
     * check.
     */
    public static void setCustomActionBar(AppCompatActivity act, int id)
    {
        ActionBar ab = act.getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(act);
        View mCustomView = inflator.inflate(id, null);
        ab.setCustomView(mCustomView);
        ab.setDisplayShowCustomEnabled(true);
    }
}
