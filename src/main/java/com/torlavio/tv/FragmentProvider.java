/*
 * Supplies one of the main screen's fragments on demand, picked by the mode given at construction.
 * Each fragment it creates is cached in the matching MainActivity field, so later calls for that
 * mode return the same instance. Mode 0 gives DeportesFragment, 1 MovieFragment, 2 SerieFragment,
 * 3 FavoritosFragment, 4 TvFragment and 5 HomeTvFragment. Any other value also yields TvFragment.
 */
package com.torlavio.tv;

import functions.ProviderFunction;

public final class FragmentProvider implements ProviderFunction {
    public final int mode;
    public final MainActivity activity;

    public FragmentProvider(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    // Lazily creates and caches the fragment selected by mode
    @Override
    public final Object invoke() {
        // A fragment is built only when the activity's field is null; once the field is set, every
        // call returns the stored fragment until something on MainActivity replaces or clears it.
        switch (mode) {
            case 0: {
                MainActivity activity = this.activity;
                DeportesFragment fragment = activity.deportesFragment;
                if (fragment == null) {
                    fragment = new DeportesFragment();
                    activity.deportesFragment = fragment;
                }
                return fragment;
            }
            case 1: {
                MainActivity activity = this.activity;
                MovieFragment fragment = activity.movieFragment;
                if (fragment == null) {
                    fragment = new MovieFragment();
                    activity.movieFragment = fragment;
                }
                return fragment;
            }
            case 2: {
                MainActivity activity = this.activity;
                SerieFragment fragment = activity.serieFragment;
                if (fragment == null) {
                    fragment = new SerieFragment();
                    activity.serieFragment = fragment;
                }
                return fragment;
            }
            case 3: {
                MainActivity activity = this.activity;
                FavoritosFragment fragment = activity.favoritosFragment;
                if (fragment == null) {
                    fragment = new FavoritosFragment();
                    activity.favoritosFragment = fragment;
                }
                return fragment;
            }
            case 4: {
                MainActivity activity = this.activity;
                TvFragment fragment = activity.tvFragment;
                if (fragment == null) {
                    fragment = new TvFragment();
                    activity.tvFragment = fragment;
                }
                return fragment;
            }
            case 5: {
                MainActivity activity = this.activity;
                HomeTvFragment fragment = activity.homeTvFragment;
                if (fragment == null) {
                    fragment = new HomeTvFragment();
                    activity.homeTvFragment = fragment;
                }
                return fragment;
            }
            // Any other mode, including a negative one, reads and fills the same tvFragment field
            // as mode 4, so mode 4 and, say, mode 9 return the very same TvFragment instance.
            default: {
                MainActivity activity = this.activity;
                TvFragment fragment = activity.tvFragment;
                if (fragment == null) {
                    fragment = new TvFragment();
                    activity.tvFragment = fragment;
                }
                return fragment;
            }
        }
    }
}
