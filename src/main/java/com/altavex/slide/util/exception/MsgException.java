package com.altavex.slide.util.exception;

/**
 * Thrown by MsgHandler.getObject when a message text can't be turned back into its bean.
 */
public class MsgException extends Exception {

	private static final long serialVersionUID = 1L;

	public MsgException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
