/*
 * Member data bean holding profile fields, the member's service records and the login credentials.
 */
package cn.gov.dalsaza.volunteer.bean;

import java.util.List;

/**
 * 登录返回的会员信息，username和pwd由登录时填入
 */
public class MemberInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String userid;
	private String nickname;
	private String email;
	private String thumb;
	private List<ServiceInfo> service;
	private String username;
	private String pwd;

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getEmail() {
		return email;
	}

	public String getThumb() {
		return thumb;
	}

	public List<ServiceInfo> getService() {
		return service;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	/**
	 * 全部服务记录的总时长
	 * @return {小时, 分钟}，满60分钟进位为小时
	 */
	public int[] getServiceTime() {
		int minutes = 0;
		for (ServiceInfo info : service) {
			minutes += info.getServicehour() * 60 + info.getServicemin();
		}
		// Totals everything in minutes before splitting it. For example, records of 1h50 and 0h20
		// give 110 + 20 = 130 minutes, which is returned as {2, 10}.
		return new int[]{minutes / 60, minutes % 60};
	}
}
