/*
 * Shows a text line from PlayerActivity in an info TextView, or hides the view when the text is
 * blank, and does nothing once the activity is finishing or destroyed. Mode 0 shows the text
 * unchanged, while any other mode first removes every '|' and trims.
 */
package com.torlavio.tv

import android.view.View
import android.widget.TextView

class PlayerInfoCallback(
    private val activity: PlayerActivity,
    private val infoView: TextView,
    private val mode: Int
) : Function1<String, Unit> {

    override fun invoke(param1: String) {
        when (mode) {
            0 -> {
                if (activity.isFinishing || activity.isDestroyed) return
                if (!param1.isBlank()) {
                    infoView.text = param1
                    infoView.visibility = View.VISIBLE
                } else infoView.visibility = View.GONE
                return
            }

            else -> {
                if (activity.isFinishing || activity.isDestroyed) return
                if (!param1.isBlank()) {
                    // For example, " A | B " becomes "A  B".
                    val cleanHtml = param1.replace("|", "")
                    infoView.text = cleanHtml.trim()
                    infoView.visibility = View.VISIBLE
                } else infoView.visibility = View.GONE
                return
            }
        }
    }
}
