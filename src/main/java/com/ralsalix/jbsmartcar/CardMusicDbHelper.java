/*
 * Caches the card playlist in a SQLite table, one row per entry holding artist, device index and
 * title. setMusic replaces the table's contents with a list and getAllMusic reads every row back
 * as PListEntry objects. Both methods open the database through the helper they are passed and
 * close it before returning.
 */
package com.ralsalix.jbsmartcar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.ArrayList;
import java.util.List;

public class CardMusicDbHelper extends SQLiteOpenHelper {
    private final static String DATABASE_NAME = "cardmusic.db";
    private final static int DATABASE_VERSION = 1;

    public CardMusicDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is a local row key; indexstr holds the entry's index from the device, and title holds
        // its name.
        String sql = "create table cardmusic(id INTEGER PRIMARY KEY AUTOINCREMENT, artist varchar, indexstr INTEGER not null, title varchar)";
        db.execSQL(sql);
    }

    /**
     * At version 1 there are no upgrade steps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void setMusic(List<BluzManagerData.PListEntry> list, CardMusicDbHelper helper) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The table is emptied first, so it mirrors only the latest list.
        String sql = "delete from cardmusic;";
        db.execSQL(sql);
        for (int i = 0; i < list.size(); i++) {
            ContentValues cv = new ContentValues();
            BluzManagerData.PListEntry e = list.get(i);
            cv.put("artist", e.artist);
            cv.put("indexstr", e.index);
            cv.put("title", e.name);
            long row = db.insert("cardmusic", null, cv);
            // insert returns -1 on failure; the method then stops, so only the entries before the
            // failing one are stored.
            if (row == -1) {
                db.close();
                return;
            }
        }
        db.close();
    }

    public List<BluzManagerData.PListEntry> getAllMusic(CardMusicDbHelper helper) {
        SQLiteDatabase db = helper.getReadableDatabase();
        List<BluzManagerData.PListEntry> list = null;
        // No ORDER BY is given, so rows come back in the table's default order.
        Cursor c = db.query("cardmusic", null, null, null, null, null, null);
        if (c != null) {
            // With no rows the result is an empty list, which CardFragment treats like a missing
            // cache.
            list = new ArrayList<>();
            while (c.moveToNext()) {
                BluzManagerData.PListEntry entry = new BluzManagerData.PListEntry();
                entry.artist = c.getString(c.getColumnIndex("artist"));
                entry.index = c.getInt(c.getColumnIndex("indexstr"));
                entry.name = c.getString(c.getColumnIndex("title"));
                list.add(entry);
            }
        }
        c.close();
        db.close();
        return list;
    }
}
