package cn.gov.dalsaza.volunteer.utils;

public class Verification {

	/**
	 * 密码为6到16位字母、数字或下划线
	 */
	public static boolean verifyPwd(String pwd) {
		return pwd != null && pwd.matches("\\w{6,16}");
	}
}
