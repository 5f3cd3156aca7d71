package com.lorroto.widget.dialog;

import android.content.Context;
import android.os.Looper;

import com.lorroto.widget.LoadingProgressDialog;

public class DialogUitl {
	
    private static LoadingProgressDialog mProgressDialog;
    
	/**
	 * The dialog is built and shown on a new thread with its own Looper, so the call returns
	 * before the dialog exists.
	 */
	public static void showProgressDialog(final Context ct,final String msg) {
		  new Thread(new Runnable() {
	               public void run() {
	            	   
	            	     Looper.prepare();// 创建Looper init()
	                     mProgressDialog = null;
	                     mProgressDialog = new LoadingProgressDialog(ct, msg);
	                     mProgressDialog.show();
	                     // loop() keeps that thread alive for the dialog and never returns here,
	                     // since nothing quits it.
	                     Looper.loop();     
	                 }
	        }).start();

		
	}
	
	/**
	 * Called right after showProgressDialog, the field may still be null, and then nothing is
	 * dismissed.
	 */
	public static void dismissProgressDialog() {
		if (mProgressDialog != null&&mProgressDialog.isShowing()) {
			
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

}
