/*
 * Base activity that pins the font scale to 1.0 for each context it attaches or overrides, so the
 * system text-size setting does not resize its layouts. Before the activity is created, it applies
 * a light or dark theme read from stored preferences.
 */
package com.torlavio.tv;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    public final void attachBaseContext(Context newBase) {
        // A null base context is passed through as is, since there is no configuration to copy.
        if (newBase == null) {
            super.attachBaseContext(null);
            return;
        }

        // Crear una copia de la configuración actual
        Configuration config = new Configuration(newBase.getResources().getConfiguration());

        // Establecer la escala de fuente a 1.0f (tamaño normal)
        config.fontScale = 1.0f;

        // Crear el nuevo contexto con esta configuración
        Context newContext = newBase.createConfigurationContext(config);

        super.attachBaseContext(newContext);
    }

    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Misma lógica aquí para consistencia
        if (overrideConfiguration != null) {
            overrideConfiguration.fontScale = 1.0f;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any stored value other than exactly PlayerThemeDark, including a missing key, falls back
        // to PlayerTheme.
        SharedPreferences sp = getSharedPreferences("theme_prefs", MODE_PRIVATE);
        String theme = sp.getString("selected_theme", "PlayerTheme");
        if ("PlayerThemeDark".equals(theme)) {
            setTheme(R.style.PlayerThemeDark);
        } else {
            setTheme(R.style.PlayerTheme);
        }
        // setTheme has to come before super.onCreate so the chosen theme is in place when the
        // window and views are created.
        super.onCreate(savedInstanceState);
    }
}
