/*
 * Converts between bytes and standard Base64 text. encode packs each three bytes into four six-bit
 * alphabet indices and pads a short tail with '='. decode skips whitespace and control characters,
 * unpacks each four-character group into up to three bytes, and stops at the first padding
 * character.
 */
package com.dalsaria.update.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {
	
	private final static char[] ALPHABET="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	
	public static String encode(byte[] bytes) {
		
		int i;
		int len = bytes.length;
		// The capacity is only an initial size hint, and the buffer grows as needed.
		StringBuffer out = new StringBuffer( bytes.length * 3 / 2 );
		int lineAdd = 0;
		
		// The loop covers only whole three-byte groups: for 7 bytes it handles i=0 and i=3, then
		// leaves i=6 for the tail branches.
		for (i=0; i <= len-3; i+=3) {
			int i0 = bytes[i] & 0xff;
			int i1 = bytes[i+1] & 0xff;
			int i2 = bytes[i+2] & 0xff;
			int triple = (i0 << 16) | (i1 << 8) | i2;
			out.append(ALPHABET[(triple >> 18) & 0x3f]);
			out.append(ALPHABET[(triple >> 12) & 0x3f]);
			out.append(ALPHABET[(triple >>  6) & 0x3f]);
			out.append(ALPHABET[triple & 0x3f]);
			// a space after every 15 groups
			if (lineAdd >= 14) {
				out.append(" ");
				lineAdd=0;
			} else {
				lineAdd++;
			}
		}
		
		// Two leftover bytes give three characters plus one '=', and one leftover byte gives two
		// characters plus "==". Empty input leaves i equal to len at 0, so neither branch runs and
		// "" is returned.
		if (i == len-2) {
			int i0 = bytes[i] & 0xff;
			int i1 = bytes[i+1] & 0xff;
			int triple = (i0 << 16) | (i1 << 8);
			out.append(ALPHABET[(triple >> 18) & 0x3f]);
			out.append(ALPHABET[(triple >> 12) & 0x3f]);
			out.append(ALPHABET[(triple >>  6) & 0x3f]);
			out.append("=");
		}
		else if (i == len-1) {
			int i0 = bytes[i] & 0xff;
			int triple = i0 << 16;
			out.append(ALPHABET[(triple >> 18) & 0x3f]);
			out.append(ALPHABET[(triple >> 12) & 0x3f]);
			out.append("==");
		}
		
		return out.toString();
	}
	
	private static int decodeChar(char c) {
		int val;
		if( c >= 'A' && c <= 'Z') {
			val = c - 'A';
		}
		else if (c >= 'a' && c <= 'z') {
			val = 26 + c - 'a';
		}
		else if (c >= '0' && c <= '9') {
			val = 26 + 26 + c - '0';
		}
		else {
			switch (c) {
				case '+': val=62; break;
				case '/': val=63; break;
				// '=' counts as zero so a padded group still computes, and decodeInto stops before
				// writing bytes from those positions.
				case '=': val= 0; break;
				default: throw new RuntimeException("unexpected code: "+ c);
			}
		}
		return val;
	}
	
	public static byte[] decode( String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			decodeInto(s,out);
		}
		catch (IOException e) {
			throw new RuntimeException();
		}
		byte[] result = out.toByteArray();
		try {
			out.close();
		}
		catch (IOException e) {
			System.err.println("Error while decoding BASE64: "+ e.toString() );
		}
		return result;
	}
	
	private static void decodeInto(String s, OutputStream out) throws IOException {
		int i =0;
		int len = s.length();
		
		while (true) {
			// Whitespace is skipped only between four-character groups. If the non-space length is
			// not a multiple of four, charAt runs past the end and throws
			// StringIndexOutOfBoundsException.
			while (i<len && s.charAt(i)<=' ') {
				i++;
			}
			if (i==len) {
				break;
			}
			int tri = (decodeChar(s.charAt(i  )) << 18) + (decodeChar(s.charAt(i+1)) << 12) +
					  (decodeChar(s.charAt(i+2)) <<  6) + (decodeChar(s.charAt(i+3)));
			out.write( (tri >> 16) & 255 );
			// Example: "QQ==" gives tri = (16<<18)+(16<<12) = 0x410000, so only byte 0x41 is
			// written before the '=' at i+2 ends decoding.
			if (s.charAt(i+2) == '=') {
				break;
			}
			out.write( (tri >> 8) & 255 );
			if (s.charAt(i+3) == '=') {
				break;
			}
			out.write( tri & 255 );
			
			i+=4;
		}
	}
	
}
