/*
 * Hosts the TV tab: a ViewPager2 of category pages fed by TVAdapter, which can't be swiped, plus a
 * horizontal strip for subcategories. onCreateView builds the views from the current channelList
 * and at once calls loadChannels. loadChannels reads the stored list and the user email from
 * PrefsStore, decrypts the list and gives it to AnimeListLoader, whose results come back through
 * TvFragmentCallback. Page changes go to PagerCallback, and refresh lets callers force a network
 * reload.
 */
package com.torlavio.tv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import callbacks.PagerCallback
import com.torlavio.tv.Utils.AnimeListLoader
import com.torlavio.tv.Utils.CryptoUtils
import com.torlavio.tv.Utils.SafeLinearLayoutManager

class TvFragment : Fragment() {

    /**
     * This is set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewPager: ViewPager2
    lateinit var rvSubCategories: RecyclerView

    var channelList: List<Category> = emptyList()
    lateinit var mainAdapter: TVAdapter
    var subCategoryAdapter: SubCategoryAdapter? = null

    var selectedIndex: Int = 0

    /**
     * Needs both a user token and a stored list; TvFragmentCallback takes the loaded categories
     * (mode 0) and the loader's error (mode 1).
     */
    fun loadChannels(forceReload: Boolean) {
        // requireContext throws while the fragment is detached, so the method returns early
        // instead.
        if (!isAdded) return

        val prefs = PrefsStore.getInstance(requireContext())
        val encryptedListLocal = prefs.getListaTv()
        val userCode = prefs.getEmail()

        if (!isAdded) return

        // The user is checked before the list, so one call shows at most one toast.
        if (userCode.isEmpty()) {
            Toast.makeText(requireContext(), "Usuario no válido. Por favor inicie sesión.", Toast.LENGTH_SHORT).show()
            return
        }
        if (encryptedListLocal.isEmpty()) {
            Toast.makeText(requireContext(), "No hay lista disponible aún", Toast.LENGTH_SHORT).show()
            return
        }

        // The decrypted value is passed to the loader as rawUrl.
        val decryptedList = CryptoUtils.decryptAES2(requireContext(), encryptedListLocal)
        AnimeListLoader.load(
            context = requireContext(),
            rawUrl = decryptedList,
            forceNetworkRefresh = forceReload,
            onSuccess = TvFragmentCallback(this, 0),
            onError = TvFragmentCallback(this, 1)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tv, container, false)
        viewPager = view.findViewById(R.id.viewPager)
        // Keeps one page on each side of the current page built.
        viewPager.offscreenPageLimit = 1
        // Swiping is off, so pages change only through code.
        viewPager.setUserInputEnabled(false)
        // Built from channelList as it is now, which is an empty list unless a load already
        // succeeded.
        mainAdapter = TVAdapter(channelList)
        viewPager.adapter = mainAdapter
        rvSubCategories = view.findViewById(R.id.rvCategories)
        rvSubCategories.layoutManager = SafeLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL)
        viewPager.registerOnPageChangeCallback(PagerCallback(this, 6))
        loadChannels(forceReload = false)
        return view
    }

    /**
     * true forces a network refresh; false lets the loader use what it already has.
     */
    fun refresh(force: Boolean) = loadChannels(force)

    /** DOWN from the category tabs: focuses the first channel of the page shown. */
    fun focusFirstChannel() = GridCells.focusCurrentPage(viewPager, R.id.rvChannels)

}
