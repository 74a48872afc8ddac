package com.talledor.duanzi.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 接口返回的数据，构造时读取一次(UTF-8)
 */
public class Response {
	private String body;

	public Response(HttpURLConnection con) throws IOException {
		try {
			InputStream is = con.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				body = new String(out.toByteArray(), "UTF-8");
			} finally {
				is.close();
			}
		} finally {
			con.disconnect();
		}
	}

	public JSONArray asJSONArray() throws JSONException {
		return new JSONArray(body);
	}

	public JSONObject asJSONObject() throws JSONException {
		return new JSONObject(body);
	}

	@Override
	public String toString() {
		return body;
	}
}
