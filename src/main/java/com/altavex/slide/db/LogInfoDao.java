/*
 * Maps LogInfoBean objects to rows of the log table and back. Each operation gets a handle through
 * getSingletonDb, runs one insert, delete, update or query, and then closes the handle so the next
 * call does not wait on it. New row ids come from getMaxDataId, which reads the table's largest id
 * once and then counts in memory. Only the constructor sets the helper, so until one instance
 * exists every call ends in its exception path. Failures are printed and come back as false, an
 * empty list or an empty bean, never as a thrown exception.
 */
package com.altavex.slide.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes rows of the log table. The open database, the helper and the id counter are
 * static, so they are shared by every instance, and the methods lock the class.
 */
public class LogInfoDao {
	/**
	 * Makes getSingletonDb call getWritableDatabase. The read constant below makes it call
	 * getReadableDatabase.
	 */
	private static final String TYPE_WTITE = "write";
	private static final String TYPE_READ = "read";
	/**
	 * The last id handed out. Zero means it has not yet been loaded from the table, so
	 * getMaxDataId will query once.
	 */
	private static long currentUsingMaxId = 0;
	/**
	 * The handle from the last getSingletonDb call. While it is open, the next call waits for it
	 * to close.
	 */
	private static SQLiteDatabase singletonDb = null;
	private static LogInfoDbUtil logInfoDbUtil = null;
	
	/**
	 * Replaces the shared helper for every instance and for the static methods, so the most recent
	 * constructor call decides which database is used.
	 */
	public LogInfoDao(LogInfoDbUtil db) {
		logInfoDbUtil = db;
	}
	
