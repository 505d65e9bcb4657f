/*
 * Card that shows one purchasable package and switches between selected and unselected styling.
 * bindProduct fills the texts from a ProductInfo, while setSelect swaps the card and
 * duration-badge backgrounds and the badge text color. The two calls are independent and can be
 * made in either order.
 */
package com.ellevik.scannerhd.audio.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ellevik.scannerhd.core.user.bean.ProductInfo
import com.ellevik.scannerhd.scanner.R
import java.util.Locale

class AudioProductView @JvmOverloads constructor(
    var mContext: Context,
    var attrs: AttributeSet? = null,
    var defStyleAttr: Int = 0
) : FrameLayout(mContext, attrs, defStyleAttr) {
    private var newTag: TextView? = null
    private var nameText: TextView? = null
    private var priceText: TextView? = null
    private var durationText: TextView? = null
    private var contentLayout: View? = null

    private var selected = false

    init {
        LayoutInflater.from(mContext).inflate(R.layout.layout_audio_product_view, this, true)
        initViews()
    }

    private fun initViews() {
        newTag = findViewById(R.id.tv_new_special)
        nameText = findViewById(R.id.tv_product_name)
        priceText = findViewById(R.id.tv_price)
        durationText = findViewById(R.id.tv_product_duration)
        contentLayout = findViewById(R.id.ll_content)
    }

    fun bindProduct(product: ProductInfo) {
        // INVISIBLE rather than GONE keeps the tag's space in the layout when the package is not
        // new.
        newTag?.visibility = if (product.isNew) View.VISIBLE else View.INVISIBLE
        nameText?.text = product.product_name
        // Whole-number formatting drops the decimals: 88.0 becomes "88" and 29.5 would round to
        // "30". The locale is fixed rather than taken from the device.
        priceText?.text = String.format(Locale.CHINA, "%.0f", product.current_price)
        durationText?.text = product.dest
    }

    fun setSelect(select: Boolean) {
        // Stores only the last value given; the styling below is applied directly from select.
        selected = select
        contentLayout?.let {
            it.setBackgroundResource(
                if (select) R.drawable.bg_audio_product_item_sel
                else R.drawable.bg_audio_product_item
            )
        }
        durationText?.let {
            it.setTextColor(
                if (select) resources.getColor(R.color.white)
                else resources.getColor(R.color.color_3f3d4b)
            )
            it.setBackgroundResource(
                if (select) R.drawable.bg_audio_duration_sel
                else R.drawable.bg_audio_duration
            )
        }
    }
}
