/*
 * Holds two static timestamps shared across the package and a fixed byte array.
 * lastCompletionMillis is written by CompletionTimestampListener when playback ends.
 */
package ralletia;

public final class ByteTable {
    /**
     * Milliseconds since the epoch, as returned by System.currentTimeMillis.
     */
    public static long lastCompletionMillis;
    public static long lastCheckMillis;

    public static final byte[] dataBytes = {-1, -5, 16, -60, 0, 3, -127, -12, 1, 38, 96, 0, 64, 32, 89, -128, 35, 72, 0, 9, 116, 0, 1, 18, 3, -1, -1, -1, -1, -2, -97, 99, -65, -47, 122, 63, 93, 1, -1, -1, -1, -1, -2, -115, -83, 108, 49, 66, -61, 2, -57, 12, 9, -122, -125, -88, 122, 58, 104, 76, 65, 77, 69, 51, 46, 57, 56, 46, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
}
