/*
 * Sends GET and POST requests through one shared AsyncHttpClient, turning a plain map into
 * RequestParams first. The client is subclassed only to give each request its own HttpContext.
 */
package cn.sytevo.app.common;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 异步 HTTP 请求（android-async-http），回调在发起请求的线程（主线程）上执行
 */
public class HttpRestClient {

	/**
	 * AsyncHttpClient 把同一个 HttpContext 给所有请求共用，同时进行的请求（如订单页两个标签一起加载）会读到别的请求的连接
	 * （"Adapter is detached"，请求没发出就失败）；所以每个请求用自己的 HttpContext，共用的只作它的上级
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// A BasicHttpContext built on the shared one reads through to it for values it lacks,
			// but whatever this request stores stays in its own child context.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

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
		// params must not be null; each value goes through RequestParams.put with its key as
		// given.
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			requestParams.put(entry.getKey(), entry.getValue());
		}
		return requestParams;
	}
}
