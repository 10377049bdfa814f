/*
 * Shared focus listener whose mode picks the handler: mode 0 forwards to the sports event view
 * holder, mode 3 updates the main navigation bar when focus is gained, and other modes do nothing.
 */
package com.torlavio.tv

import android.view.View

import app.tasks.UiActionRunnable

class FocusChangeListener(private val mode: Int, private val primary: Any, private val secondary: Any) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (mode) {
            0 -> DeportesEventAdapter.EventViewHolder.onFocusChanged(
                primary as DeportesEventAdapter.EventViewHolder, secondary as DeportesEventAdapter, v, hasFocus)
            3 -> if (hasFocus) {
                val activity = primary as MainActivity
                activity.updateNavSelection(v)
                if (secondary != activity.navSearch) {
                    // Clearing every pending post on mainHandler before the 160 ms post means that
                    // quick focus moves only run UiActionRunnable 21 for the last item.
                    activity.mainHandler.removeCallbacksAndMessages(null)
                    activity.mainHandler.postDelayed(UiActionRunnable(21, activity, v), 160)
                }
            }
        }
    }
}
