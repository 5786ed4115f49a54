/*
 * Shows the pages of one document in a grid and routes the user onward from it. The document comes
 * from the "pptFilePath" extra and is wrapped in a PPtInfo that every action reads. Each resume
 * starts a new LoadBrowseDataTask built with this activity. Tapping a page opens PPtBrowseActivity
 * at that page, and a shake or the shake button opens ShakeActivity. The no-projector button
 * either offers a login or asks for an optional password and then opens RemoteActivity. The return
 * button, the back key and the remote path all clear the task's static image map and reset
 * SlideApplication.isSend.
 */
package com.altavex.slide.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.auth.activity.AcountLogin;
import com.altavex.slide.browse.PPtBrowseActivity;
import com.altavex.slide.db.LogInfoDao;
import com.altavex.slide.db.LogInfoDbUtil;
import com.altavex.slide.home.control.LoadBrowseDataTask;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.home.util.PPtImage;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.home.util.ShakeSensor;
import com.altavex.slide.remote.RemoteActivity;
import com.altavex.slide.util.CommonUtil;

/**
 * 查看幻灯片各文档、验证密码、ShakeActivity
 * 
 */
public class BrowseActivity extends Activity implements ShakeSensor.OnShakeListener
{
	private Button returnBtn;
	private Button shakeImgBtn;
	private Button noneProjectorImgBtn;
	private GridView pptGridView;
	private LinearLayout loadGridProBar;
	private TextView pptTitle; // 标题
	private TextView pptTitleRe;
	private AlertDialog alert;
	
	private LoginUtil loginUtil;
	private String pptFilePath;

	private PPtInfo pptInfo;

	private ShakeSensor shakeSensor;
	private LogInfoDao logInfoDao;
	private String vipLevel;
	
