package com.altavex.slide.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DocumentListViewTest {

	private int loads;
	private int refreshes;

	/** A short page shows the footer, which asks for the next page once; after the last page it stays quiet. */
	@Test
	public void loadsNextPageAtBottomUntilLastPage() {
		DocumentListView list = new DocumentListView(RuntimeEnvironment.getApplication(), null);
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
		list.setonLoadListener(new DocumentListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loads++;
			}
		});
		layout(list);
		layout(list);
		assertEquals(1, loads);

		list.onLoadComplete(false);
		layout(list);
		assertEquals(2, loads);

		list.onLoadComplete(true);
		layout(list);
		assertEquals(2, loads);
	}

	/** A failed refresh is ended with onLoadComplete(true); the header must close so the user can pull again. */
	@Test
	public void failedRefreshLetsTheUserPullAgain() {
		DocumentListView list = new DocumentListView(RuntimeEnvironment.getApplication(), null);
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, Arrays.asList("a")));
		list.setonRefreshListener(new DocumentListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		layout(list);
		pull(list);
		assertEquals(1, refreshes);

		list.onLoadComplete(true);
		pull(list);
		assertEquals(2, refreshes);
	}

	private static void pull(DocumentListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	private static void layout(DocumentListView list) {
		list.requestLayout();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}
}
