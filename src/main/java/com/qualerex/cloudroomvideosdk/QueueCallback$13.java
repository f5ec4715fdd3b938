package com.qualerex.cloudroomvideosdk;

class QueueCallback$13 implements Runnable {
    final QueueCallback this$0;
    final int val$queID;
    final String val$usrID;

    QueueCallback$13(QueueCallback queuecallback, int queID, String usrID) {
        super();
        this.this$0 = queuecallback;
        this.val$queID = queID;
        this.val$usrID = usrID;
    }

     /**
      * Informs every listener that this user's assignment in the given queue was cancelled;
      * listener exceptions are ignored.
      */
     public void run() {
        for (QualerexQueue.QualerexQueueCallback callback : this.this$0.mCallbacks) {
            try {
                callback.cancelAssignUser(this.val$queID, this.val$usrID);
            } catch (Exception e) {
            }
        }
    }
}
