package com.quariren.mckn.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

	/**
	 * Shows a modal progress dialog; the caller dismisses it.
	 */
	public static Dialog showProgressDialog(Context context, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * Shows a message with one button; the listener may be null.
	 */
	public static Dialog showDialogFromConfig(Activity activity, String title, String message,
			String button, DialogInterface.OnClickListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title)
				.setMessage(message == null ? "" : message)
				.setPositiveButton(button, listener).create();
		dialog.show();
		return dialog;
	}
}
