/*
 * Shows favourite channels as a focusable grid of cards and handles selection and D-pad keys for
 * each card. FavoritosAdapter keeps the mutable list it receives as its backing store. setChannels
 * replaces the contents of that list and then calls onListChanged so the owner can refresh its
 * empty state. Each FavoritoViewHolder reads that same list by its live position. bind fills the
 * title, type badge and logo. A click classifies the channel as series, movie or plain channel,
 * then either opens the synopsis dialog or starts PlayerActivity. The key listener moves focus
 * between rows and columns and to views outside the grid.
 */
package com.torlavio.tv

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.torlavio.tv.Utils.TextCleaner

/**
 * The list passed in is changed in place by setChannels rather than replaced, and onListChanged
 * runs after every replacement that is not skipped.
 */
class FavoritosAdapter(
    private val channelList: MutableList<Channel>,
    private val onListChanged: () -> Unit
) : RecyclerView.Adapter<FavoritosAdapter.FavoritoViewHolder>() {

    /**
     * The guard returns early when the incoming list equals the current one by content and is
     * non-empty, so no rebind or callback happens. It also stops a call with the backing list
     * itself from being cleared before addAll copies from it, which would leave the grid empty.
     */
    fun setChannels(newList: List<Channel>) {
        if (channelList == newList && channelList.isNotEmpty()) return
        this.channelList.clear()
        this.channelList.addAll(newList)
        notifyDataSetChanged()
        onListChanged()
    }

    override fun getItemCount(): Int = channelList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoritoViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false)
        return FavoritoViewHolder(view)
    }

    override fun onBindViewHolder(holder: FavoritoViewHolder, position: Int) {
        // Ignores a bind request for a position past the current list size and leaves the holder
        // as it was.
        if (position >= channelList.size) return
        val channel = channelList[position]
        holder.bind(channel)
    }

    /**
     * Exact match that ignores case. A null value never matches a non-null term, so a channel
     * without tipo or tipoContenido falls through to the later checks.
     */
    private fun matchesTerm(value: String?, term: String): Boolean = value.equals(term, ignoreCase = true)

    /**
     * Inner so it can read channelList and matchesTerm directly. Every click and key lookup uses
     * the live adapter position, not a value stored at bind time.
     */
    inner class FavoritoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleTextView: TextView = itemView.findViewById(R.id.title)
        private val iconImageView: ImageView = itemView.findViewById(R.id.icon)
        // These two lookups are nullable, and bind skips whichever view is absent from the
        // inflated layout.
        private val titleTextViewHDTV: TextView? = itemView.findViewById(R.id.title_text_view)
        private val badgeTypeTv: TextView? = itemView.findViewById(R.id.badge_type_tv)

        init {
            // Focusable but not in touch mode, so D-pad users move focus while touch input only
            // produces clicks.
            itemView.isFocusable = true
            itemView.isFocusableInTouchMode = false
            itemView.isClickable = true

            // Scales the card slightly up while it has focus and back to 1 when focus leaves, each
            // over 100 ms.
            itemView.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    com.torlavio.tv.AdapterBuscador.FocusScaleListener.scaleTo(
                        v,
                        1.03f,
                        1.03f,
                        4f
                    )
                        .setDuration(100).start()
                } else {
                    com.torlavio.tv.AdapterBuscador.FocusScaleListener.scaleTo(v, 1f, 1f, 0f)
                        .setDuration(100).start()
                }
            }

            itemView.setOnClickListener {
                // bindingAdapterPosition is preferred, and adapterPosition is used only when it
                // reports NO_POSITION. The size check drops clicks on a row that no longer exists
                // in the list.
                val pos = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }
                    ?: adapterPosition
                if (pos != RecyclerView.NO_POSITION && pos < channelList.size) {
                    val channel = channelList[pos]

                    // Here anime counts as series, and a non-empty temporada alone is enough.
                    // Series is tested before movie, so a channel with temporada "1" and tipo
                    // "movie" takes the series branch.
                    val isSeries =
                        channel.temporada.isNotEmpty() || matchesTerm(channel.tipoContenido, "series") ||
                                matchesTerm(channel.tipo, "series") ||
                                matchesTerm(channel.tipoContenido, "anime") ||
                                matchesTerm(channel.tipo, "anime")
                    val isMovie =
                        matchesTerm(channel.tipoContenido, "movies") || matchesTerm(
                            channel.tipo,
                            "movies"
                        ) ||
                                matchesTerm(channel.tipoContenido, "movie") || matchesTerm(
                            channel.tipo,
                            "movie"
                        ) ||
                                matchesTerm(channel.tipo, "pelicula") || matchesTerm(
                            channel.tipo,
                            "peliculas"
                        )

                    if (isSeries) {
                        com.torlavio.tv.Utils.SinopsisDialog.mostrar(
                            itemView.context,
                            channel,
                            channelList,
                            pos,
                            true
                        )
                    } else if (isMovie) {
                        com.torlavio.tv.Utils.SinopsisDialog.mostrar(
                            itemView.context,
                            channel,
                            channelList,
                            pos,
                            false
                        )
                    } else {
                        // Only channels that are neither series nor movie reach the player. The
                        // whole list is stored in PlayerData first, and launchPlayer also sends
                        // the position as an extra.
                        PlayerData.setChannels(channelList)
                        launchPlayer(itemView.context, channel, pos)
                    }
                }
            }

            // D-pad navigation across the grid; the span count follows the orientation
            itemView.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    val pos = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }
                        ?: adapterPosition
                    if (pos != RecyclerView.NO_POSITION && pos < channelList.size) {
                        // The span count is recomputed from orientation and has to match the 8/4
                        // grid built in FavoritosFragment. Otherwise the column and row arithmetic
                        // below points at the wrong cards.
                        val isLandscape =
                            itemView.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                        val spanCount = if (isLandscape) 8 else 4
                        val currentColumn = pos % spanCount

                        when (keyCode) {
                            // Confirm keys from a remote or gamepad are turned into a click, so
                            // they run the same click path as touch.
                            KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                                itemView.performClick()
                                return@OnKeyListener true
                            }

                            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                // The key is consumed, keeping focus where it is, on the last item
                                // or in the last column. Otherwise false lets the default focus
                                // search move right. With 4 columns, pos 3 gives (3+1)%4 == 0 and
                                // is consumed, while pos 2 is not.
                                return@OnKeyListener pos >= channelList.size - 1 || (pos + 1) % spanCount == 0
                            }
                            KeyEvent.KEYCODE_DPAD_LEFT -> {
                                // Leaving from the first column goes to the sidebar. That is done
                                // through restoreFocus when a MainActivity is found in the context
                                // chain, and otherwise by focusing sidebarContainer directly.
                                if (currentColumn == 0) {
                                    val mainActivity = getMainActivity(itemView.context)
                                    if (mainActivity != null) {
                                        mainActivity.restoreFocus()
                                    } else {
                                        val activity = itemView.context as? Activity
                                        val sidebar =
                                            activity?.findViewById<View>(R.id.sidebarContainer)
                                        sidebar?.requestFocus()
                                    }
                                    return@OnKeyListener true
                                }
                                return@OnKeyListener false
                            }
                            KeyEvent.KEYCODE_DPAD_UP -> {
                                // In the first row, the first candidate found is tried in the
                                // order etSearch, toolbar, the activity's sidebarContainer, then
                                // switch_menu_toggle, and it is focused only if shown. The key is
                                // consumed even when no candidate is focused.
                                if (pos < spanCount) {
                                    val fragmentRoot = itemView.rootView
                                    var searchView = fragmentRoot.findViewById<View?>(R.id.etSearch)
                                    if (searchView == null) {
                                        searchView = fragmentRoot.findViewById<View?>(R.id.toolbar)
                                        if (searchView == null) {
                                            searchView =
                                                (itemView.context as? Activity)?.findViewById<View?>(R.id.sidebarContainer)
                                                    ?: fragmentRoot.findViewById<View?>(R.id.switch_menu_toggle)
                                        }
                                    }
                                    if (searchView != null && searchView.isShown) searchView.requestFocus()
                                    return@OnKeyListener true
                                }
                                // The target is the same column one row up. If its holder is not
                                // attached, the list scrolls first and retries after a post, with
                                // findViewByPosition as a second lookup.
                                val targetUp = pos - spanCount
                                val rv = itemView.parent as? RecyclerView
                                if (rv != null) {
                                    val viewUp = rv.findViewHolderForAdapterPosition(targetUp)?.itemView
                                    if (viewUp != null) {
                                        viewUp.requestFocus()
                                    } else {
                                        rv.scrollToPosition(targetUp)
                                        rv.post {
                                            (rv.findViewHolderForAdapterPosition(targetUp)?.itemView
                                                ?: rv.layoutManager?.findViewByPosition(targetUp))
                                                ?.requestFocus()
                                        }
                                    }
                                    // When the parent is not a RecyclerView, this branch falls
                                    // through to the final false.
                                    return@OnKeyListener true
                                }
                            }
                            KeyEvent.KEYCODE_DPAD_DOWN -> {
                                // Rows are pos / spanCount. Example with 10 items and 4 columns:
                                // lastRow is 2. pos 5 (row 1) targets 9. pos 6 targets min(10, 9)
                                // = 9, so a short last row still receives focus. pos 8 (row 2) is
                                // consumed without moving.
                                val lastRow = (channelList.size - 1) / spanCount
                                val currentRow = pos / spanCount
                                if (currentRow >= lastRow) return@OnKeyListener true

                                val targetDown = minOf(pos + spanCount, channelList.size - 1)
                                val rv = itemView.parent as? RecyclerView
                                if (rv != null) {
                                    val viewDown =
                                        rv.findViewHolderForAdapterPosition(targetDown)?.itemView
                                    if (viewDown != null) {
                                        viewDown.requestFocus()
                                    } else {
                                        rv.scrollToPosition(targetDown)
                                        rv.post {
                                            (rv.findViewHolderForAdapterPosition(targetDown)?.itemView
                                                ?: rv.layoutManager?.findViewByPosition(targetDown))
                                                ?.requestFocus()
                                        }
                                    }
                                    return@OnKeyListener true
                                }
                            }
                        }
                    }
                }
                // Key-up events and keys not handled above return false, so the system processes
                // them.
                false
            })
        }

        // Walks the ContextWrapper chain through baseContext, because itemView.context may wrap
        // the activity. Returns null when no MainActivity is reached.
        private fun getMainActivity(context: Context): MainActivity? {
            var ctx = context
            while (ctx is ContextWrapper) {
                if (ctx is MainActivity) return ctx
                ctx = ctx.baseContext
            }
            return null
        }

        private fun launchPlayer(context: Context, channel: Channel, position: Int) {
            // Each playback field of the channel is sent under a string key, so renaming a key
            // here changes what the receiving activity finds under it.
            val intent = Intent(context, PlayerActivity::class.java).apply {
                putExtra("url", channel.uri)
                putExtra("drm_licence_uri", channel.drm_license_url)
                putExtra("drm_scheme", channel.drm_scheme)
                putExtra("titulo", channel.name)
                putExtra("position", position)
                putExtra("prot", channel.prot)
                putExtra("web", channel.web)
                putExtra("cookie", channel.cookie)
                putExtra("xauth", channel.xauth)
                putExtra("agente", channel.agente)
                putExtra("headers", channel.headers)
                putExtra("check", channel.check)
                putExtra("device_uuid", channel.device_uuid)
                putExtra("token_now", channel.token_now)
                putExtra("cdn_url", channel.cdn_url)
                putExtra("location_url", channel.location_url)
                putExtra("origin", channel.origin)
                putExtra("referer", channel.referer)
                putExtra("user_agent", channel.user_agent)
            }

            // Protected channels ask for a PIN before starting playback
            if (channel.prot == "1") {
                // Only a prot value of exactly "1" goes through the PIN dialog, and any other
                // value starts the player immediately.
                mostrarDialogoPIN(context, intent)
            } else {
                context.startActivity(intent)
            }
        }

        private fun mostrarDialogoPIN(context: Context, intent: Intent) {
            // The intent is not started here; it is handed to PinLockWatcher along with the
            // dialog, the input field and the progress bar.
            val builder = androidx.appcompat.app.AlertDialog.Builder(context)
            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_pin, null)
            builder.setView(dialogView)

            val dialog = builder.create()
            // A transparent window background means only the inflated layout is drawn.
            dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

            val etPin = dialogView.findViewById<EditText>(R.id.idEnterCode)
            val progressBar = dialogView.findViewById<ProgressBar>(R.id.enterProgressBar)
            // The progress bar starts empty on a scale of 0 to 4.
            progressBar.max = 4
            progressBar.progress = 0

            etPin.addTextChangedListener(
                PinLockWatcher(
                    progressBar,
                    dialog,
                    context,
                    intent,
                    etPin
                )
            )

            dialog.show()
            // Cancelable, so back dismisses the dialog without starting the intent.
            dialog.setCancelable(true)
        }

        fun bind(channel: Channel) {
            titleTextView.text = TextCleaner.sanitize(channel.name)

            // Unlike the click handler, anime is kept apart here so the badge can read ANIME. The
            // when order gives anime priority over series, series over movie and movie over a
            // sports event, with TV otherwise.
            val isSerie =
                channel.temporada.isNotEmpty() || matchesTerm(channel.tipoContenido, "series") ||
                        matchesTerm(channel.tipo, "series")
            val isAnime =
                matchesTerm(channel.tipoContenido, "anime") ||
                        matchesTerm(channel.tipo, "anime")
            val isMovie =
                matchesTerm(channel.tipoContenido, "movies") || matchesTerm(
                    channel.tipo,
                    "movies"
                ) ||
                        matchesTerm(channel.tipoContenido, "movie") || matchesTerm(
                    channel.tipo,
                    "movie"
                ) ||
                        matchesTerm(channel.tipo, "pelicula") || matchesTerm(
                    channel.tipo,
                    "peliculas"
                )

            badgeTypeTv?.apply {
                visibility = View.VISIBLE
                text = when {
                    isAnime -> "ANIME"
                    isSerie -> "SERIE"
                    isMovie -> "PELI"
                    channel.isEventoDeportivo -> "DEPORTE"
                    else -> "TV"
                }
            }

            titleTextViewHDTV?.apply {
                visibility = View.VISIBLE
                // Shows tipo as given, falling back to "HD" when it is null or empty.
                text = if (!channel.tipo.isNullOrEmpty()) {
                    channel.tipo
                } else {
                    "HD"
                }
            }

            // The logo source is tried in the order ico, iconpng, then teamA_logo. An empty result
            // loads the empty_logo drawable instead of a URL.
            val logoUrl = when {
                channel.ico.isNotEmpty() -> channel.ico
                channel.iconpng.isNotEmpty() -> channel.iconpng
                channel.teamA_logo.isNotEmpty() -> channel.teamA_logo
                else -> ""
            }
            val context = itemView.context as? Activity
            // Glide.with rejects a destroyed activity, so binding stops before the logo request
            // when the activity is finishing or destroyed.
            if ((context?.isFinishing == true || context?.isDestroyed == true)) {
                return
            } else {
                try {
                    // The logo is decoded at 200x200 and cached on disk, and empty_logo covers
                    // both loading and failure. If the request itself throws, the catch sets
                    // empty_logo directly.
                    Glide.with(itemView.context)
                        .load(logoUrl.takeIf { it.isNotEmpty() } ?: R.drawable.empty_logo)
                        .override(200, 200)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.empty_logo)
                        .error(R.drawable.empty_logo)
                        .into(iconImageView)
                } catch (e: Exception) {
                    iconImageView.setImageResource(R.drawable.empty_logo)
                }
            }
        }
    }
}
