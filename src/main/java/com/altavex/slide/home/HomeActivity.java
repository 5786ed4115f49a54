/*
 * Runs the home screen that lists presentation decks and switches between normal mode and an edit
 * mode where checked decks can be deleted. It also opens the shake screen when the device is
 * shaken. onCreate finds the views, wires the listeners, starts location and runs the update task.
 * Each onResume reloads the deck data source from disk, holds a Wi-Fi multicast lock and calls
 * resumeView, which adds the list header once, refreshes the title bar and starts
 * LoadHomeDataTask. Background threads and other classes post message codes to handler, so dialogs
 * and view changes run on the main thread. Edit mode is shared through static flags:
 * SlideApplication.isSend, LISTENER_TYPE and PPtAdapter's static fields.
 */
package com.altavex.slide.home;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.altavex.server.PPtServer;
import com.altavex.settings.update.UpdateManager;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.db.LogInfoSender;
import com.altavex.slide.home.control.LoadHomeDataTask;
import com.altavex.slide.home.control.PPtAdapter;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.home.util.PPtUIDataSource;
import com.altavex.slide.home.util.ShakeSensor;
import com.altavex.slide.util.MyLocationProvider;
import com.altavex.slide.util.WifiApUtil;
import com.altavex.slide.view.TitleBar2;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@SuppressLint("ResourceAsColor")
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class HomeActivity extends Activity implements ShakeSensor.OnShakeListener{
	 
	public  static boolean isDeleteFile = false;
	/**
	 * Message codes dispatched by handler; they are public so other classes can post them to
	 * getActivity().handler.
	 */
	public static final int HAND_MSG_REFRASHPPT=1001;
	public static final int HAND_MSG_DELPPTS=1002;
	public static final int HAND_MSG_NONETWORK=1003;
	public static final int HAND_MSG_DELETE=1004;
	public static final int HAND_MSG_GOTOEDIT=1005;
	public static final int HAND_MSG_HAS_NEW_UPDATE=1006;
	public static final int HAND_MSG_HAS_REFRASH_SWITCH_BAR=1007;
	public static final int HAND_MSG_HAS_REFRASH_LOGIN_NAME=1008;
	public static final int HAND_MSG_ERROR_DOWNPPT = 10010;
	private  ImageView vip;
	private String vipLevel;
	private int windowWeight;
	private int windowHeight;
	private  ImageView homeBottonAdView;
	/**
	 * 0 in normal mode and 1 in edit mode; set by goToEdit and by the finish button.
	 */
	public static int LISTENER_TYPE = 0;//点击事件的类型
	
	private  ShakeSensor shakeSensor;//摇动传感器
	/**
	 * Sent to ShakeActivity as the "shake_type" extra: 1 in normal mode, 3 in edit mode.
	 */
	private int shakeType = 1;
	/**
	 * Static instance set in onCreate and returned by getActivity; it is null until the first
	 * onCreate runs.
	 */
	private static HomeActivity activity;
	private LinearLayout loadListProgressBar;
	private TitleBar2 titleBar;
	/**
	 * Static, so one lock is shared across instances; heldMulticast replaces it on each resume and
	 * the back key releases it.
	 */
	private static WifiManager.MulticastLock multicastLock = null;
	private MyLocationProvider locationProvider;
	private AlertDialog alertDialog;
	private ProgressDialog progressDialog;
	public PPtInfo pptInfo;
	private Button setBtn;
	private ListView pptListView;
	private RelativeLayout switchBar;
	private Button edFinishBtn;
	private RelativeLayout editorBar;
	private Button shakeButton;
	private LoginUtil loginUtil;
	private String login_name;
	private Button homeWebPPtsIBtn;
	private HomeWebLibraryButton cloudNameButton;
	private LayoutInflater layInflater;
		
	public static HomeActivity getActivity() {
		return activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		LogInfoSender.sendAllUnSendLogToServer(this);
//		默认获取经纬度
		locationProvider = new MyLocationProvider(getApplicationContext());
		locationProvider.startLocation();
		loginUtil = new LoginUtil(this);
		layInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initView must run before initListener and keepActivityState, because both use views that
		// initView finds.
		initView();
		initListener();
		shakeSensor = ShakeSensor.getShakeSensor(this);//摇动传感器
		activity = this;
		keepActivityState();
		// executeOnExecutor exists only from API 11, so older versions fall back to execute().
		if(Build.VERSION.SDK_INT > 10){//高于2.3的使用新线程池
			UpdateManager update = new UpdateManager(this);
			update.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			UpdateManager update = new UpdateManager(this);
			update.execute();
		}
		// Called after startLocation so the provider already exists when its listener is updated.
		locationProvider.updateListener();
	}
	

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	/**
	 * With no lock, creates one and acquires it, since a new lock is not held. With a held lock,
	 * releases it, clears the field and recurses once, which ends with a fresh held lock. A lock
	 * that exists but is not held is left as it is.
	 */
	public void heldMulticast(){
		if(multicastLock == null){
			WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			multicastLock = manager.createMulticastLock("mylock");
			if(!multicastLock.isHeld()){
				multicastLock.acquire();
			}else{
				multicastLock.release();
			}
		}else{
			if(multicastLock != null && multicastLock.isHeld()){
				multicastLock.release();
				multicastLock = null;
				heldMulticast();
			}
		}
	}
	/**
	 * 保持用户的界面不被销毁
	 */
	private void keepActivityState(){
		// isSend outlives this instance, so a recreated screen comes back in edit mode with the
		// editor bar shown and shakeType 3.
		if(SlideApplication.isSend){
			editorBar.setVisibility(View.VISIBLE);
			shakeType = 3;
			List<PPtInfo> selectedPPtInfo = PPtAdapter.getCheckedList();
			int count = selectedPPtInfo.size();
		}else{
			shakeType = 1;
		}
	}
	
	private void initView() {
		pptListView=(ListView)findViewById(R.id.pptListView);
		loadListProgressBar = (LinearLayout) findViewById(R.id.loadListProgressBar);
		titleBar=(TitleBar2)findViewById(R.id.my_title_bar2);
		titleBar.initWithIcon(R.drawable.home_top_shebei);
		editorBar = (RelativeLayout) findViewById(R.id.homeEditorBar);
		edFinishBtn = (Button) findViewById(R.id.editorFinishBtn);
	}

	/**
	 * 当前窗口重新获取焦点的时候调用该方法
	 */
	@SuppressLint("NewApi")
	private void resumeView(){
		// A null name becomes "", so the login-name message always passes a non-null string to the
		// button.
		login_name = loginUtil.getLoginName();
		if(login_name == null){
			login_name = "";
		}
		// Shown before the load task starts; this method never hides it, and
		// getLoadListProgressBar exposes it.
		loadListProgressBar.setVisibility(View.VISIBLE);
		addHeaderView();//重新向ListView中填充HeaderView视图
		refrashWalnInfo();//修改用户wifi信息和服务开启的状态信息
		titleBar.initWithIcon(R.drawable.home_top_shebei);
		// Same API 11 split as the update task in onCreate.
		if(Build.VERSION.SDK_INT > 10){//高于2.3的使用新线程池
			LoadHomeDataTask loadHomeData = new LoadHomeDataTask(HomeActivity.this);
			loadHomeData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			LoadHomeDataTask loadHomeData = new LoadHomeDataTask(HomeActivity.this);
			loadHomeData.execute();
		}
	}
	
	/**
	 * 重新刷新列表结构的头视图
	 */
	private void refrashHeaderView(){
		// PPT_LIST_TYPE picks the style. For example, 2 sets the list drawables and a line
		// divider, and 1 removes the divider. The default case styles like 1 but leaves the
		// divider unchanged.
		if(switchBar != null){
			Button flatBtn = (Button) switchBar.findViewById(R.id.flatButton);
			Button listBtn = (Button) switchBar.findViewById(R.id.listButton);
			switch (PPtAdapter.PPT_LIST_TYPE) {//列表展示类型决定了图标切换栏如何实现样式
			case 1:{//平铺型切换栏
				pptListView.setBackgroundResource(R.color.white);
				pptListView.setDivider(null);
				switchBar.setBackgroundResource(R.color.white);
				flatBtn.setBackgroundResource(R.drawable.flat_flat_btn);
				listBtn.setBackgroundResource(R.drawable.flat_list_btn);
				refrashWalnInfo();
				
				break;
			}
			case 2:{//列表型切换栏
				pptListView.setBackgroundResource(R.color.white);
				pptListView.setDivider(getResources().getDrawable(R.drawable.shake_list_line));
				switchBar.setBackgroundResource(R.color.white);
				flatBtn.setBackgroundResource(R.drawable.list_flat_btn);
				listBtn.setBackgroundResource(R.drawable.list_list_btn);
				refrashWalnInfo();
				break;
			}
			default:
				pptListView.setBackgroundResource(R.color.white);
				switchBar.setBackgroundResource(R.color.white);
				flatBtn.setBackgroundResource(R.drawable.flat_flat_btn);
				listBtn.setBackgroundResource(R.drawable.flat_list_btn);
				refrashWalnInfo();
				break;
			}
		} else {//为空则说明第一次使用，需要创建头视图
			// First use: inflates and attaches the header in the same way addHeaderView does, then
			// refreshes the title bar.
			switchBar = (RelativeLayout) layInflater.inflate(R.layout.information_switcher_bar, null, true);
			pptListView.addHeaderView(switchBar);
			initSwitchBarButtonListener(switchBar);
			refrashWalnInfo();
		}
	}
	
	/**
	 * 向ListView中填充HeaderView视图
	 */
	private void addHeaderView(){
		// resumeView runs on every resume and refresh, so this guard keeps the header from being
		// added to the ListView more than once.
		if(switchBar == null){//如果等于空则说明第一次使用，需要在加载所有数据
			switchBar = (RelativeLayout) layInflater.inflate(R.layout.information_switcher_bar, null, true);
			pptListView.addHeaderView(switchBar);
			initSwitchBarButtonListener(switchBar);
		}
	}
	
	/**
	 * 刷新用户WiFi信息
	 */
	private void refrashWalnInfo(){
		titleBar.refreshNetworkMessage(HomeActivity.this);
		titleBar.refershBoxNumber();
	}
	
	private void initListener() {
		
		titleBar.setMyClickListener(new TitleBar2.MyClickListener() {
			@Override
			public void onBarClicked(String barTitle) {
				// Tapping the title bar opens the system Wi-Fi settings.
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));//启动系统wifi设置
			}
		});
		findViewById(R.id.editorDelBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doDeleteByHandl();
			}
		});
		edFinishBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaves edit mode: no deck checked, taps open decks again, shakes present.
				SlideApplication.isSend = false;
				LISTENER_TYPE = 0;
				PPtAdapter.isEditable = false;
				PPtAdapter.clearData();
				shakeType = 1;
				editorBar.setVisibility(View.GONE);
				// Reloads the list so the check state left over from edit mode is redrawn.
				resumeView();
			}
		});
	}
	
	
	public void doDeleteByHandl(){
		// Posting through handler makes doDelete and its dialog run on the main thread, whichever
		// thread calls this method.
		Message msg=new Message();
		msg.what=HAND_MSG_DELETE;
		handler.sendMessage(msg);
	}
	/**
	 * 删除选中的PPT
	 */
	private void doDelete(){
		final List<PPtInfo> deleteList = PPtAdapter.getCheckedList();
		// With nothing checked, no dialog is shown and nothing is deleted.
		if(deleteList.size() > 0){//有选中的PPT才删除
			final Resources resources = getResources();
			AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
			builder.setIcon(R.drawable.huimeeting_logo)
					.setTitle(R.string.dialog_title_info)
				   .setMessage(resources.getString(R.string.msg_delppts))
				   .setCancelable(false)
				   .setPositiveButton(resources.getString(R.string.sure), new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   dialog.cancel();
						   progressDialog = ProgressDialog.show(HomeActivity.this, "", resources.getString(R.string.msg_delprogress), true);
						   progressDialog.show();
						   // Removes the entries and then the files off the main thread. It then
						   // clears the checked list and posts REFRASHPPT, so that the handler
						   // closes the progress dialog and reloads on the UI thread.
						   new Thread() {
							public void run() {
								PPtUIDataSource pptSource = PPtUIDataSource.getSource();
								pptSource.removeAllPPtInfo(deleteList);//删除选中的PPT数据
								List<PPtInfo> temp = pptSource.getPPtInfoList();
								// Once no decks remain, the adapter leaves its editable state.
								if(temp == null || temp.size()==0){
									PPtAdapter.isEditable = false;
								}

								pptSource.getppFileManager().deletePPtInfo(deleteList.toArray(new PPtInfo[0]));//删除选中的PPT文件
								PPtAdapter.clearCheckedList();
								Message msg=new Message();
								msg.what=HAND_MSG_REFRASHPPT;
								handler.sendMessage(msg);
							}}.start();
					   }
				   })
			.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
				   }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * 提示用户网络错误信息
	 */
	public void noNetWorkDialog(final Context context){
		// A new dialog is built only when none is showing, so repeated shakes or messages do not
		// stack dialogs.
		if(alertDialog == null || !alertDialog.isShowing()){
			alertDialog = new AlertDialog.Builder(context)
					.setIcon(R.drawable.huimeeting_logo)
					.setTitle(R.string.dialog_title_info)
					.setMessage(R.string.msg_no_network)
		            .setPositiveButton(R.string.home_setting, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	// API 11 and newer open the general settings screen; older versions
		                	// open the wireless settings.
		                	if(Build.VERSION.SDK_INT > 10){
		                		startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
		                	}else{
		                		startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		                	}
		                }
		            })
		            .setNegativeButton(R.string.close,new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	dialog.cancel();
		                }
		            }).show();
		}
	}
	
	
	
	// 处理界面刷新等消息
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HAND_MSG_REFRASHPPT://刷新
				// Only a dialog that is still showing is cancelled; DELPPTS below cancels any
				// non-null dialog.
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.cancel();
				}
				resumeView();
				break;
			case HAND_MSG_DELPPTS://删除
				if(progressDialog != null){
					progressDialog.cancel();
				}
				resumeView();
				break;
			case HAND_MSG_NONETWORK://网络错误提示
				noNetWorkDialog(HomeActivity.this);
				break;
			case HAND_MSG_DELETE://点击删除按钮后
				doDelete();
				break;
			case HAND_MSG_GOTOEDIT://切换到编辑模式
				goToEdit();
				break;
			case HAND_MSG_HAS_REFRASH_SWITCH_BAR:
				refrashHeaderView();
				break;
			case HAND_MSG_HAS_REFRASH_LOGIN_NAME:
				cloudNameButton.setCloudNameImg(R.drawable.cloud_private);
				// Uses login_name as resumeView last stored it.
				cloudNameButton.setLoginName(login_name);
				cloudNameButton.setVisibility(View.VISIBLE);
				homeWebPPtsIBtn.setVisibility(View.GONE);
				break;
			case HAND_MSG_ERROR_DOWNPPT:
				// The sender must put the deck name in the bundle under "pptName".
				Bundle b = msg.getData();
				String pptName = b.getString("pptName");
				showRePPtInfoDialog(pptName);
				break;
			default:
				break;
			}
		}
	};
	
	private void showRePPtInfoDialog(String pptName) {
		// The deck name comes first, followed by the resource text.
		String dialogMsg = pptName + getText(R.string.msg_repptinfo);
		new AlertDialog.Builder(HomeActivity.this).setIcon(R.drawable.huimeeting_logo)
				.setTitle(R.string.dialog_title_info).setMessage(dialogMsg)
				.setPositiveButton(R.string.msg_repptinfo_saveall, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Uses the deck last passed to setPptInfo. If none was set, the button
						// only closes the dialog.
						if (pptInfo != null) {
							// Saves the deck as a copy; for example, "Deck" becomes "Deck-copy".
							pptInfo.setPptName(pptInfo.getPptName() + "-copy");
							PPtUIDataSource.getSource().addPPtInfo(pptInfo);
							resumeView();

						}
					}
				})
				.setNegativeButton(R.string.cancel, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).setNeutralButton(R.string.msg_repptinfo_replace, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (pptInfo != null) {
							// Replaces the existing deck of that name instead of keeping both.
							PPtUIDataSource.getSource().addReplacePPtInfo(pptInfo);
							resumeView();

						}
					}
				}).show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(HomeActivity.this);
		// Detaches shakes while the screen is away so ShakeActivity cannot be launched from the
		// background; onResume attaches them again.
		shakeSensor.setOnShakeListener(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(locationProvider.getLocation() != null){
			Log.v("lll", SlideApplication.latitude+"");
		}
		heldMulticast();
		DisplayMetrics metrics = new DisplayMetrics();
		// Screen size is stored for getWindowWeight and getWindowHeight.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		windowWeight = metrics.widthPixels;
		windowHeight = metrics.heightPixels;
		vipLevel = new LoginUtil(this).getHuiMeetingLoginLevel();
		// Must run before resumeView so that the load task sees the decks on disk.
		PPtUIDataSource.loadDataSource(SlideApplication.PPT_DIR);//tab shown again: decks other screens put on disk
		resumeView();
		shakeSensor.setOnShakeListener(this);//摇动传感器
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back releases the lock, stops the server and kills the process, so the back key never
		// reaches the final return. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(multicastLock != null && multicastLock.isHeld()){
				multicastLock.release();
				multicastLock = null;
			}
			PPtServer.getServer().stopServer();
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public ListView getPptListView() {
		return pptListView;
	}

	public int getWindowWeight() {
		return windowWeight;
	}
	public int getWindowHeight() {
		return windowHeight;
	}
	
	

	public LinearLayout getLoadListProgressBar() {
		return loadListProgressBar;
	}


	@Override
	public void onShake() {//当手机摇动的时候…
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		
		// The no-network dialog appears only when both Wi-Fi and the hotspot are disabled.
		// Otherwise the shake screen opens, but only once the server has started, and nothing
		// happens if it has not.
		if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED && WifiApUtil.getWifiApState(wifiManager) == WifiManager.WIFI_STATE_DISABLED){
			noNetWorkDialog(HomeActivity.this);
		}else if(SlideApplication.isServerStarted){
			Intent intent = new Intent();
			intent.putExtra("shake_type", shakeType);
			intent.setClass(HomeActivity.this, ShakeActivity.class);
			startActivity(intent);
			// Stops further shakes from starting more ShakeActivity screens until onResume
			// attaches the listener again.
			shakeSensor.setOnShakeListener(null);
		}
	}
	
	public void setPptInfo(PPtInfo pptInfo) {
		this.pptInfo = pptInfo;
	}


	
	/**
	 * pptListView的头部，切换栏，包括图标切换和PPT列表类型切换的点击监听事件
	 * @param switchBar
	 */
	private void initSwitchBarButtonListener(View switchBar){
		LinearLayout switchButtons = (LinearLayout) switchBar.findViewById(R.id.switchButtons);
		Button flatBtn = (Button) switchButtons.findViewById(R.id.flatButton);
		flatBtn.setOnClickListener(new View.OnClickListener() {//平铺图标按钮的点击监听事件
			
			@Override
			public void onClick(View v) {
				// Sets the layout type, then posts REFRASHPPT so the list reloads through
				// resumeView.
				PPtAdapter.PPT_LIST_TYPE = 1;
				Message msg = new Message();
				msg.what = HAND_MSG_REFRASHPPT;
				getActivity().handler.sendMessage(msg);
			}
		});
		Button listBtn = (Button) switchButtons.findViewById(R.id.listButton);
		listBtn.setOnClickListener(new View.OnClickListener() {//列表图标按钮的点击监听事件
			
			@Override
			public void onClick(View v) {
				PPtAdapter.PPT_LIST_TYPE = 2;
				Message msg = new Message();
				msg.what = HAND_MSG_REFRASHPPT;
				getActivity().handler.sendMessage(msg);
			}
		});
	}
	
	public void goToEditByHandl(){
		Message msg = new Message();
		msg.what = HomeActivity.HAND_MSG_GOTOEDIT;// 触发该方法
		// Posts to the static instance's handler so goToEdit runs on the main thread.
		getActivity().handler.sendMessage(msg);
	}
	

	/**
	 * 切换到编辑模式
	 */
	private void goToEdit(){
		// The reverse of the finish button: it sets the static flags, shows the editor bar and
		// reloads the list.
		SlideApplication.isSend = true;//标志进入 编辑 模式
		HomeActivity.LISTENER_TYPE = 1;
		shakeType = 3;
		editorBar.setVisibility(View.VISIBLE);
		resumeView();
	}
	
	class PptListView_OnTouchListener extends Activity implements View.OnTouchListener{
		/**
		 * Minimum horizontal travel in pixels between down and up that counts as a swipe.
		 */
		private float sensitivity=150;
		float x_temp01=0,y_temp01=0,x_temp02=0;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = true;
			float x = event.getX();
	        float y = event.getY();
	        if(event.getAction() == MotionEvent.ACTION_DOWN)
	        {
	            x_temp01 = x;
	            y_temp01 = y;
	        }
	        else if(event.getAction() == MotionEvent.ACTION_UP)
	        {
	            x_temp02 = x;
	            // A down at coordinate 0 skips the check. For example, a down at x=400 and an up
	            // at x=200 moves 200 > 150 and shows the left toast.
	            if(x_temp01 != 0 && y_temp01 != 0)
	            {
	                if(x_temp01 - x_temp02 > sensitivity) 
	                {
	                	Toast.makeText(HomeActivity.activity, "向左", Toast.LENGTH_LONG).show();
	                }
	                else if(x_temp02 - x_temp01 > sensitivity)
	                {
	                	Toast.makeText(HomeActivity.activity, "向右", Toast.LENGTH_LONG).show();
	                }
	            }
	        }
	        else
	        {
	        	// Any action other than down or up is not consumed, so moves pass on to the view.
	        	handled = false;
	        }
			return handled;
		}
		
	}
	
	private void setVipImg(){
		// "0", null or empty hides the badge, and "1" and "2" pick their own images. A number over
		// 99, such as "150", shows vip3, while 3 to 99 leave the badge as it was.
		if("0".equals(vipLevel) || vipLevel == null || vipLevel.length() == 0){//不是 VIP
			vip.setVisibility(View.GONE);
		}else if("1".equals(vipLevel)){
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.vip1);
		}else if("2".equals(vipLevel)){
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.vip2);
		}else if(vipLevel != null && vipLevel.length() > 0 && Integer.parseInt(vipLevel) > 99){
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.vip3);
		}
	}
}
