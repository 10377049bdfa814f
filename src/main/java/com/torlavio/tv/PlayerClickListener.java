/*
 * Dispatches clicks from the player screen's controls to PlayerActivity by the action code given
 * at construction, so one listener class serves many buttons. Most codes call a single activity
 * method. Code 3 builds and shows a track selection dialog from the player's current tracks, and
 * code 4 toggles the current channel as a favorite with an icon pop and a toast. Code 6 toggles
 * the controller for radio channels, or shows the picker or the player otherwise. The track dialog
 * shares the activity's trackDialogOpen flag with TrackDialogDismissListener.
 */
package com.torlavio.tv;

import android.widget.Toast;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.UnmodifiableListIterator;

public final class PlayerClickListener implements View.OnClickListener {
    public final int action;
    public final PlayerActivity activity;

    public PlayerClickListener(PlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Codes 0 and 9 both play the previous channel, and code 10 and any unlisted code both
        // play the next one.
        switch (this.action) {
            case 0:
                activity.playPrevious();
                break;
            case 1:
                activity.seekBack();
                break;
            case 2:
                activity.seekForward();
                break;
            case 3:
                // trackDialogOpen is set while the track dialog is showing and cleared by
                // TrackDialogDismissListener, so repeated clicks open only one dialog.
                if (!activity.trackDialogOpen) {
                    Player player = activity.player;
                    UnmodifiableListIterator<Tracks.Group> groupIterator = player.getCurrentTracks().getGroups().listIterator(0);
                    Tracks.Group firstGroup;
                    // Only open the dialog when some group has a selectable track type
                    do {
                        if (!groupIterator.hasNext()) {
                            return;
                        }
                        firstGroup = groupIterator.next();
                    } while (!TrackSelectionDialog.TRACK_TYPES.contains(firstGroup.getType()));
                    activity.trackDialogOpen = true;
                    TrackDialogDismissListener trackDialogDismissListener = new TrackDialogDismissListener(activity);
                    Tracks currentTracks = player.getCurrentTracks();
                    // The parameters read here are the starting point for the confirm listener and
                    // the source of each tab's disabled state and overrides.
                    TrackSelectionParameters trackSelectionParameters = player.getTrackSelectionParameters();
                    TrackSelectionDialog trackSelectionDialog = new TrackSelectionDialog();
                    TrackSelectionConfirmListener trackSelectionConfirmListener = new TrackSelectionConfirmListener(trackSelectionParameters, trackSelectionDialog, player);
                    trackSelectionDialog.titleRes = R.string.track_selection_title;
                    trackSelectionDialog.callback = trackSelectionConfirmListener;
                    trackSelectionDialog.dismissListener = trackDialogDismissListener;
                    // Builds one tab per entry of TRACK_TYPES that has at least one group, in
                    // TRACK_TYPES order; types with no groups get no fragment and no entry in
                    // tabTypes.
                    for (int trackType : TrackSelectionDialog.TRACK_TYPES) {
                        ArrayList<Tracks.Group> groups = new ArrayList<>();
                        for (Tracks.Group group : currentTracks.getGroups()) {
                            if (group.getType() == trackType) {
                                groups.add(group);
                            }
                        }
                        if (!groups.isEmpty()) {
                            TrackSelectionDialog.TrackSelectionViewFragment trackSelectionViewFragment = new TrackSelectionDialog.TrackSelectionViewFragment();
                            // A tab starts disabled when its type is listed in the parameters'
                            // disabledTrackTypes.
                            boolean isDisabled = trackSelectionParameters.disabledTrackTypes.contains(trackType);
                            ImmutableMap<TrackGroup, TrackSelectionOverride> overrides = trackSelectionParameters.overrides;
                            trackSelectionViewFragment.trackGroups = groups;
                            trackSelectionViewFragment.isDisabled = isDisabled;
                            trackSelectionViewFragment.allowAdaptive = true;
                            // filterOverrides keeps only the overrides for this tab's groups, and
                            // with false as the last argument at most one of them; the result is
                            // copied into a mutable HashMap.
                            trackSelectionViewFragment.overrideMap = new HashMap<>(TrackSelectionView.filterOverrides(overrides, groups, false));
                            // fragments maps each type to its tab, while tabTypes records the tab
                            // order.
                            trackSelectionDialog.fragments.put(trackType, trackSelectionViewFragment);
                            trackSelectionDialog.tabTypes.add(trackType);
                        }
                    }
                    // Shown with a null tag through the activity's support fragment manager.
                    trackSelectionDialog.show(activity.getSupportFragmentManager(), null);
                }
                break;
            case 4:
                // With no current channel, nothing changes and no toast appears.
                Channel channel = activity.currentChannel();
                if (channel != null) {
                    // The returned flag chooses the toast: true shows the added message, false the
                    // removed one.
                    boolean added = com.torlavio.tv.Utils.FavoritesManager.INSTANCE.toggleFavorite(activity, channel);
                    // The icon state is refreshed before the pop animation starts.
                    activity.updateFavoriteIcon();
                    View favoriteIcon = activity.favoriteIcon;
                    if (favoriteIcon != null) {
                        // Grows the icon to 1.3 times over 120 ms; PlayerDelayedAction code 1 then
                        // shrinks it back to 1.0 over another 120 ms, a 240 ms pop in total.
                        favoriteIcon.animate().scaleX(1.3f).scaleY(1.3f).setDuration(120L)
                                .withEndAction(new PlayerDelayedAction(activity, 1)).start();
                    }
                    Toast.makeText(activity, added ? "⭐ Añadido a tus Favoritos" : "⭐ Eliminado de tus Favoritos", Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                activity.onBackPressed();
                break;
            case 6:
                // For radio channels this button toggles the controller; otherwise it opens the
                // channel picker while a switch is in progress and reveals the player when none
                // is.
                if (activity.isRadioChannel()) {
                    StyledPlayerView playerView = activity.playerView;
                    if (playerView != null) {
                        if (playerView.isControllerFullyVisible()) {
                            playerView.hideController();
                        } else {
                            playerView.showController();
                            View focusTarget = activity.findViewById(R.id.btnPlayPause);
                            // Focus goes to the first of these views that exists: play/pause,
                            // channel menu, channel up, channel down, then the favorite icon. In a
                            // layout without play/pause and channel menu, channel up gets focus.
                            if (focusTarget == null && (focusTarget = activity.findViewById(R.id.btnChannelMenu)) == null && (focusTarget = activity.findViewById(R.id.btnChannelUp)) == null && (focusTarget = activity.findViewById(R.id.btnChannelDown)) == null) {
                                focusTarget = activity.findViewById(R.id.favoriteIcon);
                            }
                            if (focusTarget != null) {
                                focusTarget.requestFocus();
                            }
                            activity.scheduleHideControls(4000L);
                        }
                    }
                } else if (activity.isSwitchingChannel) {
                    activity.showChannelPicker();
                } else {
                    activity.revealPlayer();
                }
                break;
            case 7:
                activity.showAudioCover();
                break;
            case 8:
                activity.showChannelPicker();
                break;
            case 9:
                activity.playPrevious();
                break;
            case 10:
                activity.playNext();
                break;
            case 11:
                // Pending next-episode timers are cancelled first, and only then is the next
                // episode started.
                activity.cancelNextEpisodeTimers();
                activity.playNextEpisode();
                break;
            default:
                activity.playNext();
                break;
        }
    }
}
