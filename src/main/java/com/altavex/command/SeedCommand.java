/*
 * Carries a seed command as mutable String fields (message type, full-house value, share password
 * and seed URL), plus a clazz string that starts as SeedCommand.class.toString().
 */
package com.altavex.command;

public class SeedCommand {

	private String messageType;
	private String fullHouse;
	private String sharePassword;
	private String clazz = SeedCommand.class.toString();
	private String seedUrl;

	public String getFullHouse()
	{
		return fullHouse;
	}

	public void setFullHouse(String fullHouse)
	{
		this.fullHouse = fullHouse;
	}

	public String getSharePassword()
	{
		return sharePassword;
	}

	public void setSharePassword(String sharePassword)
	{
		this.sharePassword = sharePassword;
	}

	/**
	 * Overwrites clazz from the runtime class on each call, so a setClazz value does not survive a
	 * later read.
	 */
	public String getClazz(){
		clazz = this.getClass().toString();
		return clazz;
	}
	
	public void setClazz(String clazz){
		this.clazz =   clazz;
	}
	
	public String getMessageType()
	{
		return messageType;
	}

	public void setMessageType(String messageType)
	{
		this.messageType = messageType;
	}

	public String getSeedUrl()
	{
		return seedUrl;
	}

	public void setSeedUrl(String seedUrl)
	{
		this.seedUrl = seedUrl;
	}

}
