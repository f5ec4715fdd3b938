/*
 * Shows a spinner progress dialog that the user cannot dismiss, and closes it again. The caller
 * keeps the returned dialog and hands it back to closeProgressDialog.
 */
package com.wellebex.obmbase.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度框的显示与关闭
 */
public class DialogTools {

	/**
	 * 显示一个不可取消的进度框
	 * @return 显示的进度框，交给 closeProgressDialog 关闭
	 */
	public static ProgressDialog progressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * 关闭进度框，没有或已关闭时不做什么
	 */
	public static void closeProgressDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
