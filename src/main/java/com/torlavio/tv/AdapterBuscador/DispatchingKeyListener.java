/*
 * Handles remote-control keys in one of two ways, chosen by kind. Kind 1 passes every key event to
 * the sports event holder's handler and returns its answer. Any other kind uses the fields as a
 * list, a focusable button and a clickable image, and handles the down-arrow and confirm keys
 * itself.
 */
package com.torlavio.tv.AdapterBuscador;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlavio.tv.DeportesEventAdapter;
import com.torlavio.tv.FavoritosAdapter;

public final class DispatchingKeyListener implements View.OnKeyListener {
    public final int kind;
    public final Object holder;
    public final Object adapter;
    public final View view;
    public DispatchingKeyListener(Object holder, Object adapter, View view, int kind) {
        this.kind = kind; this.holder = holder; this.adapter = adapter; this.view = view;
    }
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (this.kind) {
            case 1: return DeportesEventAdapter.EventViewHolder.onItemKey((DeportesEventAdapter.EventViewHolder)holder, (DeportesEventAdapter)adapter, (View)this.view, view, keyCode, keyEvent);
            // Only key-down events are handled here; the matching key-up returns false, so it is
            // left unconsumed.
            default: if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    // DPAD_DOWN moves focus into the list, or to the button when the list is empty
                    case KeyEvent.KEYCODE_DPAD_DOWN: RecyclerView recyclerView = (RecyclerView)adapter;
                        // Position 0 may have no holder yet when it is off screen or not laid out,
                        // so the first attached child is tried next.
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
                        View childAt;
                        if (viewHolder == null || (childAt = viewHolder.itemView) == null) {
                            childAt = recyclerView.getChildAt(0);
                        }
                        if (childAt != null) {
                            childAt.requestFocus();
                        } else {
                            ((Button)this.view).requestFocus();
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_BUTTON_A:
                    // All four confirm keys act as a click on the holder cast to an image, which
                    // fires whatever click listener that image has.
                    case KeyEvent.KEYCODE_NUMPAD_ENTER: ((ImageView)holder).performClick();
                        break;
                    default: return false;
                } return true;
            }
            return false;
        }
    }
}
