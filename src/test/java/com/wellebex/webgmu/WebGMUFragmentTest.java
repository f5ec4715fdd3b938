/*
 * Robolectric tests of WebGMUFragment, driven through the Robolectric shadows of its WebViews. One
 * test uses the fragment that ObmActivity hosts under the tag "example". The others use host(),
 * which adds the fragment to a plain FragmentActivity with a GmuConfig built from inputParams. The
 * tests cover lifecycle scripts, the error page and its JavaScript interface, the file chooser
 * with the camera permission, the answer to the back script, title display and saving, and loading
 * from a synced offline pack.
 */
package com.wellebex.webgmu;

import static com.wellebex.servicegmu.UpdateTestSupport.onWifi;
import static com.wellebex.servicegmu.UpdateTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.message.net.H5Application;
import com.wellebex.obmbase.activity.ObmActivity;
import com.wellebex.servicegmu.OfflineUpdateManager;
import com.wellebex.stubs.StandInLightGateway;
import com.wellebex.update.H5OfflinePackManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.HashMap;

/** The web-page fragment in ObmActivity, and the rules its helpers rest on (in a plain host). */
@RunWith(RobolectricTestRunner.class)
public class WebGMUFragmentTest {
    /**
     * Only the prefix is compared, because the foreground call carries arguments these tests don't
     * check.
     */
    private static final String FOREGROUND = "javascript:try{ LightJSBridge.AppWillEnterForeground(";
    /**
     * Expected as the last loaded URL both after setup and after a reload from the error page.
     */
    private static final String RELOAD = "javascript:window.location.reload( true )";

