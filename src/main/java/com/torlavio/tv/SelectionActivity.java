/*
 * First-run screen where the user picks TV or phone. onCreate sets up SecurityGuard, runs the
 * checks, and then attaches a DeviceTypeClickListener to each option. Each listener saves the
 * choice and calls openNextScreen, which opens MainActivity or Login based on the saved login flag
 * and then closes this screen.
 */
package com.torlavio.tv;

import android.content.Intent;
import android.os.Bundle;

public class SelectionActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        com.torlavio.tv.Utils.SecurityGuard.init(this);
        com.torlavio.tv.Utils.SecurityGuard.checkPackageCloned();
        // Verificación de seguridad (misma que las otras activities)
        String mensaje = SecurityChecker.findViolation(this);
        // A non-null message means a violation: it is reported, shown, and the whole task is
        // finished; the return keeps listeners from being wired on a closing activity.
        if (mensaje != null) {
            com.torlavio.tv.Utils.SecurityGuard.reportViolation(this, mensaje);
            android.widget.Toast.makeText(this, mensaje, android.widget.Toast.LENGTH_LONG).show();
            finishAffinity();
            return;
        }
        android.widget.LinearLayout layoutTv = findViewById(R.id.ll_tv);
        android.widget.LinearLayout layoutCelular = this.findViewById(R.id.ll_celular);

        layoutTv.setOnClickListener(new DeviceTypeClickListener(this, 0));

        // Al hacer clic en "Celular" → guarda "phone" y abre la siguiente pantalla
        layoutCelular.setOnClickListener(new DeviceTypeClickListener(this, 1));
    }

    public static void openNextScreen(SelectionActivity activity) {
        android.content.SharedPreferences sharedPreferences = activity.getSharedPreferences("preferenciasLogin", MODE_PRIVATE);
        // isLogged is stored as a string: "1" opens MainActivity, while the default "0" or any
        // other number opens Login, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        if (Integer.parseInt(sharedPreferences.getString("isLogged", "0")) == 1) {
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            Intent intent = new Intent(activity, Login.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        // Finishing here drops the selection screen from the back stack, so Back on the next
        // screen does not return to it.
        activity.finish();

    }
}
