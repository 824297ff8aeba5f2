/*
 * Base for beans: serializable, and able to turn its own fields into HTTP request parameters.
 */
package cn.gov.dalsaza.volunteer.bean;

import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 以本对象声明的非空字段作为请求参数
	 */
	public RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		// getDeclaredFields covers only the runtime class's own fields; fields inherited from a
		// parent bean are not sent.
		for (Field field : getClass().getDeclaredFields()) {
			// Skipping static fields keeps serialVersionUID out of the parameters.
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			field.setAccessible(true);
			try {
				Object value = field.get(this);
				if (value != null) {
					// The field name is the key and String.valueOf gives the value, e.g. int
					// servicehour 2 becomes "2". Primitive fields are never null, so they are
					// always sent, zero included.
					params.put(field.getName(), String.valueOf(value));
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return params;
	}
}
