/*
 * Collects a user name, email and password entered twice, checks them locally, and sends a
 * registration request through OnLineLibraryUtil with this activity as its HttpCallBack. The reply
 * arrives in onRegisterReturn, which on success stores the session through LoginUtil and then
 * posts a message to the handler. The handler shows a toast chosen by the returned state and
 * closes the progress dialog. When the message's arg1 is 1, it opens LibraryTabHostActivity and
 * closes this screen and the login screen. Tapping the photo starts SetUserPhotoUtil, whose
 * camera, gallery and crop results return through onActivityResult with request codes 1, 2 and 3;
 * the cropped image is saved where initViewValue looks for it.
 */
package com.altavex.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.altavex.slide.R;
import com.altavex.slide.home.LibraryTabHostActivity;
import com.altavex.slide.home.setphoto.ImageDispose;
import com.altavex.slide.home.setphoto.SetUserPhotoUtil;
import com.altavex.slide.home.util.LoginUtil;
import com.altavex.slide.home.util.OnLineLibraryUtil;
import com.altavex.slide.home.util.PPtLibraryInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends Activity implements OnLineLibraryUtil.HttpCallBack {
	private EditText setUserNameEt;
	private EditText setEmailEt;
	private EditText setPasswordEt;
	private EditText setPhoneEt;
	private Button registerBtn;
	private Resources resources;
	private EditText reSetPasswordEt;
	private OnLineLibraryUtil onLineLibraryUtil;
	private ProgressDialog dialog;
	private LoginUtil loginUtil;
	private RegisterActivity registerActivity;
	/**
	 * The what code that tags the message onRegisterReturn posts; handleMessage ignores any other
	 * what value.
	 */
	private static final int HANDLER_REGISTER_RETURN = 0x3E9;
	private Button returnBtn;
	private ImageView userPhoto;
	/**
	 * Static, so it holds the absolute path of the last saved avatar across instances; it is set
	 * only when request 3 saves a crop and stays empty until then.
	 */
	public static String photoFileName = "";
	/**
	 * All toasts, the dialog and the screen switches happen in this handler; onRegisterReturn only
	 * fills and sends the message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REGISTER_RETURN:
				// 获得登录状态
				String loginStateStr = msg.getData().getString("loginState");
				// A missing or empty state gives the generic failure toast; this covers the case
				// where onRegisterReturn was interrupted before writing the bundle.
				if (loginStateStr == null || "".equals(loginStateStr)) {
					Toast.makeText(RegisterActivity.this,
							resources.getString(R.string.msg_regist_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					// Example: state "103" picks msg_regist_error103, "1" shows the success toast,
					// and an unlisted code such as "7" falls back to msg_regist_fail.
					int loginState = Integer.parseInt(loginStateStr);
					if (loginState == 1) {
						Toast.makeText(RegisterActivity.this,
								resources.getString(R.string.msg_regist_succ),
								Toast.LENGTH_SHORT).show();
					} else {
						if (loginState == 102) {
							Toast.makeText(RegisterActivity.this,
									resources
											.getString(R.string.msg_regist_error102),
									Toast.LENGTH_SHORT).show();
						} else if (loginState == 103) {
							Toast.makeText(RegisterActivity.this,
									resources
											.getString(R.string.msg_regist_error103),
									Toast.LENGTH_SHORT).show();
						} else if (loginState == 105) {
							Toast.makeText(RegisterActivity.this,
									resources
											.getString(R.string.msg_regist_error105),
									Toast.LENGTH_SHORT).show();
						}else if (loginState == 400) {
							Toast.makeText(RegisterActivity.this,
									resources
											.getString(R.string.msg_login_error400),
									Toast.LENGTH_SHORT).show();
						}else if (loginState == 404) {
							Toast.makeText(RegisterActivity.this,
									resources
											.getString(R.string.msg_login_error404),
									Toast.LENGTH_SHORT).show();
						}else if (loginState == 500) {
							Toast.makeText(RegisterActivity.this,
									resources
											.getString(R.string.msg_login_error500),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(RegisterActivity.this,
									resources
											.getString(R.string.msg_regist_fail),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				// The dialog is cancelled for every outcome, before the handler decides whether to
				// leave the screen.
				dialog.cancel();
				// Navigation depends on arg1, not on the parsed state: arg1 is 1 only when the
				// result map reported isRegister as true.
				if (msg.arg1 == 1) {
					Intent intent = new Intent();
					intent.setClass(RegisterActivity.this,
							LibraryTabHostActivity.class);
					startActivity(intent);
					finish();
					// The login screen is closed as well, so pressing back does not return to it;
					// the static getter is checked because that screen may already be gone.
					if(LoginActivity.getLoginActivity() != null){
						LoginActivity.getLoginActivity().finish();
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_registeractivity);
		registerActivity = this;
		loginUtil = new LoginUtil(this);
		resources = getResources();
		initView();
		initViewValue();
		initListener();
	}

	private void initView() {
		this.returnBtn = (Button) this.findViewById(R.id.returnBtn);
		this.setUserNameEt = (EditText) this.findViewById(R.id.setUserNameEt);
		this.setEmailEt = (EditText) this.findViewById(R.id.setEmailEt);
		this.setPhoneEt = (EditText) this.findViewById(R.id.setPhoneEt);
		this.setPasswordEt = (EditText) this.findViewById(R.id.setPasswordEt);
		this.reSetPasswordEt = (EditText) this
				.findViewById(R.id.reSetPasswordEt);
		this.registerBtn = (Button) this.findViewById(R.id.registerBtn);
		this.userPhoto = (ImageView) this.findViewById(R.id.userPhoto);
	}

	private void initViewValue() {
		// Shows an avatar saved earlier for the current login name or for the temp folder; if none
		// exists, the image from the layout stays.
		File headPhotoFile = getHeadPhoto();
		if (headPhotoFile != null) {
			try {
				FileInputStream fis = new FileInputStream(headPhotoFile);
				this.userPhoto.setImageBitmap(ImageDispose
						.getPicFromBytes(ImageDispose.readStream(fis), null));
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initListener() {
		this.returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.userPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The singleton gets this activity, so its camera, gallery and crop requests
				// report back to onActivityResult here.
				SetUserPhotoUtil setUserPhotoUtil = SetUserPhotoUtil
						.getSingleInstance(registerActivity);
				setUserPhotoUtil.getAvatarClick();
			}
		});
		this.registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取用户输入的用户名、密码等信息
				String userName = setUserNameEt.getText().toString();
				String email = setEmailEt.getText().toString();
				String password = setPasswordEt.getText().toString();
				String rePassword = reSetPasswordEt.getText().toString();
				// The checks run in order, and only the first one that fails shows a toast;
				// nothing is trimmed, so a name made only of spaces passes.
				if ("".equals(userName)) {
					Toast.makeText(RegisterActivity.this,
							R.string.login_msg_nousername, Toast.LENGTH_SHORT)
							.show();
				} else if ("".equals(email)) {
					Toast.makeText(RegisterActivity.this,
							R.string.register_msg_noemail, Toast.LENGTH_SHORT)
							.show();
				} else if ("".equals(password)) {
					Toast.makeText(RegisterActivity.this,
							R.string.login_msg_nopass, Toast.LENGTH_SHORT)
							.show();
				} else if ("".equals(rePassword)) {
					Toast.makeText(RegisterActivity.this,
							R.string.relogin_enterpass, Toast.LENGTH_SHORT)
							.show();

				} else if (!"".equals(password) && !"".equals(rePassword)
						&& !password.equals(rePassword)) {
					Toast.makeText(RegisterActivity.this,
							R.string.passwordError, Toast.LENGTH_SHORT).show();
					reSetPasswordEt.setText("");
					setPasswordEt.setText("");

				} else {
					// 注册
					onLineLibraryUtil = OnLineLibraryUtil
							.getLibraryUtil(RegisterActivity.this);
					// The callback is set before register is called, so the reply reaches
					// onRegisterReturn; the phone field is not read, and an empty string is passed
					// in its place.
					onLineLibraryUtil.setHttpCallBack(RegisterActivity.this);
					onLineLibraryUtil.register(userName, email, "", password);
					dialog = ProgressDialog
							.show(RegisterActivity.this,
									"",
									resources
											.getString(R.string.msg_registering),
									true);
					// The dialog is cancellable, so the user can dismiss it while the request is
					// still pending; the handler cancels it again when the reply arrives.
					dialog.setCancelable(true);
					dialog.show();
				}
			}
		});
	}

	@Override
	public void onLogined(Map<String, Object> resultMap) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent intent) {
		// A cancelled camera, gallery or crop step leaves everything unchanged; because of this
		// early return, the RESULT_CANCELED checks below always pass.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 1:// 调用相机拍照
			if (resultCode != RESULT_CANCELED) {
				// The camera writes to a fixed file in SetUserPhotoUtil.PHOTO_DIR, so the result
				// intent is not read; that file is passed on to cropping.
				File temp = new File(SetUserPhotoUtil.PHOTO_DIR
						+ "/headImg.jpg");
				// 裁剪拍摄的照片
				Uri tempUri = Uri.fromFile(temp);
				SetUserPhotoUtil.startPhotoZoom(tempUri);
			}
			break;
		case 2:// 用户从图库选择图片
			// 如果是直接从相册获取
			if (resultCode != RESULT_CANCELED) {
				// The gallery result carries the Uri of the picked image as its data.
				SetUserPhotoUtil.startPhotoZoom(intent.getData());
			}
			break;
		case 3://保存头像
			if (resultCode != RESULT_CANCELED) {
				if (intent != null) {
					Bundle extras = intent.getExtras();
					if (extras != null) {
						// The crop step returns the bitmap itself in the "data" extra, not a file.
						Bitmap bitmap = extras.getParcelable("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
						userPhoto.setImageBitmap(bitmap);
						// 保存图片到SD卡
						File resultFile = new File(getPhotoPath() + "/"
								+ "headImg.jpg");
						// The file is placed in the same folder that getHeadPhoto checks, so the
						// next start of this screen shows the saved avatar.
						RegisterActivity.photoFileName = resultFile.getAbsolutePath();
						ImageDispose.getFileFromBytes(
								ImageDispose.Bitmap2Bytes(bitmap),
								resultFile.getAbsolutePath());
					}
				}
			}
			break;
		}
	}
	
	@Override
	public void onRegisterReturn(Map<String, Object> resultMap) {
		// No views are touched here; the handler does all the UI work after this message is sent.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = HANDLER_REGISTER_RETURN;
		try {
			// isRegister must be present as a Boolean; the state is copied as text in both
			// branches so the handler can choose its toast.
			boolean isRegister = (Boolean) resultMap.get("isRegister");
			Object loginState = resultMap.get("loginState");
			if (isRegister) {
				msg.arg1 = 1;
				bundle.putString("loginState", loginState.toString());
				// 注册且登录成功后保存相关信息
				Object userName = resultMap.get("userName");
				Object sessionId = resultMap.get("sessionId");
				Map<String, Object> loginResultMap = new HashMap<String, Object>();
				// Packs the registration reply into the keys given to doLogin: a fixed loginType,
				// the returned name as screenName, the session id and a null userClass.
				loginResultMap.put("loginType", "Huimeeting");
				loginResultMap.put("screenName", userName);
				loginResultMap.put("sessionId", sessionId);
				loginResultMap.put("userClass", null);
				// 保存账号信息
				loginUtil.doLogin(loginResultMap);
				// 等待1s
				Thread.sleep(1000);
			} else {
				msg.arg1 = 0;
				bundle.putString("loginState", loginState.toString());
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			// An interrupted wait keeps the stored login and the state text but sets arg1 to 0, so
			// the handler does not switch screens.
			msg.arg1 = 0;
		}
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
    /**
     * 根据登录名得到保存头像的图片的路径
     */
    private String getPhotoPath() {
        // The path is built from getLoginName(), not a session id. File drops the doubled slashes,
        // so login name "u1" gives <external storage>/altavex/huimeeting/headImg/u1. With no login
        // name the "temp" folder is used and created if needed.
        String dir = Environment.getExternalStorageDirectory() + "//altavex//huimeeting//headImg";
		// The login name is read on every call, so the folder follows whoever is logged in at that
		// moment.
		LoginUtil login = new LoginUtil(this);
		String loginName = login.getLoginName();
		String photoPath;
        if (loginName == null || "".equals(loginName)) {
        	// 设置保存的文件夹不存在，则创建
            File dirAble = new File(dir + "/" + "temp");
            if (!dirAble.exists()) {
            	dirAble.mkdirs();
            }
            photoPath = dirAble.getAbsolutePath();
        } else {
			// Unlike the temp folder, this per-user folder is not created here.
			File dirAble = new File(dir + "/" +loginName);
           photoPath = dirAble.getAbsolutePath();
        }
        return photoPath;
    }
    
    /**
     * 获取保存的头像文件，不存在时返回null
     */
    private File getHeadPhoto(){
    	// Stays null when no avatar file exists, which initViewValue treats as nothing to show.
    	File headFile = null;
    	
    	File saveFile = new File(getPhotoPath()+"/"+ "headImg.jpg");
    	if(saveFile.exists()){
    		headFile = saveFile;
    	}
    	
    	return headFile;
    }

	/**
	 * The library-list callbacks of HttpCallBack are not needed on this screen and do nothing,
	 * like onLogined above.
	 */
	@Override
	public void onReturnPublicPPtLibraryPageCount(int pptLibraryPageCount) {
	}

	@Override
	public void onReturnPublicPPtInfoList(List<PPtLibraryInfo> pptInfoList) {
	}

	@Override
	public void onReturnPrivatePPtInfoList(List<PPtLibraryInfo> pptInfoList) {
	}

	@Override
	public void onReturnPrivatePPtLibraryPageCount(int pptLibraryPageCount) {
	}
}
