package com.Eltero.unseenmessenger.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.Eltero.unseenmessenger.R;

/**
 * Loads the cross-promotion that ships with the app: the main image, the No and Yes images and
 * the link that Yes and the main image open. MainActivity reads them from the static fields once
 * adLoaded is true.
 */
public class AdManager {

    public static Bitmap promoteMain;
    public static Bitmap promoteYes;
    public static Bitmap promoteNo;
    public static String promoteLink;
    public static boolean adLoaded = false;

    private static AdManager instance;

    private AdManager(Context context) {
        Resources resources = context.getResources();
        promoteMain = BitmapFactory.decodeResource(resources, R.drawable.promote_main);
        promoteYes = BitmapFactory.decodeResource(resources, R.drawable.promote_yes);
        promoteNo = BitmapFactory.decodeResource(resources, R.drawable.promote_no);
        promoteLink = context.getString(R.string.promote_link);
        adLoaded = promoteMain != null && promoteYes != null && promoteNo != null;
    }

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }
}
