/*
 * Performs blocking HTTP calls over HttpURLConnection. The public methods differ only in whether
 * they add a cookie or a POST body. All of them go through send, which returns the whole response
 * decoded with the caller's charset.
 */
package cn.sytevo.app.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步的 HTTP 请求，须在工作线程中调用。失败时返回 ""（调用者据此提示检查网络）。
 */
public class HttpUtil {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	public static String sendGet(String url, String charset) {
		return send(url, null, null, charset);
	}

	/**
	 * 带会话 cookie（如 "JSESSIONID=...;"）的 GET
	 */
	public static String sendGetWithCookie(String url, String cookie, String charset) {
		return send(url, cookie, null, charset);
	}

	/**
	 * 以表单方式 POST 参数
	 */
	public static String sendPost(String url, Map<String, String> params, String charset) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Pairs are joined as key=value with '&' between them, and both sides are
				// URL-encoded in the given charset. An empty map yields an empty body, which still
				// makes send use POST.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
						.append(URLEncoder.encode(entry.getValue(), charset));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return send(url, null, body.toString(), charset);
	}

	/**
	 * POST 已拼好的表单内容（如 "a=1&b=2"）
	 */
	public static String sendPostUrl(String url, String body, String charset) {
		return send(url, null, body, charset);
	}

	private static String send(String url, String cookie, String postBody, String charset) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			// POST is chosen by the body being non-null, not by its length; without a body the
			// connection stays a GET.
			if (postBody != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
				OutputStream os = conn.getOutputStream();
				os.write(postBody.getBytes(charset));
				os.close();
			}
			// For status codes of 400 and above this throws, so such responses also come back as
			// "".
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return new String(bos.toByteArray(), charset);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs on success and failure alike, so the connection is always released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
