/*
 * Captures the parameters, the dialog and the player at construction. On a click it passes all
 * three unchanged to the static applyTrackSelection.
 */
package com.torlavio.tv;

import android.content.DialogInterface;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

/**
 * Confirms the user's track selection by delegating to
 * {@link TrackSelectionDialog#applyTrackSelection}.
 */
public final class TrackSelectionConfirmListener implements DialogInterface.OnClickListener {

  public final TrackSelectionParameters parameters;
  public final TrackSelectionDialog owner;

  public final Player callback;

  public TrackSelectionConfirmListener(TrackSelectionParameters parameters,
      TrackSelectionDialog owner, Player callback) {
    this.parameters = parameters;
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The dialog and the clicked button are ignored, so every button wired to this listener
    // applies the selection.
    TrackSelectionDialog.applyTrackSelection(this.parameters, this.owner, this.callback);
  }
}
