package com.wellebex.common.model;

import com.wellebex.common.config.RuntimeConfig;

/**
 * The app user, as the runtime config holds it.
 */
public class UserInfo {
    private final RuntimeConfig runtimeConfig;

    public UserInfo(RuntimeConfig runtimeConfig) {
        this.runtimeConfig = runtimeConfig;
    }

    public String getOpenId() {
        return runtimeConfig.getString("openid");
    }
}
