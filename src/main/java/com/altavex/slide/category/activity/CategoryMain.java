/*
 * Shows the top-level categories held in a static cache read through
 * CategoryMenuHelper.getCategorie1(). On every resume, initData checks the cache: if it holds
 * items an adapter is set, otherwise a CategoryMenuHelper fetch is started on a new thread, up to
 * three attempts. When a fetch reports done, the handler runs initData again on the main thread to
 * re-check the cache. Tapping a row opens CategorySub with that category's name and id, and
 * closing the screen resets the attempt counter.
 */
package com.altavex.slide.category.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.altavex.slide.R;
import com.altavex.slide.category.control.CategoryMenuAdapter;
import com.altavex.slide.category.control.CategoryMenuHelper;
import com.altavex.slide.category.model.Category;
import com.altavex.slide.view.TitleBar;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 控制大类UI
 * 
 */
public class CategoryMain extends Activity {
	private TitleBar titleBar;
	private ListView listView;
	/* 用于处理后台线程消息 */
	private MyHandler myHandler;
	/**
	 * Filled as a side effect of isDataReady. The adapter and the click listener both read this
	 * static list.
	 */
	private static ArrayList<Category> categorie1;
	/**
	 * Number of initData calls that found no data. It is static, so it persists across instances
	 * until killMe resets it.
	 */
	private static int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_category_main);
		myHandler = new MyHandler(this);
		initUI();
	}

	/**
	 * 初始化ListView
	 */
	private void initData() {
		// 判断是否取到数据
		if (isDataReady()) {
			CategoryMenuAdapter adapter = new CategoryMenuAdapter(this,
					categorie1);
			listView.setAdapter(adapter);
		} else {
			// 在计数器少于3次时 继续获取分类
			if (count < 3) {
				// Only the first three misses start a fetch. Later misses still increment count
				// but start nothing, e.g. after three failed fetches each resume only raises
				// count.
				CategoryMenuHelper categoryMenuHelper = new CategoryMenuHelper(
						this) {
					@Override
					public void done(boolean isNew,
							ArrayList<Category> categorie1,
							HashMap<String, ArrayList<Category>> categorie2,
							HashMap<String, ArrayList<Category>> categorie3) {
						// 加载分类完成
						myHandler.obtainMessage(MyHandler.LOADDATA_FINISH)
								.sendToTarget();
					}
				};
				// done ignores the lists it receives. The posted message makes initData re-read
				// the cache through isDataReady.
				new Thread(categoryMenuHelper).start();
			}
			// 计数器加一
			count++;
		}
	}

	/**
	 * 是否获取到数据
	 * 
	 * @return true 是 false 否
	 */
	private boolean isDataReady() {
		// Assigning the static field here is what later lets the adapter and click handler see the
		// data.
		categorie1 = CategoryMenuHelper.getCategorie1();
		return (categorie1 != null && categorie1.size() > 0);
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		listView = (ListView) findViewById(R.id.category_main);
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		listView.setOnItemClickListener(listener);
		titleBar.setMyOnClickListener(new TitleBar.MyOnClickListener() {

			@Override
			public void onTitleClicked(String title) {
				/* title no function */
			}

			@Override
			public void onRightButtonClicked() {
				// 点击右键
				killMe();
			}

			@Override
			public void onLeftButtonClicked() {
				/* left button in view is invalid */
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		killMe();
	}

	/**
	 * 关闭当前界面并重置计数器
	 */
	private void killMe() {
		// Resetting lets the next opening of this screen make three fetch attempts again.
		count = 0;
		this.finish();
		overridePendingTransition(R.anim.anim_in_from_right,
				R.anim.anim_out_to_left);
	}

	@Override
	protected void onResume() {
		// Running on every resume means that coming back to this screen re-checks the cache and
		// may retry the fetch.
		initData();
		super.onResume();
	}

	/**
	 * 跳转子项的监听器
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Bundle bundle = new Bundle();
			// arg2 is the clicked row. Its name goes under "title" and its id under "content" for
			// CategorySub.
			bundle.putString("title", categorie1.get(arg2).getClassName());
			bundle.putString("content", categorie1.get(arg2).getClassId());

			// 向categorySubActivity传递数据
			Intent intent = new Intent();
			intent.setClass(CategoryMain.this, CategorySub.class);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_in_from_right,
					R.anim.anim_out_to_left);
		}

	};

	static class MyHandler extends Handler {

		protected static final int LOADDATA_FINISH = 100;

		/**
		 * A soft reference lets the activity be reclaimed while a fetch thread still holds the
		 * handler.
		 */
		SoftReference<CategoryMain> activityReference;

		public MyHandler(CategoryMain activity) {

			activityReference = new SoftReference<CategoryMain>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			CategoryMain categoryMain = activityReference.get();

			switch (msg.what) {
			case LOADDATA_FINISH:
				// If the cache is now filled the adapter is set; otherwise another fetch starts
				// while count is below three.
				categoryMain.initData();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

}
