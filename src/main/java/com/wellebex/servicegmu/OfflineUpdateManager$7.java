package com.wellebex.servicegmu;

import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONObject;

class OfflineUpdateManager$7 implements LightRequestCallback {
    final OfflineUpdateManager this$0;
    final OfflinePackBean val$packBean;

    OfflineUpdateManager$7(OfflineUpdateManager manager, OfflinePackBean packBean) {
        this.this$0 = manager;
        this.val$packBean = packBean;
    }

    public void onResult(JSONObject result) {
        LogUtils.d("HSLight", "下载同步离线zip包:" + this.val$packBean.getH5AppId() + "结果:" + result);
        int errNo = (result != null) ? result.optInt("err_no", -1) : -1;
        if(errNo == 0) {
            new OfflineUpdateManager$7$1(this).execute(new Void[0]);
        }
        else {
            this.this$0.sentDownloadFinishBroadcast(this.val$packBean.getVirtualDomain(), -1);
            this.this$0.deleteProcessedPackUpdate(this.val$packBean.getVirtualDomain());
            LogUtils.d(OfflineUpdateManager.TAG, "离线包 " + this.val$packBean.getVirtualDomain() + "移出正在更新的列表...");
        }
    }
}
