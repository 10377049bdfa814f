/*
 * Continues channel playback once an asynchronous lookup delivers its result, with mode choosing
 * the kind of input. Modes 0 and 1 receive a cookie string, add it as an Hdntl header and play the
 * URL held in payload. Every other mode receives a StreamInfo. A non-empty stream URL reveals the
 * player, builds a display title and starts playback. An empty one sets a channel override using
 * the Channel held in payload.
 */
package com.torlavio.tv

import android.widget.TextView
import com.torlavio.tv.Utils.StreamInfo
import java.io.Serializable

class ChannelStreamCallback(private val activity: PlayerActivity, private val channelName: String, private val drmLicense: String, private val drmScheme: String, private val rawHeaders: String, private val payload: Serializable?, private val mode: Int) : (Any) -> Any {
    override fun invoke(p1: Any): Any {
        return when(mode) {
            // Here payload must be a String URL, and p1 a String, or the casts throw
            // ClassCastException.
            0 -> {
                val cookieValue = p1 as String
                val customHeaders = PlayerActivity.mergeHeaders(channelName, mapOf("Hdntl" to cookieValue))
                activity.playUrl(payload as String, drmLicense, drmScheme, rawHeaders, customHeaders)
           Unit
        }
            1 -> {
                val cookieValue = p1 as String
                val customHeaders = PlayerActivity.mergeHeaders(channelName, mapOf("Hdntl" to cookieValue))
                activity.playUrl(payload as String, drmLicense, drmScheme, rawHeaders, customHeaders)
           Unit
        }
            else -> { (p1 as StreamInfo).let { info ->
                val finalUrl = info.streamUrl
                // An empty URL means no stream was found, so the else branch only swaps in an
                // override name and logo for the channel.
                if (finalUrl.isNotEmpty()) {
                    activity.isSwitchingChannel = false
                    if (!activity.isRadioChannel()) activity.revealPlayer()
                    val baseTitle = info.title
                    // For channelName Canal 1, a live StreamInfo titled Noticias gives Canal 1 • 🔴
                    // EN VIVO: Noticias, while a blank title gives just Canal 1.
                    val finalTitle = when {
                        info.isLive && !baseTitle.isBlank() -> if (channelName.isNotEmpty()) "$channelName • 🔴 EN VIVO: $baseTitle" else "🔴 EN VIVO: $baseTitle"
                        !baseTitle.isBlank() -> if (channelName.isNotEmpty()) "$channelName • $baseTitle" else baseTitle
                        else -> if (channelName.isNotEmpty()) channelName else baseTitle
                    }
                    activity.findViewById<TextView>(R.id.txt_channel_name_player)?.text = finalTitle
                    activity.playUrl(finalUrl, drmLicense, drmScheme, finalTitle, rawHeaders)
                    activity.prefetchNeighbors()
                } else {
                    val backupCh = payload as Channel?
                    // A blank icon falls back to the PNG icon; a missing icon gives an empty logo
                    val localLogo = backupCh?.ico?.let { if (it.isBlank()) backupCh?.iconpng else it } ?: ""
                    activity.setChannelOverride(channelName, localLogo)
                }
            }
           Unit
        }
        }
    }
}
