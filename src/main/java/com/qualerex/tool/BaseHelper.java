package com.qualerex.tool;

import android.content.Context;

import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.SdkInitDat;

/** Starts the video SDK for one meeting server; mBInit tells whether that was done. */
public class BaseHelper {
	protected boolean mBInit = false;

	/**
	 * Initialises the SDK with its files under the app's files folder and points it at the
	 * server szDomainName; true when the SDK started.
	 */
	public boolean init(Context context, String szDomainName) {
		SdkInitDat initDat = new SdkInitDat();
		initDat.sdkDatSavePath = context.getFilesDir().getAbsolutePath();
		CRVIDEOSDK_ERR_DEF err = QualerexVideoSDK.getInstance().init(context, initDat);
		QualerexVideoSDK.getInstance().setServerAddr(szDomainName);
		return err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
	}
}
