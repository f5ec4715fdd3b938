package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.QueueStatus;

class QueueCallback$4 implements Runnable {
    final QueueCallback this$0;
    final QueueStatus val$queStatus;

    QueueCallback$4(QueueCallback queuecallback, QueueStatus queueStatus) {
        super();
        this.this$0 = queuecallback;
        this.val$queStatus = queueStatus;
    }

     /**
      * Broadcasts the changed queue status to every listener; a listener that throws is skipped
      * without any logging.
      */
     public void run() {
        for (QualerexQueue.QualerexQueueCallback callback : this.this$0.mCallbacks) { 
            try {
                callback.queueStatusChanged(this.val$queStatus);
            } catch (Exception e) {
            }
        }
    }
}