	/**
	 * Waits in 10 ms sleeps until the previous handle is closed, then opens a writable or readable
	 * one according to type. A type other than the two constants leaves the field null and returns
	 * null. An exception from the helper is printed, so callers may receive null.
	 */
	public static synchronized SQLiteDatabase getSingletonDb(String type) {
		try {
			int i=0;
			while (singletonDb != null && singletonDb.isOpen()) {
				try {
					Thread.sleep(10);
					// i counts completed sleeps in milliseconds, not loop passes, so the limit
					// below is reached after just over 12000 sleeps, about two minutes.
					i=i+10;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Past the limit the handle is closed by force so the loop can end. i is reset for
				// the case where it still reports open.
				if(i>120000){
					if(singletonDb.isOpen()){
						singletonDb.close();
					}
					i=0;
				}
			}
			// Cleared before reopening so that an open that throws returns null instead of the old
			// closed handle.
			singletonDb=null;
			if (TYPE_WTITE.equals(type)) {
				singletonDb = logInfoDbUtil.getWritableDatabase();
			} else if (TYPE_READ.equals(type)) {
				singletonDb = logInfoDbUtil.getReadableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return singletonDb;
	}
	
	public static synchronized boolean insertLogInfo(LogInfoBean logInfoBean) {
		boolean flg = true;
		try {
			// With a fresh counter and a stored maximum of 5, getMaxDataId returns 6 and the next
			// line stores 7, which becomes this row's id. The following insert gets 8 back and
			// uses 9, so each insert advances the counter by two.
			long nowId= getMaxDataId();
			currentUsingMaxId=nowId + 1;
			
			SQLiteDatabase db = getSingletonDb(TYPE_WTITE);
			ContentValues cv = new ContentValues();
			cv.put(DatabaseDefine.dataId, currentUsingMaxId);
			cv.put(DatabaseDefine.log_type, logInfoBean.getLog_type());
			cv.put(DatabaseDefine.sessionid, logInfoBean.getSessionid());
			cv.put(DatabaseDefine.documentId, logInfoBean.getDocumentId());
			cv.put(DatabaseDefine.meetingId, logInfoBean.getMeetingId());
			cv.put(DatabaseDefine.deviceType, logInfoBean.getDeviceType());
			cv.put(DatabaseDefine.latitude, logInfoBean.getLatitude());
			cv.put(DatabaseDefine.longitude, logInfoBean.getLongitude());
			cv.put(DatabaseDefine.beginTime, logInfoBean.getBeginTime());
			cv.put(DatabaseDefine.endTime, logInfoBean.getEndTime());
			cv.put(DatabaseDefine.shareTo, logInfoBean.getShareTo());
			cv.put(DatabaseDefine.shareAccount, logInfoBean.getShareAccount());
			cv.put(DatabaseDefine.meetingType, logInfoBean.getMeetingType());
			cv.put(DatabaseDefine.boxDevices, logInfoBean.getBoxDevices());
			cv.put(DatabaseDefine.audiences, logInfoBean.getAudiences());
			
			// The insert's result is not checked, so flg stays true unless something throws.
			db.insert(DatabaseDefine.logTableName, DatabaseDefine.dataId, cv);
			// Closing releases the shared handle. If it were left open, the next getSingletonDb
			// call would sleep until its two-minute limit closed it.
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			flg = false;
		}
		return flg;
	}
	
	/**
	 * Deletes the row whose dataId equals the argument, bound as a string. A call that matches no
	 * row still returns true, because the delete count is ignored.
	 */
	public static synchronized boolean deleteLogInfo(String dataId) {
		boolean flg = true;
		try {
			SQLiteDatabase db = getSingletonDb(TYPE_WTITE);
			db.delete(DatabaseDefine.logTableName, DatabaseDefine.dataId + "=?",
					new String[] { String.valueOf(dataId) });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			flg = false;
		}
		return flg;
	}
	
	/**
	 * Returns every row whose log_type equals the enum constant's name, so a row is found only if
	 * it was stored with that exact text.
	 */
	public static synchronized List<LogInfoBean> getLogInfos(LogType logType) {
		List<LogInfoBean> list = new ArrayList<LogInfoBean>();
		try {
			SQLiteDatabase db = getSingletonDb(TYPE_READ);
			// The order of this array fixes the indexes 0 to 14 that are read from the cursor
			// below.
			String[] colums = new String[] { DatabaseDefine.dataId, DatabaseDefine.log_type,
					DatabaseDefine.sessionid, DatabaseDefine.documentId,DatabaseDefine.meetingId,
					DatabaseDefine.deviceType,DatabaseDefine.latitude,DatabaseDefine.longitude,
					DatabaseDefine.beginTime,DatabaseDefine.endTime, DatabaseDefine.shareTo,
					DatabaseDefine.shareAccount,DatabaseDefine.meetingType, DatabaseDefine.boxDevices, 
					DatabaseDefine.audiences };

			Cursor cursor = db.query(DatabaseDefine.logTableName, colums,
					DatabaseDefine.log_type + "=?",
					new String[] {logType.toString() }, null, null, null);
			if (cursor.getCount() > 0) {
				int counter = 0;
				// The counter bound equals the row count, so it never ends the loop before
				// moveToNext does. Each column except dataId turns a null into an empty string.
				while (cursor.moveToNext() && counter < cursor.getCount()) {
					LogInfoBean logInfo = new LogInfoBean();
					logInfo.setDataId(cursor.getString(0));
					logInfo.setLog_type(cursor.getString(1) == null ? ""
							: cursor.getString(1));
					logInfo.setSessionid(cursor.getString(2) == null ? ""
							: cursor.getString(2));
					logInfo.setDocumentId(cursor.getString(3) == null ? ""
							: cursor.getString(3));
					logInfo.setMeetingId(cursor.getString(4) == null ? "" : cursor.getString(4));
					logInfo.setDeviceType(cursor.getString(5) == null ? "" : cursor.getString(5));
					logInfo.setLatitude(cursor.getString(6) == null ? "" : cursor.getString(6));
					logInfo.setLongitude(cursor.getString(7) == null ? "" : cursor.getString(7));
					logInfo.setBeginTime(cursor.getString(8) == null ? "" : cursor.getString(8));
					logInfo.setEndTime(cursor.getString(9) == null ? "" : cursor.getString(9));
					logInfo.setShareTo(cursor.getString(10) == null ? "" : cursor.getString(10));
					logInfo.setShareAccount(cursor.getString(11) == null ? "" : cursor.getString(11));
					logInfo.setMeetingType(cursor.getString(12) == null ? "" : cursor.getString(12));
					logInfo.setBoxDevices(cursor.getString(13) == null ? "" : cursor.getString(13));
					logInfo.setAudiences(cursor.getString(14) == null ? "" : cursor.getString(14));
					
					list.add(logInfo);
					counter++;
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			// After an exception, the rows read so far are still returned.
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Same mapping as getLogInfos but with no where clause or ordering, so every row of the table
	 * is returned.
	 */
	public static synchronized List<LogInfoBean> getAllLogInfos() {
		List<LogInfoBean> list = new ArrayList<LogInfoBean>();
		try {
			SQLiteDatabase db = getSingletonDb(TYPE_READ);
			String[] colums = new String[] {  DatabaseDefine.dataId, DatabaseDefine.log_type,
					DatabaseDefine.sessionid, DatabaseDefine.documentId,DatabaseDefine.meetingId,
					DatabaseDefine.deviceType,DatabaseDefine.latitude,DatabaseDefine.longitude,
					DatabaseDefine.beginTime,DatabaseDefine.endTime, DatabaseDefine.shareTo,
					DatabaseDefine.shareAccount,DatabaseDefine.meetingType, DatabaseDefine.boxDevices, 
					DatabaseDefine.audiences };

			Cursor cursor = db.query(DatabaseDefine.logTableName, colums, null, null,
					null, null, null);
			if (cursor.getCount() > 0) {
				int counter = 0;
				while (cursor.moveToNext() && counter < cursor.getCount()) {
					LogInfoBean logInfo = new LogInfoBean();
					logInfo.setDataId(cursor.getString(0));
					logInfo.setLog_type(cursor.getString(1) == null ? ""
							: cursor.getString(1));
					logInfo.setSessionid(cursor.getString(2) == null ? ""
							: cursor.getString(2));
					logInfo.setDocumentId(cursor.getString(3) == null ? ""
							: cursor.getString(3));
					logInfo.setMeetingId(cursor.getString(4) == null ? "" : cursor.getString(4));
					logInfo.setDeviceType(cursor.getString(5) == null ? "" : cursor.getString(5));
					logInfo.setLatitude(cursor.getString(6) == null ? "" : cursor.getString(6));
					logInfo.setLongitude(cursor.getString(7) == null ? "" : cursor.getString(7));
					logInfo.setBeginTime(cursor.getString(8) == null ? "" : cursor.getString(8));
					logInfo.setEndTime(cursor.getString(9) == null ? "" : cursor.getString(9));
					logInfo.setShareTo(cursor.getString(10) == null ? "" : cursor.getString(10));
					logInfo.setShareAccount(cursor.getString(11) == null ? "" : cursor.getString(11));
					logInfo.setMeetingType(cursor.getString(12) == null ? "" : cursor.getString(12));
					logInfo.setBoxDevices(cursor.getString(13) == null ? "" : cursor.getString(13));
					logInfo.setAudiences(cursor.getString(14) == null ? "" : cursor.getString(14));
					
					list.add(logInfo);
					counter++;
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Reads at most the first matching row into a new bean. With no match, or on an error, the
	 * bean comes back untouched, never null, so callers cannot tell those cases apart by the
	 * result.
	 */
	public static synchronized LogInfoBean getLogInfo(String dataId) {
		LogInfoBean logInfo = new LogInfoBean();
		try {
			SQLiteDatabase db = getSingletonDb(TYPE_READ);
			String[] colums = new String[] { DatabaseDefine.dataId, DatabaseDefine.log_type,
					DatabaseDefine.sessionid, DatabaseDefine.documentId,DatabaseDefine.meetingId,
					DatabaseDefine.deviceType,DatabaseDefine.latitude,DatabaseDefine.longitude,
					DatabaseDefine.beginTime,DatabaseDefine.endTime, DatabaseDefine.shareTo,
					DatabaseDefine.shareAccount,DatabaseDefine.meetingType, DatabaseDefine.boxDevices, 
					DatabaseDefine.audiences };

			Cursor cursor = db.query(DatabaseDefine.logTableName, colums, DatabaseDefine.dataId
					+ "=?", new String[] { dataId }, null, null, null);
			if (cursor.moveToFirst()) {
				logInfo.setDataId(cursor.getString(0));
				logInfo.setLog_type(cursor.getString(1) == null ? ""
						: cursor.getString(1));
				logInfo.setSessionid(cursor.getString(2) == null ? ""
						: cursor.getString(2));
				logInfo.setDocumentId(cursor.getString(3) == null ? ""
						: cursor.getString(3));
				logInfo.setMeetingId(cursor.getString(4) == null ? "" : cursor.getString(4));
				logInfo.setDeviceType(cursor.getString(5) == null ? "" : cursor.getString(5));
				logInfo.setLatitude(cursor.getString(6) == null ? "" : cursor.getString(6));
				logInfo.setLongitude(cursor.getString(7) == null ? "" : cursor.getString(7));
				logInfo.setBeginTime(cursor.getString(8) == null ? "" : cursor.getString(8));
				logInfo.setEndTime(cursor.getString(9) == null ? "" : cursor.getString(9));
				logInfo.setShareTo(cursor.getString(10) == null ? "" : cursor.getString(10));
				logInfo.setShareAccount(cursor.getString(11) == null ? "" : cursor.getString(11));
				logInfo.setMeetingType(cursor.getString(12) == null ? "" : cursor.getString(12));
				logInfo.setBoxDevices(cursor.getString(13) == null ? "" : cursor.getString(13));
				logInfo.setAudiences(cursor.getString(14) == null ? "" : cursor.getString(14));
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logInfo;
	}
	
	/**
	 * Writes every column, dataId included, to the row whose dataId equals the bean's. A bean with
	 * no matching row changes nothing yet returns true, because the update count is ignored.
	 */
	public static synchronized boolean updateLogInfo(LogInfoBean logInfoBean) {
		boolean flg = true;
		try {
			SQLiteDatabase db = getSingletonDb(TYPE_WTITE);
			ContentValues cv = new ContentValues();
			cv.put(DatabaseDefine.dataId, logInfoBean.getDataId());
			cv.put(DatabaseDefine.log_type, logInfoBean.getLog_type());
			cv.put(DatabaseDefine.sessionid, logInfoBean.getSessionid());
			cv.put(DatabaseDefine.documentId, logInfoBean.getDocumentId());
			cv.put(DatabaseDefine.meetingId, logInfoBean.getMeetingId());
			cv.put(DatabaseDefine.deviceType, logInfoBean.getDeviceType());
			cv.put(DatabaseDefine.latitude, logInfoBean.getLatitude());
			cv.put(DatabaseDefine.longitude, logInfoBean.getLongitude());
			cv.put(DatabaseDefine.beginTime, logInfoBean.getBeginTime());
			cv.put(DatabaseDefine.endTime, logInfoBean.getEndTime());
			cv.put(DatabaseDefine.shareTo, logInfoBean.getShareTo());
			cv.put(DatabaseDefine.shareAccount, logInfoBean.getShareAccount());
			cv.put(DatabaseDefine.meetingType, logInfoBean.getMeetingType());
			cv.put(DatabaseDefine.boxDevices, logInfoBean.getBoxDevices());
			cv.put(DatabaseDefine.audiences, logInfoBean.getAudiences());
			
			db.update(DatabaseDefine.logTableName, cv, DatabaseDefine.dataId + "=?",
					new String[] { logInfoBean.getDataId() });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			flg = false;
		}
		return flg;
	}
	
	/**
	 * Once the counter is nonzero it is advanced in memory and the table is not read again, so
	 * rows added by other code are not seen. Each call moves the counter on, even if no insert
	 * follows.
	 */
	public static synchronized long getMaxDataId() {
		try {
			if (currentUsingMaxId != 0){
				currentUsingMaxId = currentUsingMaxId + 1;
			}
			else{
				SQLiteDatabase db = getSingletonDb(TYPE_READ);
				String sql = "select max(" + DatabaseDefine.dataId + ") from "
						+ DatabaseDefine.logTableName;
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					// The stored maximum plus one, so a maximum of 5 becomes 6.
					currentUsingMaxId = cursor.getLong(0) + 1;
				}
				cursor.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentUsingMaxId;
	}
}
