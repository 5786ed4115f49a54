package com.altavex.slide.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the log database and creates its table with the columns of DatabaseDefine. dataId is
 * an INTEGER column, so the long written on insert matches the string given to "dataId=?".
 */
public class LogInfoDbUtil extends SQLiteOpenHelper {
	private static final int VERSION = 1;

	public LogInfoDbUtil(Context context) {
		super(context, DatabaseDefine.logDbName, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + DatabaseDefine.logTableName + " ("
				+ DatabaseDefine.dataId + " INTEGER, "
				+ DatabaseDefine.log_type + " TEXT, "
				+ DatabaseDefine.sessionid + " TEXT, "
				+ DatabaseDefine.documentId + " TEXT, "
				+ DatabaseDefine.meetingId + " TEXT, "
				+ DatabaseDefine.deviceType + " TEXT, "
				+ DatabaseDefine.latitude + " TEXT, "
				+ DatabaseDefine.longitude + " TEXT, "
				+ DatabaseDefine.beginTime + " TEXT, "
				+ DatabaseDefine.endTime + " TEXT, "
				+ DatabaseDefine.shareTo + " TEXT, "
				+ DatabaseDefine.shareAccount + " TEXT, "
				+ DatabaseDefine.meetingType + " TEXT, "
				+ DatabaseDefine.boxDevices + " TEXT, "
				+ DatabaseDefine.audiences + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
