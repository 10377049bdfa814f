/*
 * On each click, passes the fixed string captured at construction to
 * SettingsActivity.requestActiveSessions; kind is stored but does not change what happens.
 */
package com.torlavio.tv;

// Click que pasa un valor a SettingsActivity
public final class SettingsValueClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final SettingsActivity activity;
    public final String value;

    public SettingsValueClickListener(SettingsActivity activity, String value, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void onClick(android.view.View v) {
        activity.requestActiveSessions(value);
    }
}
