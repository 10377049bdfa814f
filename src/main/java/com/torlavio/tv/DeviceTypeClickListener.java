/*
 * Records whether the user picked the TV or the phone layout, then leaves the selection screen.
 * Kind 0 stores "tv" under "device_type" in the "user_preferences" file, and any other kind stores
 * "phone". Both branches then hand control to SelectionActivity.openNextScreen, which starts the
 * next screen and finishes this one.
 */
package com.torlavio.tv;

// Click en la pantalla de selección de tipo de dispositivo (TV / celular)
public final class DeviceTypeClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final SelectionActivity activity;

    public DeviceTypeClickListener(SelectionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {
        // Only 0 selects TV, so kind 1 and also unexpected values such as 2 or -1 all take the
        // phone branch.
        switch (kind) {
            case 0: {
                android.content.SharedPreferences prefs =
                        activity.getSharedPreferences("user_preferences", android.content.Context.MODE_PRIVATE);
                android.content.SharedPreferences.Editor editor = prefs.edit();
                editor.putString("device_type", "tv");
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the value is already readable when openNextScreen runs.
                editor.apply();
                SelectionActivity.openNextScreen(activity);
                return;
            }
            default: {
                android.content.SharedPreferences prefs =
                        activity.getSharedPreferences("user_preferences", android.content.Context.MODE_PRIVATE);
                android.content.SharedPreferences.Editor editor = prefs.edit();
                editor.putString("device_type", "phone");
                editor.apply();
                SelectionActivity.openNextScreen(activity);
                return;
            }
        }
    }
}
