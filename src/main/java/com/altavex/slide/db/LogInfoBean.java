/*
 * Carries one usage log record as string fields with plain getters and setters. The sender posts
 * these fields to the server. When sending fails, the record is stored as a row of the log table
 * and read back later for a resend.
 */
package com.altavex.slide.db;

/**
 * One usage log record (a row of the log table). log_type holds a LogType name.
 */
public class LogInfoBean {

	/**
	 * Key of the stored row. A resend deletes the row with this id once the server accepts the
	 * record.
	 */
	private String dataId;
	private String log_type;
	private String sessionid;
	private String documentId;
	private String meetingId;
	private String deviceType;
	/**
	 * Coordinates are kept as text and posted unchanged. Nothing here parses or range-checks them.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Begin and end times are text in whatever form the caller sets, and the server receives them
	 * as given.
	 */
	private String beginTime;
	private String endTime;
	/**
	 * Share target and account stay null unless a caller sets them. The sender posts them either
	 * way.
	 */
	private String shareTo;
	private String shareAccount;
	private String meetingType;
	/**
	 * Device and audience lists are single strings, so any separator inside them is up to the
	 * caller.
	 */
	private String boxDevices;
	private String audiences;

	public String getDataId()
	{
		return dataId;
	}

	public void setDataId(String dataId)
	{
		this.dataId = dataId;
	}

	public String getLog_type()
	{
		return log_type;
	}

	public void setLog_type(String log_type)
	{
		this.log_type = log_type;
	}

	public String getSessionid()
	{
		return sessionid;
	}

	public void setSessionid(String sessionid)
	{
		this.sessionid = sessionid;
	}

	public String getDocumentId()
	{
		return documentId;
	}

	public void setDocumentId(String documentId)
	{
		this.documentId = documentId;
	}

	public String getMeetingId()
	{
		return meetingId;
	}

	public void setMeetingId(String meetingId)
	{
		this.meetingId = meetingId;
	}

	public String getDeviceType()
	{
		return deviceType;
	}

	public void setDeviceType(String deviceType)
	{
		this.deviceType = deviceType;
	}

	public String getLatitude()
	{
		return latitude;
	}

	public void setLatitude(String latitude)
	{
		this.latitude = latitude;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}

	public String getBeginTime()
	{
		return beginTime;
	}

	public void setBeginTime(String beginTime)
	{
		this.beginTime = beginTime;
	}

	public String getEndTime()
	{
		return endTime;
	}

	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}

	public String getShareTo()
	{
		return shareTo;
	}

	public void setShareTo(String shareTo)
	{
		this.shareTo = shareTo;
	}

	public String getShareAccount()
	{
		return shareAccount;
	}

	public void setShareAccount(String shareAccount)
	{
		this.shareAccount = shareAccount;
	}

	public String getMeetingType()
	{
		return meetingType;
	}

	public void setMeetingType(String meetingType)
	{
		this.meetingType = meetingType;
	}

	public String getBoxDevices()
	{
		return boxDevices;
	}

	public void setBoxDevices(String boxDevices)
	{
		this.boxDevices = boxDevices;
	}

	public String getAudiences()
	{
		return audiences;
	}

	public void setAudiences(String audiences)
	{
		this.audiences = audiences;
	}
}
