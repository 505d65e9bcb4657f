/*
 * Lists media files in a RecyclerView, with one row layout for video and another for audio.
 * setData replaces the backing list in place and redraws every row. getItemViewType picks the
 * layout from isDocument, onCreateViewHolder inflates it, and onBindViewHolder sends the item to
 * the matching holder. Both holders show the name and the formatted lastModified value. A tap on
 * the import icon is forwarded to the registered OnItemClickListener with the view, the adapter
 * position and the item.
 */
package com.ellevik.scannerhd.audio.vp.importaudio

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.audio.DurationFormatter
import app.files.FileItem
import app.ui.setThrottledClickListener
import com.ellevik.scannerhd.core.view.MidThicknessTextView
import com.ellevik.scannerhd.scanner.R

class ImportAudioAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, fileInfo: FileItem)
    }

    private var dataList: MutableList<FileItem>? = mutableListOf()
    private var listener: OnItemClickListener? = null

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list are
     * not seen; notifyDataSetChanged rebinds every row because no diff is computed.
     */
    fun setData(dataList: MutableList<FileItem>) {
        this.dataList?.clear()
        this.dataList?.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // getItemViewType yields only 0 or 1; any other value gets a bare View in a
        // VideoViewHolder, whose id lookups return null, so bind then sets nothing.
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_item_video, parent, false)
                VideoViewHolder(view)
            }

            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_item_audio, parent, false)
                AudioViewHolder(view)
            }

            else -> VideoViewHolder(View(parent.context))
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The holder is matched by class rather than by viewType, and the item is fetched by
        // position at bind time.
        when (holder) {
            is VideoViewHolder -> holder.bind(dataList?.get(position))
            is AudioViewHolder -> holder.bind(dataList?.get(position))
        }
    }

    override fun getItemCount(): Int {
        // dataList is never assigned null within this class, but the elvis still reports 0 rows if
        // it were.
        return dataList?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {

        // isDocument (a video file) gives 0 (video layout), an audio file 1 (audio layout); a missing item 0.
        return dataList?.get(position)?.let {
            if (it.isDocument) 0 else 1
        } ?: 0;
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var titleView: MidThicknessTextView? =
            itemView.findViewById(R.id.tv_name)
        private var timeView: AppCompatTextView? = itemView.findViewById(R.id.tv_time)
        private var importView: AppCompatImageView? =
            itemView.findViewById(R.id.iv_import)

        fun bind(item: FileItem?) {
            titleView?.text = item?.displayName
            // A missing item or lastModified is formatted as 0.
            timeView?.text =
                DurationFormatter.format(item?.lastModified ?: 0L)
            // The listener and adapterPosition are both read at click time, so a listener set
            // after binding still receives taps, and the position can be NO_POSITION (-1) if the
            // row was removed meanwhile.
            importView?.setThrottledClickListener {
                listener?.onItemClick(
                    it,
                    this@VideoViewHolder.adapterPosition,
                    item!!
                )
            }
        }
    }

    inner class AudioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var titleView: MidThicknessTextView? =
            itemView.findViewById(R.id.tv_name)
        private var timeView: AppCompatTextView? = itemView.findViewById(R.id.tv_time)
        private var importView: AppCompatImageView? =
            itemView.findViewById(R.id.iv_import)

        /**
         * The binding matches VideoViewHolder; only the inflated layout differs.
         */
        fun bind(item: FileItem?) {
            titleView?.text = item?.displayName
            timeView?.text =
                DurationFormatter.format(item?.lastModified ?: 0L)
            importView?.setThrottledClickListener {
                listener?.onItemClick(
                    it,
                    this@AudioViewHolder.adapterPosition,
                    item!!
                )
            }
        }
    }
}
