/*
 * Mutable holder for login parameters, plus string constants for request field names.
 * AccountServiceImpl.verifyUser compares grant types against USER_PWD and REFRESH_TOKEN.
 */
package com.galvivia.journie.android.loginRegist;

/**
 * 类名称：LoginPostParms 
 * 类描述：登录的参数类
 */
public class LoginPostParms {
	
	public static final String CLIENT_ID = "client_id";
	public static final String CLIENT_SERCERT = "client_secret";
	public static final String USER_NAME = "username";
	/**
	 * Names the password field and is also the grant type value that selects the username/password
	 * signing form.
	 */
	public static final String USER_PWD = "password";
	public static final String GRANT_TYPE = "grant_type";
	/**
	 * Names the refresh token field and is also the grant type value that selects the
	 * refresh-token signing form.
	 */
	public static final String REFRESH_TOKEN = "refresh_token";
	
	private String clientId;              // 客户端id
	private String clientSercert;         // 客户端密钥
	private User user;                    // 用户
	private String grantType;             // 授权类型：password 或 refresh_token
	private String refreshToken;          // 刷新令牌凭证
	
	/**
	 * Leaves every field null until its setter is called.
	 */
	public LoginPostParms() {
		super();
	}

	/**
	 * Stores the five references as given, with no null or value checks.
	 */
	public LoginPostParms(String clientId, String clientSercert, User user,
			String grantType, String refreshToken) {
		super();
		this.clientId = clientId;
		this.clientSercert = clientSercert;
		this.user = user;
		this.grantType = grantType;
		this.refreshToken = refreshToken;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSercert() {
		return clientSercert;
	}

	public void setClientSercert(String clientSercert) {
		this.clientSercert = clientSercert;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getGrantType() {
		return grantType;
	}

	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
	
	/**
	 * Joins all five fields in declaration order. A null field prints as "null", and user prints
	 * through its own toString.
	 */
	@Override
	public String toString() {
		return "LoginPostParms [clientId=" + clientId + ", clientSercert="
				+ clientSercert + ", user=" + user + ", grantType=" + grantType
				+ ", refreshToken=" + refreshToken + "]";
	}

}
