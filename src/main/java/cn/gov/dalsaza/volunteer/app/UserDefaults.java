/*
 * Stores login settings in one SharedPreferences file through SharedPreferenceUtil: whether to log
 * in automatically, plus the last user name and password. Each value is written on its own and
 * read back with a default when it was never saved.
 */
package cn.gov.dalsaza.volunteer.app;

import com.dratania.ofa.utils.SharedPreferenceUtil;

/**
 * 本地保存的登录设置：自动登录、上次登录的用户名和密码
 */
public class UserDefaults {

	/**
	 * Every key below lives in this one preferences file.
	 */
	private static final String SP_NAME = "user_defaults";
	private static final String KEY_AUTO_LOGIN = "auto_login";
	private static final String KEY_LAST_LOGIN_ID = "last_login_id";
	private static final String KEY_LAST_LOGIN_PWD = "last_login_pwd";

	public static void saveAutoLogin(boolean autoLogin) {
		SharedPreferenceUtil.setBooleanDataIntoSP(SP_NAME, KEY_AUTO_LOGIN, autoLogin);
	}

	public static boolean getAutoLogin() {
		// Returns false until saveAutoLogin has stored a value; the two string getters fall back
		// to an empty string in the same way.
		return SharedPreferenceUtil.getBooleanValueFromSP(SP_NAME, KEY_AUTO_LOGIN, false);
	}

	public static void saveLastLoginId(String id) {
		SharedPreferenceUtil.setStringDataIntoSP(SP_NAME, KEY_LAST_LOGIN_ID, id);
	}

	public static String getLastLoginId() {
		return SharedPreferenceUtil.getStringValueFromSP(SP_NAME, KEY_LAST_LOGIN_ID, "");
	}

	public static void saveLastLoginPwd(String pwd) {
		SharedPreferenceUtil.setStringDataIntoSP(SP_NAME, KEY_LAST_LOGIN_PWD, pwd);
	}

	public static String getLastLoginPwd() {
		return SharedPreferenceUtil.getStringValueFromSP(SP_NAME, KEY_LAST_LOGIN_PWD, "");
	}
}
