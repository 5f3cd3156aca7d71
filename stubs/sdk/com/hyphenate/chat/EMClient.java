// Stand-in for the Hyphenate chat SDK's EMClient: in-memory, this process only.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    /** The logged-in chat user, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    /** Any user and password are accepted; the answers come on the main looper. */
    public void login(final String username, String password, final EMCallBack callBack) {
        currentUser = username;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
            }
        });
    }

    public void logout(boolean unbindToken) {
        currentUser = null;
    }

    public void logout(boolean unbindToken, final EMCallBack callBack) {
        logout(unbindToken);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        });
    }

    /** The new listener hears the present state on the main looper: connected if someone is logged in. */
    public void addConnectionListener(final EMConnectionListener listener) {
        connectionListeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentUser != null) {
                    listener.onConnected();
                } else {
                    listener.onDisconnected(EMError.USER_NOT_LOGIN);
                }
            }
        });
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }
}
