package com.altavex.settings.data;

/**
 * 个人信息的标识
 */
public interface ACCOUNT {
    //会议号
	public static final String ACCOUNT = "account";
	//会员级别
	public static final String USER_CLASS = "userClass";
	//会议室昵称
	public static final String NAME = "name";
	//手机号码
	public static final String MOBILE = "mobilePhone";
	//邮箱
	public static final String EMAIL = "email";
	//头像路径
	public static final String HEAD_IMG = "headImg";
	//生日
	public static final String BIRTHDAY = "birthday";
	//性别
	public static final String SEX = "sex";
	//会议号认证时间
	public static final String EXPIRY_TIME = "expiryTime";
    //会议号开通级别
	public static final String ACCOUNT_TYPE = "accountType";
    //邮箱认证
	public static final String EMAIL_VALIDATE = "emailValidated";
    //手机认证
	public static final String MP_VALIDATE = "mpValidated";
    //用户昵称
	public static final String NickName = "nickname";
    //SESSION_ID
	public static final String SESSION_ID = "session_id";
}
