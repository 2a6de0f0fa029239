/*
 * Robolectric tests of the favourites, downloads, about and notifications screens. The
 * notifications tests also cover no network, a failed request with reload, and empty or malformed
 * answers. The app calls a local HTTP backend on port 8089 held in the inherited backend field;
 * some tests stop it or swap in a bare HttpServer on the same port.
 */
package com.dordazo.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.developenish.bestringtones3310.R;
import com.dordazo.ringtones.Activities.AudioPlayActivity;
import com.dordazo.ringtones.Activities.DownloadActivity;
import com.dordazo.ringtones.Activities.FavScrollingActivity;
import com.dordazo.ringtones.Activities.NotificationActivity;
import com.dordazo.ringtones.Activities.SettingsActivity;
import com.ringtones.core.adapters.SongAdapter;
import com.ringtones.core.storage.FavoritesStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Paths;

import backend.RingtoneBackend;

public class ScreensTest extends AppTest {

    @Test
    public void favouritesListTheSavedOnesAndTheirPlayerRemovesThem() throws Exception {
        grantStorage();
        // Saves Digital Beep as a favourite through the player's heart, so the favourites screen
        // has one entry.
        openPlayer(2).favoriteIcon.performClick();
        FavScrollingActivity favorites = Robolectric.buildActivity(FavScrollingActivity.class).setup().get();
        RecyclerView list = favorites.favoriteList;
        // The list is filled asynchronously, so the test waits for the first row to be bound.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Digital Beep", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.titletv)).getText());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(favorites).getNextStartedActivity();
        // Type 2 tells the player that it was opened from the favourites list.
        assertEquals(2, open.getIntExtra("type", 0));
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class, open).setup().get();
        waitFor(() -> player.picker.getAdapter() != null);
        // Opened from favourites, the add-favourite menu item removes the entry, returns to the
        // favourites screen and finishes the player.
        PlayerTest.chooseMenuItem(player, R.id.menu_add_fav);
        assertEquals(FavScrollingActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
        assertTrue(new FavoritesStore().getFavorites(player).isEmpty());
        FavScrollingActivity after = Robolectric.buildActivity(FavScrollingActivity.class).setup().get();
        // A fresh favourites screen reads the store again and finds nothing.
        assertEquals(0, after.favoriteList.getAdapter().getItemCount());
    }

    @Test
    public void theMenuDownloadIsCountedListedInDownloadsAndPlays() throws Exception {
        grantStorage();
        AudioPlayActivity player = openPlayer(2);
        int count = PlayerTest.backendCount("Digital Beep");
        PlayerTest.chooseMenuItem(player, R.id.menu_download);
        File file = new File(player.downloadDir, "Digital Beep.mp3");
        // The download counts only once both the file has reached its full expected length and the
        // backend counter has risen by one.
        waitFor(() -> file.length() == 2444 && PlayerTest.backendCount("Digital Beep") == count + 1);

        // The local file path is registered with the shadow player, so the downloads row can play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView list = downloads.findViewById(R.id.list);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Each row is itself a TextView showing the file name, extension included.
        assertEquals("Digital Beep.mp3", ((TextView) row).getText());
        row.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(SongAdapter.mediaPlayer).getState());
        // A second tap stops playback and clears SongAdapter.mediaPlayer, the same static used by
        // the player screen.
        row.performClick();
        assertNull(SongAdapter.mediaPlayer);
    }

    @Test
    public void aboutShowsTheAppAndItsText() {
        SettingsActivity about = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(about.getString(R.string.about_text), ((TextView) about.findViewById(R.id.abouttv)).getText().toString());
        assertEquals("About us", about.getTitle().toString());
    }

    @Test
    public void notificationsAreListedAndOpenTheirUrl() throws Exception {
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Both conditions are needed: the list becomes visible before its first row is bound.
        waitFor(() -> screen.notificationList.getVisibility() == View.VISIBLE
                && screen.notificationList.findViewHolderForAdapterPosition(0) != null);
        // The backend's notification data holds three entries.
        assertEquals(3, screen.notifications.size());
        View row = screen.notificationList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("New ringtones added this week", ((TextView) row.findViewById(R.id.msgtv)).getText());
        row.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Tapping a row opens that notification's URL as intent data.
        assertEquals("https://www.example.com/new-ringtones", open.getDataString());
        // Up navigation finishes the screen.
        screen.onSupportNavigateUp();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineNotificationsShowTheErrorAndSendNothing() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen take the offline path before any request.
        shadowOf(manager).setActiveNetworkInfo(null);
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.errorLayout.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.shimmerNoti).getVisibility());
        assertEquals("Please Check Your Internet Connection...", ShadowToast.getTextOfLatestToast());
        // Real time and two seconds of looper time give any background request a chance to land;
        // an empty list shows that none was sent.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(screen.notifications.isEmpty());
    }

    @Test
    public void aFailedRequestShowsTheErrorAndReloadTriesAgain() throws Exception {
        // The server is stopped before the screen opens, so its first request fails.
        backend.stop(0);
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        waitFor(() -> screen.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.shimmerNoti).getVisibility());
        // A new backend on the same port with the same data lets the reload succeed.
        backend = RingtoneBackend.start(8089, Paths.get("stubs/backend/data"));
        screen.reloadButton.performClick();
        waitFor(() -> screen.notificationList.getVisibility() == View.VISIBLE);
        assertEquals(3, screen.notifications.size());
        // A successful reload hides the error again.
        assertEquals(View.GONE, screen.errorLayout.getVisibility());
    }

    @Test
    public void anEmptyAnswerEndsTheLoadingAndAMalformedOneShowsTheError() throws Exception {
        // A one-element array lets the handler lambda see the body change between the two screens.
        String[] answer = {"{\"video-status-image\": []}"};
        backend.stop(0);
        // Replaces the backend with a bare server that answers every path with answer[0].
        backend = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        backend.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes();
            // The length is given up front, so the body is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        backend.start();
        NotificationActivity empty = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // An empty array counts as success: the list shows with no rows, and neither shimmer nor
        // error remains.
        waitFor(() -> empty.notificationList.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.shimmerNoti).getVisibility());
        assertEquals(View.GONE, empty.errorLayout.getVisibility());
        // An entry with only an id is expected to fail parsing, which shows the error and leaves
        // notifications empty.
        answer[0] = "{\"video-status-image\": [{\"id\": 1}]}";
        NotificationActivity malformed = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        waitFor(() -> malformed.errorLayout.getVisibility() == View.VISIBLE);
        assertTrue(malformed.notifications.isEmpty());
        assertEquals(View.GONE, malformed.findViewById(R.id.shimmerNoti).getVisibility());
    }
}
