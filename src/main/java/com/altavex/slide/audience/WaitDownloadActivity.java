/*
 * Shows an audience device's waiting screen while it asks a presenter at a given IP for files.
 * onCreate reads "ip" and "messageType" from the intent extras. An error type posts SHOW_ERROR to
 * MyHandler. A wait type carrying a serialized SeedCommand whose type is "send" rewrites it to
 * "get", raises the shared flag SlideApplication.isWaitSendFilesCommand, starts ReSendSeedCommand
 * on a new thread and posts SHOW_WAIT. That thread resends the command until the flag drops or
 * about ten seconds pass, then posts TIME_OUT. initAll lowers the flag, so pausing, destroying or
 * leaving the screen ends the resend loop.
 */
package com.altavex.slide.audience;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.altavex.command.SeedCommand;
import com.altavex.server.PPtServer;
import com.altavex.server.imp.AudienceServerCallBack;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.util.MsgHandler;
import com.altavex.slide.util.exception.MsgException;

public class WaitDownloadActivity extends Activity {
	/**
	 * Set in onCreate so other classes can reach the live instance through
	 * getWaitDownloadActivity, and so doFinish can finish it.
	 */
	private static WaitDownloadActivity waitDownloadActivity;
	/**
	 * Static so the resend thread reads the same parsed command; the thread nulls it when its loop
	 * ends.
	 */
	private static SeedCommand seedCommand;
	public static boolean isRunning = false;
	private String ip;
	/**
	 * These values travel under the "messageType" key and are routed by MyHandler.handleMessage;
	 * SHOW_WAIT and SHOW_ERROR also arrive in the intent extras.
	 */
	public static final int TIME_OUT = 3;
	public static final int SHOW_WAIT = 1;
	public static final int SHOW_ERROR = 2;
	private final String businessName = "com.altavex.audience";
	private final String businessType = "audience";
	private Button returnBtn;
	private TextView  textInfo;
	/**
	 * Spinner dialog from showRoundProcessDialog; initAll and showTimeOut dismiss it if it is
	 * showing.
	 */
	private Dialog mDialog = null;
	private static MyHandler  myHandler;
	private MsgHandler msgHandler = MsgHandler.getInstance();
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 强制内存回收
		 */
		System.gc();
		//保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.audience_wait_download);  
		waitDownloadActivity = this;
		PPtServer.getServer().registerCallback(AudienceServerCallBack.getAudienceServerCallBack(this.getApplicationContext()));
		isRunning = true;
        myHandler = new MyHandler();
    	
		initView();
		initListener();
		
