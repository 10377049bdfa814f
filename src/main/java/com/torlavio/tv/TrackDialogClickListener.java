package com.torlavio.tv;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;


/**
 * Click listener for the buttons of {@link TrackSelectionDialog}: action 0 dismisses the
 * dialog, any other action applies the selection, shows a confirmation toast and dismisses.
 */
public final class TrackDialogClickListener implements View.OnClickListener {

  public final int action; // 0==dismiss, otherwise apply
  public final TrackSelectionDialog owner;

  public TrackDialogClickListener(TrackSelectionDialog owner, int action) {
    this.action = action;
    this.owner = owner;
  }

    @Override
    public final void onClick(View view) {
        switch ( this.action ) {
            case 0 -> {
              this.owner.dismiss();
            }
            default -> {
                // The callback receives BUTTON_POSITIVE as if the positive button had been
                // pressed. This happens before the dialog closes.
                this.owner.callback.onClick( this.owner.getDialog(), DialogInterface.BUTTON_POSITIVE );
                // getContext is null once the fragment is detached. The toast is then skipped, but
                // dismiss still runs.
                if ( this.owner.getContext() != null ) {
                    Toast.makeText( this.owner.getContext(), "Ajustes aplicados correctamente", Toast.LENGTH_SHORT).show();
                }
                this.owner.dismiss();
            }

        }
    }
}
