/*
 * Builds a Dialog around one inflated layout. The Builder inflates the layout and wires clicks and
 * text into its views; create() then puts it in a new dialog whose window gets the chosen gravity,
 * the input-method slide animation and, if asked, full width. setView must come before the view
 * helpers and create, and create must come before dismiss.
 */
package com.lorroto.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lorroto.R;

/** Dialog showing a layout; built with {@link Builder}. */
public class CommonDialog extends Dialog {

    /**
     * Private, so dialogs come only from Builder.create.
     */
    private CommonDialog(Context context) {
        super(context, R.style.dialog);
    }

    public static class Builder {
        private final Context mContext;
        private View mView;
        private int mGravity = Gravity.CENTER;
        private boolean mFullWidth;
        /**
         * The dialog from the latest create, which dismiss closes.
         */
        private CommonDialog mDialog;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setView(int layoutId) {
            // setOnClickListener, setText and getView all search this view, so they need setView
            // to have run first.
            mView = LayoutInflater.from(mContext).inflate(layoutId, null);
            return this;
        }

        public Builder setOnClickListener(int viewId, View.OnClickListener listener) {
            mView.findViewById(viewId).setOnClickListener(listener);
            return this;
        }

        public Builder setText(int viewId, String text) {
            ((TextView) mView.findViewById(viewId)).setText(text);
            return this;
        }

        public View getView(int viewId) {
            return mView.findViewById(viewId);
        }

        public Builder fullWidth() {
            mFullWidth = true;
            return this;
        }

        /** Slides in and stays at the bottom. */
        public Builder fromBottom() {
            mGravity = Gravity.BOTTOM;
            return this;
        }

        /** Slides in from the bottom to the middle. */
        public Builder fromBottomToMiddle() {
            // This is the same gravity as the default; the slide comes from the window animation
            // that create sets on every dialog.
            mGravity = Gravity.CENTER;
            return this;
        }

        public CommonDialog create() {
            mDialog = new CommonDialog(mContext);
            mDialog.setContentView(mView);
            Window window = mDialog.getWindow();
            window.setGravity(mGravity);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
            if (mFullWidth) {
                // The width spans the screen and the height follows the content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return mDialog;
        }

        public void dismiss() {
            mDialog.dismiss();
        }
    }
}
