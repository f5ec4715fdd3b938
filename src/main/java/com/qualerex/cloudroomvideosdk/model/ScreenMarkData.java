package com.qualerex.cloudroomvideosdk.model;

/**
 * One pen mark on a shared screen. A mark is identified by its user and that user's sequence
 * number; mousePosSeq holds the encoded points.
 */
public class ScreenMarkData {
    public String userID = "";
    public short useridSN = 0;
    public int color = 0;
    public byte[] mousePosSeq = null;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ScreenMarkData)) {
            return false;
        }
        ScreenMarkData other = (ScreenMarkData) o;
        return useridSN == other.useridSN
                && (userID == null ? other.userID == null : userID.equals(other.userID));
    }

    @Override
    public int hashCode() {
        return (userID == null ? 0 : userID.hashCode()) * 31 + useridSN;
    }
}
