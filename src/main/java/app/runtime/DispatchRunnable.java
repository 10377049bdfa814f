/*
 * Packs a target, an int argument and a payload with a kind number, so one Runnable class can
 * carry several deferred actions, and run picks the action by kind. Kind 0 hands an event to a
 * RouteDiscovery's listener. Kinds 1 and 2 forward to library dispatch helpers. Any other kind
 * restores focus in a TV home fragment's list. The two constructors differ only in the order of
 * their parameters.
 */
package app.runtime;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.util.ListenerSet;
import com.torlavio.tv.HomeTvFragment;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArraySet;

public final class DispatchRunnable implements Runnable
{
    public final int kind;

    public final Object target;
    public final int argument;
    public final Object payload;

    public DispatchRunnable(Object target, int argument, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The target must be a RouteDiscovery whose callbacks object implements
                // DiscoveryListener. RouteDiscovery.postCallback builds this kind and runs it on
                // its executor.
                DiscoveryListener callback = (DiscoveryListener) ((RouteDiscovery) this.target).callbacks;
                callback.onEvent(this.argument, (Serializable) this.payload);
                return;
            case 1:
                DrmSessionEventListener.EventDispatcher.d((DrmSessionEventListener.EventDispatcher) this.target,
                        (DrmSessionEventListener) this.payload, this.argument);
                return;
            case 2:
                ListenerSet.a((CopyOnWriteArraySet) this.target, this.argument, (ListenerSet.Event) this.payload);
                return;
            default:
                HomeTvFragment homeTvFragment = (HomeTvFragment) this.target;
                // The fragment may have been detached before this ran, and in that case focus is
                // left alone.
                if (!homeTvFragment.isAdded()) {
                    return;
                }
                // Focus the item at the given position, else the first child, else the list itself
                RecyclerView recyclerView = (RecyclerView) this.payload;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                View view = null;
                if (!(layoutManager == null || (view = layoutManager.s(this.argument)) == null)) {
                    view.requestFocus();
                    return;
                }
                // This is reached when there is no layout manager or when it gives no view for the
                // position.
                view = recyclerView.getChildAt(0);
                if (view != null) {
                    view.requestFocus();
                } else {
                    recyclerView.requestFocus();
                }
                return;
        }
    }

    public DispatchRunnable(Object target, Object payload, int argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.argument = argument;
    }
}
