/*
 * Hosts two library screens as tabs, PublicLibraryActivity at index 0 and PrivateLibraryActivity
 * at index 1, and drives them from a radio group instead of the tab widget. onCreate picks the
 * start tab from an int extra and builds both tabs. It then wires the radio listener, which
 * switches the tab and swaps the checked and unchecked drawables and colors between the two
 * buttons. A confirmation dialog can log out through LoginUtil and close the screen. It reads the
 * resources field, so onCreate must have run first.
 */
package com.altavex.slide.home;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.altavex.slide.R;
import com.altavex.slide.home.util.LoginUtil;

public class LibraryTabHostActivity extends TabActivity {
	
	private LoginUtil loginUtil;
	private Resources resources;

	private RadioGroup tabRadioGroup;
	private RadioButton ggyk_radio_button;
	private RadioButton gryk_radio_button;
	private Button homeBtn;
	private Button loginBtn;
	private Button loginOutBtn;
	
	private TabHost.TabSpec spec2;
	private Intent ggykIntent;
	private Intent grykIntent;
	private TabHost tabHost;
	private TabWidget mTabWidget;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_tabhost);
		
		loginUtil = new LoginUtil(this);
		resources = getResources();
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// Start tab index defaults to 0, the public tab; an extra "private_Or_public" of 1, for
		// example, opens on the private tab instead.
		int defaultTab = 0;
		if(bundle != null && bundle.containsKey("private_Or_public")) {
			defaultTab = bundle.getInt("private_Or_public");
		}
		
		Resources res = getResources();
		tabHost = getTabHost();
		
		ggykIntent = new Intent();
		ggykIntent.setClass(this, PublicLibraryActivity.class);
		
		// Each tab's content intent carries FLAG_ACTIVITY_CLEAR_TOP; the first indicator uses the
		// checked drawable and the second the unchecked one, matching index 0 as the default
		// start.
		tabHost.addTab(tabHost.
				newTabSpec("gonggongwenku").
				setIndicator("公共文库",res.getDrawable(R.drawable.lib_tabhost_check)).
				setContent(new Intent(this,PublicLibraryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		tabHost.addTab(tabHost.
				newTabSpec("gerenwenku").
				setIndicator("个人文库",res.getDrawable(R.drawable.lib_tabhost_uncheck)).
				setContent(new Intent(this,PrivateLibraryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		
		tabHost.setCurrentTab(defaultTab);
		
		ggyk_radio_button = (RadioButton)findViewById(R.id.ggyk_radio_button);
		gryk_radio_button = (RadioButton)findViewById(R.id.gryk_radio_button);
		
		// Only the second button's text color is set here; both buttons are restyled by the
		// listener below on every change.
		gryk_radio_button.setTextColor(getResources().getColor(R.color.tabhost_check_uncorlor));
		
		tabRadioGroup = (RadioGroup)findViewById(R.id.tab_radio_group);
		// The listener is registered before the check call at the end of onCreate, so that call
		// runs it and styles both buttons for a private start tab.
		tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Button IDs map to tab indices 0 and 1; any other ID leaves both the tab and the
				// styling unchanged.
				switch (checkedId) {
				case R.id.ggyk_radio_button:
					tabHost.setCurrentTab(0);
					ggyk_radio_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.lib_tabhost_check));
					ggyk_radio_button.setTextColor(getResources().getColor(R.color.tabhost_check_corlor));
					
					gryk_radio_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.lib_tabhost_uncheck));
					gryk_radio_button.setTextColor(getResources().getColor(R.color.tabhost_check_uncorlor));
					
					break;
				case R.id.gryk_radio_button:
					tabHost.setCurrentTab(1);
					ggyk_radio_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.lib_tabhost_uncheck));
					ggyk_radio_button.setTextColor(getResources().getColor(R.color.tabhost_check_uncorlor));
					
					gryk_radio_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.lib_tabhost_check));
					gryk_radio_button.setTextColor(getResources().getColor(R.color.tabhost_check_corlor));
					break;

				default:
					break;
				}
			}
		});
		// The button of a private start tab is checked too, so the buttons match the tab shown.
		if (defaultTab == 1) tabRadioGroup.check(R.id.gryk_radio_button);
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Non-cancelable confirm dialog: confirming logs out through a fresh LoginUtil, closes the
	 * dialog and finishes this activity, while cancelling only closes the dialog.
	 */
	private void showLoginOutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LibraryTabHostActivity.this);
		builder.setIcon(R.drawable.huimeeting_logo)
				.setTitle(R.string.dialog_title_info)
				.setMessage(resources.getString(R.string.msg_isloginout))
				.setCancelable(false)
				.setPositiveButton(resources.getText(R.string.sure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new LoginUtil(LibraryTabHostActivity.this).doLogout();
						dialog.cancel();
						LibraryTabHostActivity.this.finish();
					}
				})
				.setNegativeButton(resources.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
}
