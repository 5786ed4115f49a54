/*
 * Holds the two string values that tell a projector device apart from a client device.
 */
package com.altavex.slide;

public class ConstantDefinitions {
	public static final String DeviceType_Projector = "projector";
	public static final String DeviceType_Client = "client";
	
}
