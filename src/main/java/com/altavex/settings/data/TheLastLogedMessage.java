/*
 * Remembers which account logged in last and the image URI recorded for it, plus a URI for every
 * account ever recorded, in one private preferences file. A lazily created single instance serves
 * all callers; setLogedAccount writes, and the getters parse stored strings back into Uri objects,
 * returning null when nothing is stored.
 */
package com.altavex.settings.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class TheLastLogedMessage {
	
	   private SharedPreferences sharedPreferences;
	   private static TheLastLogedMessage theLastLogedMessage;
	   private final String THE_LAST_ACCOUNT  = "lastLogedAccount";
	   private final String THE_LAST_URI  = "lastLogedUri";
	   private TheLastLogedMessage(Context context) {
	        sharedPreferences = 
	        	context.getSharedPreferences("lastLogedMessage" , Context.MODE_PRIVATE);
	    }
	   public static TheLastLogedMessage getInstance(Context context){
		   // The context passed on the first call is the one the instance keeps; contexts passed
		   // later are ignored.
		   if(theLastLogedMessage == null) theLastLogedMessage = new TheLastLogedMessage(context);
		   return theLastLogedMessage;
	   }
	   
	   public Uri getLogedUri(String account) {
		   Uri result = null;
			try {
				result = Uri.parse(sharedPreferences.getString(account, null));
			} catch (Exception e) {/*if the account is not found,then this will throw a NullPointerException*/}
			return result;
		}
	   
	   public void setLogedAccount(String account,String uri){
		   SharedPreferences.Editor editor = sharedPreferences.edit();
		   editor.putString(THE_LAST_ACCOUNT, account).commit();
		   editor.putString(THE_LAST_URI, uri).commit();
		   // The account name itself is the key here, which is what getLogedUri looks up.
		   editor.putString(account, uri).commit();
		   
	   }
	   public String getLastLogedAccount(){
		   return sharedPreferences.getString(THE_LAST_ACCOUNT, null);
	   }
	   public Uri getLastLogedImageUri(){
		   Uri result = null;
		   try {
			result = Uri.parse(sharedPreferences.getString(THE_LAST_URI, null));
		} catch (NullPointerException e) {/*if no uri is saved,then this will throw a NullPointerException*/}
		   return result;
	   }
}
