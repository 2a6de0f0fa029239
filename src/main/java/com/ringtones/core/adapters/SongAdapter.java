/*
 * Binds the player's song cards and streams one song at a time from Config.fileBaseUrl plus the
 * song's path. The MediaPlayer and the playing song are static, so every instance shares them, and
 * DownloadActivity shares them too by putting its own player in the same field. stopPlaying is the
 * one place that resets both. A Play tap stops whatever is playing. It then starts the tapped song
 * unless that song was the one playing, which turns a second tap into a stop.
 */
package com.ringtones.core.adapters;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.developenish.bestringtones3310.R;
import com.ringtones.core.models.Song;
import com.ringtones.core.utils.Config;

import java.io.IOException;
import java.util.List;

/**
 * The player's cards: a ringtone's title and a button that streams it; a second tap stops it.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> {

    /**
     * Null when no player is held. Code that replaces it calls stopPlaying first, so the old
     * player is released.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Compared by reference with the bound Song, so a card shows Stop only for the same object,
     * not for an equal song from a freshly parsed list.
     */
    private static Song playing;
    private final List<Song> songs;
    private final Activity activity;

    public SongAdapter(List<Song> songs, Activity activity) {
        this.songs = songs;
        this.activity = activity;
    }

    public static void stopPlaying() {
        if (mediaPlayer != null) {
            // release frees the native player; setting the field to null keeps a later call from
            // releasing it twice.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Song song = songs.get(position);
        holder.title.setText(song.title);
        // Each bind sets the label from the shared state, so a recycled card does not keep another
        // song's Stop label.
        holder.play.setText(song == playing ? "Stop" : "Play");
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captured before stopPlaying clears playing, so a tap on the playing card acts as
                // a stop.
                boolean wasPlaying = song == playing;
                stopPlaying();
                holder.play.setText("Play");
                if (wasPlaying) {
                    return;
                }
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(Config.fileBaseUrl + song.path);
                    // prepareAsync buffers the stream without blocking the main thread, and the
                    // listener starts playback once preparation finishes. playing and the Stop
                    // label are set right away, so a second tap can cancel the song while it is
                    // still buffering.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            player.start();
                        }
                    });
                    mediaPlayer.prepareAsync();
                    playing = song;
                    holder.play.setText("Stop");
                } catch (IOException e) {
                    Toast.makeText(activity, "Unable to play " + song.title, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public Button play;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.songtitletv);
            play = itemView.findViewById(R.id.playbtn);
        }
    }
}
