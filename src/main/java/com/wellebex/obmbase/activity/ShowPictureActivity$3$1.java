package com.wellebex.obmbase.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.wellebex.obmbase.dialog.DialogTools;

import java.io.ByteArrayOutputStream;

/**
 * Handles what == 1, posted by ShowPictureActivity$3$2 after rotating, and shows the new bitmap.
 */
class ShowPictureActivity$3$1 extends Handler {
    final ShowPictureActivity$3 this$1;

    ShowPictureActivity$3$1(ShowPictureActivity$3 outer) {
        this$1 = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            this$1.this$0.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // Integer division runs before the cast, so 2047 bytes logs 1.0.
            Log.d("【选取的照片大小 currentSize】", "" + ((double) (baos.toByteArray().length / 1024)));
            this$1.this$0.imageview.setImageBitmap(this$1.this$0.bitmap);
            DialogTools.closeProgressDialog(this$1.this$0.m_pDialog);
        }
    }
}
