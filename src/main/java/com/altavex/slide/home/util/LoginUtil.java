/*
 * Saves the latest login or registration in the private preference file LOGIN_INFO and answers
 * questions about it later. Each account type gets one record under its loginType key, a single
 * string loginType#screenName#sessionId#active#userClass, and LAST_LOGIN names the key last
 * written. doLogin and doRegisted write on a background thread, and doLogout flips the active
 * field in place. The getters split the record on '#' and return null when the fourth field is
 * "false". All methods share one editor created in the constructor.
 */
package com.altavex.slide.home.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 本类用于登陆、注册时，将部分登陆信息保存到本地文件，方便其他登陆设置使用时，读取。
 */
public class LoginUtil
{
	public static final String HUIMEETING = "Huimeeting";
	private Context activity;

	/**
	 * 储存登陆信息的文件名
	 */
	private static final String LOGIN_INFO = "LOGIN_INFO";

	/**
	 * 储存最后一次登陆的名称
	 */
	private final String LAST_LOGIN = "LAST_LOGIN";

	/**
	 * Stored in place of a missing or empty field so every record keeps five '#'-separated parts;
	 * the getters turn it back into null.
	 */
	private final String null_info = "`-1-1-1-`";

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public LoginUtil(Context activity)
	{
		this.activity = activity;
		sp = activity.getSharedPreferences(LOGIN_INFO, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * 将登陆成功的用户登陆信息保存到本地文件
	 * 
	 * @param userInfo
	 *            : Map<String, Object>数据类型
	 */
	public void doLogin(final Map<String, Object> userInfo)
	{
		// The write happens on a new thread, so a getter called right after doLogin returns may
		// still see the previous record.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					if (userInfo != null)
					{
						Object object_loginType = userInfo.get("loginType");
						Object object_screenName = userInfo.get("screenName");
						Object object_sessionId = userInfo.get("sessionId");
						Object object_userClass = userInfo.get("userClass");

						// loginType and userClass go through toString, so non-String values such
						// as numbers are accepted. screenName and sessionId are cast, so a
						// non-String value there throws ClassCastException before any edit, the
						// catch prints it, and nothing is stored.
						String loginType = object_loginType == null ? null_info
								: "".equals(object_loginType.toString()) ? null_info
										: object_loginType.toString();

						String screenName = object_screenName == null ? null_info
								: "".equals((String) object_screenName) ? null_info
										: (String) object_screenName;

						String sessionId = object_sessionId == null ? null_info
								: "".equals((String) object_sessionId) ? null_info
										: (String) object_sessionId;

						String userClass = object_userClass == null ? null_info
								: "".equals(object_userClass.toString()) ? null_info
										: object_userClass.toString();

						// LAST_LOGIN is pointed at this loginType before the record is written,
						// and both changes land in the single commit below.
						editor.remove(LAST_LOGIN);
						editor.putString(LAST_LOGIN, loginType);
						if (null != getLoginInfo(loginType))
						{
							editor.remove(loginType);
						}
						// Example: loginType 1, an empty screenName, sessionId s9 and userClass 2
						// give 1#placeholder#s9#true#2, where placeholder is null_info.
						String info = loginType + "#" + screenName + "#"
								+ sessionId + "#" + "true" + "#" + userClass;
						editor.putString(loginType, info);
						editor.commit();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 将注册成功的用户信息保存到本地文件
	 * 
	 * @param userInfo
	 *            ：Map<String, Object>的信息
	 */
	public void doRegisted(final Map<String, Object> userInfo)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					if (userInfo != null)
					{
						Object object_loginType = userInfo.get("loginType");
						Object object_screenName = userInfo.get("screenName");
						Object object_sessionId = userInfo.get("sessionId");
						Object object_userClass = userInfo.get("userClass");

						String loginType = object_loginType == null ? null_info
								: "".equals(object_loginType.toString()) ? null_info
										: object_loginType.toString();

						String screenName = object_screenName == null ? null_info
								: "".equals((String) object_screenName) ? null_info
										: (String) object_screenName;

						String sessionId = object_sessionId == null ? null_info
								: "".equals((String) object_sessionId) ? null_info
										: (String) object_sessionId;

						String userClass = object_userClass == null ? null_info
								: "".equals(object_userClass.toString()) ? null_info
										: object_userClass.toString();

						editor.remove(LAST_LOGIN);
						editor.putString(LAST_LOGIN, loginType);
						if (null != getLoginInfo(loginType))
						{
							editor.remove(loginType);
						}
						// Same record as doLogin except that the active field is false, so after a
						// registration getLoginInfo, getLoginName and getLoginSessionId all return
						// null for it until doLogin runs.
						String info = loginType + "#" + screenName + "#"
								+ sessionId + "#" + "false" + "#" + userClass;
						editor.putString(loginType, info);
						editor.commit();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 将登陆过的用户改为注销状态。
	 */
	public void doLogout()
	{
		// Runs on the calling thread and only touches the record that LAST_LOGIN names; LAST_LOGIN
		// itself stays set.
		String lastLogin = sp.getString(LAST_LOGIN, null);
		if (null != lastLogin)
		{
			String loginInfo = sp.getString(lastLogin, null);
			if (null != loginInfo)
			{
				// Logout flips the fourth (active) field and keeps the record, so
				// getHistoryLoginInfo still returns it.
				loginInfo = loginInfo.replaceFirst("^((?:[^#]*#){3})true", "$1false");
				editor.remove(lastLogin);
				editor.putString(lastLogin, loginInfo);
				editor.commit();
			}
		}
	}

	/**
	 * 获得指定登陆信息
	 * 
	 * 以#进行分割，按顺序分别是
	 * 
	 * <br/>
	 * login_type
	 * <br/>
	 * screenName
	 * <br/>
	 * sessionId
	 * <br/>
	 * isActive
	 * <br/>
	 * userClass
	 * <br/>
	 * 
	 * @param login_type
	 *            :登陆名称
	 * @return
	 */
	public String getLoginInfo(String login_type)
	{
		// Returns the whole stored string unless its fourth field is exactly false; a stored
		// record needs at least four '#'-separated fields for that index to exist.
		String loginInfo = sp.getString(login_type, null);
		if (null != loginInfo)
		{
			String[] info = loginInfo.split("#");
			if (null != info)
			{
				if (!"false".equals(info[3]))
				{
					return loginInfo;
				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * 获得指定历史登陆会话信息，注销和未注销的账户均返回信息
	 * 
	 * 以#进行分割，按顺序分别是
	 * 
	 * <br/>
	 * login_type
	 * <br/>
	 * screenName
	 * <br/>
	 * sessionId
	 * <br/>
	 * isActive
	 * <br/>
	 * userClass
	 * <br/>
	 * 
	 * @param login_type
	 *            :登陆名称
	 * @return
	 */
	public String getHistoryLoginInfo(String login_type)
	{
		// There is no active check, so logged-out records come back too; the result is null only
		// when nothing was ever stored under the key.
		String loginInfo = sp.getString(login_type, null);
		if (null != loginInfo)
		{
			return loginInfo;
		}
		else
		{
			return null;
		}
	}

	/**
	 * The loginType of the last doLogin or doRegisted call, kept even after doLogout.
	 */
	public String getLoginType()
	{
		return sp.getString(LAST_LOGIN, null);
	}

	/**
	 * 获得最后一次登陆的用户名
	 * 
	 * @return
	 */
	public String getLoginName()
	{
		// Follows LAST_LOGIN to its record and returns the second field, or null when any step is
		// missing, the record is logged out, or the name was stored as the placeholder.
		String lastLogin = sp.getString(LAST_LOGIN, null);
		if (null != lastLogin)
		{
			String loginInfo = sp.getString(lastLogin, null);
			if (null != loginInfo)
			{
				String info[] = loginInfo.split("#");
				if (null != info)
				{
					if (!"false".equals(info[3]))
					{
						if (null_info.equals(info[1]))
						{
							return null;
						}
						else
						{
							return info[1];
						}
					}
					else
					{
						return null;
					}
				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * 获得会议通登陆的用户名
	 * 
	 * @return
	 */
	public String getHuiMeetingLoginName()
	{
		// Unlike getLoginName, this reads the record under the fixed key HUIMEETING, whatever
		// LAST_LOGIN says.
		String huimeetingName = sp.getString(HUIMEETING, null);
		if (null != huimeetingName)
		{
			String info[] = huimeetingName.split("#");
			if (null != info)
			{
				if (!"false".equals(info[3]))
				{
					if (null_info.equals(info[1]))
					{
						return null;
					}
					else
					{
						return info[1];
					}
				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * 获得会议通登陆的用户的userClass
	 * 
	 * @return
	 */
	public String getHuiMeetingLoginLevel()
	{
		// The record is found through LAST_LOGIN rather than the HUIMEETING key. The fifth field,
		// userClass, is returned only when the record is active and has at least five parts.
		String lastLogin = sp.getString(LAST_LOGIN, null);
		String huimeetingName = sp.getString(lastLogin, null);
		if (null != huimeetingName)
		{
			String info[] = huimeetingName.split("#");
			if (null != info)
			{
				if (!"false".equals(info[3]) && info.length >= 5)
				{
					if (null_info.equals(info[4]))
					{
						return null;
					}
					else
					{
						return info[4];
					}
				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * 获得最后一次登陆用户的sessionid
	 * 
	 * @return
	 */
	public String getLoginSessionId()
	{
		// Third field of the last record; the placeholder and logged-out records give null.
		String lastLogin = sp.getString(LAST_LOGIN, null);
		if (null != lastLogin)
		{
			String loginInfo = sp.getString(lastLogin, null);
			if (null != loginInfo)
			{
				String info[] = loginInfo.split("#");
				if (null != info)
				{
					if (!"false".equals(info[3]))
					{
						if (null_info.equals(info[2]))
						{
							return null;
						}
						else
						{
							return info[2];
						}
					}
					else
					{
						return null;
					}
				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	public boolean isLoged()
	{
		// A sessionId made only of spaces counts as not logged in here, while isHaveLogined
		// returns true for it. The placeholder becomes null, so both methods return false for it.
		String sessionId = getLoginSessionId();
		return null == sessionId || sessionId.trim().length() == 0 ? false
				: true;
	}

	/**
	 * 判断是否登陆过
	 * 
	 * @return 是则true否则为false
	 */
	public boolean isHaveLogined()
	{
		return getLoginSessionId() != null;
	}
}
