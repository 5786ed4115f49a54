/*
 * Keeps one shared instance that holds the PPtInfo list read through PPtFileManager for a
 * directory, and builds scaled thumbnails of the page images. Every list edit locks on the list
 * itself. Thumbnails are looked up in a CacheManager under a key made of the presentation name,
 * the image file name, the file's modification time and a "home" or "browse" suffix. On a miss the
 * image is decoded, sized with getZoomScale, shrunk with creatingSmallImage and cached.
 * Per-presentation thumbnails can be filled by a background worker, paced through two static flags
 * so one worker runs at a time.
 */
package com.altavex.slide.home.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.altavex.slide.SlideApplication;
import com.altavex.slide.util.CacheManager;
import com.altavex.slide.util.SlideBitmapFactory;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 本类负责对HomeActivity界面进行数据管理，加载所有ppt信息
 * 给用户进行操作
 */
public class PPtUIDataSource {
	/**
	 * The shared instance is replaced on every loadDataSource call and set to null by cleanData,
	 * after which getSource builds a new one.
	 */
	private static PPtUIDataSource pptUIDateSource = null;
	private PPtFileManager pFileManager;
	/**
	 * Cover thumbnails keyed by image path; the map is built on the first getSmallPPtImg call and
	 * returned unchanged after that, whatever sizes later calls pass.
	 */
	private HashMap<String, Bitmap> smallPPtImgMap;
	private List<PPtInfo> pptInfoList;
	/**
	 * Static so the nested worker class can reach it; each new instance replaces it with a fresh
	 * CacheManager.
	 */
	private static CacheManager cacheManager;

	/**
	 * 加载数据加载到内存
	 */
	public static PPtUIDataSource loadDataSource(String pptDir) {
		// A new instance is built even if one exists, so callers that kept the old one go on using
		// the old list.
		pptUIDateSource = new PPtUIDataSource(pptDir);
		return pptUIDateSource;
	}

	/**
	 * Returns the loaded instance, loading it from SlideApplication.PPT_DIR only when there is none.
	 */
	public static PPtUIDataSource getSource() {
		if (pptUIDateSource == null)
			loadDataSource(SlideApplication.PPT_DIR);
		return pptUIDateSource;
	}

	private PPtUIDataSource(String pptDir) {
		pFileManager = PPtFileManager.getManager(pptDir);
		pptInfoList = pFileManager.getPPtInfoes();
		cacheManager = new CacheManager();
	}

	public PPtFileManager getppFileManager() {
		return pFileManager;
	}

	public List<PPtInfo> getPPtInfoList() {
		// The list is sorted in place by PPtInfo's natural order under its lock, and the live list
		// is returned, not a copy.
		synchronized (pptInfoList) {
			Collections.sort(pptInfoList);
		}
		return pptInfoList;
	}

	/**
	 * 添加ppt信息到列表中
	 * 
	 * @param pptInfo
	 * @return 如果添加ppt信息成功，则返回true，失败则返回false
	 */
	public boolean addPPtInfo(PPtInfo pptInfo) {
		synchronized (pptInfoList) {
			String pptName = pptInfo.getPptName();
			// Names are compared exactly; if the name is already present, the list is left
			// unchanged and false is returned.
			for (PPtInfo info : pptInfoList) {
				if (pptName.equals(info.getPptName()))
					return false;
			}
			pptInfoList.add(pptInfo);
		}
		return true;
	}

	/**
	 * 添加并替换PPT信息
	 * 
	 * @param pptInfo
	 */
	public void addReplacePPtInfo(PPtInfo pptInfo) {
		synchronized (pptInfoList) {
			// The list lock is reentrant, so the removal and the add happen as one step for other
			// threads; every entry with that name is marked not opened and dropped.
			removePPtInfo(pptInfo.getPptName());
			pptInfoList.add(pptInfo);
		}
	}

	/**
	 * 添加ppt信息到指定位置
	 * 
	 * @param index
	 * @param pptInfo
	 */
	public void addPPtInfo(int index, PPtInfo pptInfo) {
		synchronized (pptInfoList) {
			pptInfoList.add(index, pptInfo);
		}
	}

	public void removePPtInfo(PPtInfo pptInfo) {
		synchronized (pptInfoList) {
			pptInfoList.remove(pptInfo);
		}
	}

	public void removePPtInfo(String pptName) {
		synchronized (pptInfoList) {
			Iterator<PPtInfo> iterator = pptInfoList.iterator();
			while (iterator.hasNext()) {
				PPtInfo pptInfo = iterator.next();
				// The loop goes on after a match, so all entries with this name are removed, not
				// only the first.
				if (pptInfo.getPptName().equals(pptName)) {
					pptInfo.setOpened(false);
					iterator.remove();
				}
			}
		}
	}

