/*
 * Keeps one user's profile fields in a private SharedPreferences file named after the session id,
 * so each session id gets its own store. Every setter writes through one shared editor and commits
 * at once, returning the commit result, and every getter reads the same file back, returning null
 * when the key was never stored. The key strings come from the ACCOUNT constants, which
 * GetAccountInfo also uses to fill this store from the server reply.
 */
package com.altavex.settings.data;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountMessage implements ACCOUNT {
	   public final String MY_MESSAGE  = "MY_MESSAGE";
	   private SharedPreferences sharedPreferences;
	   /**
	    * Created once in the constructor and reused by every setter; each put is committed on its
	    * own, so values from earlier calls are already on disk.
	    */
	   private SharedPreferences.Editor editor;
	   public AccountMessage(Context context, String sessionId) {
	        sharedPreferences = 
	        	context.getSharedPreferences(sessionId , Context.MODE_PRIVATE);
	        editor = sharedPreferences.edit();
	    }
	   /**
	    * Generic writer used when filling the store from server data: it only rejects a null value
	    * or a key that is blank after trimming, so an empty value is stored, unlike the typed
	    * setters below, which also reject a value that is blank after trimming.
	    */
	   public boolean setMessage(String key, String value) {
		   return (value!= null && key.trim().length()!=0)?editor.putString(key, value).commit():false;   
	   }
	   /**
	    * Each typed setter follows the same pattern: a null or whitespace-only value returns false
	    * and leaves the stored value untouched; otherwise the value is written and committed.
	    */
	   public boolean setAccountType(String accountType){
		   return (accountType!= null && accountType.trim().length()!=0)?editor.putString(ACCOUNT_TYPE, accountType).commit():false;   
	   }
	   public String getAccountType(){
		   return sharedPreferences.getString(ACCOUNT_TYPE, null);
	   }
	   public boolean setMpValidate(String mpValidated){
		  return (mpValidated!= null && mpValidated.trim().length()!=0)?editor.putString(MP_VALIDATE, mpValidated).commit():false;   
	   }
	   public String getMpValidate(){
		   return sharedPreferences.getString(MP_VALIDATE, null);
	   }
	   public boolean setEmailValidate(String emailValidated){
		  return (emailValidated!= null && emailValidated.trim().length()!=0)?editor.putString(EMAIL_VALIDATE, emailValidated).commit():false;   
	   }
	   public String getEmailValidate(){
		   return sharedPreferences.getString(EMAIL_VALIDATE, null);
	   }
	   public boolean setHeadImg(String headImg){
		   return (headImg!= null && headImg.trim().length()!=0)?editor.putString(HEAD_IMG, headImg).commit():false;   
	   }
	   public String getHeadImg(){
		   return sharedPreferences.getString(HEAD_IMG, null);
	   }
	   public boolean setExpiryTime(String expiryTime){
		  return (expiryTime!= null && expiryTime.trim().length()!=0)?editor.putString(EXPIRY_TIME, expiryTime).commit():false;   
	   }
	   public String getExpiryTime(){
		   return sharedPreferences.getString(EXPIRY_TIME, null);
	   }
	   public boolean setUserClass(String userClass){
		   return (userClass!= null && userClass.trim().length()!=0)?editor.putString(USER_CLASS, userClass).commit():false;   
	   }
	   public String getUserClass(){
		   return sharedPreferences.getString(USER_CLASS, null);
	   }
	   public boolean setSessionId(String session_id){
		  return (session_id!= null && session_id.trim().length()!=0)?editor.putString(SESSION_ID, session_id).commit():false;   
	   }
	   public String getSessionId(){
		   return sharedPreferences.getString(SESSION_ID, null);
	   }
	   public boolean setEmail(String email){
		   return (email!= null && email.trim().length()!=0)?editor.putString(EMAIL, email).commit():false;   
	   }
	   public String getEmail(){
		   return sharedPreferences.getString(EMAIL, null);
	   }
	   public boolean setMobile(String mobile){
		   return (mobile!= null && mobile.trim().length()!=0)?editor.putString(MOBILE, mobile).commit():false;   
	   }
	   public String getMobile(){
		   return sharedPreferences.getString(MOBILE, null);
	   }
	   public boolean setBirthday(String birthday){
		   return (birthday!= null && birthday.trim().length()!=0)?editor.putString(BIRTHDAY, birthday).commit():false;   
	   }
	   public String getBirthday(){
		   // Keeps only the text before the first space, so a stored value such as "X Y" is
		   // returned as "X"; a value without a space comes back whole.
		   String result = sharedPreferences.getString(BIRTHDAY, null);
		   if(result != null) result = result.split(" ")[0];
		   return result;
	   }
	   public boolean setSex(String isMale){
		   return (isMale!= null && isMale.trim().length()!=0)?editor.putString(SEX, isMale).commit():false;   
	   }
	   public String getSex(){
		   // Sex is stored as a code: "1" maps to the male label, "0" to the female label, and any
		   // other value or a missing key gives null.
		   String sexString =  sharedPreferences.getString(SEX, null);
		   String result = null;
		   if("1".equals(sexString)) result = "男";
		   else if ("0".equals(sexString)) result = "女";
		   return result;
	   }
	   public boolean setName(String name){
		   return (name!= null && name.trim().length()!=0)?editor.putString(NAME, name).commit():false;   
	   }
	   public String getName(){
		   return sharedPreferences.getString(NAME, null);
	   }
	   public boolean setNickName(String name){
		   return (name!= null && name.trim().length()!=0)?editor.putString(NickName, name).commit():false;   
	   }
	   public String getNickName(){
		   return sharedPreferences.getString(NickName, null);
	   }
	   public boolean setAccount(String account){
		   return (account!= null && account.trim().length()!=0)?editor.putString(ACCOUNT, account).commit():false;   
	   }  
	   public String getAccount(){
		   return sharedPreferences.getString(ACCOUNT, null);
	   }
	   
}
