/*
 * Binds stored notifications to list rows, each showing the sender title, the message body, an
 * initial in a coloured circle, a label for the source app and a short timestamp. onBindViewHolder
 * reads each NotificationModel from the list passed to the constructor and fills a ViewHolder, and
 * each holder starts its own interstitial ad request when it is built. A row tap counts chat
 * openings in the "unseen" shared preferences. Once that count reaches the stored frequency, the
 * holder's interstitial is shown before ChatActivity opens with the row's title and package name.
 */
package com.Eltero.unseenmessenger.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Eltero.unseenmessenger.ChatActivity;
import com.Eltero.unseenmessenger.R;
import com.Eltero.unseenmessenger.model.NotificationModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AllAdapter extends RecyclerView.Adapter<AllAdapter.ViewHolder> {

    private List<NotificationModel> allList;

    public AllAdapter(List<NotificationModel> allList) {
        // Item ids are positions (see getItemId), so an id names a slot in the list rather than a
        // particular notification.
        setHasStableIds(true);
        this.allList = allList;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.all_list_layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final NotificationModel notification = allList.get(position);
        holder.title.setText(notification.getTitle());
        holder.message.setText(notification.getBody());

        // Cleared first so that a holder bound again with a null or empty title does not keep an
        // earlier initial.
        holder.circle.setText("");
        if (notification.getTitle() != null && notification.getTitle().length() > 0) {
            // Shows the first letter of the title, upper-cased with the default locale. A null or
            // empty title leaves the circle empty.
            holder.circle.setText(notification.getTitle().substring(0, 1).toUpperCase());
        }

        final List<Drawable> drawableList = new ArrayList<>();
        drawableList.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_purple));
        drawableList.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_green));
        drawableList.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_blue));
        drawableList.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_orange));
        drawableList.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_cyan));
        drawableList.add(ContextCompat.getDrawable(holder.context, R.drawable.circle_pink));

        // Colours cycle by position through the six drawables in the order added; position 7 gives
        // 7 % 6 = 1, the green circle. A fresh set of drawables is loaded on every bind.
        holder.circle.setBackground(drawableList.get(position % 6));

        // Set the background depending on the app
        switch (notification.getPackageName()) {
            // Only these four package names set a label. Any other package leaves the label text
            // and background as the layout or an earlier bind left them.
            case "com.whatsapp":
                holder.appName.setText("WhatsApp");
                holder.appName.setBackground(ContextCompat.getDrawable(holder.context, R.drawable.rectangle_green));
                break;

            case "com.instagram.android":
                holder.appName.setText("Instagram");
                holder.appName.setBackground(ContextCompat.getDrawable(holder.context, R.drawable.rectangle_red));
                break;

            case "com.facebook.orca":
            case "com.facebook.mlite":
                holder.appName.setText("Messenger");
                holder.appName.setBackground(ContextCompat.getDrawable(holder.context, R.drawable.rectangle_blue));
                break;
        }

        // Change the date format
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy.MM.dd");
        // Stays at the current time if parsing below fails, so an unreadable stored date is shown
        // as today's date in short form.
        Date createdDate = new Date();
        String outputDate;
        // The stored value is the date in yyyy.MM.dd form, a dash, then the time; split puts the
        // date at index 0 and the text after the first dash at index 1.
        String[] dateList = notification.getDateTime().split("-");
        Date todayDate = new Date();
        // Compares the stored date text with today formatted the same way. A match shows only the
        // time part; any other day shows the date in the device locale's short style.
        if (dateList[0].equals(sdfInput.format(todayDate))) {
            // If the date is same with today
            outputDate = dateList[1];
        } else {
            // If the date is different from today
            DateFormat sdf = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

            try {
                createdDate = sdfInput.parse(dateList[0]);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            outputDate = sdf.format(createdDate);
        }
        holder.time.setText(outputDate);

        holder.relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPref = holder.context.getSharedPreferences("unseen", Context.MODE_PRIVATE);
                // Counts chat openings since the last shown ad, kept across app runs in the shared
                // preferences file.
                int chat_entry_count = sharedPref.getInt("chat_entry_count", 0);
                // Falls back to 3 when no frequency has been stored under this key.
                int chat_ads_frequency = sharedPref.getInt("chat_ads_frequency", 3);
                // Incremented and saved before deciding. With frequency 3, the first two taps
                // (counts 1 and 2) open the chat directly and the third tap (count 3) takes the ad
                // path.
                chat_entry_count++;
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("chat_entry_count", chat_entry_count);
                editor.apply();

                if (chat_entry_count < chat_ads_frequency) {

                    Intent intent = new Intent(holder.context, ChatActivity.class);
                    intent.putExtra("title", notification.getTitle());
                    intent.putExtra("packageName", notification.getPackageName());
                    holder.context.startActivity(intent);
                } else {

                    // The listener is set before show so that closing the ad opens the chat. A
                    // failed load does nothing here, because the else branch below already opens
                    // the chat when no ad is ready.
                    holder.mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Requests a fresh ad for this holder unless the current one still
                            // reports loaded, so that a later tap on this row can show one again.
                            if (holder.mInterstitialAd == null || !holder.mInterstitialAd.isLoaded()) {
                                holder.mInterstitialAd = new InterstitialAd(holder.context);
                                holder.mInterstitialAd.setAdUnitId(holder.context.getString(R.string.inter_ad_unit_id));
                                holder.mInterstitialAd.loadAd(new AdRequest.Builder().build());
                            }

                            Intent intent = new Intent(holder.context, ChatActivity.class);
                            intent.putExtra("title", notification.getTitle());
                            intent.putExtra("packageName", notification.getPackageName());
                            holder.context.startActivity(intent);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                        }

                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                        }

                        @Override
                        public void onAdLeftApplication() {
                            // Code to be executed when the user has left the app.
                        }
                    });

                    if (holder.mInterstitialAd.isLoaded()) {
                        // The counter is reset only when an ad is actually shown. Otherwise it
                        // keeps growing, and every following tap tries the ad path again until an
                        // ad is loaded.
                        SharedPreferences.Editor editor2 = sharedPref.edit();
                        editor2.putInt("chat_entry_count", 0);
                        editor2.apply();
                        holder.mInterstitialAd.show();
                    } else {
                        // No ad is ready, so the chat opens at once and the counter is not reset.
                        Intent intent = new Intent(holder.context, ChatActivity.class);
                        intent.putExtra("title", notification.getTitle());
                        intent.putExtra("packageName", notification.getPackageName());
                        holder.context.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return allList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so RecyclerView reuses a holder only for the same
        // position. onCreateViewHolder, with its new ad request, therefore runs at least once for
        // every position shown.
        return position;
    }

    /**
     * Caches the row's views, the Context used for resources and for starting activities, and an
     * interstitial ad owned by this holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView message;
        TextView time;
        TextView circle;
        TextView appName;
        RelativeLayout relative;
        Context context;
        InterstitialAd mInterstitialAd;

        ViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            title = (TextView) itemView.findViewById(R.id.all_title);
            message = (TextView) itemView.findViewById(R.id.all_message);
            time = (TextView) itemView.findViewById(R.id.all_time);
            circle = (TextView) itemView.findViewById(R.id.all_circle);
            appName = (TextView) itemView.findViewById(R.id.all_app_name);
            relative = (RelativeLayout) itemView.findViewById(R.id.all_relative);

            // google full screen AdMob ad
            if (mInterstitialAd == null || !mInterstitialAd.isLoaded()) {
                // Built with the row view's Context and starts loading as soon as the holder is
                // created, so the ad may be ready by the time the row is tapped.
                mInterstitialAd = new InterstitialAd(context);
                mInterstitialAd.setAdUnitId(context.getString(R.string.inter_ad_unit_id));
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }
    }
}
