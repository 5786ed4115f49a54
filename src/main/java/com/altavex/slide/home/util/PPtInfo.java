/*
 * Describes one slide deck stored as a folder of image files, plus a properties file inside that
 * folder. The path constructor marks the deck LOCAL and scans the folder once for images, and
 * getPptImages sorts them by the number in each file name. The opened flag, id and author are
 * saved in folder/foldername.property. Each write appends a new block, and on a later load the
 * last value for a key wins. compareTo orders decks by type, opened state and folder modification
 * time, reading the property file on each comparison.
 */
package com.altavex.slide.home.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class PPtInfo implements Comparable<PPtInfo> {

	/**
	 * Values for pptType. The path constructor sets LOCAL, while the no-argument constructor
	 * leaves the type at 0.
	 */
	public static final int LOCAL = 1;
	public static final int WEB = 2;
	/**
	 * Matched with indexOf, so a file is accepted when its lowercase extension appears anywhere in
	 * this string.
	 */
	private static String imageTypes = "bmp, jpg, jpeg, png, gif";
	public static final String graffitiPath = "notes" + File.separator + "graffiti";
	public static final String textPath = "notes" + File.separator + "text";
	public static final String cameraPath = "notes" + File.separator + "camera";
	private int pptType;
	private String pptName;
	private int length;
	private List<PPtImage> pptImages;
	private String pptFilePath;
	private String id;
	private boolean isOpened;
	private String author; // 作者

	public PPtInfo() {
		pptImages = new ArrayList<PPtImage>();
	}

	public PPtInfo(String pptFilePath) {
		this.pptFilePath = pptFilePath;
		this.pptType = LOCAL;
		pptImages = new ArrayList<PPtImage>();
		initProperty();
	}

	private void initProperty() {
		File pptDir = new File(pptFilePath);
		pptName = pptDir.getName();
		File[] imageFiles = pptDir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				String fileName;
				// Dot-files are deleted during the scan; once deleted, isFile is false and they
				// are rejected.
				if (pathname.getName().startsWith(".")) {
					pathname.delete();
				}
				if (pathname.isFile()) {
					fileName = pathname.getName();
					// A name without a dot makes lastIndexOf return -1, so the whole lowercased
					// name is tested as the extension.
					String extName = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length())
							.toLowerCase();
					if (imageTypes.indexOf(extName) != -1) {
						return true;
					}
				}
				return false;
			}

		});

		// listFiles gives null when the path is not a readable directory, and the deck then has no
		// images.
		if (imageFiles != null) {
			for (int i = 0; i < imageFiles.length; i++) {
				File imageFile = imageFiles[i];
				PPtImage pptImage = new PPtImage(imageFile.getName(), imageFile.getPath(), false);
				pptImages.add(pptImage);
			}
		}

	}

	public String getPptName() {
		return pptName;
	}

	public void setPptName(String pptName) {
		this.pptName = pptName;
	}

	public String getPptFilePath() {
		return pptFilePath;
	}

	public void setPptFilePath(String pptFilePath) {
		this.pptFilePath = pptFilePath;
	}

	public List<PPtImage> getPptImages() {
		// Sorts the list in place on each call, so getCurrentIndex sees sorted positions only
		// after this has run. Every file name needs at least one digit for PPtImage.compareTo.
		Collections.sort(pptImages);
		return pptImages;
	}

	public void setPptImages(List<PPtImage> pptImages) {
		this.pptImages = pptImages;
	}

	public boolean isOpened() {
		// Reads the disk on each call; the field is used only when the file is missing or
		// unreadable. A file without the isOpened key gives null, which parses to false.
		String proPath = pptFilePath + File.separator + pptName + ".property";
		try {
			File file = new File(proPath);
			if (!file.exists()) {
				return isOpened;
			}
			FileInputStream fileInputStream = new FileInputStream(file);
			Properties properties = new Properties();
			properties.load(fileInputStream);
			String property = properties.getProperty("isOpened");
			fileInputStream.close();
			return Boolean.parseBoolean(property);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpened;
	}

	public void setOpened(boolean isOpened) {
		this.isOpened = isOpened;
		String proPath = pptFilePath + File.separator + pptName + ".property";
		try {
			// Append mode also creates the file before isOpened() checks it. A true value is
			// appended only when the file does not already say true, while false is always
			// appended and overrides earlier entries on the next load.
			FileOutputStream fileOutputStream = new FileOutputStream(new File(proPath), true);
			Properties properties = new Properties();
			if (isOpened) {
				if (!isOpened()) {
					properties.setProperty("isOpened", String.valueOf(isOpened));
					properties.store(fileOutputStream, "pptinfo");
				}
			} else {
				properties.setProperty("isOpened", String.valueOf(isOpened));
				properties.store(fileOutputStream, "pptinfo");
			}
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * The argument is stored only when neither the field nor the property file has a non-empty
	 * author; otherwise the saved author is adopted and the argument is ignored. A null argument
	 * makes setProperty throw, and that is not caught here.
	 */
	public void setAuthor(String author)
	{
		if(this.author == null || "".equals(this.author))
		{
			String authorTemp = getAuthor();
			if(authorTemp == null || "".equals(authorTemp))
			{
				String proPath = pptFilePath + File.separator + pptName + ".property";
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(new File(proPath), true);
					Properties properties = new Properties();
					properties.setProperty("author", author);
					properties.store(fileOutputStream, "pptinfo");
					fileOutputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				this.author = author;
			}
			else
			{
				this.author = authorTemp;
			}
		}
	}
	
	public String getId() {

		// When the property file exists, its id value is returned even if it is null. The field is
		// used only when the file is missing or reading fails.
		String proPath = pptFilePath + File.separator + pptName + ".property";
		try {
			File file = new File(proPath);
			if (!file.exists()) {
				return id;
			}
			FileInputStream fileInputStream = new FileInputStream(file);
			Properties properties = new Properties();
			properties.load(fileInputStream);
			String property = properties.getProperty("id");
			fileInputStream.close();
			return property;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
		String proPath = pptFilePath + File.separator + pptName + ".property";
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(new File(proPath), true);
			Properties properties = new Properties();
			// id must be non-null, since Properties rejects null values and only I/O exceptions
			// are caught.
			properties.setProperty("id", id);
			properties.store(fileOutputStream, "pptinfo");
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getPptType() {
		return pptType;
	}

	public void setPptType(int pptType) {
		this.pptType = pptType;
	}

	public String getAuthor() {
		if(this.author == null || "".equals(this.author))
		{
			// Loaded once and kept in the field. A missing file returns an empty string without
			// setting the field, and a file without the author key leaves null.
			String proPath = pptFilePath + File.separator + pptName + ".property";
			try {
				
				File file = new File(proPath);
				if (!file.exists()) {
					return "";
				}
				FileInputStream fileInputStream = new FileInputStream(file);
				Properties properties = new Properties();
				properties.load(fileInputStream);
				author = properties.getProperty("author");
				fileInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return author;
	}

	/**
	 *  比较策略： 网络的放在最上面。
	 *  本地课件中未打开过的比打开过的在上面。 若他们程度一样（打开、未打开），则比较文件夹的最后修改
	 *  时间，并且修改时间比较晚的显示在最上面。
	 */
	@Override
	public int compareTo(final PPtInfo another) {
		// WEB items sort ahead of local ones; two WEB items are equal.
		if (another.getPptType() == WEB) {
			return this.getPptType() == WEB ? 0 : 1;
		} else if (this.getPptType() == WEB) {
			return -1;
		} else {
			// When both have the same opened state, the folder modified more recently comes first.
			// Equal times return 0.
			if (another.isOpened() && this.isOpened() || (!another.isOpened() && !this.isOpened())) {
				// lastModified is 0 for a missing folder, so such a deck sorts after existing
				// decks with the same opened state.
				Date anotherDate = new Date(new File(another.getPptFilePath()).lastModified());
				Date thisDate = new Date(new File(this.getPptFilePath()).lastModified());
				if (anotherDate.before(thisDate))
				// 打开状态相同，则比较文件夹的最后修改时间
				{
					return -1;
				} else {
					return anotherDate.equals(thisDate) ? 0 : 1;
				}
			}else if(another.isOpened())
			{
				// Opened states differ: this deck comes first when the other one has been opened,
				// so unopened decks lead.
				return -1;
			}else{
				return 1;
			}
		}

	}

	/**
	 * Gives the position of the image with this exact file name in the list's current order. An
	 * unknown name or an empty list gives 0, the same as the first image.
	 */
	public int getCurrentIndex(String selection) {
		if(pptImages!=null&&pptImages.size()>0){
			for (int i = 0; i < pptImages.size(); i++) {
				PPtImage pptImage = pptImages.get(i);
				if (pptImage.getFileName().equals(selection)) {
					return i;
				}
			}
		}
		return 0;
	}

}
