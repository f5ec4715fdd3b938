/*
 * Stand-in for the engine's H264 decoding renderer (a renderer is not rebuilt here): it keeps the
 * frame it was given, as CRGLFrameRender does.
 */
package com.qualerex.cloudroomvideosdk;

import android.graphics.SurfaceTexture;

import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;

class CRGLH264Render extends CRGLFrameRender {

    CRGLH264Render(VIDEO_FORMAT fmtType, SurfaceTexture surfaceTexture) {
        super(fmtType, surfaceTexture);
    }
}