	public void removePPtInfo(int index) {
		synchronized (pptInfoList) {
			// An index outside 0 to size-1 is ignored without error.
			if (index < pptInfoList.size() && index >= 0) {
				pptInfoList.remove(index);
			}
		}
	}

	public void removeAllPPtInfo(List<PPtInfo> deleteList) {
		synchronized (pptInfoList) {
			pptInfoList.removeAll(deleteList);
		}
	}

	/**
	 * 判断这个文件是否已存在
	 * 
	 * @param pptName
	 * @param pptId
	 * @return
	 */
	public boolean exists(String pptName, String pptId) {
		// Both the name and the id must match; pptId must not be null, since equals is called on
		// it.
		for (int i = 0; i < pptInfoList.size(); i++) {
			String tarName = pptInfoList.get(i).getPptName();
			String tarId = pptInfoList.get(i).getId();
			if (tarName.equals(pptName) && pptId.equals(tarId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否有新版本
	 * 
	 * @param pptName
	 * @param pptId
	 * @return
	 */
	public boolean isUpdate(String pptName, String pptId) {
		for (int i = 0; i < pptInfoList.size(); i++) {
			String tarName = pptInfoList.get(i).getPptName();
			String tarId = pptInfoList.get(i).getId();
			// Only the first entry with this name is checked: a different id counts as an update,
			// and a name not in the list gives false.
			if (tarName.equals(pptName)) {
				return !pptId.equals(tarId);
			}
		}
		return false;
	}

	/**
	 * 清除数据
	 */
	public void cleanData() {
		if (pptUIDateSource != null) {
			if (pptInfoList != null) {// 清空列表
				synchronized (pptInfoList) {
					pptInfoList.clear();
				}
			}
			// The list is emptied in place, so any caller holding it from getPPtInfoList now sees
			// it empty.
			pptUIDateSource = null;
		}
	}

	/**
	 * 获取所有ppt封面的缩略图（只获取首页缩略图），并保存在Map中
	 */
	public HashMap<String, Bitmap> getSmallPPtImg(int itemWeightPixels,
			int itemHeightPixels) {
		if (smallPPtImgMap == null) {
			smallPPtImgMap = new HashMap<String, Bitmap>();
			for (PPtInfo pptInfo : pptInfoList) { // 遍历所有的PPT信息
				// Presentations with no pages get no map entry.
				if (pptInfo.getPptImages().size() != 0) {
					// 获取PPT第一页
					String imgPath = pptInfo.getPptImages().get(0)
							.getFilePath();
					// 获取PPT第一页文件名
					String imageName = pptInfo.getPptImages().get(0)
							.getFileName();
					File f = new File(imgPath);
					long lastModified = f.lastModified();
					// The modification time is part of the key, so after the image file changes
					// the lookup misses and a new thumbnail is made.
					String imgName = pptInfo.getPptName() + imageName
							+ lastModified + "home";
					Bitmap bitmap = cacheManager.getBitmap(imgName);
					// 返回图片路径对应的缩略图
					if (bitmap != null) {
						smallPPtImgMap.put(imgPath, bitmap);
					} else {
						bitmap = SlideBitmapFactory.decodeFile(imgPath);
						// If page one does not decode, pages are tried from index 0 onward until
						// one decodes. imgPath ends as the path of the last page tried, so the map
						// key can be a later page. If none decode, the scale is 0,
						// creatingSmallImage returns null and null is put in the map.
						int i = 0;
						while (i < pptInfo.getPptImages().size()) {
							// 防止第一页或者找不到，数据就会返回null
							if (bitmap != null) {
								break;
							}
							imgPath = pptInfo.getPptImages().get(i)
									.getFilePath();
							bitmap = SlideBitmapFactory.decodeFile(imgPath);
							++i;
						}
						float scale = getZoomScale(bitmap, itemWeightPixels,
								itemHeightPixels);
						Bitmap tarBitmap = creatingSmallImage(bitmap, scale);
						smallPPtImgMap.put(imgPath, tarBitmap);
						// The cache key still uses page one's file name and time, even when a
						// later page supplied the image.
						cacheManager.addBitmapInCache(tarBitmap, imgName);
					}
				}
			}
		}
		return smallPPtImgMap;
	}
	/**获取指定ppt所有页的缩略图，并保存在Map中
	 * @param pptInfo  PPtInfo 
	 */
	public Map<String,Bitmap> getSmallPPtInfoImgs(PPtInfo pptInfo,int imgWidth,int imgHeight){
		List<PPtImage> pptImages=pptInfo.getPptImages();
		// Synchronized so it matches the map type filled across threads by the worker version of
		// this method.
		Map<String,Bitmap> smallImgMap=Collections.synchronizedMap(new HashMap<String,Bitmap>());
		for (PPtImage pPtImage : pptImages) {
			//图片路径
			String imgPath=pPtImage.getFilePath();
			File f = new File(imgPath);
			long lastModified = f.lastModified();
			//为了保证数据缓存中的是最新的，这里设置名称
			String imgName = pptInfo.getPptName() + pPtImage.getFileName()
			+ lastModified+"browse";
			//获取图片
			Bitmap bitmap=cacheManager.getBitmap(imgName);
			if (bitmap!=null) { //缓存中有可以直接取
				smallImgMap.put(imgPath, bitmap);
			}else {//否则进行获取一份缓存起来
				bitmap=SlideBitmapFactory.decodeFile(imgPath);
				// Pages that fail to decode are skipped and leave no entry.
				if (bitmap!=null) {
					float scale=getZoomScale(bitmap, imgWidth, imgHeight);
					Bitmap tarBitmap = creatingSmallImage(bitmap, scale);
					smallImgMap.put(imgPath, tarBitmap);
					//形成缓存
					cacheManager.addBitmapInCache(tarBitmap, imgName);
				}
			}
		}
		return smallImgMap;
	}

	/**
	 * 每一 次只为一个PPT 申请一个线程来创建缩率图的处理操作
	 * 
	 * @param pptInfo
	 * @param imgWidth
	 * @param imgHeight
	 * @return
	 */
	public Map<String, Bitmap> getSmallPPtInfoImgsByThread(PPtInfo pptInfo,
			int imgWidth, int imgHeight, int minBackCount) {
		Map<String, Bitmap> smallImgMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		if (pptInfo != null) {
			if (pptInfo.getPptImages() != null) {
				int pptSize = pptInfo.getPptImages().size();
				if (pptSize == 0) {// 如果pptSize为0则直接返回空
					return smallImgMap;
				}
				// A running worker is asked to stop. The loop then polls every 1 ms, at most 5001
				// times, until the worker's finally block clears isToStop. After that the new
				// worker starts anyway.
				if (CreatSmallPPtInfoImgs.isRunning) {
					//则停止当前的处理线程，并等待当前 运行的线程终止
					CreatSmallPPtInfoImgs.isToStop = true;
					int waitCount=0;
					while (CreatSmallPPtInfoImgs.isToStop && waitCount<=5000) {
						try {
							Thread.sleep(1);
							waitCount++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// The worker fills the same map this method returns, so entries can still appear
				// after the caller gets it.
				Thread worker = new Thread(new CreatSmallPPtInfoImgs(pptInfo, imgWidth,
						imgHeight, smallImgMap));
				worker.start();
				// 应返回最少minBackCount个查看状态的图片，如果超出则取全部否则取最少
				minBackCount = pptSize < minBackCount ? pptSize : minBackCount;
				// Blocks the caller until the worker has put enough entries or has ended (pages that
				// do not decode, or a stop); the worker keeps filling the same map after this returns.
				while (smallImgMap.size() < minBackCount && worker.isAlive()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// With a null pptInfo or a null image list, the map comes back empty at once.
		return smallImgMap;
	}

	/**
	 * 停止当前正在使用的处理缩率图的 操作
	 */
	public static void stopCurrentCreatSmallPPtInfo() {
		// Only a running worker is asked to stop, so no stale request stops the next one.
		if (CreatSmallPPtInfoImgs.isRunning)
			CreatSmallPPtInfoImgs.isToStop = true;
	}

	/**
	 * 对图进行按scale比率上缩率的处理操作
	 * 
	 * @param bitmap
	 *            原始图
	 * @param scale
	 * @return
	 */
	public synchronized static Bitmap creatingSmallImage(Bitmap bitmap,
			float scale) {
		// Synchronized static, so all callers share one lock on the class, and the worker's calls
		// queue behind the UI's.
		Bitmap tarBitmap = null;
		if (bitmap != null) {
			// 创建操作图片用的Matrix对象
			Matrix matrix = new Matrix();
			// 缩放图片动作
			matrix.postScale(scale, scale);
			// The last argument turns on filtering, which smooths the scaled image. For example,
			// an 800x600 image at scale 0.5 becomes 400x300.
			tarBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			// The source bitmap is recycled, so callers must not draw or reuse it after this call,
			// unless createBitmap returned the source itself (scale 1), which stays in use.
			if (tarBitmap != bitmap) {
				bitmap.recycle();
			}
		}
		return tarBitmap;
	}

	/**
	 * 算出缩略图的缩放倍数，取宽高缩放比中较小的一个
	 * 
	 * @param bitmap
	 * @param itemWeightPixels
	 * @param itemHeightPixels
	 *            缩率图显示框的高与宽
	 * @return 缩放倍数
	 */
	public synchronized static float getZoomScale(Bitmap bitmap,
			int itemWeightPixels, int itemHeightPixels) {
		// A null bitmap gives 0, so creatingSmallImage on that null returns null.
		float tarScale = 0F;
		if (bitmap == null) {
			return tarScale;
		}
		int smallImageW = itemWeightPixels;
		int smallImageH = itemHeightPixels;
		if (smallImageW == 0 || smallImageH == 0) {
			// If either box side is 0, half size is used.
			tarScale = 0.5F;
		} else {
			// The smaller ratio makes the image fit inside the box. For a 200x150 box and an
			// 800x400 image: width 0.25, height 0.375, so 0.25 is chosen, giving 200x100.
			tarScale = (float) smallImageW / bitmap.getWidth();
			float heightScale = (float) smallImageH / bitmap.getHeight();
			// 使用缩放比小的
			tarScale = tarScale < heightScale ? tarScale : heightScale;
		}
		return tarScale;
	}

	/**
	 * 创建正在处理缩率图信息的线程
	 * 
	 */
	static class CreatSmallPPtInfoImgs implements Runnable {
		PPtInfo pptInfo;
		int imgWidth;
		int imgHeight;
		Map<String, Bitmap> smallImgMap;
		/**
		 * Both flags are shared by all workers: isToStop is set by getSmallPPtInfoImgsByThread or
		 * stopCurrentCreatSmallPPtInfo and read after each page, and both flags are reset in
		 * finally.
		 */
		static boolean isRunning = false;// 在相同时间只能操作一个PPt的处理线程
		static boolean isToStop = false;// 该线程要求停止

		/**
		 * @param pptInfo
		 * @param imgWidth
		 * @param imgHeight
		 * @param smallImgMap
		 */
		public CreatSmallPPtInfoImgs(PPtInfo pptInfo, int imgWidth,
				int imgHeight, Map<String, Bitmap> smallImgMap) {
			super();
			this.pptInfo = pptInfo;
			this.imgWidth = imgWidth;
			this.imgHeight = imgHeight;
			this.smallImgMap = smallImgMap;
		}

		@Override
		public void run() {
			isRunning = true;
			try {
				List<PPtImage> pptImages = this.pptInfo.getPptImages();
				for (PPtImage pPtImage : pptImages) {
					// 图片路径
					String imgPath = pPtImage.getFilePath();
					File f = new File(imgPath);
					long lastModified = f.lastModified();
					// 为了保证数据缓存中的是最新的，这里设置名称
					String imgName = this.pptInfo.getPptName()
							+ pPtImage.getFileName() + lastModified + "browse";
					// 获取图片
					Bitmap bitmap = cacheManager.getBitmap(imgName);
					if (bitmap != null) { // 缓存中有可以直接取
						if (smallImgMap == null) {
							return;
						}
						smallImgMap.put(imgPath, bitmap);
					} else {// 否则进行获取一份缓存起来
						bitmap = SlideBitmapFactory.decodeFile(imgPath);
						if (bitmap == null) {
							continue;
						}
						float scale = PPtUIDataSource.getZoomScale(bitmap,
								imgWidth, imgHeight);
						Bitmap tarBitmap = PPtUIDataSource.creatingSmallImage(
								bitmap, scale);
						if (smallImgMap == null) {
							return;
						}
						smallImgMap.put(imgPath, tarBitmap);
						// 形成缓存
						cacheManager.addBitmapInCache(tarBitmap, imgName);
					}
					// The stop flag is checked after each page is handled. On stop, the shared map
					// is cleared, so the caller's map ends empty.
					if (isToStop || smallImgMap == null) {
						if (smallImgMap != null) {
							smallImgMap.clear();
						}
						// 为了防止OOM的 产生，这里的smallImgMap就无需再用，使用gc进行回收操作
						System.gc();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Resetting isToStop here is what ends the wait loop in
				// getSmallPPtInfoImgsByThread.
				isRunning = false;
				isToStop = false;
			}
		}

	}

}
