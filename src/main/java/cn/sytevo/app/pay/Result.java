/*
 * Parses an Alipay result string made of key={value}; segments into resultStatus, memo and result,
 * and maps the status code to a message. parseResult must run before the getters are read. Until
 * it runs, or when the raw string is null, all three values stay "".
 */
package cn.sytevo.app.pay;

/**
 * 支付宝的支付结果，如 resultStatus={9000};memo={...};result={...}
 */
public class Result {

	private String rawResult;
	private String resultCode = "";
	private String memo = "";
	private String result = "";

	public Result(String rawResult) {
		this.rawResult = rawResult;
	}

	/**
	 * 解析 resultStatus、memo 和 result
	 */
	public void parseResult() {
		if (rawResult == null) {
			return;
		}
		resultCode = getContent("resultStatus");
		memo = getContent("memo");
		result = getContent("result");
	}

	/**
	 * The value starts right after "key={" and ends at the next "};". For the last field, which
	 * has no "};" after it, the value ends at the last "}". For
	 * "resultStatus={9000};memo={};result={x}", resultStatus gives "9000" and result gives "x". If
	 * the key is missing, or the end comes before the start, the result is "".
	 */
	private String getContent(String key) {
		String prefix = key + "={";
		int start = rawResult.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		int end = rawResult.indexOf("};", start);
		if (end < 0) {
			end = rawResult.lastIndexOf("}");
		}
		return end < start ? "" : rawResult.substring(start, end);
	}

	/**
	 * 结果码："9000" 成功，"6001" 用户取消
	 */
	public String getResultCode() {
		return resultCode;
	}

	/**
	 * 结果的文字说明
	 */
	public String getResultStatus() {
		// Codes other than the four known ones fall back to the memo text when it is not empty,
		// and otherwise to the generic failure text.
		if ("9000".equals(resultCode)) {
			return "支付成功";
		} else if ("8000".equals(resultCode)) {
			return "正在处理中";
		} else if ("6001".equals(resultCode)) {
			return "用户取消支付";
		} else if ("6002".equals(resultCode)) {
			return "网络连接出错";
		} else if (memo.length() > 0) {
			return memo;
		}
		return "支付失败";
	}
}
