package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.HTTP_TRANSFER_STATE;

class HttpFileMgrCallback$3 implements Runnable {
    final HttpFileMgrCallback this$0;
    final String val$fileName;
    final HTTP_TRANSFER_STATE val$state;
    
    HttpFileMgrCallback$3(HttpFileMgrCallback httpfilemgrcallback, String filename, HTTP_TRANSFER_STATE http_transfer_state) {
        super();
        this.this$0 = httpfilemgrcallback;
        this.val$fileName = filename;
        this.val$state = http_transfer_state;
    }
    
     /**
      * Passes the file's new transfer state to every registered listener; an exception from one
      * listener is swallowed so the remaining listeners are still notified.
      */
     public void run() {
          for (QualerexHttpFileMgr.QualerexHttpFileMgrCallback callback : this.this$0.mCallbacks) {
            try {
                callback.fileStateChanged(this.val$fileName, this.val$state);
            } catch (Exception e) {
            }
        }
    }
}
