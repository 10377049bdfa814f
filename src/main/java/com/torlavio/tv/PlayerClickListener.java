package com.torlavio.tv;

import android.widget.Toast;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.UnmodifiableListIterator;

/**
 * Routes clicks on the player screen's buttons to the activity; the action code given at
 * construction picks the behaviour, and any code above 11 plays the next channel.
 */
public final class PlayerClickListener implements View.OnClickListener {
    public final int action;
    public final PlayerActivity activity;

    public PlayerClickListener(PlayerActivity playerActivity, int i) {
        this.action = i;
        this.activity = playerActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PlayerActivity playerActivity = this.activity;
        switch (this.action) {
            case 0:
                playerActivity.playPrevious();
                break;
            case 1:
                playerActivity.seekBack();
                break;
            case 2:
                playerActivity.seekForward();
                break;
            case 3:
                // pendingLoad is set while the track dialog is showing and cleared by
                // TrackDialogDismissListener, so repeated clicks open only one dialog.
                if (!playerActivity.pendingLoad) {
                    Player player = playerActivity.player;
                    ImmutableList<Integer> trackTypes = TrackSelectionDialog.TRACK_TYPES;
                    UnmodifiableListIterator<Tracks.Group> groupIterator = player.getCurrentTracks().getGroups().listIterator(0);
                    Tracks.Group firstGroup;
                    // Only open the dialog when some group has a selectable track type
                    do {
                        if (!groupIterator.hasNext()) {
                            return;
                        }
                        firstGroup = (Tracks.Group) groupIterator.next();
                    } while (!TrackSelectionDialog.TRACK_TYPES.contains(firstGroup.getType()));
                    // This is set before the dialog is built; if showing it fails before a dismiss
                    // happens, the flag stays true and later clicks are ignored.
                    playerActivity.pendingLoad = true;
                    Player trackPlayer = playerActivity.player;
                    TrackDialogDismissListener trackDialogDismissListener = new TrackDialogDismissListener(playerActivity);
                    Tracks currentTracks = trackPlayer.getCurrentTracks();
                    TrackSelectionParameters trackSelectionParameters = trackPlayer.getTrackSelectionParameters();
                    TrackSelectionDialog trackSelectionDialog = new TrackSelectionDialog();
                    TrackSelectionConfirmListener trackSelectionConfirmListener = new TrackSelectionConfirmListener(trackSelectionParameters, trackSelectionDialog, trackPlayer);
                    trackSelectionDialog.titleRes = R.string.track_selection_title;
                    trackSelectionDialog.callback = trackSelectionConfirmListener;
                    trackSelectionDialog.dismissListener = trackDialogDismissListener;
                    // Builds one tab per entry of TRACK_TYPES that has at least one group, in
                    // TRACK_TYPES order; types with no groups get no fragment and no entry in
                    // pendingItems.
                    int i5 = 0;
                    while (true) {
                        ImmutableList<Integer> typeList = TrackSelectionDialog.TRACK_TYPES;
                        if (i5 >= typeList.size()) {
                            break;
                        }
                        int intValue = ((Integer) typeList.get(i5)).intValue();
                        ArrayList arrayList = new ArrayList();
                        // Each pass reads the group list again from the same currentTracks
                        // snapshot, so every tab sees the tracks as they were when the click
                        // happened.
                        UnmodifiableListIterator<Tracks.Group> typeGroupIterator = currentTracks.getGroups().listIterator(0);
                        while (typeGroupIterator.hasNext()) {
                            Tracks.Group group = (Tracks.Group) typeGroupIterator.next();
                            if (group.getType() == intValue) {
                                arrayList.add(group);
                            }
                        }
                        if (!arrayList.isEmpty()) {
                            TrackSelectionDialog.TrackSelectionViewFragment trackSelectionViewFragment = new TrackSelectionDialog.TrackSelectionViewFragment();
                            // The tab starts with the type shown as disabled when the current
                            // parameters already disable that whole track type.
                            boolean contains = trackSelectionParameters.disabledTrackTypes.contains(Integer.valueOf(intValue));
                            ImmutableMap<TrackGroup, TrackSelectionOverride> overrides = trackSelectionParameters.overrides;
                            trackSelectionViewFragment.trackGroups = arrayList;
                            trackSelectionViewFragment.isDisabled = contains;
                            trackSelectionViewFragment.allowAdaptive = true;
                            // Only the overrides that refer to this tab's groups are copied, into
                            // a map the fragment can change without touching
                            // trackSelectionParameters.
                            trackSelectionViewFragment.overrideMap = new HashMap(TrackSelectionView.filterOverrides(overrides, arrayList, false));
                            trackSelectionDialog.fragments.put(intValue, trackSelectionViewFragment);
                            trackSelectionDialog.pendingItems.add(Integer.valueOf(intValue));
                        }
                        i5++;
                    }
                    trackSelectionDialog.show(playerActivity.q(), (String) null);
                }
                break;
            case 4:
                Channel channel = playerActivity.currentChannel();
                if (channel != null) {
                    // toggleFavorite returns the new state: true means the channel was added,
                    // false means it was removed.
                    boolean zToggleFavorite = com.torlavio.tv.Utils.FavoritesManager.INSTANCE.toggleFavorite(playerActivity, channel);
                    playerActivity.updateFavoriteIcon();
                    View view2 = playerActivity.favoriteIcon;
                    if (view2 != null) {
                        ViewPropertyAnimator viewPropertyAnimator = view2.animate();
                        if (viewPropertyAnimator != null) {
                            // The icon grows to 1.3x over 120 ms, and PlayerDelayedAction action 1
                            // then shrinks it back to 1.0 over another 120 ms.
                            ViewPropertyAnimator viewPropertyAnimatorScaleY = viewPropertyAnimator.scaleX(1.3f);
                            if (viewPropertyAnimatorScaleY != null) {
                                ViewPropertyAnimator viewPropertyAnimatorScaleY2 = viewPropertyAnimatorScaleY.scaleY(1.3f);
                                if (viewPropertyAnimatorScaleY2 != null) {
                                    ViewPropertyAnimator viewPropertyAnimatorDuration = viewPropertyAnimatorScaleY2.setDuration(120L);
                                    if (viewPropertyAnimatorDuration != null) {
                                        ViewPropertyAnimator viewPropertyAnimatorWithEndAction = viewPropertyAnimatorDuration.withEndAction(new PlayerDelayedAction(playerActivity, 1));
                                        if (viewPropertyAnimatorWithEndAction != null) {
                                            viewPropertyAnimatorWithEndAction.start();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    Toast.makeText(playerActivity, zToggleFavorite ? "⭐ Añadido a tus Favoritos" : "⭐ Eliminado de tus Favoritos", 0).show();
                }
                break;
            case 5:
                playerActivity.onBackPressed();
                break;
            case 6:
                // For radio channels this click toggles the controller. For other channels it
                // either reopens the picker, while a channel switch is in progress, or reveals the
                // player.
                if (playerActivity.isRadioChannel()) {
                    StyledPlayerView styledPlayerView = playerActivity.playerView;
                    if (styledPlayerView != null) {
                        if (styledPlayerView.isControllerFullyVisible()) {
                            StyledPlayerView styledPlayerView2 = playerActivity.playerView;
                            if (styledPlayerView2 != null) {
                                styledPlayerView2.hideController();
                            }
                        } else {
                            StyledPlayerView styledPlayerView3 = playerActivity.playerView;
                            if (styledPlayerView3 != null) {
                                styledPlayerView3.showController();
                            }
                            View viewFindViewById = playerActivity.findViewById(R.id.btnPlayPause);
                            // Focus goes to the first of these views that exists, in this order,
                            // so a remote control has somewhere to land once the controls show.
                            if (viewFindViewById == null && (viewFindViewById = playerActivity.findViewById(R.id.btnChannelMenu)) == null && (viewFindViewById = playerActivity.findViewById(R.id.btnChannelUp)) == null && (viewFindViewById = playerActivity.findViewById(R.id.btnChannelDown)) == null) {
                                viewFindViewById = playerActivity.findViewById(R.id.favoriteIcon);
                            }
                            if (viewFindViewById != null) {
                                viewFindViewById.requestFocus();
                            }
                            // The controls hide again after 4 seconds.
                            playerActivity.scheduleHideControls(4000L);
                        }
                    }
                } else if (playerActivity.isSwitchingChannel) {
                    playerActivity.showChannelPicker();
                } else {
                    playerActivity.revealPlayer();
                }
                break;
            case 7:
                playerActivity.showLoadingAnimation();
                break;
            case 8:
                playerActivity.showChannelPicker();
                break;
            case 9:
                playerActivity.playPrevious();
                break;
            case 10:
                playerActivity.playNext();
                break;
            case 11:
                // The hide timer is cancelled first so it can't fire while the next episode is
                // loading.
                playerActivity.cancelHideTimer();
                playerActivity.playNextEpisode();
                break;
            default:
                playerActivity.playNext();
                break;
        }
    }
}
