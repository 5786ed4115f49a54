package com.altavex.flymsg;

/**
 * App-side copy of a RockUserInfo plus what the app reads from its content: businessType is the
 * share flag ("true"/"false"/"home"), sendOrReceive is "true" when the peer sends and "false"
 * when it receives.
 */
public class RockDeviceInfo {

	private String ip;
	private String userName;
	private String headPhotoUrl;
	private String versionComp;
	private String content;
	private String businessName;
	private String businessType;
	private String sendOrReceive;

	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getHeadPhotoUrl()
	{
		return headPhotoUrl;
	}

	public void setHeadPhotoUrl(String headPhotoUrl)
	{
		this.headPhotoUrl = headPhotoUrl;
	}

	public String getVersionComp()
	{
		return versionComp;
	}

	public void setVersionComp(String versionComp)
	{
		this.versionComp = versionComp;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getBusinessName()
	{
		return businessName;
	}

	public void setBusinessName(String businessName)
	{
		this.businessName = businessName;
	}

	public String getBusinessType()
	{
		return businessType;
	}

	public void setBusinessType(String businessType)
	{
		this.businessType = businessType;
	}

	public String getSendOrReceive()
	{
		return sendOrReceive;
	}

	public void setSendOrReceive(String sendOrReceive)
	{
		this.sendOrReceive = sendOrReceive;
	}
}
