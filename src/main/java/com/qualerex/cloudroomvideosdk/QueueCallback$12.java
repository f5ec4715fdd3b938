package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.UserInfo;

class QueueCallback$12 implements Runnable {
    final QueueCallback this$0;
    final CRVIDEOSDK_ERR_DEF val$sdkErr;
    final UserInfo val$usr;
    final String val$cookie;

    QueueCallback$12(QueueCallback queuecallback, CRVIDEOSDK_ERR_DEF crvsdk_err_def, UserInfo usr, String cookie) {
        super();
        this.this$0 = queuecallback;
        this.val$sdkErr = crvsdk_err_def;
        this.val$usr = usr;
        this.val$cookie = cookie;
    }

     /**
      * Delivers the assign-request outcome, the user and the cookie to every listener; exceptions
      * are discarded per listener so delivery to the rest continues.
      */
     public void run() {
        for (QualerexQueue.QualerexQueueCallback callback : this.this$0.mCallbacks) {
            try {
                callback.reqAssignUserRslt(this.val$sdkErr, this.val$usr, this.val$cookie);
            } catch (Exception e) {
            }
        }
    }
}
