package com.wellebex.obmbase.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.wellebex.obmbase.dialog.DialogTools;
import com.wellebex.obmbase.dialog.SelectDialog;
import com.wellebex.obmbase.util.ImageUtil;

import java.io.ByteArrayOutputStream;

/**
 * Rotates the activity's bitmap by 90 degrees and replaces it. It also stores a base64 copy scaled
 * with 200.0 in SelectDialog.
 */
class ShowPictureActivity$3$2 extends Thread {
    final ShowPictureActivity$3 this$1;

    ShowPictureActivity$3$2(ShowPictureActivity$3 outer) {
        this$1 = outer;
    }

    @Override
    public void run() {
        try {
            Matrix matrix = new Matrix();
            matrix.setRotate(90.0f);
            this$1.this$0.bitmap = Bitmap.createBitmap(this$1.this$0.bitmap, 0, 0, this$1.this$0.bitmap.getWidth(), this$1.this$0.bitmap.getHeight(), matrix, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // This compression only measures size for the log, in whole KB.
            this$1.this$0.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            Log.d("【旋转完压缩后大小 currentSize】", "" + ((double) (baos.toByteArray().length / 1024)));
            String image_base64 = ImageUtil.getZoomImageBase64(this$1.this$0.bitmap, 200.0d);
            SelectDialog.getInstenes().setImage_base64(image_base64);
            ShowPictureActivity.mHandler.sendEmptyMessage(1);
        } catch (Exception ex) {
            // On failure no message is posted, so the dialog must be closed here.
            DialogTools.closeProgressDialog(this$1.this$0.m_pDialog);
            ex.printStackTrace();
        }
    }
}
