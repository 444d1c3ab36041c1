/*
 * Builds a 35-character uppercase identifier from a 10-byte block that holds the current seconds
 * and milliseconds, a counter shared by all instances and the process id. The block is written as
 * hex and split 12-4-4, and the first 12 characters of the SHA-1 string of the installation id are
 * appended. The constructor fills the block's byte ranges in a fixed order, and toString returns
 * the result.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.services.common.CommonUtils;
import io.fabric.sdk.android.services.common.IdManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

class CLSUUID {
    /**
     * Shared by all instances, so identifiers built in the same millisecond in one process differ
     * in bytes 6-7. Only 16 bits of the count are kept, so values repeat after 65536 increments:
     * the 65536th increment writes 0.
     */
    private static final AtomicLong counter = new AtomicLong(0);
    /**
     * Static, so every instance's toString returns the string built by the latest constructor
     * call.
     */
    private static String uuid;

    public CLSUUID(IdManager idManager) {
        byte[] uuidForBytes = new byte[10];
        putTimestamp(uuidForBytes);
        putCounter(uuidForBytes);
        putProcessId(uuidForBytes);
        String idPart = CommonUtils.sha1(idManager.getInstallationId());
        String bytesHex = CommonUtils.toHex(uuidForBytes);
        uuid = String.format(Locale.US, "%s-%s-%s-%s", bytesHex.substring(0, 12), bytesHex.substring(12, 16), bytesHex.substring(16, 20), idPart.substring(0, 12)).toUpperCase(Locale.US);
    }

    private void putTimestamp(byte[] uuidBytes) {
        long time = new Date().getTime();
        // Example: 1500000123456 ms puts 1500000123 seconds into bytes 0-3 and 456 millis into
        // bytes 4-5.
        long seconds = time / 1000;
        long millis = time % 1000;
        byte[] bytes = toFourBytes(seconds);
        uuidBytes[0] = bytes[0];
        uuidBytes[1] = bytes[1];
        uuidBytes[2] = bytes[2];
        uuidBytes[3] = bytes[3];
        bytes = toTwoBytes(millis);
        uuidBytes[4] = bytes[0];
        uuidBytes[5] = bytes[1];
    }

    private void putCounter(byte[] uuidBytes) {
        byte[] bytes = toTwoBytes(counter.incrementAndGet());
        uuidBytes[6] = bytes[0];
        uuidBytes[7] = bytes[1];
    }

    private void putProcessId(byte[] uuidBytes) {
        // Only the low 16 bits of the process id are kept.
        byte[] bytes = toTwoBytes((short) android.os.Process.myPid());
        uuidBytes[8] = bytes[0];
        uuidBytes[9] = bytes[1];
    }

    private static byte[] toFourBytes(long value) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        // The cast keeps the low 32 bits, and a fresh ByteBuffer writes the most significant byte
        // first.
        buffer.putInt((int) value);
        buffer.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) buffer).position(0);
        return buffer.array();
    }

    private static byte[] toTwoBytes(long value) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort((short) value);
        buffer.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) buffer).position(0);
        return buffer.array();
    }

    @Override
    public String toString() {
        return uuid;
    }
}
