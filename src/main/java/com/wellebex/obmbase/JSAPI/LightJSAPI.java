/*
 * Delivers native results to the page held by the registered fragment. It builds a javascript: URL
 * that calls LightJSBridge.callbackFromNative with a callback name and a JSON object. registered
 * must run before any send, because callbackToPage reads the fragment field.
 */
package com.wellebex.obmbase.JSAPI;

import com.wellebex.webgmu.WebGMUFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面的原生接口：把原生的结果交给 web 页面（其 LightJSBridge）
 */
public class LightJSAPI {
	/** 承载页面的 Fragment */
	protected WebGMUFragment fragment;

	/**
	 * 注册页面：结果交给这个 Fragment 中的页面
	 */
	public void registered(WebGMUFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * 把选取并压缩后的照片（base64 的 JPEG）交给页面
	 */
	public void sendImgResult(String image_base64) {
		JSONObject result = new JSONObject();
		try {
			result.put("image_base64", image_base64);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callbackToPage("sendImgResult", result);
	}

	/**
	 * 调用页面的 LightJSBridge.callbackFromNative(name, result)；没有这个桥的页面不报错
	 */
	protected void callbackToPage(String name, JSONObject result) {
		// The JSON text goes in as an object literal after the quoted name, e.g.
		// callbackFromNative('sendImgResult',{"image_base64":"..."}).
		fragment.loadUrl("javascript:try{LightJSBridge.callbackFromNative('" + name + "'," + result + ");}catch(e){}");
	}
}
