/*
 * Stand-in for the engine's OpenGL renderer of YUV420P and ARGB32 frames (a renderer is not
 * rebuilt here): it keeps the frame it was given, and a clear drops it.
 */
package com.qualerex.cloudroomvideosdk;

import android.graphics.SurfaceTexture;

import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;

class CRGLFrameRender extends CRGLBaseRender {
    byte[] mFrame = null;
    int mFrameWidth = 0;
    int mFrameHeight = 0;
    long mFrameTime = 0;

    CRGLFrameRender(VIDEO_FORMAT fmtType, SurfaceTexture surfaceTexture) {
        super(fmtType, surfaceTexture);
    }

    @Override
    protected void onRenderCreate() {
    }

    @Override
    protected void onRenderDestroy() {
        onClearRender();
    }

    @Override
    protected void onRendererSurface() {
    }

    @Override
    protected void onClearRender() {
        mFrame = null;
        mFrameWidth = 0;
        mFrameHeight = 0;
    }

    @Override
    protected void onUpdateRenderFrame(byte[] data, int width, int height, long frameTime) {
        mFrame = data;
        mFrameWidth = width;
        mFrameHeight = height;
        mFrameTime = frameTime;
    }
}
