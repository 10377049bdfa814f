/*
 * Handles D-pad and confirm keys for FavoritosActivity, with mode choosing which view it serves.
 * Mode 0 moves focus down into the list, or closes the activity on a confirm key; any other mode
 * sends focus back to btnFavoritosGoHome on up or left. Only ACTION_DOWN events act, and true is
 * returned only for keys acted on, so other keys keep their default handling.
 */
package com.torlavio.tv

import android.view.KeyEvent
import android.view.View

class FavoritosActivityKeyListener(
    private val activity: FavoritosActivity,
    private val mode: Int
) : View.OnKeyListener {

    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        var handled = false
        when (mode) {
            0 -> {
                if (event?.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_DOWN -> {
                            // With no attached children, DPAD_DOWN stays unhandled.
                            if (activity.recyclerView.childCount > 0) {
                                // Position 0 may not be bound when it is scrolled away, so the
                                // first attached child is used instead.
                                val firstChild = activity.recyclerView.findViewHolderForAdapterPosition(0)?.itemView
                                    ?: activity.recyclerView.getChildAt(0)
                                firstChild?.requestFocus()
                                handled = true
                            }
                        }

                        KeyEvent.KEYCODE_DPAD_CENTER,
                        KeyEvent.KEYCODE_ENTER,
                        KeyEvent.KEYCODE_BUTTON_A,
                        KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                            activity.finish()
                            handled = true
                        }
                    }
                }
                return handled
            }

            else -> {
                if (event?.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP,
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            activity.findViewById<View>(R.id.btnFavoritosGoHome)?.requestFocus()
                            handled = true
                        }
                    }
                }
                return handled
            }
        }
    }
}
