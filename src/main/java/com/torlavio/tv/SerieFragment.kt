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
 * The series tab: a strip of categories over a pager with one grid of series per category. The
 * list is the session's `series_tv`; SerieFragmentCallback takes what the loader answers.
 */
class SerieFragment : Fragment() {

    lateinit var viewPager: ViewPager2
    lateinit var rvSubCategories: RecyclerView
    lateinit var mainAdapter: SerieAdapter
    var subCategoryAdapter: SubCategoryAdapter? = null
    var categories: List<Category> = emptyList()
    var selectedIndex = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_movies, container, false)
        rvSubCategories = view.findViewById(R.id.rvCategories)
        rvSubCategories.layoutManager = SafeLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL)
        viewPager = view.findViewById(R.id.viewPager)
        viewPager.isUserInputEnabled = false
        mainAdapter = SerieAdapter(categories)
        viewPager.adapter = mainAdapter
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selectedIndex = position
                SerieAdapter.lastSelectedCategory = position
                subCategoryAdapter?.updateSelection(position)
            }
        })
        refresh(false)
        return view
    }

    fun refresh(force: Boolean) {
        if (!isAdded) return
        val prefs = PrefsStore.getInstance(requireContext())
        val list = prefs.prefsUser.getString("series_tv", "") ?: ""
        if (prefs.getEmail().isEmpty()) {
            Toast.makeText(requireContext(), "Usuario no válido. Por favor inicie sesión.", Toast.LENGTH_SHORT).show()
            return
        }
        if (list.isEmpty()) {
            Toast.makeText(requireContext(), "No hay lista disponible aún", Toast.LENGTH_SHORT).show()
            return
        }
        AnimeListLoader.load(requireContext(), CryptoUtils.decryptAES2(requireContext(), list), force,
            SerieFragmentCallback(this, 0), SerieFragmentCallback(this, 1))
    }

    /** DOWN from the category strip: focuses the first series of the page shown. */
    fun focusFirstSerie(): Boolean {
        val pages = viewPager.getChildAt(0) as? RecyclerView ?: return false
        val grid = pages.findViewHolderForAdapterPosition(viewPager.currentItem)?.itemView
            ?.findViewById<RecyclerView>(R.id.rvMediaGrid) ?: return false
        val adapter = grid.adapter as? SerieCardAdapter ?: return false
        SerieCardAdapter.focusAndShowDescription(grid, adapter)
        return true
    }
}
