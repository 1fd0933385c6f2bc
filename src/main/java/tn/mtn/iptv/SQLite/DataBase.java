/*
 * Stores favourite channels in a single SQLite table "favories" keyed by channel id, in the
 * "iptv.db" file at schema version 1. Adding replaces any row with the same id, removing deletes
 * by id, and reading returns every row as a Channel in rowid order.
 */
package tn.mtn.iptv.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import tn.mtn.iptv.NewObj.Channel;

/** The favourite channels, kept on the device. */
public class DataBase extends SQLiteOpenHelper {
    private static final String NAME = "iptv.db";
    private static final String FAVORIES = "favories";

    public DataBase(Context context) {
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + FAVORIES + " (id TEXT PRIMARY KEY, name TEXT, url TEXT, icon TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all saved favourites and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + FAVORIES);
        onCreate(db);
    }

    public ArrayList<Channel> GetFavories() {
        ArrayList<Channel> channels = new ArrayList<>();
        // Ordering by rowid gives insertion order. A REPLACE on an existing id deletes the row and
        // inserts a new one, so a re-added favourite moves to the end. Try-with-resources closes
        // the cursor even if a read throws.
        try (Cursor cursor = getReadableDatabase().query(FAVORIES, new String[]{"id", "name", "url", "icon"}, null, null, null, null, "rowid")) {
            while (cursor.moveToNext())
                channels.add(new Channel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
        }
        return channels;
    }

    public void AddtoFavorie(Channel channel) {
        ContentValues values = new ContentValues();
        values.put("id", channel.getId());
        values.put("name", channel.getName());
        values.put("url", channel.getUrl());
        values.put("icon", channel.getIcon());
        // CONFLICT_REPLACE means adding an id that is already saved overwrites its name, url and
        // icon instead of failing.
        getWritableDatabase().insertWithOnConflict(FAVORIES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void RemoveFavorie(Channel channel) {
        getWritableDatabase().delete(FAVORIES, "id = ?", new String[]{channel.getId()});
    }
}
