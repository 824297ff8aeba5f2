/*
 * Shared HTTP client reached through getInstance, so the default headers and timeout set once in
 * the constructor apply to every request made through it. post and get take headers as a Map,
 * convert them with the inherited map2headerArray and pass them to the base client's overloads.
 * post always sends form-urlencoded bodies.
 */
package cn.gov.dalsaza.volunteer.app.http;

import android.content.Context;

import cn.gov.dalsaza.volunteer.bean.BaseBean;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.dratania.ofa.httpclient.expand.AsyncHttpClientAdapter;

import java.util.Map;

public class EHAsyncHttpClient extends AsyncHttpClientAdapter {

	public static final String TAG = EHAsyncHttpClient.class.getSimpleName();
	/*** 接口访问类型 */
	public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

	/**
	 * Private, so the eagerly built INSTANCE is the only object; 30 * 1000 ms gives a 30-second
	 * timeout.
	 */
	private EHAsyncHttpClient() {
		addHeader("Accept", "application/json");
		addHeader("charset", "UTF-8");
		setTimeout(30 * 1000);
	}

	private static final EHAsyncHttpClient INSTANCE = new EHAsyncHttpClient();

	public static EHAsyncHttpClient getInstance() {
		return INSTANCE;
	}


	/**
	 * post
	 */
	public RequestHandle post(Context context, String url, Map<String, String> headers, RequestParams params, ResponseHandlerInterface responseHandler) {
        return post(context, url, map2headerArray(headers), params, CONTENT_TYPE, responseHandler);
	}
	
	public RequestHandle get(Context context, String url, Map<String, String> headers, BaseBean criteria, ResponseHandlerInterface responseHandler) {
		RequestParams params = null;
		// A null criteria sends the request with no query parameters.
		if (criteria != null) {
            params = criteria.getRequestParams();
		}
        return get(context, url, map2headerArray(headers), params, responseHandler);
	}
}
