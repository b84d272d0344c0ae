package com.galvivia.journie.android.loginRegist;

import android.content.Context;

import com.galvivia.journie.android.account.ResponseInfo;
import com.galvivia.journie.android.account.ResponseLoginInfo;

/** 
 * 类名称：AccountServiceDao
 * 类描述：登录、注册、等账号相关接口
 */
public interface AccountServiceDao {
	
	/**
	 * 注册新用户
	 * @param context 上下文对象
	 * @param clientId 客户端id
	 * @param sign 签名
	 * @param timeStamp 时间戳
	 * @param nonce 随机数
	 * @param userName 用户名
	 * @param password 密码
	 * @param language 语言
	 * @return 信息
	 */
	public ResponseInfo sendRegistNewUserRequest(Context context, String clientId, String sign, String timeStamp, String nonce, String userName, String password, String language);
	
	/**
	 * 验证邮箱
	 * @param context 上下文
	 * @param clientId 客户端id
	 * @param sign 签名
	 * @param timeStamp 时间戳
	 * @param nonce 随机数
	 * @param userName 用户名
	 * @param type 类型
	 * @return 信息
	 */
	public ResponseInfo sendVerifyEmailRequest(Context context, String clientId, String sign, String timeStamp, String nonce, String userName, int type);
	
	/**
	 * 重置密码
	 * @param context 上下文对象
	 * @param clientId 客户端id
	 * @param sign 签名
	 * @param timeStamp 时间戳
	 * @param nonce 随机数
	 * @param userName 用户名
	 * @param language 语言
	 * @return 信息
	 */
	public ResponseInfo sendResetPasswordRequest(Context context, String clientId, String sign, String timeStamp, String nonce, String userName, String language);
	
	/**
	 * 修改密码
	 * @param context 上下文对象
	 * @param clientId 客户端id
	 * @param sign 签名
	 * @param timeStamp 时间戳
	 * @param nonce 随机数
	 * @param userName 用户名
	 * @param oldPassword 旧密码
	 * @param newPassword 新密码
	 * @return 信息
	 */
	public ResponseInfo sendChangePasswordRequest(Context context, String clientId, String sign, String timeStamp, String nonce, String userName, String oldPassword, String newPassword);
	
	/**
	 * 登录
	 * @param context 上下文对象
	 * @param clientId 客户端id
	 * @param sign 签名
	 * @param timeStamp 时间戳
	 * @param nonce 随机数
	 * @param grantType 授权类型：password 或 refresh_token
	 * @param userName 用户名
	 * @param password 密码
	 * @param refreshToken 刷新令牌凭证
	 * @return 返回信息
	 */
	public ResponseLoginInfo sendVerifyUserRequest(Context context, String clientId, String sign, String timeStamp, String nonce, String grantType, String userName, String password, String refreshToken);
	
	/**
	 * 获取用户信息
	 * @param context 上下文对象
	 * @param clientId 客户端id
	 * @param sign 签名
	 * @param timeStamp 时间戳
	 * @param nonce 随机数
	 * @param accessToken 令牌凭证
	 * @return 用户信息
	 */
	public ResponseUserInfo sendGetUserInfoRequest(Context context, String clientId, String sign, String timeStamp, String nonce, String accessToken);
	
	/**
	 * 用户升级为会员
	 * @param context 上下文对象
	 * @param clientId 客户端id
	 * @param sign 签名
	 * @param timeStamp 时间戳
	 * @param nonce 随机数
	 * @param accessToken 令牌凭证
	 * @param month 月数
	 * @return 升级信息
	 */
	public ResponseUpgradeInfo sendUpgradeVIPRequest(Context context, String clientId, String sign, String timeStamp, String nonce, String accessToken, String month);
	
	/**
	 * 获取APP最新版本信息
	 * @param context 上下文对象
	 * @param clientId 客户端id
	 * @param sign 签名
	 * @param timeStamp 时间戳
	 * @param nonce 随机数
	 * @param language 语言
	 * @param device 终端设备
	 * @return APP最新版本信息
	 */
	public ResponseAppVersion sendGetAPPVersionInfoRequest(Context context, String clientId, String sign, String timeStamp, String nonce, String language, String device);
	
}
