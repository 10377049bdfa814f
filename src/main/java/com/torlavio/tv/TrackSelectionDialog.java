/*
 * Dialog for choosing the video, audio and text tracks of an ExoPlayer Player, with one tab per
 * track type. Each tab is a TrackSelectionViewFragment that records the disabled flag and
 * overrides whenever its TrackSelectionView reports a change. The dialog keeps these fragments in
 * fragments, keyed by track type, and the pager, the tab visibility and applyTrackSelection all
 * read that map. applyTrackSelection folds that state into new TrackSelectionParameters for the
 * player. dismissListener must be set before the dialog is dismissed.
 */
package com.torlavio.tv;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.material.tabs.TabLayout;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/** Fragmento usado para mostrar un diálogo de selección de tracks. */
@Deprecated
public final class TrackSelectionDialog extends DialogFragment {

  /**
   * Fixed order that applyTrackSelection walks; track types not listed here are left untouched in
   * the parameters.
   */
  public static final ImmutableList<Integer> TRACK_TYPES =
      ImmutableList.of(
          C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT);

  /**
   * Tab fragments keyed by C.TRACK_TYPE_* constant; a missing key means that type has no tab, and
   * applyTrackSelection then enables it and clears its overrides.
   */
  public final SparseArray<TrackSelectionViewFragment> fragments = new SparseArray<>();
  public final ArrayList<Integer> tabTypes = new ArrayList<>();

  public DialogInterface.OnClickListener callback;
  public TrackDialogDismissListener dismissListener;
  /**
   * String resource id passed to setTitle in onCreateDialog.
   */
  public int titleRes;

  /**
   * Retained across configuration changes, so the fragment map and listeners, which are not saved
   * to a Bundle, survive recreation such as rotation.
   */
  public TrackSelectionDialog() {
    setRetainInstance(true);
  }

  /**
   * Aplica al reproductor el estado deshabilitado y los overrides elegidos en cada
   * tipo de track del diálogo.
   */
  public static void applyTrackSelection(
      TrackSelectionParameters params, TrackSelectionDialog dialog, Player player) {

    // Starting from the given params keeps every setting this method does not touch.
    TrackSelectionParameters.Builder builder = params.buildUpon();
    for (int i = 0; i < TRACK_TYPES.size(); i++) {
      int trackType = TRACK_TYPES.get(i);
      TrackSelectionViewFragment frag = dialog.fragments.get(trackType);

      // A type without a fragment is explicitly enabled, so for example audio disabled earlier is
      // turned back on when the dialog has no audio tab.
      builder.setTrackTypeDisabled(trackType, frag != null && frag.isDisabled);


      // Clearing before re-adding makes the result hold only the dialog's current choice, not
      // overrides set earlier for that type.
      builder.clearOverridesOfType(trackType);

      TrackSelectionViewFragment fragment = dialog.fragments.get(trackType);

      // A missing fragment contributes no overrides for its type.
      Map<TrackGroup, TrackSelectionOverride> overrides = fragment == null
              ? Collections.emptyMap() :
              fragment.overrideMap;

      for (TrackSelectionOverride override : overrides.values()) {
        builder.addOverride(override);
      }
    }
    // Built once after the loop so the player receives a single combined parameter update.
    TrackSelectionParameters trackSelectionParameters = builder.build();
    player.setTrackSelectionParameters(trackSelectionParameters);
  }

