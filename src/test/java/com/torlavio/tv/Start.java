/*
 * Drives one run of the app for at most SECONDS simulated seconds. start resolves and opens the
 * launcher activity, then steps the main looper one second per pass. open builds each activity and
 * takes its first picture. show renders a view tree into a PNG and passes the same tree to
 * printTexts. The shot counter is shared by every call to show, so picture files are numbered in
 * the order they were taken across all screens and the closing dialog.
 */
package com.torlavio.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way Android does: Robolectric has created {@link App} from the manifest, and
 * this opens the activity that the launcher intent resolves to. It then plays the host: it runs the
 * main looper through the app's own timers, follows every activity the app starts, and for each
 * screen writes a PNG of the window to target/screens/ and prints the texts it shows and any toast.
 * It asserts nothing; the test command leaves it out (run it with the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class Start {
    /**
     * Upper bound on the simulated seconds the loop advances; the run ends earlier if the current
     * activity finishes with no new one started.
     */
    private static final int SECONDS = 20;
    /**
     * Relative path, resolved against the directory the test process runs in.
     */
    private final File screens = new File("target/screens");
    /**
     * Incremented before each file is named, so the first picture is 01-...; the two-digit padding
     * keeps files 1 to 99 sorted by name.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // The result of mkdirs is ignored; if the directory cannot be made, the FileOutputStream
        // in show throws instead.
        screens.mkdirs();
        // setPackage limits the resolution to this app's own activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> first;
        try {
            // If the manifest names a launcher class that is not on the classpath, the run prints
            // a message and returns instead of failing.
            first = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("The launcher activity " + info.activityInfo.name + " has not joined the build yet.");
            return;
        }
        // The explicit component gives the activity the same intent the launcher resolution
        // produced.
        Activity activity = open(first, launch.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name)));
        // Number of toasts already reported. If two toasts appear within one pass, only the latest
        // text is printed.
        int toasts = 0;
        for (int second = 0; second < SECONDS && activity != null; second++) {
            // Each pass advances the simulated clock by one second and runs any delayed work due
            // within it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            // getNextStartedActivity consumes the intent, so each started activity is opened once.
            // A new activity is checked before isFinishing, so an activity that starts another and
            // then finishes is followed rather than ending the run.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } else if (activity.isFinishing()) {
                System.out.println(activity.getClass().getSimpleName() + " finished.");
                activity = null;
            } else if (second % 5 == 4) {
                show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            }
        }
        // Only the latest dialog is checked, and only after the loop has ended.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show("dialog", dialog.getWindow().getDecorView());
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible before its first
     * picture is drawn.
     */
    private Activity open(Class<? extends Activity> type, Intent intent) throws Exception {
        System.out.println("Screen " + type.getSimpleName() + ":");
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        show(type.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    /**
     * Measures and lays out the root at exactly 1920x1080 before drawing, so the picture size does
     * not depend on the window's own layout pass.
     */
    private void show(String name, View root) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1920, 1080);
        Bitmap bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file);
        printTexts(root);
    }

    /**
     * Depth-first walk. A view that is not VISIBLE is skipped along with its whole subtree, so
     * text inside GONE or INVISIBLE containers is never printed. TextViews with empty text are
     * skipped as well.
     */
    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
