/*
 * Downloads the whole body at one address into memory with HttpURLConnection and returns null on
 * any failure.
 */
package com.doodlemobile.gamecenter.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DFetchManager {
	// The bytes at that http address, or null when they can't be had.
	public static byte[] getImageFromNet(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			// Any status other than 200, such as 404, gives null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Reads in 4 KB chunks until end of stream, so the whole response is held in memory at
			// once.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				// Runs on every path, including the early null return and the catch.
				connection.disconnect();
			}
		}
	}
}
