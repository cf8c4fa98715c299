package com.dalralia.android.common.adl.ui.datatable;

import java.io.IOException;

import org.json.JSONObject;

/** 
 * Exception thrown from DataTableClient methods. Encapsulates
 * error codes and messages in a portable way before being
 * translated to user-displayable messages.
 */
public final class ApiException extends Exception {
	private String code;
	private String reason;
	
	/** Constructs an exception with the given code and reason. */
	public ApiException(String code, String reason){
		super(code+": "+reason);
		this.code = code;
		this.reason = reason;
	}
	
	/** Constructs an exception from a failed api request result. */
	public ApiException(JSONObject jsonError){
		// A missing "code" becomes "UnknownError" and a missing "reason" becomes empty.
		super(jsonError.optString("code", "UnknownError")+": "+jsonError.optString("reason", ""));
		this.code = jsonError.optString("code", "UnknownError");
		this.reason = jsonError.optString("reason", "");
	}
	
	/** Converts an exception from deeper in the stack to api error. */
	public ApiException(Throwable e){
		super(e);
		// May be null when the cause has no message.
		this.reason = e.getMessage();
		// IOException and its subclasses map to IOError. Everything else, JSONException included,
		// maps to InternalError.
		if(e instanceof IOException)
			this.code = "IOError";
		else
			this.code = "InternalError";
	}
	
	public final String getCode() {
		return code;
	}
	
	public final String getReason() {
		return reason;
	}
}
