package com.wellebex.common.config;

import android.content.Context;

import com.wellebex.common.model.UserInfo;
import com.wellebex.message.net.H5Application;

/**
 * The app's configuration: the settings file (param config), the values kept while the app runs
 * (runtime config), the app's preferences, the trading session and the configs built on them.
 * Tied to the running Application: a new one is made when the Application changes.
 */
public class HsConfiguration {
    private static HsConfiguration instance;

    private final Context context;
    private final ParamConfig paramConfig;
    private final RuntimeConfig runtimeConfig;
    private final PreferenceConfig preferenceConfig;
    private final SessionManager sessionManager = new SessionManager();
    private final UserInfo userInfo;
    private final CodeFileConfig codeFileConfig;
    private final RequirmentConfig requirmentConfig;
    private final TradeSysConfig tradeSysConfig;

    HsConfiguration() {
        context = H5Application.getInstance();
        paramConfig = new ParamConfig(context);
        runtimeConfig = new RuntimeConfig(context, paramConfig);
        preferenceConfig = new PreferenceConfig(context);
        userInfo = new UserInfo(runtimeConfig);
        codeFileConfig = new CodeFileConfig(context);
        requirmentConfig = new RequirmentConfig(paramConfig);
        tradeSysConfig = new TradeSysConfig(context);
    }

    public static synchronized HsConfiguration getInstance() {
        if (instance == null || instance.context != H5Application.getInstance()) {
            instance = new HsConfiguration();
        }
        return instance;
    }

    /** Sets a runtime value. */
    public static void setRuntimeValue(String key, String value) {
        getInstance().getRuntimeConfig().setConfig(key, value);
    }

    public Context getContext() {
        return context;
    }

    public ParamConfig getParamConfig() {
        return paramConfig;
    }

    public RuntimeConfig getRuntimeConfig() {
        return runtimeConfig;
    }

    /** The store of values kept across restarts: the runtime config. */
    public RuntimeConfig getConfigStore() {
        return runtimeConfig;
    }

    public PreferenceConfig getPreferenceConfig() {
        return preferenceConfig;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /** The code table. */
    public CodeFileConfig getCodeFileConfig() {
        return codeFileConfig;
    }

    /** The trade system config. */
    public TradeSysConfig getTradeSysConfig() {
        return tradeSysConfig;
    }

    /** The product's requirements: product code and desktop items. */
    public RequirmentConfig getRequirmentConfig() {
        return requirmentConfig;
    }
}
