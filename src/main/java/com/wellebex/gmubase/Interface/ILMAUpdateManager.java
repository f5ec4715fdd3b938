/*
 * Declares work on mini-program packages, mostly keyed by a package key with JSON parameters.
 * Every method returns void, so outcomes reach callers only through the Handler or
 * LightRequestCallback some methods take, or through side effects.
 */
package com.wellebex.gmubase.Interface;

import android.content.Context;
import android.os.Handler;

import com.wellebex.gmubase.network.LightRequestCallback;

import org.json.JSONObject;

/**
 * 小程序包更新管理器
 */
public interface ILMAUpdateManager {
    void mpUpdateByKey(Context context, String mpKey, JSONObject param);

    void preMPUpdateByKey(Context context, String mpKey, JSONObject jsonData);

    void unzipStream();

    void applyStreamPack(String url, String versionName, String bizKey);

    void fetchMiniZip(JSONObject jsonObject, String mpKey, Handler handler);

    void getMiniAppPackUrl(String mpUrl, JSONObject params, LightRequestCallback callback);
}
