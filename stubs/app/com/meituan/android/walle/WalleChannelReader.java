package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for walle's channel reader (not served here): reads the channel that the packaging step
 * wrote into the app's own APK, a JSON value {"channel": ...} under the id 0x71777777 of the APK
 * Signing Block. Null where the APK or the value is missing.
 */
public class WalleChannelReader {
    private static final int CHANNEL_ID = 0x71777777;

    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            // End of central directory (no comment) gives the central directory's offset.
            long eocd = apk.length() - 22;
            ByteBuffer buf = read(apk, eocd, 22);
            if (buf.getInt(0) != 0x06054b50) return null;
            long cdOffset = buf.getInt(16) & 0xffffffffL;
            // The signing block ends just before it: size(8) + "APK Sig Block 42"(16).
            ByteBuffer footer = read(apk, cdOffset - 24, 24);
            if (!"APK Sig Block 42".equals(new String(footer.array(), 8, 16, "US-ASCII"))) return null;
            long size = footer.getLong(0);
            ByteBuffer pairs = read(apk, cdOffset - size, (int) (size - 24));
            while (pairs.remaining() >= 12) {
                long len = pairs.getLong();
                int id = pairs.getInt();
                int valueLen = (int) (len - 4);
                if (id == CHANNEL_ID) {
                    byte[] value = new byte[valueLen];
                    pairs.get(value);
                    return new JSONObject(new String(value, "UTF-8")).optString("channel", null);
                }
                pairs.position(pairs.position() + valueLen);
            }
        } catch (Exception e) {
            // no APK or no channel block
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws Exception {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
