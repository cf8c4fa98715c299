package com.dalralia.android.common.adl.ui.buildconfig;

/**
 * Thrown when a configuration selection breaks a rule of its spec. The message is shown to the
 * user.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
