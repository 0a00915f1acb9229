package com.brametra.kjvbible.common.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brametra.kjvbible.common.controller.CustomApplication;
import com.brametra.kjvbible.common.util.AESCrypt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The database file must be a valid SQLite 3 database
 * If it couldn't be opened it will throw a SQLiteException
 */
public class SqliteConnectionManager extends SQLiteOpenHelper {

    /**
     * Shared instance, created on the first getInstance call and kept in this static field
     * afterwards.
     */
    private static SqliteConnectionManager mInstance;
    /**
     * Compared with the version saved under SP_KEY_DB_VER. Raising it makes initialize delete the
     * installed file and copy the asset again on the next start.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "bible_eng_tag.sqlite";
    /**
     * Preferences key for the version of the copied database. When the key is absent, it reads as
     * 1.
     */
    private static final String SP_KEY_DB_VER = "db_ver";

    private static String TAG = "DataBaseHelper"; // Tag just for the LogCat window
    private String dbPath = null;

    private SQLiteDatabase mDataBase;

    public SqliteConnectionManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // API 17 and up take the data directory from ApplicationInfo. Older releases build the
        // path from the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dbPath = CustomApplication.getContext().getApplicationInfo().dataDir + "/databases/";
        } else {
            dbPath = "/data/data/" + CustomApplication.getContext().getPackageName() + "/databases/";
        }

        // Runs inside the constructor, so the asset copy is in place before any caller opens the
        // database.
        initialize();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    private void initialize() {
        // if an installed db has an outdated version, delete it, then initialize new db
        if(checkDataBase()) {
            // A missing key reads as 1. With DATABASE_VERSION at 2, an install that never saved a
            // version therefore counts as outdated.
            int saved_db_version = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).
                    getInt(SP_KEY_DB_VER, 1);
            if(DATABASE_VERSION != saved_db_version) {
                File databaseFile = CustomApplication.getContext().getDatabasePath(DATABASE_NAME);
                if(databaseFile != null) {
                    // If the delete fails, the old file remains and checkDataBase below still
                    // finds it, so nothing is copied.
                    if (!databaseFile.delete())
                        Log.w(TAG, "Unable to update database");
                }
            }
        }

        // create newest db from database have saved before in assets folder
        if(!checkDataBase()) {
            try {
                this.createDataBase();
                // The version is saved only if createDataBase returns normally.
                this.saveDbVersion();
            } catch (IOException mIOException) {
            }
        }
    }

    private void saveDbVersion() {
        PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).edit().
                putInt(SP_KEY_DB_VER, DATABASE_VERSION).commit();
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if(!dbExist){
            // Opening through the helper creates the databases directory and an empty file, so the
            // output stream below has a folder to write into. close releases the file before it is
            // overwritten.
            this.getReadableDatabase();
            this.close();
            try {
                copyDataBase();
                Log.e(TAG, "createDatabase database created");
            } catch (IOException mIOException) {
                // A copy failure becomes an Error, which the IOException catch in initialize does
                // not catch.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        // Only checks that the file exists. Its contents are not inspected.
        File dbFile = new File(dbPath + DATABASE_NAME);
        return dbFile.exists();
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     */
    private void copyDataBase() throws IOException {
        InputStream mInput = CustomApplication.getContext().getAssets().open(DATABASE_NAME);
        OutputStream mOutput = null;
        try {
            String outFileName = dbPath + DATABASE_NAME;
            mOutput = new FileOutputStream(outFileName);
            // Copies in 1024-byte chunks. The loop ends when read returns -1 at the end of the asset.
            byte[] mBuffer = new byte[1024];
            int mLength;
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
        } finally {
            // Both streams are closed on every path, also when a read or write fails.
            try {
                if (mOutput != null) mOutput.close();
            } finally {
                mInput.close();
            }
        }
    }

    // Encrypts the "text" column of every row in the "texts" table.
    private void encrypt() {
        // Replaces each row's text in place. Running this a second time encrypts text that is
        // already encrypted.
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("texts",null,null,null,null,null,null);

        if(cursor!=null && cursor.getCount()>0) {
            cursor.moveToFirst();
            do {
                String childText = cursor.getString(cursor.getColumnIndex("text"));
                // If encryption or the update throws, that row is left as it was and the loop
                // moves on.
                try {
                    String PASSWORD = "AES_PASSWORD_PLACEHOLDER";
                    AESCrypt aesCrypt = new AESCrypt(PASSWORD);
                    String encryptedChildText = aesCrypt.encrypt(childText);

                    ContentValues values = new ContentValues();
                    values.put("text", encryptedChildText);
                    db.update("texts", values, "_id= ?;", new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
                } catch (Exception e) {
                }
            } while (cursor.moveToNext());

            cursor.close();
            db.close();
        }
    }

    public boolean openDataBase() throws SQLException {
        String myPath = dbPath + DATABASE_NAME;
        // CREATE_IF_NECESSARY creates an empty database when the file is missing, so success here
        // does not mean the copied data is present.
        mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase != null;
    }

    @Override
    public synchronized void close() {
        if (mDataBase != null) mDataBase.close();
        super.close();
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance.
     */
    public static SQLiteOpenHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SqliteConnectionManager(context);
        }
        return mInstance;
    }

}
