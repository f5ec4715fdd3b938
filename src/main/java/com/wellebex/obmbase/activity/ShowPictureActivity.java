/*
 * Shows the picture SelectDialog holds as base64, lets the user turn it and closes with result
 * code 1 on confirm. Each tap on the rotate control shows a progress dialog, puts a new handler in
 * the static mHandler and starts a RotateThread. The thread replaces the shared bitmap field with
 * a copy turned 90 degrees, stores a shrunk base64 JPEG of it back in SelectDialog, then posts
 * what 1. The handler puts the new bitmap on screen and closes the dialog.
 */
package com.wellebex.obmbase.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.wellebex.obmbase.R;
import com.wellebex.obmbase.dialog.DialogTools;
import com.wellebex.obmbase.dialog.SelectDialog;
import com.wellebex.obmbase.util.ImageUtil;

import java.io.ByteArrayOutputStream;

/**
 * 大图预览：显示选取的照片（SelectDialog 的 base64），可旋转，确定后把结果 1 交回页面
 */
public class ShowPictureActivity extends Activity {
	/** 旋转完成后由 RotateThread 通知 */
	static Handler mHandler;
	/**
	 * The one picture on screen: RotateThread replaces it on each turn, and the handler reads it
	 * afterwards, so repeated taps build on the latest rotation.
	 */
	Bitmap bitmap;
	ImageView imageview;
	ProgressDialog m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hsobm_activity_show_picture);
		imageview = findViewById(R.id.hsobm_picture);
		byte[] jpeg = Base64.decode(SelectDialog.getInstance().image_base64, Base64.DEFAULT);
		bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		imageview.setImageBitmap(bitmap);
		findViewById(R.id.hsobm_rotate).setOnClickListener(new RotateClickListener());
		findViewById(R.id.hsobm_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rotated picture is not in this intent; RotateThread has already written it
				// to SelectDialog.
				setResult(1, new Intent());
				finish();
			}
		});
	}

	/**
	 * The rotate control's listener: shows the progress dialog, sets the handler that shows the
	 * rotated bitmap and starts the thread that rotates it.
	 */
	class RotateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			m_pDialog = DialogTools.progressDialog(ShowPictureActivity.this, "正在旋转图片");
			// Created in onClick on the UI thread, so the handler's messages are handled there,
			// where the ImageView may be changed.
			mHandler = new RotatedBitmapHandler();
			new RotateThread().start();
		}
	}

	/**
	 * Handles what == 1, posted by RotateThread after rotating, and shows the new bitmap.
	 */
	class RotatedBitmapHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				// Integer division happens before the cast, so 150000 bytes logs as 146.0.
				Log.d("【选取的照片大小 currentSize】", "" + ((double) (baos.toByteArray().length / 1024)));
				imageview.setImageBitmap(bitmap);
				DialogTools.closeProgressDialog(m_pDialog);
			}
		}
	}

	class RotateThread extends Thread {
		@Override
		public void run() {
			try {
				Matrix matrix = new Matrix();
				matrix.setRotate(90.0f);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				Log.d("【旋转完压缩后大小 currentSize】", "" + ((double) (baos.toByteArray().length / 1024)));
				// Only the stored copy is shrunk, to about 200 KB; for an 800 KB JPEG the first
				// pass scales each side by sqrt(200/800)*0.9 = 0.45. The bitmap on screen stays
				// full size.
				SelectDialog.getInstance().setImage_base64(ImageUtil.getZoomImageBase64(bitmap, 200.0d));
				mHandler.sendEmptyMessage(1);
			} catch (Exception ex) {
				// No message is posted on failure, so the dialog has to be closed here.
				DialogTools.closeProgressDialog(m_pDialog);
				ex.printStackTrace();
			}
		}
	}
}
