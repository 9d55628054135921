/*
 * Small static helpers that read an Android system property by reflection, check whether the
 * active network is connected, and compute lowercase hex MD5 digests of a file or a string. Both
 * digest methods share the bytesToHex and appendHexByte conversion.
 */
package com.yunos.tv.advert.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yunos.tv.advert.sdk.log.AdLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Platform {

    /**
     * Calls android.os.SystemProperties.get(key, defaultValue) through reflection. If the class or
     * method cannot be found or invoked, the error is logged and defaultValue is returned.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(null, key, defaultValue));
        } catch (Exception e) {
            AdLog.logErrorWithThrowable("Platform:", "getprop exp:", e);
        }
        return value;
    }

    /**
     * Returns false when there is no ConnectivityManager or no active network; otherwise returns
     * the active network's connected state.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                return info.isConnected();
            }
        }
        return false;
    }

    /**
     * Streams the file through MD5 in 1 KB chunks and returns 32 lowercase hex digits, or "" when
     * the digest or the file read fails.
     */
    public static String computeFileMd5(File file) {
        MessageDigest mDigest;
        InputStream ins = null;
        try {
            mDigest = MessageDigest.getInstance("MD5");
            ins = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = ins.read(buffer)) > 0) {
                mDigest.update(buffer, 0, len);
            }
            // The stream is closed here on success and in the second catch on failure.
            ins.close();
            return bytesToHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            AdLog.logErrorWithThrowable("Platform:", "md5 exp:", e);
        } catch (Exception ie) {
            AdLog.logErrorWithThrowable("Platform:", "md5 exp:", ie);
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception e) {
                }
            }
        }
        return "";
    }

    /**
     * Hashes the string's bytes in the platform default charset, so the same text can give
     * different digests where the defaults differ. A null src ends in the catch and returns "".
     */
    public static String computeMd5(String src) {
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(src.getBytes());
            return bytesToHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            AdLog.logErrorWithThrowable("Platform:", "md5 exp:", e);
        } catch (Exception ie) {
            AdLog.logErrorWithThrowable("Platform:", "md5 exp:", ie);
        }
        return "";
    }

    /**
     * Lowercase digits, indexed by a 4-bit value from 0 to 15.
     */
    static char[] HEX_DIGITS =
        {   '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'    };

    private static String bytesToHex(byte[] bytes) {
        return bytesToHex(bytes, 0, bytes.length);
    }

    private static String bytesToHex(byte[] bytes, int from, int length) {
        // Each byte becomes exactly two characters, so a 16-byte MD5 digest gives 32 characters.
        StringBuffer buf = new StringBuffer( length * 2 ); // 2 hex digits per byte
        int end = from + length;
        for ( int i=from ; i < end ; i++ ) {
            appendHexByte( bytes[i], buf );
        }
        return buf.toString();
    }

    private static void appendHexByte(byte b, StringBuffer buf) {
        // Masking before shifting keeps the index in 0..15 even for negative bytes: 0x3A gives '3'
        // and 'a', and -1 (0xFF) gives 'f' and 'f'.
        char high = HEX_DIGITS[(b & 0xf0) >> 4];
        char lower = HEX_DIGITS[b & 0x0f];
        buf.append( high );
        buf.append( lower );
    }
}
