/*
 * Builds the home list adapter in the background, picking its form from PPtAdapter.PPT_LIST_TYPE:
 * 2 gives a ListPPtAdapter sized by the itemList dimensions, while 1 and any other value give a
 * FlatPPtAdapter sized by the item dimensions. Both receive the window size so they can pad the
 * list to fill the screen. Because those constructors group the decks and fetch the thumbnail map,
 * that work stays off the UI thread. On completion the activity's handler is sent a refresh
 * message, then the adapter is set on the list view and the progress bar is hidden.
 */
package com.altavex.slide.home.control;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;

import com.altavex.slide.R;
import com.altavex.slide.home.HomeActivity;

public class LoadHomeDataTask extends AsyncTask<Void, Void, PPtAdapter> {

	private HomeActivity homeActivity;

	public LoadHomeDataTask(HomeActivity homeActivity) {
		this.homeActivity = homeActivity;
	}

	@Override
	protected PPtAdapter doInBackground(Void... params) {
		PPtAdapter adapter = null;
		Resources res = homeActivity.getResources();
		int itemFlatWeight;
		int itemFlatHeight;
		int itemListWeight;
		int itemListHeight;
		switch (PPtAdapter.PPT_LIST_TYPE) {
		case 1:
			itemFlatWeight = res.getDimensionPixelSize(R.dimen.itemWeight);
			itemFlatHeight = res.getDimensionPixelSize(R.dimen.itemHeight);
			adapter = new FlatPPtAdapter(homeActivity, itemFlatWeight,
					itemFlatHeight, homeActivity.getWindowWeight(),
					homeActivity.getWindowHeight());
			break;
		case 2:
			itemListWeight = res.getDimensionPixelSize(R.dimen.itemListWeight);
			itemListHeight = res.getDimensionPixelSize(R.dimen.itemListHeight);
			adapter = new ListPPtAdapter(homeActivity, itemListWeight,
					itemListHeight, homeActivity.getWindowWeight(),
					homeActivity.getWindowHeight());
			break;
		// Any unknown list type falls back to the grid form.
		default:
			itemFlatWeight = res.getDimensionPixelSize(R.dimen.itemWeight);
			itemFlatHeight = res.getDimensionPixelSize(R.dimen.itemHeight);
			adapter = new FlatPPtAdapter(homeActivity, itemFlatWeight,
					itemFlatHeight, homeActivity.getWindowWeight(),
					homeActivity.getWindowHeight());
			break;
		}
		return adapter;
	}

	@Override
	protected void onPostExecute(PPtAdapter result) {
		Message msg = new Message();
		// The message is queued on the handler, so it is handled after this method has set the
		// adapter.
		msg.what = HomeActivity.HAND_MSG_HAS_REFRASH_SWITCH_BAR;
		homeActivity.handler.sendMessage(msg);
		
		homeActivity.getPptListView().setAdapter(result);
		homeActivity.getLoadListProgressBar().setVisibility(View.GONE);
	}

}
