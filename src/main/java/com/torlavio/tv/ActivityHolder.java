/*
 * Holds a MainActivity reference behind the ActivityCallback interface and adds no behaviour of
 * its own.
 */
package com.torlavio.tv;

import callback.ActivityCallback;

public final class ActivityHolder implements ActivityCallback {
    public final MainActivity activity;
    public ActivityHolder( MainActivity value ) {
        super();
        this.activity = value;
    }
}
