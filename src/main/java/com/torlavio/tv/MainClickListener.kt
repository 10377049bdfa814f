/*
 * Handles the sidebar buttons by kind. Kind 0 clears the list cache and starts the reload. Kind 1
 * builds the speed-test dialog and gives its views to StatusClickListener. Kind 2 shows a
 * one-button dialog handled by ActionClickListener kind 0. Any other kind logs out and restarts at
 * Login with a fresh task.
 */
package com.torlavio.tv

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.torlavio.tv.Utils.ListLoaderUtils

/**
 * The sidebar's four buttons: 0 clears the lists' cache and reloads them, 1 opens the speed test,
 * 2 asks before unlinking this device, 3 logs out.
 */
class MainClickListener(private val activity: MainActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // The cache is cleared first, so abrirActualizar cannot reuse the old lists.
                ListLoaderUtils.clearCache(activity)
                Toast.makeText(activity, "Caché borrada", Toast.LENGTH_SHORT).show()
                activity.abrirActualizar()
            }
            1 -> {
                // Inflated with no parent because the dialog takes it as its content view.
                val content = LayoutInflater.from(activity).inflate(R.layout.dialog_speed_test, null)
                val dialog = AlertDialog.Builder(activity).setView(content).create()
                val start = content.findViewById<Button>(R.id.speedTestStart)
                // StatusClickListener receives the start button, progress bar, three result texts,
                // the activity and the dialog.
                start.setOnClickListener(StatusClickListener(start, content.findViewById<ProgressBar>(R.id.speedTestProgress),
                    content.findViewById<TextView>(R.id.speedTestResult), content.findViewById<TextView>(R.id.speedTestLatency),
                    content.findViewById<TextView>(R.id.speedTestStatus), activity, dialog))
                dialog.show()
                // Focus goes on Start, so OK on the remote begins the test at once.
                start.requestFocus()
            }
            2 -> {
                val confirm = Button(activity).apply { text = "Desvincular este dispositivo" }
                val dialog = AlertDialog.Builder(activity).setView(confirm).create()
                // The listener gets the dialog as well as the activity.
                confirm.setOnClickListener(ActionClickListener(0, dialog, activity))
                dialog.show()
                confirm.requestFocus()
            }
            else -> {
                PrefsStore.getInstance(activity).logout()
                val intent = Intent(activity, Login::class.java)
                // Clearing the task means Back from Login cannot reach this screen after logout.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
                activity.finish()
            }
        }
    }
}
