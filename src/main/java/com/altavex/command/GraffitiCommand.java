/*
 * Holds one drawing (graffiti) command as plain mutable data: the screen size in pixels, the X/Y
 * of touch start, move and up, the picture size, a list of GraffitiPoint, routing fields such as
 * business name/type, message type and remote IP, and a clazz string naming the class. Every
 * value, the coordinates included, is kept as a String, so any conversion to numbers happens in
 * the code that reads it. Objects are filled either through the ten-argument constructor or
 * through the setters, and nothing here checks ranges or whether fields agree with each other.
 */
package com.altavex.command;

import java.util.List;

public class GraffitiCommand {

	private String businessName;
	private String businessType;
	private List<GraffitiPoint> list;
	private String messageType;
	private String remoteIp;
	/**
	 * Set by the no-arg constructor and left null by the ten-argument one until getClazz is first
	 * called.
	 */
	private String clazz;
	// 屏幕尺寸与触控点的坐标信息
	private String widthPixels;
	private String heightPixels;
	/**
	 * The three touch pairs record the start, move and up positions; each X and Y is stored
	 * separately and stays null if never set.
	 */
	private String touch_start_X;
	private String touch_start_Y;
	private String touch_move_X;
	private String touch_move_Y;
	private String touch_up_X;
	private String touch_up_Y;
	// 图片大小
	private String picWidth;
	private String picHeight;

	public List<GraffitiPoint> getList()
	{
		return list;
	}

	public void setList(List<GraffitiPoint> list)
	{
		this.list = list;
	}

	public GraffitiCommand()
	{
		// Class.toString() yields "class " followed by the fully qualified name, e.g. "class
		// com.altavex.command.GraffitiCommand".
		clazz = GraffitiCommand.class.toString();			
	}
	
	/**
	 * Rebuilds clazz from the runtime class on every call, so a value passed to setClazz is
	 * replaced the next time this getter runs, and a subclass reports its own name rather than
	 * GraffitiCommand.
	 */
	public String getClazz(){
		clazz = this.getClass().toString();
		return clazz;
	}
	
	public void setClazz(String clazz){
		this.clazz =   clazz;
	}
	
	public String getPicWidth()
	{
		return picWidth;
	}

	public void setPicWidth(String picWidth)
	{
		this.picWidth = picWidth;
	}

	public String getPicHeight()
	{
		return picHeight;
	}

	public void setPicHeight(String picHeight)
	{
		this.picHeight = picHeight;
	}

	public String getRemoteIp()
	{
		return remoteIp;
	}

	public void setRemoteIp(String remoteIp)
	{
		this.remoteIp = remoteIp;
	}




	public String getWidthPixels()
	{
		return widthPixels;
	}

	public void setWidthPixels(String widthPixels)
	{
		this.widthPixels = widthPixels;
	}

	public String getHeightPixels()
	{
		return heightPixels;
	}

	public void setHeightPixels(String heightPixels)
	{
		this.heightPixels = heightPixels;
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

	public String getTouch_start_X()
	{
		return touch_start_X;
	}

	public void setTouch_start_X(String touchStartX)
	{
		touch_start_X = touchStartX;
	}

	public String getTouch_start_Y()
	{
		return touch_start_Y;
	}

	public void setTouch_start_Y(String touchStartY)
	{
		touch_start_Y = touchStartY;
	}

	public String getTouch_move_X()
	{
		return touch_move_X;
	}

	public void setTouch_move_X(String touchMoveX)
	{
		touch_move_X = touchMoveX;
	}

	public String getTouch_move_Y()
	{
		return touch_move_Y;
	}

	public void setTouch_move_Y(String touchMoveY)
	{
		touch_move_Y = touchMoveY;
	}

	public String getTouch_up_X()
	{
		return touch_up_X;
	}

	public void setTouch_up_X(String touchUpX)
	{
		touch_up_X = touchUpX;
	}

	public String getTouch_up_Y()
	{
		return touch_up_Y;
	}

	public void setTouch_up_Y(String touchUpY)
	{
		touch_up_Y = touchUpY;
	}

	/**
	 * Fills only the screen, touch and picture fields; list, businessName, businessType,
	 * messageType, remoteIp and clazz stay null.
	 */
	public GraffitiCommand(String widthPixels, String heightPixels, String touch_start_X, String touch_start_Y, String touch_move_X, String touch_move_Y, String touch_up_X, String touch_up_Y, String picWidth, String picHeight)
	{
		super();
		this.widthPixels = widthPixels;
		this.heightPixels = heightPixels;
		this.touch_start_X = touch_start_X;
		this.touch_start_Y = touch_start_Y;
		this.touch_move_X = touch_move_X;
		this.touch_move_Y = touch_move_Y;
		this.touch_up_X = touch_up_X;
		this.touch_up_Y = touch_up_Y;
		this.picWidth = picWidth;
		this.picHeight = picHeight;
	}



}
