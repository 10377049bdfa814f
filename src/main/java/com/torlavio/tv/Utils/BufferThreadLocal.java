/*
 * Gives each thread its own reusable 16 KB byte buffer.
 */
package com.torlavio.tv.Utils;

public final class BufferThreadLocal extends ThreadLocal<byte[]> {
    @Override
    public final byte[] initialValue() {
        return new byte[16384];
    }
}