	Resources resources;
	SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_browse);
		loginUtil = new LoginUtil(this);
		// 获取logInfoDao
		logInfoDao = new LogInfoDao(new LogInfoDbUtil(this));
		
		resources = this.getResources();
		sp = this.getSharedPreferences("slide_save", MODE_PRIVATE);
		
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// The launching intent must carry extras with "pptFilePath"; without extras, data is null
		// and the read fails here.
		pptFilePath = data.getString("pptFilePath");
		pptInfo = new PPtInfo(pptFilePath);
		vipLevel = new LoginUtil(this).getHuiMeetingLoginLevel();

		initView();
		initListener();

		// Only the sensor is fetched here; the listener is attached in onResume and detached in
		// onPause.
		shakeSensor = ShakeSensor.getShakeSensor(this);
	}

	/**
	 * 初始化界面
	 */
	private void initView()
	{
		returnBtn = (Button) findViewById(R.id.returnBtn);
		shakeImgBtn = (Button) findViewById(R.id.shakeImgBtn);
		noneProjectorImgBtn = (Button) findViewById(R.id.noneProjectorBtn);
		pptGridView = (GridView) findViewById(R.id.pptGridView);
		loadGridProBar = (LinearLayout) findViewById(R.id.loadGridProgressBar);
		pptTitle = (TextView) findViewById(R.id.pptBrowseName);
		// Selecting the title views lets a marquee ellipsize set in the layout scroll long names.
		pptTitle.setSelected(true);
		pptTitleRe = (TextView) findViewById(R.id.pptBrowseNameRe);
		pptTitleRe.setSelected(true);

		// 初始化标题
		pptTitle.setText(pptInfo.getPptName());
		pptTitleRe.setText(pptInfo.getPptName());
	}

	/**
	 * 初始化界面监听器
	 */
	private void initListener()
	{
		// 返回键绑定事件
		returnBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same cleanup as the back key in onKeyDown, done before finishing so the cached
				// page images are not kept.
				LoadBrowseDataTask.releasePPtImgMap();
				SlideApplication.isSend = false;
				BrowseActivity.this.finish();
			}
		});

		pptGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent = new Intent();
				intent.setClass(BrowseActivity.this, PPtBrowseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("pptFilePath", pptInfo.getPptFilePath());
				// The grid position is passed as the page index, so tapping the third cell opens
				// PPtBrowseActivity at index 2.
				bundle.putInt("pptIndex", position);
				intent.putExtras(bundle);
				startActivity(intent);

				// The images are released once the next screen is started; coming back runs
				// onResume, which starts a new load task.
				LoadBrowseDataTask.releasePPtImgMap();
			}
		});

		// 摇一摇按钮绑定事件
		shakeImgBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Goes through onShake, so the button is also ignored while the password dialog is
				// showing.
				onShake();
			}
		});

		// 无屏上会按钮绑定事件
		noneProjectorImgBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a login, a dialog offers to open AcountLogin, passing this class name
				// and the document path along.
				if(!loginUtil.isHaveLogined())
				{		
						new AlertDialog.Builder(BrowseActivity.this)
						.setIcon(R.drawable.huimeeting_logo)
						.setTitle(R.string.dialog_title_info)
						.setMessage(R.string.msg_use_wo_login)
						.setPositiveButton(R.string.press_to_login,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										Bundle data = new Bundle();
										data.putString("fromWhere", BrowseActivity.class.toString());
										data.putString("pptFilePath", pptFilePath);
										Intent intent = new Intent();
										intent.putExtras(data);
										intent.setClass(BrowseActivity.this, AcountLogin.class);
										dialog.dismiss();
										BrowseActivity.this.startActivity(intent);
									}
								})
						.setNegativeButton(resources.getString(R.string.cancel),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int id)
									{
										dialog.dismiss();

									}
								}).show();
					
				}
				else
				{
					// With a login, a dialog is built from goin_noscreen, holding a password field
					// and a checkbox that shows or hides it.
					View view = ((LayoutInflater)BrowseActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.goin_noscreen, null); 
					initPasswordProtectionView(view);
					final EditText pEdi = (EditText)view.findViewById(R.id.goin_noScreenEdit);
					pEdi.setHintTextColor(Color.RED);
					final CheckBox encryptOrNot = (CheckBox)view.findViewById(R.id.encryptOrNot);
					AlertDialog.Builder builder = new AlertDialog.Builder(BrowseActivity.this);
					builder.setView(view)
					.setCancelable(true)
					.setPositiveButton(resources.getString(R.string.sure), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The password stays null when the checkbox is unchecked; when
							// checked, "  ab " becomes "ab". enterRemoteActivity turns both null
							// and "" into "".
							String password = null;
							if(encryptOrNot.isChecked()){
								if (pEdi.getText() == null) {
									password = "";
								}else{
									password = pEdi.getText().toString().trim();
								}
							}
							dialog.cancel();
							enterRemoteActivity(null, password);
						}
					})
					.setNegativeButton(resources.getString(R.string.cancel),	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					// Kept in a field so that onShake can ignore shakes while this dialog is
					// showing and onDestroy can dismiss it.
					alert = builder.create();
					alert.show();
				}
			}
		});
	}

	/**
	 * 添加密码保护到当前窗口上
	 * 
	 * @param view
	 *            添加密码保护的窗口
	 */
	private void initPasswordProtectionView(View view){
		final View passwordSet = view.findViewById(R.id.goin_noScreenEdit);
		final CheckBox encryptOrNot = (CheckBox)view.findViewById(R.id.encryptOrNot);
		
		encryptOrNot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each checkbox click flips the field's visibility, whatever the checked state is,
				// so the field's starting visibility in the layout decides whether the two match.
				if(passwordSet.getVisibility() == View.GONE){
					passwordSet.setVisibility(View.VISIBLE);
				}else{
					passwordSet.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Shake listening is only managed when SlideApplication.isFree is false; onResume uses the
		// same test.
		if(!SlideApplication.isFree){
			shakeSensor.setOnShakeListener(null);
		}
	}

	@Override
	protected void onResume()
	{

		super.onResume();
		resumeView();
		if(!SlideApplication.isFree){
			shakeSensor.setOnShakeListener(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the back key triggers the cleanup; the call to super then performs the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			LoadBrowseDataTask.releasePPtImgMap();
			SlideApplication.isSend = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 启动异步任务
	 */
	@SuppressLint("NewApi")
	private void resumeView()
	{
		loadGridProBar.setVisibility(View.VISIBLE);

		// 异步加载数据
		if (Build.VERSION.SDK_INT > 10)
		{
			new LoadBrowseDataTask(this, pptInfo)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else
		{
			new LoadBrowseDataTask(this, pptInfo).execute();
		}
	}

	/**
	 * Public accessors for the grid and its progress bar, for code that holds this activity.
	 */
	public GridView getPptGridView()
	{
		return pptGridView;
	}

	public LinearLayout getLoadGridProBar()
	{
		return loadGridProBar;
	}

	@Override
	public void onShake()
	{
		// Acts only when the password dialog is absent or closed. After starting ShakeActivity it
		// detaches itself so repeated shakes do not start more screens; onResume attaches it
		// again.
		if(alert == null || !alert.isShowing()){
			System.out.println("BrowseActivity - onShake");
			Intent intent = new Intent();
			intent.putExtra("shake_type", 2);
			intent.setClass(this, ShakeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("pptName", pptInfo.getPptName());
			bundle.putString("pptInfo", pptInfo.getPptFilePath());
			bundle.putInt("selectionIndex", 0);
			intent.putExtras(bundle);
			startActivity(intent);
			shakeSensor.setOnShakeListener(null);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 转发模式进入分享界面
	 * */
	private void enterRemoteActivity(String[] ips, String passwrod)
	{
		CommonUtil.logStartLecture(this);
		// Requires the PPtInfo to have at least one image, because the first image's path is what
		// is sent. ips is null from the only caller here.
		String filePath = ((PPtImage) pptInfo.getPptImages().get(0)).getFilePath();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (passwrod != null && !"".equals(passwrod))
		{
			bundle.putString("passwrod", passwrod);
		} else
		{
			bundle.putString("passwrod", "");
		}
		bundle.putString("pptFilePath", filePath);
		bundle.putString("pptFileDir", pptInfo.getPptFilePath());
		bundle.putStringArray("ips", ips);
		intent.putExtras(bundle);

		intent.putExtra("activity_type", RemoteActivity.NOPROJECTOR);
		intent.setClass(this, RemoteActivity.class);
		
		startActivity(intent);
		
		SlideApplication.isSend = false;
		LoadBrowseDataTask.releasePPtImgMap();
	}

	@Override
	protected void onDestroy() {

		// Dismissing a dialog that is still showing keeps its window from leaking past the
		// destroyed activity.
		if(alert!=null){
			if(alert.isShowing()){
				alert.dismiss();
			}
		}
		super.onDestroy();
	}
	
	
	
}
