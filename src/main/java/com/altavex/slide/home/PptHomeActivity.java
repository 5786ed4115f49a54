/*
 * Hosts the app's home screen as a four-tab TabActivity and keeps the local presentation server
 * running while it is in front. onCreate picks a layout by screen width, builds the tabs, and then
 * wires four radio buttons that switch tabs and restyle themselves. Each onResume takes a Wi-Fi
 * multicast lock and starts the server on a background thread. If there is no usable local IP,
 * that thread posts a message to the main-thread handler, which shows a dialog leading to system
 * settings. Pressing back releases the lock, stops the server and ends the whole process.
 */
package com.altavex.slide.home;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.altavex.server.PPtServer;
import com.altavex.settings.SettingsActivity;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.category.activity.CategoryMain;
import com.altavex.slide.category.activity.CategorySearch;
import com.altavex.slide.category.activity.Library;
import com.altavex.slide.home.util.ShakeSensor;
import com.altavex.slide.listen.ListenerActivty;
import com.altavex.slide.util.CommonUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

@SuppressLint( { "ResourceAsColor", "NewApi" })
@TargetApi(9)
public class PptHomeActivity extends TabActivity implements ShakeSensor.OnShakeListener, Library.OnTitleBarClickedListener {
    // Message code that the server thread sends to handler when no local IP is available.
    public static final int     HAND_MSG_NONETWORK          = 1003;
    // Holds the most recently created instance, set in onCreate and returned by getActivity; it is
    // static, so it outlives the instance.
    private static PptHomeActivity activity;

    // Screen width in pixels, used only to choose the layout.
    private int                 windowWeight;

    // 自定义 TabBar
    private RadioButton         main_tab_icolud;
    // These buttons are looked up by ids that differ from their field names; init shows which id
    // goes with which field.
    private RadioButton         main_tab_speaker;
    private RadioButton         main_tab_listen;
    private RadioButton         main_tab_settings;

    // Returns null until the first onCreate has run.
    public static PptHomeActivity getActivity() {
        return activity;
    }

    // 摇一摇
    private ShakeSensor         shakeSensor;
    // Filled by initTab; the click listeners in init read it at click time.
    TabHost                     tabHost;

    // Static, so every instance shares one lock; heldMulticast and onKeyDown are the only code
    // that changes it.
    private static WifiManager.MulticastLock multicastLock;

