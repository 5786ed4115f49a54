// Stand-in for the Umeng SDK (analytics, update, socialize), written from the app's calls.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

/**
 * One service per descriptor. Sign-in and share work against the authorisation kept by
 * UMInfoAgent; every answer is posted to the main thread after the call returns.
 */
public class UMServiceFactory {
	private static final int STATUS_OK = 200;
	private static final int STATUS_NOT_AUTHORISED = -101;
	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new SocialService();
			services.put(descriptor, service);
		}
		return service;
	}

	private static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	private static class SocialService implements UMSocialService {
		private UMImage shareImage;

		@Override
		public void getPlatformInfo(final Context context, final SHARE_MEDIA platform,
				final SocializeListeners.UMDataListener listener) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					Map<String, Object> info = new HashMap<String, Object>();
					String uid = UMInfoAgent.uid(context, platform);
					if (uid == null) {
						listener.onComplete(STATUS_NOT_AUTHORISED, info);
						return;
					}
					info.put("uid", uid);
					info.put("screen_name", UMInfoAgent.screenName(context, platform));
					listener.onComplete(STATUS_OK, info);
				}
			});
		}

		/**
		 * No sign-in page opens, unlike Umeng: a random local uid is stored and reported as
		 * success.
		 */
		@Override
		public void doOauthVerify(final Context context, final SHARE_MEDIA platform,
				final SocializeListeners.UMAuthListener listener) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onStart(platform);
					Bundle value = new Bundle();
					value.putString("uid", UMInfoAgent.authorise(context, platform));
					listener.onComplete(value, platform);
				}
			});
		}

		/**
		 * The msg argument is ignored and nothing is posted, unlike Umeng, which sends the share
		 * to the platform; only the stored sign-in decides the status.
		 */
		@Override
		public void postShare(final Context context, final SHARE_MEDIA platform, UMShareMsg msg,
				final SocializeListeners.SnsPostListener listener) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onStart();
					boolean authorised = UMInfoAgent.isOauthed(context, platform);
					listener.onComplete(platform, authorised ? STATUS_OK : STATUS_NOT_AUTHORISED, null);
				}
			});
		}

		@Override
		public void setShareImage(UMImage image) {
			shareImage = image;
		}
	}
}
