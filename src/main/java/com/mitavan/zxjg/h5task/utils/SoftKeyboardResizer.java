/*
 * Shrinks an activity's content view when the soft keyboard covers part of the window. attach
 * registers a global layout listener on the first child of the content frame. On each layout pass
 * it compares the visible window height with the root view height and sets the child's height to
 * the visible height or back to MATCH_PARENT. The static enabled flag switches this on or off for
 * every attached activity at once.
 */
package com.mitavan.zxjg.h5task.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {

  /**
   * Checked on every layout pass; while false, heights are left as they are and lastVisibleHeight
   * is not updated.
   */
  public static boolean enabled = true;


  /**
   * The instance needs no reference kept; the listener registered on the view tree holds it for as
   * long as the view lives.
   */
  public static void attach(Activity activity) {
    new SoftKeyboardResizer(activity);
  }

  private FrameLayout.LayoutParams contentParams;
  /**
   * Starts at 0, so the first layout pass always recomputes the height.
   */
  private int lastVisibleHeight;
  private View contentView;

  private SoftKeyboardResizer(Activity activity) {
    FrameLayout content = activity.findViewById(android.R.id.content);
    contentView = content.getChildAt(0);
    // The listener must be added before any layout pass fires; contentParams is read right after
    // in the same call, so it is set before the listener can run.
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> onLayoutChanged());
    contentParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
  }

  /**
   * Height of the part of the window not covered by system windows such as the keyboard.
   */
  private int getVisibleHeight() {
    Rect r = new Rect();
    contentView.getWindowVisibleDisplayFrame(r);
    return r.bottom - r.top;
  }

  private void onLayoutChanged() {
    if (!enabled) return;
    int visibleHeight = getVisibleHeight();
    // Skips work when the visible height has not changed, which also stops the requestLayout below
    // from looping through the listener.
    if (visibleHeight != lastVisibleHeight) {
      int rootViewHeight = contentView.getRootView().getHeight();
      int heightDifference = rootViewHeight - visibleHeight;
      // A covered area over a quarter of the root height counts as the keyboard being open; for
      // example root 2000 and visible 1200 gives 800, over 500, while visible 1900 gives 100, so
      // MATCH_PARENT is restored.
      if (heightDifference > (rootViewHeight / 4)) {
        // This equals visibleHeight, so in the example the content is set to 1200 pixels.
        contentParams.height = rootViewHeight - heightDifference;
      } else {
        contentParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
      }
      contentView.requestLayout();
      lastVisibleHeight = visibleHeight;
    }
  }

}
