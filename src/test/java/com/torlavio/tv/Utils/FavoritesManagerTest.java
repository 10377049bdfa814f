/*
 * Exercises FavoritesManager. toggleFavorite returns true when it adds a channel and false when it
 * removes one, and loadFavorites lists the favourites newest first. Both tests go through the same
 * singleton and context, so each toggle works on the state left by the previous call.
 */
package com.torlavio.tv.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.torlavio.tv.Channel;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritesManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FavoritesManager favorites = FavoritesManager.INSTANCE;

    /**
     * Builds a Channel with only a name and a URI. The other positional arguments are empty
     * strings, a false flag and an empty list.
     */
    private static Channel channel(String name, String uri) {
        return new Channel("", "", "", "", "", name, uri, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                false, "", "", "", "", "", "", List.of(), "");
    }

    @Test
    public void favouritesAreAddedFirstListedAndRemoved() {
        assertTrue(favorites.toggleFavorite(context, channel("Telefe", "http://tv.test/telefe")));
        assertTrue(favorites.toggleFavorite(context, channel("ESPN", "http://tv.test/espn")));

        List<Channel> listed = favorites.loadFavorites(context);
        // ESPN was added second yet is listed first.
        assertEquals("ESPN", listed.get(0).getName());
        assertEquals("Telefe", listed.get(1).getName());

        // Removes Telefe even though this name has spaces around it and an empty URI, so names are
        // matched after trimming.
        assertFalse(favorites.toggleFavorite(context, channel(" Telefe ", "")));
        assertEquals(1, favorites.loadFavorites(context).size());
    }

    @Test
    public void aChannelMatchesByItsUriWhenTheNamesDiffer() {
        favorites.toggleFavorite(context, channel("ESPN", "http://tv.test/espn"));

        // The URI matches while the name does not, so this toggle counts as the same channel and
        // removes it.
        assertFalse(favorites.toggleFavorite(context, channel("ESPN HD", "http://tv.test/espn")));
        assertTrue(favorites.loadFavorites(context).isEmpty());
    }
}
