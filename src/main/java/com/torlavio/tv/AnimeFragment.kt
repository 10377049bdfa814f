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

/**
 * Hosts one ViewPager2 page per sub-category, with a horizontal strip of sub-category tabs kept in
 * step with the current page.
 */
class AnimeFragment : Fragment() {

    private lateinit var viewPager: ViewPager2
    private lateinit var subCategoriesView: RecyclerView

    private var animeList: List<Channel> = emptyList()
    private lateinit var animeAdapter: AnimeAdapter
    private var subCategoryAdapter: SubCategoryAdapter? = null
    private var selectedIndex = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_anime, container, false)

        viewPager = view.findViewById(R.id.viewPagerAnime)
        viewPager.offscreenPageLimit = 1
        // Swiping is off, so pages change only through the tab strip or setCurrentItem.
        viewPager.isUserInputEnabled = false

        animeAdapter = AnimeAdapter(animeList)
        viewPager.adapter = animeAdapter

        subCategoriesView = view.findViewById(R.id.subCategoriesRecyclerView)
        subCategoriesView.layoutManager =
            SafeLinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL)

        // Keeps selectedIndex and the highlighted, scrolled-to tab matching the visible page,
        // whatever caused the change.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selectedIndex = position
                subCategoryAdapter?.updateSelectedPosition(position)
                subCategoriesView.smoothScrollToPosition(position)
            }
        })
        loadAnimes(refresh = false)

        return view
    }

    /**
     * Returns silently when the fragment is detached. refresh is passed on to the loader as
     * forceRefresh.
     */
    fun loadAnimes(refresh: Boolean) {
        if (!isAdded) return

        val safeContext = requireContext()
        val prefs = PrefsStore.getInstance(safeContext)
        val encryptedAnime = prefs.prefsUser.getString("anime_tv", "") ?: ""

        val user = prefs.getEmail()

        // Checked again before any requireContext call, which would throw once the fragment is
        // detached.
        if (!isAdded) return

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

        val decrypted =
            CryptoUtils.decryptAES2(
                requireContext(),
                encryptedAnime
            )
        // On success the adapters are rebuilt rather than updated. The new tab adapter starts at
        // selectedIndex, which the page callback may have changed.
        AnimeListLoader.load(
            context = requireContext(),
            rawUrl = decrypted,
            forceNetworkRefresh = refresh,
            onSuccess = { subCategories ->
                animeList = subCategories

                animeAdapter = AnimeAdapter(animeList)
                viewPager.adapter = animeAdapter

                // Ir a "Todos" si está en la lista
                lifecycleScope.launch {
                    // Waits 200 ms after the adapter swap, then jumps without animation. The jump
                    // triggers onPageSelected, which resyncs the tabs.
                    delay(200)
                    val index = animeList.indexOfFirst { it.name.equals("Todos", true) }
                    if (index != -1) {
                        viewPager.setCurrentItem(index, false)
                    }
                }

                subCategoryAdapter = SubCategoryAdapter(
                    animeList,
                    onSubCategoryClick = { _, position ->
                        viewPager.setCurrentItem(position, true)
                    },
                    initialPosition = selectedIndex
                )

                subCategoriesView.adapter = subCategoryAdapter

            },
            onError = {
                Toast.makeText(
                    requireContext(),
                    "Error al cargar categorías",
                    Toast.LENGTH_SHORT
                ).show()
            }
        )
    }
}
