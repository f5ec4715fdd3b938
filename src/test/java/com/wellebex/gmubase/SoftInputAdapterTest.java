/*
 * Tests the soft-keyboard handling that PageBaseActivity sets up. The test changes the height the
 * shadow display reports and forces a relayout, which moves the bottom of the visible frame. It
 * then reads the base layout's FrameLayout params and the heights passed to the keyboard-state
 * listener. With ADJUST_RESIZE and a focused EditText, the bottom margin follows the gap. With a
 * focused WebView, the layout height follows the visible frame and is restored by
 * hideSoftInputWindow.
 */
package com.wellebex.gmubase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.wellebex.gmubase.widget.PageBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The soft-keyboard adapter that PageBaseActivity creates for its pages. */
@RunWith(RobolectricTestRunner.class)
public class SoftInputAdapterTest {
    private PageBaseActivity activity;
    private ShadowDisplay display;
    private FrameLayout.LayoutParams params;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PageBaseActivity.class).setup().get();
        display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        // The real height stays at 470 as the full screen. visibleBottom changes only the reported
        // height, so the keyboard height is the difference between the two.
        display.setRealHeight(470);
        // The params are read once. The later assertions pass only if the adapter changes values
        // on this same object.
        params = (FrameLayout.LayoutParams) activity.getBaseLayout().getLayoutParams();
    }

    private void focus(View view) {
        activity.setContentView(view);
        // Runs the pending layout so the view is attached before it requests focus.
        ShadowLooper.idleMainLooper();
        view.requestFocus();
        // The shadow's current focus is set directly, so the activity's getCurrentFocus returns
        // this view.
        shadowOf(activity).setCurrentFocus(view);
    }

    /** The visible frame's bottom moves to this height, as when a keyboard opens or closes. */
    private void visibleBottom(int bottom) {
        display.setHeight(bottom);
        activity.getWindow().getDecorView().requestLayout();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void keyboardHeightReportedOnceAndMarginFollowsTheFrame() {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        focus(new EditText(activity));
        final List<Integer> heights = new ArrayList<>();
        activity.setKeyBoardStateListener(heights::add);
        // A layout pass while the frame is still full reports nothing, so the first recorded
        // height can only come from the change below.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();

        visibleBottom(340);
        // This second global-layout event arrives with the same frame. Since the list still holds
        // one entry, an unchanged height is not reported again.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        // 470 − 340 = 130: one report, and the bottom margin takes the same value.
        assertEquals("[130]", heights.toString());
        assertEquals(130, params.bottomMargin);

        visibleBottom(470);
        // Back at 470, the relayout alone reports 0 and clears the margin.
        assertEquals("[130, 0]", heights.toString());
        assertEquals(0, params.bottomMargin);
    }

    @Test
    public void webViewPageShrinksAndHideRestoresTheFrozenHeight() {
        focus(new WebView(activity));
        // The layout's height before any keyboard opens, which hideSoftInputWindow must put back.
        int height = activity.getBaseLayout().getHeight();
        visibleBottom(200);
        // For a WebView the layout height itself follows the visible bottom of 200, rather than a
        // margin.
        assertEquals(200, params.height);

        activity.hideSoftInputWindow();
        // Runs anything that hideSoftInputWindow posted before the height is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(height, params.height);
    }
}
