/*
 * Robolectric tests of ShareUtils.getShareIntent. installSender registers activities in the shadow
 * package manager that accept ACTION_SEND for text/plain, and the tests then inspect the chooser
 * built from them. One target is the chooser's EXTRA_INTENT and the rest are in
 * EXTRA_INITIAL_INTENTS, so the test gathers all of them into a map keyed by package. A null
 * result is expected when no supported package is present.
 */
package com.brametra.kjvbible.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    /**
     * Registers the activity together with an ACTION_SEND text/plain filter so that package
     * manager queries for plain-text senders resolve to it.
     */
    private void installSender(String packageName, String activityName) throws Exception {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, activityName);
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        packageManager.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void shareChooserTargetsTheSupportedApps() throws Exception {
        installSender("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        installSender("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
        installSender("com.facebook.katana", "com.facebook.katana.ShareActivity");

        Intent chooser = ShareUtils.getShareIntent();

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Choose application", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The test does not fix which target lands in EXTRA_INTENT, so every target is keyed by
        // its package. A size of three shows that each supported package got its own intent.
        Map<String, Intent> targets = new HashMap<>();
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        targets.put(first.getPackage(), first);
        for (Parcelable extra : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            targets.put(((Intent) extra).getPackage(), (Intent) extra);
        }
        assertEquals(3, targets.size());
        Intent mail = targets.get("com.google.android.gm");
        // The mail target uses message/rfc822 and puts a line of text before the store link. The
        // other two send only the link as text/plain ACTION_SEND.
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Great English Tagalog Bible and beautiful design app !\n" + ShareUtils.PATH_TO_STORE,
                mail.getStringExtra(Intent.EXTRA_TEXT));
        for (String link : new String[]{"com.twitter.android", "com.facebook.katana"}) {
            assertEquals(Intent.ACTION_SEND, targets.get(link).getAction());
            assertEquals("text/plain", targets.get(link).getType());
            assertEquals(ShareUtils.PATH_TO_STORE, targets.get(link).getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void noShareIntentWithoutASupportedApp() throws Exception {
        // The result is null both with no senders and with a sender from a package outside the
        // supported set.
        assertNull(ShareUtils.getShareIntent());
        installSender("com.example.notes", "com.example.notes.ShareActivity");
        assertNull(ShareUtils.getShareIntent());
    }
}
