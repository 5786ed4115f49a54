/*
 * Lists the devices found by a shake, each with its name, cover photo and a status line that
 * decides whether its checkbox can be used. The status comes from the device's user name, the send
 * or receive flag, the business type and the JSON content, and differs depending on
 * SlideApplication.isSend and shakeType. Chosen devices are kept in matchDeviceInfoes, the list
 * passed in, which the adapter edits in place, and in checkedMap keyed by IP. The checkbox
 * listener keeps both up to date. With shakeType 1 it allows only one choice by unchecking the
 * last checked box, found through ids set to row positions.
 */
package com.altavex.slide.home.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavex.flymsg.RockDeviceInfo;
import com.altavex.slide.R;
import com.altavex.slide.SlideApplication;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @ClassName: ShakeListAdapter
 * @Description: 显示摇一摇的适配器
 * 
 */
public class ShakeListAdapter extends BaseAdapter {

    /**
     * The state every row shows while checkedMap is empty.
     */
    private boolean isAllCheck;
    // 上次选择的device
    private int lastCheckedId = -1;
    private Activity activity;
    private List<RockDeviceInfo> rockDeviceInfoes;
    private List<RockDeviceInfo> matchDeviceInfoes;
    private Resources resources;
    private int shakeType;
    /**
     * Checked state per device IP; once it has any entry, it decides every row's state instead of
     * isAllCheck.
     */
    private HashMap<String, Boolean> checkedMap;

    /**
     * @param activity
     * @param rockDeviceInfoes
     * @param matchDeviceInfoes
     * @param shakeType
     */
    public ShakeListAdapter(Activity activity,
	    List<RockDeviceInfo> rockDeviceInfoes,
	    List<RockDeviceInfo> matchDeviceInfoes, int shakeType) {
	this.activity = activity;
	this.rockDeviceInfoes = rockDeviceInfoes;
	this.matchDeviceInfoes = matchDeviceInfoes;
	this.checkedMap = new HashMap<String, Boolean>();
	// A single device found is chosen from the start.
	if (rockDeviceInfoes.size() == 1) {
	    setAllCheck(true);
	}
	resources = activity.getResources();
	this.shakeType = shakeType;
    }

