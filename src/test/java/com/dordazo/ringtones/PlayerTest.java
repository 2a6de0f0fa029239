package com.dordazo.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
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
import com.ringtones.core.adapters.SongAdapter;
import com.ringtones.core.models.Song;
import com.ringtones.core.storage.FavoritesStore;
import com.ringtones.core.utils.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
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
        String json = new String(new URL(Config.apiBaseUrl + "get_search_ringtone?search=" + Uri.encode(title))
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        return new org.json.JSONObject(json).getJSONArray("video-status-image").getJSONObject(0).getInt("downloads");
    }

    /** Lets the app write system settings, as the user's "modify system settings" switch does. */
    public static void allowWriteSettings() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /** Clicks the item of the popup menu that the player's menu icon shows. */
    public static void chooseMenuItem(AudioPlayActivity player, int itemId) {
        player.menuIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void experiment() throws Exception {
        grantStorage();
        allowWriteSettings();
        System.out.println("DBG canWrite " + Settings.System.canWrite(RuntimeEnvironment.getApplication()));
        AudioPlayActivity player = openPlayer(2);
        player.setAsRingtoneIcon.performClick();
        player.layoutRingtone.performClick();
        waitFor(() -> RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE) != null);
        System.out.println("DBG uri " + RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE) + " " + ShadowToast.getTextOfLatestToast() + " " + backendCount("Digital Beep"));
        chooseMenuItem(player, R.id.menu_add_fav);
        System.out.println("DBG fav " + new FavoritesStore().getFavorites(player).size());
    }
}
