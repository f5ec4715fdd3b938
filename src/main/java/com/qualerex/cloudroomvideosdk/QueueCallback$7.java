package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;

class QueueCallback$7 implements Runnable {
    final QueueCallback this$0;
    final CRVIDEOSDK_ERR_DEF val$sdkErr;
    final String val$cookie;

    QueueCallback$7(QueueCallback queuecallback, CRVIDEOSDK_ERR_DEF crvsdk_err_def, String cookie) {
        super();
        this.this$0 = queuecallback;
        this.val$sdkErr = crvsdk_err_def;
        this.val$cookie = cookie;
    }

     /**
      * Reports the stop-queuing result with its cookie to every listener; a throwing listener is
      * silently skipped and the rest are still called.
      */
     public void run() {
          for (QualerexQueue.QualerexQueueCallback callback : this.this$0.mCallbacks) {
            try {
                callback.stopQueuingRslt(this.val$sdkErr, this.val$cookie);
            } catch (Exception e) {
            }
        }
    }
}
