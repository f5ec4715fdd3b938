package com.wellebex.servicegmu;

import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.update.H5OfflinePackManager;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OfflineUpdateManager$1
  implements LightRequestCallback
{
  final OfflineUpdateManager offlineUpdateManager;
  final String domain;

  OfflineUpdateManager$1(OfflineUpdateManager offlineUpdateManager, String domain)
  {
    this.offlineUpdateManager = offlineUpdateManager;
    this.domain = domain;
  }

  public void onResult(JSONObject response)
  {
	  // 为1时表示已开始同步下载，不在此处发送完成广播
	  int syncStarted = 0;
    try
    {
      if ((response != null) && (response.has("data")))
      {
        LogUtils.d("HSLight", "syncPackUpdate:offline,response param=" + response.toString());
        JSONObject dataObject = response.optJSONObject("data");
        String domainPrefix = "";
        if (!TextUtils.isEmpty(domain)) {
          domainPrefix = domain.substring(0, domain.indexOf("."));
        }
        if ((!TextUtils.isEmpty(domainPrefix)) && (dataObject != null) && (dataObject.has(domainPrefix)))
        {
          JSONObject packObject = dataObject.optJSONObject(domainPrefix);
          if (packObject != null)
          {
            OfflinePackBean packBean = new OfflinePackBean();
            packBean.setVirtualDomain(packObject.optString("virtualDomain"));
            packBean.setSync("1".equals(packObject.optString("update_strategy", "0")));
            packBean.setType(packObject.optString("type"));
            packBean.setUrl(packObject.optString("url"));
            packBean.setVersion(packObject.optString("version"));
            packBean.setNetwork(packObject.optString("network"));
            packBean.setFailbackUrl(packObject.optString("failbackUrl"));
            packBean.setH5AppId(packObject.optString("h5AppId"));
            packBean.setSource_Url(packObject.optString("source_url"));
            String[] permissions = new String[0];
            JSONArray permissionArray;
            if (packObject.has("jsapi_permission"))
            {
              permissionArray = packObject.optJSONArray("jsapi_permission");
              if (permissionArray != null)
              {
                permissions = new String[permissionArray.length()];
                try
                {
                  for (int k = 0; k < permissionArray.length(); k++) {
                    permissions[k] = permissionArray.getString(k);
                  }
                }
                catch (JSONException e)
                {
                  e.printStackTrace();
                }
              }
            }
            SharedPreferencesManager preferencesManager = new SharedPreferencesManager(HybridCore.getInstance().getContext());
            JSAPIManager.offlineVersionJsApiMap = preferencesManager.getListMapDataFromSharePreference("light_jsapiPermission_map");
            JSAPIManager.offlineVersionJsApiMap.put(packBean.getVirtualDomain() + "_" + packBean.getVersion(), Arrays.asList(permissions));
            preferencesManager.saveListMapDataToSharePreference("light_jsapiPermission_map", JSAPIManager.offlineVersionJsApiMap);
            if (domain.equals(packBean.getVirtualDomain()))
            {
              if ("1".equals(packBean.getType()))
              {
                LogUtils.d("HSLight", "syncPackUpdate:offline,response version=" + packBean.getVersion() + "," + "WidgetID" + " = " + packBean.getH5AppId());
                File packDir = new File(OfflineUpdateManager.StreamDirectory + "/" + packBean.getH5AppId() + "/" + packBean.getVersion());
                if (packDir.exists())
                {
                  offlineUpdateManager.CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                  offlineUpdateManager.CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                  H5OfflinePackManager.getInstance().setWidgetMap(offlineUpdateManager.CurrentOfflineWidgetMap);
                  SharedPreferencesManager.setPreferenceValue("offline_widgets_map", OfflineUpdateManager.transMapToString(offlineUpdateManager.CurrentOfflineWidgetMap));
                }
                else if (packBean.isSync())
                {
                  offlineUpdateManager.applyStreamPackSync(packBean);
                  syncStarted = 1;
                }
                else
                {
                	offlineUpdateManager.CurrentOfflineWidgetMap.remove(packBean.getVirtualDomain());
                	offlineUpdateManager.CurrentOfflineWidgetMap.put(packBean.getVirtualDomain(), packBean.toJSON().toString());
                  H5OfflinePackManager.getInstance().setWidgetMap(offlineUpdateManager.CurrentOfflineWidgetMap);
                  SharedPreferencesManager.setPreferenceValue("offline_widgets_map", OfflineUpdateManager.transMapToString(offlineUpdateManager.CurrentOfflineWidgetMap));
                }
              }
              else if ("2".equals(packBean.getType()))
              {
                // type为2时不做处理
              }
            }
          }
          if (syncStarted == 0) {
            offlineUpdateManager.sentDownloadFinishBroadcast(domain, 1);
          }
        }
        else
        {
          offlineUpdateManager.sentDownloadFinishBroadcast(domain, -1);
        }
      }
      else
      {
        offlineUpdateManager.sentDownloadFinishBroadcast(domain, 1);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      offlineUpdateManager.sentDownloadFinishBroadcast(domain, -1);
    }

  }
}
