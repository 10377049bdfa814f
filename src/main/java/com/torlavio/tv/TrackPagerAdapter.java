package com.torlavio.tv;

import android.content.res.Resources;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import pager.BasePagerAdapter;

/**
 * Pager adapter for the pages of {@link TrackSelectionDialog}; each page title is looked up from
 * the track type stored for its position.
 */
public final class TrackPagerAdapter extends BasePagerAdapter {

    public boolean finishing;
    public final TrackSelectionDialog owner;
    public BackStackRecord currentTransaction = null;
    public Fragment currentFragment = null;
    public final FragmentManager fragmentManager;

    public final int pageCount;

    public TrackPagerAdapter(TrackSelectionDialog owner, FragmentManager fragmentManager) {
        this.owner = owner;
        this.fragmentManager = fragmentManager;
        this.pageCount = 1;
    }

  @Override
  public final int getCount() {
    return this.owner.pendingItems.size();
  }

    @Override
    public final void startUpdate(ViewPager root) {
        if (root.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public final String getPageTitle(int position) {
        TrackSelectionDialog owner = this.owner;
        Resources resources = owner.getResources();
        int itemType = (Integer) owner.pendingItems.get(position);
        switch ( itemType ) {
            case 1 -> {
                return resources.getString( 2131951950 );
            }
            case 2 -> {
                return resources.getString( 2131951952 );
            }
            case 3 -> {
                return resources.getString( 2131951951 );
            }
            default -> throw new IllegalArgumentException();
        }
    }

    @Override
    public final void destroyItem(Fragment fragment) {

        if (this.currentTransaction == null) {
            FragmentManager fragmentManager = this.fragmentManager;
            this.currentTransaction = new BackStackRecord(fragmentManager);
        }
        this.currentTransaction.g(fragment);

        if (fragment.equals(this.currentFragment)) {
            this.currentFragment = null;
        }

    }

    @Override
    public final void finishUpdate() {
        BackStackRecord fragmentTransaction = this.currentTransaction;
        if (fragmentTransaction != null) {
            if (!this.finishing) {
                try {
                    this.finishing = true;
                    if (fragmentTransaction.mAddToBackStack) {
                        throw new IllegalStateException("This transaction is already being added to the back stack");
                    }
                    fragmentTransaction.mAllowAddToBackStack = false;
                    fragmentTransaction.mManager.execSingleAction(fragmentTransaction, true);
                } finally {
                    this.finishing = false;
                }
            }
            this.currentTransaction = null;
        }
    }

}
