package com.qualerex.cloudroomvideosdk.model;

/** Login data: nick name, private account and the authorisation account. */
public class LoginDat {
    public String nickName = "";
    public String privAcnt = "";
    public String authAcnt = "";
    public String authPswd = "";
}
