package cn.draravik.utils;

import java.nio.charset.StandardCharsets;

/**
 * The devices' frame checksum: every byte XOR-ed together, written as two upper-case hex characters.
 */
public class XorUtil {

    private XorUtil() {}

    public static String xorAsciiHex(String text) {
        return calculateCRC(text.getBytes(StandardCharsets.US_ASCII));
    }

    public static String calculateCRC(byte[] data) {
        int xor = 0;
        for (byte b : data) {
            xor ^= b;
        }
        return String.format("%02X", xor & 0xFF);
    }
}
