/*
 * Process-wide, in-memory state shared between screens: the signed-in member, the password, a flag
 * for a user-initiated logout and whether the proposal was liked. Nothing here is saved to disk,
 * so all of it resets when the process ends.
 */
package cn.gov.dalsaza.volunteer.app;

import cn.gov.dalsaza.volunteer.bean.MemberInfo;

/**
 * 运行期数据：当前登录的会员、密码、是否主动退出、倡议书是否已赞
 */
public class DataManager {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares this one object.
	 */
	private static final DataManager INSTANCE = new DataManager();

	private MemberInfo memberInfo;
	private String password;
	private boolean logout;
	private boolean cysZan;

	private DataManager() {
	}

	public static DataManager getInstance() {
		return INSTANCE;
	}

	public MemberInfo getMemberInfo() {
		return memberInfo;
	}

	public void setMemberInfo(MemberInfo memberInfo) {
		this.memberInfo = memberInfo;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isLogout() {
		return logout;
	}

	public void setLogout(boolean logout) {
		this.logout = logout;
	}

	public boolean isCysZan() {
		return cysZan;
	}

	public void setCysZan(boolean cysZan) {
		this.cysZan = cysZan;
	}
}
