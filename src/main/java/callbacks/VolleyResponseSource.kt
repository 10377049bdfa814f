/*
 * Handles the sessions answer on OkHttp's thread and hands every outcome to the UI thread. Kind 24
 * (login screen) and any other kind (settings) get different runnables for failure, empty or bad
 * bodies. A non-empty array opens the device dialog, whose choice goes to removeDevice.
 */
package callbacks

import android.app.Activity
import app.tasks.UiActionRunnable
import com.torlavio.tv.ErrorToastRunnable
import com.torlavio.tv.Login
import com.torlavio.tv.LoginCallback
import com.torlavio.tv.PrefsStore
import com.torlavio.tv.SessionsToastRunnable
import com.torlavio.tv.SettingsActivity
import com.torlavio.tv.ToastRunnable
import com.torlavio.tv.Utils.DispositivosDialogHelper
import com.torlavio.tv.Utils.SecureEndpoints
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException

/**
 * Answer of the active-sessions request, from the login screen (kind 24) or the settings (kind
 * 22): a JSON array of the account's sessions, each with the device's "id" and "modelo" (the fields
 * the app sends when signing in). DispositivosDialogHelper lists them; the chosen one is removed
 * and, on the login screen, the sign-in is retried (LoginCallback kind 1).
 */
class VolleyResponseSource(@JvmField val owner: Activity, private val kind: Int) : Callback {

    /**
     * Network failure: login gets UiActionRunnable 19, settings an error toast.
     */
    override fun onFailure(call: Call, e: IOException) =
        owner.runOnUiThread(if (kind == 24) UiActionRunnable(19, this, e) else ErrorToastRunnable(owner as SettingsActivity, e, 1))

    override fun onResponse(call: Call, response: Response) {
        // use closes the response. An unsuccessful status or null body falls through to the elvis
        // and shows a toast instead of parsing.
        val body = response.use { if (it.isSuccessful) it.body?.string() else null }
            ?: return owner.runOnUiThread(if (kind == 24) SessionsToastRunnable(this, 0) else ToastRunnable(owner as SettingsActivity, 2))
        val sessions = try {
            // A body that is not a JSON array throws JSONException and shows its own error
            // runnable.
            JSONArray(body)
        } catch (e: JSONException) {
            return owner.runOnUiThread(if (kind == 24) UiActionRunnable(18, this, e) else UiActionRunnable(24, owner, e))
        }
        owner.runOnUiThread {
            when {
                // An empty array opens no dialog and shows a "no sessions" toast per kind.
                sessions.length() > 0 -> DispositivosDialogHelper.mostrar(owner, sessions, ::removeDevice)
                kind == 24 -> SessionsToastRunnable(this, 1).run()
                else -> ToastRunnable(owner as SettingsActivity, 3).run()
            }
        }
    }

    /**
     * Posts the chosen device id with the account email. The email comes from Login's savedEmail,
     * or from the stored email on settings.
     */
    private fun removeDevice(deviceId: String) {
        val email = (owner as? Login)?.savedEmail ?: PrefsStore.getInstance(owner).getEmail()
        val form = FormBody.Builder().add("correo", email).add("id", deviceId).build()
        val request = Request.Builder().url(SecureEndpoints.getURL_ELIMINAR_DEVICE()).post(form).build()
        // On login, LoginCallback kind 1 takes the answer.
        if (owner is Login) return owner.httpClient.newCall(request).enqueue(LoginCallback(owner, 1))
        val settings = owner as SettingsActivity
        settings.httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = settings.runOnUiThread(ErrorToastRunnable(settings, e, 0))
            // Settings shows toast 1 on success and 0 on any other status.
            override fun onResponse(call: Call, response: Response) =
                settings.runOnUiThread(ToastRunnable(settings, if (response.use { it.isSuccessful }) 1 else 0))
        })
    }
}
