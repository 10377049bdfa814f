/*
 * Stores favorite channels as a Gson JSON array under the key "lista" in the private "favoritos"
 * preferences, reading the whole list afresh on every call instead of holding it in memory. The
 * three instance methods are synchronized on the instance, so a toggle's load, change and save
 * cannot interleave with another call on INSTANCE. Two channels count as the same when their
 * trimmed, non-blank names are equal or their trimmed, non-blank URIs are equal.
 */
package com.torlavio.tv.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlavio.tv.BaseActivity;
import com.torlavio.tv.Channel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.text.StringsKt;

public final class FavoritesManager {

    /**
     * Created in the static initializer; because the constructor is public, any other instance
     * would lock separately.
     */
    public static final FavoritesManager INSTANCE;

    static {
        FavoritesManager favoritesManager = new FavoritesManager();
        INSTANCE = favoritesManager;
    }

    public FavoritesManager() {
    }

    public final synchronized boolean isFavorite(BaseActivity context, Channel channel) {
        List<Channel> favorites = loadFavorites(context);
        if (!favorites.isEmpty()) {
            Iterator<Channel> it = favorites.iterator();
            while (it.hasNext()) {
                if (isSameChannel(it.next(), channel)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final synchronized boolean toggleFavorite(Context context, Channel channel) {
        List<Channel> favorites = loadFavorites(context);
        
        // Buscar el canal en favoritos
        boolean removed = false;
        // index ends at the position of the first match, and only that entry is removed even if
        // duplicates exist.
        Iterator<Channel> iterator = favorites.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            if (isSameChannel(iterator.next(), channel)) {
                removed = true;
                break;
            }
            index++;
        }

        if (removed) {
            favorites.remove(index);
        } else {
            favorites.add(0, channel); // Agregar al inicio
        }

        // A failed save is only printed, so the return value reports the change even when it was
        // not stored.
        try {
            SharedPreferences prefs = context.getSharedPreferences("favoritos", Context.MODE_PRIVATE);
            String json = JsonHelper.INSTANCE.getGson().toJson(favorites);
            prefs.edit().putString("lista", json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return !removed; // True si se agregó, False si se quitó
    }

    /**
     * Never returns null. A missing key, JSON that parses to null, or any read or parse error all
     * yield a new empty list, so corrupt data is replaced by the next toggle's save.
     */
    public final synchronized List<Channel> loadFavorites(Context context) {
        List<Channel> parsedFavorites;
        try {
            SharedPreferences prefs = context.getSharedPreferences("favoritos", Context.MODE_PRIVATE);
            String json = prefs.getString("lista", null);
            if (json == null) {
                return new ArrayList();
            }
            Type type = new ChannelListToken().getType();
            Object fromJson = JsonHelper.INSTANCE.getGson().fromJson(json, type);
            parsedFavorites = fromJson != null ? (List) fromJson : null;
            if (parsedFavorites == null) {
                parsedFavorites = new ArrayList();
            }
        } catch (Exception e) {
            parsedFavorites = new ArrayList();
        }
        return parsedFavorites;
    }

    /**
     * Names " News" and "News" match after trimming. If either name is blank or the names differ,
     * equal trimmed non-blank URIs still make a match, and blank values never match anything.
     */
    public static boolean isSameChannel(Channel first, Channel second) {
        return (!StringsKt.isBlank(first.getName()) && !StringsKt.isBlank(second.getName()) && StringsKt.trim((CharSequence) first.getName()).toString().equals(StringsKt.trim((CharSequence) second.getName()).toString())) || (!StringsKt.isBlank(first.getUri()) && !StringsKt.isBlank(second.getUri()) && StringsKt.trim((CharSequence) first.getUri()).toString().equals(StringsKt.trim((CharSequence) second.getUri()).toString()));
    }
}
