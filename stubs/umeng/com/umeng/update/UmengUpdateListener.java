// Stand-in for the Umeng SDK (analytics, update, socialize), written from the app's calls.
package com.umeng.update;

public interface UmengUpdateListener {

	/** updateStatus: 0 update available, 1 none, 2 not on Wi-Fi, 3 timeout. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
