package com.torlavio.tv

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlavio.tv.Utils.SafeGridLayoutManager

/**
 * One pager page per anime category, each a grid of AnimeCardAdapter.
 */
class AnimeAdapter(var categoryList: List<Category>) : RecyclerView.Adapter<AnimeAdapter.PageViewHolder>() {

    fun setData(categoryList: List<Category>) {
        this.categoryList = categoryList
        notifyDataSetChanged()
    }

    class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val grid: RecyclerView = itemView.findViewById(R.id.rvMovieGrid)
        val cards = AnimeCardAdapter()

        init {
            grid.adapter = cards
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_movie_page, parent, false))

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val context = holder.itemView.context
        val columns = if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 6 else 3
        if ((holder.grid.layoutManager as? SafeGridLayoutManager)?.spanCount != columns) {
            holder.grid.layoutManager = SafeGridLayoutManager(context, columns)
        }
        holder.cards.setItems(categoryList[position].lista)
    }

    override fun getItemCount() = categoryList.size

    companion object {
        @JvmField
        var lastSelectedCategory = 0
    }
}
