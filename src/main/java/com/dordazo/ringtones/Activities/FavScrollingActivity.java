/*
 * Lists the favourites saved by FavoritesStore in the shared ringtone list layout. The list uses
 * RingtoneListAdapter with type 2, so a tap opens the player in favourites mode. onCreate only
 * prepares the RecyclerView; onResume loads the data each time.
 */
package com.dordazo.ringtones.Activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developenish.bestringtones3310.R;
import com.ringtones.core.adapters.RingtoneListAdapter;
import com.ringtones.core.models.Song;
import com.ringtones.core.storage.FavoritesStore;

import java.util.ArrayList;

public class FavScrollingActivity extends AppCompatActivity {

    public RecyclerView favoriteList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_list);
        setTitle("Favorites");
        favoriteList = findViewById(R.id.list);
        favoriteList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, so a favourite changed in the player shows here at once.
        ArrayList<Song> favorites = new FavoritesStore().getFavorites(this);
        // A new adapter each time; its constructor also points RingtoneListAdapter's static
        // ringtones at this list.
        favoriteList.setAdapter(new RingtoneListAdapter(this, favorites, 2));
        // An empty store, or stored text that can't be parsed, shows the empty label.
        findViewById(R.id.emptytv).setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
