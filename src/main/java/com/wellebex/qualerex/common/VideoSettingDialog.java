/*
 * Shows a dialog to choose the camera resolution and to switch audio between speaker and earpiece.
 * The choices follow VIDEO_SIZE_TYPE.values() order, and the current video config's size is
 * preselected. Picking a size writes it back to the SDK at once. The speaker state lives only in
 * this object, starts on the speaker, and reaches the SDK through setAudioCfg.
 */
package com.wellebex.qualerex.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.model.VIDEO_SIZE_TYPE;
import com.qualerex.cloudroomvideosdk.model.VideoCfg;

/**
 * 视频设置：选择摄像头的分辨率，切换扬声器与听筒
 */
public class VideoSettingDialog {
    private final Context mContext;
    private boolean mSpeakerOut = true;

    public VideoSettingDialog(Context context) {
        mContext = context;
    }

    public void show() {
        VIDEO_SIZE_TYPE[] types = VIDEO_SIZE_TYPE.values();
        String[] items = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            // Drops the fixed prefix and appends "P", e.g. a constant VSIZE_SZ_720 would read
            // "720P"; a name shorter than the prefix would throw.
            items[i] = types[i].name().substring("VSIZE_SZ_".length()) + "P";
        }
        final VideoCfg cfg = QualerexVideoMeeting.getInstance().getVideoCfg();
        new AlertDialog.Builder(mContext).setTitle("视频设置")
                .setSingleChoiceItems(items, cfg.sizeType.ordinal(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cfg.sizeType = VIDEO_SIZE_TYPE.values()[which];
                        QualerexVideoMeeting.getInstance().setVideoCfg(cfg);
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(mSpeakerOut ? "听筒" : "扬声器", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Flips the flag and applies it right away; the new label appears the next
                        // time show builds the dialog.
                        mSpeakerOut = !mSpeakerOut;
                        setAudioCfg();
                    }
                }).show();
    }

    /** 按设置选择声音从扬声器或听筒输出 */
    public void setAudioCfg() {
        QualerexVideoMeeting.getInstance().setSpeakerOut(mSpeakerOut);
    }
}
