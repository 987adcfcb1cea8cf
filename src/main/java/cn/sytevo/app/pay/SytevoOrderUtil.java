/*
 * Builds the key="value" order string that is signed and handed to the Alipay SDK. It also
 * provides the sign_type fragment that the caller appends after the signature.
 */
package cn.sytevo.app.pay;

/**
 * 支付宝订单信息
 */
public class SytevoOrderUtil {

	// 商户的支付宝配置，与 RSA 私钥一同由商户填写
	private static final String PARTNER = "ALIPAY_PARTNER_PLACEHOLDER";
	private static final String SELLER = "ALIPAY_SELLER_PLACEHOLDER";
	private static final String NOTIFY_URL = "ALIPAY_NOTIFY_URL_PLACEHOLDER";

	/**
	 * 待签名的订单信息：outTradeNo 商户订单号，totalFee 金额（元），subject 商品名称，body 商品描述
	 */
	public static String getNewOrderInfo(String outTradeNo, String totalFee, String subject, String body) {
		// Each append closes the previous value's quote before it opens the next key. Values are
		// inserted exactly as given, with no escaping. The result looks like
		// partner="..."&seller_id="..."&...&_input_charset="utf-8".
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(PARTNER);
		sb.append("\"&seller_id=\"").append(SELLER);
		sb.append("\"&out_trade_no=\"").append(outTradeNo);
		sb.append("\"&subject=\"").append(subject);
		sb.append("\"&body=\"").append(body);
		sb.append("\"&total_fee=\"").append(totalFee);
		sb.append("\"&notify_url=\"").append(NOTIFY_URL);
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&payment_type=\"1");
		sb.append("\"&_input_charset=\"utf-8");
		sb.append("\"");
		return sb.toString();
	}

	/**
	 * This fragment is not part of the signed content. SelectPayModeActivity appends it after the
	 * sign field.
	 */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
