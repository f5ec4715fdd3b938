package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.UserInfo;

class QueueCallback$11 implements Runnable {
    final QueueCallback this$0;
    final UserInfo val$usr;

    QueueCallback$11(QueueCallback queuecallback, UserInfo usr) {
        super();
        this.this$0 = queuecallback;
        this.val$usr = usr;
    }

     /**
      * Tells every listener which user was auto-assigned; exceptions from a listener are swallowed
      * and the loop continues.
      */
     public void run() {
        for (QualerexQueue.QualerexQueueCallback callback : this.this$0.mCallbacks) {
            try {
                callback.autoAssignUser(this.val$usr);
            } catch (Exception e) {
            }
        }
    }
}
