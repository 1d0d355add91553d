/*
 * Caches the first-level radio categories in one SQLite table so they can be read back without a
 * request. setFMDataList replaces the table's contents with a given list, and getFMDataList reads
 * every row back into beans. Both use the database of the helper passed in and close it when done.
 */
package com.ralsalix.jbsmartcar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class XiMaLaYaClassftyDBHelper extends SQLiteOpenHelper {


    public XiMaLaYaClassftyDBHelper(Context context) {
        // Schema version 1. onUpgrade is empty, so raising this number leaves the existing table
        // unchanged.
        super(context, "fm_calssify_datebase.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the local row key, while fm_id stores the bean's own id, so the two can differ.
        String sql_class_table = "create table if not exists fm_calssify_datebase(_id integer primary key autoincrement,fm_id integer, title VARCHAR, imageUrl VARCHAR)";
        db.execSQL(sql_class_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    //将收音机网络电台第一级分类名称以及图片存入数据库中
    public void setFMDataList(final ArrayList<XiMaLaYaClassifyBean> list, XiMaLaYaClassftyDBHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deleting every row first makes the table mirror the new list, with no leftovers from
        // earlier saves.
        String sql = "delete from " + "fm_calssify_datebase" + ";";
        db.execSQL(sql);
        for (int i = 0; i < list.size(); i++) {
            ContentValues values = new ContentValues();
            XiMaLaYaClassifyBean ximaxlayabean = list.get(i);
            values.put("fm_id", ximaxlayabean.getId());
            values.put("title", ximaxlayabean.getTitle());
            values.put("imageUrl", ximaxlayabean.getImageUrl());
            long id = db.insert("fm_calssify_datebase", null, values);
            // insert returns -1 on failure, and the loop then stops but keeps the rows already
            // written. For example, a failure on the third of five items leaves two rows.
            if (id == -1) {
                db.close();
                return;
            }
        }
        db.close();
    }

    //从数据库中读取出第一级分类电台名称以及图片
    public ArrayList<XiMaLaYaClassifyBean> getFMDataList(XiMaLaYaClassftyDBHelper dbHelper) {
        ArrayList<XiMaLaYaClassifyBean> list = null;
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

        Cursor cursor = sqLiteDatabase.query("fm_calssify_datebase", null, null, null, null, null, null);

        // An empty table yields an empty list, not null.
        if (cursor != null) {
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                XiMaLaYaClassifyBean ximaxlayabean = new XiMaLaYaClassifyBean();
                ximaxlayabean.setId(cursor.getInt(cursor.getColumnIndex("fm_id")));
                ximaxlayabean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                ximaxlayabean.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
                list.add(ximaxlayabean);
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return list;
    }
}
