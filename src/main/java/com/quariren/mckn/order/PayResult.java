/*
 * Splits the raw payment text on semicolons and keeps only the resultStatus and memo values, each
 * with its surrounding braces removed. An empty or null input leaves both getters returning null.
 */
package com.quariren.mckn.order;

import android.text.TextUtils;

/**
 * Reads the text that PayTask.pay returns: resultStatus={…};memo={…};result={…}.
 */
public class PayResult {
	private String resultStatus;
	private String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String param : rawResult.split(";")) {
			if (param.startsWith("resultStatus=")) {
				resultStatus = value(param);
			} else if (param.startsWith("memo=")) {
				memo = value(param);
			}
		}
	}

	private static String value(String param) {
		String v = param.substring(param.indexOf('=') + 1);
		// Braces are dropped only when both ends have one, so "{9000}" gives 9000 while "{9000"
		// stays as it is.
		return v.startsWith("{") && v.endsWith("}") ? v.substring(1, v.length() - 1) : v;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}
}
