/*
 * Turns bytes into Base64 text: encode walks the input three bytes at a time, create3byte packs
 * each group into 24 bits and splits them into four 6-bit indexes, and map gives each index its
 * ASCII alphabet byte; null or empty input yields an empty string.
 */
package com.belnonex.iflow.common;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class BASE64Encoder {

	private DebugLog dLog = new DebugLog("BASE64Encoder");

	public String encode(byte[] b) {
		if (null == b) {
			return "";
		}

		if (0 == b.length) {
			return "";
		}

		ByteArrayOutputStream bout = new ByteArrayOutputStream((int) Math.min((long) b.length * 150 / 100, Integer.MAX_VALUE));

		int max = b.length;
		for (int i = 0; i < b.length; i += 3) {
			byte[] b64 = this.create3byte(b, i, max);
			bout.write(b64, 0, b64.length);
			// line break after every 76 output characters
			if (54 == i % 57) {
				// When the input length is a multiple of 57, the last group ends a 76-character
				// line, so the text ends with CRLF.
				bout.write(13);
				bout.write(10);
			}
		}
		try {
			return bout.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			this.dLog.prnEx(e, "encode: ");
			return "";
		}
	}

	private byte[] create3byte(byte[] b, int begin, int max) {
		byte[] rr = new byte[4];

		int num = 0;
		num |= b[begin + 0] << 16 & 0xFF0000;
		if (begin + 1 < max) {
			num |= b[begin + 1] << 8 & 0xFF00;
		} else
			num |= 0;
		if (begin + 2 < max) {
			num |= b[begin + 2] << 0 & 0xFF;
		} else
			num |= 0;

		rr[0] = map(0x3F & num >> 18);
		rr[1] = map(0x3F & num >> 12);
		// For the short final group, max % 3 sets the padding: 4 bytes leave one real byte, giving
		// two '=' (61); 5 bytes leave two, giving one.
		if (begin + 2 < max) {
			rr[2] = map(0x3F & num >> 6);
			rr[3] = map(0x3F & num >> 0);
		} else if (1 == max % 3) {
			rr[2] = 61;
			rr[3] = 61;
		} else if (2 == max % 3) {
			rr[2] = map(0x3F & num >> 6);
			rr[3] = 61;
		}
		return rr;
	}

	private byte map(int i) {
		i = 0x3F & i;
		if (i <= 25) {
			return (byte) (i - 0 + 65);
		}

		if (i <= 51) {
			return (byte) (i - 26 + 97);
		}

		if (i <= 61) {
			return (byte) (i - 52 + 48);
		}

		if (i == 62) {
			return 43;
		}
		return 47;
	}
}
