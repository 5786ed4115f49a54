/*
 * Returns the app's file directory under the storage root, ending in a slash.
 */
package com.altavex.slide.category.util;

/**
 * 
 * [用于管理和文件相关的信息，主要是用来得到存储文件的目录路径] <BR>
 */
public class FileManager
{
	public static String getSaveFilePath()
	{
		return CommonUtil.getRootFilePath() + "acme/slideapp/files/";
	}
}
