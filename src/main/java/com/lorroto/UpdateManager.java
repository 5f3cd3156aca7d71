/*
 * Shows an update prompt. On acceptance it downloads the APK on a worker thread into the external
 * cache as update.apk, then starts the package installer. mHandler is bound to the main looper, so
 * the download's success or failure returns to the UI thread for the install or a toast. With
 * isForce 1 the dialog cannot be cancelled and has no negative button, so the only way out is to
 * accept.
 */
package com.lorroto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Offers a new version, downloads its APK and hands it to the package installer. */
public class UpdateManager {
    private Context mContext;
    /**
     * Bound to the main looper whatever thread builds the manager.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context) {
        mContext = context;
    }

    /** isForce 1: the prompt cannot be declined. */
    public void checkUpdateInfo(final String url, int isForce) {
        // With setCancelable(false), neither the back key nor a touch outside closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle("版本更新")
                .setMessage("发现新版本，是否立即更新？")
                .setCancelable(isForce != 1)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MethodUtil.showToast("正在下载新版本", mContext);
                        download(url);
                    }
                });
        if (isForce != 1) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private void download(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The name is fixed, so each download overwrites the previous file.
                    final File apk = new File(MethodUtil.getRootFile(mContext), "update.apk");
                    InputStream in = new URL(url).openStream();
                    FileOutputStream out = new FileOutputStream(apk);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        // Both streams are closed even when a read or write fails partway.
                        in.close();
                        out.close();
                    }
                    // Hands the finished file back to the main thread for install.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            install(apk);
                        }
                    });
                } catch (IOException e) {
                    // Any IOException, whether on connecting, reading or writing, ends in a toast
                    // on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MethodUtil.showToast("下载失败", mContext);
                        }
                    });
                }
            }
        }).start();
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK is required because mContext may be a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
