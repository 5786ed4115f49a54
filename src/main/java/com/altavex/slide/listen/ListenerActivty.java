/*
 * Lists the meetings found on the LAN and joins one when a seed command arrives. It registers
 * itself as the PPtServer callback on create and on resume. A Runnable on the main Handler reloads
 * the list from CommonUtil every five seconds until destroy. Seeds arriving by UDP or TCP are
 * parsed in dealSeedCommand and routed to the main thread: a full house flag shows a dialog that
 * closes the screen, a share password opens a password dialog first, and otherwise the seed goes
 * straight to AudienceActivity with the sender's IP. isShowDig holds back further UDP seeds while
 * the password dialog is open.
 */
package com.altavex.slide.listen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.altavex.command.SeedCommand;
import com.altavex.flymsg.RockDeviceInfo;
import com.altavex.server.PPtServer;
import com.altavex.server.ServerCallBack;
import com.altavex.slide.R;
import com.altavex.slide.audience.AudienceActivity;
import com.altavex.slide.home.util.Base64Util;
import com.altavex.slide.pojo.DeviceInfos;
import com.altavex.slide.util.CommonUtil;
import com.altavex.slide.util.MsgHandler;
import com.altavex.slide.util.exception.MsgException;
import com.altavex.slide.view.TitleBar2;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ListenerActivty extends Activity implements ServerCallBack {

	/**
	 * Public and static, so it outlives this instance; set when an AudienceActivity is started
	 * from here and cleared in onDestroy.
	 */
	public static boolean isInCome = false;
	private PPtServer pptServer;
	private TitleBar2 titleBar2;
	private ListView listenListView;
	private ArrayList<DeviceInfos> mDeviceLists=new ArrayList<DeviceInfos>();
	public ListenListAdapter mAdapter;
	/**
	 * Seed saved by dealSeedCommand, together with the sender IP in ip, for the dialog that
	 * message 112 opens; a later password seed overwrites both.
	 */
	private SeedCommand pendingSeedCommand;
	private String ip;
	/**
	 * True while the password dialog is up; UDP seeds are ignored then, TCP seeds are not.
	 */
	public boolean isShowDig =false;
	private static final int HANDLER_ONRECEIVEDCOMMAND = 102;
	/**
	 * Codes 102 and 103; code 112, written inline, opens the password dialog.
	 */
	private static final int SHOW_PASSWORDERROR = HANDLER_ONRECEIVEDCOMMAND+1;
	private ImageView noSpeakIma;
	private AlertDialog alert;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.listen);
		pptServer = PPtServer.getServer();
		pptServer.registerCallback(this);
		initView();
		initData();
		// Starts the refresh loop; the first refresh runs five seconds after create, since
		// initData has just filled the list.
		handler.postDelayed(runnable, 5000);
	}

	private void initView() {
		titleBar2 = (TitleBar2) findViewById(R.id.title_bar2);
		titleBar2.initWithIcon(R.drawable.yanjiang);
		listenListView=(ListView) findViewById(R.id.listenListView);
		noSpeakIma = (ImageView) findViewById(R.id.no_speaker_image);
		
		titleBar2.setMyClickListener(new TitleBar2.MyClickListener() {
			
			@Override
			public void onBarClicked(String button) {
				// Any title bar button opens the system Wi-Fi settings; the button name is not
				// checked.
				ListenerActivty.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
	}
	private void initData() {
		titleBar2.refreshSpeechNumber();
		// With devices the list is shown over a new adapter; with none, the placeholder image
		// takes its place.
		if (CommonUtil.getLanDevicesList().size() > 0) {
			mDeviceLists = CommonUtil.getLanDevicesList();
			mAdapter = new ListenListAdapter(ListenerActivty.this,mDeviceLists);
			listenListView.setAdapter(mAdapter);
			listenListView.setVisibility(View.VISIBLE);
			noSpeakIma.setVisibility(View.GONE);
		} else {
			listenListView.setVisibility(View.GONE);
			noSpeakIma.setVisibility(View.VISIBLE);
		}
		titleBar2.refreshNetworkMessage(ListenerActivty.this);
	}
	@Override
	protected void onResume() {
		// The callback is registered again on each resume, and if pptServer is null the server is
		// fetched first.
		titleBar2.initWithIcon(R.drawable.yanjiang);
		super.onResume();

		if (pptServer != null) {

			pptServer.registerCallback(this);
		} else {
			pptServer = PPtServer.getServer();
			pptServer.registerCallback(this);
		}
		
	}

	/**
	 * Peer events are not used here; the list comes from CommonUtil instead.
	 */
	@Override
	public void onRockPeer(RockDeviceInfo rockDeviceInfo) {
	}

	@Override
	public void onRockPeers(RockDeviceInfo[] rockDeviceInfos) {
	}

	@Override
	public void onReceivedCommand(String fromIp, String busName,
			String busType, String contentStr) {
		System.out.println(" lis onReceivedUDPCommand" + contentStr);
		// indexOf > 0 needs "SeedCommand" after the first character, so text that starts with it
		// is skipped.
		if (contentStr.indexOf("SeedCommand") > 0) {
			// Accepted only with no "get" in the text, from one of three bus name/type pairs, and
			// while no password dialog is open; e.g. com.altavex.slide.home with home passes, but
			// the same name with browse does not.
			if (contentStr.indexOf("get") < 0
					&& (("com.altavex.projector".equals(busName) && "false"
							.equals(busType))
							|| ("com.altavex.slide.browse".equals(busName) && "browse"
									.equals(busType)) || ("com.altavex.slide.home"
							.equals(busName) && ("home".equals(busType))))&& !isShowDig ) {

				dealSeedCommand(fromIp, contentStr);

			}
		}
	}

	@Override
	public void onReceivedTCPCommand(String fromIp, String busName,
			String busType, String contentStr) {
		System.out.println(" lis onReceivedTCPCommand" + contentStr);
		// Unlike the UDP path, TCP seeds are not filtered on "get" or isShowDig; only the bus
		// pairs are checked.
		if (contentStr.indexOf("SeedCommand") > 0) {
			if ((("com.altavex.projector".equals(busName) && "false"
					.equals(busType))
					|| ("com.altavex.slide.browse".equals(busName) && "browse"
							.equals(busType)) || ("com.altavex.slide.home"
					.equals(busName) && ("home".equals(busType))))) {

				dealSeedCommand(fromIp, contentStr);

			}
		}
	}
	/**
	 * Routes a seed by its fields, checked in order: full house first, then a non-empty share
	 * password, then anything else; the UI steps are handed to the main thread.
	 */
	private void dealSeedCommand(String fromIp,
			String contentStr) {
		
		MsgHandler msgHandler = MsgHandler.getInstance();
		SeedCommand seedCommand = null;
		// A parse failure is printed and leaves seedCommand null, so the seed is dropped.
		try {
			seedCommand = (SeedCommand) msgHandler.getObject(
					contentStr, SeedCommand.class);

		} catch (MsgException e) {
			e.printStackTrace();
		}
		if (seedCommand == null) {
			return;
		}
		
		// Only "true" after trimming counts; e.g. " true " shows the dialog, "TRUE" does not.
		if(seedCommand.getFullHouse()!=null  &&"true".equals(seedCommand.getFullHouse().trim())){
			runOnUiThread(new Runnable() { // seeds arrive on the LAN thread
				public void run() { showFullHouse(); }
			});
		}else if(seedCommand.getSharePassword()!=null&&!"".equals(seedCommand.getSharePassword())){
			// The seed is kept in fields because message 112 carries no data; the handler reads
			// them back when it opens the dialog.
			pendingSeedCommand = seedCommand;
			ip = fromIp;
			Message msg = new Message();
			msg.what = 112;
			handler.sendMessage(msg);
		}else{
			
			// With no password, the raw text and sender IP go in the bundle under "ip" and
			// "command", which AudienceActivity gets as extras.
			Message msg = new Message();
			msg.what = HANDLER_ONRECEIVEDCOMMAND;
			Bundle bundle = new Bundle();
			bundle.putString("ip", fromIp);
			bundle.putString("command", contentStr);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	
	}

	@Override
	public void onReceivedText(String fromIp, String busName, String busType,
			String text) {

	}

	@Override
	protected void onDestroy() {
		isInCome=false;
		// Stops the refresh loop, so the runnable no longer touches this screen's views once it is
		// gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * The dialog cannot be cancelled; OK closes it and then this screen.
	 */
	private void showFullHouse() {
		Resources resources=getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.huimeeting_logo)
				.setTitle(R.string.dialog_title_info)
				.setMessage(resources.getString(R.string.msg_more_than_connections))
				.setCancelable(false)
				.setPositiveButton(resources.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								  dialog.cancel();
								  ListenerActivty.this.finish();
							}
						});
		alert = builder.create();
		alert.show();
	}
	/**
	 * Shows a dialog that cannot be cancelled, with a password field; the entry is checked against
	 * the seed's share password.
	 */
	private void askPassword(final String fromIp,final SeedCommand seedCommand) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ListenerActivty.this);
		Resources resources=getResources();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(R.layout.say_password, null);
		final EditText pEdi = (EditText) mView.findViewById(R.id.pEdi2);
		
		builder.setIcon(R.drawable.huimeeting_logo)
		.setTitle(R.string.dialog_title_info)
		.setView(mView)
		.setCancelable(false)
		.setPositiveButton(resources.getString(R.string.sure), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String password;
						
						if(pEdi.getText()==null){
							password="";
						}else{
							password= pEdi.getText().toString().trim();
						}
						// Whitespace-only input trims to empty and is handled the same way: the
						// hint turns red.
						if(password==null||"".equals(password)){
							pEdi.setHintTextColor(0xffff0000);
							pEdi.findFocus();
							//通过反射将mShowing置为false，使对话框在点击后不被关闭
							try {
								Field field=dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							// mShowing may still be false from an earlier empty attempt, so it is
							// set back to true first; otherwise dismiss would leave the dialog on
							// screen.
							markShowing(dialog);
							dialog.dismiss();
							isShowDig = false;
							// The check is done in encrypted form: Base64Util.encrypt of the typed
							// text must exactly equal the stored share password.
							String encryptPassword = Base64Util.encrypt(password);
							if(encryptPassword.equals(seedCommand.getSharePassword())){
								// On a match the password and seed URL are decrypted in place and
								// the seed is turned back into text, so AudienceActivity gets
								// plain values under the same keys as a seed without a password.
								String decryptPassword= Base64Util.decrypt(seedCommand
										.getSharePassword());
								String decryptSeedUrl = Base64Util.decrypt(seedCommand
										.getSeedUrl());
								
								seedCommand.setSharePassword(decryptPassword);
								seedCommand.setSeedUrl(decryptSeedUrl);
								MsgHandler msgHandler = MsgHandler.getInstance();
								
								String contentStr =  msgHandler.getDocString(seedCommand);
								Message msg = new Message();
								msg.what = HANDLER_ONRECEIVEDCOMMAND;
								
								Bundle bundle = new Bundle();
								bundle.putString("ip", fromIp);
								bundle.putString("command", contentStr);
								msg.setData(bundle);
								handler.sendMessage(msg);
								
							}else{
								// A wrong password sends code 103, which shows an error toast.
								Message msg = new Message();
								msg.what = SHOW_PASSWORDERROR;
								handler.sendMessage(msg);
							}
						}
					}
		 }).setNegativeButton(resources.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Cancel also restores mShowing and clears isShowDig, so UDP seeds are
							// taken again.
							markShowing(dialog);
							dialog.dismiss();
							isShowDig = false;
						}
					});
			alert = builder.create();
			
			alert.show();
	}
	
	/** Sets back the dialog's mShowing, which an empty password clears so that the dialog stays open. */
	private void markShowing(DialogInterface dialog) {
		// Reflection failures are printed and ignored; the dialog then keeps whatever mShowing it
		// had.
		try {
			Field field=dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread with its looper, so each case runs on the UI thread whichever
	 * thread sent the message.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_ONRECEIVEDCOMMAND:
				// Marks that an audience screen was opened; the sender's bundle with ip and
				// command passes through as extras.
				isInCome = true;
				Intent intent = new Intent();
				intent.setClass(ListenerActivty.this, AudienceActivity.class);
				Bundle bundle = msg.getData();
				intent.putExtras(bundle);
				ListenerActivty.this.startActivity(intent);
				break;
			case SHOW_PASSWORDERROR:
				Toast.makeText(ListenerActivty.this,getResources().getString(R.string.sharePasswordError), Toast.LENGTH_LONG).show();
				try {
					
					Thread.sleep(2000);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case 112:
				// Set before the dialog opens, so UDP seeds pause while the user types.
				isShowDig = true;
				askPassword(ip,pendingSeedCommand);
				break;
			}
		};
	};
	/**
	 * Reposts itself after each run, which gives a refresh about every five seconds until
	 * onDestroy removes it.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {

			update();
			handler.postDelayed(this, 5000);
		}

		void update() {
			titleBar2.refreshSpeechNumber();
			if (CommonUtil.getLanDevicesList().size() > 0) {
				mDeviceLists.clear();
				mDeviceLists.addAll(CommonUtil.getLanDevicesList());
				
				// Each refresh that finds devices builds and sets a new adapter over the same
				// list.
				mAdapter = new ListenListAdapter(ListenerActivty.this,mDeviceLists);
				mAdapter.notifyDataSetChanged();
				listenListView.setAdapter(mAdapter);
				listenListView.setVisibility(View.VISIBLE);
				noSpeakIma.setVisibility(View.GONE);
			} else {
				// With no devices, the list is hidden and the placeholder shown, the same as in
				// initData.
				listenListView.setVisibility(View.GONE);
				noSpeakIma.setVisibility(View.VISIBLE);
			}

		}
	};
}
