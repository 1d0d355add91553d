/*
 * Stores FM channels in one SQLite table and reads them back as a list of RadioBean. Each save or
 * read opens the database through the helper it is passed and closes it before returning.
 */
package com.ralsalix.jbsmartcar.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsalix.jbsmartcar.bean.RadioBean;

import java.util.ArrayList;

/**
 * Saved FM stations, one row per save in the table myradio. channel is in tenths of a MHz, so
 * 1015 is 101.5 MHz.
 */
public class RadioListDbHelper extends SQLiteOpenHelper {

    public RadioListDbHelper(Context context) {
        super(context, "myradio.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement _id gives each insert a rising key, which the read sorts on; nothing
        // stops the same channel from being stored twice.
        db.execSQL("create table if not exists myradio(_id integer primary key autoincrement, channel INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Opens the database through the helper argument rather than this instance, so any helper for
     * the same file works; saving 1015 adds one row with channel 1015.
     */
    public void setChannel(int channel, RadioListDbHelper helper) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("channel", channel);
        db.insert("myradio", null, values);
        db.close();
    }

    // Stations in the order they were saved.
    public ArrayList<RadioBean> getAllChannel(RadioListDbHelper helper) {
        ArrayList<RadioBean> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("myradio", null, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            RadioBean bean = new RadioBean();
            bean.setChannel(cursor.getInt(cursor.getColumnIndex("channel")));
            list.add(bean);
        }
        cursor.close();
        db.close();
        return list;
    }
}
