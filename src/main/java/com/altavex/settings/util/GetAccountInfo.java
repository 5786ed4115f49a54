/*
 * Fetches a user's profile from the server for a session id and stores it in that session's
 * AccountMessage store. run performs the HTTP request and the parsing on whatever thread calls it
 * and reports the outcome through the listener on that same thread. A listener must be set with
 * setOnGerAccountInfoListener before run, since success and every failure are reported only
 * through it.
 */
package com.altavex.settings.util;

import android.content.Context;

import com.altavex.settings.data.ACCOUNT;
import com.altavex.settings.data.AccountMessage;
import com.altavex.slide.category.model.Type;
import com.altavex.slide.category.util.HttpTool;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAccountInfo  implements Runnable,ACCOUNT{
	
	private Context context;
	private OnGetAccountInfoListener onGetAccountInfoListener;
	private String sessionId;
	public GetAccountInfo(Context context,String sessionId) {
		this.context = context;
		this.sessionId = sessionId;
	}
	 @Override
	 public void run() {
		 if(sessionId == null)
			 onGetAccountInfoListener.onGetAccountInfoFailed("sessionId is null",null);
		 else{
			 HttpTool.Builder builder = new HttpTool.Builder(Type.UrlType.GetAccountInfo).parameterForGetAccountInfo(sessionId);
			    try {
					// An empty or blank reply makes parseJsonString throw JSONException, which
					// lands in the handler below and is reported as a failure with an empty
					// reason.
					String jsonString = builder.build().getHttpResponse();
					parseJsonString(jsonString);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					onGetAccountInfoListener.onGetAccountInfoFailed("",e);
				} catch (IOException e) {
					e.printStackTrace();
					onGetAccountInfoListener.onGetAccountInfoFailed("",e);
				} catch (JSONException e) {
					e.printStackTrace();
					onGetAccountInfoListener.onGetAccountInfoFailed("",e);
				}
		 }
	 }
	 private void parseJsonString(String jsonString) throws JSONException{
		 AccountMessage accountMessage = new AccountMessage(context, sessionId);
		 if(jsonString != null && jsonString.trim().length()!=0){
			 // A reply starting with a byte order mark is cut down to the text from the first "{"
			 // to the last "}", dropping the mark and anything outside the outer object.
			 if(jsonString.startsWith("\ufeff"))
			 {
				 jsonString = jsonString.substring(jsonString.indexOf("{"), jsonString.lastIndexOf("}")+1);
			 }
			 JSONObject jsonObject = new JSONObject(jsonString);
			 String returnValue = jsonObject.getString("returnValue");
			 // Only a returnValue of "1" counts as success; any other value is reported as a
			 // failure carrying that value, and nothing is stored.
			 if(returnValue.equals("1")){
				//succeed to get the account info
				 
				 accountMessage.setMessage(SESSION_ID, sessionId);
				 // Each field is committed as soon as it is read, so if a later getString throws
				 // because a key is missing, the fields before it stay stored and run reports the
				 // JSONException as a failure.
				 accountMessage.setMessage(ACCOUNT, jsonObject.getString(ACCOUNT));
				 accountMessage.setMessage(USER_CLASS, jsonObject.getString(USER_CLASS));
				 accountMessage.setMessage(EXPIRY_TIME, jsonObject.getString(EXPIRY_TIME));
				 accountMessage.setMessage(NAME, jsonObject.getString(NAME));
				 accountMessage.setMessage(NickName, jsonObject.getString(NickName));
				 accountMessage.setMessage(SEX, jsonObject.getString(SEX));
				 accountMessage.setMessage(BIRTHDAY, jsonObject.getString(BIRTHDAY));
				 accountMessage.setMessage(HEAD_IMG, jsonObject.getString(HEAD_IMG));
				 accountMessage.setMessage(EMAIL, jsonObject.getString(EMAIL));
				 accountMessage.setMessage(EMAIL_VALIDATE, jsonObject.getString(EMAIL_VALIDATE));
				 accountMessage.setMessage(MOBILE, jsonObject.getString(MOBILE));
				 accountMessage.setMessage(MP_VALIDATE, jsonObject.getString(MP_VALIDATE));
				 onGetAccountInfoListener.onGetAccountInfoSuccess(sessionId, accountMessage);
			 }else{
				//can not get the account info
				 onGetAccountInfoListener.onGetAccountInfoFailed("json返回值不对："+returnValue,null);
			 }
		 }else{
			 throw new JSONException("返回json信息不对："+jsonString);
		 }
	 }
	public void setOnGerAccountInfoListener(
			OnGetAccountInfoListener onGetAccountInfoListener) {
		this.onGetAccountInfoListener = onGetAccountInfoListener;
	}
	 public interface OnGetAccountInfoListener{
		 public void onGetAccountInfoSuccess(String sessionId,AccountMessage accountMessage);
		 public void onGetAccountInfoFailed(String reason,Exception e);
	 }
}
