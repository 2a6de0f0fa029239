/*
 * Robolectric tests of AudioPlayActivity: browsing with the picker, leaving when the list is
 * empty, streaming playback, setting a download as ringtone, alarm or notification sound, sharing,
 * favourites and storage-permission prompts. Three helpers are shared with other tests.
 * backendCount queries the backend's search so a test can watch a download counter rise,
 * denyWriteSettings switches off the settings permission, and chooseMenuItem drives the popup
 * menu. Tests write static player state, such as songList, hasExtraItem and
 * SongAdapter.mediaPlayer, directly and read it back.
 */
package com.dordazo.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.developenish.bestringtones3310.R;
import com.dordazo.ringtones.Activities.AudioPlayActivity;
import com.dordazo.ringtones.Activities.SplashActivity;
import com.ringtones.core.adapters.RingtoneListAdapter;
import com.ringtones.core.adapters.SongAdapter;
import com.ringtones.core.storage.FavoritesStore;
import com.ringtones.core.utils.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class PlayerTest extends AppTest {

    /** The backend stand-in's download count for a ringtone, read through its search. */
    public static int backendCount(String title) throws Exception {
        // Uri.encode turns the space in "Digital Beep" into %20, so titles with spaces form a
        // valid query.
        String json = new String(new URL(Config.apiBaseUrl + "get_search_ringtone?search=" + Uri.encode(title))
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Takes the first entry of the "video-status-image" array, so the title must match that
        // ringtone first; an empty result throws.
        return new org.json.JSONObject(json).getJSONArray("video-status-image").getJSONObject(0).getInt("downloads");
    }

    /** Turns the app's "modify system settings" switch off. */
    public static void denyWriteSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the WRITE_SETTINGS app op to MODE_ERRORED for this app's uid and package through
        // the shadow AppOpsManager; setAsWithoutTheSettingsSwitchOpensItsScreen depends on it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    /** Clicks the item of the popup menu that the player's menu icon shows. */
    public static void chooseMenuItem(AudioPlayActivity player, int itemId) {
        player.menuIcon.performClick();
        // The popup is shown through the main looper, so it must be idled before the latest popup
        // window can be read.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        // Every item whose id matches is clicked; if none matches, nothing is clicked and no error
        // is raised.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, 0);
            }
        }
        // Idles again so the click handlers posted to the main looper run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browsingFollowsThePickerAndShowsEveryFifthAsAnAdvertisement() throws Exception {
        AudioPlayActivity player = openPlayer(2);
        assertEquals("Digital Beep", player.nameText.getText().toString());
        // Offsets are taken from the current item rather than from 2, so they hold wherever the
        // picker's adapter positions begin.
        int current = player.picker.getCurrentItem();
        player.picker.scrollToPosition(current + 1);
        waitFor(() -> player.nameText.getText().toString().equals("Old Phone"));
        assertEquals("16", player.downloadText.getText().toString());
        player.picker.scrollToPosition(current + 3);
        // Three steps on lands on an advertisement slot, which hides the bottom bar and the menu
        // icon.
        waitFor(() -> player.nameText.getText().toString().equals("Advertisement"));
        assertEquals(View.GONE, player.bottomLayout.getVisibility());
        assertEquals(View.GONE, player.menuIcon.getVisibility());
        player.picker.scrollToPosition(current - 2);
        waitFor(() -> player.nameText.getText().toString().equals("Classic Bell"));
        // Going back to a ringtone shows the bottom bar again.
        assertEquals(View.VISIBLE, player.bottomLayout.getVisibility());
    }

    @Test
    public void anEmptyListSendsTheUserToTheSplash() {
        // as after the process was restarted on the player
        AudioPlayActivity.songList.clear();
        RingtoneListAdapter.hasExtraItem = false;
        // Only create() is run, because the redirect is expected during onCreate.
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class).create().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
        // After 200 ms a second start must not appear, so nothing delayed may launch another
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void playStreamsTheRingtoneUntilTappedAgainOrChanged() throws Exception {
        for (String path : new String[]{"digital_beep.wav", "old_phone.wav"}) {
            // Each streamed file gets a 1000 ms duration and no preparation delay, so the shadow
            // player can accept and prepare its source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Config.fileBaseUrl + path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        AudioPlayActivity player = openPlayer(2);
        SongAdapter.ViewHolder card = (SongAdapter.ViewHolder) player.picker.findViewHolderForAdapterPosition(player.picker.getCurrentItem());
        card.play.performClick();
        // Preparation is asynchronous, so the test waits for STARTED rather than asserting at
        // once.
        waitFor(() -> shadowOf(SongAdapter.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(Config.fileBaseUrl + "digital_beep.wav"), shadowOf(SongAdapter.mediaPlayer).getDataSource());
        // A second tap on the same card stops playback and clears the static player.
        card.play.performClick();
        assertNull(SongAdapter.mediaPlayer);
        card.play.performClick();
        // Moving to the next ringtone must release the player started just before.
        player.picker.scrollToPosition(player.picker.getCurrentItem() + 1);
        waitFor(() -> SongAdapter.mediaPlayer == null);
        ((SongAdapter.ViewHolder) player.picker.findViewHolderForAdapterPosition(player.picker.getCurrentItem())).play.performClick();
        // The reference is kept because closing clears the static field while the released player
        // must still be checked.
        android.media.MediaPlayer playing = SongAdapter.mediaPlayer;
        player.closeIcon.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        assertTrue(player.isFinishing());
    }

    @Test
    public void setAsMakesTheDownloadTheDefaultOfEachKindAndCountsIt() throws Exception {
        grantStorage();
        AudioPlayActivity player = openPlayer(2);
        player.setAsRingtoneIcon.performClick();
        assertEquals(View.VISIBLE, player.layoutAlarm.getVisibility());
        // Each row holds a trigger (a view or a menu id), a RingtoneManager type and the toast
        // expected; the notification case goes through the menu.
        Object[][] kinds = {{player.layoutRingtone, RingtoneManager.TYPE_RINGTONE, "Ringtone Set Successfully."},
                {player.layoutAlarm, RingtoneManager.TYPE_ALARM, "Alarm Tone Set Successfully."},
                {R.id.menu_setasnotification, RingtoneManager.TYPE_NOTIFICATION, "Notification Sound Set Successfully."}};
        // The starting count; each set-as adds one download, so after the three rows it is three
        // higher.
        int count = backendCount("Digital Beep");
        for (Object[] kind : kinds) {
            if (kind[0] instanceof View) {
                ((View) kind[0]).performClick();
            } else {
                chooseMenuItem(player, (Integer) kind[0]);
            }
            // The default is written asynchronously after the download, so the toast is the signal
            // to check it.
            waitFor(() -> kind[2].equals(ShadowToast.getTextOfLatestToast()));
            Uri set = RingtoneManager.getActualDefaultRingtoneUri(player, (Integer) kind[1]);
            // The new default points into the external MediaStore audio table.
            assertTrue(set.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()));
            assertEquals(new File(player.downloadDir, "Digital Beep.mp3").length(),
                    player.getContentResolver().openInputStream(set).readAllBytes().length);
            // Copied into a new local so the lambda captures a value that does not change.
            int counted = ++count;
            waitFor(() -> backendCount("Digital Beep") == counted);
            // Clearing toasts makes each row wait for a toast from its own action.
            ShadowToast.reset();
        }
    }

    @Test
    public void setAsWithoutTheSettingsSwitchOpensItsScreen() throws Exception {
        grantStorage();
        denyWriteSettings();
        AudioPlayActivity player = openPlayer(2);
        player.layoutRingtone.performClick();
        // The expected text includes the trailing space.
        waitFor(() -> "Allow modify system settings ==> ON ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(player).getNextStartedActivity().getAction());
        // Nothing is set while the switch is off, not even after the settings screen is opened.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aFailedDownloadSetsNothing() throws Exception {
        grantStorage();
        AudioPlayActivity player = openPlayer(2);
        // The player has already loaded its list, so only the download fails once the server stops
        // with no delay.
        backend.stop(0);
        player.layoutRingtone.performClick();
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void shareOpensAChooserWithTheMediaStoreEntry() throws Exception {
        grantStorage();
        AudioPlayActivity player = openPlayer(2);
        player.shareIcon.performClick();
        waitFor(() -> shadowOf(player).peekNextStartedActivity() != null);
        // The chooser carries the send intent in EXTRA_INTENT.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must be readable through the content resolver and not empty.
        assertTrue(player.getContentResolver().openInputStream(stream).readAllBytes().length > 0);
    }

    @Test
    public void theHeartAndTheMenuKeepFavourites() throws Exception {
        AudioPlayActivity player = openPlayer(2);
        player.favoriteIcon.performClick();
        // A new FavoritesStore reads the saved list through the context, so entries persist beyond
        // any instance.
        assertEquals("Digital Beep", new FavoritesStore().getFavorites(player).get(0).title);
        // The heart toggles: a second tap removes the entry.
        player.favoriteIcon.performClick();
        assertTrue(new FavoritesStore().getFavorites(player).isEmpty());
        grantStorage();
        chooseMenuItem(player, R.id.menu_add_fav);
        assertEquals(1, new FavoritesStore().getFavorites(player).size());
        // Adding again through the menu is refused with a toast and the count stays 1.
        chooseMenuItem(player, R.id.menu_add_fav);
        assertEquals("Already Added in Collection", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new FavoritesStore().getFavorites(player).size());
    }

    @Test
    public void withoutStoragePermissionEachActionAsksForItFirst() throws Exception {
        AudioPlayActivity player = openPlayer(2);
        // Five triggers, four views and one menu id, each of which needs storage permission first.
        Object[] actions = {player.setAsRingtoneIcon, player.shareIcon, player.layoutRingtone, player.layoutNotification, R.id.menu_download};
        for (Object action : actions) {
            if (action instanceof View) {
                ((View) action).performClick();
            } else {
                chooseMenuItem(player, (Integer) action);
            }
            // The set-as panel stays hidden, so no action goes ahead before permission is granted.
            assertEquals(View.INVISIBLE, player.layoutRingtone.getVisibility());
            // The permission prompt is an activity started for a result, which is answered below.
            ShadowActivity.IntentForResult request = shadowOf(player).getNextStartedActivityForResult();
            // All five actions use request code 101.
            assertEquals(101, shadowOf(player).getLastRequestedPermission().requestCode);
            String[] asked = shadowOf(player).getLastRequestedPermission().requestedPermissions;
            // Both asked permissions are answered with PERMISSION_DENIED, which must lead to the
            // "Permissions Required" dialog.
            shadowOf(player).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Permissions Required", shadowOf(dialog).getTitle().toString());
            dialog.dismiss();
            // Resetting the dialog shadow makes the next round read its own dialog.
            ShadowAlertDialog.reset();
        }
        // After every denial, no download file may exist.
        assertFalse(new File(player.downloadDir, "Digital Beep.mp3").exists());
    }
}
