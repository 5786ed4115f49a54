/*
 * Screen that previews a slide image and lets the user edit it into a post, with optional
 * location, sent through the Umeng social service to the SINA or TENCENT platform. onCreate reads
 * imageFilePath, slideName and shareMedia from the intent extras, starts location updates, sends
 * pending share logs, then builds the views and listeners. When a post returns code 200, the
 * posting account's uid is fetched and a share log is sent with session, device, location and
 * document id, and the screen closes.
 */
package com.altavex.slide.weibo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;
import com.altavex.slide.db.LogInfoBean;
import com.altavex.slide.db.LogInfoSender;
import com.altavex.slide.db.LogType;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.home.util.PPtInfo;
import com.altavex.slide.util.MyLocationProvider;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMLocation;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMRichMedia;
import com.umeng.socialize.media.UMediaObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

public class WeiboActivity extends Activity {
	Button returnBtn, shareBtn;
	EditText shareContent;
	ImageView shareImgView;
	private ImageView locationImgView;
	TextView shareTextCharView;
	Bitmap bm;
	String slideName, imageFilePath;
	private PPtInfo pptInfo;
	private String shareMedia;
	double latitude = 0.0, longitude = 0.0;
	MyLocationProvider locationProvider;
	boolean shareLocation = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_activity);

		locationProvider = new MyLocationProvider(getApplicationContext());
		locationProvider.startLocation();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// All three extras must be present, and imageFilePath must contain a slash: its folder,
		// e.g. /sdcard/deck from /sdcard/deck/3.jpg, is what PPtInfo is built from.
		imageFilePath = bundle.getString("imageFilePath");
		String imageFolder = imageFilePath.substring(0,
				imageFilePath.lastIndexOf("/"));
		pptInfo = new PPtInfo(imageFolder);
		slideName = bundle.getString("slideName");
		// Names over 60 chars keep their first 56 plus "...", so a 70-char name becomes 59 chars.
		if (slideName.length() > 60) {
			slideName = slideName.substring(0, 56) + "...";
		}
		shareMedia = bundle.getString("shareMedia");

		LogInfoSender.sendUnSendShareLogToServer(this);

		initView();
		setListener();
		
		locationProvider.updateListener();
	}

	private void initView() {
		returnBtn = (Button) findViewById(R.id.returnBtn);
		shareBtn = (Button) findViewById(R.id.weiboShareBtn);
		shareImgView = (ImageView) findViewById(R.id.shareImgView);
		locationImgView = (ImageView) findViewById(R.id.locationImgView);
		shareContent = (EditText) findViewById(R.id.shareContent);
		shareTextCharView = (TextView) findViewById(R.id.shareTextCharView);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 2 decodes at half width and height, a quarter of the pixels; this same
		// bitmap is both shown and uploaded as bytes.
		options.inSampleSize = 2;
		bm = BitmapFactory.decodeFile(imageFilePath, options);
		shareImgView.setImageBitmap(bm);
		// shareMedia is compared with the enum's string form ignoring case; SINA gets the sina
		// closing text and every other value gets the qq one.
		if (shareMedia.equalsIgnoreCase("" + SHARE_MEDIA.SINA)) {
			shareContent
					.setText(getResources().getString(
							R.string.share_weibo_content_forward)
							+ slideName
							+ "》"
							+ getResources()
									.getString(
											R.string.share_webobo_content_sina_afterward));
		} else {
			shareContent
					.setText(getResources().getString(
							R.string.share_weibo_content_forward)
							+ slideName
							+ "》"
							+ getResources()
									.getString(
											R.string.share_webobo_content_qq_afterward));
		}
	}

	private void setListener() {
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WeiboActivity.this.finish();
			}
		});
		locationImgView.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Flips whether the post carries a location, and swaps the icon between the on and
				// off drawables to show the state.
				if (shareLocation) {
					shareLocation = false;
					locationImgView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.umeng_socialize_location_off));
				} else {
					shareLocation = true;
					locationImgView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.umeng_socialize_location_on));
				}

			}
		});
		shareContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter shows the current length over 140; this listener does not stop
				// longer text.
				shareTextCharView.setText(shareContent.getText().toString()
						.length() + "/140");

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final UMSocialService controller = UMServiceFactory
						.getUMSocialService("Android",
								RequestType.SOCIAL);
				// Coordinates are read from application-wide fields at tap time, not from
				// locationProvider.
				latitude = SlideApplication.latitude;
				longitude = SlideApplication.longitude;

				UMShareMsg shareMsg = new UMShareMsg();

				if (shareLocation) {
					// 0.0 in either coordinate is taken as no fix, so no location is attached even
					// when shareLocation is on.
					if (0.0 != latitude && 0.0 != longitude) {
						shareMsg.location = new UMLocation(latitude,
								longitude);
					}
				}

				shareMsg.text = shareContent.getText().toString();

				File f =new File(imageFilePath);
				
				// The image goes out twice: as PNG bytes of the downsampled bitmap in the message,
				// and as the full file set on the controller.
				shareMsg.setMediaData(new UMRichMedia(Bitmap2Bytes(bm),UMediaObject.MediaType.IMAGE));		
				UMImage shareImage =new UMImage(WeiboActivity.this,f);
				controller.setShareImage(shareImage);

				// Only SINA and TENCENT are posted; any other shareMedia value builds the message
				// but posts nothing.
				if (shareMedia.equalsIgnoreCase("" + SHARE_MEDIA.SINA)) {
					controller.postShare(WeiboActivity.this, SHARE_MEDIA.SINA,
							shareMsg, new SocializeListeners.SnsPostListener() {

								@Override
								public void onStart() {
									Toast.makeText(WeiboActivity.this, "开始分享.",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onComplete(SHARE_MEDIA platform, int eCode,
										SocializeEntity entity) {
									// Only 200 counts as success, which sends the log and closes
									// the screen. Other codes toast the code plus a message for
									// -101 (no authorization), -103 (no server response) or 5016
									// (duplicate content), and an empty message otherwise.
									if (eCode == 200) {

										sendShareLogs(SHARE_MEDIA.SINA,controller);
										
										Toast.makeText(WeiboActivity.this, "分享成功.",
												Toast.LENGTH_SHORT).show();
										WeiboActivity.this.finish();
									} else {
										String eMsg = "";
										if (eCode == -101) {
											eMsg = "没有授权";
										} else if (eCode == -103) {
											eMsg = "服务器没响应";
										} else if (eCode == 5016) {
											eMsg = "分享信息重复,稍微修改一下吧。";
										}
										Toast.makeText(WeiboActivity.this,
												"分享失败[" + eCode + "] " + eMsg,
												Toast.LENGTH_SHORT).show();
									}

								}

							});
				} else if (shareMedia.equalsIgnoreCase("" + SHARE_MEDIA.TENCENT)) {
					controller.postShare(WeiboActivity.this,
							SHARE_MEDIA.TENCENT, shareMsg,
							new SocializeListeners.SnsPostListener() {

								@Override
								public void onStart() {
									Toast.makeText(WeiboActivity.this, "开始分享.",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onComplete(SHARE_MEDIA platform,
										int eCode, SocializeEntity entity) {
									if (eCode == 200) {

										// Same handling as the SINA branch; only the platform
										// given to sendShareLogs differs.
										sendShareLogs(SHARE_MEDIA.TENCENT,controller);
										
										Toast.makeText(WeiboActivity.this,
												"分享成功.", Toast.LENGTH_SHORT)
												.show();
										WeiboActivity.this.finish();
									} else {
										String eMsg = "";
										if (eCode == -101) {
											eMsg = "没有授权";
										} else if (eCode == -103) {
											eMsg = "服务器没响应";
										} else if (eCode == 5016) {
											eMsg = "分享信息重复,稍微修改一下吧。";
										}
										Toast.makeText(WeiboActivity.this,
												"分享失败[" + eCode + "] " + eMsg,
												Toast.LENGTH_SHORT).show();
									}

								}

							});
				}

			}
		});

	}

	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG ignores the quality argument, so these bytes hold the downsampled bitmap without
		// loss.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	private void sendShareLogs(final SHARE_MEDIA share_media,UMSocialService controller)
	{
		// Asks the service for the posting account's info; the callback reads uid, using "" when
		// it is missing, and maps the platform to the shareTo code "1" for SINA or "2" for
		// TENCENT.
		controller.getPlatformInfo(WeiboActivity.this, share_media, new SocializeListeners.UMDataListener() {		
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(int status, Map<String, Object> map) { 
					String uid ;
		            if(map.get("uid") == null){
		            	uid = "";
		            }else{
		            	uid = map.get("uid").toString(); 
		            }
		            if(share_media == SHARE_MEDIA.SINA)
		            {
		            	sendShareLogsToServer("1",uid);
		            }else if(share_media == SHARE_MEDIA.TENCENT)
		            {
		            	sendShareLogsToServer("2",uid);
		            }
				}
		});
	}
	/**
	 * 分享日志发送
	 */
	private void sendShareLogsToServer(String shareTo, String shareAccount) {	
		LoginUtil loginUtil = new LoginUtil(this);
		String sessionid = loginUtil.getLoginSessionId();
		// A missing session id or document id becomes "", so neither is stored as null in the
		// bean.
		if(sessionid == null) {
			sessionid = "";
		}
		String deviceType = Build.MODEL;		

		// Coordinates are read again because this runs later than the post, from the account info
		// callback.
		latitude = SlideApplication.latitude;
		longitude = SlideApplication.longitude;
		String documentId;
		if(pptInfo == null) {
			documentId = "";
		} else {
			documentId = pptInfo.getId();
		}
		if(documentId == null) {
			documentId = "";
		}

		LogInfoBean logInfoBean = new LogInfoBean();
		logInfoBean.setSessionid(sessionid);
		logInfoBean.setDeviceType(deviceType);
		// Same rule as the post: zero in either coordinate means unknown, so both are stored as
		// "", otherwise both as strings.
		if (0.0 != latitude && 0.0 != longitude) {
			logInfoBean.setLatitude(latitude + "");
			logInfoBean.setLongitude(longitude + "");
		} else {
			logInfoBean.setLatitude("");
			logInfoBean.setLongitude("");
		}
		logInfoBean.setDocumentId(documentId);
		logInfoBean.setShareTo(shareTo);
		logInfoBean.setShareAccount(shareAccount);
		logInfoBean.setLog_type(LogType.SHARE_LOG.toString());
		// The bean is tagged with the SHARE_LOG type before it is handed to LogInfoSender.
		LogInfoSender.sendLogInfoToServer(this, logInfoBean);

	}
}
