/*
 * Shows progress and prompt dialogs. At most one progress dialog exists at a time. It is kept in
 * static fields together with the activity that opened it, so a new one replaces the old one and
 * only its owner can hide it. Prompt dialogs ignore the back key and report through a click
 * listener or a ConfirmDialogCallback.
 */
package com.wellebex.qualerex.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 进度框与提示框
 */
public class UITool {

    /** 提示框的确定、取消回调 */
    public interface ConfirmDialogCallback {
        void onOk();

        void onCancel();
    }

    /**
     * Static, so the dialog and its owner outlive any one activity call; both are set and cleared
     * together.
     */
    private static ProgressDialog mProgressDialog = null;
    private static Activity mProgressOwner = null;

    /** 显示不可取消的进度框，同一时间只有一个 */
    public static void showProgressDialog(Activity activity, String text) {
        // Passing the current owner makes the ownership check pass, so an earlier dialog is
        // dismissed whichever activity showed it.
        hideProgressDialog(mProgressOwner);
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(text);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        mProgressOwner = activity;
    }

    /** 关闭该页面打开的进度框 */
    public static void hideProgressDialog(Activity activity) {
        // A call from any activity other than the owner, or with no dialog open, does nothing, so
        // one page cannot close another page's dialog.
        if (mProgressDialog != null && mProgressOwner == activity) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            mProgressOwner = null;
        }
    }

    /** 只有确定按钮的提示框 */
    public static void showMessageDialog(Context context, String msg,
            DialogInterface.OnClickListener okListener) {
        // A null okListener still shows the button; clicking it then only closes the dialog.
        new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
                .setCancelable(false).setPositiveButton("确定", okListener).show();
    }

    /** 有确定、取消按钮的提示框 */
    public static void showMessageDialog(Context context, String msg,
            final ConfirmDialogCallback callback) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button closes the dialog itself; the callback only decides what
                        // happens next.
                        callback.onOk();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                }).show();
    }
}
