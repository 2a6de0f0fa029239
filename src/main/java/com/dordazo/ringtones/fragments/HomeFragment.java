/*
 * Builds the home list and fills it page by page from the backend. While more pages may exist, the
 * last element of ringtones is a null, which the adapter draws as the footer. The scroll listener
 * calls loadPage once that footer is the last visible row and no request is in flight. Each
 * response removes the footer and appends the page. It adds the footer back and advances
 * HomeActivity.pageIndex only when the page had songs, so an empty page ends the paging for good.
 */
package com.dordazo.ringtones.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.developenish.bestringtones3310.R;
import com.dordazo.ringtones.Activities.HomeActivity;
import com.dordazo.ringtones.Utilities.AppController;
import com.dordazo.ringtones.config.AppConfig;
import com.ringtones.core.adapters.RingtoneListAdapter;
import com.ringtones.core.models.Song;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The home list: loads page HomeActivity.pageIndex of ringtones, and the next page when the user
 * reaches the footer at the end of the list.
 */
public class HomeFragment extends Fragment {

    /**
     * The same list object the adapter reads, so every change here must be followed by
     * notifyDataSetChanged.
     */
    public final ArrayList<Song> ringtones = new ArrayList<>();
    public RingtoneListAdapter adapter;
    /**
     * True from the call to loadPage until its response or error arrives; while true, scrolling
     * cannot send a second request for the same page.
     */
    public boolean loading;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ringtone_list, container, false);
        RecyclerView ringtoneList = view.findViewById(R.id.list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        ringtoneList.setLayoutManager(layoutManager);
        adapter = new RingtoneListAdapter(getActivity(), ringtones, 1);
        ringtoneList.setAdapter(adapter);
        ringtoneList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int last = ringtones.size() - 1;
                // The check fires only when the last element is the null footer, so once an empty
                // page has removed it, scrolling loads nothing more. Example: 20 songs plus the
                // footer give last = 20, and the next page is fetched when row 20 is the last one
                // visible. last >= 0 keeps get from failing on an empty list.
                if (!loading && last >= 0 && ringtones.get(last) == null
                        && layoutManager.findLastVisibleItemPosition() == last) {
                    loadPage();
                }
            }
        });
        // Resets the shared page counter, so a rebuilt fragment, whose list starts empty, asks for
        // page 0 again.
        HomeActivity.pageIndex = 0;
        loadPage();
        return view;
    }

    public void loadPage() {
        loading = true;
        StringRequest request = new StringRequest(Request.Method.GET, AppConfig.baseUrl + "get_All_ringtone?page="
                + HomeActivity.pageIndex, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared before parsing, so a JSONException cannot leave loading stuck at true.
                // In that case the footer and pageIndex stay as they were, and a later scroll onto
                // the footer retries the same page.
                loading = false;
                try {
                    ArrayList<Song> page = Song.listFrom(new JSONObject(response).getJSONArray("video-status-image"));
                    // remove(null) drops the first null, which is the old footer, so the new songs
                    // follow the last real song.
                    ringtones.remove(null);
                    ringtones.addAll(page);
                    // an empty page is the end: the footer goes
                    RingtoneListAdapter.hasExtraItem = !page.isEmpty();
                    if (!page.isEmpty()) {
                        ringtones.add(null);
                        // Advances only on a page with songs, so the next request asks for the
                        // following page.
                        HomeActivity.pageIndex++;
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the footer and pageIndex are unchanged, so scrolling onto the footer
                // again retries the same page.
                loading = false;
                VolleyLog.d("HomeFragment", "Error: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(request);
    }
}
