package com.altavex.command;

/**
 * "I'm joining" request (messageType "iComeIn") an audience sends to a presenter.
 */
public class InCome {

	private String messageType;
	private String clazz = InCome.class.toString();

	public String getClazz(){
		clazz = this.getClass().toString();
		return clazz;
	}

	public void setClazz(String clazz){
		this.clazz = clazz;
	}

	public String getMessageType()
	{
		return messageType;
	}

	public void setMessageType(String messageType)
	{
		this.messageType = messageType;
	}
}
