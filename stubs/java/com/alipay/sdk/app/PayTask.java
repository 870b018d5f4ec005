package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (not served by Maven Central). It answers UNPAID, as
 * Alipay does when the user cancels: resultStatus 6001, never 9000.
 */
public class PayTask {
	/** Only test code may set this, to have payments answered paid (resultStatus 9000). */
	public static boolean paid;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}" : "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
