/*
 * Drives ObmActivity together with its SelectDialog photo sheet, the CameraPhotoActivity camera
 * page and the ShowPictureActivity preview. Native graphics mode makes bitmaps really encode and
 * decode. The sheet is a singleton whose settings and image_base64 carry over from test to test,
 * so open() resets button type and max size each time. A picked or taken picture is stored in
 * image_base64 as base64 JPEG, and the preview is started for a result. Confirming the preview
 * passes the picture to the page's WebView as JSON and clears the stored value.
 */
package com.wellebex.obmbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.obmbase.activity.CameraPhotoActivity;
import com.wellebex.obmbase.activity.ObmActivity;
import com.wellebex.obmbase.activity.ShowPictureActivity;
import com.wellebex.obmbase.dialog.SelectDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/** The H5 host, its photo sheet, camera, gallery, preview and rotation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObmActivityTest {
    private ObmActivity obm;
    private final SelectDialog sheet = SelectDialog.getInstance();

    @Before
    public void open() {
        // A fresh host for every test, taken through create, start and resume.
        obm = Robolectric.buildActivity(ObmActivity.class).setup().get();
        // Button type 0 shows both the camera and the gallery button; 4096 is the max size unless
        // a test sets its own.
        sheet.setButtonType(0);
        sheet.setMaxSize(4096);
    }

    private WebView page() {
        return find(obm.getWindow().getDecorView());
    }

    /**
     * Depth-first search in child order that returns the first WebView found, or null when there
     * is none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    private Dialog showSheet() {
        sheet.showDialog(obm);
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper until the activity starts one for a result (background work may come first). */
    static ShadowActivity.IntentForResult awaitStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing started");
    }

    /** A picture of random pixels, which JPEG can hardly compress. */
    private static Bitmap noise(int width, int height) {
        int[] pixels = new int[width * height];
        // A fixed seed gives the same pixels every run; 0xFF000000 makes each pixel opaque with a
        // random RGB value.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap decode(String base64) {
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    static File jpegFile(File file, Bitmap bitmap) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the file large, which the size tests depend on.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * Opens the gallery from the sheet and expects ACTION_PICK with request code 0x63, which is
     * 99. It then answers with the file's Uri as if a picture had been chosen.
     */
    private void pick(File picture) throws Exception {
        showSheet().findViewById(R.id.btn_Gallery).performClick();
        ShadowActivity.IntentForResult pickRequest = shadowOf(obm).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pickRequest.intent.getAction());
        assertEquals(0x63, pickRequest.requestCode);
        shadowOf(obm).receiveResult(pickRequest.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void startPageInTheContainerAndFaceCancelToThePage() {
        // The fragment tagged "example" sits in the container and carries its config under
        // "bundle_key_gmu_config".
        Fragment fragment = obm.getSupportFragmentManager().findFragmentByTag("example");
        assertEquals(R.id.container, fragment.getId());
        GmuConfig config = fragment.getArguments().getParcelable("bundle_key_gmu_config");
        assertEquals("https://www.baidu.com/", config.getInputParams().optString("startPage"));
        // the start page is loaded (no offline pack to sync), then asked to reload itself
        assertEquals("javascript:window.location.reload( true )", shadowOf(page()).getLastLoadedUrl());

        // the face SDK's answer (808080 is above what a FragmentActivity may start with): only a
        // cancel is told to the page as one
        shadowOf(obm).callOnActivityResult(ObmActivity.BAIDU_FACE_REQUEST_CODE, Activity.RESULT_OK, null);
        // An OK result loads no cancel message; the later assertion expects code "5" JSON after a
        // cancel.
        assertFalse(shadowOf(page()).getLastLoadedUrl().contains("认证取消"));
        shadowOf(obm).callOnActivityResult(ObmActivity.BAIDU_FACE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(page()).getLastLoadedUrl(),
                shadowOf(page()).getLastLoadedUrl().contains("{\"code\":\"5\",\"info\":\"认证取消\",\"status\":\"\"}"));
    }

    @Test
    public void recreatedHostKeepsItsOneStartPage() {
        // After recreation there is still exactly one fragment and one child view in the
        // container.
        obm = Robolectric.buildActivity(ObmActivity.class).setup().recreate().get();
        assertEquals(1, obm.getSupportFragmentManager().getFragments().size());
        assertEquals(1, ((ViewGroup) obm.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void sheetShowsTheButtonsItsTypeAsksForAndCancelCloses() {
        // Indexed by button type: 0 shows both, 1 the gallery only, 2 the camera only; the visible
        // buttons are joined into one string to compare.
        String[] shown = {"camera gallery", "gallery", "camera"};
        for (int type = 0; type < 3; type++) {
            sheet.setButtonType(type);
            Dialog dialog = showSheet();
            String visible = (dialog.findViewById(R.id.btn_Camera).getVisibility() == View.VISIBLE ? "camera " : "")
                    + (dialog.findViewById(R.id.btn_Gallery).getVisibility() == View.VISIBLE ? "gallery" : "");
            assertEquals(shown[type], visible.trim());
            dialog.findViewById(R.id.btn_Cancel).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void cameraTakesThePhotoIntoFilePathAndOtherTypesOpenTheCameraPage() throws Exception {
        sheet.setPhotoType(1);
        sheet.setPicNo("7");
        sheet.setCameraType(0);
        showSheet().findViewById(R.id.btn_Camera).performClick();
        Intent started = shadowOf(obm).getNextStartedActivity();
        assertEquals(CameraPhotoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("picNo"));
        // The defaults passed to getIntExtra differ from the expected values, so these checks pass
        // only if the extras were really set.
        assertEquals(1, started.getIntExtra("photoType", 0));
        assertEquals(0, started.getIntExtra("cameraType", 1));
        String filePath = started.getStringExtra("filePath");
        assertTrue(filePath, filePath.endsWith("/takePictures/"));

        // On setup the camera page at once starts the system capture intent for a result.
        CameraPhotoActivity camera = Robolectric.buildActivity(CameraPhotoActivity.class, started).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Writes the photo a camera app would leave, at filePath plus picNo plus ".jpg". The OK
        // result then finishes the page and the host starts the preview with the picture at width
        // 64.
        jpegFile(new File(filePath, "7.jpg"), noise(64, 48));
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        assertEquals(ShowPictureActivity.class.getName(), awaitStarted(obm).intent.getComponent().getClassName());
        assertEquals(64, decode(sheet.image_base64).getWidth());

        // Photo type 2 opens HsMainActivity with page_id "zjcamaer" in place of the camera page,
        // and passes picNo and photoType along.
        sheet.setPhotoType(2);
        showSheet().findViewById(R.id.btn_Camera).performClick();
        started = shadowOf(obm).getNextStartedActivity();
        assertEquals("com.wellebex.main.activity.HsMainActivity", started.getComponent().getClassName());
        assertEquals("zjcamaer", started.getStringExtra("page_id"));
        assertEquals("7", started.getStringExtra("picNo"));
        assertEquals(2, started.getIntExtra("photoType", 0));
    }

    @Test
    public void galleryPictureIsPreviewedAndConfirmedToThePage() throws Exception {
        pick(jpegFile(File.createTempFile("small", ".jpg"), noise(80, 60)));
        ShadowActivity.IntentForResult preview = awaitStarted(obm);
        // The preview is started with request code 0x64, which is 100.
        assertEquals(0x64, preview.requestCode);
        String base64 = sheet.image_base64;
        ShowPictureActivity show = Robolectric.buildActivity(ShowPictureActivity.class, preview.intent).setup().get();
        ImageView shown = (ImageView) show.findViewById(R.id.hsobm_picture);
        assertEquals(80, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        // Confirm sets result code 1. Passing that result back to the host loads JSON with
        // image_base64, with each "/" escaped as "\/", and then empties image_base64.
        show.findViewById(R.id.hsobm_confirm).performClick();
        assertEquals(1, shadowOf(show).getResultCode());
        shadowOf(obm).receiveResult(preview.intent, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        assertTrue(shadowOf(page()).getLastLoadedUrl().contains("{\"image_base64\":\"" + base64.replace("/", "\\/") + "\"}"));
        assertEquals("", sheet.image_base64);
    }

    @Test
    public void sizeChoiceBetweenTheKbAndThePixelBound() throws Exception {
        File big = jpegFile(File.createTempFile("big", ".jpg"), noise(960, 800));
        // A 960 by 800 noise JPEG at quality 100 comes out above 1000 KB, which the assertion
        // guards.
        long kb = big.length() / 1024;
        assertTrue(kb + " KB", kb > 1000);
        // above 200 KB and up to maxSize: bound to maxSize/20 KB
        sheet.setMaxSize((int) kb + 100);
        pick(big);
        awaitStarted(obm);
        assertTrue(Base64.decode(sheet.image_base64, Base64.DEFAULT).length / 1024 <= (kb + 100) / 20);
        Bitmap zoomed = decode(sheet.image_base64);
        assertTrue(zoomed.getWidth() < 960);
        assertEquals(zoomed.getWidth() * 5 / 6, zoomed.getHeight(), 1);
        // above maxSize: bound to maxSize pixels
        sheet.setMaxSize(300);
        pick(big);
        awaitStarted(obm);
        assertEquals(300, decode(sheet.image_base64).getWidth());
        assertEquals(250, decode(sheet.image_base64).getHeight());
        // above maxSize KB but within maxSize pixels: not enlarged
        sheet.setMaxSize(1000);
        pick(big);
        awaitStarted(obm);
        assertEquals(960, decode(sheet.image_base64).getWidth());
    }

    @Test
    public void rotateTurnsTheShownPictureAndTheResult() throws Exception {
        // The sheet is seeded with a 60 by 40 picture zoomed through ImageUtil. The preview is
        // built with no intent, so it shows whatever image_base64 holds.
        sheet.setImage_base64(Base64.encodeToString(Base64.decode(
                com.wellebex.obmbase.util.ImageUtil.getZoomImageBase64(noise(60, 40), 200),
                Base64.DEFAULT), Base64.DEFAULT));
        ShowPictureActivity show = Robolectric.buildActivity(ShowPictureActivity.class).setup().get();
        ImageView shown = (ImageView) show.findViewById(R.id.hsobm_picture);
        show.findViewById(R.id.hsobm_rotate).performClick();
        // Rotating shows a progress dialog. The loop idles the main looper for up to about 10 s
        // until the dialog is dismissed.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
        // A 60 by 40 picture turned a quarter turn is 40 wide in the view and 60 high in the
        // stored result.
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        assertEquals(60, decode(sheet.image_base64).getHeight());
    }
}
