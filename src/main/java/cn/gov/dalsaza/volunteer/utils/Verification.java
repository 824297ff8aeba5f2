/*
 * Password check: the whole string must be 6 to 16 non-whitespace characters, so "abc 123" and
 * "abcde" fail.
 */
package cn.gov.dalsaza.volunteer.utils;

public class Verification {

	/**
	 * 密码为6到16位非空白字符
	 */
	public static boolean verifyPwd(String pwd) {
		return pwd != null && pwd.matches("\\S{6,16}");
	}
}
