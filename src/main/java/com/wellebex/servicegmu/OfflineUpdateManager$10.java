package com.wellebex.servicegmu;

import android.os.AsyncTask;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.URLWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/** 下载配置包并解压应用 */
class OfflineUpdateManager$10 extends AsyncTask<Object, Void, JSONObject> {

	/** 为3时显示下载进度*/
	int updateStrategy;
	String pkgType;
	String gmuConfVersion;
	/**
	 * configPack中的重要属性信息
	 */
	ConfigPackBean bean;
	int strategy;
	OfflineUpdateManager$10(OfflineUpdateManager offlineUpdateManager,int updateStrategy, String pkgType, String gmuConfVersion, ConfigPackBean bean, int strategy) {
		this.offlineUpdateManager = offlineUpdateManager;
		
		this.updateStrategy = updateStrategy;
		this.pkgType = pkgType;
		this.gmuConfVersion = gmuConfVersion;
		
		this.bean = bean;
		this.strategy = strategy;
	}
	OfflineUpdateManager offlineUpdateManager;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected JSONObject doInBackground(Object... params) {
		/**http下载configpack */
		if (updateStrategy == 3) {
			offlineUpdateManager.showProgressDialog("配置文件下载中");
		}
		//删除旧的配置包
		File zipFile_old ;
		zipFile_old = new File(OfflineUpdateManager.ConfigZipDirectory + "/"+  pkgType + "-"  + gmuConfVersion + ".zip");
		if (zipFile_old.exists()) {
			offlineUpdateManager.deleteFile(zipFile_old);
		}
		
		String url = (String) params[0];
		JSONObject result = new JSONObject();
		BufferedInputStream bis = null;
		InputStream inputStream = null;
		// 保存文件的输出流
		FileOutputStream outStream = null;
		try  {
			// 获得网络连接
			URLWrapper urlWrapper = new URLWrapper(url);
			inputStream = urlWrapper.openConnection(null,
					5000, null, null, null, true, null, null, null).getInputStream();
			//下载到配置包目录
			File destDir = new File(OfflineUpdateManager.ConfigZipDirectory);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			File zipFile = new File(destDir, pkgType + "-"  + gmuConfVersion + ".zip");
			if (zipFile.exists()) {
				offlineUpdateManager.deleteFile(zipFile);
			}
			LogUtils.d(OfflineUpdateManager.TAG, "applyConfigPack: 开始zip下载到 " + zipFile.getAbsolutePath());
			outStream = new FileOutputStream(zipFile);
			bis = new BufferedInputStream(inputStream);
			int i = -1;
			byte[] b = new byte[1024];

			while ((i = bis.read(b)) != -1) {
				outStream.write(b, 0, i);
			}
			outStream.close();
			//下载成功，解压应用
			LogUtils.d(OfflineUpdateManager.TAG, "applyConfigPack: zip下载成功! " + zipFile.getAbsolutePath());
			
			final String filePath = OfflineUpdateManager.ConfigZipDirectory + "/" + pkgType + "-" + gmuConfVersion + ".zip";
			new Thread(new OfflineUpdateManager$10$1(this, filePath)).start();
		} catch (IOException ioe) {
			offlineUpdateManager.cancelProgressDialog();
			ioe.printStackTrace();
		} catch (Exception e) {
			offlineUpdateManager.cancelProgressDialog();
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(JSONObject jsonObject) {
		super.onPostExecute(jsonObject);
		offlineUpdateManager.deleteProcessedPackUpdate(pkgType + gmuConfVersion + ".vhost.light.com");
		LogUtils.d(OfflineUpdateManager.TAG, "配置包 " +pkgType + gmuConfVersion + ".vhost.light.com" + "移出正在更新的列表...");
	}
}
