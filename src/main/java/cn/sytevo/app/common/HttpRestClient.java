package cn.sytevo.app.common;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

/**
 * 异步 HTTP 请求（android-async-http），回调在发起请求的线程（主线程）上执行
 */
public class HttpRestClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, Map<String, ?> params, AsyncHttpResponseHandler responseHandler) {
		client.get(url, toRequestParams(params), responseHandler);
	}

	/**
	 * 参数以表单方式提交
	 */
	public static void post(String url, Map<String, ?> params, AsyncHttpResponseHandler responseHandler) {
		client.post(url, toRequestParams(params), responseHandler);
	}

	private static RequestParams toRequestParams(Map<String, ?> params) {
		RequestParams requestParams = new RequestParams();
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			requestParams.put(entry.getKey(), entry.getValue());
		}
		return requestParams;
	}
}
