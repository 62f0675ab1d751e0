/*
 * Binds notification records to RecyclerView rows and opens a chat screen on tap, showing an
 * interstitial ad first on some taps. onCreateViewHolder inflates a row, the ViewHolder looks up
 * its views and begins loading its own ad, and onBindViewHolder sets the title, body, lettered
 * circle and date and installs a click listener. The listener counts taps in the "unseen"
 * preferences file, shared with any other code using those keys, against a stored ad frequency.
 * Once the count reaches that frequency and the holder's ad is loaded, the count returns to zero,
 * the ad shows and closing it opens the chat.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessengerAdapter extends RecyclerView.Adapter<MessengerAdapter.ViewHolder> {
    /**
     * Kept by reference, so the caller owns the list and must notify the adapter after changing
     * it.
     */
    private List<NotificationModel> messengerList;

    public MessengerAdapter(List<NotificationModel> messengerNotificationList){
        // Ids are positions, since getItemId returns the position unchanged.
        setHasStableIds(true);
        messengerList = messengerNotificationList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All positions inflate the same row layout regardless of viewType.
        View listView = LayoutInflater.from(parent.getContext()).inflate(R.layout.messenger_list_layout, parent, false);
        return new ViewHolder(listView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final NotificationModel ntf = messengerList.get(position);

        holder.title.setText(ntf.getTitle());
        holder.message.setText(ntf.getBody());
        // Reset first so that a null or empty title leaves the circle blank instead of showing
        // text from a previous bind.
        holder.circle.setText("");
        if(ntf.getTitle() != null){
            if(ntf.getTitle().length() > 0){
                holder.circle.setText(ntf.getTitle().substring(0,1).toUpperCase());
            }
        }
        // Six circle backgrounds in a fixed order, loaded again on each bind; the modulus below
        // depends on there being exactly six.
        List<Drawable> colorList= new ArrayList<>();
        colorList.add(ContextCompat.getDrawable(holder.context,R.drawable.circle_purple));
        colorList.add(ContextCompat.getDrawable(holder.context,R.drawable.circle_green));
        colorList.add(ContextCompat.getDrawable(holder.context,R.drawable.circle_blue));
        colorList.add(ContextCompat.getDrawable(holder.context,R.drawable.circle_orange));
        colorList.add(ContextCompat.getDrawable(holder.context,R.drawable.circle_cyan));
        colorList.add(ContextCompat.getDrawable(holder.context,R.drawable.circle_pink));

        // Position 8 gives 8 % 6 = 2 and a blue circle; position 5 gives 5 and pink.
        int colorCode = position % 6;
        holder.circle.setBackground(colorList.get(colorCode));
        String dateTimeString = ntf.getDateTime();
        // The stored value is split at every hyphen: piece 0 is a yyyy.MM.dd date, piece 1 is the
        // text shown for entries dated today.
        String aDateTime[] = dateTimeString.split("-");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        Date currentDate = new Date();
        String datePrint;
        // A match with today's formatted date shows piece 1; anything else is shown as a short
        // date in the default locale.
        if(aDateTime[0].equals(sdf.format(currentDate))){
            datePrint = aDateTime[1];
        } else {
            java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, Locale.getDefault());
            Date date = currentDate;
            // On a parse failure date stays at the current date, so the row shows today's short
            // date.
            try {
                date = sdf.parse(aDateTime[0]);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            datePrint = dateFormat.format(date);
        }
        holder.time.setText(datePrint);
        holder.relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter and frequency live in shared preferences, so taps in other lists
                // using these keys add to the same count.
                SharedPreferences sharedPreferences = holder.context.getSharedPreferences("unseen",Context.MODE_PRIVATE);
                int chatEntryCount = sharedPreferences.getInt("chat_entry_count", 0);
                // Without a stored frequency the threshold is 3, so from a count of 0 the third
                // tap is the first to reach the ad branch.
                int adsFrequency = sharedPreferences.getInt("chat_ads_frequency", 3);
                // The new count is saved before the check, so a tap with no loaded ad keeps the
                // count at or above the threshold and the next tap tries the ad again.
                chatEntryCount++;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("chat_entry_count", chatEntryCount);
                editor.apply();

                if (chatEntryCount >= adsFrequency) {
                    // Set before show so that closing the ad leads on to the chat screen.
                    holder.mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed(){
                            // A shown ad is no longer loaded, so a new ad is created and loaded
                            // for a later threshold tap; it receives this listener only when a
                            // later threshold tap sets it.
                            if (holder.mInterstitialAd == null || !holder.mInterstitialAd.isLoaded()) {
                                holder.mInterstitialAd = new InterstitialAd(holder.context);
                                holder.mInterstitialAd.setAdUnitId(holder.context.getString(R.string.inter_ad_unit_id));
                                AdRequest adRequest = new AdRequest.Builder()
                                        .build();
                                holder.mInterstitialAd.loadAd(adRequest);
                            }
                            Intent intent = new Intent(holder.context, ChatActivity.class);
                            intent.putExtra("title", ntf.getTitle());
                            intent.putExtra("packageName", ntf.getPackageName());
                            holder.context.startActivity(intent);
                        }
                        @Override
                        public void onAdFailedToLoad(int errorCode) {}
                        @Override
                        public void onAdLeftApplication() {}
                        @Override
                        public void onAdLoaded() {}
                    });
                    // Only when an ad is ready is the counter reset to 0 and the ad shown; the
                    // chat then starts from onAdClosed.
                    if (holder.mInterstitialAd.isLoaded()) {
                        SharedPreferences.Editor editor1 = sharedPreferences.edit();
                        editor1.putInt("chat_entry_count", 0);
                        editor1.apply();
                        holder.mInterstitialAd.show();
                    } else {
                        // No ready ad: the chat starts at once and the counter keeps its value.
                        Intent intent = new Intent(holder.context, ChatActivity.class);
                        intent.putExtra("title", ntf.getTitle());
                        intent.putExtra("packageName", ntf.getPackageName());
                        holder.context.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(holder.context, ChatActivity.class);
                    intent.putExtra("title", ntf.getTitle());
                    intent.putExtra("packageName", ntf.getPackageName());
                    holder.context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Giving every position its own view type means holders are reused only for that same
        // position, so each newly shown position builds a holder and requests an ad.
        return position;
    }

    @Override
    public int getItemCount() {
        return messengerList.size();
    }

    @Override
    public long getItemId(int position) {
        // Position as id, matching setHasStableIds(true) in the constructor.
        return position;
    }


    /**
     * Caches the row views, the context for resources and activity starts, and one interstitial ad
     * owned by this holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        Context context;
        TextView title;
        TextView message;
        TextView time;
        TextView circle;
        RelativeLayout relative;
        InterstitialAd mInterstitialAd;

        ViewHolder(View listView){
            super(listView);

            context = listView.getContext();
            title = listView.findViewById(R.id.msg_title);
            message = listView.findViewById(R.id.msg_message);
            time = listView.findViewById(R.id.msg_time);
            circle = listView.findViewById(R.id.msg_circle);
            relative = listView.findViewById(R.id.msg_relative);

            // The field has not been set yet, so this branch always runs and each holder starts
            // its own ad load.
            if (mInterstitialAd == null || !mInterstitialAd.isLoaded()) {
                mInterstitialAd = new InterstitialAd(context);
                mInterstitialAd.setAdUnitId(context.getString(R.string.inter_ad_unit_id));
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mInterstitialAd.loadAd(adRequest);
            }
        }
    }
}
