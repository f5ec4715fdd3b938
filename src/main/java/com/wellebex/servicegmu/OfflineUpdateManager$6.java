package com.wellebex.servicegmu;

import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONObject;

class OfflineUpdateManager$6 implements LightRequestCallback {
    final OfflineUpdateManager this$0;
    final String val$h5AppId;
    final String val$temZipPath;

    OfflineUpdateManager$6(OfflineUpdateManager manager, String h5AppId, String temZipPath) {
        this.this$0 = manager;
        this.val$h5AppId = h5AppId;
        this.val$temZipPath = temZipPath;
    }

    public void onResult(JSONObject result) {
        LogUtils.d("HSLight", "异步下载离线zip包" + this.val$h5AppId + "结果:" + result);
        if((result != null) && (result.has("err_no"))) {
            int errNo = result.optInt("err_no", -1);
            if(errNo == 0) {
                new Thread(new OfflineUpdateManager$6$1(this)).start();
            }
        }

        this.this$0.deleteProcessedPackUpdate(this.val$h5AppId + ".vhost.light.com");
        LogUtils.d("HSLight", "离线包 " + this.val$h5AppId + ".vhost.light.com" + "移出正在更新的列表...");
    }
}
