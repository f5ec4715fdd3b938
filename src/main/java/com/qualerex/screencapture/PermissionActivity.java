package com.qualerex.screencapture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks the user for the screen-capture permission with the intent ScreenCapture prepared, hands
 * the answer to ScreenCapture and closes.
 */
public class PermissionActivity extends Activity {
    static Intent mScreenCaptureIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(mScreenCaptureIntent, ScreenCapture.REQUEST_MEDIA_PROJECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ScreenCapture.getInstance().onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