  /** Fragmento con la vista de selección de tracks de un tipo. */
  public static final class TrackSelectionViewFragment
      extends Fragment
      implements TrackSelectionView.TrackSelectionListener {

    /**
     * Groups of this tab's track type; they must be set before onCreateView, because init reads
     * them there.
     */
    public ArrayList<Tracks.Group> trackGroups;
    public boolean allowAdaptive;
    /**
     * Replaced whole by onTrackSelectionChanged, so it mirrors the view's latest state.
     */
    public Map<TrackGroup, TrackSelectionOverride> overrideMap;
    public boolean isDisabled;

    /**
     * Retained so its selection fields survive recreation without being written to a Bundle.
     */
    public TrackSelectionViewFragment() {
      setRetainInstance(true);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
      // Inflates through a themed wrapper so the ExoPlayer layout uses TrackDialogTheme instead of
      // the host theme.
      View rootView = LayoutInflater.from(new ContextThemeWrapper(requireContext(), R.style.TrackDialogTheme)).inflate(R.layout.exo_track_selection_dialog, container, false);
      TrackSelectionView trackSelectionView = rootView.findViewById(R.id.exo_track_selection_view);
      trackSelectionView.setShowDisableOption(true);
      // One override per track group: picking a new track replaces the previous one rather than
      // adding to it.
      trackSelectionView.setAllowMultipleOverrides(false);
      trackSelectionView.setAllowAdaptiveSelections(allowAdaptive);
      // init seeds the view with the stored state, so reopening a tab shows the earlier choice,
      // and registers this fragment to receive changes.
      trackSelectionView.init(trackGroups, isDisabled, overrideMap, null, this);
      // Posting to the view defers the runnable until after the current layout pass has run.
      trackSelectionView.post(new app.tasks.TrackRowsRunnable(this, trackSelectionView));
      return rootView;
    }

    @Override
    public void onTrackSelectionChanged(
        boolean isDisabled, Map<TrackGroup, TrackSelectionOverride> overrides) {
      // Both fields are overwritten on each change; they are what applyTrackSelection reads.
      this.isDisabled = isDisabled;
      this.overrideMap = overrides;
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.TrackDialogTheme);
    dialog.setTitle(titleRes);
    // A transparent window background lets the inflated layout's own background define the
    // dialog's look.
    if (dialog.getWindow() != null)
    {
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
    return dialog;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.track_selection_dialog, container, false);
    TabLayout tabLayout = rootView.findViewById(R.id.track_selection_dialog_tab_layout);
    ViewPager viewPager = rootView.findViewById(R.id.track_selection_dialog_view_pager);
    Button cancelButton = rootView.findViewById(R.id.track_selection_dialog_cancel_button);
    Button okButton = rootView.findViewById(R.id.track_selection_dialog_ok_button);
    viewPager.setAdapter(new TrackPagerAdapter(this, getChildFragmentManager()));
    tabLayout.setupWithViewPager(viewPager);
    // The tab strip is hidden for zero or one tab, since a single track type needs no switching.
    tabLayout.setVisibility((fragments.size() <= 1) ? View.GONE : View.VISIBLE);
    cancelButton.setOnFocusChangeListener(new com.torlavio.tv.AdapterBuscador.FocusScaleListener(17));
    okButton.setOnFocusChangeListener(new com.torlavio.tv.AdapterBuscador.FocusScaleListener(18));
    // Cancel uses kind 0 and OK uses kind 1; TrackDialogClickListener decides what each does.
    cancelButton.setOnClickListener(new TrackDialogClickListener(this, 0));
    okButton.setOnClickListener(new TrackDialogClickListener(this, 1));
    return rootView;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    // super runs first so DialogFragment finishes its own dismissal before the external listener
    // is told.
    super.onDismiss(dialogInterface);
    dismissListener.onDismiss(dialogInterface);
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null && dialog.getWindow() != null) {
      DisplayMetrics metrics = getResources().getDisplayMetrics();

      // Width is 85% of the screen capped at 520dp; at 1920px and density 2 this gives min(1632,
      // 1040) = 1040px.
      int targetWidth = (int) (metrics.widthPixels * 0.85f);
      int maxWidth = (int) (metrics.density * 520);

      int dialogWidth = Math.min(targetWidth, maxWidth);

      int minWidth = (int) (metrics.density * 320);
      // If the result is under 320dp the dialog uses 92% of the screen instead: at 360px and
      // density 1, 306 is below 320, so it becomes 331px.
      if (dialogWidth < minWidth) {
        dialogWidth = (int) (metrics.widthPixels * 0.92f);
      }

      dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
      dialog.getWindow().setGravity(android.view.Gravity.CENTER);
    }
  }
}
