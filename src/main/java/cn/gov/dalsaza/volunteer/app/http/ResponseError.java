/*
 * Serializable holder for the retcode and message of a server error reply. EHResponseHandler maps
 * the body into it and shows the message in a toast.
 */
package cn.gov.dalsaza.volunteer.app.http;

import java.io.Serializable;

public class ResponseError implements Serializable {
	private static final long serialVersionUID = -7696653925745147418L;
	private String retcode;
	private String message;
	public String getRetcode() {
		return retcode;
	}
	public void setRetcode(String code) {
		this.retcode = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
