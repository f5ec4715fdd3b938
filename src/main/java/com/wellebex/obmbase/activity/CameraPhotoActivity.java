/*
 * Takes a photo with the system camera and hands it on like a gallery pick. onCreate builds the
 * target file from the filePath and picNo extras, exposes it through this app's FileProvider and
 * starts the capture. onActivityResult forwards a non-empty photo to SelectDialog, then closes
 * this screen.
 */
package com.wellebex.obmbase.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.wellebex.obmbase.dialog.SelectDialog;

import java.io.File;

/**
 * 证件拍照：用系统相机把照片拍到 filePath 下的 picNo.jpg，再像从相册选取的照片一样交给页面
 */
public class CameraPhotoActivity extends Activity {
	private static final int TAKE_PICTURE = 1;
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		File dir = new File(request.getStringExtra("filePath"));
		dir.mkdirs();
		photoFile = new File(dir, request.getStringExtra("picNo") + ".jpg");
		// The camera app writes into this content URI; the write-permission flag added below lets
		// it do so.
		Uri output = FileProvider.getUriForFile(this, getPackageName() + ".hsobm.fileprovider", photoFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// 相机类型 0为前置，1为后置
		intent.putExtra("android.intent.extras.CAMERA_FACING", request.getIntExtra("cameraType", 1) == 0 ? 1 : 0);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A zero-length file means the camera reported OK but wrote nothing, so nothing is
		// forwarded.
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && photoFile.length() > 0) {
			// 与相册选取的结果走同一处理：压缩、预览，确定后交给页面
			SelectDialog.getInstance().handleOnActivityResult(0x63, RESULT_OK, new Intent().setData(Uri.fromFile(photoFile)));
		}
		// Runs for every result, including a cancel, so this screen closes once the camera
		// returns.
		finish();
	}
}
