/*
 * Checks LogInfoDao against the Robolectric application's database. Rows are inserted, read back
 * filtered by log type, updated and deleted by their data id, and two DAOs inserting from separate
 * threads keep every row under a distinct id.
 */
package com.altavex.slide.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LogInfoDaoTest {

	@Test
	public void storesQueriesByTypeAndDeletes() {
		LogInfoDao dao = new LogInfoDao(new LogInfoDbUtil(RuntimeEnvironment.getApplication()));
		LogInfoBean share = new LogInfoBean();
		share.setLog_type(LogType.SHARE_LOG.toString());
		share.setSessionid("sess-1");
		share.setShareTo("1");
		LogInfoBean download = new LogInfoBean();
		download.setLog_type(LogType.DOWNLOAD_LOG.toString());
		download.setDocumentId("doc-9");
		assertTrue(dao.insertLogInfo(share));
		assertTrue(dao.insertLogInfo(download));

		List<LogInfoBean> shares = dao.getLogInfos(LogType.SHARE_LOG);
		assertEquals(1, shares.size());
		assertEquals("sess-1", shares.get(0).getSessionid());
		assertEquals("1", shares.get(0).getShareTo());
		// A field that was never set reads back as an empty string rather than null.
		assertEquals("", shares.get(0).getDocumentId());
		shares.get(0).setShareTo("2");
		assertTrue(dao.updateLogInfo(shares.get(0)));
		// The data id comes from the row as read back, and it is the key used by updateLogInfo,
		// getLogInfo and deleteLogInfo.
		assertEquals("2", dao.getLogInfo(shares.get(0).getDataId()).getShareTo());

		assertTrue(dao.deleteLogInfo(shares.get(0).getDataId()));
		assertEquals(0, dao.getLogInfos(LogType.SHARE_LOG).size());
		assertEquals(1, dao.getLogInfos(LogType.DOWNLOAD_LOG).size());
	}

	@Test
	public void twoDaosOnTwoThreadsKeepEveryRowWithItsOwnId() throws Exception {
		Thread[] threads = new Thread[2];
		// Both threads AND their insert results into this one flag, so a single failed insert
		// turns it false. It is read only after both joins.
		final boolean[] stored = {true};
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				// Each thread opens its own LogInfoDbUtil and DAO on the same application
				// database.
				LogInfoDao dao = new LogInfoDao(new LogInfoDbUtil(RuntimeEnvironment.getApplication()));
				for (int i = 0; i < 50; i++) {
					LogInfoBean log = new LogInfoBean();
					log.setLog_type(LogType.DOWNLOAD_LOG.toString());
					stored[0] &= dao.insertLogInfo(log);
				}
			});
			threads[t].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		assertTrue(stored[0]);
		Set<String> ids = new HashSet<String>();
		for (LogInfoBean log : new LogInfoDao(new LogInfoDbUtil(RuntimeEnvironment.getApplication())).getAllLogInfos()) {
			ids.add(log.getDataId());
		}
		// 2 threads × 50 inserts gives 100 rows, and a set of 100 distinct ids means no two rows
		// share one.
		assertEquals(100, ids.size());
	}
}
