package com.altavex.slide.home.control;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.altavex.slide.home.FlatPPtInfoView;
import com.altavex.slide.home.util.PPtInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 模仿listView和gridView的adapter.
 */
public abstract class PPtAdapter extends BaseAdapter{

	/**
	 * ppt列表视图加载内容，视图内容的缓存信息
	 */
	protected static HashMap<String, FlatPPtInfoView> pptInfoLoadViewMap = new HashMap<String, FlatPPtInfoView>();
	
	
	/**
	 * ppt列表选中状态标识
	 */
	public static final int TYPE_CHECK = 1;
	
	/**
	 * 本地ppt文件选择状态值
	 */
	public static HashMap<String, Boolean> checkedViwMap = new HashMap<String, Boolean>();
	
	/**
	 * 选中ppt的信息列表
	 */
	private static List<PPtInfo> checkedList = new ArrayList<PPtInfo>();
	
	/**
	 * Holds the selected names joined by ";", and is null when nothing is selected.
	 */
	private static String checkedPptNames;

	public static List<PPtInfo> getCheckedList() {
		return checkedList;
	}

	/**
	 * 添加ppt选中项
	 * @param pptInfo
	 */
	public static void addPptInfo(PPtInfo pptInfo){
		// contains() uses equals, so adding the same info twice changes nothing.
		if (!checkedList.contains(pptInfo)) {
			checkedList.add(pptInfo);
			addCheckName(pptInfo);
		}
	}
	
	/**
	 * 清空ppt选中项
	 */
	public static void clearCheckedList(){
		checkedList.clear();
		checkedPptNames = null;
	}
	
	/**
	 * 移除ppt选中列表
	 * @param pptInfo
	 */
	public static void removePptInfo(PPtInfo pptInfo){
		checkedList.remove(pptInfo);
		removeCheckName(pptInfo);
	}
	
	/**
	 * 删除选中项
	 */
	public static void clearData(){
		// Unlike clearCheckedList, this also resets the checkbox states.
		checkedList.clear();
		checkedViwMap.clear();
		checkedPptNames = null;
	}
	
	/**
	 * 是否可选中ppt,默认不可编辑.
	 */
	public static boolean isEditable = false;
	
	/**
	 * 当前ppt列表可选状态值.默认为平面列表.
	 */
	public static int PPT_LIST_TYPE = 1;
	
	/**
	 * 平面列表
	 */
	public static final int FLAT_PPT_LIST = 1;
	
	/**
	 * 列表视图
	 */
	public static final int LIST_PPT_LIST = 2;
	/**
	 * ppt图片缩略图缓存map
	 */
	protected HashMap<String, Bitmap> smallPPtImgMap = new HashMap<String, Bitmap>();
	
	public String getCheckedPPtName() {
		return checkedPptNames;
	}

	/**
	 * 添加选择ppt名称
	 * @param pptInfo
	 */
	private static void addCheckName(final PPtInfo pptInfo) {
		// The name string is updated on the caller's thread (run, not start), in the order of the
		// calls, so getCheckedPptNames shows this name as soon as addPptInfo returns.
		new Thread(){
			@Override
			public void run() {
				try {
					if (checkedPptNames != null && !"".equals(checkedPptNames) ) {
						// The test matches whole names between the ";" separators.
						if (!((";"+checkedPptNames+";").indexOf(";"+pptInfo.getPptName()+";") >= 0)) {//checkedPptNames中是否已包含pptInfo本身已存在
							checkedPptNames = checkedPptNames+";"+pptInfo.getPptName();
						}
					}else {
						checkedPptNames = pptInfo.getPptName();
					}
					
					if (checkedPptNames.startsWith(";")) {//;放在前面去除
						checkedPptNames = checkedPptNames.replaceFirst(";", "");
					}
					if (checkedPptNames.endsWith(";")) {//;放在结尾去除
						checkedPptNames = checkedPptNames.substring(0, checkedPptNames.length()-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.run();
	}
	
	public static String getCheckedPptNames(){
		return checkedPptNames;
	}
	
	private static void removeCheckName(final PPtInfo pptInfo){
		new Thread(){
			@Override
			public void run() {
				try {
					if (checkedPptNames  != null && !"".equals(checkedPptNames)) {
						if ((";"+checkedPptNames+";").indexOf(";"+pptInfo.getPptName()+";") >= 0 ) {//checkedPptNames中是否包含pptInfo本身
							// The whole name is removed with its separators, which are then tidied.
							// For example, "a;b;c" without "b" becomes ";a;c;", then "a;c".
							checkedPptNames = (";"+checkedPptNames+";").replace(";"+pptInfo.getPptName()+";", ";");
							if (checkedPptNames.endsWith(";")) {//;放在结尾去除
								checkedPptNames = checkedPptNames.substring(0, checkedPptNames.length()-1);
							}
						checkedPptNames = checkedPptNames.replace(";;", ";");
							if (checkedPptNames.startsWith(";")) {//;放在前面去除
								checkedPptNames = checkedPptNames.substring(1);
							}
							// An empty result goes back to null, the same value as after clearing.
							if ("".equals(checkedPptNames)) {
							checkedPptNames = null;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.run();
	}
	
}
