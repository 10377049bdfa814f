/*
 * Splash screen that runs the security checks, animates the logo, shows the app version, and after
 * 4 s runs a DelayedAction. It also pins the font scale to 1.0, both in the base context and in
 * any override configuration, so that system text-size settings do not resize its layout.
 */
package com.torlavio.tv;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

public class activitysplash extends Activity {

        @Override

        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash);
            com.torlavio.tv.Utils.SecurityGuard.init(this);
            com.torlavio.tv.Utils.SecurityGuard.checkPackageCloned();
            String mensaje = SecurityChecker.findViolation(this);
            // On a violation the splash reports it, shows the message and closes the task before
            // any animation or delayed action is set up.
            if (mensaje != null) {
                com.torlavio.tv.Utils.SecurityGuard.reportViolation(this, mensaje);
                android.widget.Toast.makeText(this, mensaje, android.widget.Toast.LENGTH_LONG).show();
                finishAffinity();
                return;
            }

            android.widget.ImageView logo = findViewById(R.id.app_logo);
            // Animaciones
            final android.view.animation.Animation animationFadeIn = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.splash_fade_in);
            android.view.animation.Animation animationFadeOut = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.splash_fade_out);
            // The fade-in's listener is given the logo and the fade-out animation, so that
            // listener controls how the sequence continues after fade-in.
            android.view.animation.Animation.AnimationListener listener = new LoopAnimationListener(this, logo, animationFadeOut);
            animationFadeIn.setAnimationListener(listener);
            
            logo.startAnimation(animationFadeIn);

            android.widget.TextView txtVersion = findViewById(R.id.splash_version);
            // Stays empty if the package lookup fails; the TextView then keeps whatever text the
            // layout gave it.
            String versionActual = "";
           
            try {
                versionActual = "Version - "+getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                txtVersion.setText(versionActual);
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // A Handler built without a Looper argument uses the calling thread, here the main
            // thread, and runs the action 4000 ms later.
            new android.os.Handler().postDelayed(new actions.DelayedAction(this, 15), 4000);
        }

    @Override
    public final void attachBaseContext(Context newBase) {
        if (newBase != null) {
            // A copy of the current configuration is edited so the original resources stay
            // unchanged; a system scale of 1.3, for example, becomes 1.0 in the new context.
            Configuration config = new Configuration(newBase.getResources().getConfiguration());
            config.fontScale = 1.0f;  // fuerza escala 1.0
            Context ctx = newBase.createConfigurationContext(config);
            super.attachBaseContext(ctx);
        } else {
            // A null base is passed through unchanged.
            super.attachBaseContext(null);
        }
    }

    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            // Forcing the scale here too keeps an override configuration from bringing back a
            // larger font scale after attachBaseContext.
            overrideConfiguration.fontScale = 1.0f;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
    }
