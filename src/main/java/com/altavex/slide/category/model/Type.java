package com.altavex.slide.category.model;

/**
 *         该类中包含所有的类型信息
 */
public class Type {
	public static enum UrlType {
		// 公有云 私有云 搜索 这些url；
		GetHotPublicSlidesList("GetHotPublicSlidesList"),
		GetVipPublicSlidesList("GetVipPublicSlidesList"),
		GetNewPublicSlidesList("GetNewPublicSlidesList"),
		GetPrivateSlidesList2("GetPrivateSlidesList2"),
		SearchInPublicCloudLib("SearchInPublicCloudLib"),
		SearchInPrivateCloudLib("SearchInPrivateCloudLib"),
		UpdateClassList("UpdateClassList"),
		GetPublicSlidesByClass("GetPublicSlidesByClass"),
		GetAccountInfo("GetAccountInfo");

		private final String value;

		private UrlType(String value) {
			this.value = value;
		}

		public String getValues() {
			return apiUrl(this.value);
		}
	}

	// The API base is read at each call, so the system property "slides.api.base" can point the app at another server.
	public static String apiUrl(String name) {
		return System.getProperty("slides.api.base", "http://www.slides.example/api/") + name + ".aspx?";
	}

	public static enum ScreenDensity {
		LDPI, MDPI, HDPI, XHDPI, XXHDPI
	}

	public static enum RefreshType {
		GET_MORE, REFRESH, SEARCH
	}

	// 搜索类型：公共云和私有云
	public static enum SearchType {
		PUBLIC, PRIVATE
	}

	// 文件类型ppt和pdf
	public static enum FileType {
		PPT, PDF
	}

	// 公有云列表的类型 最新、最热、vip
	public static enum PublicLibType {
		NEW, HOT, VIP
	}

	// 第几级分类
	public static enum CategoryLevel {
		main, sub, thirdly
	}
}
