/*
 * Member network calls; login sends the credentials and delivers the reply to a handler typed for
 * MemberInfo.
 */
package cn.gov.dalsaza.volunteer.network;

import cn.gov.dalsaza.volunteer.app.Constants;
import cn.gov.dalsaza.volunteer.app.http.EHAsyncHttpClient;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;
import cn.gov.dalsaza.volunteer.bean.MemberInfo;

import com.loopj.android.http.RequestParams;

public class MemberNet {

	/**
	 * 登录，成功时返回会员信息
	 */
	public static void login(String username, String pwd, EHResponseHandler<MemberInfo> handler) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", pwd);
		// The form fields are named "username" and "password", and the request is a POST to the
		// login step URL.
		EHAsyncHttpClient.getInstance().post(Constants.url_login, params, handler);
	}
}
