package com.qualerex.cloudroomvideosdk.model;

/** Why a shared media file stopped playing. */
public enum MEDIA_STOP_REASON {
    MEDIA_CLOSE,
    MEDIA_FINI,
    MEDIA_FILEOPEN_ERR,
    MEDIA_FORMAT_ERR
}
