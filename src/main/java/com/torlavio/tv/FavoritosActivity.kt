package com.torlavio.tv

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.torlavio.tv.Utils.FavoritesManager
import com.torlavio.tv.Utils.SafeGridLayoutManager
import com.torlavio.tv.Utils.EmbedStreamResolver

import java.util.ArrayList

class FavoritosActivity : Verificaciones() {

    lateinit var recyclerView: RecyclerView
    lateinit var llEmptyFavorites: LinearLayout
    lateinit var adapter: FavoritosAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favoritos)

        val btnBack = findViewById<ImageView>(R.id.btn_back)
        btnBack.isFocusable = true
        btnBack.isFocusableInTouchMode = false
        btnBack.isClickable = true
        btnBack.onFocusChangeListener = com.torlavio.tv.AdapterBuscador.FocusScaleListener(1)
        btnBack.setOnClickListener { finish() }
        btnBack.setOnKeyListener { _, keyCode, event ->
            var handled = false
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            // Ctrl plus DPAD_LEFT also closes the screen, alongside BACK.
            if (keyCode == KeyEvent.KEYCODE_BACK || (event.isCtrlPressed && keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
                finish()
                handled = true
            }
            handled
        }

        // Inicializar vistas
        recyclerView = findViewById(R.id.rv_favoritos)
        llEmptyFavorites = findViewById(R.id.ll_empty_favorites)

        // Configurar RecyclerView según orientación
        val orientation = resources.configuration.orientation
        // Seven columns in landscape, three otherwise; the count is read once here, when the
        // activity is created.
        val spanCount = if (orientation == Configuration.ORIENTATION_LANDSCAPE) 7 else 3
        recyclerView.layoutManager = SafeGridLayoutManager(this, spanCount)
        // The adapter starts empty and is filled by loadFavorites, so every later reload goes
        // through setChannels on this same instance.
        adapter = FavoritosAdapter(ArrayList(), ::updateEmptyState)
        recyclerView.adapter = adapter

        // onResume reloads the list again right after this, so a new screen loads favourites
        // twice.
        loadFavorites()
    }

    /**
     * Reloads on every return to the screen so that favourites added or removed elsewhere show up.
     */
    override fun onResume() {
        super.onResume()
        // Recargar favoritos por si cambiaron
        loadFavorites()
    }

    private fun loadFavorites() {
        val favorites = FavoritesManager.INSTANCE.loadFavorites(this)
        adapter.setChannels(favorites)
        updateEmptyState()
    }

    fun updateEmptyState() {
        // With no favourites, the empty panel takes focus so a remote still has something to act
        // on; BACK on it closes the screen.
        if (adapter.itemCount == 0) {
            llEmptyFavorites.visibility = View.VISIBLE
            llEmptyFavorites.isFocusable = true
            llEmptyFavorites.isFocusableInTouchMode = false
            llEmptyFavorites.setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        finish()
                        true
                    }
                    else -> false
                }
            }
        } else {
            llEmptyFavorites.visibility = View.GONE
            // Once items exist, the hidden panel gives up focus so it cannot hold focus while out
            // of view.
            llEmptyFavorites.isFocusable = false
        }
    }

    private fun onChannelClick(position: Int) {
        // Reads the favourites again rather than using the adapter's copy, so the position is
        // checked against what is stored now.
        val favorites = FavoritesManager.INSTANCE.loadFavorites(this)
        // A position beyond the reloaded list is ignored; a negative position is not checked here.
        if (position < favorites.size) {
            val channel = favorites[position]
            // Embed URLs go to the web player with only the URL, title and position; every other
            // URL goes to the native player with its stream and DRM extras.
            if (EmbedStreamResolver.isEmbedUrl(channel.uri ?: "")) {
                // The full favourites list is stored so the player can move between entries by the
                // same position.
                PlayerData.setChannels(favorites)
                val intent = Intent(this, WebPlayerActivity::class.java).apply {
                    putExtra("url", channel.uri)
                    putExtra("titulo", channel.name)
                    putExtra("position", position)
                    putExtra("esSerie", false)
                }
                startActivity(intent)
            } else {
                PlayerData.setChannels(favorites)
                val intent = Intent(this, PlayerActivity::class.java).apply {
                    putExtra("url", channel.uri)
                    putExtra("drm_licence_uri", channel.drm_license_url)
                    putExtra("drm_scheme", channel.drm_scheme)
                    putExtra("titulo", channel.name)
                    putExtra("position", position)
                    putExtra("prot", channel.prot)
                    putExtra("web", channel.web)
                    putExtra("cookie", channel.cookie)
                    putExtra("agente", channel.agente)
                    putExtra("check", channel.check)
                    putExtra("device_uuid", channel.device_uuid)
                    putExtra("token_now", channel.token_now)
                    putExtra("cdn_url", channel.cdn_url)
                    putExtra("location_url", channel.location_url)
                    putExtra("origin", channel.origin)
                    putExtra("referer", channel.referer)
                    putExtra("user_agent", channel.user_agent)
                }
                startActivity(intent)
            }
        }
    }
}
