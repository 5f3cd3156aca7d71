/*
 * Builds a ProgressDialog that shows the given message and is not dismissed by a touch outside it.
 */
package com.lorroto.widget;

import android.app.ProgressDialog;
import android.content.Context;

/** Spinner dialog with a message. */
public class LoadingProgressDialog extends ProgressDialog {

    public LoadingProgressDialog(Context context, String msg) {
        super(context);
        setMessage(msg);
        setCanceledOnTouchOutside(false);
    }
}
