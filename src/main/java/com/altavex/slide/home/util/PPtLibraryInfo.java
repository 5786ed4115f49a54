package com.altavex.slide.home.util;

/**
 * One deck of the online library: its id, name (the local folder name), author, cover and zip
 * URLs, and the zip size in bytes.
 */
public class PPtLibraryInfo {
	private String id;
	private String pptName;
	private String author;
	private String headPageUrl;
	private String pagesZipUrl;
	private long size;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPptName() {
		return pptName;
	}

	public void setPptName(String pptName) {
		this.pptName = pptName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getHeadPageUrl() {
		return headPageUrl;
	}

	public void setHeadPageUrl(String headPageUrl) {
		this.headPageUrl = headPageUrl;
	}

	public String getPagesZipUrl() {
		return pagesZipUrl;
	}

	public void setPagesZipUrl(String pagesZipUrl) {
		this.pagesZipUrl = pagesZipUrl;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
