/*
 * Bottom navigation bar with two selectable tabs and a center action button, inflated into itself.
 * A tab tap first updates the selected state across the tracked tab list and then forwards to the
 * registered MenuClickListener, while the button only forwards. setSelected lets callers sync the
 * highlight without firing any callback.
 */
package com.ellevik.scannerhd.audio.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.ui.setThrottledClickListener
import com.ellevik.scannerhd.scanner.R

class AudioBottomNav @JvmOverloads constructor(
        var mContext: Context,
        var attrs: AttributeSet? = null,
        var defStyleAttr: Int =0
) : LinearLayout(mContext, attrs, defStyleAttr) {
    private var homeTab: TextView? = null
    private var mineTab: TextView? = null
    /**
     * Holds both tabs in order so setSelectedTab can clear every other one; it is filled in
     * initViews.
     */
    private val tabViews = mutableListOf<TextView?>()
    private var fab : AppCompatImageView?=null

    init {
        LayoutInflater.from(mContext).inflate(R.layout.layout_bottom_nav, this, true)
        initViews()
    }

    /**
     * Clears the selected flag on each tab other than the given one, then sets it on the given
     * one; passing null leaves every tab unselected.
     */
    private fun setSelectedTab(selectedView: TextView?) {
        tabViews.forEach { tab ->
            if (tab != selectedView) {
                tab?.isSelected = false
            }
        }
        selectedView?.isSelected = true
    }

    private fun initViews() {
        homeTab = findViewById(R.id.tv_home)
        mineTab = findViewById(R.id.tv_mine)
        tabViews.add(homeTab)
        tabViews.add(mineTab)
        fab = findViewById(R.id.fab)
        fab?.scaleType = ImageView.ScaleType.FIT_XY

        homeTab?.setThrottledClickListener {
            setSelectedTab(homeTab)
            menuClickListener?.onHomeClicked()
        }
        mineTab?.setThrottledClickListener {
            setSelectedTab(mineTab)
            menuClickListener?.onMineClicked()
        }

        fab?.setThrottledClickListener {
            menuClickListener?.onFabClicked()
        }
    }

    // 设置点击监听器
    private var menuClickListener: MenuClickListener? = null

    /**
     * The initializer of menuClickListener runs after the init block, so the click lambdas read it
     * only at tap time. Taps made before a listener is set still move the highlight.
     */
    fun setOnMenuClickListener(onMenuClickListener: MenuClickListener) {
        menuClickListener = onMenuClickListener
    }

    // 点击监听器接口
    interface MenuClickListener {
        fun onHomeClicked()
        fun onMineClicked()
        fun onFabClicked()
    }

    /**
     * Index 0 selects home and 1 selects mine; any other value is ignored, and the listener is not
     * called in either case.
     */
    fun setSelected(index: Int) {
        when(index){
            0 -> setSelectedTab(homeTab)
            1 -> setSelectedTab(mineTab)
        }
    }
}
