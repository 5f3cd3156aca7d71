// Stand-in for the Umeng share SDK's UMShareAPI: signs nobody in.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    public static final int ACTION_AUTHORIZE = 0;
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /** Answers at once with a cancel. */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onCancel(platform, ACTION_AUTHORIZE);
    }

    /**
     * Does nothing here, while the SDK passes the result on to a pending authorization.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
