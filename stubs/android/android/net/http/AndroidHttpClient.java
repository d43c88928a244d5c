/*
 * Stand-in for the platform's android.net.http.AndroidHttpClient (org.apache.http.legacy), which is
 * in no package served here. It has only the members WebService calls and hands every request on
 * to httpclient 4.5's DefaultHttpClient, sending the given User-Agent.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
	private final DefaultHttpClient client;

	private AndroidHttpClient(DefaultHttpClient client) {
		this.client = client;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return new AndroidHttpClient(client);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	/**
	 * Shuts the connection manager down; the client cannot be used afterwards.
	 */
	public void close() {
		client.getConnectionManager().shutdown();
	}
}
