/*
 * Lets a page pick an image from the camera or the photo gallery, shrink it to a size limit, show
 * a preview, and hand the base64 result to a LightJSAPI callback. One shared instance holds all
 * settings and in-progress state, so the setters must be called before showDialog or openCamera. A
 * gallery pick comes back as request 0x63 in handleOnActivityResult, which decodes the image into
 * bitmap and either encodes it directly or passes it to doPic on a worker thread. Both routes
 * store the result in image_base64 and open ShowPictureActivity as request 0x64. When that returns
 * result code 1, the string is sent through lightJSAPI and then cleared.
 */
package com.wellebex.obmbase.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.IActivityEvent;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.obmbase.JSAPI.LightJSAPI;
import com.wellebex.obmbase.R;
import com.wellebex.obmbase.activity.CameraPhotoActivity;
import com.wellebex.obmbase.activity.ObmActivity;
import com.wellebex.obmbase.activity.ShowPictureActivity;
import com.wellebex.obmbase.util.ImageUtil;
import com.wellebex.obmbase.util.ImgFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class SelectDialog {
	/**
	 * Bottom-sheet dialog created fresh on every showDialog call and dismissed by the Cancel
	 * button.
	 */
	Dialog PhotoSelectDialog;
	/**
	 * Decoded gallery image, shared between handleOnActivityResult and the doPic worker thread.
	 */
	Bitmap bitmap;
	/**图片压缩后返回前台的base64*/
	public String image_base64 = "";
	/**
	 * Progress dialog that is reassigned and closed from several places, including the worker
	 * thread and a delayed handler.
	 */
	ProgressDialog m_pDialog;
	/**
	 * Set to 0 when a new pick starts and to 1 once the result has been sent, so doPic does not
	 * reopen its progress dialog after the result is delivered.
	 */
	int dialogStatus = 0;
	/**拍照编号*/
	private String picNo;
	/**大图显示框类型*/
	private String picType;
	
	/**
	 * Size limit in KB, compared against the JPEG size computed as bytes / 1024.
	 */
	int maxSize = 4096;
	
	/**按钮样式，0为全部展示，1为相册展示，2为相机展示*/
	private int buttonType;
	
	/**拍照样式 ，0为单独拍照界面，1为证件拍摄界面,2为银行卡拍照界面,3为MRZ界面**/
	private int photoType;
	/**
	 * Passed only in the GMU parameters when photoType is not 1.
	 */
	private String photoName;
	/**相机类型 0为前置，1为后置**/
	private int cameraType;
	
	/**客服引用**/
	private LightJSAPI lightJSAPI;

	/**
	 * getInstance 获取单例方法
	 * @return SelectDialog
	 */
	private static  SelectDialog selectDialog;
	/**
	 * Creates the instance lazily on first use, so every caller shares the same settings and
	 * state.
	 */
	public static SelectDialog getInstance()
	{
		if(selectDialog == null)
		{
			selectDialog = new SelectDialog();
		}
		return selectDialog;
	}
	
	/**
	 * showDialog 显示dialog的方法
	 * @param activity 页面的Activity
	 * void
	 */
	public void showDialog(Activity activity) {
		// Only a PageBaseActivity gets this listener, which forwards its activity results to
		// handleOnActivityResult.
		if(activity instanceof PageBaseActivity){
			Log.d("tag", "----showDialog---");
			((PageBaseActivity)activity).setIActivityEvent(new IActivityEvent() {
				@Override
				public boolean isNeedHandleOnActivityResult() {
					return true;
				}
	
				@Override
				public void handleOnActivityResult(int requestCode,
						int resultCode, Intent data) {
					SelectDialog.this.handleOnActivityResult(requestCode, resultCode, data);
				}
			});
		}
		
		View view = activity.getLayoutInflater().inflate(R.layout.hsobm_photo_select_dialog, null);
		PhotoSelectDialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
		PhotoSelectDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = PhotoSelectDialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the display height pushes the window to the bottom edge, so it shows as a
		// full-width sheet sized to its content.
		wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		PhotoSelectDialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		PhotoSelectDialog.setCanceledOnTouchOutside(true);

		Button btn_Camera = view.findViewById(R.id.btn_Camera);
		Button btn_Gallery = view.findViewById(R.id.btn_Gallery);
		Button btn_Cancel = view.findViewById(R.id.btn_Cancel);
		
		//按钮样式 0为全部展示，1为相册展示，2为相机展示
		if(buttonType == 1){
			btn_Camera.setVisibility(View.GONE);
		}else if(buttonType == 2){
			btn_Gallery.setVisibility(View.GONE);
		}else{
			btn_Camera.setVisibility(View.VISIBLE);
			btn_Gallery.setVisibility(View.VISIBLE);
		}
		// Skips showing when the activity is finishing or the dialog is already visible, so a
		// dialog is not attached to a dying window.
		if (!activity.isFinishing() && !PhotoSelectDialog.isShowing())
			PhotoSelectDialog.show();
		btn_Camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
			}
		});

		btn_Gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPicLib();
			}
		});

		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoSelectDialog.dismiss();
			}
		});

	}
	/**
	 * 设置图片编号
	 */
	public void setPicNo(String picNo) {
		this.picNo = picNo;
	}
	
	/**
	 * 获取按钮样式
	 */
	public int getButtonType() {
		return buttonType;
	}
	
	/**
	 * 获取大图显示框类型
	 */
	public String getPicType() {
		return picType;
	}
	/**
	 * 设置大图显示框类型
	 */
	public void setPicType(String picType) {
		this.picType = picType;
	}
	/**
	 * 设置最大的图片大小
	 */
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	/**
	 * 获取最大的图片大小
	 */
	public int getMaxSize() {
		return maxSize;
	}
	
	/**
	 * 设置按钮样式
	 * buttonType
	 * @param //按钮样式 0为全部展示，1为相册展示，2为相机展示
	 * void
	 */
	public void setButtonType(int buttonType) {
		this.buttonType = buttonType;
	}
	
	/**
	 * 获取拍照样式
	 */
	public int getPhotoType() {
		return photoType;
	}
	/**
	 * 设置拍照样式
	 * @param photoType  1:拍证件的拍照样式，其他的为拍证件的拍照样式
	 */
	public void setPhotoType(int photoType) {
		this.photoType = photoType;
	}
	
	/**
	 * 相机类型
	 *cameraType
	 * @param1为后置摄像头 0为前置摄像头
	 * void
	 */
	public void setCameraType(int cameraType) {
		this.cameraType = cameraType;
	}
	public String getPhotoName() {
		return photoName;
	}
	/*** 设置拍完照上传的图片的名称 */
	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}
	
	

	/**
	 * setLightJSAPI 用于回调方法参数赋值
	 */
	public void setLightJSAPI(LightJSAPI lightJSAPI) {
		this.lightJSAPI = lightJSAPI;
	}
	/**
	 * getLightJSAPI 用于回调方法参数调用
	 * @return
	 */
	public LightJSAPI getLightJSAPI() {
		return lightJSAPI;
	}
	

	/**
	 * openCamera 打开相机
	 * void
	 */
	final void openCamera() {
		try {
			// Type 1 starts CameraPhotoActivity with plain startActivity, so no result comes back
			// here. Every other type opens the GMU page with the same values packed into JSON,
			// plus picType and photoName.
			if(photoType == 1){
				Intent intent = new Intent(ObmActivity.getInstance(), CameraPhotoActivity.class);
				intent.putExtra("picNo", picNo);
				intent.putExtra("photoType", photoType);
				intent.putExtra("cameraType", cameraType);
				
				intent.putExtra("filePath", ImgFileUtils.getStorageDirectory() + "/takePictures/");
				ObmActivity.getInstance().startActivity(intent);
			}else{
				JSONObject params = new JSONObject();
				params.put("picNo", picNo); 
				params.put("picType", picType);
				params.put("photoType", photoType);
				params.put("cameraType", cameraType);
				params.put("photoName", photoName);
				params.put("filePath", ImgFileUtils.getStorageDirectory() + "/takePictures/");
				
				GmuManager.getInstance().openGmu(ObmActivity.getInstance(),"gmu://zjcamaer",params,null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * openPicLib 打开相册
	 * void
	 */
	final void openPicLib() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// The pick is started on ObmActivity with request code 0x63, which is the code
			// handleOnActivityResult matches to process the chosen image.
			ObmActivity.getInstance().startActivityForResult(intent, 0x63);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @Description: 选择图片处理结果
	 */
	public  void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d("tag", "handleOnActivityResult-------------selectDialog--------------");
		
		if(requestCode == 0x63 && data != null){
			
			try {
				dialogStatus = 0;
				// Closes any progress dialog left from an earlier pick before showing a new one.
				DialogTools.closeProgressDialog(m_pDialog);
				m_pDialog = DialogTools.progressDialog(ObmActivity.getInstance(),"正在计算图片大小");
				// The try-with-resources block closes the content stream once decoding finishes,
				// even if decoding fails.
				try (InputStream in = ObmActivity.getInstance().getContentResolver().openInputStream(data.getData())) {
					bitmap = BitmapFactory.decodeStream(in);
				}
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				// Integer division truncates before conversion, so 205,823 bytes gives 200 KB,
				// which is not over 200 and takes the direct branch.
				double currSize = baos.toByteArray().length / 1024;
				Log.d("【选择完照片大小 currentSize】", currSize + "");
				//如果图片大于200KB，需要按照规定
				if(currSize > 200){
					doPic();
				}else{
					// Small images are encoded here on the calling thread with a 200 target,
					// skipping doPic.
					String base64 = ImageUtil.getZoomImageBase64(bitmap, 200.0);
					DialogTools.closeProgressDialog(m_pDialog);
					this.image_base64 = base64;
					Intent intent = new Intent(ObmActivity.getInstance(), ShowPictureActivity.class);
					ObmActivity.getInstance().startActivityForResult(intent, 0x64);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				DialogTools.closeProgressDialog(m_pDialog);
			}
		}else if(requestCode == 0x64 && resultCode == 1 && data != null){
			DialogTools.closeProgressDialog(m_pDialog);
			if(this.image_base64 != null && this.image_base64 != ""){
				lightJSAPI.sendImgResult(image_base64);
				dialogStatus = 1;
				this.image_base64 = "";
			}
		}
		
	}
	
	/**
	 * @Description: 对图片进行压缩
	 */
	public void doPic(){
		// 启动新线程，在新线程里执行耗时的方法  
        new Thread(){  
            // Runs on a new thread because re-encoding a full JPEG and scaling it can be slow. UI
            // changes are posted through runOnUiThread.
            @Override  
            public void run() {                   
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					double currSize = baos.toByteArray().length / 1024;
					//需要压缩
					if(currSize > maxSize){
						ObmActivity.getInstance().runOnUiThread(new Runnable() {
				        	@Override
				        	public void run() {
				        			DialogTools.closeProgressDialog(m_pDialog);
									if(dialogStatus != 1){
										if (null==m_pDialog||!m_pDialog.isShowing()) {
											m_pDialog = DialogTools.progressDialog(ObmActivity.getInstance(), "正在处理图片，请稍后");
				        				}
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												DialogTools.closeProgressDialog(m_pDialog);
											}
										}, 6 * 1000); 
									}
				        	}
				        });
						String base64 = ImageUtil.getZoomImageBase64All(bitmap, maxSize);
						DialogTools.closeProgressDialog(m_pDialog);
						SelectDialog.this.image_base64 = base64;
						Log.e("压缩后的base64串", base64);
						Intent intent = new Intent(ObmActivity.getInstance(), ShowPictureActivity.class);
						ObmActivity.getInstance().startActivityForResult(intent, 0x64);
					}else{
						ObmActivity.getInstance().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								DialogTools.closeProgressDialog(m_pDialog);
							}
						});
						// At or below maxSize the target is maxSize/20 with integer division, so
						// the default 4096 gives 204.
						String base64 = ImageUtil.getZoomImageBase64(bitmap, maxSize/20);
						DialogTools.closeProgressDialog(m_pDialog);
						SelectDialog.this.image_base64 = base64;
						Intent intent = new Intent(ObmActivity.getInstance(), ShowPictureActivity.class);
						ObmActivity.getInstance().startActivityForResult(intent, 0x64);
					}
				} catch (Exception e) {
					e.printStackTrace();
					DialogTools.closeProgressDialog(m_pDialog);
				}
            }  
        }.start();
	}
	
	
	public void setImage_base64(String image_base64) {
		this.image_base64 = image_base64;
	}

	
}
