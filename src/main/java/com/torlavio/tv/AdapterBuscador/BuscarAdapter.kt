/*
 * Shows search results as a grid of cards and turns clicks and D-pad keys on each card into
 * navigation or playback. Each view holder sets its click, key and focus listeners once, and
 * `bind` fills in the cleaned name, a type badge and a Glide-loaded image. A click classifies the
 * channel from `temporada`, `tipoContenido` and `tipo`, then either opens `SinopsisDialog` or
 * stores the whole list in `PlayerData` and starts `PlayerActivity`, with a PIN dialog first when
 * `prot` is "1". The key listener works out the column count from the screen orientation and moves
 * focus by index arithmetic. The focus helpers scroll to the target first when its card has not
 * been laid out yet.
 */
package com.torlavio.tv.AdapterBuscador

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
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
import com.torlavio.tv.Utils.SinopsisDialog
import com.torlavio.tv.Channel
import com.torlavio.tv.PlayerActivity
import com.torlavio.tv.PlayerData
import com.torlavio.tv.R
import com.torlavio.tv.Utils.TextCleaner
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * Adaptador de resultados de búsqueda con navegación D-pad en cuadrícula
 * (3 columnas en vertical, 7 en horizontal).
 */
class BuscarAdapter(private val channelList: List<Channel>) : RecyclerView.Adapter<BuscarAdapter.BuscarViewHolder>() {

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuscarViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_buscar_card, parent, false)
        return BuscarViewHolder(view)
    }

    override fun onBindViewHolder(holder: BuscarViewHolder, position: Int) {
        // Guards against a position beyond the list, so a stale bind leaves the holder unchanged
        // instead of throwing.
        if (position >= channelList.size) return
        holder.bind(channelList[position])
    }

    override fun getItemCount(): Int = channelList.size

    /**
     * Declared inner so its listeners can read the adapter's channelList and resolve the clicked
     * index when the event happens, not when the holder was bound.
     */
    inner class BuscarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvNombre:  TextView  = itemView.findViewById(R.id.tvBuscarNombre)
        private val imgLogo:   ImageView = itemView.findViewById(R.id.imgBuscarLogo)
        /**
         * Nullable, so every badge write below uses a safe call, and a layout without this view
         * simply shows no badge.
         */
        private val badgeType: TextView? = itemView.findViewById(R.id.badgeBuscarType)

        /**
         * Listeners are attached once per holder here rather than in bind, which is why each one
         * looks up its position again on every event.
         */
        init {
            itemView.apply {
                isFocusable = true
                // With touch-mode focus off, a tap fires the click handler at once instead of
                // first only moving focus to the card.
                isFocusableInTouchMode = false
                isClickable = true

                // The position comes from bindingAdapterPosition, then adapterPosition, and the
                // handler exits when both are NO_POSITION, for example while the item is being
                // removed.
                setOnClickListener { v ->
                    val pos = (bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: adapterPosition)
                        .takeIf { it != RecyclerView.NO_POSITION } ?: return@setOnClickListener
                    // Second bounds check in case the list is shorter than the resolved position.
                    if (pos >= channelList.size) return@setOnClickListener
                    val ch = channelList[pos]

                    // ── Navegación inteligente basada en metadata del canal ──
                    // Series: tienen temporada[] poblada O tipoContenido/tipo contiene "series"/"anime"
                    val esSerie = ch.temporada.isNotEmpty()
                        || ch.tipoContenido.equals("series", ignoreCase = true) || ch.tipo.equals("series", ignoreCase = true)
                        || ch.tipoContenido.equals("anime", ignoreCase = true) || ch.tipo.equals("anime", ignoreCase = true)
                    // Películas: tipoContenido/tipo contiene "movies"/"movie" o tipo contiene "pelicula"/"peliculas"
                    val esPelicula = ch.tipoContenido.equals("movies", ignoreCase = true)
                        || ch.tipo.equals("movies", ignoreCase = true)
                        || ch.tipoContenido.equals("movie", ignoreCase = true)
                        || ch.tipo.equals("movie", ignoreCase = true)
                        || ch.tipo.equals("pelicula", ignoreCase = true)
                        || ch.tipo.equals("peliculas", ignoreCase = true)

                    // Series is tested first, so a channel with seasons and tipo "movie" opens the
                    // synopsis as a series; the last argument tells SinopsisDialog which of the
                    // two cases it is.
                    when {
                        esSerie -> {
                            SinopsisDialog.mostrar(v.context, ch, channelList, pos, true)
                        }
                        esPelicula -> {
                            SinopsisDialog.mostrar(v.context, ch, channelList, pos, false)
                        }
                        else -> {
                            // Resto de contenidos: reproducción directa
                            PlayerData.setChannels(channelList)
                            // PlayerData is given the whole result list just before launch, so the
                            // index passed here refers to this same list.
                            launchPlayer(v.context, ch, pos)
                        }
                    }
                }

                // Only ACTION_DOWN is handled, and key-up events return false. Each branch's last
                // expression is the listener's result, so a helper that returns false because
                // there is no parent RecyclerView lets the key fall through.
                setOnKeyListener { v, keyCode, event ->
                    if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                    val pos = (bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: adapterPosition)
                        .takeIf { it != RecyclerView.NO_POSITION } ?: return@setOnKeyListener false
                    if (pos >= channelList.size) return@setOnKeyListener false

                    // Columns are 7 in landscape and 3 otherwise, and they must match the grid's
                    // span for the up and down index arithmetic to land in the same column.
                    val cols = if (v.context.resources.configuration.orientation
                            == Configuration.ORIENTATION_LANDSCAPE) 7 else 3

                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            // Left on the first card is consumed, so focus does not leave the
                            // grid.
                            if (pos == 0) return@setOnKeyListener true
                            focusPreviousItem(v.parent as? RecyclerView, pos - 1)
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            // Right on the last card is consumed for the same reason.
                            if (pos >= channelList.size - 1) return@setOnKeyListener true
                            focusNextItem(v.parent as? RecyclerView, pos + 1)
                        }
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            // On the top row (pos below cols), focus goes to the settings card or,
                            // failing that, the download button. The key is consumed only if one
                            // of them exists.
                            if (pos < cols) {
                                val act = (v.context as? Activity)
                                val firstCard = act?.findViewById<View?>(R.id.cardBuscarAjustes)
                                    ?: act?.findViewById<View?>(R.id.det_btnDescargar)
                                firstCard?.requestFocus()
                                return@setOnKeyListener firstCard != null
                            }
                            focusItemAt(v.parent as? RecyclerView, pos - cols)
                        }
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            val lastIndex = channelList.size - 1
                            // For example, with 8 items and 3 columns, lastIndex is 7 and
                            // lastRowStart is 6. Pressing down from pos 5 targets min(8, 7) = 7,
                            // and pressing down from pos 6 or 7 is consumed.
                            val lastRowStart = (lastIndex / cols) * cols
                            if (pos >= lastRowStart) return@setOnKeyListener true
                            focusItemAt(v.parent as? RecyclerView, minOf(pos + cols, lastIndex))
                        }
                        KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BUTTON_A,
                        KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                            // Confirm keys reuse the click handler, so touch and remote take the
                            // same path.
                            v.performClick(); true
                        }
                        else -> false
                    }
                }

                // isSelected mirrors focus, so selector drawables in the card react. Gaining focus
                // animates to scale 1.03 and losing it back to 1, each over 100 ms.
                setOnFocusChangeListener { v, hasFocus ->
                    v.isSelected = hasFocus
                    if (hasFocus) {
                        FocusScaleListener.scaleTo(v, 1.03f, 1.03f, 4f).setDuration(100).start()
                    } else {
                        FocusScaleListener.scaleTo(v, 1f, 1f, 0f).setDuration(100).start()
                    }
                }
            }
        }

        // Enfoca la tarjeta destino; si aún no está creada, desplaza la lista y enfoca tras el layout
        private fun focusItemAt(rv: RecyclerView?, targetPos: Int): Boolean {
            // If the target holder exists it is focused at once. Otherwise the list scrolls and
            // the lookup is posted so it runs after the next layout pass. The method returns true
            // even if that posted lookup finds nothing.
            rv ?: return false
            val vh = rv.findViewHolderForAdapterPosition(targetPos)
            vh?.itemView?.let { it.requestFocus(); return true }
            rv.scrollToPosition(targetPos)
            rv.post {
                (rv.findViewHolderForAdapterPosition(targetPos)?.itemView ?: rv.layoutManager?.findViewByPosition(targetPos))?.requestFocus()
            }
            return true
        }

        /**
         * Same focus-or-scroll-then-post logic as focusItemAt, used for the left move.
         */
        private fun focusPreviousItem(rv: RecyclerView?, prevPos: Int): Boolean {
            rv ?: return false
            val vh = rv.findViewHolderForAdapterPosition(prevPos)
            vh?.itemView?.let { it.requestFocus(); return true }
            rv.scrollToPosition(prevPos)
            rv.post {
                (rv.findViewHolderForAdapterPosition(prevPos)?.itemView ?: rv.layoutManager?.findViewByPosition(prevPos))?.requestFocus()
            }
            return true
        }

        /**
         * Same logic again, used for the right move.
         */
        private fun focusNextItem(rv: RecyclerView?, nextPos: Int): Boolean {
            rv ?: return false
            val vh = rv.findViewHolderForAdapterPosition(nextPos)
            vh?.itemView?.let { it.requestFocus(); return true }
            rv.scrollToPosition(nextPos)
            rv.post {
                (rv.findViewHolderForAdapterPosition(nextPos)?.itemView ?: rv.layoutManager?.findViewByPosition(nextPos))?.requestFocus()
            }
            return true
        }

        /**
         * Copies the channel's stream, DRM, header and token fields into the intent as extras,
         * together with its index in the list stored in PlayerData.
         */
        private fun launchPlayer(context: Context, ch: Channel, position: Int) {
            val intent = Intent(context, PlayerActivity::class.java).apply {
                putExtra("url",          ch.uri)
                putExtra("drm_licence_uri", ch.drm_license_url)
                putExtra("drm_scheme",   ch.drm_scheme)
                putExtra("titulo",       ch.name)
                putExtra("position",     position)
                putExtra("prot",         ch.prot)
                putExtra("web",          ch.web)
                putExtra("cookie",       ch.cookie)
                putExtra("xauth",        ch.xauth)
                putExtra("agente",       ch.agente)
                putExtra("headers",      ch.headers)
                putExtra("check",        ch.check)
                putExtra("device_uuid",  ch.device_uuid)
                putExtra("token_now",    ch.token_now)
                putExtra("cdn_url",      ch.cdn_url)
                putExtra("location_url", ch.location_url)
                putExtra("origin",       ch.origin)
                putExtra("referer",      ch.referer)
                putExtra("user_agent",   ch.user_agent)
            }
            // Only a prot value of exactly "1" goes through the PIN dialog; any other value,
            // including null, starts the player directly.
            if (ch.prot == "1") {
                mostrarDialogoPIN(context, intent)
            } else {
                context.startActivity(intent)
            }
        }

        /**
         * The intent is handed to PinCodeTextWatcher and is not started here.
         */
        private fun mostrarDialogoPIN(context: Context, intent: Intent) {
            val builder = AlertDialog.Builder(context)
            val pinView = LayoutInflater.from(context).inflate(R.layout.dialog_pin, null)
            builder.setView(pinView)
            val dialog = builder.create()
            // Transparent window background, so only the inflated PIN layout is drawn.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val editText  = pinView.findViewById<EditText>(R.id.idEnterCode)
            val progressBar = pinView.findViewById<ProgressBar>(R.id.enterProgressBar)
            // The progress bar is sized to 4 and reset to 0 before the watcher is attached.
            progressBar.max = 4
            progressBar.progress = 0

            editText.addTextChangedListener(PinCodeTextWatcher(progressBar, dialog, context, intent, editText))
            dialog.show()
            dialog.setCancelable(true)
        }

        /**
         * The badge branches are checked in order and the first match wins. A league name
         * overrides every other kind, and a channel with seasons and tipo "deportes" shows
         * DEPORTE.
         */
        fun bind(ch: Channel) {
            // ── Normalización de nombre y liga desde el origen ────────────────
            tvNombre.text = TextCleaner.sanitize(ch.name)

            // ── Clasificación de tipo de contenido ────────────────────────────
            // Liga: si existe, tiene prioridad y muestra el nombre de la liga en mayúsculas.
            // Luego se analiza la metadata textual del canal:
            //   1. Deporte          → isEventoDeportivo O tipoContenido/tipo con "deportes"
            //   2. Serie / Anime    → temporada[] no vacía O tipoContenido/tipo con "series"/"anime"
            //   3. Película         → tipoContenido/tipo con "movies", tipoContenido con "movie" o tipo con "pelicula"
            //   4. TV genérico      → tipoContenido/tipo contiene "tv"
            //   5. Fallback         → ocultar badge
            when {
                // 1. Deporte con liga (jerarquía más alta)
                ch.liga.isNotEmpty() -> {
                    // Shows the league name cleaned by TextCleaner and in upper case.
                    badgeType?.visibility = View.VISIBLE
                    badgeType?.text = TextCleaner.sanitize(ch.liga).uppercase()
                }
                // 2. Evento deportivo sin liga o tipo explícito de deportes
                ch.isEventoDeportivo ||
                ch.tipoContenido.equals("deportes", ignoreCase = true) ||
                ch.tipo.equals("deportes", ignoreCase = true) -> {
                    badgeType?.visibility = View.VISIBLE
                    badgeType?.text = "DEPORTE"
                }
                // 3. Serie o Anime
                ch.temporada.isNotEmpty()  ||
                ch.tipoContenido.equals("series", ignoreCase = true) ||
                ch.tipoContenido.equals("anime", ignoreCase = true) ||
                ch.tipo.equals("series", ignoreCase = true) ||
                ch.tipo.equals("anime", ignoreCase = true) -> {
                    badgeType?.visibility = View.VISIBLE
                    // Anime takes precedence over plain series when either field says "anime".
                    badgeType?.text = if (ch.tipoContenido.equals("anime", ignoreCase = true) ||
                                         ch.tipo.equals("anime", ignoreCase = true)) "ANIME" else "SERIE"
                }
                // 4. Película
                ch.tipoContenido.equals("movies", ignoreCase = true) ||
                ch.tipo.equals("movies", ignoreCase = true) ||
                ch.tipoContenido.equals("movie", ignoreCase = true) ||
                ch.tipo.equals("pelicula", ignoreCase = true) -> {
                    badgeType?.visibility = View.VISIBLE
                    badgeType?.text = "PELÍCULA"
                }
                // 5. TV genérico / en vivo
                ch.tipoContenido.equals("tv", ignoreCase = true) ||
                ch.tipo.equals("tv", ignoreCase = true) -> {
                    badgeType?.visibility = View.VISIBLE
                    // When tipoContenido is "tv" and tipo is another non-empty value such as
                    // "noticias", that value is shown in upper case; a null, empty or "tv" tipo
                    // shows EN VIVO.
                    badgeType?.text = ch.tipo?.takeIf { it.isNotEmpty() && !it.equals("tv", ignoreCase = true) }
                        ?.uppercase() ?: "EN VIVO"
                }
                // 6. Sin metadata clara → ocultar badge
                else -> badgeType?.visibility = View.GONE
            }

            // Defensa contra crash: si la Activity ya no existe, no cargar imagen
            val activity = itemView.context
            // The name and badge are already set; only the image load is skipped, because
            // Glide.with rejects an Activity that is finishing or destroyed.
            if (activity is Activity && (activity.isFinishing || activity.isDestroyed)) return

            // Takes the first non-empty candidate in this order, ending with the first season's
            // icons, and falls back to an empty string.
            val imageUrl = when {
                ch.ico.isNotEmpty()           -> ch.ico
                ch.iconpng.isNotEmpty()       -> ch.iconpng
                ch.teamA_logo.isNotEmpty()    -> ch.teamA_logo
                ch.iconoHorizontal.isNotEmpty() -> ch.iconoHorizontal
                ch.temporada.isNotEmpty() && ch.temporada[0].ico.isNotEmpty() -> ch.temporada[0].ico
                ch.temporada.isNotEmpty() && ch.temporada[0].iconpng.isNotEmpty() -> ch.temporada[0].iconpng
                else -> ""
            }

            try {
                // An empty URL loads the placeholder drawable instead. Images are decoded at
                // 180×250 and cached on disk in both original and transformed forms.
                val loadKey = if (imageUrl.isNotEmpty()) imageUrl else R.drawable.one_bg2
                Glide.with(activity)
                    .load(loadKey)
                    .override(180, 250)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.one_bg2)
                    .error(R.drawable.one_bg2)
                    .into(imgLogo)
            } catch (e: Exception) {
                // Any exception while starting the load falls back to the placeholder image.
                imgLogo.setImageResource(R.drawable.one_bg2)
            }
        }
    }
}
