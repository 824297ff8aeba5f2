/*
 * Turns a text HTTP response into JSON callbacks. The final onSuccess parses the body, then routes
 * it one of three ways: to onError for a server error code, to onFailure for unparseable text, or
 * to the abstract five-argument onSuccess with an array, a mapped bean or the raw data object. The
 * bean is mapped only when a bean class was given to the constructor; without one, subclasses get
 * just the JSON. The marker is only used as a prefix in parse error messages.
 */
package cn.gov.dalsaza.volunteer.app.http;

import android.text.TextUtils;
import android.widget.Toast;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.IApplication;

import com.dratania.ofa.exception.BocopException;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dratania.ofa.httpclient.expand.MarkInterface;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EHResponseHandler<JSON_TYPE> extends TextHttpResponseHandler implements MarkInterface {

    /**
     * Server retcode treated as an expired session; errors carrying it are not shown to the user.
     */
    public static final String ERROR_CODE_SESSION_TIMEOUT = "-401";

    /**
     * Target class for mapping the data field; it is null with the no-argument constructor, and
     * then no mapping runs.
     */
    private Class<JSON_TYPE> mBeanType;

    private String mMarker = "";

    public EHResponseHandler() {

    }

    public EHResponseHandler(Class<JSON_TYPE> beanType) {
        mBeanType = beanType;
    }

    /**
     * Default for transport and parse failures: a short toast with the generic exception string.
     * Subclasses may override it.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Toast.makeText(IApplication.getInstance(), IApplication.getInstance().getString(R.string.exception), Toast.LENGTH_SHORT).show();
    }

    public void onError(int statusCode, Header[] headers, ResponseError error) {
        Toast.makeText(IApplication.getInstance(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (statusCode != HttpStatus.SC_NO_CONTENT) {
            try {
                // Double commas are collapsed to one before parsing, so a body like {"a":1,,"b":2}
                // still parses; any JSONException here ends in onFailure.
                JSONObject response = new JSONObject(responseString.replaceAll("\\,\\,", ","));
                if (isError(response)) {
                    // 错误提示，会话失效时不提示
                    try {
                        // If mapping the error body fails, the wrapped exception goes to onFailure
                        // instead of onError.
                        ResponseError error = parseError(responseString);
                        if (!error.getRetcode().equals(ERROR_CODE_SESSION_TIMEOUT)) {
                            onError(statusCode, headers, error);
                        }
                    } catch (BocopException e) {
                        fireParseFailure(statusCode, headers, responseString, e);
                    }
                } else {
                    Object data;
                    try {
                        // A body without a data key throws here and is reported through onFailure,
                        // so the subclass callback never sees it.
                        data = response.get("data");
                    } catch (Exception e) {
                        e.printStackTrace();
                        fireParseFailure(statusCode, headers, responseString, e);
                        return;
                    }
                    if (data instanceof JSONArray) {
                        // 数据项
                        onSuccess(statusCode, headers, null, (JSONArray) data, null);
                    } else {
                        // data字段存在，并且不是数组类型，认为是单一的约定为json的字符串
                        JSON_TYPE t = null;
                        if (null != mBeanType) {
                            try {
                                // getString yields the data value as JSON text; an empty value
                                // maps to a null bean without an error.
                                t = parseResponse(response.getString("data"));
                            } catch (BocopException e) {
                                fireParseFailure(statusCode, headers, responseString, e);
                                return;
                            }
                        }
                        // optJSONObject returns null when data is not an object, for example a
                        // plain string.
                        onSuccess(statusCode, headers, t, null, response.optJSONObject("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(statusCode, headers, responseString, e);
            }
        } else {
            // A 204 reply has no body, so parsing is skipped and success is reported with an empty
            // object.
            onSuccess(statusCode, headers, null, null, new JSONObject());
        }
    }

    private void fireParseFailure(int statusCode, Header[] headers, String responseString, Throwable t) {
        onFailure(statusCode, headers, responseString, t);
    }

    /**
     * Only a present, non-blank retcode other than "1" counts as an error: " 1 " trims to success,
     * "0" or "-401" is an error, and a missing retcode is success.
     */
    public boolean isError(JSONObject response) {
        String retCode = response.optString("retcode", "").trim();
        return !TextUtils.isEmpty(retCode) && !"1".equals(retCode);
    }

    /**
     * Any failure, including a null mapping result, is rethrown wrapped in the library exception,
     * so onSuccess can catch a single type.
     */
    public ResponseError parseError(String responseString) {
        try {
            ResponseError error = JsonUtils.jsonToObject(responseString, ResponseError.class);
            if (error == null) {
                throw new BocopException(mMarker + " 解析出的ResponseError对象为null");
            }
            return error;
        } catch (Exception ex) {
            throw new BocopException(ex);
        }
    }

    /**
     * Needs mBeanType set. It returns null for an empty string and otherwise either returns a
     * non-null bean or throws the wrapped exception.
     */
    public JSON_TYPE parseResponse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) return null;
        try {
            JSON_TYPE t = JsonUtils.jsonToObject(jsonStr, mBeanType);
            if (t == null) {
                throw new BocopException(mMarker + " 解析出的" + mBeanType.getSimpleName() + "对象为null");
            }
            return t;
        } catch (Exception ex) {
            throw new BocopException(ex);
        }
    }

    public Class<JSON_TYPE> getType() {
        return mBeanType;
    }

    /**
     * At most one of responseBean and responseArray is non-null. response holds data only when it
     * is a JSON object, or an empty object for a 204.
     */
    public abstract void onSuccess(int statusCode, Header[] headers, JSON_TYPE responseBean, JSONArray responseArray, JSONObject response);

    @Override
    public void setMarker(String marker) {
        mMarker = marker;
    }

    @Override
    public String getMarker() {
        // Never returns null, even after setMarker(null).
        return mMarker == null ? "" : mMarker;
    }
}