    /**
     * @param isAllCheck
     *            the isAllCheck to set
     */
    public void setAllCheck(boolean isAllCheck) {
	// Clearing the per-IP states makes every row fall back to the new isAllCheck value when it is
	// next drawn.
	this.checkedMap.clear();
	this.matchDeviceInfoes.clear();
	if (isAllCheck) {
	    matchDeviceInfoes.addAll(rockDeviceInfoes);
	}
	this.isAllCheck = isAllCheck;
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
	return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	final RockDeviceInfo rockInfo = rockDeviceInfoes.get(position);
	LayoutInflater layInflater = (LayoutInflater) activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// A new row is inflated on each call, so the row state comes only from the fields above.
	View view = layInflater.inflate(R.layout.shake_listitem, null);

	RelativeLayout shakeItemLayout = (RelativeLayout) view
		.findViewById(R.id.shakeItemLayout);

	ImageView shakeHeadIcon = (ImageView) view
		.findViewById(R.id.shakeHeadIcon);
	final String headUrl = rockInfo.getHeadPhotoUrl();
	// 如果当前头像的地址有关系的话
	if (!"null".equals(headUrl)) {
	    if (Build.VERSION.SDK_INT > 10) {
		new LoadHeadDataTask(shakeHeadIcon).executeOnExecutor(
			AsyncTask.THREAD_POOL_EXECUTOR,
			new String[] { headUrl });
	    } else {
		new LoadHeadDataTask(shakeHeadIcon).execute(new String[] { headUrl });
	    }
	}

	TextView shakeItemDeName = (TextView) view
		.findViewById(R.id.shakeItemDeName);
	String deviceName = rockInfo.getUserName();
	String deviceType = null;
	// A name such as "projector:Room A" gives type "projector" and name "Room A"; a name holding
	// "projector" but no colon leaves the type null and goes to the judegAccept branch below.
	if (deviceName.indexOf("projector") != -1) {
	    String[] sArray = deviceName.split(":");
	    if (sArray.length > 1) {
		deviceName = sArray[1];
		deviceType = sArray[0];
	    }
	} else {
	    deviceType = "client";
	}
	if (!"null".equals(deviceName)) {
	    shakeItemDeName.setText(deviceName);
	}
	TextView shakeItemAuthor = (TextView) view
		.findViewById(R.id.shakeItemAuthor);
	shakeItemAuthor.setSelected(true);
	boolean isShare = true;
	// 首先判断是否连接教室
	if (rockInfo.getUserName().indexOf("projector") == -1
		&& this.shakeType == 2) {
	    shakeItemAuthor.setTextColor(resources
		    .getColorStateList(R.color.dark_gray2));
	    shakeItemAuthor.setText(activity
		    .getText(R.string.projector_no_share));
	    isShare = false;
	}

	if (deviceType != null) {
	    // 非投屏界面
	    if (!SlideApplication.isSend) {
		String sendOrReceive = rockInfo.getSendOrReceive();
		String isShareStr = rockInfo.getBusinessType();
		// 如果是发送端
		if ("true".equals(sendOrReceive)) {
		    String demoPPtString = null;
		    try {
			// getString throws when the key is missing, so both a bad JSON string and a missing
			// name end as an empty deck name.
			JSONObject jsonObject = new JSONObject(
				rockInfo.getContent());
			demoPPtString = jsonObject.getString("demo_ppt_name");
		    } catch (Exception e) {
			e.printStackTrace();
			demoPPtString = "";
		    }
		    // 判断是否是分享PPt还是未分享
		    if ("false".equals(isShareStr)) {
			shakeItemAuthor.setTextColor(resources
				.getColorStateList(R.color.dark_gray2));
			shakeItemAuthor
				.setText(activity
					.getText(R.string.shake_msg_nosharePPt)
					+ "《" + demoPPtString + "》");
			isShare = false;
		    }
		    // 如果是分享PPt 那么说明已经可以进行下载了
		    if ("true".equals(isShareStr)) {
			shakeItemAuthor.setTextColor(resources
				.getColorStateList(R.color.yellow));
			// 投屏端
			if ("projector".equals(deviceType)) {
			    shakeItemAuthor.setText(activity
				    .getText(R.string.shake_msg_sharePPt)
				    + "《" + demoPPtString + "》");
			} else if ("client".equals(deviceType)) {
			    // 接收端
			    shakeItemAuthor.setText(activity
				    .getText(R.string.shake_msg_sendPPt)
				    + "《" + demoPPtString + "》");
			}
		    }
		}
		// 如果不是当前分享端
		if ("false".equals(sendOrReceive)) {
		    shakeItemAuthor.setTextColor(resources
			    .getColorStateList(R.color.dark_gray2));
		    if ("projector".equals(deviceType)) {
			shakeItemAuthor.setText(activity
				.getText(R.string.shake_msg_nopptdown));
		    } else if ("client".equals(deviceType)) {
			shakeItemAuthor.setText(activity
				.getText(R.string.shake_msg_nosharedown));
		    }
		    isShare = false;
		}
	    } else {// 借用接收数据来显示当前投屏的闭屏以及投屏的
		String status = rockInfo.getSendOrReceive();
		String author = rockInfo.getContent();
		String demoPPtName = null;
		try {
		    JSONObject jsonObject = new JSONObject(author);
		    // A missing key gives null but a parse failure gives an empty string, so only a
		    // missing key shows showPPT below; a parse failure shows reConnected.
		    demoPPtName = jsonObject.has("demo_ppt_name") ? jsonObject
			    .getString("demo_ppt_name") : null;
		} catch (Exception e) {
		    e.printStackTrace();
		    demoPPtName = "";
		}
		if ("true".equals(status)) {
		    // 对于投屏端来说如果当前已经被占有那么不能进行投屏逻辑
		    if ("projector".equals(deviceType)) {
			shakeItemAuthor.setTextColor(resources
				.getColorStateList(R.color.dark_gray2));
			shakeItemAuthor.setText(activity
				.getText(R.string.shake_msg_occupyPPt));
			isShare = false;
		    } else if ("client".equals(deviceType)) {
			shakeItemAuthor.setTextColor(resources
				.getColorStateList(R.color.red));
			shakeItemAuthor.setText(activity
				.getText(R.string.shake_msg_nosharedown));
			isShare = false;
		    }
		}
		if ("false".equals(status)) {
		    shakeItemAuthor.setTextColor(resources
			    .getColorStateList(R.color.dark_gray2));
		    if ("projector".equals(deviceType)) {
			if (demoPPtName != null) {
			    shakeItemAuthor.setText(activity
				    .getText(R.string.shake_msg_reConnected));
			} else {
			    shakeItemAuthor.setText(activity
				    .getText(R.string.shake_msg_showPPT));
			}
		    } else if ("client".equals(deviceType)) {
			StringBuilder builder = new StringBuilder();
			builder.append(activity.getText(R.string.client)
				.toString());
			builder.append(activity
				.getText(R.string.shake_msg_waitShare)
				.toString());
			shakeItemAuthor.setText(builder.toString());
			// a phone waiting for a deck can be chosen only when decks are shared to phones
			isShare = 3 == shakeType;
		    }
		}
	    }
	} else {
	    if (!SlideApplication.judegAccept(rockInfo)) {
		shakeItemAuthor.setTextColor(resources
			.getColorStateList(R.color.dark_gray2));
		shakeItemAuthor.setText(activity
			.getText(R.string.projector_no_share));
		isShare = false;
	    }
	}

	CheckBox shakeItemCheck = (CheckBox) view
		.findViewById(R.id.shakeItemCheck);

	shakeItemCheck.setChecked(isAllCheck);
	shakeItemCheck.setEnabled(isShare);
	// Using the position as id lets the listener find the last checked box again through
	// activity.findViewById.
	shakeItemCheck.setId(position);

	if (!isShare) {
	    shakeItemCheck.setButtonDrawable(R.drawable.select_no);
	}

	// A device whose IP has no entry is shown unchecked.
	if (checkedMap.size() != 0) {
	    boolean checked = false;
	    if (null != checkedMap.get(rockInfo.getIp())) {
		checked = checkedMap.get(rockInfo.getIp());
	    }
	    shakeItemCheck.setChecked(checked);
	}
	// 多选时的选中状态存入Map中进行处理
	shakeItemCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView,
		    boolean isChecked) {
		// With shakeType 1 only one device may be chosen, so every check starts from an empty
		// selection (the previous box's unchecking below must not empty it again).
		if (1 == shakeType && isChecked) {
		    matchDeviceInfoes.clear();
		    checkedMap.clear();
		}
		if (isChecked) {
		    if (matchDeviceInfoes.indexOf(rockInfo) == -1) {
			matchDeviceInfoes.add(rockInfo);
		    }

		    // Unchecking the previous box fires its own listener, which removes that device from
		    // matchDeviceInfoes and stores false for its IP.
		    if (lastCheckedId != -1) {
			CheckBox lastCheckBox = (CheckBox) activity
				.findViewById(lastCheckedId);
			if (lastCheckBox != null && lastCheckedId != buttonView.getId()) {
			    lastCheckBox.setChecked(false);
			} else if (lastCheckBox != null) {
			    lastCheckBox.setChecked(true);
			}
		    }
		    lastCheckedId = buttonView.getId();
		} else {
		    matchDeviceInfoes.remove(rockInfo);
		}
		checkedMap.put(rockInfo.getIp(), isChecked);
	    }
	});

	// These calls run after the listener is attached, so they also update matchDeviceInfoes and
	// checkedMap when the state changes. With one device to choose (shakeType 1) only the row
	// chosen last is checked; otherwise the state restored above stands.
	if (1 == shakeType) {
	    shakeItemCheck.setChecked(position == lastCheckedId);
	}

	shakeItemLayout.setEnabled(isShare);

	// A click anywhere on the row toggles the checkbox and so goes through the same listener.
	shakeItemLayout.setOnClickListener(new OnItemClickListener(rockInfo,
		shakeItemCheck));

	// The uncheck fires the listener only when the box was checked, so the device is also removed
	// directly for a box that was already clear.
	if (!isShare) {
	    shakeItemCheck.setChecked(isShare);
	    matchDeviceInfoes.remove(rockInfo);
	}
	return view;
    }

    /**
     * @ClassName: OnItemClickListener
     * @Description: ListView每行的监听 避免使用ListView自身的监听机制 方便单选的处理逻辑
     * 
     */
    private class OnItemClickListener implements View.OnClickListener {
	private RockDeviceInfo rockInfo;
	private CheckBox shakeItemCheck;

	public OnItemClickListener(RockDeviceInfo rockInfo,
		CheckBox shakeItemCheck) {
	    this.rockInfo = rockInfo;
	    this.shakeItemCheck = shakeItemCheck;
	    // 如果当前只有一个的时候
	    if (rockDeviceInfoes.size() == 1) {
		shakeItemCheck.setChecked(true);
	    }
	}

	@Override
	public void onClick(View v) {
	    shakeItemCheck.setChecked(!shakeItemCheck.isChecked());
	}
    }

}
