/*
 * Abstract base over l_2 that keeps a volatile Set field a and a volatile int field b, plus one
 * static helper c shared by all instances and built once at class load. The helper is first built
 * as a w_2 from atomic field updaters over a and b. If that throws, an x_2 helper is used instead
 * and the failure is logged at SEVERE level.
 */
package com.google.common.util.concurrent;

import androidx.leanback.widget.A0_2;

import java.util.Set;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class y_2 extends l_2 {
    public static final Logger d;
    public static final A0_2 c;
    /**
     * Must stay volatile and keep its name, since the reflective updater binds to it by name and
     * rejects a field that is not volatile.
     */
    public volatile Set a;
    public volatile int b;

    static {
        Throwable cause;
        A0_2 helper;
        Logger logger2 = Logger.getLogger(y_2.class.getName());
        d = logger2;
        try {
            // Field updaters look up the fields "a" and "b" by name
            helper = new w_2(AtomicReferenceFieldUpdater.newUpdater(y_2.class, Set.class, "a"), AtomicIntegerFieldUpdater.newUpdater(y_2.class, "b"));
            cause = null;
        } catch (Throwable th) {
            cause = th;
            helper = new x_2();
        }
        c = helper;
        if (cause != null) {
            logger2.log(Level.SEVERE, "SafeAtomicHelper is broken!", cause);
        }
    }
}
