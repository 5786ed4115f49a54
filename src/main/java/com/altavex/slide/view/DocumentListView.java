package com.altavex.slide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altavex.slide.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文档列表: 下拉刷新头(ui_list_head_refresh) + 上拉加载更多尾(ui_list_foot_more).
 * The header is the list's only header view, so callers map list position - 1 to the adapter
 * index.
 */
public class DocumentListView extends ListView implements AbsListView.OnScrollListener {

	// header states
	private final static int DONE = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int RELEASE_TO_REFRESH = 2;
	private final static int REFRESHING = 3;
	/** finger distance divided by this is the header's pull distance */
	private final static int RATIO = 2;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar headProgressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headContentHeight;

	private View footView;
	private ProgressBar footProgressBar;
	private TextView footTextView;

	private int state = DONE;
	/** the touch started with the first row showing, so a pull may begin */
	private boolean isRecored;
	private int startY;
	private int firstItemIndex;

	private boolean isLoading;
	/** the last page has arrived: onLoad is no longer called */
	private boolean isEnd;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;

	public DocumentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		headView = (LinearLayout) inflater.inflate(R.layout.ui_list_head_refresh, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		setHeadPadding(-headContentHeight);
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.ui_list_foot_more, null);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.pull_to_refresh_progress);
		footTextView = (TextView) footView.findViewById(R.id.load_more);
		addFooterView(footView, null, false);

		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setonLoadListener(OnLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		// Rows besides the header and the footer; an empty list waits for its first refresh.
		int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		if (rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			load();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** the footer came into sight: ask for the next page, once, unless the last one is here */
	private void load() {
		if (isLoading || isEnd || state == REFRESHING || loadListener == null) {
			return;
		}
		isLoading = true;
		footProgressBar.setVisibility(View.VISIBLE);
		footTextView.setText(R.string.loading);
		loadListener.onLoad();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			int y = (int) event.getY();
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = y;
			}
			if (isRecored && state != REFRESHING && !isLoading) {
				int distance = (y - startY) / RATIO;
				if (distance <= 0) {
					changeHeaderState(DONE);
				} else {
					changeHeaderState(distance >= headContentHeight ? RELEASE_TO_REFRESH
							: PULL_TO_REFRESH);
					setHeadPadding(distance - headContentHeight);
					setSelection(0);
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
				changeHeaderState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state != REFRESHING) {
				changeHeaderState(DONE);
			}
			isRecored = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderState(int newState) {
		state = newState;
		switch (newState) {
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			setHeadPadding(0);
			arrowImageView.setVisibility(View.GONE);
			headProgressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			setHeadPadding(-headContentHeight);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		}
	}

	private void setHeadPadding(int top) {
		headView.setPadding(0, top, 0, 0);
	}

	/**
	 * A refresh (pulled or started by the caller) has finished; isEnd tells whether its page was
	 * the last one. A page asked for since its rows came is left loading until its own finish.
	 */
	public void onRefreshComplete(boolean isEnd) {
		changeHeaderState(DONE);
		lastUpdatedTextView.setText(getContext().getString(R.string.pull_to_refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		if (!isLoading) {
			finishLoading(isEnd);
		}
	}

	/**
	 * A page load has finished. Callers also end failed refreshes here, so a running refresh
	 * header is closed too.
	 */
	public void onLoadComplete(boolean isEnd) {
		if (state != DONE) {
			changeHeaderState(DONE);
		}
		finishLoading(isEnd);
	}

	private void finishLoading(boolean isEnd) {
		isLoading = false;
		this.isEnd = isEnd;
		footProgressBar.setVisibility(View.GONE);
		footTextView.setText(isEnd ? R.string.no_more : R.string.load_more);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
