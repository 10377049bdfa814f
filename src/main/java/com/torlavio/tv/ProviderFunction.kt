package com.torlavio.tv

/**
 * Fetches [user]'s account info for the sidebar off the UI thread: the date check of
 * [LicenseCheckRunnable], whose answer stores the expiration and days left that
 * [MainActivity.updateExpiration] shows.
 */
class ProviderFunction(private val user: String, private val activity: MainActivity) : Runnable {
    override fun run() {
        // Verificaciones reads the e-mail in onResume; onCreate asks before that.
        if (activity.email.isNullOrEmpty()) activity.email = user
        // Calls run() directly rather than starting a thread, so the check stays on this
        // runnable's thread.
        LicenseCheckRunnable(activity, 1).run()
    }
}
