package com.torlavio.tv

import android.app.Application

import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.EmojiCompat

import com.torlavio.tv.Utils.EpgManager
import com.torlavio.tv.Utils.EpgSyncTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class App : Application() {

    override fun onCreate() {
        super.onCreate()

        try {
            // An emoji setup failure is only logged, so startup still continues.
            val config: EmojiCompat.Config = DefaultEmojiCompatConfig.create(this)!!
            config.setReplaceAll(true)
            EmojiCompat.init(config)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val now = System.currentTimeMillis()
            val lastSync = EpgManager.lastSyncTime
            val cacheEmpty = EpgManager.cache.isEmpty()

            // Refresh the EPG when the cache is older than two hours or empty
            val shouldSync = (now - lastSync >= 2 * 60 * 60 * 1000) || cacheEmpty

            // The flag is set before the launch so this check won't start a second sync; sync()
            // clears it when it ends.
            if (shouldSync && !EpgManager.syncing) {
                EpgManager.syncing = true

                val context = applicationContext
                // This scope is not tied to any lifecycle, so the task runs on past this call.
                CoroutineScope(Dispatchers.IO).launch {
                    EpgSyncTask(context).sync()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
