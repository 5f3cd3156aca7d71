/*
 * Registers each screen with AppManagerUtil for its lifetime and keeps the static context pointing
 * at the most recently created or resumed activity. Subclasses pass that context to toasts and
 * Volley requests. Preference access goes to PreferencesUtil, and startActivity(Class) is
 * shorthand for an explicit Intent.
 */
package com.lorroto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Response;

/** Base of every screen: shared context, preferences, and registration with AppManagerUtil. */
public class BaseActivity extends FragmentActivity {
    public static Context context;
    protected Response.Listener<String> mListener;
    protected Response.ErrorListener mErrorListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and again in onResume, so after returning to an earlier screen context refers
        // to the one in front.
        context = this;
        AppManagerUtil.instance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        context = this;
    }

    @Override
    protected void onDestroy() {
        // Only drops the entry from the list, because the activity is already being destroyed.
        AppManagerUtil.instance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * The runtime type of defaultObject picks the preference getter, as in
     * PreferencesUtil.getParam.
     */
    public Object getParam(String key, Object defaultObject) {
        return PreferencesUtil.getInstance(this).getParam(key, defaultObject);
    }

    public void saveParam(String key, Object value) {
        PreferencesUtil.getInstance(this).saveParam(key, value);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
