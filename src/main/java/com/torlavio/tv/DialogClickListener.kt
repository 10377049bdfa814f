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
        when (kind) {
            0 -> {
                dialog.dismiss()
                val store = PrefsStore.getInstance(activity.applicationContext)
                val loggedEmail = store.getEmail()
                // This throws if the device id is null.
                val androidId = Settings.Secure.getString(activity.contentResolver, "android_id")!!
                val queue = Volley.newRequestQueue(activity)
                // The request is only queued. Logout happens right after, so the e-mail is read
                // first.
                queue.add(PostStringRequest(SecureEndpoints.getURL_ELIMINAR_DISPOSITIVO(), loggedEmail, androidId, DeviceRemovalLogger(27), DeviceRemovalLogger(28)))
                store.logout()
                val intent = Intent(activity, Login::class.java)
                // CLEAR_TASK with NEW_TASK removes the settings screens from the back stack.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
                activity.finish()
            }
            1 -> {
                activity.changeDevice("tv")
                dialog.dismiss()
            }
            else -> {
                activity.changeDevice("phone")
                dialog.dismiss()
            }
        }
    }
}
