// Stand-in for EaseUI's EaseUI controller: the notifier and activity stack do nothing.
package com.hyphenate.easeui.controller;

import android.app.Activity;

import com.hyphenate.easeui.model.EaseNotifier;

public class EaseUI {
    private static final EaseUI instance = new EaseUI();
    private final EaseNotifier notifier = new EaseNotifier();

    public static EaseUI getInstance() {
        return instance;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    public void pushActivity(Activity activity) {
    }

    public void popActivity(Activity activity) {
    }
}
