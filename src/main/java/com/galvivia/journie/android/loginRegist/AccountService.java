package com.galvivia.journie.android.loginRegist;

import android.content.Context;

import com.galvivia.journie.android.account.ResponseInfo;
import com.galvivia.journie.android.account.ResponseLoginInfo;

/** 
 * 类名称：AccountService
 * 类描述：登录、注册、等账号相关接口
 */
public interface AccountService {
	
	String DEVICE_IPHONE = "1";
	String DEVICE_ANDROID = "2";

	/**
	 * 注册新用户
	 * @param context 上下文对象
	 * @param userName 用户名
	 * @param password 密码
	 * @param language 语言
	 * @return 信息
	 */
	public ResponseInfo registNewUser(Context context, String userName, String password, String language);
	
	/**
	 * 验证邮箱
	 * @param context 上下文
	 * @param userName 用户名
	 * @param type 类型
	 * @return 信息
	 */
	public ResponseInfo verifyEmail(Context context, String userName, int type);
	
	/**
	 * 重置密码
	 * @param context 上下文对象
	 * @param userName 用户名
	 * @param language 语言
	 * @return 信息
	 */
	public ResponseInfo sendResetPasswordRequest(Context context, String userName, String language);
	
	/**
	 * 修改密码
	 * @param context 上下文对象
	 * @param userName 用户名
	 * @param oldPassword 旧密码
	 * @param newPassword 新密码
	 * @return 信息
	 */
	public ResponseInfo changePassword(Context context, String userName, String oldPassword, String newPassword);
	
	/**
	 * 登录
	 * @param context 上下文对象
	 * @param grantType 授权类型：password 或 refresh_token
	 * @param userName 用户名
	 * @param password 密码
	 * @param refreshToken 刷新令牌凭证
	 * @return 返回信息
	 */
	public ResponseLoginInfo verifyUser(Context context, String grantType, String userName, String password, String refreshToken);
	
	/**
	 * 获取用户信息
	 * @param context 上下文对象
	 * @param accessToken 令牌凭证
	 * @return 用户信息
	 */
	public ResponseUserInfo getUserInfo(Context context, String accessToken);
	
	/**
	 * 用户升级为会员
	 * @param context 上下文对象
	 * @param accessToken 令牌凭证
	 * @param month 月数
	 * @return 升级信息
	 */
	public ResponseUpgradeInfo upgradeVIP(Context context, String accessToken, String month);
	
	/**
	 * 获取APP最新版本信息
	 * @param context 上下文对象
	 * @param language 语言
	 * @param device 终端设备
	 * @return APP最新版本信息
	 */
	public ResponseAppVersion getAPPVersionInfo(Context context, String language, String device);
}
