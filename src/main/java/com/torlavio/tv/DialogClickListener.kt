package com.torlavio.tv

import android.content.Intent
import android.provider.Settings
import android.view.View
import com.android.volley.toolbox.Volley
import com.torlavio.tv.Utils.SecureEndpoints
import androidx.appcompat.app.AlertDialog

/**
 * Dispatches on kind: 0 unlinks the device and logs out, 1 switches to the tv layout, and any
 * other value switches to the phone layout.
 */
class DialogClickListener(private val activity: SettingsActivity, private val dialog: AlertDialog, private val kind: Int) : View.OnClickListener {
    constructor(dialog: AlertDialog, activity: SettingsActivity) : this(activity, dialog, 0)

    override fun onClick(view: View) {
        val pinDialog = dialog
        val settingsActivity = activity
        when (kind) {
            0 -> {
                pinDialog.dismiss()
                val store = PrefsStore.getInstance(settingsActivity.applicationContext)
                val loggedEmail = store.getEmail()
                // This throws if the device id is null.
                val androidId = Settings.Secure.getString(settingsActivity.contentResolver, "android_id")!!
                val queue = Volley.newRequestQueue(settingsActivity)
                // The request is only queued. Logout happens right after, so the e-mail is read
                // first.
                queue.add(PostStringRequest(SecureEndpoints.getURL_ELIMINAR_DISPOSITIVO(), loggedEmail, androidId, com.google.android.exoplayer2.source.ads.a_2(27), com.google.android.exoplayer2.source.ads.a_2(28)))
                store.logout()
                val intent = Intent(settingsActivity, Login::class.java)
                // CLEAR_TASK with NEW_TASK removes the settings screens from the back stack.
                intent.flags = 32768 or 268435456
                settingsActivity.startActivity(intent)
                settingsActivity.finish()
            }
            1 -> {
                settingsActivity.changeDevice("tv")
                pinDialog.dismiss()
            }
            else -> {
                settingsActivity.changeDevice("phone")
                pinDialog.dismiss()
            }
        }
    }
}
