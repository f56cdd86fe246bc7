/*
 * An immutable pair of a billing response code and its message. SSCIAPHelper uses 0 for success
 * and 3 for an unavailable service.
 */
package com.common.android.iap;

/**
 * Outcome of a billing operation; response 0 is success.
 */
public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
