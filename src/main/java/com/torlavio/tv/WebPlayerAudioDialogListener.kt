/*
 * Handles the web player's options dialog: items 0 to 2 call the page's martvSelectAudioLanguage
 * with a language key and update the source label, item 3 calls martvNextServer, and each shows a
 * message. Every click then dismisses the dialog and hides the options menu.
 */
package com.torlavio.tv

import android.content.DialogInterface

class WebPlayerAudioDialogListener(
    private val activity: WebPlayerActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> {
                // The try/catch inside the script stops a page that lacks the function from
                // raising a JavaScript error, and the null callback discards the result.
                activity.webView.evaluateJavascript(
                    "try{window.martvSelectAudioLanguage('latino');}catch(e){}",
                    null
                )
                activity.txtCurrentSource.text = "Latino"
                activity.showMessage("Cambiando a Español Latino...")
            }
            1 -> {
                activity.webView.evaluateJavascript(
                    "try{window.martvSelectAudioLanguage('castellano');}catch(e){}",
                    null
                )
                activity.txtCurrentSource.text = "Castellano"
                activity.showMessage("Cambiando a Español Castellano...")
            }
            2 -> {
                activity.webView.evaluateJavascript(
                    "try{window.martvSelectAudioLanguage('subtitulado');}catch(e){}",
                    null
                )
                activity.txtCurrentSource.text = "Subtitulado"
                activity.showMessage("Cambiando a Subtitulado...")
            }
            3 -> {
                activity.webView.evaluateJavascript("try{window.martvNextServer();}catch(e){}", null)
                activity.showMessage("Cambiando de Servidor...")
            }
            else -> {}
        }
        // Runs for every index, unknown ones included, so the dialog never stays open after a
        // click.
        dialog.dismiss()
        activity.hideOptionsMenu()
    }
}
