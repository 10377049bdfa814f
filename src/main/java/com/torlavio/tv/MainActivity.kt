/*
 * Runs the main TV screen: a row of navigation buttons swaps tab fragments inside one container, a
 * start-side drawer shows account details and four action buttons, and a clock in the header
 * updates every second. onCreate binds every view and reads account data from PrefsStore, then
 * starts background jobs, runs a violation check and shows the first tab. D-pad key listeners move
 * focus explicitly between the header, the nav buttons, the sidebar buttons and the tab content,
 * which focusContent reaches. currentNavView is the shared state: showTabFragment writes it, while
 * focusContent, restoreFocus, the nav left-key handler and onSaveInstanceState read it.
 */
package com.torlavio.tv

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torlavio.tv.AdapterBuscador.FocusScaleListener
import com.torlavio.tv.Utils.AppRuntime
import com.torlavio.tv.Utils.SecurityGuard
import com.torlavio.tv.Utils.SpeedTestTask
import androidx.appcompat.app.AlertDialog
import speedtest.SpeedTestDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Actividad principal:
 * sidebar, barra de navegación (Inicio/TV/Deportes/Películas/Series/Favoritos),
 * test de velocidad, perfil y contenedor de fragmentos.
 */
class MainActivity : Verificaciones() {
    // Fragmentos
    var homeTvFragment: HomeTvFragment? = null
    /**
     * Cached references to the tab fragments. showTabFragment sets one when it creates or finds a
     * tagged fragment, and onCreate refills them by tag after recreation, so each may be null
     * until its tab is first shown.
     */
    var tvFragment: TvFragment? = null
    var sportsFragment: DeportesFragment? = null
    var movieFragment: MovieFragment? = null
    var serieFragment: SerieFragment? = null

    var favoritesFragment: FavoritosFragment? = null
    /**
     * Host of every tab fragment; focusContent also uses it as the search root when no visible
     * fragment view can be found.
     */
    lateinit var container: FrameLayout
    lateinit var drawerLayout: DrawerLayout

    // Sidebar components
    lateinit var tvSidebarEmail: TextView
    lateinit var tvSidebarExpiration: TextView
    lateinit var btnSidebarClearCache: View
    lateinit var btnSidebarSpeedTest: View
    lateinit var btnSidebarUnlink: View
    lateinit var btnSidebarLogout: View
    lateinit var tvSidebarVersion: TextView
    /**
     * Filled in onCreate from PackageManager; if the lookup fails they fall back to packageName,
     * "0.0" and 0.
     */
    var appPackageName = ""
    var appVersionName = ""
    var versionCode = 0

    // Barra de navegación única de 7 botones
    var navHome: View? = null
    /**
     * navHome and navSearch are nullable; where navHome is missing, restoreFocus and the initial
     * tab fall back to navTv.
     */
    lateinit var navTv: View
    lateinit var navSports: View
    lateinit var navMovies: View
    lateinit var navSeries: View

    lateinit var navFavorites: View
    var navSearch: View? = null
    /**
     * The five bottom indicators belong to TV, Sports, Movies, Series and Favorites in that order.
     * updateNavSelection pairs them by position with those tabs, so Home and Search have no
     * indicator.
     */
    var navIndicator1: View? = null
    var navIndicator2: View? = null
    var navIndicator3: View? = null
    var navIndicator4: View? = null
    var navIndicator5: View? = null
    /**
     * updateNavSelection pairs icons and labels by position with the nav buttons, so these lists
     * must line up entry for entry with navHome…navSearch.
     */
    var navIconHome: ImageView? = null
    var navIconTv: ImageView? = null
    var navIconSports: ImageView? = null
    var navIconMovies: ImageView? = null
    var navIconSeries: ImageView? = null

    var navIconFavorites: ImageView? = null
    var navIconSearch: ImageView? = null
    var navLabelHome: TextView? = null
    var navLabelTv: TextView? = null
    var navLabelSports: TextView? = null
    var navLabelMovies: TextView? = null
    var navLabelSeries: TextView? = null

    var navLabelFavorites: TextView? = null
    var navLabelSearch: TextView? = null

    lateinit var tvClock: TextView
    /**
     * mainHandler only has its queue cleared in onDestroy. delayedHandler drives the clock ticker.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val delayedHandler = Handler(Looper.getMainLooper())

    // Actualiza el reloj y se vuelve a programar
    val clockTicker: Runnable = object : Runnable {
        // Each run updates the text and then re-posts itself 1000 ms later, so the ticker keeps
        // running until onDestroy removes it.
        override fun run() {
            updateClock()
            delayedHandler.postDelayed(this, 1000L)
        }
    }
    @JvmField
    var pendingViewRemoval = false
    var needsRefresh = false
    var overlayView: View? = null
    var lastTimestamp = 0L
    /**
     * Nav button of the tab last chosen through showTabFragment. It can be navSearch, which shows
     * the TV fragment.
     */
    var currentNavView: View? = null

