/*
 * Static helpers that return the default display or format Locale and build MediaCodec crypto
 * patterns. The default pattern has zero encrypt blocks and zero skip blocks, and
 * createCryptoPattern passes its counts straight through.
 */
package app.runtime;

import android.media.MediaCodec;

import java.util.Locale;

public abstract class RuntimeCompat {
    public static Locale getDisplayLocale() {
        return Locale.getDefault(Locale.Category.DISPLAY);
    }

    public static MediaCodec.CryptoInfo.Pattern createDefaultCryptoPattern() {
        return new MediaCodec.CryptoInfo.Pattern(0, 0);
    }

    public static MediaCodec.CryptoInfo.Pattern createCryptoPattern(int encryptBlocks, int skipBlocks) {
        return new MediaCodec.CryptoInfo.Pattern(encryptBlocks, skipBlocks);
    }

    public static Locale getFormatLocale() {
        return Locale.getDefault(Locale.Category.FORMAT);
    }

    public static void noop() {}
}
