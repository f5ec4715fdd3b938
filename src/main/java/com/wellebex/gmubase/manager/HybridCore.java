/*
 * Holds the framework's shared runtime state as a process singleton: the application context, a
 * PageManager that follows every activity's lifecycle, and the listeners told when the app moves
 * between foreground and background. init must run with the Application before current-activity
 * tracking or state events work, because only then are the callbacks registered.
 */
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.wellebex.gmubase.Interface.IAPPStateListener;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.message.net.H5Application;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GMU 框架核心：应用上下文、前台页面、应用前后台状态、配置
 */
public class HybridCore {
    private static HybridCore instance;
    /**
     * A placeholder until init replaces it; it is never registered, so before init
     * getCurrentActivity returns null and no state events fire.
     */
    private PageManager mPageManager = new PageManager();
    /**
     * Copy-on-write, so a listener may add or remove listeners while PageManager loops over the
     * list.
     */
    private final List<IAPPStateListener> mAppStateListeners = new CopyOnWriteArrayList<>();

    public static synchronized HybridCore getInstance() {
        if (instance == null) {
            instance = new HybridCore();
        }
        return instance;
    }

    public Context getContext() {
        return H5Application.getInstance();
    }

    /** Called by the Application once it is created: from then on the page manager follows its activities. */
    public void init(Application application) {
        mPageManager = new PageManager();
        application.registerActivityLifecycleCallbacks(mPageManager);
    }

    public PageManager getPageManager() {
        return mPageManager;
    }

    public Activity getCurrentActivity() {
        return mPageManager.getCurrentActivity();
    }

    /** Saves a config value; null removes it. */
    public void writeConfig(String key, String value) {
        SharedPreferencesManager.setPreferenceValue(key, value);
    }

    public void addAppStateListener(IAPPStateListener listener) {
        if (!mAppStateListeners.contains(listener)) {
            mAppStateListeners.add(listener);
        }
    }

    public void removeAppStateListener(IAPPStateListener listener) {
        mAppStateListeners.remove(listener);
    }

    /**
     * Keeps the activity in front (the last one created or resumed) and counts started activities:
     * the count falling to 0 sends the app to the background, rising from 0 brings it back.
     */
    public class PageManager implements Application.ActivityLifecycleCallbacks {
        private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);
        /**
         * Activities between onStart and onStop; e.g. A starts (1), B starts (2), A stops (1), B
         * stops (0) sends the app to the background, and the next start (1) brings it back.
         */
        private int mStartedCount;
        /**
         * Starts false, so the first activity start after launch raises no foreground event; only
         * an earlier background event makes one.
         */
        private boolean mInBackground;

        public Activity getCurrentActivity() {
            return mCurrentActivity.get();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mCurrentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mStartedCount++;
            if (mStartedCount == 1 && mInBackground) {
                mInBackground = false;
                for (IAPPStateListener listener : mAppStateListeners) {
                    listener.onEnterForeground();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mCurrentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartedCount--;
            // A stop caused by rotation or another configuration change does not count as leaving,
            // so no background event goes out, and the rebuilt activity's start finds the flag
            // still false and sends none either.
            if (mStartedCount == 0 && !activity.isChangingConfigurations()) {
                mInBackground = true;
                for (IAPPStateListener listener : mAppStateListeners) {
                    listener.onAPPEnterBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is the one held, so a newer page's
            // reference survives an older page being destroyed.
            if (mCurrentActivity.get() == activity) {
                mCurrentActivity.clear();
            }
        }
    }
}