    /**
     * Wraps inputParams as {"config":{"inputParams":...}} and stores isPage under
     * "bundle_key_is_page". commitNow adds the fragment synchronously, so its view and mWebView
     * exist as soon as this returns.
     */
    private static WebGMUFragment host(ActivityController<? extends FragmentActivity> controller,
                                       boolean isPage, JSONObject inputParams) throws Exception {
        JSONObject config = new JSONObject().put("config", new JSONObject().put("inputParams", inputParams));
        Bundle bundle = new Bundle();
        bundle.putBoolean("bundle_key_is_page", isPage);
        bundle.putParcelable("bundle_key_gmu_config", new GmuConfig(config));
        WebGMUFragment fragment = new WebGMUFragment();
        fragment.setArguments(bundle);
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "page").commitNow();
        return fragment;
    }

    /**
     * setup() drives the activity through create, start and resume.
     */
    private static ActivityController<FragmentActivity> plainHost() {
        return Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    /**
     * Runs the tasks posted to the main looper. The tests call this after JavaScript-interface
     * calls and script callbacks, before checking what those calls produced.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The chooser parameters give a single accept type in MODE_OPEN with capture off. The fragment
     * is expected to pick its action from the accept type alone.
     */
    private static WebChromeClient.FileChooserParams accepting(final String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{type};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        };
    }

    @Test
    public void w1PageInObmActivity() throws Exception {
        ActivityController<ObmActivity> controller = Robolectric.buildActivity(ObmActivity.class).setup();
        ObmActivity activity = controller.get();
        WebGMUFragment fragment = (WebGMUFragment) activity.getSupportFragmentManager().findFragmentByTag("example");
        ShadowWebView page = shadowOf(fragment.mWebView);
        assertEquals("https://www.baidu.com/", fragment.mUrl);
        // After setup the last load is the reload script, not mUrl itself.
        assertEquals(RELOAD, page.getLastLoadedUrl());

        // Pausing and stopping must send the background script, and starting and resuming must
        // send the foreground one.
        controller.pause().stop();
        assertEquals("javascript:try{LightJSBridge.AppDidEnterBackground();}catch(e){}", page.getLastLoadedUrl());
        controller.start().resume();
        assertTrue(page.getLastLoadedUrl().startsWith(FOREGROUND));

        // The -2 error must create mErrorPage, which loads the bundled error asset.
        page.getWebViewClient().onReceivedError(fragment.mWebView, -2, "net::ERR_NAME_NOT_RESOLVED", fragment.mUrl);
        // The view is kept here because reloadCurrentPage later sets mErrorPage to null.
        View errorView = fragment.mErrorPage;
        ShadowWebView error = shadowOf(fragment.mErrorPage);
        assertEquals("file:///android_asset/hlwg_error.html", error.getLastLoadedUrl());
        WebGMUFragmentErrorJsInterface errorJs = (WebGMUFragmentErrorJsInterface) error.getJavascriptInterface("ErrorPage");
        // The interface answers through callbackFromNative with the callback id "7". The JSON
        // carries gmuErrorCode "1" and the WebView's error code and description, and the answer is
        // checked only after idle().
        errorJs.getErrorInfo("7");
        idle();
        assertEquals("LightJSBridge.callbackFromNative('7',{\"gmuErrorCode\":\"1\",\"sysErrorCode\":\"-2\","
                + "\"sysErrorMsg\":\"net::ERR_NAME_NOT_RESOLVED\"})", error.getLastEvaluatedJavascript());
        // The page reports it has finished first. reloadCurrentPage is then expected to hide the
        // error view, clear mErrorPage and send the reload script.
        page.getWebViewClient().onPageFinished(fragment.mWebView, "about:blank");
        errorJs.reloadCurrentPage();
        idle();
        assertEquals(View.GONE, errorView.getVisibility());
        assertNull(fragment.mErrorPage);
        assertEquals(RELOAD, page.getLastLoadedUrl());

        WebChromeClient chrome = page.getWebChromeClient();
        assertFalse(chrome.onShowFileChooser(fragment.mWebView, null, accepting("image/*")));
        assertTrue(chrome.onShowFileChooser(fragment.mWebView, null, accepting("video/*")));
        ((PermissionsHelper.RequestFragment) activity.getSupportFragmentManager().findFragmentByTag("PermissionsHelper"))
                .onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("缺少相机权限!", ShadowToast.getTextOfLatestToast());
        // With the camera granted, a second request starts ACTION_VIDEO_CAPTURE for a result. The
        // returned data Uri must reach the chooser's callback.
        shadowOf(H5Application.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        // A one-slot array, because the lambda can only capture an effectively final variable.
        final Uri[][] chosen = new Uri[1][];
        chrome.onShowFileChooser(fragment.mWebView, value -> chosen[0] = value, accepting("video/*"));
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        shadowOf(activity).receiveResult(capture, FragmentActivity.RESULT_OK, new Intent().setData(Uri.parse("content://video/1")));
        assertEquals(Uri.parse("content://video/1"), chosen[0][0]);

        // The back button evaluates BACK_SCRIPT. Here the WebView can't go back (the shadow's
        // default), so the answer "true" finishes the activity.
        fragment.getHeader().getBackBtn().performClick();
        assertEquals(WebGMUFragment.BACK_SCRIPT, page.getLastEvaluatedJavascript());
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleShownUnlessCustomOrPreloadingAndSavedUnlessCustom() throws Exception {
        // Case 0 has no configured title, so the page title is both shown and saved. Case 1 has a
        // custom title, which is shown while the page title is not saved. In case 2 the fragment
        // is hidden, so the header stays empty but the page title is still saved.
        String[] shown = {"行情", "自定义", ""};
        boolean[] saved = {true, false, true};
        for (int i = 0; i < shown.length; i++) {
            JSONObject inputParams = new JSONObject().put("startPage", "https://news.example.com/");
            if (i == 1) {
                inputParams.put("title", "自定义");
            }
            ActivityController<FragmentActivity> controller = plainHost();
            WebGMUFragment fragment = host(controller, true, inputParams);
            if (i == 2) {
                controller.get().getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
            }
            shadowOf(fragment.mWebView).getWebChromeClient().onReceivedTitle(fragment.mWebView, "行情");
            // The parcelled GmuConfig is read as its first string, and the test looks for the
            // saved title in it.
            Parcel parcel = Parcel.obtain();
            ((GmuConfig) fragment.getArguments().getParcelable("bundle_key_gmu_config")).writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            assertEquals(saved[i], parcel.readString().contains("\"title\":\"行情\""));
            // Header child 1 is the title text.
            assertEquals(shown[i], ((TextView) fragment.getHeader().getChildAt(1)).getText().toString());
        }
    }

    @Test
    public void backAnswerOtherThanTrueIsIgnored() throws Exception {
        ActivityController<FragmentActivity> controller = plainHost();
        WebGMUFragment fragment = host(controller, true, new JSONObject().put("startPage", "https://news.example.com/"));
        // The answers "false" and "null" must leave the activity running.
        for (String answer : new String[]{"false", "null"}) {
            fragment.getHeader().getBackBtn().performClick();
            shadowOf(fragment.mWebView).getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
            idle();
        }
        assertFalse(controller.get().isFinishing());
        // Once the WebView can go back, "true" triggers exactly one goBack and does not finish the
        // activity.
        shadowOf(fragment.mWebView).setCanGoBack(true);
        fragment.getHeader().getBackBtn().performClick();
        shadowOf(fragment.mWebView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        idle();
        assertEquals(1, shadowOf(fragment.mWebView).getGoBackInvocations());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void syncPackLoadsOnlyOnceItsBroadcastArrives() throws Exception {
        StandInLightGateway.start();
        // Starts from an empty widget map and simulates Wi-Fi, so fullPackUpdate installs the news
        // pack.
        H5OfflinePackManager.getInstance().setWidgetMap(new HashMap<String, String>());
        onWifi();
        try {
            // the full refresh installs news (Wi-Fi) and lists trade as synced when its page opens
            new OfflineUpdateManager().fullPackUpdate();
            String local = "file://" + OfflineUpdateManager.StreamDirectory;
            waitFor(() -> new File(OfflineUpdateManager.StreamDirectory + "/news/1.0.0/index.html").exists());
            // With isPage false, a news start page is mapped to the installed local file, and its
            // "?tab=2" query is kept.
            assertEquals(local + "/news/1.0.0/index.html?tab=2", host(plainHost(), false,
                    new JSONObject().put("startPage", "https://news.vhost.light.com/index.html?tab=2")).mUrl);
            WebGMUFragment fragment = host(plainHost(), false,
                    new JSONObject().put("startPage", "https://trade.vhost.light.com/index.html"));
            // The trade pack isn't synced yet, so the loading view shows and nothing loads until
            // isSyncFinish becomes true. After that the local trade index loads.
            assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.hlwg_mp_loading_view).getVisibility());
            assertNull(shadowOf(fragment.mWebView).getLastLoadedUrl());
            waitFor(() -> fragment.isSyncFinish);
            assertEquals(local + "/trade/1.0.0/index.html", shadowOf(fragment.mWebView).getLastLoadedUrl());
        } finally {
            // Puts the widget map back to null even when an assertion fails.
            H5OfflinePackManager.getInstance().setWidgetMap(null);
        }
    }
}
