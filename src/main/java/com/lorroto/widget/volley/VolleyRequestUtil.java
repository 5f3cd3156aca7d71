package com.lorroto.widget.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.lorroto.LIMSApplication;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** GET/POST requests and image loading on the application's Volley queue. */
public class VolleyRequestUtil {

    public static void RequestGet(Context context, String url, String tag, VolleyListenerInterface vif) {
        Utf8StringRequest request = new Utf8StringRequest(Request.Method.GET, url, vif, null);
        request.setTag(tag);
        LIMSApplication.volleyQueue.add(request);
    }

    /** Form POST of params. */
    public static void RequestPost(Context context, String url, String tag, Map<String, String> params, VolleyListenerInterface vif) {
        Utf8StringRequest request = new Utf8StringRequest(Request.Method.POST, url, vif, params);
        request.setTag(tag);
        LIMSApplication.volleyQueue.add(request);
    }

    /** Loads url into imageView; an empty url loads nothing. */
    public static void getImg(Context context, String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LIMSApplication.volleyQueue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                imageView.setImageBitmap(response);
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }));
    }

    private static class Utf8StringRequest extends StringRequest {
        private final Map<String, String> params;

        Utf8StringRequest(int method, String url, VolleyListenerInterface vif, Map<String, String> params) {
            super(method, url, vif.loadingListener(), vif.errorListener());
            this.params = params;
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            return Response.success(new String(response.data, StandardCharsets.UTF_8),
                    HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
