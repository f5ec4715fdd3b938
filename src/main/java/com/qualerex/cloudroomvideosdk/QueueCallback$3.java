package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;

class QueueCallback$3 implements Runnable {
    final QueueCallback this$0;
    final CRVIDEOSDK_ERR_DEF val$sdkErr;
    final String val$cookie;

    QueueCallback$3(QueueCallback queuecallback, CRVIDEOSDK_ERR_DEF crvsdk_err_def, String cookie) {
        super();
        this.this$0 = queuecallback;
        this.val$sdkErr = crvsdk_err_def;
        this.val$cookie = cookie;
    }

     /**
      * Reports the queue-data initialisation result and cookie to every listener; one listener
      * failing does not stop the others from being called.
      */
     public void run() {
        for (QualerexQueue.QualerexQueueCallback callback : this.this$0.mCallbacks) {
            try {
                callback.initQueueDatRslt(this.val$sdkErr, this.val$cookie);
            } catch (Exception e) {
            }
        }
    }
}
