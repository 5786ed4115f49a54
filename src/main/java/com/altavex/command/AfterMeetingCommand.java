/*
 * A plain data holder for one after-meeting record, kept as eight string fields. No value is
 * parsed or checked, so times, coordinates and device lists stay in whatever text form the caller
 * sets. Every field except meetingId has a getter and a setter.
 */
package com.altavex.command;

/**
 * After-meeting record of a session without projector; turned into an AFTERMEETING_LOG entry
 * when the speaker ends it.
 */
public class AfterMeetingCommand {

	private String beginTime;
	private String endTime;
	private String meetingType;
	private String boxDevices;
	private String latitude;
	private String longitude;
	private String audiences;
	/**
	 * Only a getter is declared for this field, so nothing in this class assigns it and it starts
	 * as null.
	 */
	private String meetingId;

	public String getMeetingId()
	{
		return meetingId;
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

	public String getAudiences()
	{
		return audiences;
	}

	public void setAudiences(String audiences)
	{
		this.audiences = audiences;
	}
}
