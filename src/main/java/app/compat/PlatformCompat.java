/*
 * Static wrappers that each forward one call to a platform or Material API. They allow background
 * activity starts on activity options, turn on identity sharing for broadcasts, send a broadcast
 * with an options bundle and no receiver permission, set handwriting bounds offsets on a search
 * bar and build a gain map from a bitmap.
 */
package app.compat;

import android.app.ActivityOptions;
import android.app.BroadcastOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Gainmap;
import android.os.Bundle;

import com.google.android.material.search.SearchBar;

public abstract class PlatformCompat {
    public static ActivityOptions applyBackgroundStartMode(ActivityOptions options) {
        return options.setPendingIntentBackgroundActivityStartMode(
                ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }

    public static BroadcastOptions enableShareIdentity(BroadcastOptions options) {
        return options.setShareIdentityEnabled(true);
    }

    public static void sendBroadcastWithOptions(Context context, Intent intent, Bundle options) {
        context.sendBroadcast(intent, null, options);
    }

    public static void setHandwritingOffsets(SearchBar searchBar, float left, float right) {
        // Top and bottom offsets are fixed at zero, so only the left and right values come from
        // the caller.
        searchBar.setHandwritingBoundsOffsets(left, 0.0F, right, 0.0F);
    }

    public static Gainmap createGainmap(Bitmap bitmap) {
        return new Gainmap(bitmap);
    }
}
