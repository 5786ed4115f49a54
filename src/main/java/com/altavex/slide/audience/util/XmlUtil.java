/*
 * Fetches a listing over HTTP and turns it into ordered ProjectorFile lists. getXmlUrl downloads
 * the text, getFilesFromXmlStr parses the root's children into ProjectorFiles, and the
 * two-argument overload sorts them with SliderComparators and reorders them around a selected name
 * via getDocumentFileBySelectedOrder. Failures are printed and rethrown as bare Exceptions.
 */
package com.altavex.slide.audience.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlUtil {
	// 文件类型标签
	public static final String Type_Dir = "directory";
	public static final String Type_File = "file";

	/**
	 * Reads the body line by line in the platform default charset and ends every line, the last
	 * included, with CRLF; any failure becomes a new Exception without the original cause.
	 */
	public static String getXmlUrl(String urlStr) throws Exception {
		try {
			Log.d("XmlUtil--getXmlUrl(String urlStr)->>", urlStr);
			// 创建一个URI对象
			URI url = new URI(urlStr);
			// 使用http包中方法下载文件。
			HttpGet httpGet = new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpGet);

			InputStream is = response.getEntity().getContent();
			// 使用IO/流读取XML文件
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuffer sp = new StringBuffer();
			String str;
			while ((str = br.readLine()) != null) {
				str += "\r\n";
				sp.append(str);
			}

			String result = sp.toString();
			br.close();
			is.close();
			return result;

		} catch (Exception e) {
			System.err.println("从url中获取XML异常!");
			e.printStackTrace();
			throw new Exception();
		}

	}

	/**
	 * Returns null for null or empty input, otherwise one entry per child of the root element, in
	 * document order.
	 */
	public static ProjectorFile[] getFilesFromXmlStr(String xmlStr)
			throws Exception {
		ProjectorFile[] files = null;
		if (xmlStr == null || "".equals(xmlStr)) {
			return files;
		}

		try {
			// 读取String
			StringReader sr = new StringReader(xmlStr);

			// 用String构造输入源
			InputSource is = new InputSource(sr);

			SAXBuilder sb = new SAXBuilder();
			// 不加载外部实体
			sb.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = sb.build(is);
			// 取得根元素
			Element root = doc.getRootElement();
			// 得到根元素所有的子元素
			List<Element> list = root.getChildren();
			files = new ProjectorFile[list.size()];
			int i = 0;
			for (Element e : list) {
				ProjectorFile pf = new ProjectorFile();
				// A child without a type attribute makes getAttribute return null, so this throws
				// and the whole parse fails.
				String fileType = e.getAttribute("type").getValue();
				// 如果是文件夹设置文件的路径，
				if (Type_Dir.equals(fileType)) {
					pf.setFileType(Type_Dir);
					String path = e.getAttribute("shorturl").getValue();
					pf.setFilePath(path);
				}
				// 如果是文件设置文件名称、路径、大小。
				else if (Type_File.equals(fileType)) {
					pf.setFileType(Type_File);
					String path = e.getAttribute("shorturl").getValue();
					pf.setFilePath(path);
					String size = e.getAttribute("size").getValue();
					pf.setFileSize(size);
					String name = e.getAttribute("name").getValue();
					pf.setFileName(name);
				}
				// Children whose type is neither value still take a slot, as a ProjectorFile with
				// no fields set.
				files[i] = pf;
				i++;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception();
		}

		return files;
	}

	/**
	 * 读取XML构造符合规则的数据 selection 被选中的选项
	 */
	public static List<ProjectorFile> getFilesFromXmlStr(String xmlStr,
			String selection) throws Exception {
		Log.d("XmlUtil-->getFilesFromXmlStr-->xmlStr:", xmlStr);
		List<ProjectorFile> temp_files = new ArrayList<ProjectorFile>();
		try {
			ProjectorFile[] files = getFilesFromXmlStr(xmlStr);
			if (files == null) {
				return temp_files;
			}
			Comparator<Object> comparator = new SliderComparators();
			// Sorting comes first so the selection index and the order built from it refer to
			// sorted positions.
			Arrays.sort(files, comparator);

			int files_size = files.length;
			/*
			 * 找到已经选中的文件名称，以它为中心排列顺序
			 */
			int index = 0;
			if (selection != null && !("".equals(selection))) {
				for (int i = 0; i < files.length; i++) {
					ProjectorFile pf = files[i];
					if (pf.getFileName() != null && !("".equals(pf.getFileName()))) {
						// The selection's last path segment must equal the name, so "1.png" does
						// not match the selection "11.png". With no hit, index stays 0.
						if (new File(selection).getName().equals(pf.getFileName())) {
							index = i;
							break;
						}
					}
				}
			}
			if (index >= 0) {
				// Example: five sorted files with the selection at 2 give the order [2, 3, 1, 0,
				// 4], each index once.
				List<Integer> list = getDocumentFileBySelectedOrder(0,
						files_size - 1, index);
				for (int i = 0; i < files_size; i++) {
					temp_files.add(files[list.get(i)]);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception();
		}

		return temp_files;
	}

	/**
	 * 以选中下标为中心，向两侧交替生成下标顺序
	 * 
	 * @param start
	 * @param end
	 * @param root
	 * @return
	 */
	public static List<Integer> getDocumentFileBySelectedOrder(int start,
			int end, int root) {
		// root is always added first; then root+1 and root-1, and from then on each round adds the
		// left index before the right one.
		List<Integer> list = new ArrayList<Integer>();
		list.add(root);
		int left = root - 1;
		int right = root + 1;
		if (right <= end) {
			list.add(right);
		}
		if (left >= start) {
			list.add(root - 1);
		}
		left = left - 1;
		right = right + 1;
		// Runs while either side has room, so an off-center root keeps extending the longer side
		// alone: root 0, end 3 gives [0, 1, 2, 3].
		while (left >= start || right <= end) {
			if (left >= start) {
				list.add(left);
			}
			if (right <= end) {
				list.add(right);
			}

			left = left - 1;
			right = right + 1;
		}
		return list;
	}
}
