/*
 * Passes a face-verification result to the web page. One lazily created shared instance packs
 * code, info and status into JSON and sends it through LightJSAPI.callbackToPage under the name
 * "callJSFunc".
 */
package com.wellebex.obmbaidu.JSAPI;

import com.wellebex.obmbase.JSAPI.LightJSAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸认证接口：把认证结果交给页面
 */
public class BaiduJSAPI extends LightJSAPI {
	private static BaiduJSAPI mInstance;

	/**
	 * Synchronized so that two first callers on different threads still get the same instance.
	 */
	public static synchronized BaiduJSAPI getInstance() {
		if (mInstance == null) {
			mInstance = new BaiduJSAPI();
		}
		return mInstance;
	}

	/**
	 * 接口回调方法
	 * @param code 结果码
	 * @param info 结果说明
	 * @param status 状态
	 */
	public void callJSFunc(String code, String info, String status) {
		JSONObject result = new JSONObject();
		try {
			result.put("code", code);
			result.put("info", info);
			result.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callbackToPage("callJSFunc", result);
	}
}
