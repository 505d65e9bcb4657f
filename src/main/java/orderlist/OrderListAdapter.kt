/*
 * Lists the user's audio duration products. Each row shows the whole minutes, the purchase time as
 * given and the expiry date. replaceItems is the only way data gets in, and it redraws the whole
 * list.
 */
package orderlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.audio.DurationFormatter
import com.ellevik.scannerhd.audio.http.entity.AudioProdListResult
import com.ellevik.scannerhd.scanner.R

/**
 * 订单列表：每行一个时长产品，显示分钟数、购买时间和有效期
 */
class OrderListAdapter : RecyclerView.Adapter<OrderListAdapter.OrderViewHolder>() {

    /**
     * The adapter keeps its own list, and replaceItems copies the given data into it.
     */
    private val items = mutableListOf<AudioProdListResult>()

    fun replaceItems(data: List<AudioProdListResult>) {
        // The old rows are cleared before the new ones are added, so passing this adapter's own
        // list would leave it empty.
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_audio_order, parent, false)
        return OrderViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view may be null if the layout lacks the id, and the safe calls then skip that
         * text.
         */
        private val nameView: TextView? = itemView.findViewById<TextView>(R.id.tv_name)
        private val createTimeView: TextView? = itemView.findViewById<TextView>(R.id.tv_create_time)
        private val expireTimeView: TextView? = itemView.findViewById<TextView>(R.id.tv_expire_time)

        fun bind(item: AudioProdListResult) {
            val context = itemView.context
            // 时长单位为毫秒，有效期为秒级时间戳
            val minutes = (item.duration ?: 0L) / 60000
            nameView?.text = context.getString(R.string.str_audio_package_minute, minutes.toString())
            createTimeView?.text = item.createdAt
            // The seconds are turned into milliseconds for formatTime; a null expiry formats the
            // time value 0.
            expireTimeView?.text = context.getString(R.string.str_vip_valid_time_to,
                DurationFormatter.formatTime((item.expiredIn ?: 0L) * 1000))
        }
    }
}
