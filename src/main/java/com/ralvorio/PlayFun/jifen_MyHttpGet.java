/*
 * Performs one blocking HTTP GET against the URI given at construction and returns the body as
 * bytes. The result is null when the status is not 200 or when any exception is thrown. Each call
 * creates its own client and shuts down its connections in finally.
 */
package com.ralvorio.PlayFun;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 对服务器进行Get请求
 * 
 */
public class jifen_MyHttpGet {
	private String uri;

	public jifen_MyHttpGet(String uri) {
		this.uri = uri;
	}

	// 具体请求并返回结果的字节数组
	public byte[] httpGet() {
		byte[] result = null;
		HttpParams params = new BasicHttpParams();
		// Read and connect timeouts are both 10000 ms; the stale check tests a pooled connection
		// before it is reused.
		params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000).setIntParameter
		(HttpConnectionParams.CONNECTION_TIMEOUT, 10000)
		.setBooleanParameter(HttpConnectionParams.STALE_CONNECTION_CHECK, true);
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet httpRequest = new HttpGet(uri); // 默认GET请求方式
		// The Referer header is set to the request URI itself.
		httpRequest.setHeader("Referer", uri);
		httpclient.setParams(params);
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Any other status, such as 404 or 500, leaves result null without reading the body.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 得到服务器响应的内容
				result = EntityUtils.toByteArray(httpResponse.getEntity());
			}

		} catch (ClientProtocolException e) {
			Log.e("updateWebSite", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("updateWebSite", e.getMessage(), e);
		} catch (Exception e) {
			// This catch-all means callers never see an exception and must check for a null return
			// instead.
			Log.e("updateWebSite", e.getMessage(), e);
		} finally {
			// Closes this call's connections, whether or not the body was read.
			httpclient.getConnectionManager().shutdown();
		}

		return result;
	}
}
