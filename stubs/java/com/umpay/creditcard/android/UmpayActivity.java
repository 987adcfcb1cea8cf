// Stand-in for UmpayActivity of the UMPay credit-card SDK (not served by any registry). The payment
// service is not rebuilt: the screen finishes at once with result code 88888 and umpResultCode
// "1001" (unpaid) with a message the app shows. Only a test's own call to setPaidForTest(true)
// makes the answers paid (umpResultCode "0000").
package com.umpay.creditcard.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmpayActivity extends Activity {

	private static volatile boolean paid;

	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("umpResultCode", paid ? "0000" : "1001");
		data.putExtra("umpResultMessage", paid ? "支付成功" : "未能调用联动优势支付，订单未支付");
		setResult(88888, data);
		finish();
	}
}
