/*
 * Builds a share chooser limited to a few recognised apps, and offers helpers to format today's
 * date and to check whether a package is installed. getShareIntent asks the package manager for
 * every activity that accepts a plain-text ACTION_SEND. It keeps one targeted intent for each
 * recognised app, then wraps the first in a chooser and passes the rest as extra initial intents.
 * The lazily created singleton serves only getCurrentDateString, while the other two methods are
 * static and reach the system through the application context.
 */
package com.brametra.kjvbible.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.brametra.kjvbible.R;
import com.brametra.kjvbible.common.controller.CustomApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareUtils {

    /**
     * Store page link, also opened by BasePopupAtv when the user agrees to rate the app.
     */
    public static final String PATH_TO_STORE = "https://play.google.com/store/apps/details?id="
            + "com.brametra.englishtagalogbible";
    public static final String PATH_TO_BEDTIME_STORE = "https://play.google.com/store/apps/details?id="
            + "com.brametra.kingjamesbible";
    /**
     * Longer text with the link appended, sent only to the mail target; every other target gets
     * the bare link.
     */
    private static final String CONTENT_SHARE = "Great English Tagalog Bible and beautiful design app !\n" +
            PATH_TO_STORE;
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    private static final String GMAIL_PACKAGE_NAME = "com.google.android.gm";

    private static ShareUtils mInstance;
    /**
     * Builds the instance on first call and returns the same one afterwards.
     */
    public static ShareUtils getInstance () {
        if (mInstance == null) {
            mInstance = new ShareUtils();
        }
        return mInstance;
    }

    /**
     * Returns a ten-character day-month-year string in the default locale and time zone, so every
     * call on the same calendar day gives an equal string; BasePopupAtv relies on this to count
     * distinct days.
     */
    public String getCurrentDateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return dateFormat.format(new Date());
    }

    public static Intent getShareIntent() {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent share = new Intent(Intent.ACTION_SEND);
        // The probe uses text/plain, so only activities that accept plain-text sends are returned
        // and looped over.
        share.setType("text/plain");
        List<ResolveInfo> resInfo = CustomApplication.getContext().getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()){
            for (ResolveInfo resolveInfo : resInfo) {
                String packageName = resolveInfo.activityInfo.packageName;
                // A fresh intent per resolved activity keeps one target's extras and package from
                // carrying over to the next.
                Intent targetedShare = new Intent(Intent.ACTION_SEND);
                targetedShare.setType("text/plain");
                if (packageName.equals(GMAIL_PACKAGE_NAME)) {
                    targetedShare.putExtra(Intent.EXTRA_TEXT, CONTENT_SHARE);
                    // The mail target is matched as text/plain by the query but retyped to
                    // message/rfc822 for the intent it is actually sent.
                    targetedShare.setType("message/rfc822");
                    targetedShare.setPackage(packageName);
                    targetedShareIntents.add(targetedShare);
                } else if (packageName.equals(FACEBOOK_PACKAGE_NAME)) {
                    targetedShare.putExtra(Intent.EXTRA_TEXT, PATH_TO_STORE);
                    targetedShare.setType("text/plain");
                    targetedShare.setPackage(packageName);
                    targetedShareIntents.add(targetedShare);
                } else if (resolveInfo.activityInfo.name.equals("com.twitter.android.composer.ComposerActivity")) {
                    targetedShare.putExtra(Intent.EXTRA_TEXT, PATH_TO_STORE);
                    targetedShare.setType("text/plain");
                    targetedShare.setPackage(packageName);
                    targetedShareIntents.add(targetedShare);
                } else if (packageName.equals("com.instagram.android")) {
                    targetedShare.putExtra(Intent.EXTRA_TEXT, PATH_TO_STORE);
                    targetedShare.setType("text/plain");
                    targetedShare.setPackage(packageName);
                    targetedShareIntents.add(targetedShare);
                } else if (packageName.equals("com.tumblr")) {
                    targetedShare.putExtra(Intent.EXTRA_TEXT, PATH_TO_STORE);
                    targetedShare.setType("text/plain");
                    targetedShare.setPackage(packageName);
                    targetedShareIntents.add(targetedShare);
                }
            }
            // none of the supported share apps is installed
            if (targetedShareIntents.isEmpty()) {
                // Callers get null here and must check for it before starting anything.
                return null;
            }
            // The first targeted intent becomes the chooser's main target and is removed from the
            // list so it is not shown twice; with three matches, one goes here and two go into
            // EXTRA_INITIAL_INTENTS.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), CustomApplication.getContext().getString(R.string.choose_application));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            return chooserIntent;
        } else {
            // Null also when no activity on the device accepts plain-text sends at all.
            return null;
        }
    }

    /**
     * Returns true when the lookup succeeds and false when it throws NameNotFoundException; the
     * GET_ACTIVITIES flag only changes what info is fetched, not the result.
     */
    public static boolean isPackageInstalled(final String packageName, final Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
