/*
 * Shows the messages of one chat as rows of body text and a short timestamp, and turns rows whose
 * package name is "facebookad" into native ad slots. Every ViewHolder starts loading a Facebook
 * NativeAd when it is created. When that load finishes, the ad's views are inflated into the
 * holder's container and registered for clicks. onBindViewHolder only chooses between showing the
 * ad container and showing the message, so ad content arrives asynchronously whichever one is
 * bound.
 */
package com.Eltero.unseenmessenger.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Eltero.unseenmessenger.R;
import com.Eltero.unseenmessenger.model.NotificationModel;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * Marker entries with package name "facebookad" sit in this same list alongside real messages
     * and count toward getItemCount.
     */
    private List<NotificationModel> chatList;

    public ChatAdapter(List<NotificationModel> chatList) {
        // Ids are positions (see getItemId), matching a slot rather than a particular message.
        setHasStableIds(true);
        this.chatList = chatList;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_native_layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NotificationModel notificationModel = chatList.get(position);
        // Ad rows skip the message and time entirely and only swap visibility. Their container
        // stays empty until the holder's ad has loaded.
        if (notificationModel.getPackageName().equals("facebookad")) {
            holder.showFacebookNativeAd();
        } else {
            holder.message.setText(notificationModel.getBody());
            // Change the date format
            SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy.MM.dd");
            Date createdDate = new Date();
            String outputDate;
            // Text before the first dash is the yyyy.MM.dd date, and the text after it is the time
            // that is shown for today's messages.
            String[] dateList = notificationModel.getDateTime().split("-");
            Date todayDate = new Date();
            if (dateList[0].equals(sdfInput.format(todayDate))) {
                // If the date is same with today
                outputDate = dateList[1];
            } else {
                // If the date is different from today
                DateFormat sdf = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

                try {
                    // On a parse failure createdDate keeps the current time, so today's date is
                    // shown in short form.
                    createdDate = sdfInput.parse(dateList[0]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                outputDate = sdf.format(createdDate);
            }
            holder.time.setText(outputDate);
        }
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means a holder is reused only for the same position, so a
        // holder shown as an ad row is never rebound to a message row.
        return position;
    }

    /**
     * Holds either a message row or an ad row. The layout carries both the message views inside
     * chat_constraint and the ad container.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView message;
        TextView time;
        LinearLayout nativeAdContainer;
        ConstraintLayout chat_constraint;
        /**
         * Created per holder, so every holder makes its own ad request, including holders for
         * message rows.
         */
        private NativeAd nativeAd;

        ViewHolder(final View itemView) {
            super(itemView);
            final Context context = itemView.getContext();
            message = (TextView) itemView.findViewById(R.id.chat_message);
            time = (TextView) itemView.findViewById(R.id.chat_time);
            nativeAdContainer = (LinearLayout) itemView.findViewById(R.id.chat_native_ad_container);
            chat_constraint = itemView.findViewById(R.id.chat_constraint);

            // Starts the request at once; the result arrives later in onAdLoaded or onError on the
            // listener.
            loadFacebookAd(itemView, context);
        }

        // Load the Facebook native Ad
        private void loadFacebookAd(final View itemView, final Context context) {
            nativeAd = new NativeAd(context, context.getString(R.string.facebook_native_ad_id));

            nativeAd.setAdListener(new AdListener() {
                // A failed load is ignored, so an ad row keeps an empty container.
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Unregistering clears views from any earlier registration before the new ones
                    // are registered below.
                    if (nativeAd != null) {
                        nativeAd.unregisterView();
                    }
                    nativeAdContainer = (LinearLayout) itemView.findViewById(R.id.chat_native_ad_container);

                    LayoutInflater inflater = LayoutInflater.from(context);

                    // Add the Ad view into the ad container.
                    LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.facebook_native_ad_layout, nativeAdContainer, false);
                    // Inflated with attachToRoot false and then added by hand, so the view takes
                    // the container's layout params.
                    nativeAdContainer.addView(adView);

                    // Create native UI using the ad metadata.
                    ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    nativeAdBody.setText(nativeAd.getAdBody());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                    // Download and display the ad icon.
                    NativeAd.Image adIcon = nativeAd.getAdIcon();
                    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                    // Download and display the cover image.
                    nativeAdMedia.setNativeAd(nativeAd);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
                    // The AdChoices container is looked up in the row view, not in the inflated ad
                    // view.
                    AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    // Only the title and the call-to-action button take clicks, and they are
                    // registered against the whole container.
                    nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            // Loading starts only after the listener is set, so the load result is delivered to
            // it.
            nativeAd.loadAd();
        }

        /**
         * Called from onBindViewHolder for ad rows. It hides the message layout and reveals the
         * container whether or not the ad has loaded yet.
         */
        void showFacebookNativeAd() {
            chat_constraint.setVisibility(View.GONE);
            nativeAdContainer.setVisibility(View.VISIBLE);
        }

    }
}
