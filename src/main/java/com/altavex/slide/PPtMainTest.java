/*
 * A test launcher screen that inflates a layout with four buttons and gives each one a listener
 * that starts a different activity with an explicit Intent. initView must run after
 * setContentView, because it looks the buttons up in the inflated layout.
 */
package com.altavex.slide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.altavex.slide.audience.AudienceActivity;
import com.altavex.slide.browse.PPtBrowseActivity;
import com.altavex.slide.home.LoadingActivity;
import com.altavex.slide.remote.RemoteActivity;

public class PPtMainTest extends Activity{
	//进入加载界面
	private Button mainBtn;
	//进入观看者界面
	private Button pptLookBtn;
	//进入控制者界面
	private Button pptControlBtn;
	//加入观众
	private Button pptAudienceBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppt_main_test);
		
		initView();
	}
	/**
	 * Each findViewById result is cast to Button and used at once, so the layout must contain all
	 * four ids or a NullPointerException follows.
	 */
	private void initView(){
		mainBtn=(Button) findViewById(R.id.mainBtn);
		mainBtn.setOnClickListener(new MainBtnOnClickListener());
		
		pptLookBtn=(Button) findViewById(R.id.pptLookBtn);
		pptLookBtn.setOnClickListener(new PPtLookBtnOnClickListener());
		
		pptControlBtn=(Button) findViewById(R.id.pptControlBtn);
		pptControlBtn.setOnClickListener(new PPtControlBtnOnClickListener());
		
		pptAudienceBtn=(Button) findViewById(R.id.pptAudienceBtn);
		pptAudienceBtn.setOnClickListener(new PPtAudienceBtnOnClickListener());
	}
	/**
	 * The listeners are inner classes, so they can pass PPtMainTest.this as the Intent's source
	 * context; each one starts exactly one target activity.
	 */
	class MainBtnOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent =new Intent();
			intent.setClass(PPtMainTest.this, LoadingActivity.class);
			startActivity(intent);
		}
		
	}
	class PPtLookBtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent =new Intent();
			intent.setClass(PPtMainTest.this,PPtBrowseActivity.class);
			startActivity(intent);
		}
		
	}
	class PPtControlBtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent =new Intent();
			intent.setClass(PPtMainTest.this, RemoteActivity.class);
			startActivity(intent);
		}
		
	}
	class PPtAudienceBtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent =new Intent();
			intent.setClass(PPtMainTest.this, AudienceActivity.class);
			startActivity(intent);
		}
		
	}
}
