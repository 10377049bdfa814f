/*
 * Shows one page per Category, each with its own ChannelAdapter inside a grid whose column count
 * follows the screen orientation. setData swaps the whole list and rebinds every page. Each bind
 * reuses the holder's adapter and builds a new layout manager only when the column count differs.
 * The companion keeps the last selected category and channel in static fields shared by every
 * instance.
 */
package com.torlavio.tv

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlavio.tv.Utils.SafeGridLayoutManager

class TVAdapter(var categoryList: List<Category>) : RecyclerView.Adapter<TVAdapter.CategoryViewHolder>() {

    override fun getItemCount() = categoryList.size

    fun setData(categoryList: List<Category>) {
        this.categoryList = categoryList
        // Nothing is diffed, so every bound page is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val cellForRow = inflater.inflate(R.layout.item_category, parent, false)
        return CategoryViewHolder(cellForRow)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categoryList[position]
        holder.bind(category, position)
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val channelRecyclerView: RecyclerView =
            itemView.findViewById(R.id.rvChannels)

        /**
         * Created once per holder and reused when the holder is rebound to another category, so
         * setChannels must replace its whole content.
         */
        private val channelAdapter = ChannelAdapter()

        init {
            channelRecyclerView.setHasFixedSize(true)
            // A null itemAnimator means new or changed channels appear without animation.
            channelRecyclerView.itemAnimator = null  // sin animación de aparición
            channelRecyclerView.setAdapter(channelAdapter)
        }

        @SuppressLint("SetTextI18n")
        fun bind(category: Category, position: Int) {
            val context = itemView.context

            // Landscape uses 8 columns; portrait and every other value, including undefined, use
            // 4.
            val spanCount = when (context.resources.configuration.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> 8
                else -> 4
            }

            // Crear nuevo LayoutManager solo si realmente cambió el número de columnas
            val currentLayoutManager = channelRecyclerView.layoutManager
            // Example: a holder laid out in portrait has spanCount 4; after rotating, bind wants 8
            // and builds a new manager. A manager of another type gives null here, so it is
            // replaced as well.
            if (currentLayoutManager == null || (currentLayoutManager as? SafeGridLayoutManager)?.spanCount != spanCount) {
                channelRecyclerView.layoutManager = SafeGridLayoutManager(channelRecyclerView.context, spanCount)
            }

            // The page position is passed along with the channels and the category name.
            channelAdapter.setChannels(category.lista, position, category.name)
        }


    }

    companion object {
        @JvmField
        var lastSelectedCategory: Int = 0
        var lastSelectedChannel: Int = -1
    }
}
