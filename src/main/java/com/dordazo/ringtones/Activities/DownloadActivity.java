/*
 * Lists the files found in the app folder on external storage by name, sorted, and plays them
 * through the MediaPlayer held in SongAdapter's static field. onCreate reads the folder only once,
 * so a file added later appears only when the screen is built again. Each row's tap calls play,
 * which first stops whatever SongAdapter is playing. playingFile then tells a tap on the file that
 * is playing, which only stops it, from a tap on another file, which switches to that file.
 * onDestroy releases the shared player so the sound stops with the screen.
 */
package com.dordazo.ringtones.Activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.developenish.bestringtones3310.R;
import com.dordazo.ringtones.config.AppConfig;
import com.ringtones.core.adapters.SongAdapter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Lists the ringtones downloaded into the app folder; a tap plays one, a second tap stops it.
 */
public class DownloadActivity extends AppCompatActivity {

    /**
     * The file started here that is still playing, or null. It is set only after start succeeds
     * and is cleared on every tap.
     */
    public File playingFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_list);
        setTitle("Download");
        // listFiles returns null when the folder is missing or can't be read. That case becomes an
        // empty array, so the screen shows the empty label instead of failing on the sort or the
        // count.
        File[] found = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName).listFiles();
        final File[] files = found == null ? new File[0] : found;
        // File values compare by path name, so rows come in a stable alphabetical order and not in
        // whatever order the file system lists them.
        Arrays.sort(files);
        findViewById(R.id.emptytv).setVisibility(files.length == 0 ? View.VISIBLE : View.GONE);

        RecyclerView downloadList = findViewById(R.id.list);
        downloadList.setLayoutManager(new LinearLayoutManager(this));
        downloadList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // files is the final array made in onCreate, so adapter positions always index
                // that snapshot.
                final File file = files[position];
                ((TextView) holder.itemView).setText(file.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        play(file);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return files.length;
            }
        });
    }

    public void play(File file) {
        // This is checked before stopPlaying clears the state. Tap A plays A. Tap A again and it
        // only stops. Tap B while A plays and A stops, then B starts.
        boolean wasPlaying = file.equals(playingFile);
        SongAdapter.stopPlaying();
        playingFile = null;
        if (wasPlaying) {
            return;
        }
        try {
            // The player goes into SongAdapter's static field, so SongAdapter's cards and this
            // screen's onDestroy can release it. prepare reads the file on the calling thread
            // before start.
            SongAdapter.mediaPlayer = new MediaPlayer();
            SongAdapter.mediaPlayer.setDataSource(file.getAbsolutePath());
            SongAdapter.mediaPlayer.prepare();
            SongAdapter.mediaPlayer.start();
            playingFile = file;
        } catch (IOException e) {
            Toast.makeText(this, "Unable to play " + file.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the shared player and clears SongAdapter's playing song, whichever screen
        // started it.
        SongAdapter.stopPlaying();
        super.onDestroy();
    }
}
