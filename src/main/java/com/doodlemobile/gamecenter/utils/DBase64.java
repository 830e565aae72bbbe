package com.doodlemobile.gamecenter.utils;

import java.util.Base64;

public class DBase64 {
	// URL-safe and on one line, since the result names cache files.
	public static byte[] encode(byte[] data) {
		// The URL alphabet has no '/', which a file name would take as a folder; '=' padding is
		// kept.
		return Base64.getUrlEncoder().encode(data);
	}
}
