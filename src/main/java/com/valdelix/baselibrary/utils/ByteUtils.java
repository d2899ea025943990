package com.valdelix.baselibrary.utils;

import app.drone.alerts.UnitConverter;

/**
 * Byte, hex and text helpers of the drone link. {@link #toInt}/{@link #toBytes} are little-endian
 * (the USB accessory frame writes its type as [type, 0]); {@link #bytesToInt}/{@link #intToBytes}
 * are big-endian, the order of the camera module's and the SJ frames' numbers.
 */
public class ByteUtils {

    /**
     * Little-endian, as many bytes as given: {0x06, 0x00} gives 6.
     */
    public static int toInt(byte[] bytes) {
        return UnitConverter.bytesToIntLittleEndian(bytes);
    }

    /**
     * Four bytes, little-endian.
     */
    public static byte[] toBytes(int value) {
        return UnitConverter.intToBytes(value);
    }

    /**
     * Big-endian, as many bytes as given: two bytes read unsigned, four bytes as a signed int.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * Four bytes, big-endian.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Unsigned value of a byte: 0xFF gives 255.
     */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Two lowercase hex digits per byte, no separators: {0x0b, 0x5A} gives "0b5a".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * The reverse of {@link #bytesToHex}; either letter case is read.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static byte[] stringToBytes(String text) {
        return text.getBytes();
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * A name or model read from the drone: text other than blanks and the zero bytes that pad its
     * fixed-size field.
     */
    public static boolean isValidName(String text) {
        return !isEmpty(text) && !text.trim().isEmpty();
    }
}
