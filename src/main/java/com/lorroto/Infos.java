/*
 * Creates three tables in infos.db at version 1: city rows keyed by province, city and county
 * codes, contact profiles, and search terms with a click count. onUpgrade is empty, so raising
 * VERSION leaves the existing tables as they are.
 */
package com.lorroto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Local database: city list, chat contact profiles and search history. */
public class Infos extends SQLiteOpenHelper {
    private static final String DB_NAME = "infos.db";
    private static final int VERSION = 1;

    public Infos(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table chengshiinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT, weaidsheng TEXT, weaidshi TEXT, weaidxian TEXT, citynm TEXT)");
        db.execSQL("create table userProvider(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, nickname TEXT, userpic TEXT)");
        db.execSQL("create table shopseeklishiinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT, shopseekname TEXT, clicknum INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
