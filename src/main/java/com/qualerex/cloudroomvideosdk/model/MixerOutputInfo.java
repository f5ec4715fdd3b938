package com.qualerex.cloudroomvideosdk.model;

/** What happened to one mixer output. */
public class MixerOutputInfo {
    public MIXER_OUTPUT_STATE state = MIXER_OUTPUT_STATE.OUTPUT_CREATE;
    public long fileSize = 0;
    public CRVIDEOSDK_ERR_DEF errCode = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
}
