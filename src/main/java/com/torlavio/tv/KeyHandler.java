/*
 * Routes D-pad and confirm keys by kind, casting target to FavoritosFragment, Button or
 * PlayerActivity. The caller must pass the object that matches the kind, or the cast throws
 * ClassCastException. Only ACTION_DOWN events act. Returning true consumes the key, while false
 * lets the view's default handling continue.
 */
package com.torlavio.tv;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

/**
 * Key listener shared by several screens; {@code kind} selects the favourites fragment (1), a
 * button (2) or the player behaviour. (The episode item's kind 0 named a method that exists
 * nowhere; EpisodeAdapter handles its own keys.)
 */
public final class KeyHandler implements View.OnKeyListener {

  public final int kind;
  /**
   * Held as Object; the cast in each branch fixes its real type.
   */
  public final Object target;

  public KeyHandler(Object target, int kind) {
      this.kind = kind;
      this.target = target;
  }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch ( kind ) {
            case 1 -> {
                boolean handled = false;
                if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    FavoritosFragment fragment = ( FavoritosFragment ) target;
                    if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT ) {
                        // Left hands focus back to MainActivity.restoreFocus when the fragment is
                        // hosted there. The key is consumed even when it is not.
                        if ( fragment.getActivity() instanceof MainActivity mainActivity ) {
                            mainActivity.restoreFocus();
                        }
                        handled = true;
                    } else if ( keyCode == KeyEvent.KEYCODE_DPAD_UP ) {
                        // Prefer the first view above the list, else fall back to the second one.
                        View fragmentView = fragment.getView();
                        View root = fragmentView != null ? fragmentView.getRootView() : null;
                        // The lookup searches the whole window's root view, not just the fragment.
                        // If the root or both views are missing, focus stays where it is but the
                        // key is still consumed.
                        View focusView = root != null ? root.findViewById( 2131427853 ) : null;

                        if ( focusView == null && root != null ) {
                            focusView = root.findViewById( 2131427852 );
                        }

                        if ( focusView != null ) {
                            focusView.requestFocus();
                        }
                        handled = true;
                    }
                }

                return handled;
            }

            case 2 -> {
                boolean handled = false;
                if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    // Any of these four codes clicks the button, for example a remote's centre key
                    // or a gamepad A button. All other keys pass through.
                    if ( keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                            || keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ) {
                        ( (Button) target ).performClick();
                        handled = true;
                    }
                }
                return handled;
            }

            default -> {
                PlayerActivity playerActivity = ( PlayerActivity ) target;
                boolean handled = false;
                if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    // Back cancels the next-episode timers but leaves handled false, so the back
                    // key still reaches the activity.
                    if ( keyCode == KeyEvent.KEYCODE_BACK ) {
                        playerActivity.cancelNextEpisodeTimers();
                    } else if ( keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                            || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ) {
                        // The timers are cancelled before the next episode starts. Unlike Back,
                        // this path consumes the key.
                        playerActivity.cancelNextEpisodeTimers();
                        playerActivity.playNextEpisode();
                        handled = true;
                    }
                }
                return handled;
            }
        }

    }
}
