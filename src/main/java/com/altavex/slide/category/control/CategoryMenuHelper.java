/*
 * Loads a three-level category tree as a Runnable. run asks the server for categories newer than
 * the locally stored version. If that request throws, it falls back to the JSON last saved in the
 * "category" preferences. A newer payload is stored and the tree is rebuilt. The tree lives in
 * static collections shared by every instance, so each run clears and refills what earlier runs
 * and the static getters handed out, then passes those same objects to done.
 */
package com.altavex.slide.category.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.altavex.slide.category.model.Category;
import com.altavex.slide.category.model.Type;
import com.altavex.slide.category.util.HttpTool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取分类列表信息
 */
public abstract class CategoryMenuHelper implements Runnable{
	private SharedPreferences sharedPreferences;
	
	/**
	 * Top-level categories; this stays null until the first one is added, whereas the two maps
	 * below exist from class load.
	 */
	private static ArrayList<Category> categorie1;
	private static HashMap<String, ArrayList<Category>> categorie2 = new HashMap<String, ArrayList<Category>>();
	private static HashMap<String, ArrayList<Category>> categorie3 = new HashMap<String, ArrayList<Category>>();
	
	public CategoryMenuHelper(Context context) {
		sharedPreferences = context.getSharedPreferences("category", Context.MODE_PRIVATE);
	}
	
