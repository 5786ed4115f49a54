/*
 * Fetches one page of documents from the server and hands it to subclasses. Before run, callers
 * set the page index through the setters, plus a class id, search text or session id depending on
 * the request kind. run adds the matching parameters, sends the request and parses the reply into
 * Document objects. It then calls onDone with the refresh type, the list and the server's page
 * numbers. Any IllegalArgumentException, IOException or JSONException along the way ends in
 * onFailed instead.
 */
package com.altavex.slide.category.control;

import com.altavex.slide.category.model.Document;
import com.altavex.slide.category.model.Type;
import com.altavex.slide.category.util.HttpTool;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DocumentHelper implements Runnable {
	private Type.UrlType urlType;
	private List<Document> list;
	private String classId;
	private String searchString;
	private int index;
	private int totalPage;
	private String sessionid;
	private Type.RefreshType type;
	
	public DocumentHelper(Type.UrlType urlType, Type.RefreshType type) {
		this.urlType = urlType;
		this.type = type;
	}
	
	public abstract void onDone(Type.RefreshType type, List<Document> list, int index, int totalPage);
	
	public abstract void onFailed();
	
	public void run() {
		try {
			HttpTool.Builder builder = new HttpTool.Builder(urlType);
			// Request kinds other than these seven get no parameters added before the request is
			// built.
			switch (urlType) {
			case GetHotPublicSlidesList:
				builder.parameterForGetHotPublicSlidesList(String.valueOf(index));
				break;
			case GetVipPublicSlidesList:
				builder.parameterForGetVipPublicSlidesList(String.valueOf(index));
				break;
			case GetNewPublicSlidesList:
				builder.parameterForGetNewPublicSlidesList(String.valueOf(index));
				break;
			case GetPrivateSlidesList2:
				builder.parameterForGetPrivateSlidesList(sessionid, String.valueOf(index));
				break;
			case SearchInPublicCloudLib:
				builder.parameterForPublicSearch(searchString, String.valueOf(index));
				break;
			case SearchInPrivateCloudLib:
				builder.parameterForPrivateSearch(sessionid, searchString, String.valueOf(index));
				break;
			case GetPublicSlidesByClass:
				builder.parameterForGetPublicSlidesByClass(classId, String.valueOf(index));
				break;
			}
			HttpTool httpTool = builder.build();
			String jsonString = httpTool.getHttpResponse();
			parseJsonString(jsonString);
		} catch (IllegalArgumentException e) {
			onFailed();
			e.printStackTrace();
		} catch (IOException e) {
			onFailed();
			e.printStackTrace();
		} catch (JSONException e) {
			onFailed();
			e.printStackTrace();
		}
	}
	
	private void parseJsonString(String jsonString) throws JSONException {
		// The same list object is cleared and refilled on every run, so a list received in an
		// earlier onDone changes too.
		if (list != null) {
			list.clear();
		} else {
			list = new ArrayList<Document>();
		}
		if (jsonString == null || jsonString.trim().length() == 0) {
			throw new JSONException("返回json信息不对："+jsonString);
		}
		if(jsonString.startsWith("\uFEFF")){
			jsonString = jsonString.substring(jsonString.indexOf("{"), jsonString.lastIndexOf("}")+1);
		}
		JSONObject json_obj = new JSONObject(jsonString);
		String returnValue = json_obj.getString("returnValue");
		// Both "1" and "2" count as success; any other value is turned into a failure.
		if (!(returnValue.equals("1") || returnValue.equals("2"))) {
			throw new JSONException("返回值不对："+returnValue);
		}
		// index is overwritten with the server's page index, so a second run requests that same
		// page unless setIndex is called first.
		index = Integer.parseInt(json_obj.getString("pageIndex"));
		totalPage = Integer.parseInt(json_obj.getString("pageCount"));
		JSONArray jsonArray = json_obj.getJSONArray("documentList");
		int length = jsonArray.length();
		for(int i=0; i<length; i++){
			JSONObject object = jsonArray.getJSONObject(i);
			Document document = getDocumentFromItem(object);
			list.add(document);
		}
		onDone(type, list, index, totalPage);
	}
	
	/**
	 * Every key is required; one missing field throws and fails the whole page rather than
	 * skipping the item.
	 */
	private Document getDocumentFromItem(JSONObject object) throws JSONException {
		Document document = new Document();
		document.setDocumentId(object.getString("documentId"));
		document.setDocumentName(object.getString("documentName"));
		document.setAuthor(object.getString("author"));
		document.setUploadTime(object.getString("uploadTime"));
		document.setZipFileSize(object.getString("zipFileSize"));
		document.setCoverUrl(object.getString("coverUrl"));
		document.setZipFileUrl(object.getString("zipFileUrl"));
		return document;
	}
	
	/**
	 * Sizes under 1048576 bytes are shown in KB. For example, "524288" gives 0.5 MB, so it is
	 * shown as 512.00KB, while "3145728" gives 3.00MB. A non-numeric string throws
	 * NumberFormatException.
	 */
	public static String getDocumetSize(String size){
		float bytes = Float.parseFloat(size);
		float mSize = bytes/1048576;
		String unit;
		if (mSize < 1) {
			mSize = bytes/1024;
			unit = "KB";
		}else {
			unit = "MB";
		}
		DecimalFormat fnum  = new DecimalFormat("##0.00");
		return fnum.format(mSize)+unit;
	}

	public List<Document> getList() {
		return list;
	}

	public void setList(List<Document> list) {
		this.list = list;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public void setType(Type.RefreshType type) {
		this.type = type;
	}

	public void setUrlType(Type.UrlType urlType) {
		this.urlType = urlType;
	}
}
