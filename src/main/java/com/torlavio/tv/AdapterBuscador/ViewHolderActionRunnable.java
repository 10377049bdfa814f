/*
 * Wraps a focus move in a list as a Runnable. By mode, it picks one of the static helpers of the
 * search or favourites view holders and passes it the list and a position.
 */
package com.torlavio.tv.AdapterBuscador;

import androidx.recyclerview.widget.RecyclerView;

import com.torlavio.tv.FavoritosAdapter;

public final class ViewHolderActionRunnable implements Runnable {
    public final int mode;
    public final RecyclerView view;
    public final int position;
    public ViewHolderActionRunnable(RecyclerView view, int position, int mode) { this.mode = mode; this.view = view; this.position = position; }
    @Override
    public final void run() {
        switch(this.mode) {
            case 0: BuscarAdapter.BuscarViewHolder.focusPreviousItem(view, position); break;
            case 1: BuscarAdapter.BuscarViewHolder.focusNextItem(view, position); break;
            case 2: BuscarAdapter.BuscarViewHolder.focusItemAt(view, position); break;
            case 3: BuscarAdapter.BuscarViewHolder.focusChild(view, position); break;
            case 4: FavoritosAdapter.FavoritoViewHolder.focusItem(view, position); break;
            // Any mode other than 0 to 4 restores the favourites item focus.
            default: FavoritosAdapter.FavoritoViewHolder.restoreItemFocus(view, position);
        }
    }
}
