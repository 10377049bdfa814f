package com.torlavio.tv;

import android.content.DialogInterface;

import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

import tracks.ActionTarget;

/**
 * Confirms the user's track selection by delegating to
 * {@link TrackSelectionDialog#applyTrackSelection}.
 */
public final class TrackSelectionConfirmListener implements DialogInterface.OnClickListener {

  public final TrackSelectionParameters parameters;
  public final TrackSelectionDialog owner;

  public final ActionTarget callback;

  public TrackSelectionConfirmListener(TrackSelectionParameters parameters,
      TrackSelectionDialog owner, ActionTarget callback) {
    this.parameters = parameters;
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    TrackSelectionDialog.applyTrackSelection(this.parameters, this.owner, this.callback);
  }
}
