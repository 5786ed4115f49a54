package com.altavex.slide.db;

public enum LogType {
SHARE_LOG,DOWNLOAD_LOG,LIKE_LOG,AFTERMEETING_LOG;
	
	/**
	 * Matches the exact, case-sensitive constant name. Returns null for an unknown or null string.
	 */
	public static LogType convertToEmun(String str) {
		for (LogType accountType : LogType.values()) {
			if (accountType.toString().equals(str))
				return accountType;
		}
		return null;
	}
}
