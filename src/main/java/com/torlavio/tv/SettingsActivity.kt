package com.torlavio.tv

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import callbacks.VolleyResponseSource
import com.torlavio.tv.Utils.SecureEndpoints
import com.torlavio.tv.Utils.SecurityGuard
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.text.SimpleDateFormat
import java.util.Locale

class SettingsActivity : Verificaciones() {

    // Cliente OkHttp compartido
    @JvmField
    val httpClient = OkHttpClient()

    /**
     * Saves the device type and relaunches MainActivity so the new value is read on startup.
     * apply() writes asynchronously, but the in-memory preferences already hold the new value when
     * MainActivity starts.
     */
    fun changeDevice(deviceType: String) {
        val prefs = getSharedPreferences("user_preferences", MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("device_type", deviceType)
        editor.apply()
        Toast.makeText(this, "Dispositivo cambiado a: $deviceType", Toast.LENGTH_SHORT).show()
        // Reiniciar MainActivity para aplicar cambios
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP drops any activities above an existing MainActivity in the task, and NEW_TASK
        // lets the start proceed as a fresh launch.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        // finish() only marks this activity for closing after the method returns, so startActivity
        // on the next line still runs with a live context.
        finish()
        startActivity(intent)
    }

    /**
     * Dialog with two options. Both clicks go through DialogClickListener with the dialog and an
     * action code (1 or 2), so the listener can close it.
     */
    fun showOptionsDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_options, null)
        builder.setView(dialogView)

        val escuchar = dialogView.findViewById<LinearLayout>(R.id.btnescuchar)
        val comentar = dialogView.findViewById<LinearLayout>(R.id.btncomentar)

        val dialog = builder.create()

        // Fondo transparente para el diálogo
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        // Escuchar
        escuchar.setOnClickListener(DialogClickListener(this, dialog, 1))

        // Comentar
        comentar.setOnClickListener(DialogClickListener(this, dialog, 2))

