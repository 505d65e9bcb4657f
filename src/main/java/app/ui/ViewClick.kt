package app.ui

import android.view.View
import app.file.ClickUtils

/**
 * 为 View 设置带防抖的点击事件
 */
fun View.setThrottledClickListener(clickAction: (View) -> Unit) {
    this.setOnClickListener {
        dispatchClick(clickAction, it)
    }
}

/**
 * 内部点击回调分发，不对外暴露
 */
private fun dispatchClick(clickAction: (View) -> Unit, view: View) {
    // Clicks refused by ClickUtils are dropped, not deferred.
    if (!ClickUtils.isFastClick()) {
        clickAction(view)
    }
}
