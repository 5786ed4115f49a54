/*
 * Checks that the pull-to-refresh list calls its refresh listener only after a long downward drag,
 * and only once until the caller reports that the refresh finished. Each drag is a synthetic touch
 * gesture fed straight to onTouchEvent, and the refreshes field counts listener calls.
 */
package com.altavex.slide.home;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.SystemClock;
import android.view.MotionEvent;

@RunWith(RobolectricTestRunner.class)
public class TouchMoreListViewTest {

	private int refreshes;

	/**
	 * Sends down, move and up events that share one down time, with the last two shifted dy pixels
	 * down from the start point (10, 10).
	 */
	private void drag(TouchMoreListView list, float dy) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
	}

	@Test
	public void onlyAFullPullRefreshes() {
		TouchMoreListView list = new TouchMoreListView(RuntimeEnvironment.getApplication());
		list.setonRefreshListener(new TouchMoreListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		// The test expects 30 pixels to stay short of the refresh threshold and 2000 pixels to
		// pass it.
		drag(list, 30);
		assertEquals(0, refreshes);
		drag(list, 2000);
		assertEquals(1, refreshes);
		drag(list, 2000);
		assertEquals("no second refresh before onRefreshComplete", 1, refreshes);
		list.onRefreshComplete();
		drag(list, 2000);
		assertEquals(2, refreshes);
	}
}
