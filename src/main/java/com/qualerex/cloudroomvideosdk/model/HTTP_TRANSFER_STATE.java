package com.qualerex.cloudroomvideosdk.model;

/** State of an HTTP file transfer. */
public enum HTTP_TRANSFER_STATE {
    HTFS_Null,
    HTFS_Queue,
    HTFS_Transfering,
    HTFS_Finished
}
