/*
 * Feeds a RecyclerView with RecordInfo rows. replaceRecords swaps the whole backing list and
 * redraws it, and each view holder fills name, status, duration and creation time from one record.
 * A single listener, set through setOnRecordClickListener, receives taps on every row. Rows bound
 * before the listener is set still reach it, because the click lambda reads the field when the tap
 * happens.
 */
package com.ellevik.scannerhd.audio.vp.mytransform

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.record.RecordInfo
import com.ellevik.scannerhd.audio.view.RadioStatusButton
import com.ellevik.scannerhd.scanner.R
import app.audio.DurationFormatter
import app.audio.TimeFormatter

class MyTransformAdapter : RecyclerView.Adapter<MyTransformAdapter.AudioRecordViewHolder>() {

    interface OnRecordClickListener {
        fun onRecordClick(recordInfo: RecordInfo)
    }

    /**
     * Owned by the adapter; replaceRecords copies items into it, so later changes to the caller's
     * list do not show until the next replaceRecords call.
     */
    private val records = mutableListOf<RecordInfo>()
    private var listener: OnRecordClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioRecordViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_my_transform, parent, false)
        return AudioRecordViewHolder(view)
    }

    override fun onBindViewHolder(holder: AudioRecordViewHolder, position: Int) {
        holder.bind(records[position])
    }

    override fun getItemCount(): Int = records.size

    /**
     * Clears, adds and then calls notifyDataSetChanged, so every row is rebound; an empty list
     * leaves zero rows.
     */
    fun replaceRecords(data: List<RecordInfo>) {
        records.clear()
        records.addAll(data)
        notifyDataSetChanged()
    }

    fun setOnRecordClickListener(listener: OnRecordClickListener) {
        this.listener = listener
    }

    inner class AudioRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val nameView: TextView? = itemView.findViewById<TextView>(R.id.tv_name)
        private val statusButton: RadioStatusButton? =
            itemView.findViewById<RadioStatusButton>(R.id.btn_status)
        private val durationView: TextView? = itemView.findViewById<TextView>(R.id.tv_duration)
        private val createTimeView: TextView? = itemView.findViewById<TextView>(R.id.tv_create_time)


        fun bind(audioRecord: RecordInfo) {
            nameView?.text = audioRecord.name
            // A null status is shown as status 3.
            statusButton?.setStatus(audioRecord.status ?: 3)

            durationView?.text = itemView.context.getString(R.string.str_time_cost_format,
                TimeFormatter.formatDuration(audioRecord.duration))

            // A missing createTime is formatted as 0L rather than left blank.
            val duration = DurationFormatter.format(audioRecord.createTime ?: 0L)
            createTimeView?.text =
                itemView.context.getString(R.string.str_convert_time_format, duration)

            // Set again on each bind, so a recycled holder's tap goes to the record it currently
            // shows.
            itemView.setOnClickListener {
                listener?.onRecordClick(audioRecord)
            }
        }
    }
}
