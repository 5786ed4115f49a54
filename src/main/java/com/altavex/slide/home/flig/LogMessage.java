/*
 * Keeps one app-wide set of saved values (a license string, a first-use flag, a user name stored
 * under two keys, and a password) in the private preference file logMessage. All access goes
 * through getInstance, which builds the object on the first call and returns that same object
 * afterwards. Every setter and remove commits at once through the one editor made in the
 * constructor.
 */
package com.altavex.slide.home.flig;

import android.content.Context;
import android.content.SharedPreferences;

public class LogMessage {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private static LogMessage lm;

	public void setLicense(String license) {
		editor.putString("LICENSE", license).commit();
	}
	public String getLicense(){
		return sp.getString("LICENSE", "");
	}
	public void setNotFirstUse(boolean notFirstUse) {
		editor.putBoolean("SHARE_NOT_FIRST_LOGIN", notFirstUse).commit();
	}
	
	public boolean notFirstUse(){
		return sp.getBoolean("SHARE_NOT_FIRST_LOGIN", false);
	}

	/**
	 * Writes the name under both userNameForConfig and userName, so removeUserName alone leaves
	 * the config copy readable.
	 */
	public void setUserName(String userName){
		setUserNameForConfig(userName);
		editor.putString("userName", userName).commit();
	}
	public String getUserName(){
		return sp.getString("userName", null);
	}
	private void setUserNameForConfig(String userName){
		editor.putString("userNameForConfig", userName).commit();
	}
	public String getUserNameforConfig(){
		return sp.getString("userNameForConfig", "123");
	}
	public void removeUserNameForConfig(){
		editor.remove("userNameForConfig").commit();
	}
	public void removeUserName(){
		editor.remove("userName").commit();
	}
	public void setPassword(String passWord){
		editor.putString("password", passWord).commit();
	}
	public String getPassword(){
		return sp.getString("password", null);
	}
	public void removePassword(){
		editor.remove("password").commit();
	}

	private LogMessage(Context activity) {
		sp = activity.getSharedPreferences("logMessage", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * 返回LogMessage的对象
	 * 
	 * @param activity
	 * @return
	 */
	public static LogMessage getInstance(Context activity) {
		// Later calls ignore their Context argument, so the first caller decides which context
		// opens the file.
		if (lm == null) {
			lm = new LogMessage(activity);
		}
		return lm;
	}

}
