/*
 * Holds process-wide shared state and helpers. Static fields hold ports, storage paths, session
 * and user data, flags and the last accelerometer reading. Static methods read network details,
 * detect shakes, store download seeds in SharedPreferences and decide whether a peer's
 * send/receive role pairs with this device's. onCreate lowers the shake threshold rangeA by the
 * value CommonUtil.getSensitivity returns and creates the presentation folder, once per process
 * and before any activity starts. Because everything is static, any class can read or change these
 * values without a reference to the Application object.
 */
package com.altavex.slide;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorEvent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.altavex.command.AfterMeetingCommand;
import com.altavex.command.SlideCommand;
import com.altavex.flymsg.RockDeviceInfo;
import com.altavex.slide.util.CommonUtil;
import com.altavex.slide.util.WifiApUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class SlideApplication extends Application {
	
	public static Context context;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// This runs once per process, so rangeA drops only once from its starting 30. For example,
		// a sensitivity of 10 leaves a threshold of 20, so smaller shakes are accepted.
		this.rangeA = rangeA - CommonUtil.getSensitivity(this);
		Log.d(DEBUG_TAG, "SlideApplication onCreate");
		createFileDir();
	}
	
	/**
	 * mkdirs also builds any missing parent folders along the path to PPT_DIR.
	 */
	public static void createFileDir() {
		File fileDir = new File(PPT_DIR);
		if(!fileDir.exists()) {
			fileDir.mkdirs();
		}
	}
	
	
    
    @Override
	public void onLowMemory() {
		super.onLowMemory();
		System.out.println("System.gc()");
		System.gc();
	}
	
	public static AfterMeetingCommand afterMeetingCommand=null;
	
	
	public static SlideCommand slideCommand;
	
	// 我是否正在被控制
	public static boolean whetherControlled = true;
	/** 腾讯API的APP ID */
	public static final String tencentAPP_ID = "YOUR_TENCENT_APP_ID";
	
	//遥控器与投影仪互相查找udp端口号
	public static final int udpPort = 16732;
	
	//文件传输TCP端口号
	public static final int tcpFilePort = 8018;
	//TCP端口号
	public static final int tcpPort = 16733;
	//临时文件保存
	public static String PPT_TEMP = Environment.getExternalStorageDirectory().getPath() + File.separator + "altavex" + File.separator + "huimeeting" + File.separator + ".zips";
	/**
	 * The three folders share one parent under external storage and differ only in their last,
	 * dot-prefixed name.
	 */
	public static String PPT_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "altavex" + File.separator + "huimeeting" + File.separator + ".ppts";
	
	public static String ADS_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "altavex" + File.separator + "huimeeting" + File.separator + ".ads";
	
	public static final int httpPort = 8016;
	
	// HTTP最大连接数
	public static final int maxHttpConnection = 3;
	
	
	public static String selection;
	public static  String seedUrl;

	public static final String SHAKE_PERFERENCE = "slide_save";
	public static final String SLIDER_INFO_TAG = "SLIDER_INFO_TAG";
	public static  final String DEBUG_TAG = "slide_debug";
	
	// 上一次各方向的加速度值
	private static float xa;
	private static float ya;
	private static float za;
	
	// 抖动每个方向的允许范围,lower sensitive,larger
	public static int rangeA = 30;
	
	public static String vesion = "1.0.3";
	public static   boolean isSend = false;
	public static   boolean publicIsOnPause = false;
	public static boolean isFree = false;
	
	public static  boolean isServerStarted = false;
	// 是否正在自己涂鸦
	public static  boolean isSelfGraffiting = false;
	
	
	public static String sessionId=null;
	public static String userName = null;
	public static boolean isNoting = false;
	/** 公有库计数 */
	public static int publicLibCount = 0;
	
	public static int privateLibCount = 0;
	
	public static double longitude;
	public static double latitude;
	// 当前屏幕中图片的宽高
	public static float picWidth;
	public static float picHeight;
	public static boolean isWaitSendFilesCommand = false;
	
	/** 观众信息保存 */
	public static Map<String,String> audiencesInfo = new HashMap<String,String>();
	
	/**
	 * Joins seed and size in the values that saveSeed writes; for example, seed "abc" and size
	 * 2048 are stored as "abc~~2048".
	 */
	public static final String delimiter="~~";
	
	/**
	 * Reports a shake when any single axis changed by more than rangeA since the previous event.
	 * For example, with rangeA 30, x moving from 2 to 35 (delta 33) counts. The event must carry
	 * at least three values.
	 */
	public static boolean isAcceptShake(SensorEvent event, Context ctx) {
		boolean isAccept = false;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		
		float deltax = Math.abs(x - xa);
		float deltay = Math.abs(y - ya);
		float deltaz = Math.abs(z - za);
		// The stored reading is replaced on every call, shake or not, so each test measures change
		// from the previous event only and a slow drift never builds up.
		xa = x;
		ya = y;
		za = z;
		if (deltax > rangeA || deltay > rangeA
				|| deltaz > rangeA) {
			System.out.println("rangea:" + rangeA);
			isAccept = true;
		}
		return isAccept;
	}  
	
	/**
	 * Walks every network interface and returns the first non-loopback address that starts with
	 * "192.". If no address matches, it returns the last non-loopback address seen, or null when
	 * there is none or a SocketException occurs.
	 */
	public static String searchLocalIp(Context context) {        
	    try  
	    {  
	        String ipaddress = null;  
	        boolean ipIsGet = false;
	        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();  
	        while (en.hasMoreElements()&&!ipIsGet) {  
	            NetworkInterface intf = en.nextElement();  
	            Enumeration<InetAddress> enumIPAddr = intf.getInetAddresses();  
	            while (enumIPAddr.hasMoreElements()) {  
	                InetAddress inetAddress = enumIPAddr.nextElement();  
	                if (!inetAddress.isLoopbackAddress()) {
	                    ipaddress  = inetAddress.getHostAddress().toString();  
	                    ipaddress=ipaddress.trim();
	                    if(ipaddress!=null&&ipaddress.startsWith("192.")) {
	                    	ipIsGet = true;
	                    	// break leaves only the inner loop; ipIsGet is what stops the outer
	                    	// one.
	                    	break;
	                    }
	                }  
	            }  
	        }  
	        return ipaddress;  
	    } catch (SocketException ex)  
	    {  
	    	
	    } 
	    return null;
	}  
	
	/**
	 * Accepts a peer only when its role is the opposite of this device's isSend flag. The peer's
	 * text goes through Boolean.parseBoolean, so anything but "true" (in any case) counts as
	 * receiving. For example, isSend true with peer "false" gives true, while both true gives
	 * false.
	 */
	public static boolean judegAccept(RockDeviceInfo deviceInfo) {
		boolean isAccept = false;
		boolean remoteIsSend = Boolean.parseBoolean(deviceInfo.getSendOrReceive());
		if(isSend) {
			if(!remoteIsSend) {
				isAccept =true;
			} 
		} else {
			if(remoteIsSend) {
				isAccept = true;
			}
		}
		
		return isAccept;
	} 
	
	/**
	 * Starts from an empty string and takes the connected network's SSID when Wi-Fi is enabled.
	 * The hotspot SSID then overrides it when the access point reports enabled, so hotspot mode
	 * wins if both do.
	 */
	public static String getWifiSSID(Context ctx) {
		String ssid = "";
		WifiManager wifi = (WifiManager) ctx.getSystemService(ctx.WIFI_SERVICE);  
		int wifiApState = wifi.getWifiState();
		// 手机连接上wifi
		if(wifiApState==WifiManager.WIFI_STATE_ENABLED && wifi.getConnectionInfo().getSSID()!=null) {
			ssid= wifi.getConnectionInfo().getSSID();
		}
		// ap状态
		if(WifiApUtil.getWifiApState(wifi)==WifiManager.WIFI_STATE_ENABLED) {
			ssid = WifiApUtil.getWifiApSSID(wifi);
		}
		return ssid;
	}
	 /**
	  * When Wi-Fi is disabled, this falls back to searchLocalIp. Otherwise it unpacks WifiInfo's
	  * int address, whose lowest byte is the first octet; for example, 0x0A01A8C0 becomes
	  * 192.168.1.10.
	  */
	 public static String getLocalIp(Context ctx) {
 		    String thisLocationIp = "";
 		    WifiManager wifi = (WifiManager) ctx.getSystemService(ctx.WIFI_SERVICE);  
 		    int wifiState = wifi.getWifiState();
 		    // 无线网络未打开
			if(wifiState==WifiManager.WIFI_STATE_DISABLED) {
				thisLocationIp = searchLocalIp(ctx);
			} else {
				 WifiInfo info = wifi.getConnectionInfo();
	             System.out.println("networkid：" + info.getNetworkId());
	             System.out.println("ip：" + info.getIpAddress());
	             int ip = info.getIpAddress();
	             thisLocationIp = String.format("%d.%d.%d.%d",
	                             (ip & 0xFF), (ip >> 8 & 0xFF), (ip >> 16 & 0xFF),
	                             (ip >> 24 & 0xFF));
			}
			return thisLocationIp;
	    }
	/**
	 * A later call with the same url replaces the stored entry; commit writes synchronously before
	 * returning.
	 */
	public static void saveSeed(SharedPreferences preferences,String url,String seed,int compressedFileSize) {
		SharedPreferences.Editor editor = preferences.edit();
		String value = seed+SlideApplication.delimiter+compressedFileSize;
		editor.putString(url, value);
		editor.commit();
	}  
	/**
	 * Returns the joined seed and size string, or an empty string when nothing was saved under
	 * that url.
	 */
	public static String getSeedInfoByUrl(SharedPreferences preferences,String url) {
		String value = "";
		if(preferences.contains(url)) {
			 value = preferences.getString(url, "");
		}
		return value;
	} 
	/**
	 * Returns the text after the last '/', or the whole string when it has none, and an empty
	 * string for null or empty input. For example, "docs/talk.ppt" gives "talk.ppt" and "docs/"
	 * gives "".
	 */
	public static String getSelectionName(String selection) {
		String selectionName = "";
		if(selection!=null&&!"".equals(selection)) {
			selectionName = selection;
			if(selection!=null&&!"".equals(selection)&&selection.indexOf("/")>=0) {
				selectionName = selection.substring(selection.lastIndexOf("/")+1, selection.length());
			}
		}
		return selectionName;
	}
	public static String getAndroidId(Context ctx){
		
	return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID); 
	}
}
