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
 * A tab of categories over a pager with one grid per category (films, series, sports). Its list
 * is the session's [listKey] preference; the subclass's callback takes what the loader answers
 * (mode 0) or its error (mode 1).
 */
abstract class CategoryTabFragment(private val listKey: String) : Fragment() {

    lateinit var viewPager: ViewPager2
    lateinit var rvSubCategories: RecyclerView
    lateinit var mainAdapter: CategoryPagerAdapter
    var subCategoryAdapter: SubCategoryAdapter? = null
    var categories: List<Category> = emptyList()
    /**
     * Stays -1 until the pager first reports a page.
     */
    var currentPosition = -1

    abstract fun pager(): CategoryPagerAdapter

    abstract fun callback(mode: Int): (Any?) -> Unit

    /** Keeps [position] as the tab's last category. */
    abstract fun remember(position: Int)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tv, container, false)
        rvSubCategories = view.findViewById(R.id.rvCategories)
        rvSubCategories.layoutManager = SafeLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL)
        viewPager = view.findViewById(R.id.viewPager)
        // Swiping is off, so the page only changes from code.
        viewPager.isUserInputEnabled = false
        mainAdapter = pager()
        viewPager.adapter = mainAdapter
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentPosition = position
                remember(position)
                subCategoryAdapter?.updateSelection(position)
            }
        })
        // The first load runs once the views exist, so its answer has a pager to fill.
        refresh(false)
        return view
    }

    fun refresh(force: Boolean) {
        // refresh may be called after detach, where requireContext would throw.
        if (!isAdded) return
        val prefs = PrefsStore.getInstance(requireContext())
        // A missing key reads as empty and meets the empty-list toast below.
        val list = prefs.prefsUser.getString(listKey, "") ?: ""
        // The email is checked first, so a signed-out user sees that message even without a list.
        if (prefs.getEmail().isEmpty()) {
            Toast.makeText(requireContext(), "Usuario no válido. Por favor inicie sesión.", Toast.LENGTH_SHORT).show()
            return
        }
        if (list.isEmpty()) {
            Toast.makeText(requireContext(), "No hay lista disponible aún", Toast.LENGTH_SHORT).show()
            return
        }
        // The preference holds the list encrypted; it is decrypted before every load.
        AnimeListLoader.load(requireContext(), CryptoUtils.decryptAES2(requireContext(), list), force, callback(0), callback(1))
    }

    /** DOWN from the category strip: focuses the first cell of the page shown. */
    fun focusFirstCell() = GridCells.focusCurrentPage(viewPager, mainAdapter.gridId)
}
