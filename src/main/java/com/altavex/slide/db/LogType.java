/*
 * Names the kinds of log row. convertToEmun maps a stored string back to its constant, or returns
 * null when none matches.
 */
package com.altavex.slide.db;

public enum LogType {
SHARE_LOG,DOWNLOAD_LOG,LIKE_LOG,AFTERMEETING_LOG;
	
	public static LogType convertToEmun(String str) {
		for (LogType logType : LogType.values()) {
			if (logType.toString().equals(str))
				return logType;
		}
		return null;
	}
}
