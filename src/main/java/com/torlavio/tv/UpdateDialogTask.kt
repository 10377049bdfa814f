package com.torlavio.tv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.torlavio.tv.AdapterBuscador.FocusScaleListener

/**
 * Kind 0 runs off the UI thread and reposts itself as kind 1, which builds the update overlay on
 * the UI thread.
 */
class UpdateDialogTask private constructor(
    private val kind: Int,
    private val activity: MainActivity,
    private val version: String?,
    private val description: String?,
    private val url: String?,
    private val fileName: String?,
    private val forced: Boolean
) : Runnable {
    constructor(activity: MainActivity, version: String?, description: String?, url: String?, fileName: String?, forced: Boolean) : this(0, activity, version, description, url, fileName, forced)
    /**
     * The argument order differs from the kind-0 constructor only so the two overloads can be told
     * apart.
     */
    constructor(activity: MainActivity, version: String?, description: String?, forced: Boolean, url: String?, fileName: String?) : this(1, activity, version, description, url, fileName, forced)

    override fun run() {
        when (kind) {
            0 -> {
                val version = version!!
                val description = description!!
                val url = url!!
                val fileName = fileName!!
                // A finishing or destroyed activity gets no overlay, which would otherwise attach
                // to a dead window.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // The kind-1 constructor takes forced before url and fileName.
                    activity.runOnUiThread(UpdateDialogTask(activity, version, description, forced, url, fileName))
                }
            }
            else -> {
                val overlay = LayoutInflater.from(activity).inflate(R.layout.dialog_update_overlay, null as ViewGroup?)
                activity.overlayView = overlay
                val btnUpdate = overlay.findViewById<Button>(R.id.btn_update_now)
                val btnCancel = overlay.findViewById<Button>(R.id.btn_cancel)
                val layoutInitial = overlay.findViewById<LinearLayout>(R.id.layout_initial_btns)
                val layoutConfirm = overlay.findViewById<LinearLayout>(R.id.layout_confirm_btns)
                val progressBar = overlay.findViewById<ProgressBar>(R.id.pb_download)
                val subtitleView = overlay.findViewById<TextView>(R.id.txt_subtitle)
                val downloadPercentText = overlay.findViewById<TextView>(R.id.txt_download_percent)
                val currentVersionView = overlay.findViewById<TextView>(R.id.txt_current_version)
                val version = overlay.findViewById<TextView>(R.id.txt_version)
                val desc = overlay.findViewById<TextView>(R.id.txt_desc)
                // If the package lookup fails or has no version name, "1.0" is shown.
                val currentVersion = try {
                    activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: "1.0"
                } catch (error: Exception) {
                    "1.0"
                }
                currentVersionView?.text = "v$currentVersion"
                // An empty version shows a generic label instead of a bare "v".
                version?.text = if (this.version!!.isNotEmpty()) "v${this.version}" else "Nueva Versión"
                if (!description!!.isBlank() && desc != null) {
                    desc.text = description.trim()
                }
                // A forced update hides Cancel, so the only way out is the update button.
                if (!forced) {
                    btnCancel?.visibility = View.VISIBLE
                    btnCancel?.setOnClickListener(OverlayClickListener(overlay, activity, 2))
                    btnCancel?.setOnFocusChangeListener(FocusScaleListener(5))
                } else {
                    btnCancel?.visibility = View.GONE
                }
                // The overlay itself takes no focus and consumes touch, generic motion and key
                // events, so the screen underneath cannot be used while it is shown.
                overlay.isFocusable = false
                overlay.isFocusableInTouchMode = false
                overlay.setOnTouchListener(TouchConsumer(0))
                overlay.setOnGenericMotionListener(MotionEventConsumer(0))
                overlay.setOnKeyListener(KeyEventConsumer(0))
                // The overlay is added full-screen on top of the current content.
                activity.window.addContentView(overlay, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                btnUpdate.isFocusable = true
                btnUpdate.isFocusableInTouchMode = true
                // Focus is requested after the view is attached so a remote can reach the button
                // straight away.
                btnUpdate.requestFocus()
                btnUpdate.setOnFocusChangeListener(FocusScaleListener(6))
                btnUpdate.setOnKeyListener(KeyHandler(btnUpdate, 2))
                btnUpdate.setOnClickListener(DownloadClickListener(activity, layoutInitial, layoutConfirm, subtitleView, downloadPercentText, url, fileName, progressBar))
            }
        }
    }
}
