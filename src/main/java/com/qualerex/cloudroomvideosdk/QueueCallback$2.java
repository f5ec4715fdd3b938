package com.qualerex.cloudroomvideosdk;

class QueueCallback$2 implements Runnable {
    final QueueCallback this$0;
    final QualerexQueue.QualerexQueueCallback val$callback;

    QueueCallback$2(QueueCallback queuecallback, QualerexQueue.QualerexQueueCallback callback) {
        super();
        this.this$0 = queuecallback;
        this.val$callback = callback;
    }

    /**
     * Unregisters the queue listener; an exception during removal is printed, not propagated to
     * the caller.
     */
    public void run() {
        try {
            this.this$0.mCallbacks.remove(this.val$callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
