/*
 * Counts the distinct days an activity built on this class is created, and past a threshold shows
 * a rate-or-feedback dialog. onCreate opens a private preferences file, then showPopup reads the
 * stored date set and the rated flag. Each dialog button empties the date set so counting starts
 * over. Only the positive button sets the rated flag, after which showPopup neither records dates
 * nor shows the dialog.
 */
package com.brametra.kjvbible.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.brametra.kjvbible.R;
import com.brametra.kjvbible.common.controller.CustomApplication;
import com.brametra.kjvbible.common.util.ShareUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Base activity that records the days the app was opened and asks the user to rate the app.
 */
public class BasePopupAtv extends AppCompatActivity {

    /**
     * Name of the private preferences file holding both the date set and the rated flag.
     */
    private static final String HISTORY_SAW_APP = "history saw app";
    /**
     * Key of a string set with one entry per distinct day, each formatted by
     * ShareUtils.getCurrentDateString.
     */
    private static final String HISTORY_DATE_LIST = "history date list of seeing app";
    /**
     * Compared with strict greater-than, so the dialog needs at least this plus one stored days,
     * here 100001.
     */
    private static final int NUMBER_TIME_NOT_RATE = 100000;
    /**
     * Boolean key, set to true only by the positive button; it defaults to false, so a fresh
     * install starts counting.
     */
    private static final String RATED = "rated";

    /**
     * Assigned in onCreate before showPopup runs; the dialog listeners write through it as well.
     */
    private SharedPreferences mSharePreference;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharePreference = CustomApplication.getContext().getSharedPreferences(HISTORY_SAW_APP, Context.MODE_PRIVATE);

        // Runs on every creation, including recreation; because dates live in a set, repeated
        // creations on the same day add nothing.
        showPopup();
    }

    private void showPopup() {
        // copy the stored set, the instance returned by SharedPreferences must not be modified
        Set<String> originListDate = new HashSet<String>(mSharePreference.getStringSet(HISTORY_DATE_LIST, new HashSet<String>()));
        boolean isRated = mSharePreference.getBoolean(RATED, false);
        if(!isRated) {
            // On a run past the threshold, today's date is not added and the set keeps its size,
            // so the dialog comes back on each creation until a button resets or rates.
            if(originListDate.size() > NUMBER_TIME_NOT_RATE) {
                showPopupReview();
            } else {
                String currentDate = ShareUtils.getInstance().getCurrentDateString();
                // Writes only when today is new, e.g. a set of 3 days grows to 4 on the first open
                // of a new day and stays at 4 on later opens that day.
                if (!originListDate.contains(currentDate)) {
                    originListDate.add(currentDate);
                    mSharePreference.edit().putStringSet(HISTORY_DATE_LIST, originListDate).apply();
                }
            }
        }
    }

    private void showPopupReview() {
        // Dialog with three buttons whose labels are the constants at the end of the class.
        new AlertDialog.Builder(this, R.style.AppCompatDialogStyle)
                .setTitle(CustomApplication.getContext().getResources().getString(R.string.rate_app,
                        CustomApplication.getContext().getResources().getString(R.string.app_name)))
                .setPositiveButton(POSITIVE_BTN, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ShareUtils.PATH_TO_STORE)));
                        // Two separate edits, each applied asynchronously; the flag ends all
                        // further tracking, and the emptied set leaves no stale count behind.
                        mSharePreference.edit().putBoolean(RATED, true).apply();
                        mSharePreference.edit().putStringSet(HISTORY_DATE_LIST, new HashSet<String>()).apply();
                    }
                }).setMessage(CustomApplication.getContext().getResources()
                .getString(R.string.rate_message_app,
                        CustomApplication.getContext().getResources().getString(R.string.app_name)))
                .setNegativeButton(NEGATIVE_BTN, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only resets the count, so the dialog can return after another
                        // run of distinct days past the threshold.
                        mSharePreference.edit().putStringSet(HISTORY_DATE_LIST, new HashSet<String>()).apply();
                    }
                }).setNeutralButton(NEUTRAL_BTN, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The count is reset before either mail path runs.
                        mSharePreference.edit().putStringSet(HISTORY_DATE_LIST, new HashSet<String>()).apply();
                        // Composes directly in the named mail app's compose activity when that
                        // package exists; otherwise falls back to a generic chooser.
                        if (ShareUtils.isPackageInstalled("com.google.android.gm", CustomApplication.getContext())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setType("plain/text");
                            intent.setData(Uri.parse("feedback@mail.example"));
                            intent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from user of King James Bible App !");
                            intent.putExtra(Intent.EXTRA_TEXT, "Dear Team, ");
                            startActivity(intent);
                        } else {
                            // The fallback lets the user pick any app that accepts plain-text
                            // sends, with address, subject and greeting prefilled.
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from user of King James Bible App !");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear Team, ");
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        }
                    }
                }).show();
    }

    /**
     * Fixed English labels for the positive, negative and neutral buttons, not localized
     * resources.
     */
    public static final String POSITIVE_BTN = "Rate App";
    public static final String NEGATIVE_BTN = "No, thanks";
    public static final String NEUTRAL_BTN = "Feedback";
}
