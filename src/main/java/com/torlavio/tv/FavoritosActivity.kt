/*
 * Shows the saved favourites in a grid and shows an empty-state panel when there are none.
 * onCreate sets up the back button, the grid and a FavoritosAdapter that starts empty with
 * updateEmptyState as a callback, then fills it through loadFavorites. onResume loads again from
 * FavoritesManager, so changes made elsewhere show on return; on first start the list therefore
 * loads twice. updateEmptyState reads adapter.itemCount, so it must run after setChannels.
 */
package com.torlavio.tv

import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.torlavio.tv.Utils.FavoritesManager
import com.torlavio.tv.Utils.SafeGridLayoutManager

import java.util.ArrayList

class FavoritosActivity : Verificaciones() {

    /**
     * These are set in onCreate before loadFavorites runs; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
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
            // Only ACTION_DOWN counts; BACK or Ctrl plus DPAD_LEFT closes the screen, and any
            // other key returns false so D-pad navigation goes on.
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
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
        // The span is taken from the orientation at creation: 7 columns in landscape, 3 otherwise.
        val spanCount = if (orientation == Configuration.ORIENTATION_LANDSCAPE) 7 else 3
        recyclerView.layoutManager = SafeGridLayoutManager(this, spanCount)
        // The method reference gives the adapter a way to trigger the empty-state check itself.
        adapter = FavoritosAdapter(ArrayList(), ::updateEmptyState)
        recyclerView.adapter = adapter

        loadFavorites()
    }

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
        // An empty grid leaves the panel as the only focus target, and BACK there closes the
        // screen; each call replaces the earlier key listener.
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
            // The hidden panel loses focusability, so focus cannot land on a view that is gone.
            llEmptyFavorites.visibility = View.GONE
            llEmptyFavorites.isFocusable = false
        }
    }
}
