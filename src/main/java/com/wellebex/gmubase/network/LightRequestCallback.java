package com.wellebex.gmubase.network;

import org.json.JSONObject;

/**
 * 轻应用网关请求的回调
 */
public interface LightRequestCallback {
    /** The gateway's parsed answer; null when it can't be reached or its answer isn't JSON. */
    void onResult(JSONObject result);
}