    // Remembered so noNetWorkDialog can skip building a second dialog while one is still on
    // screen.
    private AlertDialog         alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view has to be set before initTab calls getTabHost, so that the TabHost from
        // the chosen layout is used.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowWeight = dm.widthPixels;
        // For example, a 720-pixel-wide screen gets ppt_home_activity_b, while a width of exactly
        // 480 gets ppt_home_activity.
        if (windowWeight > 480) {
            setContentView(R.layout.ppt_home_activity_b);
        } else {
            setContentView(R.layout.ppt_home_activity);
        }
        this.shakeSensor = ShakeSensor.getShakeSensor(this);
        // 保存Activity对象
        activity = this;
        // Builds the tabs before init wires the buttons, so the tags "first" to "four" exist when
        // a button selects them.
        initTab();
        // 初始化控件实例
        init();
        CommonUtil.isFirstUse(this);
        // 自动升级
        autoUpdate();
    }

    // Applies the update agent's default settings and then asks it to check for a new version for
    // this activity.
    private void autoUpdate() {
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.update(this);
    }

    // Shake events are received but do nothing.
    @Override
    public void onShake() {
    }

    // Starts with the first button's icon in its hover form and its text in the selected color;
    // the other three keep the icons from the layout and use the unselected color.
    @SuppressLint("ResourceAsColor")
    private void init() {
        // 初始化4个按钮实例
        main_tab_icolud = (RadioButton) this.findViewById(R.id.main_tab_addExam);
        // Mapping: myExam is the speaker button, message is the listen button, and addExam (above)
        // is the cloud button.
        main_tab_speaker = (RadioButton) this.findViewById(R.id.main_tab_myExam);
        main_tab_listen = (RadioButton) this.findViewById(R.id.main_tab_message);
        main_tab_settings = (RadioButton) this.findViewById(R.id.main_tab_settings);

        // 设置第一个按钮默认选中
        Drawable cloud_ico_hover = getResources().getDrawable(R.drawable.cloud_ico_hover);
        main_tab_icolud.setCompoundDrawablesWithIntrinsicBounds(null, cloud_ico_hover, null, null);
        main_tab_icolud.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item));

        main_tab_speaker.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item_un));
        main_tab_listen.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item_un));
        main_tab_settings.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item_un));

        // 给4个按钮分别设置点击内容
        main_tab_icolud.setOnClickListener(new View.OnClickListener() {
            // Each of the four listeners follows the same pattern: select its tab by tag, give its
            // own button the _hover icon and the selected color, and reset the other three to the
            // plain icon and the unselected color.
            public void onClick(View v) {
                tabHost.setCurrentTabByTag("first");
                main_tab_icolud.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.cloud_ico_hover), null, null);
                main_tab_speaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.speaker_ico), null, null);
                main_tab_listen.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.listen_ico), null, null);
                main_tab_settings.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.set_ico), null, null);
                main_tab_icolud.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item));
                main_tab_speaker.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item_un));
                main_tab_listen.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item_un));
                main_tab_settings.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item_un));
            }
        });
        main_tab_speaker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tabHost.setCurrentTabByTag("second");
                main_tab_icolud.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.cloud_ico), null, null);
                main_tab_speaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.speaker_ico_hover), null, null);
                main_tab_listen.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.listen_ico), null, null);
                main_tab_settings.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.set_ico), null, null);
                main_tab_icolud.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item_un));
                main_tab_speaker.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item));
                main_tab_listen.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item_un));
                main_tab_settings.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item_un));
            }
        });
        main_tab_listen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tabHost.setCurrentTabByTag("third");
                main_tab_icolud.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.cloud_ico), null, null);
                main_tab_speaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.speaker_ico), null, null);
                main_tab_listen.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.listen_ico_hover), null, null);
                main_tab_settings.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.set_ico), null, null);
                main_tab_icolud.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item_un));
                main_tab_speaker.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item_un));
                main_tab_listen.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item));
                main_tab_settings.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item_un));
            }
        });
        main_tab_settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tabHost.setCurrentTabByTag("four");
                main_tab_icolud.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.cloud_ico), null, null);
                main_tab_speaker.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.speaker_ico), null, null);
                main_tab_listen.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.listen_ico), null, null);
                main_tab_settings.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(
                        R.drawable.set_ico_hover), null, null);
                main_tab_icolud.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item_un));
                main_tab_speaker.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item_un));
                main_tab_listen.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item_un));
                main_tab_settings.setTextColor(getResources().getColorStateList(R.color.home_tabhost_item));
            }
        });
    }

    // 初始化TabHost
    private void initTab() {
        // The tags and indicators "first", "second", "third" and "four" must match the strings
        // passed to setCurrentTabByTag in init.
        tabHost = this.getTabHost();
        tabHost.addTab(tabHost.newTabSpec("first").setIndicator("first").setContent(
                new Intent(this, Library.class)));
        tabHost.addTab(tabHost.newTabSpec("second").setIndicator("second").setContent(
                new Intent(this, HomeActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("third").setIndicator("third").setContent(
                new Intent(this, ListenerActivty.class)));
        tabHost.addTab(tabHost.newTabSpec("four").setIndicator("four").setContent(
                new Intent(this, SettingsActivity.class)));
        // getLibrary can return null if no Library instance exists yet; in that case no title-bar
        // listener is registered here, and the menu and search callbacks below are not wired from
        // this call.
        Library library = Library.getLibrary();
        if (library != null){
            library.setOnTitleClickedListener(this);
        }
    }

    @Override
    protected void onResume() {
        // Reports the resume to analytics, then sets up multicast before starting the server,
        // which is handed the broadcast address.
        MobclickAgent.onResume(this);
        heldMulticast();
        startServer();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Reports the pause to analytics and detaches this screen from the shake sensor by passing
        // null.
        super.onPause();
        MobclickAgent.onPause(this);
        this.shakeSensor.setOnShakeListener(null);
    }

    // When the lock is null, it creates one; a freshly created lock is not yet held, so it is
    // acquired. When a lock already exists and is held, it is released, cleared, and this method
    // is called again to acquire a new one. An existing lock that is not held is left as it is.
    public void heldMulticast() {
        if (multicastLock == null) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock("mylock");
            if (!multicastLock.isHeld())
                multicastLock.acquire();
            else
                multicastLock.release();
        } else {
            if (multicastLock != null && multicastLock.isHeld()) {
                multicastLock.release();
                multicastLock = null;
                heldMulticast();
            }
        }
    }

    public void startServer() {
        // Runs on a worker thread so the IP lookup and server start-up do not block the main
        // thread.
        new Thread() {
            public void run() {
                String localIp = SlideApplication.getLocalIp(PptHomeActivity.this);
                if (localIp != null && !"0.0.0.0".equals(localIp)) {
                    // The flag is set before startServer is called; the catch block below does not
                    // clear it.
                    SlideApplication.isServerStarted = true;
                    try {
                        PPtServer.getServer().startServer(localIp, getBroadcast(), PptHomeActivity.this);

                        // Builds the local device description from the current IP, the user's name
                        // and head-image URL, plus fixed values, and stores it on the server's
                        // meeting component.
                        String localUserInfo = CommonUtil.setLocalUserInfo(SlideApplication
                                .getLocalIp(PptHomeActivity.this), "20", CommonUtil
                                .getPersonalName(PptHomeActivity.this), CommonUtil
                                .getHeadImageUrl(PptHomeActivity.this), "2", "null", "null", "null", "off");
                        PPtServer.getServer().getHuiMeetingSp().setLocaldeviceInfo(localUserInfo);
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A dialog cannot be shown from this worker thread, so the no-network case
                    // goes through handler, which runs on the main thread.
                    Message msg = new Message();
                    msg.what = HAND_MSG_NONETWORK;
                    handler.sendMessage(msg);
                    SlideApplication.isServerStarted = false;
                }
            };
        }.start();
    }

    @SuppressLint( { "NewApi", "NewApi" })
    private String getBroadcast() throws SocketException {
        // Sets the system property that prefers the IPv4 stack before the interfaces are
        // enumerated.
        System.setProperty("java.net.preferIPv4Stack", "true");

        for (Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces(); niEnum
                .hasMoreElements();) {
            NetworkInterface ni = niEnum.nextElement();

            // Walks every non-loopback interface and returns the first address that has a
            // broadcast address. IPv6 addresses have none, so they are passed over.
            if (!ni.isLoopback()) {
                for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
                    if (interfaceAddress.getBroadcast() != null) {
                        return interfaceAddress.getBroadcast().toString().substring(1);
                    }
                }
            }
        }

        // null means no interface had a broadcast address; this value is passed unchanged to
        // startServer.
        return null;
    }

    // Created as a field initializer while the activity is built on the main thread, so
    // handleMessage runs there. Message codes other than HAND_MSG_NONETWORK are ignored.
    public Handler handler = new Handler() {
                               public void handleMessage(Message msg) {
                                   switch (msg.what) {

                                   case HAND_MSG_NONETWORK:
                                       noNetWorkDialog(PptHomeActivity.this);
                                       break;
                                   }
                               }
                           };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key tears everything down: the lock is released and cleared, the server is
        // stopped, and the process is killed. Keys other than back go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (multicastLock != null && multicastLock.isHeld()) {
                multicastLock.release();
                multicastLock = null;
            }
            PPtServer.getServer().stopServer();
            this.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void noNetWorkDialog(Context context) {
        // Builds and shows a new dialog only if none exists or the last one has been dismissed, so
        // repeated no-network messages do not stack dialogs.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = new AlertDialog.Builder(context).setIcon(R.drawable.huimeeting_logo).setTitle(
                    R.string.dialog_title_info).setMessage(R.string.msg_no_network).setPositiveButton(
                    R.string.home_setting, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // SDK levels above 10 open the general settings screen; level 10 and
                            // below open the wireless settings screen.
                            if (Build.VERSION.SDK_INT > 10) {
                                startActivity(new Intent(Settings.ACTION_SETTINGS));
                            } else {
                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        }
                    }).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling only closes the dialog and does not retry the server start; the
                    // next onResume will try again.
                    dialog.cancel();
                }
            }).show();
        }
    }

    // Title clicks from Library are accepted but ignored.
    @Override
    public void onTitleClicked(boolean isPrivateLib) {
    }

    @Override
    public void onMenuClicked() {
        // Library's menu callback opens CategoryMain, sliding it in from the left.
        startActivity(new Intent(PptHomeActivity.this, CategoryMain.class));
        overridePendingTransition(R.anim.anim_in_from_left, R.anim.anim_out_to_right);
    }

    @Override
    public void onSearchClicked() {
        // Library's search callback opens CategorySearch, sliding it in from the right, the
        // opposite direction to the menu.
        startActivity(new Intent(PptHomeActivity.this, CategorySearch.class));
        overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left);
    }
}
