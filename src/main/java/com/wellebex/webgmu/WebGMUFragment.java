/*
 * Hosts one H5 page in a WebView under an optional navigation header, loading either the start
 * page's installed offline pack or the start page itself. onCreate reads the required arguments
 * and joins the app-state listeners. onCreateView builds the header, content and WebView, then
 * runs WebGMUFragmentSyncRunnable in place. mSyncOfflinePackReceiver loads the start page once a
 * sync result for this page's pack key arrives, and sets the isSyncFinish flag that needSyncLoad
 * reports. Load errors lay an error page over the content, and onDestroy removes the listener and
 * the receiver.
 */
package com.wellebex.webgmu;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.widget.NavBarLayout;
import com.wellebex.update.H5OfflinePackManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 承载一个 H5 页面的 Fragment。参数：bundle_key_need_cache（WebView 是否使用缓存）、
 * bundle_key_is_page（是否作为带导航栏的独立页面）、bundle_key_gmu_config（GmuConfig，其
 * inputParams 中的 startPage 为起始页）。起始页的离线包需要同步时，先显示加载页，等离线包
 * 更新广播到达后再加载。
 */
public class WebGMUFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag used when save2GmuConfig logs a failure.
     */
    static final String TAG = "WebGMUFragment";
    /** 页面加载失败时的错误页（assets 中），以 ErrorPage 调用 WebGMUFragmentErrorJsInterface */
    static final String ERROR_PAGE_URL = "file:///android_asset/hlwg_error.html";
    /** 错误页的 gmuErrorCode：页面加载失败 */
    static final String GMU_ERROR_LOAD_PAGE = "1";
    /**
     * Request code of the video capture; onActivityResult answers the file chooser only for this
     * code.
     */
    static final int REQUEST_RECORD_VIDEO = 1001;
    /** 询问页面是否由原生处理返回；页面没有 LightJSBridge 时按 true 处理 */
    static final String BACK_SCRIPT = "try{LightJSBridge.onBackPressed();}catch(e){true;}";

    WebView mWebView;
    WebView mErrorPage;
    /**
     * Time of the last onPause, or of construction until the first pause; other classes of this
     * package can read it.
     */
    long mPauseTime = System.currentTimeMillis();
    boolean isUseCustomTitle;
    String mAcceptType;
    /**
     * Created with the fragment, so the same client, with its pending clearHistory flag, serves
     * the WebView for its whole life.
     */
    MyWebViewClient myWebViewClient = new MyWebViewClient();
    JSONObject mInputParam;
    /**
     * False until the sync receiver gets a nonzero result for this page's pack key.
     */
    boolean isSyncFinish;
    OfflineUpadteBroadcastManager offlineUpadteBroadcastManager;
    String mUrl;
    private GmuConfig mGmuConfig;
    private boolean mIsPage;
    private NavBarLayout mHeader;
    private FrameLayout mContent;
    private View mLoadingView;
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Final, so the very instance added in onCreate is the one removed in onDestroy.
     */
    private final WebGMUFragmentAppStateListener mAppStateListener = new WebGMUFragmentAppStateListener(this);

    /** 起始页离线包的同步结果（虚拟域名 -> 1 成功 / -1 失败）到达后加载页面 */
    BroadcastReceiver mSyncOfflinePackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getIntExtra defaults to 0, so a broadcast with no extra under this page's key, such
            // as one reporting another pack, is ignored. So is any broadcast that arrives before
            // the WebView exists. Both 1 and -1 go on to load, because getLocalUrl falls back to
            // the start page itself when no pack folder is installed.
            if (intent.getIntExtra(getPackKey(), 0) == 0 || mWebView == null) {
                return;
            }
            isSyncFinish = true;
            // Recomputed here because the sync may have just installed the pack folder that
            // getLocalUrl looks for.
            mUrl = getStartPageUrl();
            loadUrl(mUrl);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set, and the GMU config must carry input parameters; onCreate
        // reads both with no null check.
        Bundle arguments = getArguments();
        mIsPage = arguments.getBoolean("bundle_key_is_page");
        mGmuConfig = arguments.getParcelable("bundle_key_gmu_config");
        mInputParam = mGmuConfig.getInputParams();
        // Only the key's presence counts, so an empty title still counts as a custom title.
        isUseCustomTitle = mInputParam.has("title");
        HybridCore.getInstance().addAppStateListener(mAppStateListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mHeader = new NavBarLayout(getContext());
        mHeader.getBackBtn().setOnClickListener(this);
        // Shown only when the fragment is a standalone page; when embedded, the header is GONE and
        // takes no space.
        mHeader.setVisibility(mIsPage ? View.VISIBLE : View.GONE);
        if (isUseCustomTitle) {
            // setTitle needs mHeader, so it has to come after the header is built.
            setTitle(mInputParam.optString("title"));
        }
        root.addView(mHeader);
        // Inflated without attaching, so the layout's own params are kept, then added below the
        // header.
        root.addView(inflater.inflate(R.layout.hlwg_activity, root, false));
        mContent = root.findViewById(R.id.hlwg_activity_content);
        mWebView = new WebView(getContext());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_DEFAULT lets the WebView use its cache, while LOAD_NO_CACHE always goes to the
        // network.
        settings.setCacheMode(getArguments().getBoolean("bundle_key_need_cache")
                ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(myWebViewClient);
        mWebView.setWebChromeClient(new WebGMUFragmentChromeClient(this));
        mContent.addView(mWebView);
        // Runs synchronously on the current thread, unlike reloadH5, which posts the same
        // runnable.
        new WebGMUFragmentSyncRunnable(this).run();
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPauseTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        HybridCore.getInstance().removeAppStateListener(mAppStateListener);
        // LocalBroadcastManager ignores the unregister when the receiver was never registered, so
        // this holds whether or not a sync was awaited.
        LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext()).unregisterReceiver(mSyncOfflinePackReceiver);
        super.onDestroy();
    }

    public boolean isPage() {
        return mIsPage;
    }

    /** A page loading while its fragment is hidden is preloading. */
    public boolean isPreLoad() {
        return isHidden();
    }

    public NavBarLayout getHeader() {
        return mHeader;
    }

    public void setTitle(String title) {
        mHeader.setTitle(title);
    }

    public void save2GmuConfig(String key, String value) {
        try {
            // A JSON failure is only logged, and the caller is not told that the value was not
            // saved.
            mGmuConfig.setValue(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    /** The pack key (virtual domain) of the start page. */
    String getPackKey() {
        // Empty when the start page is missing or has no host.
        return H5OfflinePackManager.getInstance().getPackKeyByStartPage(mInputParam.optString("startPage"));
    }

    /** Whether loading still waits for the start page's offline pack. */
    boolean needSyncLoad() {
        return !isSyncFinish;
    }

    /** The URL to load: the start page of the input parameters, inside its installed offline pack if any. */
    String getStartPageUrl() {
        return H5OfflinePackManager.getInstance().getLocalUrl(mInputParam.optString("startPage"));
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /** Reloads the page, on the UI thread (the error page calls this from its JavaScript). */
    void reloadH5() {
        // Posting to the WebView's handler runs the reload on the UI thread after the current
        // task, whatever thread calls this.
        mWebView.post(new WebGMUFragmentSyncRunnable(this));
    }

    /** Shows the loading view, its three dots blinking in turn, until the page has loaded. */
    void processPageStartedAnimation() {
        // Built once on first use and afterwards only shown again, so repeated page starts do not
        // stack loading views.
        if (mLoadingView == null) {
            mLoadingView = LayoutInflater.from(getContext()).inflate(R.layout.hswg_mp_loading_view, mContent, false);
            ((TextView) mLoadingView.findViewById(R.id.tv_title)).setText(
                    getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()));
            // Added last to the FrameLayout content, so it is drawn above the WebView until
            // onPageFinished hides it.
            mContent.addView(mLoadingView);
        }
        mLoadingView.setVisibility(View.VISIBLE);
        // Each dot fades from full to 0.2 opacity over 600 ms and back again, forever. Start
        // offsets of 0, 200 and 400 ms put the three dots out of step.
        int[] dots = {R.id.dot1, R.id.dot2, R.id.dot3};
        for (int i = 0; i < dots.length; i++) {
            Animation blink = new AlphaAnimation(1f, 0.2f);
            blink.setDuration(600);
            blink.setStartOffset(i * 200);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            mLoadingView.findViewById(dots[i]).startAnimation(blink);
        }
    }

    /** The header's back button asks the page first; its answer goes to WebGMUFragmentBackRunnable. */
    @Override
    public void onClick(View v) {
        // The script's result arrives as the JSON text of its last value, for example "true" when
        // the bridge is missing. It is posted to the WebView so that WebGMUFragmentBackRunnable
        // runs on the UI thread.
        if (v == mHeader.getBackBtn()) {
            mWebView.evaluateJavascript(BACK_SCRIPT, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    mWebView.post(new WebGMUFragmentBackRunnable(WebGMUFragment.this, value));
                }
            });
        }
    }

    /** The default handling of a header click: back goes back in the page's history, else leaves. */
    static void defaultOnClick(WebGMUFragment fragment, View view) {
        // Any view other than the back button is ignored; once the page history is used up,
        // leaving goes through the activity's own back handling.
        if (view == fragment.mHeader.getBackBtn()) {
            if (fragment.mWebView.canGoBack()) {
                fragment.mWebView.goBack();
            } else {
                fragment.getActivity().onBackPressed();
            }
        }
    }

    /** A file chooser for video/* records a video once the camera permission is granted. */
    boolean openFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        String[] acceptTypes = params.getAcceptTypes();
        // An empty accept list becomes "", which is not video, so the chooser is declined.
        mAcceptType = acceptTypes.length > 0 ? acceptTypes[0] : "";
        // false means no callback was kept and the chooser is left to the caller; true means the
        // callback is kept and will be answered.
        if (!"video/*".equals(mAcceptType)) {
            return false;
        }
        // Held until onActivityResult answers it and clears it.
        mFilePathCallback = callback;
        // Recording starts only from WebGMUFragmentPermissionCallback, after the camera permission
        // check.
        PermissionsHelper.checkPermission(getActivity(), new String[]{Manifest.permission.CAMERA},
                new WebGMUFragmentPermissionCallback(this));
        return true;
    }

    void recordVideo() {
        startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_RECORD_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECORD_VIDEO && mFilePathCallback != null) {
            // A cancelled capture, or one with no data, gives null, and null is passed on so the
            // page's chooser ends with no file.
            Uri video = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            mFilePathCallback.onReceiveValue(video == null ? null : new Uri[]{video});
            // Cleared so that a later result for the same request code cannot answer the chooser
            // twice.
            mFilePathCallback = null;
        }
    }

    /** Shows the error page over the page, with the error for its getErrorInfo. */
    void showErrorPage(int errorCode, String description) {
        // A separate WebView with JavaScript enabled, so the page's own WebView and its state stay
        // beneath it.
        mErrorPage = new WebView(getContext());
        mErrorPage.getSettings().setJavaScriptEnabled(true);
        // The error page's script reaches this object as ErrorPage. It holds the fixed
        // gmuErrorCode, the WebView error code as text, and the description.
        mErrorPage.addJavascriptInterface(new WebGMUFragmentErrorJsInterface(this, GMU_ERROR_LOAD_PAGE,
                String.valueOf(errorCode), description), "ErrorPage");
        mContent.addView(mErrorPage);
        mErrorPage.loadUrl(ERROR_PAGE_URL);
    }

    /** The page's WebViewClient: clearHistory() drops the history once the next page has loaded. */
    class MyWebViewClient extends WebViewClient {
        /**
         * Set by clearHistory and consumed by the next onPageFinished only.
         */
        private boolean mClearHistory;

        void clearHistory() {
            mClearHistory = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mClearHistory) {
                mClearHistory = false;
                // Clearing once the page has finished leaves the page just loaded as the current
                // entry, with earlier entries dropped.
                view.clearHistory();
            }
            // Null until the first page start has built the loading view.
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // This overload reports errors with the platform's int codes, and the error page
            // receives that code as text.
            showErrorPage(errorCode, description);
        }
    }
}
