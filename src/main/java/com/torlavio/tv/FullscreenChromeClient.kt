/*
 * Moves a page's fullscreen view into the activity's fullscreenContainer, hiding the WebView and
 * the system bars, and runs the activity's progress script as the page loads. The activity's
 * exitFullscreen handles leaving fullscreen.
 */
package com.torlavio.tv

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

class FullscreenChromeClient(private val activity: WebPlayerActivity) : WebChromeClient() {
    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        // Only one custom view is shown at a time; a second request is turned down at once by
        // telling its callback that it was hidden.
        if (activity.customView != null) {
            callback?.onCustomViewHidden()
            return
        }
        activity.customView = view
        activity.customViewCallback = callback
        try {
            activity.fullscreenContainer.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            activity.fullscreenContainer.visibility = View.VISIBLE
            activity.webView.visibility = View.GONE
            activity.hideSystemBars()
            activity.updateOrientation()
        } catch (_: Exception) {
        }
    }

    override fun onHideCustomView() {
        activity.exitFullscreen()
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        try {
            view?.evaluateJavascript(activity.progressScript, null)
        } catch (_: Exception) {
        }
    }
}
