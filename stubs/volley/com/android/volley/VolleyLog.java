// Stand-in for VolleyPlus, which no registry here serves: just the members the app calls.
package com.android.volley;

import android.util.Log;

import java.util.Locale;

public class VolleyLog {
    public static final String TAG = "Volley";

    public static void e(String format, Object... args) {
        Log.e(TAG, args == null ? format : String.format(Locale.US, format, args));
    }
}
