package com.qualerex.cloudroomvideosdk;

class HttpFileMgrCallback$2 implements Runnable {
    final HttpFileMgrCallback this$0;
    final QualerexHttpFileMgr.QualerexHttpFileMgrCallback val$callback;
    
    HttpFileMgrCallback$2(HttpFileMgrCallback httpfilemgrcallback, QualerexHttpFileMgr.QualerexHttpFileMgrCallback callback) {
        super();
        this.this$0 = httpfilemgrcallback;
        this.val$callback = callback;
    }
    
     /**
      * Unregisters the listener; any exception from the removal is printed rather than passed back
      * to the caller.
      */
     public void run() {
        try {
            this.this$0.mCallbacks.remove(this.val$callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
