package com.wellebex.obmbase.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.wellebex.obmbase.R;
import com.wellebex.obmbase.dialog.SelectDialog;

/**
 * 大图预览：显示选取的照片（SelectDialog 的 base64），可旋转，确定后把结果 1 交回页面
 */
public class ShowPictureActivity extends Activity {
	/** 旋转完成后由 ShowPictureActivity$3$2 通知 */
	static Handler mHandler;
	Bitmap bitmap;
	ImageView imageview;
	ProgressDialog m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hsobm_activity_show_picture);
		imageview = (ImageView) findViewById(R.id.hsobm_picture);
		byte[] jpeg = Base64.decode(SelectDialog.getInstenes().image_base64, Base64.DEFAULT);
		bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		imageview.setImageBitmap(bitmap);
		findViewById(R.id.hsobm_rotate).setOnClickListener(new ShowPictureActivity$3(this));
		findViewById(R.id.hsobm_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(1, new Intent());
				finish();
			}
		});
	}
}
