/*
 * Fills each row of a device list from one entry of a DeviceInfos list that the caller owns. Each
 * row shows the meeting name, the speaker, a projector label, a head image loaded in the
 * background, and either a join button or a share-type button. Pressing join builds an iComeIn
 * message as a document string with MsgHandler and sends it over TCP, through the shared
 * PPtServer, to that row's IP.
 */
package com.altavex.slide.listen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.command.InCome;
import com.altavex.server.PPtServer;
import com.altavex.slide.R;
import com.altavex.slide.home.control.LoadHeadDataTask;
import com.altavex.slide.pojo.DeviceInfos;
import com.altavex.slide.util.MsgHandler;

import java.util.List;

public class ListenListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied, so changes the caller makes to the list show up on the next
	 * getView; it must not be null.
	 */
	private List<DeviceInfos> rockDeviceInfoes;

	public ListenListAdapter(Context context,
			List<DeviceInfos> rockDeviceInfoes) {
		this.context = context;
		this.rockDeviceInfoes = rockDeviceInfoes;
	}

	@Override
	public int getCount() {
		return rockDeviceInfoes.size();
	}

	@Override
	public Object getItem(int position) {
		return rockDeviceInfoes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so an id follows the position, not the device, when the
		// list is refilled.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//给布局文件listen_listitem布局上的内容赋值
		final DeviceInfos rockInfo = rockDeviceInfoes.get(position);
		// convertView is not used: each call inflates a new row, so each call also starts its own
		// head image download.
		final View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.listen_listitem, null);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.listenItemLayout);
		ImageView shakeHeadIcon = (ImageView) view
				.findViewById(R.id.listenHeadIcon);
		Button joinBtn = (Button) view.findViewById(R.id.listen_join_btn);
		joinBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String ip=rockInfo.getIp();
				//加入会议
				sendICome(ip);
			}
		});
		//判断如果是否有上墙权限的话，显示加入会议按钮
		if(rockInfo.getIsShare().equals("on")){
			// Reached only when the share state is exactly "on"; any other value hides join and
			// shows the meeting_share_type button instead.
			joinBtn.setVisibility(View.VISIBLE);
		}else{
			 Button ban=(Button)view.findViewById(R.id.meeting_share_type);
			 ban.setVisibility(View.VISIBLE);
			 joinBtn.setVisibility(View.GONE);
		}
		//头像加载部分
		String headUrl=rockInfo.getHeadUrl();
		// The check is against the literal text "null", not a null reference; any other value
		// starts a download.
		if(!"null".equals(headUrl)){
			// Above API 10 the task runs on the shared thread pool, so several rows can load
			// images at once; older versions use plain execute.
			if (Build.VERSION.SDK_INT > 10) {
			new LoadHeadDataTask(shakeHeadIcon).executeOnExecutor(	//启动一个多线程去下载图片
					AsyncTask.THREAD_POOL_EXECUTOR, new String[] { headUrl });
				
			} else {
				new LoadHeadDataTask(shakeHeadIcon).execute(new String[] { headUrl });}
			
			
		}
		TextView shakeItemDeName = (TextView) view
				.findViewById(R.id.listenItemDeName);
		
		//会议主题
		TextView meetingName = (TextView) view
				.findViewById(R.id.meeting_Name);
		meetingName.setText(rockInfo.getmDomentName());
		//主讲人
		TextView listenItemAuthor = (TextView) view
				.findViewById(R.id.listenItemAuthor);
		listenItemAuthor.setText("主讲人：" + rockInfo.getDeviceName());
		//判断设备类型，是投影仪的话显示“投影仪:”加设备名，不是的话显示“无投影仪模式”
		if (rockInfo.getDeviceType().equals("10")) {
			shakeItemDeName.setText("投影仪:" + rockInfo.getDeviceName());
		} else {
			shakeItemDeName.setText("无投影仪模式");
		}
		return view;
	
	}

	/**
	 * Builds a fresh InCome command with message type iComeIn, turns it into text with MsgHandler
	 * and sends it over TCP to the given IP, with empty strings for the other two arguments.
	 */
	private void sendICome(String ip) {
		MsgHandler msgHandler = MsgHandler.getInstance();
		InCome inComeCommand = new InCome();
		inComeCommand.setMessageType("iComeIn");
		String msg = msgHandler.getDocString(inComeCommand);
		PPtServer.getServer().getHuiMeetingSp().sendTcpCommand(ip, "", "", msg);
	}
}
