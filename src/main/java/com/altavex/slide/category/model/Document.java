package com.altavex.slide.category.model;

import android.graphics.Bitmap;

/**
 * One item of a "documentList" answer from the cloud library, plus the row's download state.
 */
public class Document {
	/** Row key, equal to the document's position in the adapter. */
	public int id;
	/** One of the DownloadManager.DOWNLOAD_STATE_* values. */
	public int downloadState;
	public int downloadSize;
	public int downloadPercent;

	private String documentId;
	private String documentName;
	private String author;
	private String uploadTime;
	/** Size of the zip in bytes, as text. */
	private String zipFileSize;
	private String coverUrl;
	private String zipFileUrl;
	private Bitmap coverBitmap;
	/** Directory holding the downloaded zip. */
	private String zipFilePath;

	public Document() {
	}

	public String getDocumentId() {
		return documentId;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getZipFileSize() {
		return zipFileSize;
	}

	public void setZipFileSize(String zipFileSize) {
		this.zipFileSize = zipFileSize;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getZipFileUrl() {
		return zipFileUrl;
	}

	public void setZipFileUrl(String zipFileUrl) {
		this.zipFileUrl = zipFileUrl;
	}

	public Bitmap getCoverBitmap() {
		return coverBitmap;
	}

	public void setCoverBitmap(Bitmap coverBitmap) {
		this.coverBitmap = coverBitmap;
	}

	public String getZipFilePath() {
		return zipFilePath;
	}

	public void setZipFilePath(String zipFilePath) {
		this.zipFilePath = zipFilePath;
	}
}
