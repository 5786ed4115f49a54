/*
 * Converts strings to and from BASE64 text with the Decoder library's encoder and decoder, using
 * the platform default charset in both directions.
 */
package com.altavex.slide.home.util;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.io.IOException;

/**
 * BASE64 工具类
 */
public class Base64Util
{
    /** BASE64 加密
     * @param str 要加密的字符串
     * @return 返回加密后的字符串
     */
    public static String encrypt(String str)
    {
        String encryptStr = null;
        // Null or empty input gives null rather than an empty string, here and in decrypt.
        if ((str != null) && (!"".equals(str)))
        {
            encryptStr = new BASE64Encoder().encode(str.getBytes());
        }
        return encryptStr;
    }

    /** BASE64 解密
     * @param str 要解密的字符串
     * @return 解密后的字符串
     */
    public static String decrypt(String str)
    {
        String decryptStr = null;
        if ((str != null) && (!"".equals(str)))
        {
        	try
			{
				decryptStr = new String(new BASE64Decoder().decodeBuffer(str));
			} catch (IOException e)
			{
				// A decode failure is printed and the method returns null.
				e.printStackTrace();
			}
        }
        return decryptStr;
    }
}
