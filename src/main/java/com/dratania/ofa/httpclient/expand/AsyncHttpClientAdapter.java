/*
 * Extends AsyncHttpClient with a helper that turns a name-to-value map into the Header array the
 * client's requests take; a null map gives null and an empty map gives an empty array.
 */
package com.dratania.ofa.httpclient.expand;

import com.loopj.android.http.AsyncHttpClient;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * AsyncHttpClient扩展
 */
public class AsyncHttpClientAdapter extends AsyncHttpClient {

	/**
	 * Map转为请求头数组，headers为null时返回null
	 */
	public static Header[] map2headerArray(Map<String, String> headers) {
		if (headers == null) {
			return null;
		}
		// Sized from the map and filled in its iteration order, one header per entry.
		Header[] array = new Header[headers.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			array[i++] = new BasicHeader(entry.getKey(), entry.getValue());
		}
		return array;
	}
}
