package com.altavex.slide.pojo;

/**
 * One LAN device-info string as advertised through the LAN service:
 * ip|deviceType|deviceName|headUrl|state|speakerName|docName|reserved|shareSwitch.
 * deviceType is "10" through a projector box, "20" without; state is "1" while presenting and
 * "2" idle; absent values are the text "null".
 */
public class DeviceInfos {

	private String ip;
	private String deviceType;
	private String deviceName;
	private String headUrl;
	private String state;
	private String speakerName;
	private String mDomentName;
	private String isShare;

	public DeviceInfos(String info)
	{
		String[] fields = info.split("\\|", -1);
		ip = field(fields, 0);
		deviceType = field(fields, 1);
		deviceName = field(fields, 2);
		headUrl = field(fields, 3);
		state = field(fields, 4);
		speakerName = field(fields, 5);
		mDomentName = field(fields, 6);
		isShare = field(fields, 8);
	}

	private static String field(String[] fields, int index)
	{
		return index < fields.length ? fields[index] : "null";
	}

	public String getIp()
	{
		return ip;
	}

	public String getDeviceType()
	{
		return deviceType;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	public String getHeadUrl()
	{
		return headUrl;
	}

	public String getState()
	{
		return state;
	}

	public String getSpeakerName()
	{
		return speakerName;
	}

	public String getmDomentName()
	{
		return mDomentName;
	}

	public String getIsShare()
	{
		return isShare;
	}

}
