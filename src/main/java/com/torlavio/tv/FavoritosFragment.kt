/*
 * Hosts the favourites grid and switches to an empty-state panel when there are no favourites. The
 * grid has 4 or 8 columns depending on orientation. reloadFavorites loads the stored favourites
 * from FavoritesManager into FavoritosAdapter, and it runs on view creation, on resume, when the
 * fragment is unhidden and before initial focus. Both the adapter's callback and reloadFavorites
 * itself call updateEmptyState. requestInitialFocus puts focus on the first card, or on the empty
 * panel, retrying until the grid has been laid out.
 */
package com.torlavio.tv

import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.torlavio.tv.Utils.FavoritesManager
import com.torlavio.tv.Utils.SafeGridLayoutManager

class FavoritosFragment : Fragment() {

    lateinit var adapter: FavoritosAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var llEmptyFavorites: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_favoritos, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        llEmptyFavorites = view.findViewById(R.id.ll_empty_favorites)

        // Uses the same orientation rule as the adapter's key handler, and the two span counts
        // have to agree.
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val spanCount = if (isLandscape) 8 else 4
        recyclerView.layoutManager = SafeGridLayoutManager(requireContext(), spanCount)
        recyclerView.setHasFixedSize(true)
        // With no item animator, the full rebinds from setChannels happen without change
        // animations.
        recyclerView.itemAnimator = null

        // The adapter owns this list from here on, and setChannels fills it.
        val list = mutableListOf<Channel>()
        adapter = FavoritosAdapter(list) { updateEmptyState() }
        recyclerView.adapter = adapter

        reloadFavorites()
        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            reloadFavorites()
        }
    }

    override fun onResume() {
        super.onResume()
        reloadFavorites()
    }

    fun reloadFavorites() {
        // Skips when the fragment is detached, since requireContext would throw there.
        if (!isAdded || context == null) return
        val freshFavorites = FavoritesManager.INSTANCE.loadFavorites(requireContext())
        adapter.setChannels(freshFavorites)
        // Also called directly because setChannels skips its callback when the list is unchanged.
        updateEmptyState()
    }

    fun updateEmptyState() {
        if (!isAdded) return
        if (adapter.itemCount == 0) {
            llEmptyFavorites.visibility = View.VISIBLE
            llEmptyFavorites.isFocusable = true
            llEmptyFavorites.isFocusableInTouchMode = false
            // The empty panel consumes all four D-pad directions so focus stays on it, while other
            // keys pass through.
            llEmptyFavorites.setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP
                        -> true

                    KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT -> true
                    else -> false
                }
            }
        } else {
            llEmptyFavorites.visibility = View.GONE
            llEmptyFavorites.isFocusable = false
        }
    }

    fun requestInitialFocus() {
        if (!isAdded || view == null) return
        // Reloads first so the empty check below uses current data.
        reloadFavorites()
        if (adapter.itemCount == 0) {
            llEmptyFavorites.visibility = View.VISIBLE
            llEmptyFavorites.isFocusable = true
            llEmptyFavorites.requestFocus()
        } else {
            // Position 0 is looked up through its holder, then the layout manager, and finally the
            // first child view.
            val firstItem = recyclerView.findViewHolderForAdapterPosition(0)?.itemView
                ?: recyclerView.layoutManager?.findViewByPosition(0)
                ?: recyclerView.getChildAt(0)
            if (firstItem != null && firstItem.isShown) {
                firstItem.requestFocus()
            } else {
                // The first item is not laid out yet: scroll to it and retry after layout
                recyclerView.scrollToPosition(0)
                // The listener removes itself only after it has focused the first item, so it
                // fires on every layout until then. The post and the 60 ms delayed retry below
                // cover the case where layout has already finished.
                val vto = recyclerView.viewTreeObserver
                if (vto.isAlive) {
                    vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            val retryView = recyclerView.findViewHolderForAdapterPosition(0)?.itemView
                                ?: recyclerView.layoutManager?.findViewByPosition(0)
                            if (retryView != null && retryView.focusable != View.NOT_FOCUSABLE) {
                                retryView.requestFocus()
                                val obs = recyclerView.viewTreeObserver
                                if (obs.isAlive) {
                                    obs.removeOnGlobalLayoutListener(this)
                                }
                            }
                        }
                    })
                }
                recyclerView.post { recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus() }
                recyclerView.postDelayed({
                    recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
                }, 60)
            }
        }
    }
}
