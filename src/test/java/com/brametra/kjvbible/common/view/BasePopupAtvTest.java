/*
 * Robolectric tests of BasePopupAtv's rating prompt, which records launch days as a string set in
 * the "history saw app" preferences. A normal start adds today's date. Once the stored set is
 * large enough, the activity shows an AlertDialog instead. Every button clears the set. Rate also
 * opens the store link and sets rated, after which later starts store no dates. Feedback composes
 * mail directly in one app when it is installed and otherwise through a chooser.
 */
package com.brametra.kjvbible.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.brametra.kjvbible.common.controller.CustomApplication;
import com.brametra.kjvbible.common.util.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BasePopupAtvTest {

    /**
     * Key of the date set inside the history preferences file.
     */
    private static final String DATES = "history date list of seeing app";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences history = app.getSharedPreferences("history saw app", Context.MODE_PRIVATE);
    private ActivityController<BasePopupAtv> controller;

    @Test
    public void launcherStartsBasePopupAtvAndStoresToday() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(app instanceof CustomApplication);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(Collections.singleton(ShareUtils.getInstance().getCurrentDateString()), history.getStringSet(DATES, null));
    }

    /**
     * Seeds 100001 distinct entries, "0" through "100000", so the count is past the prompt
     * threshold. It then starts the activity and returns the dialog it showed.
     */
    private AlertDialog showPrompt() {
        Set<String> dates = new HashSet<>();
        for (int day = 0; day <= 100000; day++) {
            dates.add(String.valueOf(day));
        }
        history.edit().putStringSet(DATES, dates).commit();
        controller = Robolectric.buildActivity(BasePopupAtv.class).setup();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks one prompt button and idles the main looper so posted work runs. It asserts the date
     * set is now empty and returns the next started activity, or null if none was started.
     */
    private Intent click(int button) {
        showPrompt().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(history.getStringSet(DATES, null).isEmpty());
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void promptShowsPastTheThresholdInsteadOfStoringToday() {
        AlertDialog prompt = showPrompt();

        assertTrue(prompt.isShowing());
        Set<String> dates = history.getStringSet(DATES, null);
        // The set still holds exactly the seeded entries, so showing the prompt replaces recording
        // today.
        assertEquals(100001, dates.size());
        assertFalse(dates.contains(ShareUtils.getInstance().getCurrentDateString()));
    }

    @Test
    public void rateOpensTheStoreAndEndsTracking() {
        Intent store = click(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(ShareUtils.PATH_TO_STORE, store.getDataString());
        assertTrue(history.getBoolean("rated", false));
        // A fresh start after rating must not record today, so the set stays empty.
        Robolectric.buildActivity(BasePopupAtv.class).setup();
        assertTrue(history.getStringSet(DATES, null).isEmpty());
    }

    @Test
    public void noThanksOnlyClearsTheDates() {
        assertNull(click(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(history.getBoolean("rated", false));
    }

    @Test
    public void feedbackComposesInGmailWhenInstalled() {
        PackageInfo gmail = new PackageInfo();
        gmail.packageName = "com.google.android.gm";
        // Installing a package under that name is enough to switch feedback from a chooser to a
        // direct compose intent.
        shadowOf(app.getPackageManager()).installPackage(gmail);

        Intent mail = click(DialogInterface.BUTTON_NEUTRAL);

        assertEquals(new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"), mail.getComponent());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void feedbackOffersAMailChooserWithoutGmail() {
        Intent chooser = click(DialogInterface.BUTTON_NEUTRAL);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send mail...", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
