package com.telink.util;

public class ByteUtils {

    /**
     * Index of the first occurrence of pattern in data at or after from, or -1 when there is none.
     */
    public static int findBytesIndexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i + pattern.length <= data.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
