/*
 * Gives the absolute path of the application's external files folder as the image storage
 * directory.
 */
package com.wellebex.obmbase.util;

import com.wellebex.message.net.H5Application;

/**
 * 图片文件的存放位置
 */
public class ImgFileUtils {

	/**
	 * 图片的存储目录：应用在外部存储上的目录，拍照的照片放在其下的 takePictures/
	 */
	public static String getStorageDirectory() {
		return H5Application.getInstance().getExternalFilesDir(null).getAbsolutePath();
	}
}
