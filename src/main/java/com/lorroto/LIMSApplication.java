/*
 * Builds one Volley request queue when the process starts and exposes it statically, so requests
 * from any screen share it.
 */
package com.lorroto;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class LIMSApplication extends Application {
    public static RequestQueue volleyQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        volleyQueue = Volley.newRequestQueue(this);
    }
}
