package com.wellebex.servicegmu;

import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.update.H5OfflinePackManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OfflineUpdateManager$2 implements LightRequestCallback {
    final OfflineUpdateManager this$0;

    OfflineUpdateManager$2(OfflineUpdateManager manager) {
        this.this$0 = manager;
    }

    public void onResult(JSONObject result) {
        String endFlag = "offline_widgets_map";
        try {
            if(result != null) {
                if(!result.has("data")) {
                    result.optInt("err_no");
                    result.optString("err_info");
                    return;
                }

                String TAG = "HSLight";
                LogUtils.d(TAG, "fullPackUpdate:offline,response param=" + result.toString());
                JSONArray jsonArray = result.optJSONArray("data");
                if(jsonArray != null && jsonArray.length() != 0) {
                    List packBeans = new ArrayList();
                    if(this.this$0.newOfflineWidgetSet != null) {
                        this.this$0.newOfflineWidgetSet.clear();
                    }

                    int jsonArrayLength = jsonArray.length();
                    int i = 0;
                    while(i < jsonArrayLength) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String url = jsonObject.optString("url");
                        String version = jsonObject.optString("version");
                        String sourceUrl = jsonObject.optString("source_url");
                        String network = jsonObject.optString("network");
                        String type = jsonObject.optString("type");
                        String h5AppId = jsonObject.optString("virtualDomain");
                        String failbackUrl = jsonObject.optString("failbackUrl");
                        String widgetID = jsonObject.optString("h5AppId");
                        String widget_update_strategy = jsonObject.optString("update_strategy", "0");
                        if(this.this$0.newOfflineWidgetSet != null) {
                            this.this$0.newOfflineWidgetSet.add(h5AppId);
                        }

                        String[] jsApiPermissionNameArray = null;
                        if(jsonObject.has("jsapi_permission")) {
                            JSONArray jsApiPermissionArray = jsonObject.optJSONArray("jsapi_permission");
                            if(jsApiPermissionArray != null) {
                                jsApiPermissionNameArray = new String[jsApiPermissionArray.length()];
                                int k;
                                try {
                                    for(k = 0; k < jsApiPermissionArray.length(); ++k) {
                                        jsApiPermissionNameArray[k] = jsApiPermissionArray.getString(k);
                                    }
                                }
                                catch(JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            else {
                                jsApiPermissionNameArray = new String[0];
                            }
                        }
                        else {
                            jsApiPermissionNameArray = new String[0];
                        }

                        SharedPreferencesManager sharepreferenceManager = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                        JSAPIManager.offlineVersionJsApiMap = sharepreferenceManager.getListMapDataFromSharePreference("light_jsapiPermission_map");
                        JSAPIManager.offlineVersionJsApiMap.put(h5AppId + "_" + version, Arrays.asList(jsApiPermissionNameArray));
                        sharepreferenceManager.saveListMapDataToSharePreference("light_jsapiPermission_map", JSAPIManager.offlineVersionJsApiMap);
                        OfflinePackBean packBean = new OfflinePackBean();
                        packBean.setVirtualDomain(h5AppId);
                        packBean.setSync("1".equals(widget_update_strategy));
                        packBean.setType(type);
                        packBean.setUrl(url);
                        packBean.setVersion(version);
                        packBean.setNetwork(network);
                        packBean.setFailbackUrl(failbackUrl);
                        packBean.setH5AppId(widgetID);
                        packBean.setSource_Url(sourceUrl);
                        if("1".equals(type)) {
                            this.this$0.CurrentOfflineWidgetMap = H5OfflinePackManager.getInstance().getWidgetMap();
                            if(this.this$0.CurrentOfflineWidgetMap == null) {
                                this.this$0.CurrentOfflineWidgetMap = new HashMap();
                            }

                            if(this.this$0.CurrentOfflineWidgetMap.containsKey(h5AppId)) {
                                try {
                                    String packJsonStr = (String) this.this$0.CurrentOfflineWidgetMap.get(h5AppId);
                                    String recentVersion = new JSONObject(packJsonStr).optString("version", "");
                                    if(!recentVersion.equals(version)) {
                                        this.this$0.CurrentOfflineWidgetMap.remove(h5AppId);
                                        packBean.setRecentVer(recentVersion);
                                        this.this$0.CurrentOfflineWidgetMap.put(h5AppId, packBean.toJSON().toString());
                                        H5OfflinePackManager.getInstance().setWidgetMap(this.this$0.CurrentOfflineWidgetMap);
                                        SharedPreferencesManager.setPreferenceValue(endFlag, OfflineUpdateManager.transMapToString(this.this$0.CurrentOfflineWidgetMap));
                                    }
                                }
                                catch(JSONException jsonException) {
                                    this.this$0.CurrentOfflineWidgetMap.remove(h5AppId);
                                    this.this$0.CurrentOfflineWidgetMap.put(h5AppId, packBean.toJSON().toString());
                                    H5OfflinePackManager.getInstance().setWidgetMap(this.this$0.CurrentOfflineWidgetMap);
                                    SharedPreferencesManager.setPreferenceValue(endFlag, OfflineUpdateManager.transMapToString(this.this$0.CurrentOfflineWidgetMap));
                                    LogUtils.e("HSLight", jsonException.getMessage());
                                }
                            }
                            else {
                                this.this$0.CurrentOfflineWidgetMap.put(h5AppId, packBean.toJSON().toString());
                                H5OfflinePackManager.getInstance().setWidgetMap(this.this$0.CurrentOfflineWidgetMap);
                                SharedPreferencesManager.setPreferenceValue(endFlag, OfflineUpdateManager.transMapToString(this.this$0.CurrentOfflineWidgetMap));
                            }

                            LogUtils.d("HSLight", "fullPackUpdate:offline,response version=" + version + ",widgetID =" + widgetID);
                            String streamPath = OfflineUpdateManager.StreamDirectory;
                            File streamFilePath = new File(streamPath + "/" + widgetID + "/" + version);
                            if((!packBean.isSync()) && (!streamFilePath.exists()) && (("wifi,wwan".equals(network)) || (NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext()))) && (!this.this$0.isProcessedPackUpdate(packBean.getVirtualDomain()))) {
                                packBeans.add(packBean);
                            }
                        }
                        else if("2".equals(type)) {
                            LogUtils.d("HSLight", "offline,response version=" + version);
                            if(this.this$0.VERSION.equals(version)) {
                                SharedPreferencesManager.setPreferenceValue("offline_url", "");
                                ++i;
                                continue;
                            }

                            this.this$0.VERSION = version;
                            SharedPreferencesManager.setPreferenceValue("offline_url", url);
                            if("wifi,wwan".equals(network) || NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext())) {
                                this.this$0.applyConfigPack(new ConfigPackBean(jsonObject));
                            }
                        }

                        ++i;
                    }

                    // drop widgets that are no longer delivered by the server
                    Iterator iterator = this.this$0.CurrentOfflineWidgetMap.entrySet().iterator();
                    while(iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        if((this.this$0.newOfflineWidgetSet != null) && (!this.this$0.newOfflineWidgetSet.contains(entry.getKey()))) {
                            iterator.remove();
                        }
                    }

                    H5OfflinePackManager.getInstance().setWidgetMap(this.this$0.CurrentOfflineWidgetMap);
                    SharedPreferencesManager.setPreferenceValue(endFlag, OfflineUpdateManager.transMapToString(this.this$0.CurrentOfflineWidgetMap));
                    int index;
                    for(index = 0; index < packBeans.size(); ++index) {
                        OfflinePackBean bean = (OfflinePackBean) packBeans.get(index);
                        LogUtils.d("HSLight", "离线包:" + bean.getH5AppId() + ",版本:" + bean.getVersion() + "需要下载");
                        if(!TextUtils.isEmpty(bean.getSource_Url())) {
                            this.this$0.httpDownload(bean.getSource_Url(), bean.getVersion(), bean.getH5AppId());
                        }
                        else {
                            this.this$0.applyStreamPack(bean.getUrl(), bean.getVersion(), bean.getH5AppId());
                        }
                    }

                    return;
                }
                else {
                    this.this$0.CurrentOfflineWidgetMap = H5OfflinePackManager.getInstance().getWidgetMap();
                    if(this.this$0.CurrentOfflineWidgetMap == null) {
                        this.this$0.CurrentOfflineWidgetMap = new HashMap();
                    }

                    this.this$0.CurrentOfflineWidgetMap.clear();
                    H5OfflinePackManager.getInstance().setWidgetMap(this.this$0.CurrentOfflineWidgetMap);
                    SharedPreferencesManager.setPreferenceValue(endFlag, OfflineUpdateManager.transMapToString(this.this$0.CurrentOfflineWidgetMap));
                }

                return;
            }
        }
        catch(JSONException jsonException) {
            jsonException.printStackTrace();
        }
        catch(IOException ioException) {
            ioException.printStackTrace();
        }
        catch(ClassNotFoundException classNotFoundException) {
            classNotFoundException.printStackTrace();
        }
    }
}
