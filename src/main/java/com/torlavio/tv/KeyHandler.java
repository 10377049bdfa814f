package com.torlavio.tv;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

/**
 * Key listener shared by several screens; {@code kind} selects the favourites fragment (1), a
 * button (2) or the player behaviour. (The episode item's kind 0 named a method that exists
 * nowhere; EpisodeAdapter handles its own keys.)
 */
public final class KeyHandler implements View.OnKeyListener {

  public final int kind;
  public final Object target;

  public KeyHandler(Object target, int kind) {
      this.kind = kind;
      this.target = target;
  }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        Object fragment = target;
        switch ( kind ) {
            case 1 -> {
                boolean z = false;
                if ( event.getAction() == 0 ) {
                    FavoritosFragment fragment4 = ( FavoritosFragment ) fragment;
                    if ( keyCode == 21 ) {
                        FragmentActivity activity = fragment4.getActivity();
                        MainActivity fragmentHost3 = null;
                        if ( activity instanceof MainActivity ) {
                            fragmentHost3 = ( MainActivity ) activity;
                        }

                        if ( fragmentHost3 != null ) {
                            fragmentHost3.restoreFocus();
                        }
                        z = true;
                    } else if ( keyCode == 19 ) {
                        // Prefer the first view above the list, else fall back to the second one.
                        View fragment5 = fragment4.getView();
                        View root = fragment5 != null ? fragment5.getRootView() : null;
                        View focusView = root != null ? root.findViewById( 2131427853 ) : null;

                        if ( focusView == null ) {
                            fragment5 = fragment4.getView();
                            root = fragment5 != null ? fragment5.getRootView() : null;
                            if ( root != null ) {
                                focusView = root.findViewById( 2131427852 );
                            }
                        }

                        if ( focusView != null ) {
                            focusView.requestFocus();
                        }
                        z = true;
                    } else {
                        z = false;
                    }
                }

                return z;
            }

            case 2 -> {
                int i1 = MainActivity.DEFAULT_FLAG;
                boolean z = false;
                if ( event.getAction() == 0 ) {
                    int i = keyCode;
                    if ( i == 23 || i == 66 || i == 96 || i == 160 ) {
                        ( (Button) fragment ).performClick();
                        z = true;
                    }
                }
                return z;
            }

            default -> {
             int s0 = PlayerActivity.DEFAULT_FLAG;
             PlayerActivity playerActivity = ( PlayerActivity ) fragment;
                boolean z = false;
                if ( event.getAction() == 0 ) {
                    int i = keyCode;
                    if ( i == 4 ) {
                        playerActivity.cancelHideTimer();
                    } else if ( i == 23 || i == 66 || i == 160 ) {
                        playerActivity.cancelHideTimer();
                        playerActivity.playNextEpisode();
                        z = true;
                    } else {
                        z = false;
                    }
                }
                return z;
            }
        }

    }
}
