/*
 * Maps clicks on WebPlayerActivity controls to player actions, with mode picking one: seeking 5
 * forward or back, toggling playback, reloading, toggling a favorite, cycling the aspect, showing
 * controls, opening the current item, fullscreen, and advancing to the next item. Each branch
 * delegates to the activity, and the favorite and aspect branches also report their result through
 * showMessage.
 */
package com.torlavio.tv

import android.view.View
import com.torlavio.tv.Utils.FavoritesManager

class WebPlayerClickListener(
    private val activity: WebPlayerActivity,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                activity.seek(5, updateUi = false)
                return
            }

            1 -> {
                activity.togglePlayback()
                return
            }

            2 -> {
                activity.reload()
                return
            }

            3 -> {
                val channel = activity.currentChannel() ?: return
                // The returned flag picks between the added and removed messages shown below.
                val isNowFavorite = FavoritesManager.INSTANCE.toggleFavorite(activity, channel)
                activity.updateFavoriteIcon()
                // The button scales to 1.3 over 120 ms, and WebPlayerTask in mode 2 runs when the
                // animation ends.
                activity.btnWebPlayerFavorite.animate()
                    .scaleX(1.3f)
                    .scaleY(1.3f)
                    .setDuration(120)
                    .withEndAction(WebPlayerTask(activity, 2))
                    .start()
                activity.showMessage(if (isNowFavorite) "⭐ Añadido a tus Favoritos" else "⭐ Eliminado de tus Favoritos")
                return
            }

            4 -> {
                try {
                    // aspectIndex cycles from 0 to 3; for example, from 3 it becomes (3 + 1) % 4 =
                    // 0, which is Ajustar. The else case is hit only if the sum is negative, since
                    // % keeps the sign.
                    activity.aspectIndex = (activity.aspectIndex + 1) % 4
                    // Each script targets the page's first video element, sets its object-fit and
                    // sizes it to the viewport, and the 16:9 script also sets aspect-ratio.
                    val (label, js) = when (activity.aspectIndex) {
                        0 -> Pair("Ajustar", "try{var v=document.querySelector('video');if(v){v.style.objectFit='contain';v.style.width='100vw';v.style.height='100vh';}}catch(e){}")
                        1 -> Pair("Rellenar", "try{var v=document.querySelector('video');if(v){v.style.objectFit='fill';v.style.width='100vw';v.style.height='100vh';}}catch(e){}")
                        2 -> Pair("Zoom", "try{var v=document.querySelector('video');if(v){v.style.objectFit='cover';v.style.width='100vw';v.style.height='100vh';}}catch(e){}")
                        3 -> Pair("16:9", "try{var v=document.querySelector('video');if(v){v.style.objectFit='contain';v.style.aspectRatio='16/9';v.style.width='100vw';v.style.height='100vh';}}catch(e){}")
                        else -> Pair("Ajustar", "")
                    }
                    activity.webView.evaluateJavascript(js, null)
                    activity.showMessage(label)
                } catch (ignored: Exception) { }
                // This runs even when the script call throws, because it sits outside the try.
                activity.scheduleHide()
                return
            }

            5 -> {
                activity.showControls()
                return
            }

            6 -> {
                activity.openCurrent()
                return
            }

            7 -> {
                activity.toggleFullscreen()
                return
            }

            8 -> {
                // Moves to the next item, then opens it.
                activity.playNext()
                activity.openCurrent()
                return
            }

            else -> {
                activity.seek(-5, updateUi = false)
                return
            }
        }
    }
}
