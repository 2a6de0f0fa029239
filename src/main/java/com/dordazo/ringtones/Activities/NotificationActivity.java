/*
 * Shows a list of notifications fetched from the server. onCreate sets up a vertical RecyclerView
 * behind a shimmer placeholder. It then either shows the error layout when offline or calls
 * loadNotifications. loadNotifications sends a Volley GET through the shared AppController queue
 * and parses the 'video-status-image' array into NotificationItem entries. It then swaps the
 * shimmer for the list, or shows the error layout on a network or JSON error. The reload button
 * calls loadNotifications again.
 */
package com.dordazo.ringtones.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyLog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.developenish.bestringtones3310.R;
import com.dordazo.ringtones.ClickCounter;
import com.dordazo.ringtones.Utilities.AppController;
import com.dordazo.ringtones.adapters.NotificationAdapter;
import com.dordazo.ringtones.config.AppConfig;
import com.dordazo.ringtones.models.NotificationItem;
import com.dordazo.ringtones.network.NetworkHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {

    /**
     * Backing list handed to each new NotificationAdapter; its contents persist for the activity's
     * lifetime.
     */
    public ArrayList<NotificationItem> notifications = new ArrayList<>();
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.Adapter adapter;
    public RecyclerView notificationList;
    public NetworkHelper networkHelper;
    public LinearLayout errorLayout;
    public Button reloadButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        networkHelper = new NetworkHelper(this);
        notificationList = (RecyclerView) findViewById(R.id.notificationrv);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        notificationList.setLayoutManager(layoutManager);
        errorLayout = (LinearLayout) findViewById(R.id.layoutError);
        reloadButton = (Button) findViewById(R.id.btnReload);
        // The shimmer stands in for the list while a load is pending; loadNotifications resets the
        // same state on every call.
        findViewById(R.id.shimmerNoti).setVisibility(View.VISIBLE);
        notificationList.setVisibility(View.GONE);


        // Up navigation is routed to onBackPressed by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Notifications");
        if (!networkHelper.isConnected()) {
            errorLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.shimmerNoti).setVisibility(View.GONE);
            Toast.makeText(this, "Please Check Your Internet Connection...", Toast.LENGTH_SHORT).show();
        } else {
            loadNotifications();
        }
        // Retries without a connectivity check; an offline retry ends in the Volley error
        // listener, which brings the error layout back.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SplashActivity.disablefor1sec(reloadButton);
                ClickCounter.registerClick(NotificationActivity.this);
                loadNotifications();
            }
        });
    }

    public void loadNotifications() {
        // Resets to the loading state first, so a reload from the error layout hides it and shows
        // the shimmer again.
        notificationList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        findViewById(R.id.shimmerNoti).setVisibility(View.VISIBLE);

        // Volley delivers both listeners on the main thread, so they can update views directly.
        Request stringRequest = new StringRequest(Request.Method.GET, AppConfig.baseUrl + "get_All_notification?" +
                "api_key=YOUR_API_KEY", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String jsonString = response;
                Log.e("RESPONSE", jsonString);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonString);
                    JSONArray jsonArray;
                    jsonArray = jsonObject.getJSONArray("video-status-image");
                    // The list is not cleared first, so each successful load appends to the items
                    // from earlier loads. Each item rebuilds the adapter and schedules a reveal
                    // one second later. An empty array shows the empty list at once instead of leaving it
                    // hidden.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getInt and getString throw JSONException when a key is missing or has
                        // the wrong type. That ends the loop and shows the error layout, while
                        // items added before the bad one stay in the list.
                        JSONObject oneObject = jsonArray.getJSONObject(i);
                        // Pulling items from the array
                        String id = oneObject.getInt("id") + "";
                        String date = oneObject.getString("date");
                        String msg = oneObject.getString("msg");
                        String image = oneObject.getString("image");
                        String url = oneObject.getString("url");
                        errorLayout.setVisibility(View.GONE);


                        notifications.add(new NotificationItem(id, date, msg, image, url));

                        adapter = new NotificationAdapter(NotificationActivity.this,
                                notifications);


                        notificationList.setAdapter(adapter);
                        // With n items, n runnables are posted, all firing about one second after
                        // parsing; the first one reveals the list and the rest repeat the same
                        // calls.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.shimmerNoti).setVisibility(View.GONE);
                                notificationList.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                        }, 1000);
                    }
                    if (jsonArray.length() == 0) {
                        findViewById(R.id.shimmerNoti).setVisibility(View.GONE);
                        notificationList.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // On malformed JSON the error view replaces the shimmer, so reload can retry.
                    e.printStackTrace();
                    errorLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.shimmerNoti).setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("tagg", "Error: " + error.getMessage());
                // error.getMessage() is shown in the toast as it is.
                Toast.makeText(NotificationActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                errorLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.shimmerNoti).setVisibility(View.GONE);
            }
        });
        // 5000 ms initial timeout, one retry, backoff multiplier 1.0: the retry's timeout becomes
        // 5000 + 5000 × 1.0 = 10000 ms, so an unresponsive server fails after about 15 seconds in
        // total.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
