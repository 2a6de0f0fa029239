/*
 * Holds one ringtone's id, title, download count and path. It reads and writes them as JSON with
 * the same four keys, so the constructor can parse toJson's output again. FavoritesStore's save
 * and load depend on that round trip.
 */
package com.ringtones.core.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Song {

    public int id;
    public String title;
    public int downloads;
    public String path;

    public Song(JSONObject json) throws JSONException {
        // getInt and getString throw JSONException on a missing key or an unconvertible value, and
        // that fails the caller's whole parse.
        id = json.getInt("id");
        title = json.getString("title");
        downloads = json.getInt("downloads");
        path = json.getString("path");
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("title", title).put("downloads", downloads).put("path", path);
    }

    public static ArrayList<Song> listFrom(JSONArray array) throws JSONException {
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // The first bad element ends the loop with the exception, so no partial list is ever
            // returned.
            songs.add(new Song(array.getJSONObject(i)));
        }
        return songs;
    }
}