        dialog.show()
    }

    @SuppressLint("HardwareIds", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // 0. SEGURIDAD INICIAL
        SecurityGuard.init(this)

        SecurityGuard.checkPackageCloned()

        // Validación centralizada: si hay una violación se cierra la app
        val violation = SecurityChecker.findViolation(this)
        // When any violation text is returned, it is reported by SecurityGuard.reportViolation
        // and shown to the user, and the whole task is closed. The early return keeps the
        // orientation-specific setup from touching views after finishAffinity.
        if (violation != null) {
            SecurityGuard.reportViolation(this, violation)
            Toast.makeText(this, violation, Toast.LENGTH_LONG).show()
            finishAffinity()
            return
        }

        // The two branches use different view IDs, so activity_settings must provide the landscape
        // IDs in its landscape variant and the portrait IDs in its portrait variant. In any other
        // orientation value, neither branch runs and only the base layout is shown.
        val currentOrientation = resources.configuration.orientation

        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {

            // --- LÓGICA PARA PANTALLAS HORIZONTALES (LANDSCAPE) ---
            val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

            // 1. OBTENER PREFERENCIAS
            val session = PrefsStore.getInstance(applicationContext)

            // Expiration is expected as "yyyy-MM-dd HH:mm:ss", for example "2030-01-31 23:59:00",
            // which is shown as "31/01/2030 23:59:00".
            val finalExpirationDate = session.getExpiracionCuenta()
            val finalEmailUser = session.getEmail()


            // Referencias a vistas LANDSCAPE
            val ExitA = findViewById<ImageView>(R.id.ExitA)
            val email = findViewById<TextView>(R.id.email)
            val device = findViewById<TextView>(R.id.device)
            val expiration = findViewById<TextView>(R.id.expiration)

            ExitA.setOnClickListener(SettingsClickListener(this, 0))

            email.text = finalEmailUser
            device.text = androidId

            // cargar y formatear fecha de expiración
            val inputFormatExp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val outputFormatExp = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
            // A null or unparseable expiration ends up in the catch block, which shows the raw
            // stored string unchanged.
            try {
                val expirationDateObj = inputFormatExp.parse(finalExpirationDate)
                val formattedDateExp = outputFormatExp.format(expirationDateObj)
                expiration.text = formattedDateExp
            } catch (e: Exception) {
                e.printStackTrace()
                expiration.text = finalExpirationDate
            }
            // --- LISTENERS LANDSCAPE ---

            // 1. ELIMINAR DISPOSITIVO
            val EliminarDispositivoTV = findViewById<LinearLayout>(R.id.btnCmEm)
            // The user's email is bound to the listener when this screen is created, so later
            // changes to the session are not reflected until the activity is recreated.
            EliminarDispositivoTV.setOnClickListener(SettingsValueClickListener(this, finalEmailUser, 0))

            // 2. SELECCIONAR DISEÑO
            val SeleccionarDiseñoTV = findViewById<LinearLayout>(R.id.btnCmC)
            SeleccionarDiseñoTV.setOnClickListener(SettingsClickListener(this, 1))

            // 3. CERRAR SESIÓN
            val CerrarSesionTV = findViewById<LinearLayout>(R.id.btnver)
            CerrarSesionTV.setOnClickListener(SettingsClickListener(this, 2))

        }

        // This is a separate if rather than an else, because other orientation values must skip
        // both branches.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {

            // --- LÓGICA PARA PANTALLAS VERTICALES (PORTRAIT) ---
            // 1. OBTENER PREFERENCIAS
            val session = PrefsStore.getInstance(applicationContext)

            val finalExpirationDate = session.getExpiracionCuenta()
            val finalEmailUser = session.getEmail()

            // Referencias a vistas (acceso directo)
            val expiration = findViewById<TextView>(R.id.TrTcDrAsDs)

            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val outputFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())
            // Same parsing and fallback as in landscape: if the stored value does not match the
            // input pattern, it is shown as stored.
            try {
                val expirationDateObj = inputFormat.parse(finalExpirationDate)
                val formattedDate = outputFormat.format(expirationDateObj)
                expiration.text = formattedDate
            } catch (e: Exception) {
                e.printStackTrace()
                expiration.text = finalExpirationDate
            }

            // 2. BOTÓN btnlog (opcional en el layout)
            findViewById<TextView>(R.id.btnlog)?.setOnClickListener(SettingsClickListener(this, 3))

            // 3. ACCIÓN CON EL CORREO DEL USUARIO (opcional en el layout)
            findViewById<TextView>(R.id.btnCorreo)?.setOnClickListener(SettingsValueClickListener(this, finalEmailUser, 1))

            // 4. BOTÓN ExitA
            findViewById<ImageView>(R.id.ExitA).setOnClickListener(SettingsClickListener(this, 4))

            // 5. PLAN Y VERSIÓN
            val VIP = findViewById<TextView>(R.id.prueba)
            // The plan is compared case-insensitively using Locale.ROOT, so device locale rules
            // cannot change the comparison. An empty or unknown value shows the placeholder
            // "....".
            val rawPlan = session.prefsUser.getString("plan", "") ?: ""
            val planLabel = when (rawPlan.lowercase(Locale.ROOT)) {
                "premium" -> "Premium"
                "demos"   -> "Demo"
                else      -> "...."
            }
            VIP.text = planLabel

            val version = findViewById<TextView>(R.id.version)
            // The package name used is this app's own, so the lookup is for an installed package.
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val versionName = packageInfo.versionName
            version.text = "VERSION $versionName"

            // 6. NOTIFICACIONES (BOTÓN CAMPANA)
            findViewById<TextView>(R.id.notcanpana).setOnClickListener(SettingsClickListener(this, 5))
        }
    }

    /**
     * Exit confirmation. "Yes" gets a listener holding both the dialog and the activity, while
     * "No" only dismisses the dialog.
     */
    fun showConfirmDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_confirm_exit, null)
        builder.setView(dialogView)

        val dialog = builder.create()

        // Hacer fondo transparente para que se vean los bordes redondeados
        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        val btnSi = dialogView.findViewById<Button>(R.id.btnSi)
        val btnNo = dialogView.findViewById<Button>(R.id.btnNo)

        // 1. Botón SÍ
        btnSi.setOnClickListener(DialogClickListener(dialog, this))

        // 2. Botón NO
        btnNo.setOnClickListener(DialogDismissClickListener(dialog, 3))

        // The dialog must be shown before focus is requested, so the focus request is posted to
        // run after the view is attached.
        dialog.show()

        // Foco por defecto en "NO"
        btnNo.post(FocusRequestRunnable(btnNo, 2))
    }

    /**
     * Sends the email as a form field in a POST to the active-sessions endpoint. The call is
     * asynchronous, so VolleyResponseSource runs on an OkHttp worker thread rather than the UI
     * thread.
     */
    fun requestActiveSessions(correo: String) {
        val urlSesionesActivas = SecureEndpoints.getURL_SESIONES_ACTIVAS()
        val formBody = FormBody.Builder()
            .add("correo", correo)
            .build()

        val request = Request.Builder()
            .url(urlSesionesActivas)
            .post(formBody)
            .build()

        httpClient.newCall(request).enqueue(VolleyResponseSource(this, 22))
    }
}
