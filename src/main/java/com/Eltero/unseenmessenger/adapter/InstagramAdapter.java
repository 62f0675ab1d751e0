/*
 * Binds a list of notification records to rows of a RecyclerView and opens a chat screen when a
 * row is tapped, sometimes showing an interstitial ad first. onCreateViewHolder inflates a row,
 * the ViewHolder caches its views and starts loading its own ad, and onBindViewHolder fills the
 * title, body, initial circle and date and installs the tap handler. The tap handler shares a
 * click counter with any other code using the "unseen" preferences file and compares it to a
 * stored ad frequency. When the counter reaches that frequency and the holder's ad has loaded, the
 * counter resets, the ad shows, and the chat opens once the ad is closed.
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

public class InstagramAdapter extends RecyclerView.Adapter<InstagramAdapter.ViewHolder> {
    /**
     * Backing list used as given, so changes to it show only after the owner notifies this
     * adapter.
     */
    private List<NotificationModel> instagramList;

    public InstagramAdapter(List<NotificationModel> instagramNotificationList){
        // Stable ids here are simply positions, as getItemId returns the position itself.
        setHasStableIds(true);
        instagramList = instagramNotificationList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The viewType argument is ignored, so every position inflates the same row layout.
        View listView = LayoutInflater.from(parent.getContext()).inflate(R.layout.instagram_list_layout, parent, false);
        return new ViewHolder(listView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final NotificationModel ntf = instagramList.get(position);

        holder.title.setText(ntf.getTitle());
        holder.message.setText(ntf.getBody());
        // The circle is cleared first so a row with a null or empty title never shows a leftover
        // letter.
        holder.circle.setText("");
        if(ntf.getTitle() != null){
            if(ntf.getTitle().length() > 0){
                holder.circle.setText(ntf.getTitle().substring(0,1).toUpperCase());
            }
        }
        // Six backgrounds in a fixed order, rebuilt on every bind; the index into this list must
        // stay below six.
        List<Drawable> colorList= new ArrayList<>();
        colorList.add(ContextCompat.getDrawable(holder.context,R.drawable.circle_purple));
        colorList.add(ContextCompat.getDrawable(holder.context,R.drawable.circle_green));
        colorList.add(ContextCompat.getDrawable(holder.context,R.drawable.circle_blue));
        colorList.add(ContextCompat.getDrawable(holder.context,R.drawable.circle_orange));
        colorList.add(ContextCompat.getDrawable(holder.context,R.drawable.circle_cyan));
        colorList.add(ContextCompat.getDrawable(holder.context,R.drawable.circle_pink));

        // Colours cycle by position, so position 7 gives 7 % 6 = 1 and a green circle, and
        // position 12 gives 0 and purple.
        int colorCode = position % 6;
        holder.circle.setBackground(colorList.get(colorCode));
        String dateTimeString = ntf.getDateTime();
        // The stored value is split on every hyphen; the first piece is compared as a yyyy.MM.dd
        // date and the second is shown as is for today's entries.
        String aDateTime[] = dateTimeString.split("-");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        Date currentDate = new Date();
        String datePrint;
        // Entries from today show only the second piece; older entries fall through to a short
        // locale date.
        if(aDateTime[0].equals(sdf.format(currentDate))){
            datePrint = aDateTime[1];
        } else {
            java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, Locale.getDefault());
            Date date = currentDate;
            // If the first piece does not parse, date keeps the current date, so the row shows
            // today's short date instead of failing.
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
               // Reads and writes the same "unseen" preferences keys in every adapter that uses
               // them, so taps in any of them count toward one shared total.
               SharedPreferences sharedPreferences = holder.context.getSharedPreferences("unseen",Context.MODE_PRIVATE);
               int chatEntryCount = sharedPreferences.getInt("chat_entry_count", 0);
               // With no stored frequency the threshold is 3: starting from 0, taps one and two
               // open the chat directly and tap three reaches the ad branch.
               int adsFrequency = sharedPreferences.getInt("chat_ads_frequency", 3);
               // The incremented count is saved before deciding, so a tap that finds no loaded ad
               // still leaves the counter at or above the threshold and the next tap tries again.
               chatEntryCount++;
               SharedPreferences.Editor editor = sharedPreferences.edit();
               editor.putInt("chat_entry_count", chatEntryCount);
               editor.apply();

               if (chatEntryCount >= adsFrequency) {
                   // The listener is attached before show, so closing the ad is what opens the
                   // chat in the ad path.
                   holder.mInterstitialAd.setAdListener(new AdListener() {
                       @Override
                       public void onAdClosed(){
                           // After an ad has been shown it is no longer loaded, so a fresh ad is
                           // created and requested here for the next threshold tap; it gets this
                           // listener only when the next threshold tap sets it again.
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
                   // Only a loaded ad resets the counter to 0 and is shown; the chat then opens
                   // from onAdClosed.
                   if (holder.mInterstitialAd.isLoaded()) {
                       SharedPreferences.Editor editor1 = sharedPreferences.edit();
                       editor1.putInt("chat_entry_count", 0);
                       editor1.apply();
                       holder.mInterstitialAd.show();
                   } else {
                       // No ad ready: the chat opens at once and the counter is left unchanged.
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
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position and each new position builds a new holder with its own ad request.
        return position;
    }

    @Override
    public int getItemCount() {
        return instagramList.size();
    }

    @Override
    public long getItemId(int position) {
        // Returning the position as the id matches the stable-id setting made in the constructor.
        return position;
    }

    /**
     * Holds the row's views, the context used for resources and starting activities, and one
     * interstitial ad per holder.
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
            title = listView.findViewById(R.id.ins_title);
            message = listView.findViewById(R.id.ins_message);
            time = listView.findViewById(R.id.ins_time);
            circle = listView.findViewById(R.id.ins_circle);
            relative = listView.findViewById(R.id.ins_relative);

            // The ad field is still null at this point, so every new holder creates an ad and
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
