/*
 * Row binders for a MultiType list shaped like a chat. The adapter picks a binder by the item's
 * class. The three text row kinds share one holder and differ only in their layout, while envelope
 * rows have their own holder that shows status, enabled state and the finger guide. Each binder
 * inflates its layout without attaching it and fills every view on each bind, because holders are
 * recycled between items.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivalio.v.show.R
import com.garrilix.common.bean.redenvelope.HongBaoBean
import com.garrilix.common.bean.redenvelope.HongBaoMessage1Bean
import com.garrilix.common.bean.redenvelope.HongBaoMessage2Bean
import com.garrilix.common.bean.redenvelope.HongBaoMessageADBean
import me.drakeet.multitype.ItemViewBinder

/** A text row of the group: sender and message. */
class HongBaoMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Both lookups run once per holder; a layout without tv_name or tv_msg fails as soon as the
     * holder is made, because these fields are non-null.
     */
    private val name: TextView = view.findViewById(R.id.tv_name)
    private val msg: TextView = view.findViewById(R.id.tv_msg)

    fun bind(bean: HongBaoBean) {
        name.text = bean.name
        msg.text = bean.msg
    }
}

/**
 * Supplies the holder for any text-only row, so a subclass only passes a layout that contains
 * tv_name and tv_msg.
 */
abstract class HongBaoTextViewBinder<T : HongBaoBean>(private val layout: Int) : ItemViewBinder<T, HongBaoMessageHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        HongBaoMessageHolder(inflater.inflate(layout, parent, false))

    override fun onBindViewHolder(holder: HongBaoMessageHolder, item: T) = holder.bind(item)
}

/** A member's message, on the left. */
class HongBaoMessage1ViewBinder : HongBaoTextViewBinder<HongBaoMessage1Bean>(R.layout.item_hong_bao_message1)

/** The user's own message, on the right. */
class HongBaoMessage2ViewBinder : HongBaoTextViewBinder<HongBaoMessage2Bean>(R.layout.item_hong_bao_message2)

/**
 * An ad message row, filled from the same name and message fields as the other text rows.
 */
class HongBaoAdViewBinder : HongBaoTextViewBinder<HongBaoMessageADBean>(R.layout.item_hong_bao_ad)

/** An envelope: its state, the finger guide, and a tap on an openable one goes to [listener]. */
class HongBaoViewBinder(private val listener: HongBaoClickListener) : ItemViewBinder<HongBaoBean, HongBaoViewBinder.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)
        val msg: TextView = view.findViewById(R.id.tv_msg)
        val status: TextView = view.findViewById(R.id.tv_status)
        val envelope: View = view.findViewById(R.id.ll_envelope)
        val finger: View = view.findViewById(R.id.iv_finger)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        Holder(inflater.inflate(R.layout.item_hong_bao, parent, false))

    override fun onBindViewHolder(holder: Holder, item: HongBaoBean) {
        holder.name.text = item.name
        holder.msg.text = item.msg
        // Status 1 shows open and 2 shows opened; any other value, such as 0 or one not listed,
        // shows expired.
        holder.status.setText(when (item.hb_status) {
            1 -> R.string.hong_bao_open
            2 -> R.string.hong_bao_opened
            else -> R.string.hong_bao_expired
        })
        // Only status 1 leaves the envelope enabled.
        holder.envelope.isEnabled = item.hb_status == 1
        // Visibility is set both ways on every bind, so a recycled holder never keeps an earlier
        // row's finger.
        holder.finger.visibility = if (item.isShowFinger) View.VISIBLE else View.GONE
        // A new listener replaces the old one on each bind, and it reads the status at tap time,
        // so an item that changed after binding is no longer openable.
        holder.envelope.setOnClickListener { if (item.hb_status == 1) listener.onHongBaoSelected(item) }
    }
}
