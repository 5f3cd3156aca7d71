package com.lorroto.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorroto.widget.LoadingProgressDialog;

public class DialogUitl {
	
    private static LoadingProgressDialog mProgressDialog;
    
	/**
	 * The dialog is built and shown on the main thread, after what is already queued there, so a
	 * dismiss called later is queued behind it.
	 */
	public static void showProgressDialog(final Context ct,final String msg) {
		  new Handler(Looper.getMainLooper()).post(new Runnable() {
	               public void run() {
	            	   
	                     if (mProgressDialog != null && mProgressDialog.isShowing()) {
	                         mProgressDialog.dismiss(); // one at a time: the field holds only the last
	                     }
	                     mProgressDialog = null;
	                     mProgressDialog = new LoadingProgressDialog(ct, msg);
	                     mProgressDialog.show();
	                 }
	        });

		
	}
	
	/**
	 * Queued on the main thread like showProgressDialog, so it dismisses the dialog that an
	 * earlier call shows.
	 */
	public static void dismissProgressDialog() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mProgressDialog != null&&mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});
	}

}
