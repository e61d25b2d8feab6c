/*
 * Shrinks the activity's content view to the visible window height when that height changes, as
 * when the soft keyboard opens or closes. The constructor hooks a global layout listener onto the
 * first child of android.R.id.content. Each layout pass measures the visible display frame and,
 * when it differs from the last one, sets the child's height to it or back to the full root
 * height. Call assistActivity after setContentView, since that child must already exist.
 */
package com.elsatia.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/** 鍵盤出現時把畫面縮到可見的高度 */
public class WebviewResize {

    public static void assistActivity(Activity activity) {
        new WebviewResize(activity);
    }

    private FrameLayout.LayoutParams mFrameLayoutParams;
    private View mChildOfContent;
    private int mUsableHeightPrevious;

    private WebviewResize(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(() -> possiblyResizeChildOfContent());
        mFrameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != mUsableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A loss of over a quarter of the root height counts as the keyboard. With a 1920 px
            // root, a visible height of 1000 (difference 920 > 480) gives height 1000. A visible
            // height of 1800 (difference 120) restores 1920.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                mFrameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                mFrameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            // Remembering the height stops the layout pass that requestLayout triggers from
            // resizing again.
            mUsableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
