/*
 * Holds the database file name, the log table name and its column names, which the log table's
 * reader and writer use to build every insert, update and query. Changing a value here changes the
 * schema name that those queries use.
 */
package com.altavex.slide.db;

public class DatabaseDefine {
	public static final String logDbName = "log_info.db";

	// log table
	public static final String logTableName = "log_table";

	// log table fields
	public static final String dataId = "dataId";
	public static final String log_type = "log_type";
	/**
	 * The stored column name is "sessid", not the field's name. Queries use only the string value.
	 */
	public static final String sessionid = "sessid";
	public static final String documentId = "documentId";
	public static final String meetingId="meetingId";
	public static final String deviceType = "deviceType";
	public static final String latitude = "latitude";
	public static final String longitude = "longitude";
	public static final String beginTime = "beginTime";
	public static final String endTime = "endTime";
	public static final String shareTo = "shareTo";
	public static final String shareAccount = "shareAccount";
	public static final String meetingType = "meetingType";
	public static final String boxDevices = "boxDevices";
	public static final String audiences = "audiences";

}
