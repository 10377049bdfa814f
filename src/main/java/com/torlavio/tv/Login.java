/*
 * Login screen that collects an email and password and sends them, together with the device id and
 * model, to the user-validation endpoint over OkHttp. The reply is handled off the UI thread by
 * LoginCallback and then by LoginResultHandler, which call back into setLoadingState,
 * saveSessionAndOpen and requestLogin on this activity. Before any of this, onCreate runs security
 * checks and exits the app on a violation. It then builds the HTTP client, binds the views and
 * prefills the last used email. The font scale is pinned to 1.0 just as in BaseActivity, because
 * this class extends Activity directly.
 */
package com.torlavio.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import actions.DelayedAction;
import com.google.android.material.textfield.TextInputEditText;
import com.torlavio.tv.Utils.SecureEndpoints;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import listeners.ClickAction;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class Login extends Activity {
    public static final int STATE_IDLE = 0;

    /**
     * Set only in onCreate and then used by the login, device-removal and session-lookup requests.
     * It stays null if onCreate exits early on a security violation.
     */
    public OkHttpClient httpClient;

    // UI
    public TextInputEditText emailInput;
    public TextInputEditText passwordInput;
    public Button loginButton;
    public ProgressBar progressBar;

    /**
     * Armed by the first back press; a second press while it is true closes the app's task.
     */
    public boolean exitPressed = false;


    /**
     * Filled in onCreate and sent with every login request as the id and modelo form fields.
     */
    public String androidId, deviceModel;

    /**
     * savedEmail is prefilled from the last successful login. Both values are stored in
     * preferenciasUser when a session is saved, and both are reused to log in again after a device
     * is removed.
     */
    public String savedEmail, savedPassword;

    /**
     * Static so runnables that only hold a Login can toggle it. While loading, the button is
     * disabled and dimmed to 0.6 alpha and both inputs are disabled; false reverses all of this.
     * Each view is null-checked, so views that were never bound are skipped.
     */
    public static void setLoadingState(Login login, boolean loading) {
        if (login.progressBar != null) {
            login.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (login.loginButton != null) {
            login.loginButton.setEnabled(!loading);
            login.loginButton.setAlpha(loading ? 0.6f : 1f);
        }
        if (login.emailInput != null) login.emailInput.setEnabled(!loading);
        if (login.passwordInput != null) login.passwordInput.setEnabled(!loading);
    }

    @Override
    public final void applyOverrideConfiguration(Configuration config) {
        if (config != null) {
            config.fontScale = 1.0f;
        }
        super.applyOverrideConfiguration(config);
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        // A null base context is passed through as is; otherwise the copied configuration gets
        // font scale 1.0 before the context is attached.
        if (newBase != null) {
            // Obtenemos la configuración actual y forzamos el fontScale
            Configuration config = new Configuration(newBase.getResources().getConfiguration());
            config.fontScale = 1.0f;

            // Creamos el nuevo contexto con esa configuración
            Context context = newBase.createConfigurationContext(config);

            super.attachBaseContext(context);
        } else {
            super.attachBaseContext(null);
        }
    }


    /**
     * Posts the credentials and device identity as a form. The call is asynchronous, and its
     * outcome arrives on an OkHttp worker thread in LoginCallback mode 0, which moves it to the UI
     * thread.
     */
    public final void requestLogin(String userEmail, String userPassword, String androidId, String deviceModel) {
        FormBody body = new FormBody.Builder()
                .add("usuario", userEmail)
                .add("password", userPassword)
                .add("id", androidId)
                .add("modelo", deviceModel)
                .build();

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(SecureEndpoints.getURL_VALIDAR_USUARIO())
                .post(body)
                .build();

        httpClient.newCall(request).enqueue(new LoginCallback(this, 0));
    }

    /**
     * Stores the session and marks the user as logged in, then opens MainActivity and finishes
     * this screen. commit writes synchronously, so the values are stored before the next activity
     * is started.
     */
    public final void saveSessionAndOpen(JSONObject response, String list, String deportes, String movies, String series, String decryptediv, String decryptediv2) {
        SharedPreferences prefs = getSharedPreferences("preferenciasUser", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Email", savedEmail);
        editor.putString("Password", savedPassword);
        editor.putString("lista_tv", list);
        editor.putString("deportes_tv", deportes);
        editor.putString("movies_tv", movies);
        editor.putString("series_tv", series);
        editor.putString("encrypted_IV", decryptediv);
        editor.putString("encrypted_IV2", decryptediv2);
        // Fecha de vencimiento del plan — el servidor puede usar "expira" o "vencimiento"
        String fechaExp = response.optString("expira",
                response.optString("vencimiento", ""));
        // expira takes precedence over vencimiento when both are present. A value is written only
        // when it is non-empty, so an absent field leaves any earlier stored value in place.
        if (!fechaExp.isEmpty()) editor.putString("expiracion_cuenta", fechaExp);
        // Nombre del plan
        String plan = response.optString("plan",
                response.optString("suscripcion", ""));
        // plan takes precedence over suscripcion. For example, a reply with only suscripcion set
        // to "basic" stores "basic" under plan.
        if (!plan.isEmpty()) editor.putString("plan", plan);
        // Días restantes
        String dias = response.optString("restan", "");
        if (!dias.isEmpty()) editor.putString("dias_restantes", dias);
        editor.commit();

        // The logged-in flag is a string "1" kept in PrefsStore's login preferences, separate from
        // preferenciasUser.
        PrefsStore.Companion.getInstance(this)
                .getPrefsLogin().edit().putString("isLogged", "1").commit();

        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    public final void onBackPressed() {
        // The first press arms the flag, shows a hint and posts a DelayedAction to run 2000 ms
        // later. A press while the flag is still set calls finishAffinity, which finishes this
        // activity and the ones below it in the task.
        if (exitPressed) {
            finishAffinity();
        } else {
            exitPressed = true;
            Toast.makeText(this, "Presione nuevamente para salir de la app", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new DelayedAction(this, 12), 2000);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        com.torlavio.tv.Utils.SecurityGuard.init(this);
        com.torlavio.tv.Utils.SecurityGuard.checkPackageCloned();

        String interceptMsg = SecurityChecker.findViolation(this);
        // A non-null message means a violation was found. It is reported and shown, and the app
        // closes before the HTTP client or any view is set up.
        if (interceptMsg != null) {
            com.torlavio.tv.Utils.SecurityGuard.reportViolation(this, interceptMsg);
            Toast.makeText(this, interceptMsg, Toast.LENGTH_LONG).show();
            finishAffinity();
            return;
        }

        // Manufacturer and model are joined by one space, for example "Acme" and "Box 4" give
        // "Acme Box 4".
        deviceModel = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        OkHttpClient client;
        // The preferred client retries failed connections and uses a 20 s connect and 30 s read
        // timeout. If building it throws, a plain client with the same DNS and no proxy is used,
        // which keeps OkHttp's default timeouts.
        try {
            client = new OkHttpClient.Builder()
                    .dns(com.torlavio.tv.Utils.AntiBlockDns.INSTANCE)
                    .proxy(Proxy.NO_PROXY)
                    .retryOnConnectionFailure(true).connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
            client = new OkHttpClient.Builder()
                    .dns(com.torlavio.tv.Utils.AntiBlockDns.INSTANCE)
                    .proxy(Proxy.NO_PROXY)
                    .build();
        }
        httpClient = client;

        this.emailInput    = findViewById(R.id.edit_email);
        this.passwordInput = findViewById(R.id.edit_password);
        this.loginButton   = findViewById(R.id.btn_login);
        this.progressBar   = findViewById(R.id.progress_bar);

        // Pre-cargar el último correo utilizado para login
        SharedPreferences prefsLogin = getSharedPreferences("preferenciasUserLogin", MODE_PRIVATE);
        String lastEmail = prefsLogin.getString("correo_login", "");
        // When an earlier email exists, it is shown, copied into savedEmail and focus moves to the
        // password field so the user only has to type the password.
        if (lastEmail != null && !lastEmail.isEmpty()) {
            this.emailInput.setText(lastEmail);
            this.savedEmail = lastEmail;
            if (this.passwordInput != null) {
                this.passwordInput.requestFocus();
            }
        }

        // Enter en el campo de contraseña → validar
        this.passwordInput.setOnEditorActionListener(new LoginEditorActionListener(this));

        this.loginButton.setOnClickListener(new ClickAction(this, 3));
    }

}
