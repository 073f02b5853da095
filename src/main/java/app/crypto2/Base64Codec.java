/*
 * Converts between bytes and standard padded Base64 text. encodeInto packs each three input bytes
 * into a 24-bit int and emits four 6-bit indices into BASE64_ALPHABET, adding CRLF after every 15
 * groups. decodeToStream reverses this through base64Value, writing up to three bytes per
 * four-character group, and decode collects those bytes in memory.
 */
package app.crypto2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {

	 static final char[] BASE64_ALPHABET =
     "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * Returns the 6-bit value of one Base64 character, for example 'a' gives 26 and '9' gives 61;
	 * '=' counts as 0 so a padded group can still be packed, and any other character throws.
	 */
	static int base64Value(char c) {
		if (c >= 'A' && c <= 'Z') return (int) c - (int) 'A';
		if (c >= 'a' && c <= 'z') return 26 + (int) c - (int) 'a';
		if (c >= '0' && c <= '9') return 52 + (int) c - (int) '0';
		switch (c) {
		case '+':
			return 62;
		case '/':
			return 63;
		case '=':
			return 0;
		}
		throw new RuntimeException("unexpected code: " + c);
	}

	/**
	 * Decode the Base64-encoded data in input and write the decoded bytes to
	 * stream.
	 * 
	 * @param input
	 *            the input String to decode
	 * @param stream
	 *            the stream that receives the decoded bytes
	 */
	public static void decodeToStream(String input, OutputStream stream)
			throws IOException {
		int s = 0;
		int e = input.length();

		while (true) {
			// skip whitespace before each group of four characters
			while (s < e && input.charAt(s) <= ' ')
				s++;
			if (s == e)
				return;

            // Reads four characters from s, so a trailing group shorter than four throws. Example:
            // "TWE=" packs 19, 22, 4 and 0 into 0x4D6100, giving bytes 0x4D and 0x61 before the
            // padding check stops.
            int curr = ((base64Value(input.charAt(s)) << 18) + (base64Value(input
                    .charAt(s + 1)) << 12)
                    + (base64Value(input.charAt(s + 2)) << 6) + base64Value(input
                            .charAt(s + 3)));
            int b1 = (curr >> 16) & 0xff;
            stream.write(b1);
            // Padding ends decoding, so anything after the first padded group is ignored.
            if (input.charAt(s + 2) == '=') {
                return;
            }
            int b2 = (curr >> 8) & 0xff;
            stream.write(b2);
            if (input.charAt(s + 3) == '=') {
                return;
            }
            int b3 = curr & 0xff;
            stream.write(b3);
            s += 4;
		}
	}

	public static byte[] decode(String base64) {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		try {
			decodeToStream(base64, bs);
		} catch (IOException e) {
			throw new RuntimeException();
		}

		return bs.toByteArray();
	}

	public static String encode(byte[] bin) {
		return encodeInto(bin, 0, bin.length, null).toString();
	}
	
	public static StringBuffer encodeInto(byte[] bin, int offset, int length, StringBuffer sb) {
		// A null or empty bin returns a new empty buffer, leaving any passed sb unchanged.
		if (bin == null || bin.length == 0) {
			return new StringBuffer();
		}

		if (sb == null) {
			sb = new StringBuffer(bin.length * 3 / 2);
		}

		int m;
		int n = length;

		int lineChars = 0;
		// Runs while at least three bytes remain; with length 5 it encodes bytes 0 to 2, leaves m
		// at 3, and the two-byte branch below handles the rest.
		for (m = offset; m <= offset + n - 3; ) {
			int b = ((bin[m] & 0xff) << 16) | ((bin[m + 1] & 0xff) << 8)
					| (bin[m + 2] & 0xff);
			sb.append(BASE64_ALPHABET[(b >> 18) & 0x3f]);
			sb.append(BASE64_ALPHABET[(b >> 12) & 0x3f]);
			sb.append(BASE64_ALPHABET[(b >> 6) & 0x3f]);
			sb.append(BASE64_ALPHABET[b & 0x3f]);
			m += 3;

			// line break after every 15 groups
			if (lineChars >= 14) {
				sb.append("\r\n");
				lineChars = 0;
			} else {
				lineChars++;
			}
		}

		if (m == offset + n - 2) {
			int b = ((bin[m] & 0xff) << 16) | ((bin[m + 1] & 0xff) << 8);
			sb.append(BASE64_ALPHABET[(b >> 18) & 0x3f]);
			sb.append(BASE64_ALPHABET[(b >> 12) & 0x3f]);
			sb.append(BASE64_ALPHABET[(b >> 6) & 0x3f]);
			sb.append("=");
		} else if (m == offset + n - 1) {
			int b = ((bin[m] & 0xff) << 16);
			sb.append(BASE64_ALPHABET[(b >> 18) & 0x3f]);
			sb.append(BASE64_ALPHABET[(b >> 12) & 0x3f]);
			sb.append("==");
		}
		
		return sb;
    }

}
