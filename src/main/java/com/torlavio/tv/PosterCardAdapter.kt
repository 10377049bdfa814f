package com.torlavio.tv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlavio.tv.Utils.SinopsisDialog
import com.torlavio.tv.Utils.TextCleaner

/**
 * The poster grids of the films, series and anime tabs: a title opens its details dialog with the
 * grid's list around it. Each tab's subclass names its holder and its dispatchers' kinds.
 */
abstract class PosterCardAdapter<VH : PosterCardAdapter.PosterHolder>(private val isSerie: Boolean) : ItemGridAdapter<VH>() {

    /** The tab's holder for [itemView], with its click, focus and key dispatchers set. */
    abstract fun holder(itemView: View): VH

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_movie_card, parent, false)
        // Set in code so every poster can take D-pad focus, whatever the layout says.
        itemView.isFocusable = true
        return holder(itemView)
    }

    override fun onBindViewHolder(holder: VH, position: Int) = holder.bind(items[position])

    open class PosterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPoster: ImageView = itemView.findViewById(R.id.iv_movie_poster)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_movie_title)

        fun bind(item: Channel) {
            tvTitle.text = TextCleaner.sanitize(item.name)
            // Uses the ico image when present, otherwise iconpng. An empty ico counts as absent.
            GridCells.loadImage(ivPoster, item.ico.ifEmpty { item.iconpng })
        }
    }

    companion object {
        fun open(holder: PosterHolder, adapter: PosterCardAdapter<*>, target: View) {
            val position = holder.bindingAdapterPosition
            // The holder may be unbound, or the list may have shrunk since binding. In either case
            // nothing opens.
            if (position == RecyclerView.NO_POSITION || position >= adapter.items.size) return
            // Passes the whole list and this index, so the dialog knows where the title sits among
            // its neighbours.
            SinopsisDialog.mostrar(target.context, adapter.items[position], adapter.items, position, adapter.isSerie)
        }

        /** UP from the first row goes to the tab's categories. */
        fun onKey(holder: PosterHolder, view: View, keyCode: Int, event: android.view.KeyEvent): Boolean =
            GridCells.onKey(holder.bindingAdapterPosition, view, keyCode, event) {
                GridCells.tabStrip(view)?.requestFocus()
            }
    }
}
