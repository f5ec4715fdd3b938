package com.qualerex.cloudroomvideosdk;

class QueueCallback$1 implements Runnable {
    final QueueCallback this$0;
    final QualerexQueue.QualerexQueueCallback val$callback;

    QueueCallback$1(QueueCallback queuecallback, QualerexQueue.QualerexQueueCallback callback) {
        super();
        this.this$0 = queuecallback;
        this.val$callback = callback;
    }

    /**
     * Adds the queue listener only if absent, so registering the same listener twice still gives
     * one notification per event.
     */
    public void run() {
        if (this.this$0.mCallbacks.contains(this.val$callback)) {
            return;
        }
        try {
            this.this$0.mCallbacks.add(this.val$callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