	/**
	 * 保存文档分类信息和版本号
	 * @param returnValue 返回值
	 * @param version json数据表示的文档分类信息的版本号
	 * @param jsonString 文档分类信息 json数据
	 */
	private void saveCategoryMessage(String returnValue, String version, String jsonString){
		// Only a returnValue of "1" is stored, and only when the version is non-blank and differs
		// from the saved one. Re-parsing the saved fallback JSON therefore writes nothing, as its
		// version already matches.
		if ("1".equals(returnValue)) {
			if (version != null && version.trim().length() != 0 && !getCategoryVersion().equals(version)) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("level", version).commit();
				editor.putString("json", jsonString).commit();
			}
		}
	}
	
	/**
	 * 读取本地保存的文档分类信息的版本号
	 * @return 本地保存的文档分类信息的版本号
	 */
	private String getCategoryVersion(){
		// Gives an empty string while nothing is stored, so the first request sends an empty
		// version.
		return sharedPreferences.getString("level", "");
	}
	
	/**
	 * 读取本地保存的文档分类信息json字符串
	 * @return 本地保存的文档分类信息json字符串
	 */
	private String getCategoryJsonString(){
		Log.e("", "获取本地的 JSON 数据：");
		return sharedPreferences.getString("json", null);
	}
	
	/**
	 * 初始化本地的文档分类信息,同时完成数据加载
	 * @return true:本地文档分类信息初始化成功;否则,false
	 */
	private  boolean initCategoryMessage(){
		// Clearing first means a failed fetch or parse leaves the tree empty rather than stale,
		// apart from entries this run added before failing.
		clearCategoryList();
		String jsonString = null;
		try {
			HttpTool.Builder builder = new HttpTool.Builder(Type.UrlType.UpdateClassList);
			builder.parameterForUpdateClassList(getCategoryVersion());
			HttpTool httpTool = builder.build();
			jsonString = httpTool.getHttpResponse();
		} catch (Exception e) {
			e.printStackTrace();
			// Only a thrown request falls back to the stored JSON; an empty reply that arrives
			// normally returns false below without it.
			jsonString = getCategoryJsonString();
		}
		if (jsonString == null || jsonString.trim().length() == 0) {
			return false;
		}
		if(jsonString.startsWith("\uFEFF")){
			jsonString = jsonString.substring(jsonString.indexOf("{"), jsonString.lastIndexOf("}")+1);
		}
		try {
			JSONObject object = new JSONObject(jsonString);
			String returnValue = object.getString("returnValue");
			String latestVersion = object.getString("latestVersion");
			// The reply is saved before the classes are read, so a payload whose tree then fails
			// to parse is still kept under its new version.
			saveCategoryMessage(returnValue, latestVersion, jsonString);
			JSONArray jsonArray = object.getJSONArray("classes");
			
			// Level 1 is a plain list; level 2 is keyed by the parent's classId, and level 3 by
			// the level-2 classId. Keys are added only when there are children, so a missing key
			// means none. A repeated classId replaces the earlier entry. A class that lacks one of
			// its three keys is left out, with its children.
			for(int index=0; index<jsonArray.length(); index++) {
				// These local lists shadow the static fields of the same name; the static maps are
				// filled only through the addContent2Category methods.
				ArrayList<Category> categorie2 = new ArrayList<Category>();
				JSONObject obj = jsonArray.getJSONObject(index);
				Category category1 = getCategory(obj);
				if (category1 == null) continue;
				addContent2Category1(category1);
				// A missing childClassList throws here and ends the whole parse with false,
				// keeping the categories added so far.
				JSONArray jsonArray2 = obj.getJSONArray("childClassList");
				for(int index2=0; index2<jsonArray2.length(); index2++) {
					ArrayList<Category> categorie3 = new ArrayList<Category>();
					JSONObject obj2 = jsonArray2.getJSONObject(index2);
					Category category2 = getCategory(obj2);
					if (category2 == null) continue;
					categorie2.add(category2);
					JSONArray jsonArray3 = obj2.getJSONArray("childClassList");
					for(int index3=0; index3<jsonArray3.length(); index3++) {
						JSONObject obj3 = jsonArray3.getJSONObject(index3);
						Category category3 = getCategory(obj3);
						if (category3 != null) categorie3.add(category3);
					}
					if (categorie3.size() > 0) {
						addContent2Category3(category2.getClassId(), categorie3);
					}
				}
				if (categorie2.size() > 0) {
					addContent2Category2(category1.getClassId(), categorie2);
				}
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns null when any of the three keys is missing or can't be read as a string, so callers
	 * skip that entry.
	 */
	private Category getCategory(JSONObject obj) {
		String classId;
		String className;
		String parentClassId;
		Category category = null;
		try {
			classId = obj.getString("classId");
			className = obj.getString("className");
			parentClassId = obj.getString("parentClassId");
			category = new Category();
			category.setClassId(classId);
			category.setClassName(className);
			category.setParentClassId(parentClassId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return category;
	}
	
	private void addContent2Category1(Category category) {
		if (categorie1 == null) {
			categorie1 = new ArrayList<Category>();
		}
		categorie1.add(category);
	}
	
	private void clearCategoryList() {
		if (categorie1 != null) {
			categorie1.clear();
		}
		if (categorie2 != null) {
			categorie2.clear();
		}
		if (categorie3 != null) {
			categorie3.clear();
		}
	}
	
	private void addContent2Category2(String classId, ArrayList<Category> categories) {
		if (categorie2 == null) {
			categorie2 = new HashMap<String, ArrayList<Category>>();
		}
		categorie2.put(classId, categories);
	}
	
	private void addContent2Category3(String classId, ArrayList<Category> categories) {
		if (categorie3 == null) {
			categorie3 = new HashMap<String, ArrayList<Category>>();
		}
		categorie3.put(classId, categories);
	}
	
	/**
	 * These getters return the live static collections, which the next run clears and refills.
	 */
	public static ArrayList<Category> getCategorie1(){
		return categorie1;
	}
	
	public static HashMap<String, ArrayList<Category>> getCategorie2() {
		return categorie2;
	}
	
	public static HashMap<String, ArrayList<Category>> getCategorie3() {
		return categorie3;
	}
	
	public abstract void done(boolean isSuccess, 
							  ArrayList<Category> categorie1,
							  HashMap<String, ArrayList<Category>> categorie2, 
							  HashMap<String, ArrayList<Category>> categorie3);

	public void run() {
		boolean isSuccess = initCategoryMessage();
		// The static collections are passed as they are; categorie1 is null if never filled, and
		// the two maps are empty (a tree without level 2 or 3 reads as no children).
		done(isSuccess, categorie1, categorie2, categorie3);
	}
}
