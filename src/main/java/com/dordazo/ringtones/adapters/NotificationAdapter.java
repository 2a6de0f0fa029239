/*
 * Binds NotificationItem values to item_notification rows: the date and message text, and the
 * image that Glide loads from item.image. A tap starts an ACTION_VIEW intent on item.url, so the
 * system picks the app that opens the link. The list is held by reference, so a caller that
 * changes it must then call a notify method to refresh the rows.
 */
package com.dordazo.ringtones.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.developenish.bestringtones3310.R;
import com.dordazo.ringtones.models.NotificationItem;

import java.util.ArrayList;

/**
 * A notification a row: its date, message and image; a tap opens its url.
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<NotificationItem> notifications;

    public NotificationAdapter(Context context, ArrayList<NotificationItem> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An empty anonymous holder is enough, because each bind looks its views up again with
        // findViewById.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final NotificationItem item = notifications.get(position);
        ((TextView) holder.itemView.findViewById(R.id.datetv)).setText(item.date);
        ((TextView) holder.itemView.findViewById(R.id.msgtv)).setText(item.msg);
        // Glide loads off the main thread. into() replaces any earlier request on the same
        // ImageView, so a recycled row does not end up with the previous item's image.
        Glide.with(context).load(item.image).into((ImageView) holder.itemView.findViewById(R.id.notiimageiv));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // item is captured per bind, so a recycled row opens the url of the item it shows
                // now.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }
}
