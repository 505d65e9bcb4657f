/*
 * Activity base that hides the soft keyboard when a finger goes down outside the focused view.
 * dispatchTouchEvent checks each ACTION_DOWN with isTouchOutside, which tests the focused view
 * plus any views a subclass returns from getTouchableViews. On an outside touch it clears focus
 * and calls hideKeyboard. Every event is still passed on to the normal dispatch.
 */
package com.ellevik.scannerhd;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.file.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class KeyBoardControlActi extends BaseActivity {

  // 键盘遮挡控制，默认都控制，子类可以控制
  protected boolean keyboardControlEnabled = true;

  /**
   * Reused scratch list, rebuilt on each isTouchOutside call.
   */
  private List<View> touchableViews = new ArrayList<>();

  public static Boolean hideKeyboard(Context context, View touchableView) {
    InputMethodManager inputMethodManager =
        (InputMethodManager) context.getApplicationContext()
            .getSystemService(INPUT_METHOD_SERVICE);

    if (inputMethodManager != null) {
      return inputMethodManager.hideSoftInputFromWindow(touchableView.getWindowToken(), 0);
    }
    return false;
  }

  /**
   * The default adds no extra views; subclasses return views whose taps keep the keyboard open.
   */
  protected List<View> getTouchableViews() {
    return null;
  }

  public boolean isTouchOutside(View focusView, MotionEvent event) {
    touchableViews.clear();
    List<View> touchableViews = getTouchableViews();
    if (CollectionUtils.isNotEmpty(touchableViews)) {
      this.touchableViews.addAll(touchableViews);
    }
    touchableViews = this.touchableViews;
    // The focused view is checked first; a null one is skipped in the loop.
    touchableViews.add(0, focusView);

    for (View view : touchableViews) {
      if (view == null) continue;

      int[] location = {0, 0};
      view.getLocationInWindow(location);
      int left = location[0], top = location[1];
      int bottom = top + view.getHeight();
      int right = left + view.getWidth();
      // Bounds are strict: a view at left 10 with width 100 spans 10 to 110, so x = 110 counts as
      // outside.
      if (event.getX() > left && event.getX() < right
          && event.getY() > top && event.getY() < bottom) {
        // 触点落在该视图内，不算外部点击
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (!keyboardControlEnabled) {
      return super.dispatchTouchEvent(ev);
    }

    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      View v = this.getCurrentFocus();
      if (isTouchOutside(v, ev) && v != null) {
        v.clearFocus();
        KeyBoardControlActi.hideKeyboard(this, v);
      }
    }
    return super.dispatchTouchEvent(ev);
  }
}
