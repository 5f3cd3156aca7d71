package com.lorroto.widget.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Callbacks of one request. Each instance hands out its own listeners, so the static fields
 * that callers pass in are never used to route answers.
 */
public abstract class VolleyListenerInterface {
    public static Response.Listener<String> mListener;
    public static Response.ErrorListener mErrorListener;

    public VolleyListenerInterface(Response.Listener<String> listener, Response.ErrorListener errorListener) {
    }

    public abstract void onMySuccess(String result);

    public abstract void onMyError(VolleyError error);

    Response.Listener<String> loadingListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onMySuccess(response);
            }
        };
    }

    Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onMyError(error);
            }
        };
    }
}
