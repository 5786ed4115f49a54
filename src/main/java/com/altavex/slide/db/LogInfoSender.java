package com.altavex.slide.db;

import android.content.Context;

import com.altavex.slide.category.model.Type;
import com.altavex.slide.home.util.OnLineLibraryUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Sends usage logs to the cloud server (UploadLog) on its own thread. A log that cannot be sent is
 * kept in log_table and sent again by the two resend methods, which delete each row once sent.
 * The threads here take turns on the table, so two resends never send the same row twice.
 */
public class LogInfoSender {
	public static final String UPLOAD_LOG = "UploadLog";
	public static final String THREAD_NAME = "LogInfoSender";
	private static final Object dbLock = new Object();

	public static void sendLogInfoToServer(final Context context, final LogInfoBean logInfoBean) {
		new Thread(THREAD_NAME) {
			@Override
			public void run() {
				if (!send(logInfoBean)) {
					synchronized (dbLock) {
						new LogInfoDao(new LogInfoDbUtil(context)).insertLogInfo(logInfoBean);
					}
				}
			}
		}.start();
	}

	public static void sendAllUnSendLogToServer(final Context context) {
		new Thread(THREAD_NAME) {
			@Override
			public void run() {
				synchronized (dbLock) {
					LogInfoDao dao = new LogInfoDao(new LogInfoDbUtil(context));
					resend(dao, dao.getAllLogInfos());
				}
			}
		}.start();
	}

	public static void sendUnSendShareLogToServer(final Context context) {
		new Thread(THREAD_NAME) {
			@Override
			public void run() {
				synchronized (dbLock) {
					LogInfoDao dao = new LogInfoDao(new LogInfoDbUtil(context));
					resend(dao, dao.getLogInfos(LogType.SHARE_LOG));
				}
			}
		}.start();
	}

	private static void resend(LogInfoDao dao, List<LogInfoBean> logs) {
		for (LogInfoBean log : logs) {
			// The server is out of reach, so the rest wait for the next resend.
			if (!send(log)) {
				return;
			}
			dao.deleteLogInfo(log.getDataId());
		}
	}

	private static boolean send(LogInfoBean log) {
		try {
			JSONObject answer = OnLineLibraryUtil.postForm(Type.apiUrl(UPLOAD_LOG), "log_type", log.getLog_type(),
					"sessionid", log.getSessionid(), "deviceType", log.getDeviceType(), "latitude", log.getLatitude(),
					"longitude", log.getLongitude(), "documentId", log.getDocumentId(), "shareTo", log.getShareTo(),
					"shareAccount", log.getShareAccount(), "audiences", log.getAudiences(), "beginTime", log.getBeginTime(),
					"endTime", log.getEndTime(), "meetingId", log.getMeetingId(), "meetingType", log.getMeetingType(),
					"boxDevices", log.getBoxDevices());
			return "1".equals(answer.getString("returnValue"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
