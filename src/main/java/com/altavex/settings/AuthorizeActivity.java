/*
 * Lets the user link or unlink one social platform account, chosen by the "SHARE_MEDIA" extra.
 * That extra is matched, ignoring case, against the string forms of SHARE_MEDIA.SINA and
 * SHARE_MEDIA.TENCENT. onCreate picks the title and shows either the authorize or the unauthorize
 * button from the stored OAuth state; when the account is already linked, it asks the Umeng
 * controller for platform info to show the screen name. The authorize button runs OAuth
 * verification and, on a result with a non-empty uid, switches the buttons and fetches the name
 * the same way. The unauthorize button removes the stored OAuth and resets the screen, and the
 * back button finishes the activity.
 */
package com.altavex.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.altavex.slide.R;
import com.altavex.slide.view.TitleBar;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;
import java.util.Set;

public class AuthorizeActivity extends Activity implements TitleBar.MyOnClickListener {

	private TitleBar titleBar;
	private TextView authorzieName;
	private Button authBtn;
	private Button unAuthBtn;
	/**
	 * Raw value of the "SHARE_MEDIA" extra, which every branch and both click listeners compare
	 * against the platform constants. A value matching neither leaves the title unset and makes
	 * the authorize button do nothing.
	 */
	private String shareMedia;
	/**
	 * Descriptor passed to UMServiceFactory.getUMSocialService to obtain the controller.
	 */
	final String descript = "Android";
    /**
     * Set in onCreate after initView; the click listeners read it only when clicked, by which time
     * onCreate has assigned it.
     */
    UMSocialService controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.authorize_activity);

		// Views must be bound here, before the platform branches below change the title and button
		// visibility.
		initView();

		Bundle bundle = getIntent().getExtras();
		controller = UMServiceFactory.getUMSocialService(descript, RequestType.SOCIAL);
		shareMedia = bundle.getString("SHARE_MEDIA");
		if (shareMedia.equalsIgnoreCase(SHARE_MEDIA.SINA + "")) {
			titleBar.setTitle(getResources().getString(R.string.sina_weibo));
			if (UMInfoAgent.isOauthed(AuthorizeActivity.this,SHARE_MEDIA.SINA)) {
				this.authBtn.setVisibility(View.GONE);
				this.unAuthBtn.setVisibility(View.VISIBLE);
				controller.getPlatformInfo(AuthorizeActivity.this, SHARE_MEDIA.SINA, 
							new SocializeListeners.UMDataListener() {
								@Override
								public void onStart() {}
								@Override
								public void onComplete(int status,
											Map<String, Object> info) {
									// Only a 200 status with a map updates the label; the loop
									// sets the same screen_name value once per key, so an empty
									// map leaves the label as it was.
									if(status==200&&info!=null){
										Set<String> keys = info.keySet();
										for (String key : keys) {
											authorzieName.setText(info.get("screen_name").toString());
										}
									}
								}
						});
				
			}else{
				// Not yet linked: only the authorize button is offered and the name label is not
				// touched.
				this.authBtn.setVisibility(View.VISIBLE);
				this.unAuthBtn.setVisibility(View.GONE);
			}
		} else if (shareMedia.equalsIgnoreCase(SHARE_MEDIA.TENCENT + "")) {
			titleBar.setTitle(getResources().getString(R.string.qq_weibo));
			if (UMInfoAgent.isOauthed(AuthorizeActivity.this,SHARE_MEDIA.TENCENT)) {
				this.authBtn.setVisibility(View.GONE);
				this.unAuthBtn.setVisibility(View.VISIBLE);
				controller.getPlatformInfo(AuthorizeActivity.this, SHARE_MEDIA.TENCENT, 
						new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {}
					@Override
					public void onComplete(int status,
							Map<String, Object> info) {
						if(status==200&&info!=null){
							Set<String> keys = info.keySet();
							for (String key : keys) {
								authorzieName.setText(info.get("screen_name").toString());
							}
						}
					}
					});
				
			}else{
				this.authBtn.setVisibility(View.VISIBLE);
				this.unAuthBtn.setVisibility(View.GONE);
			}
		}

	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftButtonVisibility(View.VISIBLE);
		titleBar.setLeftButtonText(getString(R.string.back));
		titleBar.setRightButtonVisibility(View.INVISIBLE);
		// The activity itself handles title bar clicks, and only the left button acts.
		titleBar.setMyOnClickListener(this);

		authorzieName = (TextView) findViewById(R.id.authorizeName);
		authBtn = (Button) findViewById(R.id.authBtn);
		unAuthBtn = (Button) findViewById(R.id.unAuthBtn);

		authBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The SINA and TENCENT branches repeat the same flow with different platform
				// constants.
				if (shareMedia.equalsIgnoreCase(SHARE_MEDIA.SINA + "")) {
					controller.doOauthVerify(AuthorizeActivity.this, SHARE_MEDIA.SINA,
							new SocializeListeners.UMAuthListener() {
								@Override
								public void onStart(SHARE_MEDIA platform) {}
								@Override
								public void onError(SocializeException e,
										SHARE_MEDIA platform) {}
								@Override
								public void onComplete(Bundle value,
										SHARE_MEDIA platform) {
									// A missing bundle or an empty uid counts as failure and only
									// shows the error toast; the buttons stay as they were.
									if (value != null&&!TextUtils.isEmpty(value.getString("uid"))) {
										Toast.makeText(AuthorizeActivity.this, R.string.share_oauth_success, Toast.LENGTH_SHORT).show();
										authBtn.setVisibility(View.GONE);
										unAuthBtn.setVisibility(View.VISIBLE);
										// After a successful link the name is fetched right away,
										// mirroring what onCreate does for an already linked
										// platform.
										controller.getPlatformInfo(AuthorizeActivity.this, SHARE_MEDIA.SINA,
												new SocializeListeners.UMDataListener() {
											@Override
											public void onStart() {}
											@Override
											public void onComplete( int status, Map<String, Object> info) {
												if(status==200&&info!=null){
													Set<String> keys = info.keySet();
													for (String key : keys) {
														authorzieName.setText(info.get("screen_name").toString());
													}
												}
											}
										});
									} else {
										Toast.makeText(AuthorizeActivity.this, R.string.share_oauth_error, Toast.LENGTH_SHORT).show();
									}
								}
								@Override
								public void onCancel(SHARE_MEDIA platform) {}
				});
					
				} else if (shareMedia.equalsIgnoreCase(SHARE_MEDIA.TENCENT
						+ "")) {
					controller.doOauthVerify(AuthorizeActivity.this, SHARE_MEDIA.TENCENT,
							new SocializeListeners.UMAuthListener() {
								@Override
								public void onStart(SHARE_MEDIA platform) {}
								@Override
								public void onError(SocializeException e,SHARE_MEDIA platform) {}
								@Override
								public void onComplete(Bundle value,SHARE_MEDIA platform) {
									if (value != null&&!TextUtils.isEmpty(value.getString("uid"))) {
										Toast.makeText(AuthorizeActivity.this, R.string.share_oauth_success, Toast.LENGTH_SHORT).show();
										authBtn.setVisibility(View.GONE);
										unAuthBtn.setVisibility(View.VISIBLE);
										controller.getPlatformInfo(AuthorizeActivity.this, SHARE_MEDIA.TENCENT,
												new SocializeListeners.UMDataListener() {
											@Override
											public void onStart() {}
											@Override
											public void onComplete(int status,Map<String, Object> info) {
												if(status==200&&info!=null){
													Set<String> keys = info.keySet();
													for (String key : keys) {
														authorzieName.setText(info.get("screen_name").toString());
													}
												}
											}
										});
										
									} else {
										Toast.makeText(AuthorizeActivity.this, R.string.share_oauth_error, Toast.LENGTH_SHORT).show();
									}
								}
								@Override
								public void onCancel(SHARE_MEDIA platform) {}
					});
				}
			}
		});

		unAuthBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (shareMedia.equalsIgnoreCase(SHARE_MEDIA.SINA + "")) {
					// Only the stored OAuth for the matching platform is removed; with an
					// unmatched value nothing is removed, yet the lines below still reset the
					// screen.
					UMInfoAgent.removeOauth(AuthorizeActivity.this,SHARE_MEDIA.SINA);
				} else if (shareMedia.equalsIgnoreCase(SHARE_MEDIA.TENCENT+ "")) {
					UMInfoAgent.removeOauth(AuthorizeActivity.this,SHARE_MEDIA.TENCENT);
				}
				authBtn.setVisibility(View.VISIBLE);
				unAuthBtn.setVisibility(View.GONE);
				// Clearing the label keeps a stale screen name from showing after unlinking.
				authorzieName.setText("");
			}
		});

	}

	@Override
	public void onTitleClicked(String title) {
	}

	@Override
	public void onLeftButtonClicked() {
		// The left title-bar button acts as back.
		finish();
	}

	@Override
	public void onRightButtonClicked() {
	}
}
