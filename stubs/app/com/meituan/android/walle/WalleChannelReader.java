/*
 * Stand-in for Walle's channel reader (not served by the registry). It reads the channel that the
 * packaging step wrote into the installed APK's signing block, as a JSON object under the block id
 * 0x71777777, and gives null when the APK has no such entry or can't be read.
 */
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            String json = readChannelBlock(apk);
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readChannelBlock(RandomAccessFile apk) throws Exception {
        // The end-of-central-directory record (no archive comment expected) holds the central
        // directory's offset; the signing block ends right before it.
        long eocd = apk.length() - 22;
        if (eocd < 0 || readLittle(apk, eocd, 4).getInt() != 0x06054b50) {
            return null;
        }
        long centralDir = readLittle(apk, eocd + 16, 4).getInt() & 0xffffffffL;
        ByteBuffer footer = readLittle(apk, centralDir - 24, 24);
        long blockSize = footer.getLong();
        byte[] magic = new byte[16];
        footer.get(magic);
        if (!SIGNING_BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
            return null;
        }
        // The pairs (8-byte length, 4-byte id, value) lie between the block's leading size field
        // and its footer (size and magic, 24 bytes); the size counts all but the leading field.
        ByteBuffer pairs = readLittle(apk, centralDir - blockSize, (int) blockSize - 24);
        while (pairs.remaining() >= 12) {
            long length = pairs.getLong();
            int id = pairs.getInt();
            byte[] value = new byte[(int) length - 4];
            pairs.get(value);
            if (id == CHANNEL_BLOCK_ID) {
                return new String(value, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static ByteBuffer readLittle(RandomAccessFile apk, long offset, int length) throws Exception {
        byte[] bytes = new byte[length];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
