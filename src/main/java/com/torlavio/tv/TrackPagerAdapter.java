/*
 * Backs the dialog's tabs with the owner's tabTypes list and fragments lookup. A position picks a
 * track type from tabTypes, and that type keys both the page fragment and its title.
 */
package com.torlavio.tv;

import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager adapter for the pages of {@link TrackSelectionDialog}; each page title is looked up from
 * the track type stored for its position.
 */
public final class TrackPagerAdapter extends FragmentPagerAdapter {

    public final TrackSelectionDialog owner;

    public TrackPagerAdapter(TrackSelectionDialog owner, FragmentManager fragmentManager) {
        // With this behaviour, only the page on screen moves its fragment to the resumed state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.owner = owner;
    }

    @Override
    public final Fragment getItem(int position) {
        // A position is first mapped to its track type, and the fragment is fetched by type rather
        // than by index.
        return this.owner.fragments.get(this.owner.tabTypes.get(position));
    }

  @Override
  public final int getCount() {
    // The page count follows tabTypes, so every listed type needs a fragment entry.
    return this.owner.tabTypes.size();
  }

    @Override
    public final String getPageTitle(int position) {
        Resources resources = owner.getResources();
        int itemType = owner.tabTypes.get(position);
        switch ( itemType ) {
            case 1 -> {
                return resources.getString( R.string.exo_track_selection_title_audio );
            }
            case 2 -> {
                return resources.getString( R.string.exo_track_selection_title_video );
            }
            case 3 -> {
                return resources.getString( R.string.exo_track_selection_title_text );
            }
            // Any type other than 1, 2 or 3 throws, so tabTypes may hold only those values.
            default -> throw new IllegalArgumentException();
        }
    }

}
