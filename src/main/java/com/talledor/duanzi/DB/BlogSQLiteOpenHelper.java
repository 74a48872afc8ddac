/*
 * Creates the local SQLite store "haoduanzi.db" at schema version 2 with two tables, duanzi and
 * pinglun, whose columns are mostly TEXT with declared lengths. onCreate runs only when the
 * database file does not yet exist. onUpgrade only logs, so moving from an older version leaves
 * existing tables unchanged.
 */
package com.talledor.duanzi.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BlogSQLiteOpenHelper extends SQLiteOpenHelper {
	public BlogSQLiteOpenHelper(Context context) {
		super(context, "haoduanzi.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("haoduanzi", "onCreate1");

		String sqlduanzi = "CREATE TABLE [duanzi] ("
				+ "[id] INT, "
				+ "[username] TEXT(20), "
				+ "[content] TEXT(1000), "
				+ "[picture] TEXT(200), "
				+ "[small_pic] TEXT(200), "
				+ "[date] TEXT(20), "
				+ "[time] TEXT(20), "
				+ "[yes] TEXT(20), "
				+ "[no] TEXT(20), "
				+ "[yesno] TEXT(20), "
				+ "[favorite] TEXT(20), "
				+ "[reply] TEXT(20), "
				+ "[face] TEXT(100),"
				+ "[style] TEXT(10))";

		db.execSQL(sqlduanzi);

		// Both CREATE statements run inside the same onCreate call; if either throws, setup fails
		// and the file is not recorded as version 2.
		String sqlpinglun = "CREATE TABLE [pinglun] ("
				+ "[duanzi_id] TEXT(20),"
				+ "[style] TEXT(10),"
				+ "[username] TEXT(20),"
				+ "[face] TEXT(200),"
				+ "[content] TEXT(255),"
				+ "[time] TEXT(20),"
				+ "[yesnum] TEXT(20),"
				+ "[id] INT,"
				+ "[yseno] TEXT(20))";

		db.execSQL(sqlpinglun);

		Log.i("haoduanzi", "onCreate2");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("haoduanzi", "onUpgrade");
	}
}
