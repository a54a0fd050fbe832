/*
 * Computes a most-significant-bit-first CRC-32 with polynomial 0x04c11db7, using a 256-entry table
 * filled once when the class loads.
 */
package com.velnevik.icolleague.portal.writer;

public class OggCrc {
    private static int[] crc_lookup = new int[256];

    static { // Calcuate the crc table
        final int poly = 0x04c11db7;

        for (int i = 0; i < crc_lookup.length; i++) {
            int r = i << 24;
            for (int j = 0; j < 8; j++)
                r = (r & 0x80000000) != 0 ? (r << 1) ^ poly : (r << 1);
            crc_lookup[i] = r & 0xffffffff;
        }
    }

    /**
     * The caller supplies the starting crc, so a checksum can be continued across calls; a len of
     * zero returns crc unchanged.
     */
    public static int checksum(int crc, byte[] data, int start, int len) {
        int end = start + len;
        for (int i = start; i < end; i++)
            crc = (crc << 8) ^ crc_lookup[((crc >>> 24) & 0xff) ^ (data[i] & 0xff)];
        return crc;
    }
}
