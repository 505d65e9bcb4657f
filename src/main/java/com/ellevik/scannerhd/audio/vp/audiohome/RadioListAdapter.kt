/*
 * Shows RecordInfo rows in a RecyclerView and tracks which of them the user has selected. The
 * adapter keeps a displayed list and a separate selected list. bind reads the selected list to set
 * each row's checkbox and background. While any record is selected, taps on a row or its status
 * button toggle that row's checkbox instead of reaching the listener. The checkbox change listener
 * is the single place that edits the selection and reports the new count.
 */
package com.ellevik.scannerhd.audio.vp.audiohome

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.ellevik.scannerhd.audio.repository.AudioRepository
import com.ellevik.scannerhd.audio.view.RadioStatusButton
import com.ellevik.scannerhd.scanner.R
import app.audio.DurationFormatter
import app.audio.TimeFormatter
import logging.Logger
import app.record.RecordInfo
import app.ui.setThrottledClickListener

/**
 * Needed because setRecords refreshes the whole list with notifyDataSetChanged.
 */
@SuppressLint("NotifyDataSetChanged")
class RadioListAdapter : RecyclerView.Adapter<RadioListAdapter.RadioViewHolder>() {
    /**
     * onItemClick and onStatusClick fire only while nothing is selected; onSelectedCountChanged
     * fires from each checkbox toggle.
     */
    interface RadioListListener {
        fun onItemClick(recordInfo: RecordInfo)

        fun onStatusClick(recordInfo: RecordInfo)

        /**
         * 多选模式变化回调
         * @param selectedCount 已选择数量；为0表示退出多选模式
         */
        fun onSelectedCountChanged(selectedCount: Int)
    }

    /**
     * 是否已选中过数据
     */
    private val hasSelectedRecords: Boolean
        get() = selectedRecords.size != 0

    /**
     * 当前展示的所有数据
     */
    private val displayedRecords = mutableListOf<RecordInfo>()

    /**
     * 当前已经选中的数据集合
     */
    val selectedRecords = mutableListOf<RecordInfo>()

    /**
     * 第一个被选中的 item
     */
    val firstSelectedRecord: RecordInfo?
        get() = selectedRecords.getOrNull(0)

    /**
     * Returns the adapter's own mutable list behind a read-only type, so later adapter edits show
     * through it.
     */
    fun getDisplayedRecords(): List<RecordInfo> = displayedRecords

    /**
     * Empties the selection without notifying the adapter or the listener, so checkboxes already
     * on screen keep their state until rebound.
     */
    fun clearSelection() {
        selectedRecords.clear()
    }

    /**
     * Inserts at the head, so existing rows shift down by one position.
     */
    fun addRecord(recordInfo: RecordInfo) {
        displayedRecords.add(0, recordInfo)
        notifyItemInserted(0)
    }

    /**
     * indexOf matches through RecordInfo equality, and the matched entry is replaced with the
     * passed instance; an unmatched record is ignored.
     */
    fun updateRecord(currentSelected: RecordInfo) {
        val index = displayedRecords.indexOf(currentSelected)
        Logger.d("RadioListAdapter", "notifyItemChange index = $index")
        if (index == -1) return
        displayedRecords[index] = currentSelected
        notifyItemChanged(index)
    }

    fun removeRecord(recordInfo: RecordInfo) {
        // The index is taken before removal, because indexOf would return -1 afterwards. Dropping
        // a selected record here does not call onSelectedCountChanged.
        val index = displayedRecords.indexOf(recordInfo)
        displayedRecords.remove(recordInfo)
        selectedRecords.remove(recordInfo)
        if (index != -1) notifyItemRemoved(index)
    }

    /**
     * A null list leaves the adapter empty.
     */
    fun setRecords(items: List<RecordInfo>?) {
        displayedRecords.clear()
        items?.let { displayedRecords.addAll(it) }
        notifyDataSetChanged()
    }

    private var listener: RadioListListener? = null

    fun setListener(listener: RadioListListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): RadioViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_radio_list, parent, false)
        return RadioViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RadioViewHolder, position: Int) {
        Logger.d("RadioListAdapter", "onBindViewHolder position = $position")
        holder.bind(displayedRecords[position])
    }

    override fun getItemCount(): Int = displayedRecords.size

    inner class RadioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameText: TextView? = itemView.findViewById(R.id.tv_radio_name)
        private val durationText: TextView? = itemView.findViewById(R.id.tv_duration)
        private val createTimeText: TextView? = itemView.findViewById(R.id.tv_create_time)
        private val typeText: TextView? = itemView.findViewById(R.id.tv_radio_type)
        private val statusButton: RadioStatusButton? = itemView.findViewById(R.id.btn_radio_status)
        private val checkBox: CheckBox? = itemView.findViewById(R.id.cb_radio_check)

        /**
         * Rows are recycled, so every view state, including both click handlers, is reset here for
         * the bound record.
         */
        fun bind(recordInfo: RecordInfo) {
            val context = itemView.context

            nameText?.text = recordInfo.name
            durationText?.text = TimeFormatter.formatDuration(recordInfo.duration)
            createTimeText?.text = DurationFormatter.format(recordInfo.createTime ?: 0L)
            typeText?.text = context.resources.getString(R.string.str_local_import)
            val isSelected = selectedRecords.contains(recordInfo)
            // 避免复用导致的回调干扰
            checkBox?.setOnCheckedChangeListener(null)
            checkBox?.isChecked = isSelected
            // With 2 records selected, checking a third adds it, repaints this row and reports 3;
            // unchecking the last one reports 0.
            checkBox?.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    selectedRecords.add(recordInfo)
                } else {
                    selectedRecords.remove(recordInfo)
                }
                updateBackground(isChecked)
                // 统一在此处分发选中数量变化
                listener?.onSelectedCountChanged(selectedRecords.size)
            }

            // In selection mode, flipping isChecked runs the checkbox listener above, which keeps
            // the selection and count in one place.
            itemView.setThrottledClickListener {
                if (hasSelectedRecords) {
                    checkBox?.let {
                        it.isChecked = !it.isChecked
                    }
                } else {
                    listener?.onItemClick(recordInfo)
                }
            }

            // An in-progress record shows status 2 whatever its stored status is.
            val isTransforming = AudioRepository.isAudioInProgress(recordInfo)
            Logger.d("RadioListAdapter", "audio holder bind isTransforming:$isTransforming")
            if (isTransforming) {
                // 转换中状态
                statusButton?.setStatus(2)
            } else {
                // 无状态时默认为 1
                statusButton?.setStatus(recordInfo.status ?: 1)
            }
            // Follows the same selection-mode rule as the row tap.
            statusButton?.setThrottledClickListener {
                if (hasSelectedRecords) {
                    checkBox?.let {
                        it.isChecked = !it.isChecked
                    }
                } else {
                    listener?.onStatusClick(recordInfo)
                }
            }
            // Paints the selection state at bind time; the checkbox listener repaints it later.
            updateBackground(isSelected)
        }

        private fun updateBackground(isSelected: Boolean) {
            val context = itemView.context
            val resources = context.resources
            val bgRes = if (isSelected) R.drawable.radio_list_item_bg_sel else R.drawable.radio_list_item_bg
            itemView.background = ResourcesCompat.getDrawable(resources, bgRes, null)
        }
    }

    companion object
}
