package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;

class QueueCallback$8 implements Runnable {
    final QueueCallback this$0;
    final int val$queID;
    final CRVIDEOSDK_ERR_DEF val$sdkErr;
    final String val$cookie;

    QueueCallback$8(QueueCallback queuecallback, int queID, CRVIDEOSDK_ERR_DEF crvsdk_err_def, String cookie) {
        super();
        this.this$0 = queuecallback;
        this.val$queID = queID;
        this.val$sdkErr = crvsdk_err_def;
        this.val$cookie = cookie;
    }

     /**
      * Reports the start-service result for the given queue ID, with the caller's cookie, to every
      * listener; exceptions from one listener are ignored.
      */
     public void run() {
          for (QualerexQueue.QualerexQueueCallback callback : this.this$0.mCallbacks) {
            try {
                callback.startServiceRslt(this.val$queID, this.val$sdkErr, this.val$cookie);
            } catch (Exception e) {
            }
        }
    }
}
