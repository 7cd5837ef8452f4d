// Stand-in for the proxylet engine's HttpClient: GET or POST to one URL through java.net.HttpURLConnection.
package com.caltarex.proxylet.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {
	private String url;
	private int status = -1;

	HttpClient(String url) {
		this.url = url;
	}

	public int doGET() throws IOException {
		return send("GET", null, null);
	}

	public int doPOST(String contentType, byte[] body) throws IOException {
		return send("POST", contentType, body);
	}

	/**
	 * The status code of the last request, -1 before any.
	 */
	public int getStatus() {
		return status;
	}

	private int send(String method, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(body.length);
			if (contentType != null)
				conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
		}
		status = conn.getResponseCode();
		InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in != null) {
			try {
				byte[] buf = new byte[4096];
				while (in.read(buf) != -1)
					;
			} finally {
				in.close();
			}
		}
		return status;
	}
}
