package com.altavex.slide.audience.util;

/**
 * One entry of the presenter's file listing (see XmlUtil): a directory or a file, with its
 * download address, and for files its name and size in bytes.
 */
public class ProjectorFile {
	private String fileType;
	private String filePath;
	private String fileSize;
	private String fileName;

	public ProjectorFile() {
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isFile() {
		return XmlUtil.Type_File.equals(fileType);
	}

	public boolean isDirectory() {
		return XmlUtil.Type_Dir.equals(fileType);
	}
}
