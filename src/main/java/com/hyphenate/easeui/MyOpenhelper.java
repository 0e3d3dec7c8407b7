/*
 * Creates and versions a local SQLite database with one users table. The caller supplies the
 * database name, cursor factory and version, and SQLiteOpenHelper decides when onCreate or
 * onUpgrade runs.
 */
package com.hyphenate.easeui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyOpenhelper extends SQLiteOpenHelper {

	public MyOpenhelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("myopenhelper", "====onCreate====");
		db.execSQL("create table users("
				+ "_id integer primary key autoincrement," 
				+ "name varchar(25)," 
				+ "nickname varchar(25),"
				+ "headurl varchar(120))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("myopenhelper", "====onUpgrade====");
		if(newVersion > oldVersion) {
			// Any version rise throws away every stored user, because the table is dropped and
			// rebuilt empty.
			db.execSQL("drop table if exists users");
			onCreate(db);
		}
	}

}
