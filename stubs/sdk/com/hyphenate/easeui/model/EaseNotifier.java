// Stand-in for EaseUI's EaseNotifier: shows no notification.
package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMMessage;

public class EaseNotifier {
    public void onNewMsg(EMMessage message) {
    }
}
