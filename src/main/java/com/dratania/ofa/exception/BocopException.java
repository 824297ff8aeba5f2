/*
 * Unchecked exception that carries either a message or a wrapped cause.
 */
package com.dratania.ofa.exception;

/**
 * 框架运行时异常
 */
public class BocopException extends RuntimeException {

	public BocopException(String detailMessage) {
		super(detailMessage);
	}

	public BocopException(Throwable throwable) {
		super(throwable);
	}
}
