package com.lorroto.widget.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

/** User-facing text for a Volley error. */
public class VolleyErrorHelper {

    public static String getMessage(Object error, Context context) {
        if (error instanceof TimeoutError) {
            return "连接服务器超时，请稍后重试";
        } else if (error instanceof NoConnectionError) {
            return "网络连接失败，请检查网络";
        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
            return "服务器异常，请稍后重试";
        }
        return "网络异常，请稍后重试";
    }
}
