package com.qualerex.cloudroomvideosdk;

class HttpFileMgrCallback$5 implements Runnable {
    final HttpFileMgrCallback this$0;
    final String val$fileName;
    final int val$rslt;
    
    HttpFileMgrCallback$5(HttpFileMgrCallback httpfilemgrcallback, String filename, int rslt) {
        this.this$0 = httpfilemgrcallback;
        this.val$fileName = filename;
        this.val$rslt = rslt;
    }
    
         /**
          * Delivers the file's final result code to every listener; exceptions from any listener
          * are dropped so the rest still run.
          */
         public void run() {
         for (QualerexHttpFileMgr.QualerexHttpFileMgrCallback callback : this.this$0.mCallbacks) {
            try {
                callback.fileFinished(this.val$fileName, this.val$rslt);
            } catch (Exception e) {
            }
        }
    }
}
