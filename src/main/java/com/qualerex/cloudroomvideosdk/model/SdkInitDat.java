package com.qualerex.cloudroomvideosdk.model;

/** SDK start-up data. */
public class SdkInitDat {
    /** "0": the API server is reached over http, "1": over https. */
    public String datEncType = "0";
    public String sdkDatSavePath = "";
    public boolean showSDKLogConsole = false;
}
