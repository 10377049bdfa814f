package actions;

import android.app.Activity;
import android.content.Intent;

import com.torlavio.tv.Login;
import com.torlavio.tv.SelectionActivity;

/**
 * What the launch screens run after a delay, picked by kind: 12 ends Login's window for a second
 * back press; 15 takes the splash on to the device-type selection, which routes to Login or Main.
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final Activity activity;

    public DelayedAction(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kind 12 must be built with a Login activity, or this cast throws ClassCastException.
            case 12:
                ((Login) activity).exitPressed = false;
                return;
            // Every kind but 12 lands here, so a new kind starts the selection screen unless it
            // gets its own case.
            default:
                activity.startActivity(new Intent(activity, SelectionActivity.class));
                activity.finish();
                return;
        }
    }
}
