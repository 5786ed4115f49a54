// Stand-in for the Umeng SDK (analytics, update, socialize), written from the app's calls.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT
}
