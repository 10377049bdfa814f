/*
 * Shows anime categories as pages of a ViewPager2, with a horizontal sub-category strip kept in
 * step with the page shown. onCreateView builds the pager and the strip, then calls loadAnimes.
 * loadAnimes reads an encrypted list location from the user's preferences, decrypts it and passes
 * it to AnimeListLoader, with callbacks that lead back into this fragment. Each page change
 * updates selectedIndex, the adapter's shared lastSelectedCategory, and the strip's highlight and
 * scroll position.
 */
package com.torlavio.tv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.torlavio.tv.Utils.AnimeListLoader
import com.torlavio.tv.Utils.CryptoUtils
import com.torlavio.tv.Utils.SafeLinearLayoutManager

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AnimeFragment : Fragment() {

    lateinit var viewPager: ViewPager2
    lateinit var rvSubCategories: RecyclerView

    /**
     * Empty until a load succeeds, so the adapter created in onCreateView starts from an empty
     * list.
     */
    var animeList: List<Category> = emptyList()
    lateinit var mainAdapter: AnimeAdapter
    var subCategoryAdapter: SubCategoryAdapter? = null
    var selectedIndex = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_anime, container, false)

        viewPager = view.findViewById(R.id.viewPagerAnime)
        viewPager.offscreenPageLimit = 1
        // Swiping is turned off, so pages change only when code sets the current item.
        viewPager.isUserInputEnabled = false

        mainAdapter = AnimeAdapter(animeList)
        viewPager.adapter = mainAdapter

        rvSubCategories = view.findViewById(R.id.subCategoriesRecyclerView)
        rvSubCategories.layoutManager =
            SafeLinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL)

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selectedIndex = position
                // Set through the class name, so the value is shared by every AnimeAdapter and not
                // held by this instance.
                AnimeAdapter.lastSelectedCategory = position
                // subCategoryAdapter stays null until something assigns it; until then only the
                // page index is recorded.
                subCategoryAdapter?.updateSelection(position)
                rvSubCategories.smoothScrollToPosition(position)
            }
        })
        loadAnimes(refresh = false)

        return view
    }

    fun loadAnimes(refresh: Boolean) {
        // requireContext throws once the fragment is detached, so a load requested after detaching
        // returns without doing anything.
        if (!isAdded) return

        val safeContext = requireContext()
        val prefs = PrefsStore.getInstance(safeContext)
        // A missing key and a stored null both become the empty string, which the check below
        // treats as no list.
        val encryptedAnime = prefs.prefsUser.getString("anime_tv", "") ?: ""

        val user = prefs.getEmail()

        if (!isAdded) return

        // An empty email means no user is signed in; this check runs first, so a signed-out user
        // sees only the login message.
        if (user.isEmpty()) {
            Toast.makeText(
                requireContext(),
                "Usuario no válido. Por favor inicie sesión.",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        if (encryptedAnime.isEmpty()) {
            Toast.makeText(
                requireContext(),
                "No hay lista disponible aún",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // The decrypted value is what the loader receives as rawUrl.
        val decrypted =
            CryptoUtils.decryptAES2(
                requireContext(),
                encryptedAnime
            )
        // AnimeFragmentCallback takes the loaded categories (mode 0) and the loader's error (mode 1).
        AnimeListLoader.load(
            context = requireContext(),
            rawUrl = decrypted,
            forceNetworkRefresh = refresh,
            onSuccess = AnimeFragmentCallback(this, 0),
            onError = AnimeFragmentCallback(this, 1)
        )
    }

    /**
     * refresh(true) sets forceNetworkRefresh for the loader; refresh(false) does not.
     */
    fun refresh(force: Boolean) = loadAnimes(force)

    /** DOWN from the category strip: focuses the first title of the page shown. */
    fun focusFirstAnime() = GridCells.focusCurrentPage(viewPager, R.id.rvMovieGrid)
}
