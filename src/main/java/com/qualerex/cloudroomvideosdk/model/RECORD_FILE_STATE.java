package com.qualerex.cloudroomvideosdk.model;

/** Upload state of a recorded file; value() and valueOf(int) convert the engine's code. */
public enum RECORD_FILE_STATE {
    RFS_NoUpload,
    RFS_Uploading,
    RFS_Uploaded,
    RFS_UploadFail;

    public int value() {
        return ordinal();
    }

    /** An unknown code reads as RFS_NoUpload. */
    public static RECORD_FILE_STATE valueOf(int value) {
        for (RECORD_FILE_STATE state : values()) {
            if (state.value() == value) {
                return state;
            }
        }
        return RFS_NoUpload;
    }
}
