/*
 * Searches the backend for the text passed in the searchstring extra and lists the matching
 * ringtones. onCreate titles the screen with the query and sends one GET through AppController's
 * shared Volley queue. Volley delivers the response on the main thread. There the listener parses
 * the video-status-image array into Songs and sets a RingtoneListAdapter of type 1. A network
 * failure only shows a toast. A malformed response is logged and leaves the list without an
 * adapter.
 */
package com.dordazo.ringtones.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.developenish.bestringtones3310.R;
import com.dordazo.ringtones.Utilities.AppController;
import com.dordazo.ringtones.config.AppConfig;
import com.ringtones.core.adapters.RingtoneListAdapter;
import com.ringtones.core.models.Song;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {

    public RecyclerView resultList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_list);
        String searchString = getIntent().getStringExtra("searchstring");
        setTitle(searchString);
        resultList = findViewById(R.id.list);
        resultList.setLayoutManager(new LinearLayoutManager(this));

        // Uri.encode escapes spaces and reserved characters, so the query old bell is sent as
        // old%20bell and stays a single parameter value.
        StringRequest request = new StringRequest(Request.Method.GET, AppConfig.baseUrl + "get_search_ringtone?search="
                + Uri.encode(searchString), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ArrayList<Song> songs = Song.listFrom(new JSONObject(response).getJSONArray("video-status-image"));
                    // The adapter is set only when results arrive, so until then the list shows no
                    // rows.
                    resultList.setAdapter(new RingtoneListAdapter(SearchActivity.this, songs, 1));
                    // An empty result array shows the empty label.
                    findViewById(R.id.emptytv).setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SearchActivity.this, "Please Check Your Internet Connection...", Toast.LENGTH_SHORT).show();
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }
}
