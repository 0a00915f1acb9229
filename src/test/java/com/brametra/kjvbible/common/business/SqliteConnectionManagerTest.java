/*
 * Robolectric tests of SqliteConnectionManager's database setup. On first use the bundled database
 * is copied and its version is saved under db_ver in the default preferences. Later instances keep
 * the installed copy while that saved version matches. When the version is missing, they replace
 * it with the bundled copy.
 */
package com.brametra.kjvbible.common.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteConnectionManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Closes the helper after counting so the next instance opens the file on its own.
     */
    private long countVerses(SQLiteOpenHelper helper) {
        long count = DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "texts");
        helper.close();
        return count;
    }

    @Test
    public void firstStartCopiesTheBundledDatabase() {
        SQLiteOpenHelper helper = SqliteConnectionManager.getInstance(context);

        assertSame(helper, SqliteConnectionManager.getInstance(context));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("db_ver", 0));
        assertEquals("In the beginning God created the heaven and the earth.", DatabaseUtils.stringForQuery(
                helper.getReadableDatabase(), "SELECT text FROM texts WHERE _id = 1", null));
        assertTrue(((SqliteConnectionManager) helper).openDataBase());
        assertEquals(4, countVerses(helper));
    }

    @Test
    public void installedDatabaseIsKeptOnlyWhileItsSavedVersionMatches() {
        SQLiteOpenHelper installed = new SqliteConnectionManager(context);
        installed.getWritableDatabase().execSQL("INSERT INTO texts (text) VALUES ('added')");
        installed.close();

        // Five rows (the bundled four plus the inserted one) show the installed file was kept.
        assertEquals(5, countVerses(new SqliteConnectionManager(context)));

        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("db_ver").commit();
        // With db_ver removed, the bundled copy replaces the file and the added row is gone,
        // leaving four.
        assertEquals(4, countVerses(new SqliteConnectionManager(context)));
    }
}
