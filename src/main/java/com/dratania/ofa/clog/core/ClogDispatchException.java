/*
 * Checked exception raised when a dispatcher cannot deliver a crash record; its constructors
 * mirror Exception's, so a cause such as an IOException can be wrapped.
 */
package com.dratania.ofa.clog.core;

/**
 * 日志调度异常
 * 
 */
public class ClogDispatchException extends Exception {

	public ClogDispatchException() {
	}

	public ClogDispatchException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ClogDispatchException(String detailMessage) {
		super(detailMessage);
	}

	public ClogDispatchException(Throwable throwable) {
		super(throwable);
	}

}
