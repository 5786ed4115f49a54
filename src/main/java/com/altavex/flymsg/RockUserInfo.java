package com.altavex.flymsg;

/**
 * A peer that rocked (shook) on the LAN, as the LAN service reports it: its IP, user name (a
 * projector box uses "projector:<name>"), head photo URL (may be "null"), version tag and the
 * JSON content it sent with the rock.
 */
public class RockUserInfo {

	private String ip;
	private String userName;
	private String headPhotoUrl;
	private String versionComp;
	private String content;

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
}
