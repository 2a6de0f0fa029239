/*
 * Main screen of the app. On creation it checks storage access and asks for it when needed, starts
 * a background lookup of the store listing, and places a banner ad. It then wires the toolbar
 * search, the drawer entries and the share and rate actions, and shows HomeFragment in the
 * container. Connectivity decides whether a GoogleApiClient with the AppInvite API is built or the
 * error layout is shown. The reload button retries that build, and onStart and onStop connect and
 * disconnect whichever client exists. Back opens a rating dialog instead of leaving.
 */
package com.dordazo.ringtones.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import org.jsoup.Jsoup;

import com.developenish.bestringtones3310.R;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dordazo.ringtones.ClickCounter;
import com.dordazo.ringtones.config.AppConfig;
import com.dordazo.ringtones.config.UserSession;
import com.dordazo.ringtones.fragments.HomeFragment;
import com.dordazo.ringtones.network.NetworkHelper;
import com.google.android.gms.appinvite.AppInvite;
import org.jsoup.Connection;
import org.jsoup.helper.Validate;

import java.io.File;
import java.io.IOException;

/**
 * Implements OnConnectionFailedListener because enableAutoManage takes this activity as the
 * failure listener; the callback below is empty, so failed connections produce no feedback.
 */
public class HomeActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    public static int pageIndex = 0;
    public static int selectedPosition;
    /**
     * Static so it can be reached without an instance; assigned from R.id.linearlayout in
     * onCreate.
     */
    public static LinearLayout contentLayout;
    /**
     * Set in onCreate before the permission request and read by requestStoragePermissions for its
     * toast; being static, it points at the most recently created HomeActivity.
     */
    public static Activity currentActivity;
    public GoogleApiClient googleApiClient;
    public ImageView searchButton, backButton, searchVideoButton, drawerOpenIcon;
    public RelativeLayout homeSearchLayout, searchLayout;
    public LinearLayout homeLayout, favoritesLayout, downloadLayout, shareLayout, rateLayout,
            notificationLayout, aboutUsLayout, errorLayout;
    public ActionBarDrawerToggle drawerToggle;
    public TextView titleText, appNameText;
    public EditText searchBox;
    public Button reloadButton;
    public Toolbar toolbar;
    /**
     * True while the search bar layout is shown in place of the title layout; the search button
     * only swaps layouts when it is false, and the back button and a submitted search reset it.
     */
    public boolean isSearchOpen = false;
    public DrawerLayout drawerLayout;
    public UserSession userSession;

    /**
     * Uses whichever view currently has focus; the search button calls this right after
     * requestFocus on the search box, so that box receives the keyboard. SHOW_IMPLICIT makes it a
     * request the input method may decline.
     */
    public static void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();


        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        currentActivity = this;
        // Runtime permissions exist from API 23 onward, so only there is the grant checked.
        // ensureStorageFolder creates the folder when access is already granted; otherwise the
        // system prompt is requested and its answer arrives in onRequestPermissionsResult.
        if (android.os.Build.VERSION.SDK_INT > 22) {
            if (!ensureStorageFolder(this)) {
                requestStoragePermissions(this);
            }

        }
        errorLayout = (LinearLayout) findViewById(R.id.layoutError);
        reloadButton = (Button) findViewById(R.id.btnReload);
        rateLayout = (LinearLayout) findViewById(R.id.rate);
        shareLayout = (LinearLayout) findViewById(R.id.share);


        // The lookup runs in the background and onPostExecute logs its result, so setup
        // carries on either way.
        LatestVersionTask latestVersionTask = new LatestVersionTask();
        latestVersionTask.execute();

        Log.e("SplashActivity", "" + AppConfig.useAdMob);
        // AppConfig.useAdMob selects the ad network: true puts an AdMob smart banner into
        // ad_layout, false a 50 dp Facebook Audience Network banner. Each branch catches its own
        // exceptions, so an ad failure only prints a stack trace and the rest of setup still runs.
        if (AppConfig.useAdMob) {
            try {
                LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
                com.google.android.gms.ads.AdView mAdView = new com.google.android.gms.ads.AdView(this);
                mAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                mAdView.setAdUnitId(AppConfig.adMobBannerId);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                adLayout.addView(mAdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
            Log.e("bannerad", AppConfig.facebookBannerId);
            try {
                AdView adView = new AdView(this, AppConfig.facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                adLayout.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Created before the static UserSession.getUserId is read on the next line; the favorites
        // entry reads the same id later.
        userSession = new UserSession(this);
        Log.e("UserId", UserSession.getUserId() + "");

        getIntent().getIntExtra("wallpapertype", 0);


        notificationLayout = (LinearLayout) findViewById(R.id.notificationll);
        contentLayout = (LinearLayout) findViewById(R.id.linearlayout);
        titleText = (TextView) findViewById(R.id.applicationtitletv);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerOpenIcon = (ImageView) findViewById(R.id.draweropenicon);
        aboutUsLayout = (LinearLayout) findViewById(R.id.aboutusll);

        favoritesLayout = (LinearLayout) findViewById(R.id.favoritesll);
        homeLayout = (LinearLayout) findViewById(R.id.home);
        downloadLayout = (LinearLayout) findViewById(R.id.download);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        appNameText = (TextView) findViewById(R.id.app_name_str);
        appNameText.setText(""
                + getResources().getString(R.string.app_name));
        homeSearchLayout = (RelativeLayout) findViewById(R.id.rel1);
        searchLayout = (RelativeLayout) findViewById(R.id.rel2);
        searchButton = (ImageView) findViewById(R.id.searchbutton);
        backButton = (ImageView) findViewById(R.id.mBackButton);
        searchVideoButton = (ImageView) findViewById(R.id.mSearchVideo);
        searchBox = (EditText) findViewById(R.id.mSearchBoxView);

        // The screen starts in title mode: the home layout is visible and the search bar is
        // hidden.
        homeSearchLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        // Swaps to the search bar only while it is closed, but always refocuses the box and asks
        // for the keyboard, so a repeated tap just brings the keyboard back.
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ClickCounter.registerClick(HomeActivity.this);
                SplashActivity.disablefor1sec(searchButton);
                if (!isSearchOpen) {
                    homeSearchLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    isSearchOpen = true;
                }
                searchBox.requestFocus();
                showKeyboard(HomeActivity.this);
            }

        });

        // Reverses the search button: hides the keyboard first while the box still has focus, then
        // shows the title layout again and clears isSearchOpen.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SplashActivity.disablefor1sec(backButton);
                ClickCounter.registerClick(HomeActivity.this);
                hideKeyboard(HomeActivity.this);
                homeSearchLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                isSearchOpen = false;

            }
        });


        // Like the other drawer entries, closes the left drawer before starting the target
        // activity, so the drawer is shut when the user returns.
        notificationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SplashActivity.disablefor1sec(notificationLayout);
                drawerLayout.closeDrawer(Gravity.LEFT);
                ClickCounter.registerClick(HomeActivity.this);

                Intent intent = new Intent(HomeActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SplashActivity.disablefor1sec(downloadLayout);
                drawerLayout.closeDrawer(Gravity.LEFT);
                ClickCounter.registerClick(HomeActivity.this);

                Intent intent = new Intent(HomeActivity.this, DownloadActivity.class);
                startActivity(intent);
            }
        });

        // Acts only on the keyboard's search key; other actions fall through. Returning false also
        // leaves the event to default handling. The text is passed as the 'searchstring' extra,
        // the same key the search icon uses below.
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {               //Soft Key Search Query
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ClickCounter.registerClick(HomeActivity.this);
                    hideKeyboard(HomeActivity.this);
                    String searchString = searchBox.getText().toString();
                    if (searchString == null || searchString.equalsIgnoreCase(" ")) {

                    } else {
                        isSearchOpen = false;
                        Intent startSearchIntent = new Intent(HomeActivity.this, SearchActivity.class);
                        startSearchIntent.putExtra("searchstring", searchString);
                        startActivity(startSearchIntent);
                    }
                }
                return false;
            }
        });


        // Same flow as the keyboard search action, started from the toolbar icon; keep both in
        // step if the extra key or the target activity changes.
        searchVideoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SplashActivity.disablefor1sec(searchVideoButton);
                ClickCounter.registerClick(HomeActivity.this);
                hideKeyboard(HomeActivity.this);
                String searchString = searchBox.getText().toString();
                if (searchString == null || searchString.equalsIgnoreCase(" ")) {

                } else {
                    isSearchOpen = false;
                    Intent startSearchIntent = new Intent(HomeActivity.this, SearchActivity.class);
                    startSearchIntent.putExtra("searchstring", searchString);
                    startActivity(startSearchIntent);
                }


            }
        });


        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {


            }
        });

        // Re-checks connectivity on each tap. When online it hides the error layout and builds the
        // GoogleApiClient that onCreate skipped while offline; otherwise it only shows the toast.
        // enableAutoManage ties the client's connection to this activity's lifecycle.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (new NetworkHelper(HomeActivity.this).isConnected()) {
                    errorLayout.setVisibility(View.GONE);
                    googleApiClient = new GoogleApiClient.Builder(HomeActivity.this)
                            .enableAutoManage(HomeActivity.this, HomeActivity.this)
                            .addApi(AppInvite.API)
                            .build();
                } else {

                    Toast.makeText(HomeActivity.this, "Please Check Your Internet Connection...", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Offline at launch shows the error layout and leaves googleApiClient null, which onStart
        // and onStop check for; online builds the client right away.
        if (!new NetworkHelper(this).isConnected()) {
            errorLayout.setVisibility(View.VISIBLE);

            Toast.makeText(this, "Please Check Your Internet Connection...", Toast.LENGTH_SHORT).show();
        } else {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(AppInvite.API)
                    .build();
        }
        titleText.setText(getString(R.string.app_name));
        // HomeFragment is placed in the container regardless of the connectivity branch above.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        HomeFragment homeFragment = new HomeFragment();
        // adds the home fragment to the container as a replace operation
        ft.replace(R.id.container, homeFragment);
        ft.commit();

        // Registering the toggle as drawer listener lets its indicator follow the drawer as it
        // opens and closes.
        setupDrawerToggle();
        drawerLayout.setDrawerListener(drawerToggle);
        // Every tap builds a fresh toggle and then registers it before the call
        // below.
        drawerOpenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SplashActivity.disablefor1sec(drawerOpenIcon);
                ClickCounter.registerClick(HomeActivity.this);
                setupDrawerToggle();
                drawerLayout.setDrawerListener(drawerToggle);


                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });


        // Makes the toolbar act as this activity's action bar.
        setSupportActionBar(toolbar);


        // Restores the title and search icon and swaps in a fresh HomeFragment, replacing whatever
        // the container held; each tap creates a new instance rather than reusing the one from
        // onCreate.
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                SplashActivity.disablefor1sec(homeLayout);
                ClickCounter.registerClick(HomeActivity.this);

                titleText.setText(getString(R.string.app_name));
                searchButton.setVisibility(View.VISIBLE);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                HomeFragment homeFragment = new HomeFragment();
                ft.replace(R.id.container, homeFragment);
                ft.commit();

            }
        });


        // UserSession.context is set to this activity just before the static getUserId is read,
        // and the id goes to FavScrollingActivity as a string under 'userid'.
        favoritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawer(Gravity.LEFT);
                ClickCounter.registerClick(HomeActivity.this);
                SplashActivity.disablefor1sec(favoritesLayout);
                Intent intent = new Intent(HomeActivity.this, FavScrollingActivity.class);
                UserSession.context = HomeActivity.this;
                intent.putExtra("userid", UserSession.getUserId() + "");
                startActivity(intent);

            }
        });
        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                drawerLayout.closeDrawer(Gravity.LEFT);
                SplashActivity.disablefor1sec(aboutUsLayout);
                ClickCounter.registerClick(HomeActivity.this);
                Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });

        // Sends a plain-text ACTION_SEND with the app name as subject and a message ending in the
        // store listing link built from getPackageName(), through a 'Share via' chooser. Any
        // exception is swallowed, so a failure leaves the tap with no visible effect.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickCounter.registerClick(HomeActivity.this);
                try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            getString(R.string.app_name));
                    String shareMessage = "\nLet me recommend you this application\n";
                    shareMessage = shareMessage + "\n" + "https://play.google.com/store/apps/details?id="
                            + getPackageName();
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            shareMessage);
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                } catch (Exception e) {
                }
            }
        });

        // Opens the store listing for this package through a chooser that has
        // FLAG_ACTIVITY_NEW_TASK set; the back-press dialog builds the same intent.
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickCounter.registerClick(HomeActivity.this);
                Intent rateIntent = Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + getPackageName())), "Share via");
                rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(rateIntent);
            }
        });
    }


    // Creates the drawer toggle and syncs its indicator with the current drawer state
    public void setupDrawerToggle() {
        // Both string arguments are the app name, used as the open and close descriptions. Each
        // call replaces the field with a new instance, so the listener registered afterwards must
        // be this fresh one.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);

        drawerToggle.syncState();
    }

    /**
     * Returns false as soon as WRITE_EXTERNAL_STORAGE is not granted, touching no files. With the
     * grant it creates the AppConfig.folderName directory under the external storage root if
     * absent. It returns true whenever permission is granted, whether or not the directory already
     * existed.
     */
    public static boolean ensureStorageFolder(Activity v) {

        int permissionCheck = ContextCompat
                .checkSelfPermission(v, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            return false;

        } else {
            File direct = new File(Environment.getExternalStorageDirectory()
                    + File.separator + AppConfig.folderName);
            if (!direct.exists()) {
                direct.mkdirs();
            }
            return true;

        }

    }

    /**
     * Falls back to a new unattached View when nothing has focus, so getWindowToken is never
     * called on null; flag 0 hides the keyboard without extra conditions.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View f = activity.getCurrentFocus();
        if (null == f) f = new View(activity);
        imm.hideSoftInputFromWindow(f.getWindowToken(), 0);
    }

    /**
     * Asks for write and read external storage together under request code 101, which
     * onRequestPermissionsResult matches. The toast uses the static currentActivity rather than
     * the argument, so currentActivity must already be set, as onCreate does before calling this.
     */
    public static void requestStoragePermissions(Activity activity) {

        Toast.makeText(currentActivity, "Permission needed to manage songs", Toast.LENGTH_SHORT).show();

        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 101);


    }

    /**
     * Required by OnConnectionFailedListener; left empty.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    /**
     * super is never called, so back does not close the activity. Instead a dialog is posted to
     * run 10 ms later: 'not now' closes the app and 'yes' opens the store listing chooser.
     */
    @Override
    public void onBackPressed() {

        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                final Dialog dialog = new Dialog(HomeActivity.this);
                dialog.setContentView(R.layout.custom);
                dialog.setTitle(R.string.app_name);
                final TextView tv = (TextView) dialog.findViewById(R.id.tv_dialog_not_now);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SplashActivity.disablefor1sec(tv);
                        // finishAffinity runs before dismiss and finishes this activity together
                        // with those below it in the task that share its affinity.
                        finishAffinity();
                        dialog.dismiss();
                    }
                });

                final TextView tvYes = (TextView) dialog.findViewById(R.id.tv_dialog_yes_sure);
                tvYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SplashActivity.disablefor1sec(tvYes);
                        Intent rateIntent = Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + getPackageName())), "Share via");
                        rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        handler.removeCallbacksAndMessages(null);
                        startActivity(rateIntent);

                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        }, 10);

    }

    /**
     * Handles only code 101 from requestStoragePermissions; any other code goes to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            case 101: {
                // An empty result array means the request was cancelled or interrupted, so nothing
                // is done.
                if (grantResults.length == 0) {
                    return;
                }
                // Only the first entry, the write permission, is checked; on grant the app folder
                // is created just as ensureStorageFolder does.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    File direct = new File(Environment.getExternalStorageDirectory()
                            + File.separator + AppConfig.folderName);
                    if (!direct.exists()) {
                        direct.mkdirs();
                    }

                } else {
                    // shouldShowRequestPermissionRationale returns false once the user has chosen
                    // not to be asked again. In that case a non-cancelable dialog offers this
                    // app's details page in system settings. When it returns true nothing is
                    // shown, and the next onCreate asks again.
                    boolean showRationale = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    }
                    if (showRationale) {

                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle("Permissions Required")
                                .setMessage(
                                        "You have forcefully denied some of the required permissions " +
                                                "for this action. Please open settings, go to permissions and allow them.")
                                .setPositiveButton("Settings",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The 'package' URI built from getPackageName()
                                                // targets this app's own settings page; NEW_TASK
                                                // opens it in a separate task.
                                                Intent i = new Intent(
                                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                        Uri.fromParts("package", getPackageName(), null));
                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(i);

                                            }
                                        })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();

                    }
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    @Override
    public void onRestart() {
        super.onRestart();

    }

    @Override
    public void onStart() {

        super.onStart();
        // Connects only if a client was built, that is, the device was online at launch or a
        // reload succeeded.
        if (googleApiClient != null) {
            googleApiClient.connect();

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Checks for a live connection first, so an offline launch or a failed connection skips
        // both calls; stopAutoManage detaches the lifecycle management before the explicit
        // disconnect.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.stopAutoManage(this);
            googleApiClient.disconnect();

        }
    }

    /**
     * Fetches the app's store page with Jsoup off the main thread and extracts one text node
     * through a positional CSS selector; the result is only logged.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public class LatestVersionTask extends AsyncTask<String, String, String> {
        /**
         * Stays null unless the selector matched.
         */
        public String version;

        @Override
        public String doInBackground(String... strings) {
            try {
                // The hl=en parameter requests the English page.
                Connection connection = Jsoup.connect("https://play.google.com/store/apps/details?id="
                        + getPackageName() + "&hl=en");

                String userAgent = "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6";

                // 30000 ms, that is 30 seconds, for the request.
                connection.timeout(30000);

                Validate.notNull(userAgent, "User agent must not be null");
                connection.header("User-Agent", userAgent);
                String referrer = "http://www.google.com";
                Validate.notNull(referrer, "Referrer must not be null");
                connection.header("Referer", referrer);
                // first() returns null when the page has no element at that path, so ownText
                // throws a NullPointerException that the RuntimeException branch catches. With a
                // match, ownText returns only the element's direct text, not its children's.
                version = connection.get().select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)").first().ownText();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // Stays null if an exception was caught.
            return version;
        }

        @Override
        public void onPostExecute(String versionValue) {
            // versionValue is null when the lookup failed, which logs as 'null dvcx'.
            Log.e("versionn", versionValue + " dvcx");
        }
    }
}
