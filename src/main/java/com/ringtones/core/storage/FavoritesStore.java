/*
 * Each call reads, edits and writes back the whole favourites list. A change loads the stored
 * array, modifies it in memory and saves all of it again. Stored text that can't be parsed reads
 * as an empty list, so a later add overwrites it with just the new song.
 */
package com.ringtones.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ringtones.core.models.Song;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The user's favourite ringtones, kept in SharedPreferences as a JSON array.
 */
public class FavoritesStore {

    public ArrayList<Song> getFavorites(Context context) {
        try {
            // The "[]" default makes the first read, before anything is saved, an empty list.
            return Song.listFrom(new JSONArray(prefs(context).getString("favorites", "[]")));
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public void addFavorite(Context context, Song song) {
        ArrayList<Song> favorites = getFavorites(context);
        // No duplicate check is made, so adding the same song twice stores it twice.
        favorites.add(song);
        save(context, favorites);
    }

    public void removeFavorite(Context context, int index) {
        ArrayList<Song> favorites = getFavorites(context);
        // index is a position in the stored order, such as a row in the favourites screen. An
        // index out of range throws IndexOutOfBoundsException before anything is saved.
        favorites.remove(index);
        save(context, favorites);
    }

    private void save(Context context, ArrayList<Song> favorites) {
        JSONArray array = new JSONArray();
        try {
            for (Song song : favorites) {
                array.put(song.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs(context).edit().putString("favorites", array.toString()).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }
}