		// Extras must be present and hold "ip"; a null bundle here throws on the next line.
		Bundle  bundle = this.getIntent().getExtras();
		ip =  bundle.getString("ip");
		int messageType = bundle.getInt("messageType");
		// Clearing the flag keeps any resend loop from running; the extras bundle itself is reused
		// as message data with "textInfo" added.
		if(SHOW_ERROR == messageType){
			SlideApplication.isWaitSendFilesCommand = false;
			bundle.putString("textInfo", getString(R.string.download_error));
			Message msg = new Message();
			bundle.putInt("messageType", SHOW_ERROR);
			msg.setData(bundle);
			myHandler.sendMessage(msg);
		}else{
			try {
				if(SHOW_WAIT == messageType && bundle.containsKey("command")){
					String contentStr = bundle.getString("command");
					Log.d("SeedCommand-->", contentStr);
					// indexOf must be above zero, so the marker has to appear after the first
					// character; a string starting with "SeedCommand" yields 0 and is ignored.
					if (contentStr.indexOf("SeedCommand") > 0) {
						seedCommand = (SeedCommand) msgHandler.getObject(
								contentStr, SeedCommand.class);

						// The flag must be true before the thread starts, or its while loop exits
						// at once. The type is switched to "get" first, so every resend is
						// serialized as a "get".
						if ("send".equals(seedCommand.getMessageType())) {
							SlideApplication.isWaitSendFilesCommand = true;
							seedCommand.setMessageType("get");
							ReSendSeedCommand rc = new ReSendSeedCommand();
							new Thread(rc).start();
							
							Message msg = new Message();
							Log.d("SeedCommand-->", contentStr);
							bundle.putString("textInfo", getString(R.string.wait_download));
							bundle.putInt("messageType", SHOW_WAIT);
							msg.setData(bundle);
							myHandler.sendMessage(msg);
						}
					} 
				}
			} catch (MsgException e) {
				e.printStackTrace();
			}
		}
		
		
	}
    /**
     * Lowering the shared flag stops ReSendSeedCommand at its next loop check; it runs from
     * onPause, onDestroy, the back key and the return button.
     */
    private void initAll(){
    	if ( mDialog != null && mDialog.isShowing() ) {
    		mDialog.dismiss() ;
    	}
    	
        isRunning = false ;
        SlideApplication.isWaitSendFilesCommand = false;
    }
	
    public static WaitDownloadActivity getWaitDownloadActivity(){
    	return waitDownloadActivity;
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		initAll();
	}

	/**
	 * Makes sure the server's callback is the audience one again when the screen comes back,
	 * replacing any other callback type.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if ( PPtServer.getServer() != null 
        		&& PPtServer.getServer().getServerCallBack() != null ) {
			if ( ! ( PPtServer.getServer().getServerCallBack() instanceof AudienceServerCallBack ) ) {
				PPtServer.getServer().registerCallback( AudienceServerCallBack.getAudienceServerCallBack( getApplicationContext() ) ) ;	
		   	}
		} else 
			PPtServer.getServer().registerCallback(AudienceServerCallBack.getAudienceServerCallBack(this.getApplicationContext()));	
		
	}
    
    @Override
	public boolean onKeyDown( int	keyCode,	KeyEvent   event ) {
		// Back clears state, finishes AudienceActivity if it exists, then this one; back returns
		// false, other keys go to the default handling.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			initAll();
			doExitAudienceActivity();
			this.finish() ;
		}
		return	keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode , event) ;
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		initAll();
	}

	private void doExitAudienceActivity() {
		if ( AudienceActivity.getAudienceActivity() != null )
			AudienceActivity.getAudienceActivity().doFinish();
	}
	private void initView() {	
		returnBtn = (Button)findViewById(R.id.returnBtn);
		textInfo  = (TextView)findViewById(R.id.text_info); 
	}
    
	private void initListener(){
		returnBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				initAll();
				doExitAudienceActivity();
				finish();
			}
		});
		
	}
	
	/**
	 * Each pass sends once, sleeps 2000 ms and adds that to waitTime: 2000, 4000, 6000, 8000,
	 * 10000. On the fifth pass it reaches maxWaitTime, so at most five sends happen before
	 * TIME_OUT, unless initAll drops the flag earlier.
	 */
	class ReSendSeedCommand implements Runnable{

		@Override
		public void run() {
			isRunning = true;
			int sleepTime = 2000;
			int maxWaitTime = 10000;
			long waitTime = 0;
			while(SlideApplication.isWaitSendFilesCommand){
				
				// Serialized on every pass, so it reflects the command's current fields.
				String seedCommandStr = msgHandler.getDocString(seedCommand);

				Log.d("WaitDownloadActivity-->seedCommandStr:", seedCommandStr);
				if(seedCommand.getSeedUrl() == null){
					seedCommand.setSeedUrl("http://192.168.1.1//s/2");
					System.out.println("你妈了个B2");
				}
				
				String[] murl = seedCommand.getSeedUrl().split("/");
			
				for(int i=0;i<murl.length;i++){
					String[] sender = murl[2].split(":");
					for(int j=0;j<sender.length;j++){
						String s = sender[0];
						System.out.println("sender"+sender[0]);
					}
				}
				
				// Sent over TCP to the IP from the intent, tagged with this class's business name
				// and type.
				PPtServer.getServer().getHuiMeetingSp().sendTcpCommand(ip, businessName, businessType, seedCommandStr);

				try {
					Thread.sleep(sleepTime);
					waitTime += sleepTime;
					if(waitTime >= maxWaitTime){
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("messageType", TIME_OUT);
						msg.setData(bundle);
						myHandler.sendMessage(msg);
						SlideApplication.isWaitSendFilesCommand = false;
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					initAll();
				}

			} 
			seedCommand = null;
			isRunning = false;
		}
		
	}

	//显示等待界面。
	private void startShow(Bundle bundle){
		String text = bundle.getString("textInfo");
		if(text != null){
			textInfo.setText(text);
			if (!waitDownloadActivity.getString(R.string.download_error)
					.trim().equals(text.trim())) {
				showRoundProcessDialog(this,R.layout.audience_waiting_dialog_color);
			}			
		}

	}
	
	//当文件下载失败的时候显示错误消息。
	private void showError(Bundle bundle){
		String text = bundle.getString("textInfo");
		if(text != null){
			textInfo.setText(text);
		}

	}

    public void showRoundProcessDialog( Context	mContext,	int		layout )  {
   	   DialogInterface.OnKeyListener		keyListener =	new DialogInterface.OnKeyListener(){
			@Override
			public  boolean	onKey(DialogInterface	dialog,	int		keyCode,	KeyEvent	event)	{			
				// Back, home and search on the dialog act like the return button, so closing it
				// always exits both screens.
				if(	keyCode	==	KeyEvent.KEYCODE_BACK	||	keyCode	== KeyEvent.KEYCODE_HOME || keyCode	== KeyEvent.KEYCODE_SEARCH ){
					returnBtn.performClick() ;
					return true ;
				} 
				return false ;
			}
   	   };
   	   
   	   // setContentView comes after show() so the custom layout replaces the content the
   	   // AlertDialog installs when first shown.
   	   mDialog = new AlertDialog.Builder(mContext).create();
		   mDialog.setOnKeyListener( keyListener );
		   mDialog.show();
		   mDialog.setContentView(layout);
      }
	
	public void doFinish(){
		initAll();
		this.waitDownloadActivity.finish();
	}
	  //time out.............
    private void showTimeOut(){
		if ( mDialog != null && mDialog.isShowing() ) {
    		mDialog.dismiss() ;
    	}
		
		Resources resources = this.getResources() ;
		AlertDialog.Builder	builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.huimeeting_logo)
			.setTitle( R.string.dialog_title_info )
			.setMessage(resources.getString( R.string.timeOut ) )
			.setCancelable( false ) 
			.setPositiveButton( resources.getString( R.string.sure ), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					doExitAudienceActivity();
					finish();
				}
		  });
		AlertDialog	alert =	builder.create();
		alert.show();
    }
    
    /**
     * Built with no looper in onCreate, so it binds to the main thread and the resend thread can
     * post UI work here. A bundle without "messageType" reads 0 and matches no case.
     */
    class MyHandler extends Handler{
		public MyHandler() {
		}
		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle   bundle = msg.getData();
			int messageType = bundle.getInt("messageType");
			switch(messageType){
			   case TIME_OUT:
				   showTimeOut();
				   break ;
			   case SHOW_WAIT:
				   startShow(bundle);
				   break;
			   case SHOW_ERROR:
				   showError(bundle);
			}
			
			
		}
	}
}
