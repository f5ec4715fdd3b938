package com.wellebex.obmbase.activity;

import android.view.View;

import com.wellebex.obmbase.dialog.DialogTools;

/**
 * The rotate control's listener: shows the progress dialog, sets the handler that shows the
 * rotated bitmap and starts the thread that rotates it.
 */
class ShowPictureActivity$3 implements View.OnClickListener {
    final ShowPictureActivity this$0;

    ShowPictureActivity$3(ShowPictureActivity activity) {
        this$0 = activity;
    }

    @Override
    public void onClick(View v) {
        this$0.m_pDialog = DialogTools.progressDialog(this$0, "正在旋转图片");
        ShowPictureActivity.mHandler = new ShowPictureActivity$3$1(this);
        new ShowPictureActivity$3$2(this).start();
    }
}
