package com.qualerex.cloudroomvideosdk;

class HttpFileMgrCallback$4 implements Runnable {
    final HttpFileMgrCallback this$0;
    final String val$fileName;
    final int val$finisedSize;
    final int val$totalSize;
    
    HttpFileMgrCallback$4(HttpFileMgrCallback httpfilemgrcallback, String filename, int finiseSize, int totalSize) {
        this.this$0 = httpfilemgrcallback;
        this.val$fileName = filename;
        this.val$finisedSize = finiseSize;
        this.val$totalSize = totalSize;
    }
    
     /**
      * Reports the finished and total sizes for the file to every listener; a listener that throws
      * is skipped silently and the loop continues.
      */
     public void run() {
           for (QualerexHttpFileMgr.QualerexHttpFileMgrCallback callback : this.this$0.mCallbacks) {
            try {
                callback.fileProgress(this.val$fileName, this.val$finisedSize, this.val$totalSize);
            } catch (Exception e) {
            }
        }
    }
}
