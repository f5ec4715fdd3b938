package com.qualerex.cloudroomvideosdk;

class HttpFileMgrCallback$1 implements Runnable {
    final HttpFileMgrCallback this$0;
    final QualerexHttpFileMgr.QualerexHttpFileMgrCallback val$callback;
    
    HttpFileMgrCallback$1(HttpFileMgrCallback httpfilemgrcallback, QualerexHttpFileMgr.QualerexHttpFileMgrCallback callback) {
        super();
        this.this$0 = httpfilemgrcallback;
        this.val$callback = callback;
    }
    
     /**
      * Registers the listener at most once; a listener already in mCallbacks is left alone, so
      * registering twice never duplicates notifications.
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
