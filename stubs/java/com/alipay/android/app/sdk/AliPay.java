// Stand-in for AliPay of the old Alipay mobile SDK (not served by any registry). The payment
// service is not rebuilt: pay answers unpaid (resultStatus 6001: no payment took place). Only
// a test's own call to setPaidForTest(true) makes the answers paid (resultStatus 9000).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	private static volatile boolean paid;

	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={未能调用支付宝，订单未支付};result={}";
	}
}
