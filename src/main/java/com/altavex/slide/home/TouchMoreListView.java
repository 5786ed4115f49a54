/*
 * Adds a pull-to-refresh head as the list's first header, which cannot be selected, and moves it
 * through four states driven by touch events. DONE hides the head with negative top padding.
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH show the head growing with the finger. REFRESHING holds
 * it open until onRefreshComplete resets it. Gestures are tracked only while a listener is set and
 * no refresh is running. Every event is still passed on to the ListView, so normal scrolling keeps
 * working.
 */
package com.altavex.slide.home;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altavex.slide.R;

/**
 * ListView with pull to refresh: pulling the top of the list down shows the head
 * (touch_more_head); released far enough, it stays showing "refreshing" and calls the
 * OnRefreshListener until onRefreshComplete(). Loading more pages is the caller's footer.
 */
public class TouchMoreListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The head follows the finger at a third of its path. */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Height of the head, measured once in init. The DONE padding of minus this height hides the
	 * head fully, and a pull of at least this height arms the refresh.
	 */
	private int headHeight;

	private int state = DONE;
	/**
	 * True while the current gesture started at the top of the list, or has reached it since. Only
	 * then do moves resize the head.
	 */
	private boolean isRecording;
	private int startY;
	private OnRefreshListener refreshListener;

	public TouchMoreListView(Context context) {
		super(context);
		init(context);
	}

	public TouchMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.touch_more_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// The head has no parent or layout yet, so it is measured unconstrained to get the height
		// needed to hide it at once.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addHeaderView(headView, null, false);
		changeHeadState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** Ends a refresh: hides the head and notes the time of this update. */
	public void onRefreshComplete() {
		lastUpdatedTextView.setText(getContext().getString(R.string.last_update)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeadState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While REFRESHING, touches are not tracked here, so a second pull cannot start another
		// refresh before onRefreshComplete.
		if (refreshListener != null && state != REFRESHING) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isRecording = getFirstVisiblePosition() == 0;
				startY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRecording && getFirstVisiblePosition() == 0) {
					isRecording = true;
					startY = y;
				}
				if (isRecording) {
					// Example with a 60 px head: a drag of 240 px gives a pull of 80. That is at
					// least 60, so the state becomes RELEASE_TO_REFRESH and the top padding is 20.
					// A drag of 90 px gives a pull of 30, which means PULL_TO_REFRESH and a
					// padding of -30.
					int pull = (y - startY) / RATIO;
					if (pull > 0) {
						changeHeadState(pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						headView.setPadding(0, pull - headHeight, 0, 0);
						// Keeps the list at its first row so the growing head stays in view.
						setSelection(0);
					} else if (state != DONE) {
						changeHeadState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecording = false;
				if (state == RELEASE_TO_REFRESH) {
					changeHeadState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					changeHeadState(DONE);
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeadState(int newState) {
		state = newState;
		switch (newState) {
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.drop_down);
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.release_down);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.refreshing);
			break;
		default:
			headView.setPadding(0, -headHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.drop_down);
			break;
		}
	}
}
