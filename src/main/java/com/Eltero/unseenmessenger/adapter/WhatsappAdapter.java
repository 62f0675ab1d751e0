/*
 * Shows notification records as RecyclerView rows and starts a chat screen when a row is tapped,
 * with an interstitial ad shown first on some taps. onCreateViewHolder inflates the row, the
 * ViewHolder finds its views and starts loading an ad of its own, and onBindViewHolder fills in
 * title, body, initial circle and date and sets the tap handler. The tap handler keeps a tap count
 * in the "unseen" preferences file, shared with other code using those keys, and compares it to a
 * stored frequency. At or past that frequency, a loaded ad resets the count and is shown, and
 * closing the ad opens the chat.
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

public class WhatsappAdapter extends RecyclerView.Adapter<WhatsappAdapter.ViewHolder> {
    /**
     * The caller's list is used directly and must be followed by a notify call on this adapter
     * after any change.
     */
    private List<NotificationModel> whatsappList;

    public WhatsappAdapter(List<NotificationModel> whatsappNotificationList){
        // Positions double as ids, because getItemId returns the position.
        setHasStableIds(true);
        whatsappList = whatsappNotificationList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is not used; every row gets the same layout.
        View listView = LayoutInflater.from(parent.getContext()).inflate(R.layout.whatsapp_list_layout, parent, false);
        return new ViewHolder(listView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final NotificationModel ntf = whatsappList.get(position);

        holder.title.setText(ntf.getTitle());
        holder.message.setText(ntf.getBody());
        // Cleared first so a row whose title is null or empty shows no letter left over from an
        // earlier bind.
        holder.circle.setText("");
        if(ntf.getTitle() != null){
            if(ntf.getTitle().length() > 0){
                holder.circle.setText(ntf.getTitle().substring(0,1).toUpperCase());
            }
        }
        // Six backgrounds built on every bind, in a fixed order that the modulus below indexes.
        List<Drawable> colorList= new ArrayList<>();
        colorList.add(ContextCompat.getDrawable(holder.context,R.drawable.circle_purple));
        colorList.add(ContextCompat.getDrawable(holder.context,R.drawable.circle_green));
        colorList.add(ContextCompat.getDrawable(holder.context,R.drawable.circle_blue));
        colorList.add(ContextCompat.getDrawable(holder.context,R.drawable.circle_orange));
        colorList.add(ContextCompat.getDrawable(holder.context,R.drawable.circle_cyan));
        colorList.add(ContextCompat.getDrawable(holder.context,R.drawable.circle_pink));

        // Position 10 gives 10 % 6 = 4 and a cyan circle; position 6 wraps back to 0 and purple.
        int colorCode = position % 6;
        holder.circle.setBackground(colorList.get(colorCode));
        String dateTimeString = ntf.getDateTime();
        // Split at each hyphen: the first piece is read as yyyy.MM.dd and the second is displayed
        // unchanged for today's entries.
        String aDateTime[] = dateTimeString.split("-");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        Date currentDate = new Date();
        String datePrint;
        // Same date as today shows the second piece; other dates are reformatted as a short date
        // for the default locale.
        if(aDateTime[0].equals(sdf.format(currentDate))){
            datePrint = aDateTime[1];
        } else {
            java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, Locale.getDefault());
            Date date = currentDate;
            // A first piece that fails to parse leaves date as the current date, so the row shows
            // today.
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
                // Counter and frequency keys are read from shared preferences, so taps here and in
                // other lists using these keys count together.
                SharedPreferences sharedPreferences = holder.context.getSharedPreferences("unseen",Context.MODE_PRIVATE);
                int chatEntryCount = sharedPreferences.getInt("chat_entry_count", 0);
                // Default threshold 3: from a count of 0, two taps open the chat directly and the
                // third reaches the ad branch.
                int adsFrequency = sharedPreferences.getInt("chat_ads_frequency", 3);
                // Saved before the comparison, so if no ad is loaded the count stays at or above
                // the threshold and the next tap tries again.
                chatEntryCount++;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("chat_entry_count", chatEntryCount);
                editor.apply();

                if (chatEntryCount >= adsFrequency) {
                    // Attached ahead of show so that the chat opens when the user closes the ad.
                    holder.mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed(){
                            // After being shown the ad is no longer loaded, so a replacement is
                            // created and loaded; it gets this listener on the next threshold tap.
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
                    // A loaded ad resets the count to 0 and is shown; the chat is then started by
                    // onAdClosed.
                    if (holder.mInterstitialAd.isLoaded()) {
                        SharedPreferences.Editor editor1 = sharedPreferences.edit();
                        editor1.putInt("chat_entry_count", 0);
                        editor1.apply();
                        holder.mInterstitialAd.show();
                    } else {
                        // No ad ready, so the chat opens straight away and the count is not reset.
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
        // A distinct view type per position keeps holders from being reused across positions, so
        // each newly displayed position creates a holder and an ad request.
        return position;
    }

    @Override
    public int getItemCount() {
        return whatsappList.size();
    }

    @Override
    public long getItemId(int position) {
        // Position as id, consistent with the stable-id setting in the constructor.
        return position;
    }

    /**
     * Stores the row's views, the context for resources and starting activities, and an
     * interstitial ad belonging to this holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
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
            title = listView.findViewById(R.id.title);
            message = listView.findViewById(R.id.message);
            time = listView.findViewById(R.id.time);
            circle = listView.findViewById(R.id.circle);
            relative = listView.findViewById(R.id.wa_relative);

            // The field is still null in the constructor, so each holder always creates an ad and
            // starts loading it.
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
