/*
 * Shows a list of Item objects in rows inflated from item_mod, and turns each row into either a
 * mod card or a placeholder. onCreateViewHolder inflates the layout, and the nested ViewHolder
 * looks up its child views once. onBindViewHolder then fills those views for each position. Taps
 * are not handled here but passed to modListener: a favorite tap flips item.favorite in place and
 * calls actionItem, and a row tap calls openItem, both with the item and its bound position.
 */
package buk.borodisas.sampio

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import buk.borodisas.sampio.listeners.itemListener
import buk.borodisas.sampio.models.Item
import com.bumptech.glide.Glide
import java.util.ArrayList

class ModsAdapter(
    var context: Context,
    var list: ArrayList<Item>,
    var modListener: itemListener
)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; viewType is
     * ignored, so every row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_mod,
                parent,
                false
            ), context
        )
    }

    /**
     * The placeholder is counted too, so a list of 5 items shows 4 cards and one empty row.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        val holder = viewHolder as ViewHolder
        // The last position is shown as an empty placeholder row
        if (position < list.size - 1) {
            Glide.with(context).load(Uri.parse("file:///android_asset/billiess/${item.hob1}"))
                .into(holder.image)
            if (item.favorite)
                holder.favorite.setImageResource(R.mipmap.fav)
            else
                holder.favorite.setImageResource(R.mipmap.fav_empty)

            holder.favorite.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Changes the shared Item directly, so anyone else holding this list sees the
                    // new state before the listener is told.
                    item.favorite = !item.favorite
                    if (item.favorite)
                        holder.favorite.setImageResource(R.mipmap.fav)
                    else
                        holder.favorite.setImageResource(R.mipmap.fav_empty)
                    // position is the value captured when the row was bound, not read again from
                    // the holder.
                    modListener.actionItem(item, position)
                }
            })
            holder.title.text = item.title
            holder.desc.text = item.description

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    modListener.openItem(item, position)
                }
            })
            holder.emptyItem.visibility = View.GONE
            holder.modItem.visibility = View.VISIBLE
        } else {
            holder.emptyItem.visibility = View.VISIBLE
            holder.modItem.visibility = View.GONE
        }

    }


    class ViewHolder(itemView: View, context: Context) : RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById<ImageView>(R.id.item_image)
        val favorite = itemView.findViewById<ImageView>(R.id.item_favorite)
        val title = itemView.findViewById<TextView>(R.id.item_title)
        val desc = itemView.findViewById<TextView>(R.id.item_description)
        val modItem = itemView.findViewById<LinearLayout>(R.id.itemMod)
        val emptyItem = itemView.findViewById<View>(R.id.item_empty)
    }

}
