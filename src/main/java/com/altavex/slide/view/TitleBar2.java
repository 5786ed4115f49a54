/*
 * Title bar for the local network list that shows the Wi-Fi name, a count line and an icon.
 * refreshNetworkMessage should run first: it sets isConnect from the Wi-Fi and hotspot states, and
 * initWithIcon and setBoxNumber do nothing while isConnect is false. The count line is filled from
 * CommonUtil with either the box count or the speech count. A tap anywhere on the bar is forwarded
 * to MyClickListener when one is set.
 */
package com.altavex.slide.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.util.CommonUtil;
import com.altavex.slide.util.WifiApUtil;

/**
 * 局域网pullListView 标题栏
 */
public class TitleBar2 extends RelativeLayout implements View.OnClickListener {
	
	private TextView wifi;  		//wifi名称
	private TextView tips;			//盒子数量status
	private ImageView icon;			//wifi/speech图标
	private boolean isConnect;
	
	private MyClickListener listener;
	private Context  mContext;
	
	public TitleBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.mContext = context;
		//装载view
		View view = LayoutInflater.from(context).inflate(R.layout.ui_titlebar2, null);
		addView(view);
		
		//把view中的控件设置给wifi、tips字段
		this.wifi = (TextView) view.findViewById(R.id.speak_top_wlan_name);
		this.tips = (TextView) view.findViewById(R.id.project_num);
		this.icon = (ImageView) view.findViewById(R.id.icon1);
		
        // This lookup finds the inflated bar because it was added as a child above; the whole bar,
        // not a single control, is the click target.
        RelativeLayout titleBar = (RelativeLayout)findViewById(R.id.title_bar2);
        titleBar.setOnClickListener(this);
	}
	
	/**
	 * 初始化 标题栏 显示
	 * @param resId 图标资源 ID
	 */
	public void initWithIcon(int resId)
	{
		if(isConnect)
		{
			icon.setImageResource(resId);
			icon.setPadding(11, 11, 11, 11);
		}
	}
	
	
	//设置wifi
	@SuppressLint("NewApi")
	public void refreshNetworkMessage(Context context) {
	    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    int wifiState = wifiManager.getWifiState();
	    int wifiAPstate = WifiApUtil.getWifiApState(wifiManager);
	    // Only when both Wi-Fi and the hotspot report disabled is the bar marked unconnected; any
	    // other state, such as enabling or unknown, counts as connected.
	    if(wifiState == WifiManager.WIFI_STATE_DISABLED && wifiAPstate == WifiManager.WIFI_STATE_DISABLED){
	    	//wifi未开启，热点状态为1
	    	noNetworkConnected();
	    	isConnect = false;
	    }else{
	    	isConnect = true;
	    	// If the SSID lookup returns null, setWlanName returns early and the previous name and
	    	// color stay.
	    	String walnNameStr = SlideApplication.getWifiSSID(context);
			this.setWlanName(walnNameStr);

	    }
	}

	//设置盒子数量
	public void refershBoxNumber() {
		String num = String.valueOf(CommonUtil.getLanBox().size());
		this.setBoxNumber(num);
	}
	
	//设置speech数量
	public void refreshSpeechNumber() {
		int num = CommonUtil.getLanDevicesList().size();
		if (num <= 0)
			num = 0;
		this.setSpeechNumber(num);
	}
	
	/**
	 * 设置 wifi 名称显示
	 * @param text wifi 名称
	 */
	private void setWlanName(String text) {
		if (text == null)
			return;
		wifi.setText(text);
		wifi.setTextColor(mContext.getResources().getColor(R.color.white));
	}
	
	/**
	 * 未连接网络标记
	 */
	@SuppressLint("NewApi")
	private void noNetworkConnected() {
		tips.setText("请先连接Wi-Fi");
		tips.setTextColor(mContext.getResources().getColor(R.color.yellow));
		wifi.setText("未接入网络");
		wifi.setTextColor(mContext.getResources().getColor(R.color.yellow));
		// This sets the background, while initWithIcon sets the image, so an image set earlier is
		// drawn on top of this icon.
		icon.setBackground(mContext.getResources().getDrawable(R.drawable.nowifi));
		icon.setPadding(11, 11, 11, 11);
	}

	/**
	 * 设置 盒子 数量显示
	 * @param text 更新 盒子 数量
	 */
	private void setBoxNumber(String text) {
		// While unconnected, the warning text from noNetworkConnected is kept instead of a box
		// count.
		if (text == null || !isConnect)
			return;
		tips.setText("网络中有 " + text + " 台挥秘盒子");
		tips.setTextColor(mContext.getResources().getColor(R.color.white));
	}

	/**
	 * Unlike setBoxNumber, this writes even when unconnected and keeps the current text color,
	 * e.g. yellow after noNetworkConnected.
	 */
	private void setSpeechNumber(int num)
	{
		tips.setText("网络中有 " + num + " 场演讲");
	}
	
	public void setMyClickListener(MyClickListener listener)
	{
		this.listener = listener ;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar2:
			if(listener != null)
			{
				this.listener.onBarClicked("I clicked");
			}
			break;
			
		default:
			break;
		}
	}
	public interface MyClickListener
	{
		void onBarClicked(String message);
	}
}
