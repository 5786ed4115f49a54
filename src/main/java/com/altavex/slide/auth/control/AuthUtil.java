/*
 * Hashes a password with MD5 over its UTF-8 bytes and returns the digest as Base64 text, or null
 * if either step throws.
 */
package com.altavex.slide.auth.control;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *
 * 认证方法
 *
 */
public class AuthUtil {



	/**
	 * md5加密： 如果出错将返回 null
	 * @param passWord 需要加密的密码
	 * @return
	 */
	public static String getMd5(String passWord){

		String tarPass = null;

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");

			// The 16-byte digest encodes to 24 Base64 characters, and the DEFAULT flags also
			// append a newline to the result.
			byte[] passMd5 = md5.digest(passWord.getBytes("utf-8"));
			tarPass = Base64.encodeToString(passMd5,Base64.DEFAULT);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			tarPass = null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			tarPass = null;
		}

		return tarPass;
	}
}
