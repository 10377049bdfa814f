/*
 * Shows a list of Channel episodes as focusable TV grid cards and starts playback of the one the
 * user picks. onCreateViewHolder inflates each card, and onBindViewHolder hands the item and its
 * position to bind, which fills the label and the title. Each holder sets its click, key and focus
 * listeners once, in init. A click reads the holder's current position, resolves the stream
 * address and opens either WebPlayerActivity or PlayerActivity. Before either launch, the whole
 * list is stored with PlayerData.setChannels and the position is sent as an extra.
 */
package com.torlavio.tv

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torlavio.tv.Utils.CryptoUtils
import com.torlavio.tv.Utils.TextCleaner
import com.torlavio.tv.AdapterBuscador.FocusScaleListener
import com.torlavio.tv.Utils.EmbedStreamResolver

/**
 * channelList is only read here; the click handler, bind and getItemCount all index into the same
 * list.
 */
class EpisodeAdapter(private val channelList: List<Channel>) :
    RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder>() {

    /**
     * The holder is inner so that its listeners can reach channelList.
     */
    inner class EpisodeViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val titleTextView: TextView = itemView.findViewById(R.id.episode_title)
        /**
         * findViewById gives null when the inflated layout lacks the id, so the episode number and
         * the icon are nullable and are always used through ?.
         */
        private val episodeNumberTextView: TextView? = itemView.findViewById(R.id.tv_episode_number)
        private val playIconView: ImageView? = itemView.findViewById(R.id.iv_channel_icon)

        init {
            // The card takes D-pad focus but is not focusable in touch mode, so a touch clicks it
            // at once instead of focusing it first.
            itemView.isFocusable = true
            itemView.isFocusableInTouchMode = false
            itemView.isClickable = true
            itemView.setOnClickListener { view ->
                try {
                    // The position is read at click time, not captured in bind, so it still
                    // matches the item after the list moves; adapterPosition is the fallback when
                    // bindingAdapterPosition is NO_POSITION.
                    val position = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: adapterPosition
                    // NO_POSITION shows up while the item is being removed or a layout is pending;
                    // the size check keeps the index inside channelList.
                    if (position == RecyclerView.NO_POSITION || position >= channelList.size) return@setOnClickListener
                    val episode = channelList[position]
                    val url = episode.uri
                    // An empty uri stops here with a message, so the code below can treat the uri
                    // as present.
                    if (url.isEmpty()) {
                        Toast.makeText(itemView.context, "Enlace de video no disponible", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    var realUrl = episode.uri
                    // A non-empty decryption result replaces the uri, and an empty result keeps
                    // the stored uri, so a plain uri passes through unchanged.
                    val decrypted = CryptoUtils.decryptAES2(itemView.context, realUrl)
                    if (decrypted.isNotEmpty()) realUrl = decrypted
                    // Decidir si usar WebPlayerActivity o PlayerActivity
                    val esWeb = (episode.web == "1" ||
                        realUrl.contains("pelixplay.app") ||
                        (realUrl.contains("embed-final.html")) ||
                        (realUrl.contains("/embed/") &&
                            !realUrl.contains("morencius") &&
                            !realUrl.contains("resolver")) ||
                        realUrl.contains("flaswish.com") ||
                        realUrl.contains("callistanise.com") ||
                        realUrl.contains("streamwish.") ||
                        realUrl.contains("voe.sx")) &&
                        !EmbedStreamResolver.isEmbedUrl(realUrl)

                    // esWeb is true when web is "1" or realUrl holds one of the listed markers
                    // ("/embed/" counts only without the two excluded words), and only when
                    // EmbedStreamResolver.isEmbedUrl rejects the URL; for example, web "1" with a
                    // URL that isEmbedUrl accepts goes to PlayerActivity.
                    if (esWeb) {
                        // The list is stored before startActivity, so it is in place when the
                        // player starts.
                        PlayerData.setChannels(channelList)
                        val intent = Intent(itemView.context, WebPlayerActivity::class.java)
                        intent.putExtra("url", realUrl)
                        intent.putExtra("titulo", episode.name)
                        intent.putExtra("position", position)
                        intent.putExtra("esSerie", true)
                        // Starting an activity from a context that is not an Activity needs
                        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
                        if (itemView.context !is Activity) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        itemView.context.startActivity(intent)
                    } else {
                        PlayerData.setChannels(channelList)
                        val intent = Intent(itemView.context, PlayerActivity::class.java)
                        // This branch sends the stored episode.uri, not realUrl, along with all
                        // the per-episode fields.
                        intent.putExtra("url", episode.uri)
                        intent.putExtra("drm_licence_uri", episode.drm_license_url)
                        intent.putExtra("drm_scheme", episode.drm_scheme)
                        intent.putExtra("titulo", episode.name)
                        intent.putExtra("position", position)
                        intent.putExtra("esSerie", true)
                        intent.putExtra("prot", episode.prot)
                        intent.putExtra("web", episode.web)
                        intent.putExtra("cookie", episode.cookie)
                        intent.putExtra("xauth", episode.xauth)
                        intent.putExtra("agente", episode.agente)
                        intent.putExtra("headers", episode.headers)
                        intent.putExtra("check", episode.check)
                        intent.putExtra("device_uuid", episode.device_uuid)
                        intent.putExtra("token_now", episode.token_now)
                        intent.putExtra("cdn_url", episode.cdn_url)
                        intent.putExtra("location_url", episode.location_url)
                        intent.putExtra("origin", episode.origin)
                        intent.putExtra("referer", episode.referer)
                        intent.putExtra("user_agent", episode.user_agent)
                        if (itemView.context !is Activity) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        itemView.context.startActivity(intent)
                    }
                } catch (e: Exception) {
                    // Any exception while resolving or launching is logged and shown as a short
                    // toast, so the click never crashes the list.
                    Log.e("EpisodeAdapter", "Error al reproducir episodio: ${e.message}", e)
                    Toast.makeText(itemView.context, "Error al reproducir episodio", Toast.LENGTH_SHORT).show()
                }
            }
            itemView.setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // DPAD_CENTER and ENTER on ACTION_DOWN go through performClick, so the remote
                    // takes the same path as a touch; returning true consumes the key, and every
                    // other event returns false.
                    v.performClick()
                    true
                } else false
            }
            itemView.setOnFocusChangeListener { view, hasFocus ->
                view.isSelected = hasFocus
                if (hasFocus) {
                    // FocusScaleListener.scaleTo animates toward the given values over 120 ms, and
                    // the number, title and icon all turn amarillo_principal.
                    FocusScaleListener.scaleTo(view, 1.04f, 1.04f, 6f).setDuration(120).start()
                    episodeNumberTextView?.setTextColor(ContextCompat.getColor(itemView.context, R.color.amarillo_principal))
                    titleTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.amarillo_principal))
                    playIconView?.setColorFilter(ContextCompat.getColor(itemView.context, R.color.amarillo_principal))
                } else {
                    // On focus loss the card animates back to 1.0 and the number and icon turn
                    // gris_claro, while the title keeps amarillo_principal in both states.
                    FocusScaleListener.scaleTo(view, 1.0f, 1.0f, 0f).setDuration(120).start()
                    episodeNumberTextView?.setTextColor(ContextCompat.getColor(itemView.context, R.color.gris_claro))
                    titleTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.amarillo_principal))
                    playIconView?.setColorFilter(ContextCompat.getColor(itemView.context, R.color.gris_claro))
                }
            }
        }

        /**
         * The position is zero-based and the label is one-based: position 0 gives "EP 01" and
         * position 11 gives "EP 12", while position 99 gives "EP 100" because %02d pads but never
         * cuts.
         */
        fun bind(episode: Channel, position: Int) {
            // Generar número de episodio formateado (01, 02, etc.)
            val episodeNum = String.format("%02d", position + 1)
            episodeNumberTextView?.text = "EP $episodeNum"
            // Limpiar título; si queda vacío se usa "Episodio N"
            val cleanTitle = TextCleaner.sanitize(episode.name)
            // The fallback uses the same one-based number, so an empty sanitized name at position
            // 4 shows "Episodio 5".
            titleTextView.text = if (cleanTitle.isNotEmpty()) cleanTitle else "Episodio ${position + 1}"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_episode_grid, parent, false)
        return EpisodeViewHolder(view)
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        // There is no bounds check here, since RecyclerView only passes positions below
        // getItemCount.
        val episode = channelList[position]
        holder.bind(episode, position)
    }

    override fun getItemCount(): Int = channelList.size
}
