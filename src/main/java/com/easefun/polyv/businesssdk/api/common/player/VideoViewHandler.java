/*
 * Handler on the given Looper: a message with what 0xc reports play error -1020 to the video view,
 * and any other message is ignored.
 */
package com.easefun.polyv.businesssdk.api.common.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class VideoViewHandler extends Handler {
    final PolyvBaseVideoView videoView;

    VideoViewHandler(PolyvBaseVideoView videoView, Looper looper) {
        super(looper);
        this.videoView = videoView;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0xc:
                videoView.onPlayError(-1020);
                break;
        }
    }
}