    // Helpers de texto/fecha y enfoque
    fun updateExpiration(expirationDate: String) {
        // Checks the input in order: blank or the literal "null" uses the cached "dias_restantes"
        // value, or "Consultando..." if none is cached; a full date-time is shown as dd/MM/yyyy
        // HH:mm:ss; a date alone is shown as dd/MM/yyyy; all digits, for example "30", becomes "30
        // Días restantes"; anything else is shown as is.
        val safeDate = expirationDate.trim()
        if (safeDate.isEmpty() || safeDate.equals("null", ignoreCase = true)) {
            val prefs = getSharedPreferences("preferenciasUser", Context.MODE_PRIVATE)
            val restantes = prefs.getString("dias_restantes", "") ?: ""
            if (restantes.isNotEmpty()) {
                tvSidebarExpiration.text = "$restantes Días restantes"
            } else {
                tvSidebarExpiration.text = "Consultando..."
            }
            return
        }
        val inputFormat1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val outputFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())

        try {
            val date = inputFormat1.parse(safeDate)
            tvSidebarExpiration.text = outputFormat.format(date)
        } catch (e: Exception) {
            try {
                // parse only needs a leading match here, so a value that carries a shorter time
                // after the date fails the first pattern but is shown by this one as the date
                // alone.
                val inputFormat2 = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val outputFormat2 = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                val date = inputFormat2.parse(safeDate)
                tvSidebarExpiration.text = outputFormat2.format(date)
            } catch (ex: Exception) {
                val isNumeric = safeDate.all { it.isDigit() }
                if (isNumeric) {
                    tvSidebarExpiration.text = "$safeDate Días restantes"
                } else {
                    tvSidebarExpiration.text = safeDate
                }
            }
        }
    }

    /**
     * Empty users are ignored. Otherwise each call starts a new ProviderFunction thread, and
     * toggleDrawer calls this on every open and close.
     */
    fun fetchAccountInfo(user: String) {
        if (user.isEmpty()) return
        Thread(ProviderFunction(user, this)).start()
    }

    // Enfoca el contenido principal del tab actual siguiendo el árbol activo.
    fun focusContent() {
        // Finds the active fragment through the tag that matches currentNavView, or else the first
        // added, unhidden and shown fragment. It then picks a per-tab first focus target inside
        // that fragment's view. Errors are logged and swallowed.
        try {
            val fm = supportFragmentManager
            // When navHome is null and currentNavView is also null, the first branch matches,
            // because Kotlin compares the two values with equals.
            val activeFrag = when (currentNavView) {
                navHome -> "tab_home"
                navTv -> "tab_tv"
                navSports -> "tab_sports"
                navMovies -> "tab_movies"
                navSeries -> "tab_series"
                navFavorites -> "tab_favorites"
                else -> null
            }.let { if (it != null) fm.findFragmentByTag(it) else null }
                ?: fm.fragments.firstOrNull { it.isAdded && !it.isHidden && it.view?.isShown == true }
            val rootView: View = activeFrag?.view ?: container

            when (currentNavView) {
                navFavorites -> {
                    val favFrag = (activeFrag as? FavoritosFragment) ?: favoritesFragment
                    // Prefers the fragment's own requestInitialFocus. The manual search below runs
                    // only when no usable fragment reference exists, and it reveals and focuses
                    // telemetryHud when the list is empty.
                    if (favFrag != null && favFrag.isAdded) favFrag.requestInitialFocus()
                    else if (favoritesFragment != null) favoritesFragment?.requestInitialFocus()
                    else {
                         val rv = rootView.findViewById<RecyclerView>(R.id.rvFavorites)
                         val emptyState = rootView.findViewById<View>(R.id.telemetryHud)
                         val count = rv?.adapter?.itemCount ?: 0
                         if (count > 0 && rv != null) {
                             val vh0 = rv.findViewHolderForAdapterPosition(0)
                             val focused = vh0?.itemView ?: rv.layoutManager?.findViewByPosition(0) ?: rv.getChildAt(0)
                             focused?.requestFocus()
                         } else if (emptyState != null) {
                             emptyState.visibility = View.VISIBLE
                             emptyState.isFocusable = true
                             emptyState.requestFocus()
                         }
                    }
                }
                navSeries -> {
                    val rvCategories = rootView.findViewById<RecyclerView>(R.id.rvCategories)
                    val viewPager = rootView.findViewById<ViewPager2>(R.id.viewPager)
                    // Tries the first category item through its view holder, then the layout
                    // manager, then the first child. If all of these are null, it retries once
                    // after the next layout pass. requestFocus returns a non-null Boolean, so the
                    // post runs only when no view was found.
                    if (rvCategories != null && (rvCategories.adapter?.itemCount ?: 0) > 0) {
                        val vh0 = rvCategories.findViewHolderForAdapterPosition(0)
                        (vh0?.itemView ?: rvCategories.layoutManager?.findViewByPosition(0) ?: rvCategories.getChildAt(0))
                            ?.requestFocus() ?: rvCategories.post {
                                rvCategories.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
                            }
                    } else if (viewPager != null) {
                        // ViewPager2 keeps its pages in an inner RecyclerView at child 0. The
                        // holder for currentItem holds this tab's grid, rvMediaGrid here, and
                        // focus goes to its first item or, failing that, its first child.
                        val child0 = viewPager.getChildAt(0) as? RecyclerView
                        val vhSlider = child0?.findViewHolderForAdapterPosition(viewPager.currentItem)
                        val innerRv = vhSlider?.itemView?.findViewById<RecyclerView>(R.id.rvMediaGrid)
                        val vhInner = innerRv?.findViewHolderForAdapterPosition(0)
                        val grid = if (innerRv != null && vhInner?.itemView != null) vhInner.itemView else innerRv?.getChildAt(0)
                        grid?.requestFocus()
                    }
                }
                navMovies -> {
                    val rvCategories = rootView.findViewById<RecyclerView>(R.id.rvCategories)
                    val viewPager = rootView.findViewById<ViewPager2>(R.id.viewPager)
                    // Same search as the Series tab, except that the inner grid inside the pager
                    // page is rvMovieGrid.
                    if (rvCategories != null && (rvCategories.adapter?.itemCount ?: 0) > 0) {
                        val vh0 = rvCategories.findViewHolderForAdapterPosition(0)
                        (vh0?.itemView ?: rvCategories.layoutManager?.findViewByPosition(0) ?: rvCategories.getChildAt(0))
                            ?.requestFocus() ?: rvCategories.post {
                                rvCategories.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
                            }
                    } else if (viewPager != null) {
                        val child0 = viewPager.getChildAt(0) as? RecyclerView
                        val vhSlider = child0?.findViewHolderForAdapterPosition(viewPager.currentItem)
                        val innerRv = vhSlider?.itemView?.findViewById<RecyclerView>(R.id.rvMovieGrid)
                        val vhInner = innerRv?.findViewHolderForAdapterPosition(0)
                        val grid = if (innerRv != null && vhInner?.itemView != null) vhInner.itemView else innerRv?.getChildAt(0)
                        grid?.requestFocus()
                    }
                }
                // TV and Sports share the same search, with rvChannels as the inner grid.
                navTv, navSports -> {
                    val rvCategories = rootView.findViewById<RecyclerView>(R.id.rvCategories)
                    val viewPager = rootView.findViewById<ViewPager2>(R.id.viewPager)
                    if (rvCategories != null && (rvCategories.adapter?.itemCount ?: 0) > 0) {
                        val vh0 = rvCategories.findViewHolderForAdapterPosition(0)
                        (vh0?.itemView ?: rvCategories.layoutManager?.findViewByPosition(0) ?: rvCategories.getChildAt(0))
                            ?.requestFocus() ?: rvCategories.post {
                                rvCategories.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
                            }
                    } else if (viewPager != null) {
                        val child0 = viewPager.getChildAt(0) as? RecyclerView
                        val vhSlider = child0?.findViewHolderForAdapterPosition(viewPager.currentItem)
                        val innerRv = vhSlider?.itemView?.findViewById<RecyclerView>(R.id.rvChannels)
                        val vhInner = innerRv?.findViewHolderForAdapterPosition(0)
                        val grid = if (innerRv != null && vhInner?.itemView != null) vhInner.itemView else innerRv?.getChildAt(0)
                        grid?.requestFocus()
                    }
                }
                else -> {
                    // On Home, the hero rows win when they are shown, and the first row of rvHome
                    // is next. Both cases return early so that the generic search below does not
                    // move focus again.
                    if (currentNavView == navHome) {
                        val heroRows = rootView.findViewById<View>(R.id.heroRows)
                        val rvHome = rootView.findViewById<RecyclerView>(R.id.rvHome)
                        if (heroRows != null && heroRows.isShown) {
                            heroRows.requestFocus()
                            return
                        }
                        if (rvHome != null && (rvHome.adapter?.itemCount ?: 0) > 0) {
                            val vhHome = rvHome.findViewHolderForAdapterPosition(0)
                            val grid = vhHome?.itemView ?: rvHome.getChildAt(0)
                            grid?.requestFocus() ?: rvHome.requestFocus()
                            return
                        }
                    }
                    // For any other case, focus stays on the view already focused inside the root,
                    // or it moves to whatever focusSearch finds to the right of the root, or
                    // failing that below it.
                    var target = rootView.findFocus()
                    if (target == null) {
                        target = rootView.focusSearch(View.FOCUS_RIGHT) ?: rootView.focusSearch(View.FOCUS_DOWN)
                    }
                    target?.requestFocus()
                }
            }
        } catch (e: Exception) {
            Log.e("MarTV_Focus", "Error focusing content: ${e.message}")
        }
    }

    fun restoreFocus() {
        // Prefers the current tab's button, then Home, then TV.
        val target = currentNavView ?: navHome ?: navTv
        target.requestFocus()
    }

    /**
     * Called with false while the drawer is closed, so that D-pad focus search cannot land on the
     * hidden sidebar buttons.
     */
    fun setSidebarButtonsFocusable(focusable: Boolean) {
        btnSidebarClearCache.isFocusable = focusable
        btnSidebarSpeedTest.isFocusable = focusable
        btnSidebarUnlink.isFocusable = focusable
        btnSidebarLogout.isFocusable = focusable
    }

    /**
     * currentNavView and the highlight are updated before the isStateSaved check, so the nav bar
     * still changes when the transaction is skipped. Example: pressing navSearch falls to the
     * default branch and shows the TV fragment, while Search stays highlighted.
     */
    fun showTabFragment(selectedView: View) {
        if (isFinishing || isDestroyed) return
        val fm = supportFragmentManager
        try {
            currentNavView = selectedView
            updateNavSelection(selectedView)
            if (fm.isStateSaved) {
                return
            }
            val transaction = fm.beginTransaction()
            // Each lambda runs only if no fragment with that tag exists yet, so at most one
            // fragment per tag is created and its field is set as it is built.
            val binding: Pair<String, () -> Fragment> = when (selectedView) {
                navHome -> "tab_home" to { HomeTvFragment().also { homeTvFragment = it } }
                navTv -> "tab_tv" to { TvFragment().also { tvFragment = it } }
                navSports -> "tab_sports" to { DeportesFragment().also { sportsFragment = it } }
                navMovies -> "tab_movies" to { MovieFragment().also { movieFragment = it } }
                navSeries -> "tab_series" to { SerieFragment().also { serieFragment = it } }
                navFavorites -> "tab_favorites" to { FavoritosFragment().also { favoritesFragment = it } }
                else -> "tab_tv" to { TvFragment().also { tvFragment = it } } // Default to tab_tv
            }
            val (tag, createFragment) = binding
            var fragment = fm.findFragmentByTag(tag)
            if (fragment == null) {
                fragment = createFragment()
                transaction.add(R.id.fragmentContainer, fragment, tag)
            } else {
                // An existing fragment re-binds its cached field. Favorites also reloads its list
                // on every visit.
                when (selectedView) {
                    navHome -> homeTvFragment = fragment as? HomeTvFragment
                    navTv -> tvFragment = fragment as? TvFragment
                    navSports -> sportsFragment = fragment as? DeportesFragment
                    navMovies -> movieFragment = fragment as? MovieFragment
                    navSeries -> serieFragment = fragment as? SerieFragment
                    navFavorites -> {
                        favoritesFragment = fragment as? FavoritosFragment
                        favoritesFragment?.reloadFavorites()
                    }
                }
                if (!fragment.isAdded) {
                    transaction.add(R.id.fragmentContainer, fragment, tag)
                } else {
                    transaction.show(fragment)
                    // Alongside show(), the view's visibility is forced because the loop below
                    // sets hidden fragments' views to GONE directly.
                    fragment.view?.visibility = View.VISIBLE
                }
            }
            // Every other visible fragment is hidden in the same transaction, so only one tab
            // remains shown.
            fm.fragments.forEach { f: Fragment ->
                if (f !== fragment && f.isAdded && !f.isHidden) {
                    transaction.hide(f)
                    f.view?.visibility = View.GONE
                }
            }
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            Log.e("MarTV_Nav", "Error en showTabFragment: ${e.message}", e)
            return
        }
        try {
            // Runs the commit at once rather than on a later frame, so the fragment's view is in
            // the hierarchy when this method returns. Failures here are ignored.
            fm.executePendingTransactions()
        } catch (e: Exception) {
        }
    }

    /**
     * Needs a stored email. It sends the email, the stored password, ANDROID_ID and the
     * manufacturer and model to LoginRequestTask on a new thread.
     */
    fun reportDeviceInfo() {
        val session = PrefsStore.getInstance(this)
        val user = session.getEmail()
        val pass = session.prefsUser.getString("Password", "") ?: ""
        if (user.isEmpty()) return
        val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"
        Thread(LoginRequestTask(user, pass, androidId, deviceName, session, this)).start()
    }

    // Reloj e indicadores de selección
    fun updateClock() {
        // 24-hour time followed by the literal "hs", for example "21:05 hs".
        val sdf = SimpleDateFormat("HH:mm 'hs'", Locale.getDefault())
        tvClock.text = sdf.format(Date())
    }

    /**
     * Selection is matched by identity. The chosen button's icon gets the accent color and its
     * label gets card_focus, while every other icon and label gets gray_frost. Example: selecting
     * Movies makes navIndicator3 visible and hides the other four.
     */
    fun updateNavSelection(selected: View) {
        val views = listOfNotNull(navHome, navTv, navSports, navMovies, navSeries, navFavorites, navSearch)
        val icons = listOfNotNull(navIconHome, navIconTv, navIconSports, navIconMovies, navIconSeries, navIconFavorites, navIconSearch)
        val labels = listOfNotNull(navLabelHome, navLabelTv, navLabelSports, navLabelMovies, navLabelSeries, navLabelFavorites, navLabelSearch)
        val indicators = listOfNotNull(navIndicator1, navIndicator2, navIndicator3, navIndicator4, navIndicator5)
        
        views.forEachIndexed { i, v ->
            val sel = v === selected
            v.isSelected = sel
            
            // Icono y texto resaltados solo en la vista seleccionada
            val iconColor = if (sel) ContextCompat.getColor(this, R.color.accent) else ContextCompat.getColor(this, R.color.gray_frost)
            val labelColor = if (sel) ContextCompat.getColor(this, R.color.card_focus) else ContextCompat.getColor(this, R.color.gray_frost)
            
            icons.getOrNull(i)?.setColorFilter(iconColor)
            labels.getOrNull(i)?.setTextColor(labelColor)
        }

        val mainNavViews = listOf(navTv, navSports, navMovies, navSeries, navFavorites)
        mainNavViews.forEachIndexed { i, v ->
            indicators.getOrNull(i)?.visibility = if (v === selected) View.VISIBLE else View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Captura excepciones no manejadas de todos los hilos
        Thread.setDefaultUncaughtExceptionHandler(CrashLogHandler())

        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_main)

        // Verificaciones de seguridad
        SecurityGuard.init(this)
        SecurityGuard.checkPackageCloned()

        // Clock
        tvClock = findViewById(R.id.clockText)

        // Main UI elements
        container = findViewById(R.id.fragmentContainer)
        drawerLayout = findViewById(R.id.drawerLayout)

        // Sidebar elements
        tvSidebarEmail = findViewById(R.id.sidebarEmailText)
        tvSidebarExpiration = findViewById(R.id.sidebarExpirationText)
        btnSidebarClearCache = findViewById(R.id.clearCacheButton)
        btnSidebarSpeedTest = findViewById(R.id.speedTestButton)
        btnSidebarUnlink = findViewById(R.id.unlinkButton)
        btnSidebarLogout = findViewById(R.id.logoutButton)
        tvSidebarVersion = findViewById(R.id.sidebarVersionText)

        navHome = findViewById(R.id.navHome)
        navTv = findViewById(R.id.navTv)
        navSports = findViewById(R.id.navSports)
        navMovies = findViewById(R.id.navMovies)
        navSeries = findViewById(R.id.navSeries)
        navFavorites = findViewById(R.id.navFavorites)

        navSearch = findViewById(R.id.navSearch)

        // Indicadores inferiores de primer nivel
        navIndicator1 = findViewById(R.id.navIndicator1)   // TV
        navIndicator2 = findViewById(R.id.navIndicator2)   // Deportes
        navIndicator3 = findViewById(R.id.navIndicator3)   // Pelis
        navIndicator4 = findViewById(R.id.navIndicator4)   // Series
        navIndicator5 = findViewById(R.id.navIndicator5)   // Favoritos

        navIconHome = findViewById(R.id.navIconHome)
        navIconTv = findViewById(R.id.navIconTv)
        navIconSports = findViewById(R.id.navIconSports)
        navIconMovies = findViewById(R.id.navIconMovies)
        navIconSeries = findViewById(R.id.navIconSeries)

        navIconFavorites = findViewById(R.id.navIconFavorites)
        navIconSearch = findViewById(R.id.navIconSearch)
        navLabelHome = findViewById(R.id.navLabelHome)
        navLabelTv = findViewById(R.id.navLabelTv)
        navLabelSports = findViewById(R.id.navLabelSports)
        navLabelMovies = findViewById(R.id.navLabelMovies)
        navLabelSeries = findViewById(R.id.navLabelSeries)

        navLabelFavorites = findViewById(R.id.navLabelFavorites)
        navLabelSearch = findViewById(R.id.navLabelSearch)

        val searchView = findViewById<View>(R.id.searchView)
        val btnRecents = findViewById<View>(R.id.btnRecents)
        val navVoice = findViewById<View>(R.id.navVoice)

        // These three header views all toggle the drawer on click or on center/enter, and each
        // grows slightly when focused.
        listOf(navVoice, searchView, btnRecents).forEach { v ->
            v?.isFocusable = true
            v?.isClickable = true
            v?.onFocusChangeListener = FocusScaleListener(4)
        }

        searchView?.setOnClickListener { toggleDrawer() }
        // Right moves explicitly to btnRecents. Keys that are not handled return false and go to
        // the default focus search.
        searchView?.setOnKeyListener { v2: View?, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    KeyEvent.KEYCODE_ENTER -> {
                        toggleDrawer()
                        return@setOnKeyListener true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        btnRecents?.requestFocus()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }

        btnRecents?.setOnClickListener { toggleDrawer() }
        // Left goes back to searchView.
        btnRecents?.setOnKeyListener { v2: View?, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        searchView?.requestFocus()
                        return@setOnKeyListener true
                    }
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    KeyEvent.KEYCODE_ENTER -> {
                        toggleDrawer()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }

        navVoice?.setOnClickListener { toggleDrawer() }
        // Left also goes to searchView, the same as btnRecents.
        navVoice?.setOnKeyListener { v2: View?, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        searchView?.requestFocus()
                        return@setOnKeyListener true
                    }
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    KeyEvent.KEYCODE_ENTER -> {
                        toggleDrawer()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }

        // The order of this list is the left/right focus chain. Missing optional buttons drop out,
        // so their neighbours link directly.
        val navViews = listOfNotNull(navHome, navTv, navSports, navMovies, navSeries, navFavorites, navSearch)

        navViews.forEach { v: View ->
            v.setOnClickListener { _ -> showTabFragment(v) }

            // Replaces any earlier focus listener with one that does nothing.
            v.onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }

            v.setOnKeyListener { v2: View?, keyCode: Int, event: KeyEvent ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    val currentIndex = navViews.indexOf(v)
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            // On the last button the key is not consumed, so the platform's own
                            // focus search handles it.
                            if (currentIndex >= 0 && currentIndex < navViews.size - 1) {
                                navViews.getOrNull(currentIndex + 1)?.requestFocus()
                                return@setOnKeyListener true
                            }
                            // En el último botón no se mueve
                        }
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            if (currentIndex > 0) {
                                navViews.getOrNull(currentIndex - 1)?.requestFocus()
                                return@setOnKeyListener true
                            } else if (currentIndex == 0) {
                                // Left on the first button depends on the tab in use. From Home or
                                // before any tab was chosen, it opens the drawer; from TV, the key
                                // passes through; from any other tab, focus jumps to that tab's
                                // button. Example: on the Movies tab, left from the first button
                                // focuses navMovies.
                                val lastVisited = currentNavView

                                // Sin sección visitada o desde Inicio, abrir el menú lateral
                                if (lastVisited == null || lastVisited === navHome) {
                                    toggleDrawer()
                                    return@setOnKeyListener true
                                }

                                // En TV no se consume la tecla
                                if (lastVisited === navTv) return@setOnKeyListener false

                                // Desde otra sección vuelve al botón de la sección actual
                                val targetView = when (lastVisited) {
                                    navSports -> navSports
                                    navMovies -> navMovies
                                    navSeries -> navSeries
                                    navFavorites -> navFavorites
                                    else -> navTv
                                }
                                targetView.requestFocus()
                                return@setOnKeyListener true
                            }

                        }
                        // Down from Search is consumed without moving. From the other buttons,
                        // down enters the current tab's content.
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                             // Baja el foco al contenido del tab actual
                             if (v === navSearch) return@setOnKeyListener true
                             focusContent()
                             return@setOnKeyListener true
                        }

                    }
                }
                false
            }
        }

        // Set user data
        val session = PrefsStore.getInstance(this)
        val user = session.getEmail()
        val expDate = session.getExpiracionCuenta()

        // Email se mantiene completo, Exp Date se formatea fijo
        tvSidebarEmail.text = if (user.isNotEmpty()) user else "usuario@correo.com"

        // The cached expiration is shown at once, and fetchAccountInfo then starts a background
        // account refresh.
        updateExpiration(expDate)

        fetchAccountInfo(user)

        try {
            // If the lookup fails, the version label is left empty.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            tvSidebarVersion.text = "VERSIÓN ${pInfo.versionName}"
        } catch (e: Exception) {
            tvSidebarVersion.text = ""
        }

        // Initialize focus state: closed drawer = no focusable buttons
        setSidebarButtonsFocusable(false)

        // Toggle button focusability when drawer opens/closes: focusable from the first frame of
        // its slide, so toggleDrawer's focus request 100 ms after opening lands
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            // While the drawer slides back, an offset of exactly 0 disables the buttons even
            // before onDrawerClosed runs.
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) = setSidebarButtonsFocusable(slideOffset > 0f)
            override fun onDrawerClosed(drawerView: View) = setSidebarButtonsFocusable(false)
        })

        // Bind ALL sidebar buttons with full D-pad navigation
        val sidebarButtons = listOf(btnSidebarClearCache, btnSidebarSpeedTest, btnSidebarUnlink, btnSidebarLogout)
        // Each button passes its own index, 0 to 3, to MainClickListener. Right on any of them
        // moves focus to the tab content and leaves the drawer open.
        sidebarButtons.forEach { v: View ->
            v.isClickable = true
            v.onFocusChangeListener = FocusScaleListener(3)
        }

        // Cache button - D-pad: down → btnSidebarSpeedTest
        btnSidebarClearCache.setOnClickListener(MainClickListener(this, 0))
        // Clear cache is the top of the vertical chain, so up is not consumed.
        btnSidebarClearCache.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        btnSidebarSpeedTest.requestFocus()
                        return@setOnKeyListener true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        focusContent()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }

        // Speed test button - D-pad: up → btnSidebarClearCache, down → btnSidebarUnlink
        btnSidebarSpeedTest.setOnClickListener(MainClickListener(this, 1))
        btnSidebarSpeedTest.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        btnSidebarClearCache.requestFocus()
                        return@setOnKeyListener true
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        btnSidebarUnlink.requestFocus()
                        return@setOnKeyListener true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        focusContent()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }

        // Unlink button - D-pad: up → btnSidebarSpeedTest, down → btnSidebarLogout
        btnSidebarUnlink.setOnClickListener(MainClickListener(this, 2))
        btnSidebarUnlink.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        btnSidebarSpeedTest.requestFocus()
                        return@setOnKeyListener true
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        btnSidebarLogout.requestFocus()
                        return@setOnKeyListener true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        focusContent()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }

        // Logout button - D-pad: up → btnSidebarUnlink
        btnSidebarLogout.setOnClickListener(MainClickListener(this, 3))
        // Logout is the bottom of the chain, so down is not consumed.
        btnSidebarLogout.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        btnSidebarUnlink.requestFocus()
                        return@setOnKeyListener true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        focusContent()
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }

        // Back handler
        onBackPressedDispatcher.addCallback(this, object : androidx.activity.OnBackPressedCallback(true) {
            // Back first closes the sidebar; otherwise it leaves as usual.
            override fun handleOnBackPressed() {
                // Once the drawer is closed, the callback turns itself off and re-dispatches, so
                // the default back handling runs. It stays disabled afterwards.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers()
                } else {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })

        // Clock
        updateClock()
        // The ticker also updates the clock on its first run and then repeats every second.
        delayedHandler.post(clockTicker)

        // Version from package manager
        try {
            // From API 28, the long version code is cut to Int; older releases read the deprecated
            // int field.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            appPackageName = pInfo.packageName
            appVersionName = pInfo.versionName.toString()
            versionCode =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    pInfo.longVersionCode.toInt()
                } else {
                    @Suppress("DEPRECATION")
                    pInfo.versionCode
                }
        } catch (_: PackageManager.NameNotFoundException) {
            appPackageName = packageName
            appVersionName = "0.0"
            versionCode = 0
        }

        // This thread and reportDeviceInfo start before the violation check below, so they run
        // even when that check finishes the activity.
        Thread(MainActivityTask(this, 5)).start()

        // Reportar los datos del dispositivo
        reportDeviceInfo()

        val violation = SecurityChecker.findViolation(this)
        // A non-null result is reported, shown as a toast and ends every activity in the task. The
        // method returns before any tab is shown.
        if (violation != null) {
            com.torlavio.tv.Utils.SecurityGuard.reportViolation(this, violation)
            Toast.makeText(this, violation, Toast.LENGTH_LONG).show()
            finishAffinity()
            return
        }

        // Restore current tab from savedInstanceState or default to Home (TV if Home is missing)
        if (savedInstanceState != null) {
            // After recreation, the fragment manager keeps the old fragments, so the cached fields
            // are re-bound by tag before showTabFragment searches for them.
            homeTvFragment =
                supportFragmentManager.findFragmentByTag("tab_home") as? HomeTvFragment
            tvFragment =
                supportFragmentManager.findFragmentByTag("tab_tv") as? TvFragment
            sportsFragment =
                supportFragmentManager.findFragmentByTag("tab_sports") as? DeportesFragment
            movieFragment =
                supportFragmentManager.findFragmentByTag("tab_movies") as? MovieFragment
            serieFragment =
                supportFragmentManager.findFragmentByTag("tab_series") as? SerieFragment
            favoritesFragment =
                supportFragmentManager.findFragmentByTag("tab_favorites") as? FavoritosFragment
        }

        // The saved CURRENT_NAV_ID picks the tab. Without it, Home is used, or TV when Home is
        // missing, and a view id that cannot be found also falls back to navHome or navTv.
        val defaultNavView =
            if (navHome != null) R.id.navHome else R.id.navTv
        val initialTarget =
            findViewById<View>(savedInstanceState?.getInt("CURRENT_NAV_ID", defaultNavView) ?: defaultNavView)
                ?: navHome ?: navTv
        showTabFragment(initialTarget)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Every pending message on mainHandler is removed, but only the clock ticker is removed
        // from delayedHandler.
        mainHandler.removeCallbacksAndMessages(null)
        delayedHandler.removeCallbacks(clockTicker)
    }

    override fun onResume() {
        super.onResume()

        // The removal runs once per flag. Errors are ignored and the flag is cleared either way.
        if (this.pendingViewRemoval) {
            try {
                val parent = overlayView?.parent as? ViewGroup
                parent?.removeView(this.overlayView)
                overlayView = null
            } catch (e: Exception) {}
            this.pendingViewRemoval = false
        }

        // Runs 150 ms after resuming and is skipped if the activity is finishing or destroyed.
        // setHideOverlayWindows exists only from API 31.
        if (::container.isInitialized) {
            container.postDelayed({
                 if (!this@MainActivity.isFinishing && !this@MainActivity.isDestroyed) {
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                         window.setHideOverlayWindows(true)
                     }
                 }
            }, 150)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved before the first tab has been chosen, and onCreate then uses its
        // default.
        currentNavView?.let {
            outState.putInt("CURRENT_NAV_ID", it.id)
        }
    }

    /** Reloads every tab's list; [force] skips the lists' cache. */
    fun abrirActualizar(force: Boolean = true) {
        // Fragments are picked by type from the manager, so only tabs created so far are
        // refreshed. Home and Favorites are not part of this refresh.
        if (isFinishing || isDestroyed) {
            return
        }

        val fm = supportFragmentManager
        try {
            fm.fragments
                .filterIsInstance<TvFragment>()
                .forEach { it.refresh(force) }

            fm.fragments
                .filterIsInstance<DeportesFragment>()
                .forEach { it.refresh(force) }

            fm.fragments
                .filterIsInstance<MovieFragment>()
                .forEach { it.refresh(force) }

            fm.fragments
                .filterIsInstance<SerieFragment>()
                .forEach { it.refresh(force) }

            fm.fragments
                .filterIsInstance<AnimeFragment>()
                .forEach { it.refresh(force) }
        } catch (ex: Exception) {
            Log.e("MarTV_Nav", "Error en abrirActualizar: ${ex.message}", ex)
        }
    }

    /**
     * Account data is refreshed from PrefsStore on every toggle. An empty expiration is skipped
     * here, which keeps the current sidebar text.
     */
    fun toggleDrawer() {
        // Refrescar vencimiento y datos de la cuenta antes de abrir o cerrar el drawer
        val session = PrefsStore.getInstance(this)
        val user = session.getEmail()
        val expDate = session.getExpiracionCuenta()
        if (expDate.isNotEmpty()) updateExpiration(expDate)
        if (user.isNotEmpty()) fetchAccountInfo(user)

        // The drawer opens from the start side.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers()
        } else {
            drawerLayout.openDrawer(Gravity.START)
            // Small delay so the frame is rendered before focus is requested
            btnSidebarClearCache.postDelayed({
                btnSidebarClearCache.requestFocus()
            }, 100)
        }
    }

    companion object {
        /**
         * Resets the dialog's fields, then dims and disables the start button until the test
         * reports back. stop() runs on AppRuntime and its stopped flag is cleared before the new
         * SpeedTestTask thread starts. That thread is stored as AppRuntime.workerThread.
         */
        @JvmStatic
        fun startSpeedTest(
            speedTestButton: Button,
            speedTestProgress: ProgressBar,
            speedTestResult: TextView,
            speedTestLatency: TextView,
            speedTestStatus: TextView,
            activity: MainActivity,
            dialog: AlertDialog
        ) {
            speedTestProgress.progress = 0
            speedTestResult.text = "0.0"
            speedTestLatency.text = "⚡ Latencia: Calculando..."
            speedTestStatus.text = "🔄 Conectando con servidor de prueba..."
            speedTestButton.isEnabled = false
            speedTestButton.alpha = 0.5f

            val speedTestDialog =
                SpeedTestDialog(speedTestButton, speedTestProgress, speedTestLatency, speedTestResult, speedTestStatus, activity, dialog)

            AppRuntime.stop()
            AppRuntime.stopped = false
            val speedTestRunnable = SpeedTestTask(speedTestDialog, 0)
            val thread = Thread(speedTestRunnable)
            thread.name = "MarTV_SpeedTestThread"
            thread.start()
            AppRuntime.workerThread = thread
        }
    }
}
