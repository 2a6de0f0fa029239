/*
 * Base class for the Robolectric tests. Each test gets its own RingtoneBackend HTTP server on port
 * 8089, which is the port in Config's URLs; it serves stubs/backend/data and is stopped after the
 * test. The static helpers follow a user's path. startHome launches HomeActivity and waits for its
 * first page. tapRingtone clicks a home row and captures the intent it starts. openPlayer feeds
 * that intent to AudioPlayActivity. All of them rely on waitFor, because Volley answers on worker
 * threads and posts its results back to the main looper.
 */
package com.dordazo.ringtones;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.developenish.bestringtones3310.R;
import com.dordazo.ringtones.Activities.AudioPlayActivity;
import com.dordazo.ringtones.Activities.HomeActivity;
import com.dordazo.ringtones.fragments.HomeFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.RingtoneBackend;

/** Runs each test against a fresh backend stand-in on the port that Config names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public HttpServer backend;

    @Before
    public void startBackend() throws IOException {
        // Started before each test, so every test reads the same fresh data.
        backend = RingtoneBackend.start(8089, Paths.get("stubs/backend/data"));
    }

    @After
    public void stopBackend() {
        // stop(0) closes the server at once, without waiting for open exchanges, which frees the
        // port for the next test's server.
        backend.stop(0);
    }

    /** Lets the main looper and the app's worker threads run until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds, each advancing the main looper by 50 ms and sleeping 10 ms of real
        // time for worker threads. The condition is checked before each round, so a condition that
        // already holds costs nothing.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // A final check turns a timeout into a failure with a message, not a silent pass.
        assertTrue("condition not met in time", condition.call());
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts the home screen and waits for the first page of its list. */
    public static HomeActivity startHome() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // More than one element means a page arrived: at least one song plus the null footer.
        // Before the response the list is empty.
        waitFor(() -> homeFragment(home).ringtones.size() > 1);
        return home;
    }

    public static HomeFragment homeFragment(HomeActivity home) {
        return (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the home list's item and returns the intent it starts. */
    public static Intent tapRingtone(HomeActivity home, int position) throws Exception {
        RecyclerView list = homeFragment(home).getView().findViewById(R.id.list);
        // Scrolled first because RecyclerView creates holders only for laid-out rows.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
        // call yields the next start.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens the player from the home list, as a user would, on the ringtone at that position. */
    public static AudioPlayActivity openPlayer(int position) throws Exception {
        Intent intent = tapRingtone(startHome(), position);
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
        // Waits until the picker has an adapter and a laid-out view at its current item.
        waitFor(() -> player.picker.getAdapter() != null && player.picker.findViewHolderForAdapterPosition(player.picker.getCurrentItem()) != null);
        return player;
    }
}
