/*
 * A data holder for one slide message, where every field is a string and only the fields that
 * message type uses need to be set. The clazz field carries the runtime class name with the text
 * of the payload, so a receiver can tell what kind of object arrived.
 */
package com.altavex.command;

/**
 * Slide message data (sendFiles, changePage, share, quit, endSpeechByBox, attendMeeting,
 * leaveMeeting, iQuit). Sent as text through MsgHandler; receivers find it by the class name.
 */
public class SlideCommand {

	private String businessName;
	private String businessType;
	private String messageType;
	private String remoteIp;
	private String downloadIp;
	private String slideName;
	private String folderName;
	private String selection;
	private String url;
	private String documentId;
	private String sharePassword;
	private String shareSwitch;
	private String delete;
	private String accountId;
	private String deviceType;
	private String ipAddress;
	private String fromClass;
	/**
	 * Starts as Class.toString() of this class, which is "class " followed by the fully qualified
	 * name.
	 */
	private String clazz = SlideCommand.class.toString();

	public String getClazz(){
		// Recomputed from the runtime class on every read, so a subclass reports its own name. A
		// value stored through setClazz is replaced the next time the getter runs.
		clazz = this.getClass().toString();
		return clazz;
	}

	/**
	 * Lets a deserializer fill the field; getClazz still answers from the object's actual class.
	 */
	public void setClazz(String clazz){
		this.clazz = clazz;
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

	public String getMessageType()
	{
		return messageType;
	}

	public void setMessageType(String messageType)
	{
		this.messageType = messageType;
	}

	public String getRemoteIp()
	{
		return remoteIp;
	}

	public void setRemoteIp(String remoteIp)
	{
		this.remoteIp = remoteIp;
	}

	public String getDownloadIp()
	{
		return downloadIp;
	}

	public void setDownloadIp(String downloadIp)
	{
		this.downloadIp = downloadIp;
	}

	public String getSlideName()
	{
		return slideName;
	}

	public void setSlideName(String slideName)
	{
		this.slideName = slideName;
	}

	public String getFolderName()
	{
		return folderName;
	}

	public void setFolderName(String folderName)
	{
		this.folderName = folderName;
	}

	public String getSelection()
	{
		return selection;
	}

	public void setSelection(String selection)
	{
		this.selection = selection;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getDocumentId()
	{
		return documentId;
	}

	public void setDocumentId(String documentId)
	{
		this.documentId = documentId;
	}

	public String getSharePassword()
	{
		return sharePassword;
	}

	public void setSharePassword(String sharePassword)
	{
		this.sharePassword = sharePassword;
	}

	public String getShareSwitch()
	{
		return shareSwitch;
	}

	public void setShareSwitch(String shareSwitch)
	{
		this.shareSwitch = shareSwitch;
	}

	public String getDelete()
	{
		return delete;
	}

	public void setDelete(String delete)
	{
		this.delete = delete;
	}

	public String getAccountId()
	{
		return accountId;
	}

	public void setAccountId(String accountId)
	{
		this.accountId = accountId;
	}

	public String getDeviceType()
	{
		return deviceType;
	}

	public void setDeviceType(String deviceType)
	{
		this.deviceType = deviceType;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public String getFromClass()
	{
		return fromClass;
	}

	public void setFromClass(String fromClass)
	{
		this.fromClass = fromClass;
	}
}
