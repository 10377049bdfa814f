package com.torlavio.tv

/**
 * MainActivity's steps by kind: 3 refreshes every tab from the lists that ListsAndInstallTask kind 1 has just
 * downloaded into the cache, so they are not fetched a second time;
 * 5 is the update check, started as soon as the version is read. The app holds no source of the
 * update information (no endpoint or answer for it), so kind 5 fetches nothing and opens no
 * [UpdateDialogTask].
 */
class MainActivityTask(private val activity: MainActivity, private val kind: Int) : Runnable {
    /**
     * Only kind 3 acts; every other kind, 5 included, runs as a no-op.
     */
    override fun run() {
        if (kind == 3) activity.abrirActualizar(false)
    }
}
