/*
 * Receives the result of a stream lookup and starts playback, with mode choosing the input type
 * and checks. Modes 0 to 3 take a signed URL string; 1 and 3 log it, and 2 and 3 treat an empty
 * string as an unavailable channel. Other modes take a StreamInfo, fix up the channel name, then
 * either play with a composed title and prefetch neighbors or set a channel override with the
 * current channel's logo.
 */
package com.torlavio.tv

import android.util.Log
import android.view.View
import android.widget.TextView
import com.torlavio.tv.Utils.StreamInfo

class StreamUrlCallback(private val activity: PlayerActivity, private val channelName: String, private val channelGroup: String, private val channelId: String, private val title: String?, private val mode: Int) : (Any) -> Any {
    override fun invoke(p1: Any): Any {
        return when(mode) {
            // Modes 0 and 1 pass the URL on unchecked, even when it is empty.
            0 -> {
            val signedUrl = p1 as String
            activity.playUrl(signedUrl, channelName, channelGroup, channelId, title)
           Unit
        }
            1 -> {
            val signedUrl = p1 as String
            Log.d("NOWTV STREAM_FINAL", signedUrl)
            activity.playUrl(signedUrl, channelName, channelGroup, channelId, title)
           Unit
        }
            2 -> {
            val urlFirmada = p1 as String
            if (urlFirmada.isNotEmpty()) activity.playUrl(urlFirmada, channelName, channelGroup, channelId, title)
            else { activity.loadingView?.visibility = View.GONE; activity.showToast("Canal no disponible") }
           Unit
        }
            3 -> {
            val signedUrl = p1 as String
            if (signedUrl.isNotEmpty()) {
                Log.d("NOWTV STREAM_FINAL", signedUrl); activity.playUrl(signedUrl, channelName, channelGroup, channelId, title)
            } else { activity.loadingView?.visibility = View.GONE; activity.showToast("Canal no disponible") }
           Unit
        }
            else -> { (p1 as StreamInfo).let { info ->
            val currentCh = activity.channelList?.getOrNull(activity.currentIndex)
            var safeChannelName = channelName
            // A name that is empty or starts with http is replaced by the current channel's name,
            // or by an empty string when there is none.
            if (safeChannelName.isNullOrEmpty() || safeChannelName.startsWith("http")) {
                safeChannelName = currentCh?.name ?: ""
            }

            if (info.streamUrl.isNotEmpty()) {
                activity.isSwitchingChannel = false
                if (!activity.isRadioChannel()) activity.revealPlayer()
                val baseTitle = info.title
                // With name RTV, a blank info title gives RTV, and a live title News gives RTV • 🔴
                // EN VIVO: News.
                val finalTitle = when {
                    info.isLive && !baseTitle.isBlank() -> if (safeChannelName.isNotEmpty()) "$safeChannelName • 🔴 EN VIVO: $baseTitle" else "🔴 EN VIVO: $baseTitle"
                    !baseTitle.isBlank() -> if (safeChannelName.isNotEmpty()) "$safeChannelName • $baseTitle" else baseTitle
                    else -> if (safeChannelName.isNotEmpty()) safeChannelName else baseTitle
                }
                activity.findViewById<TextView>(R.id.txt_channel_name_player)?.text = finalTitle
                activity.playUrl(info.streamUrl, channelGroup, channelId, finalTitle, title)
                activity.prefetchNeighbors()
            } else {
                // A blank icon falls back to the PNG icon; a missing icon gives an empty logo
                val localLogo = currentCh?.ico?.let { if (it.isBlank()) currentCh?.iconpng else it } ?: ""
                activity.setChannelOverride(safeChannelName, localLogo)
            }
        }
           Unit
        }
        }
    }
}
