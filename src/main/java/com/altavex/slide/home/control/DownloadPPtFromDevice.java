/*
 * Decodes a command string from another device into a SlideCommand, then on a worker thread
 * downloads the folder listing at the command's URL and parses it into a PPtInfo of type 2. It
 * then tries to add that PPtInfo to the shared presentation source. Construction only parses;
 * setDownLoadListener starts the download, so the listener must be set after construction. The
 * listener then learns whether the add succeeded.
 */
package com.altavex.slide.home.control;

import com.altavex.command.SlideCommand;
import com.altavex.slide.home.util.PPtImage;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.home.util.PPtUIDataSource;
import com.altavex.slide.util.MsgHandler;
import com.altavex.slide.util.exception.MsgException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * Fetches a slide folder listing offered by another device and registers it as a presentation. The
 * work starts when the listener is set.
 */
public class DownloadPPtFromDevice {

	private OnDownLoadListener downLoadListener;
	
	private String commandStr;
	private String fromIp;
	private SlideCommand slideCommand;
	
	/**
	 * A string MsgHandler cannot decode leaves slideCommand null, and then setDownLoadListener
	 * never starts a download.
	 */
	public DownloadPPtFromDevice(String commandStr, String fromIp) {
		super();
		this.commandStr = commandStr;
		this.fromIp = fromIp;
		parseCommand();
	}
	
	private void parseCommand() {
		MsgHandler msgHandler = MsgHandler.getInstance();
		try {
			slideCommand = (SlideCommand) msgHandler.getObject(commandStr, SlideCommand.class);
		} catch (MsgException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Read failures call neither callback.
	 */
	private void downloadXml() {
		
		// The listener callbacks run on this worker thread, not on the caller's thread.
		new Thread() {
			
			@Override
			public void run(){
				String dirUrl = slideCommand.getUrl();
				String dirName = slideCommand.getSlideName();
				URL url;
				String dirXml = "";
				try {
					url = new URL(dirUrl);
					InputStream inputStream = url.openStream();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
					String readerStr;
					// Lines are joined without separators, so line breaks between elements are
					// lost.
					while ((readerStr = bufferedReader.readLine()) != null) {
						dirXml += readerStr;
					}
					bufferedReader.close();
					inputStream.close();
					PPtInfo pptInfo = parseDirXml(dirXml, dirName);
					// addPPtInfo's boolean decides which callback fires; on refusal the error
					// callback receives the parsed info.
					if(PPtUIDataSource.getSource().addPPtInfo(pptInfo)) {
						getDownLoadListener().onStartDownLoadListener();
					}else {
						getDownLoadListener().onErrorDownLoadListener(pptInfo);
						return;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Returns null when the text cannot be parsed as XML.
	 */
	private PPtInfo parseDirXml(String dirXml, String dirName) {
		PPtInfo pptInfo = new PPtInfo();
		pptInfo.setPptName(dirName);
		pptInfo.setPptType(2);
		try {
			StringReader sr = new StringReader(dirXml);
			InputSource is = new InputSource(sr);
			SAXBuilder builder = new SAXBuilder();
			// the listing comes from another device, so external entities are not resolved
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(is);
			
			Element root = doc.getRootElement();
			List<Element> list = root.getChildren();
			// Example: file entries of sizes 100 and 20, the second named "a.property", give
			// length 120 and one page image; property files count toward the size but are not
			// listed.
			int totalLength = 0;
			for(Element e : list) {
				String fileType = e.getAttribute("type").getValue();
				// Children whose type attribute is anything but "file" are skipped.
				if("file".equals(fileType)) {
					PPtImage pptImage = new PPtImage();
					String path = e.getAttribute("shorturl").getValue();
					pptImage.setFilePath(path);
					String size = e.getAttribute("size").getValue();
					totalLength += Integer.parseInt(size);
					String name = e.getAttribute("name").getValue();
					if(!name.endsWith(".property")) {
						pptImage.setFileName(name);
						pptInfo.getPptImages().add(pptImage);
					}
				}
				
			}
			pptInfo.setLength(totalLength);
			return pptInfo;
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Each call made with a parsed command starts another download thread.
	 */
	public void setDownLoadListener(OnDownLoadListener downLoadListener) {
		this.downLoadListener = downLoadListener;
		if (slideCommand != null) {
			downloadXml();
		}
	}

	public OnDownLoadListener getDownLoadListener() {
		return downLoadListener;
	}

	public interface OnDownLoadListener {
		void onStartDownLoadListener();
		
		void onErrorDownLoadListener(PPtInfo pptInfo);
	}
}
