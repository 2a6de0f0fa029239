/*
 * Drives HomeActivity and its neighbouring screens through Robolectric against the backend that
 * AppTest starts. The tests cover the splash hand-off, the storage permission request with its
 * grant and denial paths, offline start and reload, the banner and the version lookup, the drawer
 * rows, search and the exit dialog. Each test builds its own activity and reads toasts, dialogs
 * and started intents through Robolectric shadows. It idles the main looper wherever the code
 * posts work. Tests that tap drawer or search controls call grantStorage first.
 */
package com.dordazo.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.developenish.bestringtones3310.R;
import com.dordazo.ringtones.Activities.DownloadActivity;
import com.dordazo.ringtones.Activities.FavScrollingActivity;
import com.dordazo.ringtones.Activities.HomeActivity;
import com.dordazo.ringtones.Activities.NotificationActivity;
import com.dordazo.ringtones.Activities.SearchActivity;
import com.dordazo.ringtones.Activities.SettingsActivity;
import com.dordazo.ringtones.Activities.SplashActivity;
import com.dordazo.ringtones.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class HomeTest extends AppTest {

    @Test
    public void launcherOpensHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idles exactly the splash delay, so the posted runnable starts home and finishes the
        // splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        HomeActivity home = startHome();
        assertNotNull(homeFragment(home));
    }

    @Test
    public void storagePermissionIsAskedAndGrantCreatesTheFolder() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Without granted storage permission, creating home shows this toast and requests
        // permission with code 101.
        assertEquals("Permission needed to manage songs", ShadowToast.getTextOfLatestToast());
        assertEquals(101, shadowOf(home).getLastRequestedPermission().requestCode);
        File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.folderName);
        // The folder must not exist until the grant arrives.
        assertFalse(folder.exists());
        // Delivered by hand, since Robolectric shows no permission prompt; only the one granted
        // result matters here.
        home.onRequestPermissionsResult(101, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(folder.isDirectory());
    }

    @Test
    public void deniedPermissionOffersTheAppSettings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Consumes any start queued during setup, so the later read returns the intent the dialog
        // starts.
        shadowOf(home).getNextStartedActivity();
        home.onRequestPermissionsResult(101, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permissions Required", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted, so the settings start has happened before the read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: URI points the settings screen at this app's own details page.
        assertEquals("package:" + home.getPackageName(), settings.getDataString());
    }

    @Test
    public void offlineStartShowsTheErrorUntilReloadFindsTheNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so the reload step can restore it.
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();
        // null leaves no active network for the start-up check.
        shadowOf(manager).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.errorLayout.getVisibility());
        assertEquals("Please Check Your Internet Connection...", ShadowToast.getTextOfLatestToast());
        // The API client is built only on a start that finds a network, so it stays null here and
        // appears after the reload.
        assertNull(home.googleApiClient);
        shadowOf(manager).setActiveNetworkInfo(online);
        home.reloadButton.performClick();
        assertEquals(View.GONE, home.errorLayout.getVisibility());
        assertNotNull(home.googleApiClient);
    }

    @Test
    public void startShowsTheBannerAndLogsTheFailedVersionLookup() throws Exception {
        // a stalled network holds the version lookup behind this task
        CountDownLatch network = new CountDownLatch(1);
        AtomicBoolean stalledOut = new AtomicBoolean();
        // AsyncTask.execute runs on the shared serial executor, so this task holds back every
        // later AsyncTask, including the version lookup, until the latch opens. stalledOut becomes
        // true only if the 5 second wait expires.
        AsyncTask.execute(() -> {
            try {
                stalledOut.set(!network.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                stalledOut.set(true);
            }
        });
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // If setup had blocked on the lookup, the stalled task would have timed out first, and
        // this would fail.
        assertFalse("the start waited for the lookup", stalledOut.get());
        // Releases the stalled task so the queued lookup can now run.
        network.countDown();
        LinearLayout ads = home.findViewById(R.id.ad_layout);
        // Config sets useAdMob to false, and the check expects the Facebook banner as the ad
        // layout's first child.
        assertTrue(ads.getChildAt(0) instanceof com.facebook.ads.AdView);
        waitFor(() -> !ShadowLog.getLogsForTag("versionn").isEmpty());
        // The first versionn log line must match this exact failure text.
        assertEquals("null dvcx", ShadowLog.getLogsForTag("versionn").get(0).msg);
        assertNotNull(home.googleApiClient);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        grantStorage();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.drawerOpenIcon.performClick();
        for (int frame = 0; frame < 20; frame++) { // Robolectric draws nothing: run the drawer's animation frames
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            home.drawerLayout.computeScroll();
        }
        // 3 is Gravity.LEFT, the edge this drawer opens from.
        assertTrue(home.drawerLayout.isDrawerOpen(3));
        Fragment first = homeFragment(home);
        home.homeLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping Home replaces the fragment with a new instance instead of keeping the old one.
        assertNotSame(first, homeFragment(home));

        home.favoritesLayout.performClick();
        Intent favorites = shadowOf(home).getNextStartedActivity();
        assertEquals(FavScrollingActivity.class.getName(), favorites.getComponent().getClassName());
        // The favourites intent must carry a user id extra.
        assertNotNull(favorites.getStringExtra("userid"));
        // Pairs of drawer row and the activity its click must start. They are checked one at a
        // time because each getNextStartedActivity call consumes one intent.
        Object[][] items = {{home.downloadLayout, DownloadActivity.class}, {home.notificationLayout, NotificationActivity.class},
                {home.aboutUsLayout, SettingsActivity.class}};
        for (Object[] item : items) {
            ((View) item[0]).performClick();
            assertEquals(((Class<?>) item[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.shareLayout.performClick();
        // Share and rate open a chooser, so the real intent is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with the store link that holds this app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + home.getPackageName()));
        home.rateLayout.performClick();
        Intent rate = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
    }

    @Test
    public void searchBarSwapsInAndStartsTheSearchButNotForOneSpace() {
        grantStorage();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.searchButton.performClick();
        assertEquals(View.VISIBLE, home.searchLayout.getVisibility());
        assertEquals(View.GONE, home.homeSearchLayout.getVisibility());
        // A single space must not start a search, whether through the keyboard action or through
        // the button.
        home.searchBox.setText(" ");
        home.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        home.searchVideoButton.performClick();
        // Neither path started an activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.searchBox.setText("bell");
        home.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("bell", search.getStringExtra("searchstring"));
        // The button repeats the search with the text still in the box.
        home.searchVideoButton.performClick();
        assertEquals("bell", shadowOf(home).getNextStartedActivity().getStringExtra("searchstring"));
        home.backButton.performClick();
        assertEquals(View.GONE, home.searchLayout.getVisibility());
        assertEquals(View.VISIBLE, home.homeSearchLayout.getVisibility());
    }

    @Test
    public void backAsksToRateOrLeave() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        // A short idle lets the posted dialog show before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_dialog_yes_sure).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Choosing to rate keeps the app open; only Not now finishes it.
        assertFalse(home.isFinishing());
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_not_now).performClick();
        assertTrue(home.isFinishing());
    }
}
