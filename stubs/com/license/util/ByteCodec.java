// Stand-in for the licence library's codec (com.license, not available): the licence file and the key parts are Base64 text.
package com.license.util;

import java.util.Base64;

public class ByteCodec {

	public static byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
