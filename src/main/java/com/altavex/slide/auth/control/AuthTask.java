package com.altavex.slide.auth.control;

/**
 * 认证接口
 *
 */
public interface AuthTask {

	/**
	 * 设置监听器，为处理好的结果提供回调
	 * @param listener  回调监听器
	 */
	public void setOnAuthTaskListener(AuthTaskListener listener);

}
