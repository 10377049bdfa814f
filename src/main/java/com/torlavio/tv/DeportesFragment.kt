package com.torlavio.tv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torlavio.tv.Utils.AnimeListLoader
import com.torlavio.tv.Utils.CryptoUtils
import com.torlavio.tv.Utils.SafeLinearLayoutManager

/**
 * The sports tab: a strip of leagues over a pager with one grid of events per league. The list is
 * the session's `deportes_tv`; DeportesFragmentListener takes what the loader answers.
 */
class DeportesFragment : Fragment() {

    lateinit var viewPager: ViewPager2
    lateinit var rvSubCategories: RecyclerView
    lateinit var mainAdapter: DeportesAdapter
    var subCategoryAdapter: SubCategoryAdapter? = null
    var categories: List<Category> = emptyList()
    var currentPosition = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_movies, container, false)
        rvSubCategories = view.findViewById(R.id.rvCategories)
        rvSubCategories.layoutManager = SafeLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL)
        viewPager = view.findViewById(R.id.viewPager)
        viewPager.isUserInputEnabled = false
        mainAdapter = DeportesAdapter(categories)
        viewPager.adapter = mainAdapter
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentPosition = position
                DeportesAdapter.lastSelectedCategory = position
                subCategoryAdapter?.updateSelection(position)
            }
        })
        refresh(false)
        return view
    }

    fun refresh(force: Boolean) {
        if (!isAdded) return
        val prefs = PrefsStore.getInstance(requireContext())
        val list = prefs.getDeportesTv()
        if (prefs.getEmail().isEmpty()) {
            Toast.makeText(requireContext(), "Usuario no válido. Por favor inicie sesión.", Toast.LENGTH_SHORT).show()
            return
        }
        if (list.isEmpty()) {
            Toast.makeText(requireContext(), "No hay lista disponible aún", Toast.LENGTH_SHORT).show()
            return
        }
        AnimeListLoader.load(requireContext(), CryptoUtils.decryptAES2(requireContext(), list), force,
            DeportesFragmentListener(this, 0), DeportesFragmentListener(this, 1))
    }

    /** DOWN from the league strip: focuses the first event of the page shown. */
    fun getCurrentCategoryPosition(): Boolean {
        val pages = viewPager.getChildAt(0) as? RecyclerView ?: return false
        val grid = pages.findViewHolderForAdapterPosition(viewPager.currentItem)?.itemView
            ?.findViewById<RecyclerView>(R.id.rvChannels) ?: return false
        val adapter = grid.adapter as? DeportesEventAdapter ?: return false
        DeportesEventAdapter.EventViewHolder.focusFirstItem(grid, adapter)
        return true
    }
}
