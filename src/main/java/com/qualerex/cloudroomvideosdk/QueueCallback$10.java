package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;

class QueueCallback$10 implements Runnable {
    final QueueCallback this$0;
    final CRVIDEOSDK_ERR_DEF val$sdkErr;
    final String val$cookie;

    QueueCallback$10(QueueCallback queuecallback, CRVIDEOSDK_ERR_DEF crvsdk_err_def, String cookie) {
        super();
        this.this$0 = queuecallback;
        this.val$sdkErr = crvsdk_err_def;
        this.val$cookie = cookie;
    }

     /**
      * Passes the assign-user response result and the caller's cookie to every listener; a
      * throwing listener is ignored so the others still run.
      */
     public void run() {
        for (QualerexQueue.QualerexQueueCallback callback : this.this$0.mCallbacks) {
            try {
                callback.responseAssignUserRslt(this.val$sdkErr, this.val$cookie);
            } catch (Exception e) {
            }
        }
    }
}
