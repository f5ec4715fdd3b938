package com.wellebex.gmubase.manager;

import java.util.HashMap;
import java.util.List;

/**
 * JS API 权限：离线包 "h5AppId_version" 对应它可调用的 JS API 名称
 */
public class JSAPIManager {
    public static HashMap<String, List> offlineVersionJsApiMap = new HashMap<>();
}
