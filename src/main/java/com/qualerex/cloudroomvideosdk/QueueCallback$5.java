package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.QueuingInfo;

class QueueCallback$5 implements Runnable {
    final QueueCallback this$0;
    final QueuingInfo val$queuingInfo;

    QueueCallback$5(QueueCallback queuecallback, QueuingInfo queuingInfo) {
        super();
        this.this$0 = queuecallback;
        this.val$queuingInfo = queuingInfo;
    }

     /**
      * Broadcasts updated queuing information to every listener; exceptions are swallowed per
      * listener so one failure cannot block the others.
      */
     public void run() {
          for (QualerexQueue.QualerexQueueCallback callback : this.this$0.mCallbacks) {
            try {
                callback.queuingInfoChanged(this.val$queuingInfo);
            } catch (Exception e) {
            }
        }
    }
}
