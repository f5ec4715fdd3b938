/*
 * The defaults describe a file output with empty names, encryptType 0 and upload during recording
 * off.
 */
package com.qualerex.cloudroomvideosdk.model;

/** One output of a mixer. */
public class MixerOutPutCfg {
    public MIXER_OUTPUT_TYPE type = MIXER_OUTPUT_TYPE.MIXOT_FILE;
    public String fileName = "";
    public int encryptType = 0;
    public boolean isUploadOnRecording = false;
    public String serverPathFileName = "";
}
