package com.wellebex.servicegmu;

import android.os.AsyncTask;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.update.H5OfflinePackManager;

import org.json.JSONException;
import org.json.JSONObject;

class OfflineUpdateManager$7$1 extends AsyncTask<Void, Void, Boolean> {
    final OfflineUpdateManager$7 this$1;

    OfflineUpdateManager$7$1(OfflineUpdateManager$7 callback) {
        this.this$1 = callback;
    }

    protected Boolean doInBackground(Void[] params) {
        Boolean unZipResult = Boolean.valueOf(false);
        LogUtils.d("HSLight", "同步离线包 " + this.this$1.val$packBean.getH5AppId() + "下载完成...");
        return this.this$1.this$0.unzipStream(OfflineUpdateManager.StreamZipDirectory + "/" + this.this$1.val$packBean.getH5AppId() + "-" + this.this$1.val$packBean.getVersion() + ".zip");
    }

    protected void onPostExecute(Boolean unZipSuccess) {
        super.onPostExecute(unZipSuccess);
        if(unZipSuccess.booleanValue()) {
            try {
                if(this.this$1.this$0.CurrentOfflineWidgetMap.get(this.this$1.val$packBean.getVirtualDomain()) == null) {
                    this.this$1.val$packBean.setRecentVer(this.this$1.val$packBean.getVersion());
                    this.this$1.this$0.CurrentOfflineWidgetMap.put(this.this$1.val$packBean.getVirtualDomain(), this.this$1.val$packBean.toJSON().toString());
                }
                else {
                    String packJsonStr = (String) this.this$1.this$0.CurrentOfflineWidgetMap.get(this.this$1.val$packBean.getVirtualDomain());
                    JSONObject packJson = new JSONObject(packJsonStr);
                    String recentVersion = packJson.optString("version");
                    this.this$1.val$packBean.setRecentVer(recentVersion);
                    this.this$1.this$0.CurrentOfflineWidgetMap.remove(this.this$1.val$packBean.getVirtualDomain());
                    this.this$1.this$0.CurrentOfflineWidgetMap.put(this.this$1.val$packBean.getVirtualDomain(), this.this$1.val$packBean.toJSON().toString());
                }

                H5OfflinePackManager.getInstance().setWidgetMap(this.this$1.this$0.CurrentOfflineWidgetMap);
                SharedPreferencesManager.setPreferenceValue("offline_widgets_map", OfflineUpdateManager.transMapToString(this.this$1.this$0.CurrentOfflineWidgetMap));
            }
            catch(JSONException jsonException) {
                this.this$1.this$0.CurrentOfflineWidgetMap.remove(this.this$1.val$packBean.getVirtualDomain());
                this.this$1.this$0.CurrentOfflineWidgetMap.put(this.this$1.val$packBean.getVirtualDomain(), this.this$1.val$packBean.toJSON().toString());
                H5OfflinePackManager.getInstance().setWidgetMap(this.this$1.this$0.CurrentOfflineWidgetMap);
                SharedPreferencesManager.setPreferenceValue("offline_widgets_map", OfflineUpdateManager.transMapToString(this.this$1.this$0.CurrentOfflineWidgetMap));
            }

            this.this$1.this$0.sentDownloadFinishBroadcast(this.this$1.val$packBean.getVirtualDomain(), 1);
        }
        else {
            this.this$1.this$0.sentDownloadFinishBroadcast(this.this$1.val$packBean.getVirtualDomain(), -1);
        }

        this.this$1.this$0.deleteProcessedPackUpdate(this.this$1.val$packBean.getVirtualDomain());
        LogUtils.d(OfflineUpdateManager.TAG, "离线包 " + this.this$1.val$packBean.getVirtualDomain() + "移出正在更新的列表...");
    }
}
