/*
 * Carries values as plain public fields from the download step to unzipping and back to the UI;
 * each step fills only the fields it uses.
 */
package com.altavex.slide.category.model;

/**
 * 
 * 主要用于在1.下载文件时 与 2.解压文件时中 传递参数
 */
public class DownloadFile {
	// 1.下载相关参数
	public String downloadUrl;
	public String name;
	public String downloadedZipPath;
	public int totalSize;
	public int downloadID;
	public String path;

	// 2. 更新UI相关参数
	public int downloadPercent;
	public int downloadState;
	public int downloadSize;
}
