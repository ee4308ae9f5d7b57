/*
 * Builds the app's standard dialogs: a cancelable loading dialog that the caller shows and
 * cancels, and tip dialogs whose positive button runs the given listener.
 */
package com.eltetor.tool;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

	/** 加载中对话框, 由调用者 show() 和 cancel() */
	public static ProgressDialog showProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		// The back key can dismiss it while the request it covers keeps running.
		dialog.setCancelable(true);
		return dialog;
	}

	/** 提示对话框: 确定按钮执行回调, 另有取消按钮 */
	public static void showTipsWithOnClickCallBack(Context context, String title,
			String msg, String button, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(button, listener)
				.setNegativeButton("取消", null).show();
	}

	/** 提示对话框: 只有一个按钮, 执行回调 */
	public static void showTipsWithOnClickTrueCallBack(Context context,
			String title, String msg, String button,
			DialogInterface.OnClickListener listener) {
		// Not cancelable, so only the single button closes it and the listener always runs.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setCancelable(false).setPositiveButton(button, listener).show();
	}
}
