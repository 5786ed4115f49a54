/*
 * Holds one slide image's file name, path and noted flag, and orders images by the number embedded
 * in the file name.
 */
package com.altavex.slide.home.util;

import java.util.regex.Pattern;

public class PPtImage implements Comparable<PPtImage> {
	private String fileName;
	private String filePath;
	private boolean isNoted;

	public PPtImage() {
	}

	public PPtImage(String fileName, String filePath, boolean isNoted) {
		this.fileName = fileName;
		this.filePath = filePath;
		this.isNoted = isNoted;
	}

	@Override
	public int compareTo(PPtImage another) {
		String regEx = "[^0-9]";
		String anFileName = another.getFileName();
		Pattern p = Pattern.compile(regEx);
		// Every digit in a name is joined and compared as one integer: slide3.png gives 3 and
		// slide12.jpg gives 12, so 3 sorts first. A name with no digits makes parseInt throw
		// NumberFormatException.
		int anInteger = Integer.parseInt(p.matcher(anFileName).replaceAll("").trim());
		int integer = Integer.parseInt(p.matcher(this.fileName).replaceAll("").trim());
		return integer - anInteger;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isNoted() {
		return isNoted;
	}

	public void setNoted(boolean isNoted) {
		this.isNoted = isNoted;
	}

}
