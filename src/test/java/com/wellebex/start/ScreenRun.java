package com.wellebex.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.model.Session;
import com.wellebex.main.activity.HsMainActivity;
import com.wellebex.stubs.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Run by StartApp: opens the named screen, prints its view tree and writes target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRun {

    @Test
    public void show() throws Exception {
        StandInServers.startAll();
        String screen = System.getProperty("start.screen", "");
        Intent intent = new Intent();
        // Each line is split at its first '=' only, so a value may itself contain '='. A line with
        // no '=' or starting with '=' is skipped; this includes the empty trailing line.
        for (String kv : System.getProperty("start.extras", "").split("\n")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                intent.putExtra(kv.substring(0, i), kv.substring(i + 1));
            }
        }
        // The trade login lies outside this app: the extras session_account, session_password,
        // session_branch_no, session_trade_server and session_account_type give the session.
        if (intent.hasExtra("session_account")) {
            String password = intent.getStringExtra("session_password");
            // A missing password becomes an empty string; the other session fields are passed on
            // as null when absent.
            Session session = new Session(intent.getStringExtra("session_account"), password == null ? "" : password);
            session.setBranchNo(intent.getStringExtra("session_branch_no"));
            session.setTradeServer(intent.getStringExtra("session_trade_server"));
            session.setAccountType(intent.getStringExtra("session_account_type"));
            HsConfiguration.getInstance().getSessionManager().setCurrentSession(session);
        }
        Class<? extends Activity> cls = HsMainActivity.class;
        // findActivity returns null when no candidate class is an Activity, so the name is then
        // used as a page id.
        Class<?> named = screen.isEmpty() ? null : findActivity(screen);
        if (named != null) {
            cls = named.asSubclass(Activity.class);
        } else if (!screen.isEmpty()) {
            intent.putExtra("page_id", screen);
        }
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls);
        Activity activity = open(cls, intent);
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        // Only one hop is followed. next is read again from the shown activity so that the Started
        // line reports what that screen started.
        if (named == null && !screen.isEmpty() && next != null && next.getComponent() != null) {
            // the launcher started the Activity that the page id names: show that screen
            activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName() + " title=" + activity.getTitle());
        print(root, 0);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on the screen:");
            print(dialog.getWindow().getDecorView(), 1);
        }
        if (next != null) {
            System.out.println("Started: " + next);
        }
        // createBitmap rejects a zero width or height, which a root that was never laid out would
        // have, so each is raised to at least 1.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File png = new File("target/screen.png");
        // Creates target when it is missing, so the stream can open.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    private static Activity open(Class<? extends Activity> cls, Intent intent) throws InterruptedException {
        // After setup, 20 rounds of advancing the looper clock by 100 ms and sleeping 50 ms (about
        // 1 s of wall time) give background loads time to post their results.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return activity;
    }

    private static Class<?> findActivity(String name) {
        // The empty prefix comes first so that a fully qualified name works as given. The first
        // prefix that yields an Activity subclass wins.
        String[] packages = {"", "com.wellebex.main.activity.", "com.wellebex.main.hyqh.activity.",
                "com.wellebex.setting.activity.", "com.wellebex.obmbase.activity.",
                "com.wellebex.qualerex.activity."};
        for (String p : packages) {
            try {
                Class<?> c = Class.forName(p + name);
                if (Activity.class.isAssignableFrom(c)) {
                    return c;
                }
            } catch (ClassNotFoundException | NoClassDefFoundError ignored) {
                // try the next package
            }
        }
        return null;
    }

    private static void print(View v, int depth) {
        // Both INVISIBLE and GONE views are skipped, together with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for an id that has no resource entry; the line then
                // keeps only the class name.
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
                // an id with no name
            }
        }
        // Text is printed only when it is non-empty, and a WebView's URL only once one is loaded.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof WebView && ((WebView) v).getUrl() != null) {
            sb.append(" url=").append(((WebView) v).getUrl());
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), depth + 1);
            }
        }
    }
}
