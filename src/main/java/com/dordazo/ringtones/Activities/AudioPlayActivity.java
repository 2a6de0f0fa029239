/*
 * Shows the songs of the shared static songList in a looping, scaling carousel that opens on the
 * index passed in the intent. The user can favorite, share or download the centred song, or apply
 * it as ringtone, alarm or notification sound. Every apply or share action first stores its choice
 * in actionType, songTitle and ringtoneFile and then calls downloadFile. Its DownloadAndApplyTask
 * copies the remote file into the external folder and on success hands over to saveAndApply on the
 * UI thread, which registers the copy in MediaStore and acts on actionType. Download counters are
 * raised in memory and reported to the server through a Volley POST, while storage and
 * system-settings permissions gate the actions.
 */
package com.dordazo.ringtones.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

import com.developenish.bestringtones3310.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.dordazo.ringtones.Utilities.AppController;
import com.ringtones.core.AdHelper;
import com.ringtones.core.adapters.RingtoneListAdapter;
import com.ringtones.core.adapters.SongAdapter;
import com.ringtones.core.models.Song;
import com.ringtones.core.storage.FavoritesStore;
import com.ringtones.core.utils.Config;
import com.dordazo.ringtones.config.UserSession;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import com.bumptech.glide.Glide;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioPlayActivity extends AppCompatActivity {

    /**
     * Wraps the SongAdapter so the carousel loops, which means adapter positions are not list
     * indices and must go through getRealPosition before indexing songList. It is static, and the
     * handlers wired directly in onCreate read whatever value it holds until the delayed setup
     * assigns it.
     */
    public static InfiniteScrollAdapter adapter;
    /**
     * Shared list that must be filled before this activity starts; onCreate sends the user to
     * SplashActivity when it is empty. Because it is static, the removal onCreate may make
     * outlives this activity.
     */
    public static List<Song> songList = new ArrayList<>();
    /**
     * Activity handed to the static permission helpers and used for their toast; assigned in
     * onCreate only once the list is known to be non-empty.
     */
    public static Activity currentActivity;
    public ImageView closeIcon;
    public ImageView backgroundImage;
    public ImageView menuIcon;
    /**
     * Index into songList of the song to open on, read from the "position" extra with 0 as
     * default.
     */
    public int position;
    public TextView nameText, downloadText;
    public ImageView downloadIcon, setAsRingtoneIcon, shareIcon, favoriteIcon;
    /**
     * Folder under external storage named by Config.folderName. ringtoneFile starts as
     * ringtone.mp3 there, but every share, apply or download handler replaces it with
     * "<title>.mp3" before downloading, and both download tasks write into it.
     */
    public File downloadDir = new File(Environment.getExternalStorageDirectory(), Config.folderName), ringtoneFile = new File(downloadDir, "ringtone.mp3");
    public LinearLayout layoutNotification, layoutRingtone, layoutAlarm, bottomLayout;
    /**
     * actionType selects what saveAndApply does after a DownloadAndApplyTask finishes: 1 ringtone,
     * 2 alarm, 3 notification sound, 4 share; any other value only registers the file.
     */
    public int actionType, source;
    public FrameLayout fabFrame;
    /**
     * Title that saveAndApply writes to the MediaStore TITLE and ARTIST columns; set together with
     * ringtoneFile.
     */
    public String songTitle;
    /**
     * Chooses the popup menu: 1 gives the add-to-favorites menu, 2 the remove menu, and any other
     * value shows no menu. Comes from the "type" extra, default 1.
     */
    public int listType;
    /**
     * Tracks whether the ringtone, notification and alarm rows are shown, so the set-as icon can
     * toggle them; showOptions sets it and hidePanel clears it.
     */
    public boolean panelVisible = false;
    public DiscreteScrollView picker;
    /**
     * Backing store for favorites; isFavorite and both favorite handlers read it with this
     * activity as context.
     */
    public FavoritesStore favoriteManager;

    /**
     * Reveals the three apply rows and fabFrame, whose click calls hidePanel, and marks the panel
     * visible so the next set-as tap hides it. Static and takes the instance, so it can be called
     * with an explicit activity.
     */
    public static void showOptions(AudioPlayActivity instance) {
        instance.layoutRingtone.setVisibility(View.VISIBLE);
        instance.layoutNotification.setVisibility(View.VISIBLE);
        instance.layoutAlarm.setVisibility(View.VISIBLE);
        instance.fabFrame.setVisibility(View.VISIBLE);
        instance.setAsRingtoneIcon.setImageResource(R.drawable.ringtoneimage);
        instance.panelVisible = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_play);

        // Nothing can be shown without songs, so an empty shared list sends the user to
        // SplashActivity and this instance ends before any view is wired.
        try {
            if (songList.size() == 0) {
                startActivity(new Intent(AudioPlayActivity.this, SplashActivity.class));
                finish();
                return;
            }
        } catch (Exception e) {
            startActivity(new Intent(AudioPlayActivity.this, SplashActivity.class));
        }
        // Assigned only after the emptiness check, so the permission helpers always see an
        // activity that reached this point.
        currentActivity = AudioPlayActivity.this;

        // When RingtoneListAdapter flags an extra trailing item, that item is dropped from the
        // shared list before the carousel is built. The removal happens on every onCreate while
        // the flag is set.
        if (RingtoneListAdapter.hasExtraItem) {
            songList.remove(songList.size() - 1);
        }

        closeIcon = findViewById(R.id.closeiv);
        menuIcon = findViewById(R.id.menuiv);
        bottomLayout = findViewById(R.id.bottomll);
        RelativeLayout topLayout = findViewById(R.id.toprl);
        downloadIcon = findViewById(R.id.downloadiv);
        nameText = findViewById(R.id.imagenametv);
        downloadText = findViewById(R.id.downloadtv);
        backgroundImage = findViewById(R.id.bgimageiv);
        setAsRingtoneIcon = findViewById(R.id.setasringtone);
        shareIcon = findViewById(R.id.audioshare);
        favoriteIcon = findViewById(R.id.favoriteiv);
        layoutNotification = findViewById(R.id.layoutnotification);
        layoutRingtone = findViewById(R.id.layoutringtone);
        layoutAlarm = findViewById(R.id.layoutalarm);
        fabFrame = findViewById(R.id.fabFrame);

        // Config.useAdMob picks an AdMob smart banner; otherwise a Facebook 50dp banner goes into
        // the same ad_layout container. AdMob failures are only logged, so the player still opens.
        if (Config.useAdMob) {
            try {
                LinearLayout layout = (LinearLayout) findViewById(R.id.ad_layout);
                com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(this);
                mAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                mAdView.setAdUnitId(Config.adMobBannerId);
                mAdView.loadAd(new AdRequest.Builder().build());
                layout.addView(mAdView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AdView adView = new AdView(AudioPlayActivity.this, Config.facebookBannerId, AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad_layout);
            // The Facebook banner is only added and loaded when the container exists in the
            // layout; its listener callbacks do nothing.
            if (adContainer != null) {
                adContainer.addView(adView);
                AdListener listener = new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ad loaded callback
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                };
                adView.setAdListener(listener);
                adView.loadAd();
            }
        }

        picker = findViewById(R.id.product_picker);

        // Defaults apply when an extra is missing: type 1, source 1, position 0.
        listType = getIntent().getIntExtra("type", 1);
        source = getIntent().getIntExtra("source", 1);
        favoriteManager = new FavoritesStore();

        position = getIntent().getIntExtra("position", 0);
        Log.e("posssition", position + "");
        // A position outside songList throws here and is handled like an empty list, by going back
        // to SplashActivity.
        try {
            nameText.setText(String.valueOf(songList.get(position).title));
            downloadText.setText(songList.get(position).downloads + "");
        } catch (Exception e) {
            startActivity(new Intent(AudioPlayActivity.this, SplashActivity.class));
            finish();
            return;
        }

        // Carousel setup and the favorite, share, close and menu listeners run 100 ms after
        // onCreate, so taps on those views do nothing until then. The row listeners registered
        // further down read adapter, which only this runnable assigns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // SongAdapter receives the same list object, so the trailing removal above is
                // already reflected in the carousel.
                SongAdapter songAdapter = new SongAdapter(songList, AudioPlayActivity.this);

                adapter = InfiniteScrollAdapter.wrap(songAdapter);


                // Each move between items animates for 150 ms.
                picker.setItemTransitionTimeMillis(150);

                DiscreteScrollView scroller = picker;
                ScaleTransformer transformer = new ScaleTransformer();
                // The centred item is drawn at full scale and its neighbours shrink to 0.8;
                // maxMinDiff is the 0.2 gap up to 1.
                transformer.minScale = 0.8f;
                transformer.maxMinDiff = 1 - transformer.minScale;
                scroller.setItemTransformer(transformer);
                picker.setAdapter(adapter);

                // The favorite icon shows the starting song's state; any failure there falls back
                // to the unfavorite image.
                try {
                    if (isFavorite(songList.get(position)))
                        Glide.with(AudioPlayActivity.this).load(R.drawable.favimage).into(favoriteIcon);
                    else
                        Glide.with(AudioPlayActivity.this).load(R.drawable.unfavimage).into(favoriteIcon);
                } catch (Exception e) {
                    Glide.with(AudioPlayActivity.this).load(R.drawable.unfavimage).into(favoriteIcon);
                }
                // Moves the carousel to a copy of the requested song, and position must be below
                // the real item count or the runnable throws. Going forward by delta, or by delta
                // minus or plus the real count the other way, reaches the same song. The shorter
                // move wins, and a tie goes to the forward copy.
                int n = position;
                if (n >= adapter.getRealItemCount()) {
                    throw new IndexOutOfBoundsException(String.format(Locale.US, "requested position is outside adapter's bounds: position=%d, size=%d", n, adapter.getRealItemCount()));
                } else {
                    // scroll to the copy of the wanted item that is closest to the current position
                    int target = adapter.getRealPosition(picker.getCurrentItem());
                    if (n == target) {
                        target = picker.getCurrentItem();
                    } else {
                        // Example with 10 real items, current real index 3 and wanted 9: delta 6
                        // gives forward = current + 6, then delta becomes 6 - 10 = -4, giving
                        // wrapped = current - 4. The distances are 6 and 4, so n becomes 0 and
                        // wrapped is used. With wanted 8 both distances are 5 and forward is
                        // taken.
                        int delta = n - target;
                        int forward = picker.getCurrentItem() + delta;
                        delta = (n - target > 0) ? (delta - adapter.getRealItemCount()) : (delta + adapter.getRealItemCount());
                        int wrapped = picker.getCurrentItem() + delta;
                        n = Math.abs(picker.getCurrentItem() - forward);
                        final int abs = Math.abs(picker.getCurrentItem() - wrapped);
                        // From here n no longer holds an index but a flag: 1 chooses forward, 0
                        // chooses wrapped.
                        if (n == abs) {
                            n = (forward > picker.getCurrentItem()) ? 1 : 0;
                        } else {
                            n = ((n < abs) ? 1 : 0);
                        }
                        if (n != 0) {
                            target = forward;
                        } else {
                            target = wrapped;
                        }
                    }
                    picker.scrollToPosition(target);
                }


                // Runs on every change of the centred item: playback of the previous item is
                // stopped, the move is counted through AdHelper, and the header, buttons and
                // favorite icon are updated for the new song.
                picker.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
                    @Override
                    public void onCurrentItemChanged(RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
                        try {
                            // Failures while stopping are ignored so the header still updates.
                            SongAdapter.stopPlaying();
                        } catch (Exception e) {

                        }

                        // Converts the looping adapter position into a songList index before any
                        // lookup.
                        int realPosition = adapter.getRealPosition(adapterPosition);

                        AdHelper.countClick(AudioPlayActivity.this);

                        // every fifth item is shown as an advertisement slot
                        if ((realPosition % 5) == 0 && realPosition != 0 && realPosition != HomeActivity.selectedPosition) {
                            nameText.setText("Advertisement");
                            downloadText.setVisibility(View.GONE);
                            downloadIcon.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                            menuIcon.setVisibility(View.GONE);
                            Glide.with(AudioPlayActivity.this).load(R.color.colorPrimaryDark).into(backgroundImage);
                            // Even in an advertisement slot, the favorite icon still follows the
                            // song stored at that index.
                            if (isFavorite(songList.get(realPosition)))
                                Glide.with(AudioPlayActivity.this).load(R.drawable.favimage).into(favoriteIcon);
                            else
                                Glide.with(AudioPlayActivity.this).load(R.drawable.unfavimage).into(favoriteIcon);

                        } else {
                            nameText.setText(String.valueOf(songList.get(realPosition).title));
                            downloadText.setText(songList.get(realPosition).downloads + "");
                            // Restores the views an advertisement slot may have hidden, since the
                            // same views are reused for every item.
                            downloadText.setVisibility(View.VISIBLE);
                            downloadIcon.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            menuIcon.setVisibility(View.VISIBLE);

                            if (isFavorite(songList.get(realPosition)))
                                Glide.with(AudioPlayActivity.this).load(R.drawable.favimage).into(favoriteIcon);
                            else
                                Glide.with(AudioPlayActivity.this).load(R.drawable.unfavimage).into(favoriteIcon);

                        }
                    }
                });

                // Tapping the frame behind the apply rows closes them.
                fabFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AdHelper.countClick(AudioPlayActivity.this);
                        // Each handler calls disablefor1sec on its tapped view before doing any
                        // work, to limit repeated taps.
                        SplashActivity.disablefor1sec(fabFrame);
                        hidePanel();
                    }
                });
                // Toggles the favorite state of the centred song. isFavorite matches by id, but
                // removal looks up the stored entry by path, ignoring case, and passes its index
                // to removeFavorite; the index stays -1 when no stored path matches.
                favoriteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SplashActivity.disablefor1sec(favoriteIcon);
                        AdHelper.countClick(AudioPlayActivity.this);
                        // Reads the centred song fresh on each tap, because the carousel may have
                        // moved since setup.
                        int n = adapter.getRealPosition(picker.getCurrentItem());
                        if (isFavorite(songList.get(n))) {
                            int index = -1,
                                    k;
                            Song selected = songList.get(n);
                            ArrayList<Song> songs = favoriteManager.getFavorites(AudioPlayActivity.this);
                            for (k = 0; k < songs.size(); k++) {
                                Song currentSong = songs.get(k);

                                if (currentSong.path.equalsIgnoreCase(selected.path)) {
                                    Log.e("posss", k + "");
                                    index = k;
                                    break;
                                }
                            }

                            // The icon is swapped before the store is updated.
                            Glide.with(AudioPlayActivity.this).load(R.drawable.unfavimage).into(favoriteIcon);

                            favoriteManager.removeFavorite(AudioPlayActivity.this, index);
                            Log.e("positionsss", index + " ");
                        } else {
                            Glide.with(AudioPlayActivity.this).load(R.drawable.favimage).into(favoriteIcon);

                            favoriteManager.addFavorite(AudioPlayActivity.this, songList.get(n));

                        }
                    }
                });

                // Share downloads the centred song, and through actionType 4 it ends in a share
                // chooser built by saveAndApply.
                shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The runtime permission check applies from API 23 on. The denied path
                        // only asks for permission, so the user has to tap again after granting.
                        if (Build.VERSION.SDK_INT > 22) {
                            if (!hasStoragePermission(currentActivity)) {
                                requestStoragePermission(currentActivity);
                            } else {

                                SplashActivity.disablefor1sec(shareIcon);
                                AdHelper.countClick(AudioPlayActivity.this);

                                // These three fields must be set before downloadFile, because the
                                // task writes to ringtoneFile and saveAndApply reads all three.
                                // For example, a song titled Bell gives downloadDir/Bell.mp3,
                                // fetched from Config.fileBaseUrl followed by the song's path.
                                actionType = 4;
                                songTitle = songList.get(adapter.getRealPosition(picker.getCurrentItem())).title;
                                ringtoneFile = new File(downloadDir, songList.get(adapter.getRealPosition(picker.getCurrentItem())).title + ".mp3");
                                downloadFile(Config.fileBaseUrl + songList.get(adapter.getRealPosition(picker.getCurrentItem())).path);
                            }
                        } else {
                            SplashActivity.disablefor1sec(shareIcon);
                            AdHelper.countClick(AudioPlayActivity.this);

                            actionType = 4;
                            songTitle = songList.get(adapter.getRealPosition(picker.getCurrentItem())).title;
                            ringtoneFile = new File(downloadDir, songList.get(adapter.getRealPosition(picker.getCurrentItem())).title + ".mp3");
                            downloadFile(Config.fileBaseUrl + songList.get(adapter.getRealPosition(picker.getCurrentItem())).path);
                        }
                    }

                });

                // Releases the shared player and leaves through onBackPressed.
                closeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SplashActivity.disablefor1sec(closeIcon);
                        AdHelper.countClick(AudioPlayActivity.this);
                        if (SongAdapter.mediaPlayer != null)
                            SongAdapter.mediaPlayer.release();

                        onBackPressed();
                    }
                });

                menuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SplashActivity.disablefor1sec(menuIcon);
                        PopupMenu popup;
                        // listType 1 inflates popupmenu_audio and listType 2
                        // popupmenu_audio_remove; any other value returns without showing a popup.
                        if (listType == 1) {
                            popup = new PopupMenu(AudioPlayActivity.this, menuIcon);
                            //MenuInflater
                            popup.getMenuInflater().inflate(R.menu.popupmenu_audio, popup.getMenu());

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // The index is read before the permission check; a denied
                                    // permission returns false and nothing else runs.
                                    int n = adapter.getRealPosition(picker.getCurrentItem());

                                    if (Build.VERSION.SDK_INT > 22) {
                                        if (!hasStoragePermission(currentActivity)) {
                                            requestStoragePermission(currentActivity);
                                            return false;
                                        }
                                    }

                                    // Apply entries raise the download count in songList and copy
                                    // it into RingtoneListAdapter.ringtones at the same index, so
                                    // both lists must share indices. They then start
                                    // DownloadAndApplyTask, and after the switch reportDownload
                                    // posts the id of the centred song.
                                    switch (item.getItemId()) {
                                        case R.id.menu_setas:
                                            AdHelper.countClick(AudioPlayActivity.this);
                                            actionType = 1;
                                            songTitle = songList.get(n).title;
                                            ringtoneFile = new File(downloadDir, songList.get(n).title + ".mp3");
                                            songList.get(n).downloads = songList.get(n).downloads + 1;
                                            RingtoneListAdapter.ringtones.get(n).downloads = songList.get(n).downloads;
                                            downloadFile(Config.fileBaseUrl + songList.get(n).path);
                                            break;
                                        case R.id.menu_setasalarm:
                                            AdHelper.countClick(AudioPlayActivity.this);
                                            actionType = 2;
                                            songTitle = songList.get(n).title;
                                            ringtoneFile = new File(downloadDir, songList.get(n).title + ".mp3");
                                            songList.get(n).downloads = songList.get(n).downloads + 1;
                                            RingtoneListAdapter.ringtones.get(n).downloads = songList.get(n).downloads;
                                            downloadFile(Config.fileBaseUrl + songList.get(n).path);
                                            break;
                                        case R.id.menu_setasnotification:
                                            AdHelper.countClick(AudioPlayActivity.this);
                                            actionType = 3;
                                            songTitle = songList.get(n).title;
                                            ringtoneFile = new File(downloadDir, songList.get(n).title + ".mp3");
                                            songList.get(n).downloads = songList.get(n).downloads + 1;
                                            RingtoneListAdapter.ringtones.get(n).downloads = songList.get(n).downloads;
                                            downloadFile(Config.fileBaseUrl + songList.get(n).path);
                                            break;
                                        // Adds the song only once; an existing favorite only gets
                                        // a toast. Returning true here skips reportDownload.
                                        case R.id.menu_add_fav:
                                            AdHelper.countClick(AudioPlayActivity.this);
                                            n = adapter.getRealPosition(picker.getCurrentItem());

                                            if (isFavorite(songList.get(n))) {
                                                Toast.makeText(AudioPlayActivity.this, "Already Added in Collection", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Glide.with(AudioPlayActivity.this).load(R.drawable.favimage).into(favoriteIcon);

                                                favoriteManager.addFavorite(AudioPlayActivity.this, songList.get(n));
                                            }

                                            return true;
                                        // Plain download: DownloadTask only saves the file, so
                                        // actionType is ignored and nothing is applied.
                                        case R.id.menu_download:
                                            AdHelper.countClick(AudioPlayActivity.this);
                                            n = adapter.getRealPosition(picker.getCurrentItem());

                                            songTitle = songList.get(n).title;
                                            ringtoneFile = new File(downloadDir, songList.get(n).title + ".mp3");
                                            new DownloadTask().execute(Config.fileBaseUrl + songList.get(n).path);
                                            songList.get(n).downloads = songList.get(n).downloads + 1;
                                            RingtoneListAdapter.ringtones.get(n).downloads = songList.get(n).downloads;
                                            break;
                                        default:
                                            return false;
                                    }
                                    // Reached by the apply and download entries after break, and
                                    // counts the download on the server.
                                    reportDownload("" + songList.get(adapter.getRealPosition(picker.getCurrentItem())).id);

                                    return true;
                                }
                            });
                        } else if (listType == 2) {
                            // Menu for listType 2, where the favorites entry removes the song
                            // instead of adding it.
                            popup = new PopupMenu(AudioPlayActivity.this, menuIcon);
                            //MenuInflater
                            popup.getMenuInflater().inflate(R.menu.popupmenu_audio_remove, popup.getMenu());
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    int n = adapter.getRealPosition(picker.getCurrentItem());

                                    if (Build.VERSION.SDK_INT > 22) {
                                        if (!hasStoragePermission(currentActivity)) {
                                            requestStoragePermission(currentActivity);
                                            return false;
                                        }
                                    }

                                    switch (item.getItemId()) {
                                        case R.id.menu_setas:
                                            AdHelper.countClick(AudioPlayActivity.this);
                                            actionType = 1;
                                            songTitle = songList.get(n).title;
                                            ringtoneFile = new File(downloadDir, songList.get(n).title + ".mp3");
                                            songList.get(n).downloads = songList.get(n).downloads + 1;
                                            RingtoneListAdapter.ringtones.get(n).downloads = songList.get(n).downloads;
                                            downloadFile(Config.fileBaseUrl + songList.get(n).path);
                                            break;
                                        case R.id.menu_setasalarm:
                                            AdHelper.countClick(AudioPlayActivity.this);
                                            actionType = 2;
                                            songTitle = songList.get(n).title;
                                            ringtoneFile = new File(downloadDir, songList.get(n).title + ".mp3");
                                            downloadFile(Config.fileBaseUrl + songList.get(n).path);
                                            songList.get(n).downloads = songList.get(n).downloads + 1;
                                            RingtoneListAdapter.ringtones.get(n).downloads = songList.get(n).downloads;
                                            break;
                                        case R.id.menu_setasnotification:
                                            AdHelper.countClick(AudioPlayActivity.this);
                                            actionType = 3;
                                            songTitle = songList.get(n).title;
                                            ringtoneFile = new File(downloadDir, songList.get(n).title + ".mp3");
                                            songList.get(n).downloads = songList.get(n).downloads + 1;
                                            RingtoneListAdapter.ringtones.get(n).downloads = songList.get(n).downloads;
                                            downloadFile(Config.fileBaseUrl + songList.get(n).path);
                                            break;
                                        case R.id.menu_download:
                                            AdHelper.countClick(AudioPlayActivity.this);
                                            n = adapter.getRealPosition(picker.getCurrentItem());

                                            songTitle = songList.get(n).title;
                                            ringtoneFile = new File(downloadDir, songList.get(n).title + ".mp3");
                                            // Only this menu shows a toast before a plain download
                                            // starts.
                                            Toast.makeText(AudioPlayActivity.this, "Downloading...", Toast.LENGTH_LONG).show();
                                            songList.get(n).downloads = songList.get(n).downloads + 1;
                                            RingtoneListAdapter.ringtones.get(n).downloads = songList.get(n).downloads;
                                            new DownloadTask().execute(Config.fileBaseUrl + songList.get(n).path);
                                            break;
                                        case R.id.menu_add_fav:
                                            AdHelper.countClick(AudioPlayActivity.this);
                                            n = adapter.getRealPosition(picker.getCurrentItem());
                                            Intent intent;
                                            // removeFavorite receives the songList index n here.
                                            // The favorites screen is then opened with position 2
                                            // and the user id, and this activity finishes.
                                            favoriteManager.removeFavorite(AudioPlayActivity.this, n);
                                            intent = new Intent(AudioPlayActivity.this, FavScrollingActivity.class);
                                            intent.putExtra("position", 2);
                                            UserSession.context = AudioPlayActivity.this;
                                            intent.putExtra("userid", UserSession.getUserId() + "");
                                            startActivity(intent);
                                            finish();
                                            return true;
                                        default:
                                            return false;
                                    }
                                    reportDownload("" + songList.get(adapter.getRealPosition(picker.getCurrentItem())).id);
                                    return true;
                                }
                            });
                        } else {
                            return;
                        }
                        // Reached only for listType 1 or 2, because every other value returned
                        // above.
                        popup.show();
                    }
                });

                if (isFavorite(songList.get(position)))
                    Glide.with(AudioPlayActivity.this).load(R.drawable.favimage).into(favoriteIcon);
                else
                    Glide.with(AudioPlayActivity.this).load(R.drawable.unfavimage).into(favoriteIcon);


            }
        }, 100);

        // Toggles the three apply rows, with panelVisible deciding whether to hide or show them;
        // from API 23 the storage-permission check comes first.
        setAsRingtoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT > 22) {
                    if (!hasStoragePermission(currentActivity)) {
                        requestStoragePermission(currentActivity);
                        return;
                    }

                    AdHelper.countClick(AudioPlayActivity.this);
                    SplashActivity.disablefor1sec(setAsRingtoneIcon);

                    if (panelVisible)
                        hidePanel();
                    else
                        showOptions(AudioPlayActivity.this);
                } else {
                    AdHelper.countClick(AudioPlayActivity.this);
                    SplashActivity.disablefor1sec(setAsRingtoneIcon);
                    if (panelVisible)
                        hidePanel();
                    else
                        showOptions(AudioPlayActivity.this);
                }
            }
        });

        // Sets the centred song as notification sound: actionType 3, download and apply, a count
        // increase in both lists, then reportDownload.
        layoutNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int n;

                if (Build.VERSION.SDK_INT > 22) {
                    if (!hasStoragePermission(currentActivity)) {
                        requestStoragePermission(currentActivity);
                        return;
                    }

                    SplashActivity.disablefor1sec(layoutNotification);

                    AdHelper.countClick(AudioPlayActivity.this);
                    actionType = 3;
                    songTitle = songList.get(adapter.getRealPosition(picker.getCurrentItem())).title;
                    ringtoneFile = new File(downloadDir, songList.get(adapter.getRealPosition(picker.getCurrentItem())).title + ".mp3");
                    downloadFile(Config.fileBaseUrl + songList.get(adapter.getRealPosition(picker.getCurrentItem())).path);
                    // The new count is computed once and written to both lists so they stay equal.
                    n = songList.get(adapter.getRealPosition(picker.getCurrentItem())).downloads + 1;
                    songList.get(adapter.getRealPosition(picker.getCurrentItem())).downloads = n;
                    RingtoneListAdapter.ringtones.get(adapter.getRealPosition(picker.getCurrentItem())).downloads = n;
                } else {
                    SplashActivity.disablefor1sec(layoutNotification);

                    AdHelper.countClick(AudioPlayActivity.this);
                    actionType = 3;
                    songTitle = songList.get(adapter.getRealPosition(picker.getCurrentItem())).title;
                    ringtoneFile = new File(downloadDir, songList.get(adapter.getRealPosition(picker.getCurrentItem())).title + ".mp3");
                    downloadFile(Config.fileBaseUrl + songList.get(adapter.getRealPosition(picker.getCurrentItem())).path);
                    n = songList.get(adapter.getRealPosition(picker.getCurrentItem())).downloads + 1;
                    songList.get(adapter.getRealPosition(picker.getCurrentItem())).downloads = n;
                    RingtoneListAdapter.ringtones.get(adapter.getRealPosition(picker.getCurrentItem())).downloads = n;
                }

                // Runs after either branch; a denied permission has already returned, so nothing
                // is reported in that case.
                reportDownload("" + songList.get(adapter.getRealPosition(picker.getCurrentItem())).id);

            }
        });

        // Same sequence as the notification row, with actionType 1 for the ringtone.
        layoutRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Build.VERSION.SDK_INT > 22) {
                    if (!hasStoragePermission(currentActivity)) {
                        requestStoragePermission(currentActivity);
                        return;
                    }

                    SplashActivity.disablefor1sec(layoutRingtone);
                    AdHelper.countClick(AudioPlayActivity.this);
                    actionType = 1;
                    songTitle = songList.get(adapter.getRealPosition(picker.getCurrentItem())).title;
                    ringtoneFile = new File(downloadDir, songList.get(adapter.getRealPosition(picker.getCurrentItem())).title + ".mp3");
                    downloadFile(Config.fileBaseUrl + songList.get(adapter.getRealPosition(picker.getCurrentItem())).path);
                    int count = songList.get(adapter.getRealPosition(picker.getCurrentItem())).downloads + 1;
                    songList.get(adapter.getRealPosition(picker.getCurrentItem())).downloads = count;

                    RingtoneListAdapter.ringtones.get(adapter.getRealPosition(picker.getCurrentItem())).downloads = count;
                } else {
                    SplashActivity.disablefor1sec(layoutRingtone);
                    AdHelper.countClick(AudioPlayActivity.this);
                    actionType = 1;
                    songTitle = songList.get(adapter.getRealPosition(picker.getCurrentItem())).title;
                    ringtoneFile = new File(downloadDir, songList.get(adapter.getRealPosition(picker.getCurrentItem())).title + ".mp3");
                    downloadFile(Config.fileBaseUrl + songList.get(adapter.getRealPosition(picker.getCurrentItem())).path);
                    int count = songList.get(adapter.getRealPosition(picker.getCurrentItem())).downloads + 1;
                    songList.get(adapter.getRealPosition(picker.getCurrentItem())).downloads = count;

                    RingtoneListAdapter.ringtones.get(adapter.getRealPosition(picker.getCurrentItem())).downloads = count;
                }

                reportDownload("" + songList.get(adapter.getRealPosition(picker.getCurrentItem())).id);
            }

        });

        // Alarm row, using actionType 2 with the same download, count and report steps; this
        // handler runs without a storage-permission check of its own.
        layoutAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SplashActivity.disablefor1sec(layoutAlarm);
                AdHelper.countClick(AudioPlayActivity.this);
                actionType = 2;
                songTitle = songList.get(adapter.getRealPosition(picker.getCurrentItem())).title;
                ringtoneFile = new File(downloadDir, songList.get(adapter.getRealPosition(picker.getCurrentItem())).title + ".mp3");
                downloadFile(Config.fileBaseUrl + songList.get(adapter.getRealPosition(picker.getCurrentItem())).path);
                int count = songList.get(adapter.getRealPosition(picker.getCurrentItem())).downloads + 1;
                songList.get(adapter.getRealPosition(picker.getCurrentItem())).downloads = count;
                RingtoneListAdapter.ringtones.get(adapter.getRealPosition(picker.getCurrentItem())).downloads = count;
                reportDownload(songList.get(adapter.getRealPosition(picker.getCurrentItem())).id + "");
            }
        });

        // The panel starts hidden and panelVisible false, matching the set-as icon's first toggle.
        hidePanel();

    }

    /**
     * Hides the apply rows and fabFrame while keeping their space, since INVISIBLE does not remove
     * them from layout, and clears panelVisible.
     */
    public final void hidePanel() {
        layoutRingtone.setVisibility(View.INVISIBLE);
        layoutNotification.setVisibility(View.INVISIBLE);
        layoutAlarm.setVisibility(View.INVISIBLE);
        fabFrame.setVisibility(View.INVISIBLE);
        setAsRingtoneIcon.setImageResource(R.drawable.ringtoneimage);
        panelVisible = false;
    }

    /**
     * Returns whether the app may change system settings, which setActualDefaultRingtoneUri needs.
     * Below API 23 no grant is needed and it returns true. From 23 on without the grant, it opens
     * the system screen for this package and returns false; the pending apply is not retried, so
     * the user repeats it after allowing.
     */
    public final boolean checkWriteSettings() {
        // With Android Level >= 23, you have to ask the user
        // for permission to Read/Write Settings framework.
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.System.canWrite(this)) {
                return true;
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                    return false;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Two songs count as the same when their ids are equal; isFavorite relies on this.
     */
    public boolean isSameSong(Song first, Song second) {
        return first.id == second.id;
    }

    /**
     * Besides checking WRITE_EXTERNAL_STORAGE, creates the Config.folderName folder when access is
     * granted, so callers that pass this check can write into downloadDir.
     */
    public static boolean hasStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + Config.folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            return true;
        }
        return false;

    }

    /**
     * Shows a toast and asks for write and read storage under request code 101, which
     * onRequestPermissionsResult handles.
     */
    public static void requestStoragePermission(Activity activity) {
        Toast.makeText(currentActivity, "Permission needed to manage songs", Toast.LENGTH_SHORT).show();

        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 101 is handled here; every other code goes to the superclass.
        switch (requestCode) {
            case 101:
                // An empty result array means the request was cancelled, so nothing is done.
                if (grantResults.length == 0)
                    break;
                // Only the first result, write storage, is examined. When granted, the folder is
                // created, but the action that triggered the request is not resumed.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    File folder = new File(Environment.getExternalStorageDirectory() + File.separator + Config.folderName);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                } else {
                    // Below API 23 showRationale stays false. On newer versions, false after a
                    // denial means the system will not ask again, so a dialog offers the app's
                    // settings page instead.
                    boolean showRationale = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

                    if (!showRationale) {
                        new AlertDialog.Builder(AudioPlayActivity.this)
                                .setTitle("Permissions Required")
                                .setMessage("You have forcefully denied some of the required permissions " +
                                        "for this action. Please open settings, go to permissions and allow them.")
                                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", getPackageName(), null));
                                        // Opens the app details screen in its own task.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setCancelable(false)
                                .create()
                                .show();

                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads the whole stored favorites list on each call and scans it by id; a null list counts as
     * not favorite. Called on every carousel move and favorite tap.
     */
    public boolean isFavorite(Song song) {
        List<Song> favoriteList = favoriteManager.getFavorites(this);
        if (favoriteList != null) {
            for (Song favorite : favoriteList) {
                if (isSameSong(favorite, song)) {
                    Log.d("Check", favorite + "");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Downloads the URL into ringtoneFile on a worker thread and, on success, applies it through
     * applyDownloaded. doInBackground returns null on success or the caught exception, and
     * onPostExecute uses that to choose between applying and a failure toast.
     */
    public class DownloadAndApplyTask extends AsyncTask {
        /**
         * The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute()
         */
        public Object doInBackground(Object[] urls) {
            try {
                URL url = new URL((String) urls[0]);
                // The URL is contacted twice: this connection only supplies the content length for
                // progress, and url.openStream opens a second one for the bytes.
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // total size, used for the progress percentage
                int lenghtOfFile = conexion.getContentLength();

                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                InputStream inputStream = new BufferedInputStream(url.openStream());
                // Writes to the field as it stands when the worker runs, overwriting an existing
                // file of that name.
                OutputStream outputStream = new FileOutputStream(ringtoneFile);

                byte data[] = new byte[1024];
                long total = 0;
                int count;

                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress(new String[]{"" + (int) ((total * 100) / lenghtOfFile)});
                    outputStream.write(data, 0, count);
                }

                outputStream.flush();
                outputStream.close();
                inputStream.close();

            } catch (Exception e) {
                // Any failure, such as a bad URL or an unwritable file, comes back as the result
                // instead of being thrown.
                return e;
            }
            return null;
        }

        /**
         * The system calls this to perform work in the UI thread and delivers the result from doInBackground()
         */
        public void onPostExecute(Object result) {
            // Runs on the UI thread, so saveAndApply can show toasts and start activities.
            if (result == null)
                applyDownloaded(AudioPlayActivity.this);
            else
                Toast.makeText(AudioPlayActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
        }

        /**
         * The system calls this to perform work in the UI thread and delivers the result from doInBackground()
         */
        public void onProgressUpdate(Object[] values) {
            // publishProgress is given a String array, so values arrives as that same array and
            // the cast holds.
            Log.d("ANDRO_ASYNC", ((String[]) values)[0]);
        }

        /**
         * The system calls this to perform work in the UI thread and delivers the result from doInBackground()
         */
        public void onPreExecute() {
            super.onPreExecute();
            // Rebuilds the target as the same file name under downloadDir before the worker
            // starts.
            ringtoneFile = new File(downloadDir, ringtoneFile.getName());
        }
    }

    /**
     * Same transfer as DownloadAndApplyTask but without the apply step: the file stays in
     * downloadDir and only a failure is reported to the user.
     */
    public class DownloadTask extends AsyncTask {
        /**
         * The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute()
         */
        public Object doInBackground(Object[] urls) {
            try {
                URL url = new URL((String) urls[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // total size, used for the progress percentage
                int lenghtOfFile = conexion.getContentLength();

                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                InputStream inputStream = new BufferedInputStream(url.openStream());
                OutputStream outputStream = new FileOutputStream(ringtoneFile);

                byte data[] = new byte[1024];
                long total = 0;
                int count;

                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress(new String[]{"" + (int) ((total * 100) / lenghtOfFile)});
                    outputStream.write(data, 0, count);
                }

                outputStream.flush();
                outputStream.close();
                inputStream.close();

            } catch (Exception e) {
                return e;
            }
            return null;
        }

        /**
         * The system calls this to perform work in the UI thread and delivers the result from doInBackground()
         */
        public void onPostExecute(Object result) {
            // Success is silent; only a returned exception produces a toast.
            if (result != null)
                Toast.makeText(AudioPlayActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
        }

        /**
         * The system calls this to perform work in the UI thread and delivers the result from doInBackground()
         */
        public void onProgressUpdate(Object[] values) {
            Log.d("ANDRO_ASYNC", ((String[]) values)[0]);
        }

        /**
         * The system calls this to perform work in the UI thread and delivers the result from doInBackground()
         */
        public void onPreExecute() {
            super.onPreExecute();
            ringtoneFile = new File(downloadDir, ringtoneFile.getName());
        }
    }

    /**
     * Posts the ringtone id as form field ringtone_id to the download-count endpoint under
     * Config.apiBaseUrl, using the shared AppController queue. The reply's video-status-image
     * message is only logged, and parse and network errors are ignored, so the screen never waits
     * on or depends on this call.
     */
    public void reportDownload(final String s) {
        final String url = Config.apiBaseUrl + "ringtone_download_count";
        StringRequest jsObjRequest = new StringRequest
                (Request.Method.POST, url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.e("meessage", response);
                            JSONObject json = new JSONObject(response.toString());
                            String message = json.getJSONObject("video-status-image").getString("message");
                            Log.e("meessage", message);


                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                // Supplies the POST body, which StringRequest sends form-encoded.
                Map<String, String> params = new HashMap<String, String>();
                params.put("ringtone_id", s);
                return params;
            }
        };

        // Volley delivers the listeners on the main thread once the queue processes the request.
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Releases the shared player on every back navigation, including the one started by the close
     * icon.
     */
    @Override
    public void onBackPressed() {
        if (SongAdapter.mediaPlayer != null)
            SongAdapter.mediaPlayer.release();
        super.onBackPressed();
    }

    /**
     * Registers the downloaded file in the media store and uses it according to actionType:
     * ringtone, alarm, notification sound or share.
     */
    public final void saveAndApply() {
        // The entry is flagged as ringtone, notification and alarm at once and not as music, so it
        // appears in all three system pickers whatever actionType is. SIZE is taken from the
        // downloaded file.
        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.DISPLAY_NAME, ringtoneFile.getName());
        values.put(MediaStore.MediaColumns.TITLE, songTitle);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, songTitle);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        ContentResolver contentResolver = getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // MediaStore refuses to delete an entry that isn't there: a first download has none
        try {
            // Removes any row whose DATA column equals this file's absolute path, so an earlier
            // entry for that path is gone before the new one is inserted; a SecurityException is
            // only logged.
            contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()});
        } catch (SecurityException e) {
            Log.i("ringtoon", e.toString());
        }
        // newUri is what every action below uses: it becomes the default tone or the shared
        // stream.
        Uri newUri = contentResolver.insert(uri, values);
        // MediaStore keeps the entry's file itself and takes no path: the download's bytes go into it
        try (InputStream in = new FileInputStream(ringtoneFile); OutputStream out = contentResolver.openOutputStream(newUri)) {
            // Copies in 8 KB blocks; a failure is logged, and the actions below still run with
            // newUri.
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Log.i("ringtoon", e.toString());
        }

        // actionType 1, 2 and 3 choose TYPE_RINGTONE, TYPE_ALARM and TYPE_NOTIFICATION. Each first
        // needs checkWriteSettings, which may open the settings screen, and reports the outcome
        // with a toast.
        if (actionType == 1) {
            try {
                if (checkWriteSettings()) {
                    Toast.makeText(AudioPlayActivity.this, "Please wait...", Toast.LENGTH_LONG).show();

                    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);

                    Toast.makeText(AudioPlayActivity.this, "Ringtone Set Successfully.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AudioPlayActivity.this, "Allow modify system settings ==> ON ", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.i("ringtoon", e.toString());
                Toast.makeText(AudioPlayActivity.this, "Unable to set as Ringtone ", Toast.LENGTH_SHORT).show();
            }
        } else if (actionType == 2) {
            try {
                if (checkWriteSettings()) {
                    Toast.makeText(AudioPlayActivity.this, "Please wait...", Toast.LENGTH_LONG).show();

                    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, newUri);

                    Toast.makeText(AudioPlayActivity.this, "Alarm Tone Set Successfully.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AudioPlayActivity.this, "Allow modify system settings ==> ON ", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(AudioPlayActivity.this, "Unable to set as Alarm ", Toast.LENGTH_SHORT).show();
            }
        } else if (actionType == 3) {
            try {
                if (checkWriteSettings()) {
                    Toast.makeText(AudioPlayActivity.this, "Please wait...", Toast.LENGTH_LONG).show();

                    RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);


                    Toast.makeText(AudioPlayActivity.this, "Notification Sound Set Successfully.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AudioPlayActivity.this, "Allow modify system settings ==> ON ", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Log.i("ringtoon", e.toString());
                Toast.makeText(AudioPlayActivity.this, "Unable to set as Notification ", Toast.LENGTH_SHORT).show();
            }

        } else if (actionType == 4) {
            // actionType 4 hands the MediaStore URI, not the file path, to a chooser, so the
            // receiving app reads the entry through the content resolver.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("audio/mpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, newUri);
            startActivity(Intent.createChooser(shareIntent, "Share songs..."));
        }
    }

    /**
     * Every caller sets actionType, songTitle and ringtoneFile first. saveAndApply reads them only
     * after the download ends, so they must stay unchanged until then.
     */
    public final void downloadFile(String url) {
        new DownloadAndApplyTask().execute(url);
    }

    /**
     * Static entry point used by DownloadAndApplyTask.onPostExecute to reach saveAndApply on the
     * given instance.
     */
    public static void applyDownloaded(AudioPlayActivity instance) {
        instance.saveAndApply();
    }

}
