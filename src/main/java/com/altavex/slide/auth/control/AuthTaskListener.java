package com.altavex.slide.auth.control;

import java.util.Map;

/**
 * 注册用回调函数
 *
 */
public interface AuthTaskListener {

	/**
	 * 成功时
	 * @param registerInfo
	 */
	public void onAuthSuccess(Map<String,Object> registerInfo);

	/**
	 * 失败时
	 * @param state 状态码(可参考STATE中的内容)
	 * @param exception
	 */
	public void onAuthFailed(int state, Exception exception);


	/**
	 * 回调状态码
	 *
	 */
	public class STATE{

		/**
		 * 没有获取到信息
		 */
		public static int NULL_MESSAGE_GETTED = 100;
		/**
		 * 发生网络错误
		 */
		public static int NETWORK_ERROR = 101;


		/**
		 * 信息解析错误
		 */
		public static int MESSAGE_PARSE_ERROR = 102;

	}

}
