/*
 * SQLite helper for the local like records. At version 1 it creates one table named dynamic with
 * text id, integer liked flag, integer count and text login id columns, named by DateBaseUtils
 * constants.
 */
package com.velnonor.group.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 动态点赞记录的数据库
 */
public class DateBaseHelper extends SQLiteOpenHelper {

	public static final String APP_TABLE = "dynamic";
	private static final int VERSION = 1;

	/**
	 * The file name comes from the caller, so each name opens its own database.
	 */
	public DateBaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + APP_TABLE + " (" + DateBaseUtils.DYNAMIC_ID + " text, "
				+ DateBaseUtils.IS_PRAISE + " integer, " + DateBaseUtils.PRAISE_NUM
				+ " integer, " + DateBaseUtils.LOGIN_ID + " text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
