/*
 * Stand-in for the outside smb.util.HexCodec utility, which can't be had here: only the members
 * that the app calls.
 */
package smb.util;

public class HexCodec {
    /**
     * Two upper-case hex digits a byte, so {0x0A, 0xFF} gives "0AFF".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }

    /**
     * Reads the bytes as one unsigned big-endian number, so {0x80, 0x01} gives 32769.
     */
    public static int toInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
