/*
 * View type 1 marks the null footer and 0 marks a song row, and each type gets its own layout.
 * Besides its own items reference, the adapter keeps static state shared with the player.
 * ringtones is the list last handed to any constructor or tapped, and hasExtraItem says whether
 * that list ends in the footer. A tap refreshes both and passes the player a copy of the list and
 * the tapped position. The position goes through AudioPlayActivity.songList,
 * HomeActivity.selectedPosition and the intent extras.
 */
package com.ringtones.core.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.developenish.bestringtones3310.R;
import com.dordazo.ringtones.Activities.AudioPlayActivity;
import com.dordazo.ringtones.Activities.HomeActivity;
import com.ringtones.core.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of ringtones (title, downloads). A null item at the end is the footer shown while more
 * may come. A tap opens the player on the tapped ringtone; type is 1 for home and search, 2 for
 * favourites.
 */
public class RingtoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so it points at the most recent list of any adapter; creating an adapter in another
     * screen replaces it.
     */
    public static List<Song> ringtones = new ArrayList<>();
    public static boolean hasExtraItem = false;
    private final Activity activity;
    private final List<Song> items;
    private final int type;

    public RingtoneListAdapter(Activity activity, List<Song> items, int type) {
        this.activity = activity;
        this.items = items;
        this.type = type;
        ringtones = items;
    }

    @Override
    public int getItemViewType(int position) {
        // A null element becomes view type 1, which selects item_footer in onCreateViewHolder.
        return items.get(position) == null ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 1 ? R.layout.item_footer : R.layout.item_ringtone, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        Song song = items.get(position);
        // The footer row has nothing to bind and no click listener.
        if (song == null) {
            return;
        }
        ((TextView) holder.itemView.findViewById(R.id.titletv)).setText(song.title);
        ((TextView) holder.itemView.findViewById(R.id.downloadstv)).setText(song.downloads + " downloads");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, not captured at bind, so a row that moved after binding
                // still reports its current position.
                int tapped = holder.getAdapterPosition();
                // the player reads the list it came from, footer included
                ringtones = items;
                // The list can't be empty here, since it holds the tapped row. Example: 20 songs
                // plus the footer give true; a list with no footer gives false.
                hasExtraItem = items.get(items.size() - 1) == null;
                // A new ArrayList, so pages the home list appends later don't change what the
                // player holds.
                AudioPlayActivity.songList = new ArrayList<>(items);
                HomeActivity.selectedPosition = tapped;
                Intent intent = new Intent(activity, AudioPlayActivity.class);
                intent.putExtra("position", tapped);
                intent.putExtra("type", type);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
