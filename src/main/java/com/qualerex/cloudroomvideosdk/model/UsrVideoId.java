/*
 * Names one camera stream by user and camera id; equals and hashCode agree, so ids work as
 * hash-map keys.
 */
package com.qualerex.cloudroomvideosdk.model;

/** One video of a user: the user id and the camera id; equal when both match. */
public class UsrVideoId {
    public String userId = "";
    public short videoID = 0;

    public UsrVideoId() {
    }

    public UsrVideoId(String userId, short videoID) {
        this.userId = userId;
        this.videoID = videoID;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UsrVideoId)) {
            return false;
        }
        UsrVideoId other = (UsrVideoId) o;
        return videoID == other.videoID
                && (userId == null ? other.userId == null : userId.equals(other.userId));
    }

    @Override
    public int hashCode() {
        // Equal ids give equal hashes; a null userId adds 0, so only videoID counts then.
        return (userId == null ? 0 : userId.hashCode()) * 31 + videoID;
    }

    @Override
    public String toString() {
        // For example, user a with camera 2 prints as a.2, and a null userId prints null.2.
        return userId + "." + videoID;
    }
}
