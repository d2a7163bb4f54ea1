/*
 * String and hex helpers: random alphanumeric strings, byte-to-hex and hex-to-byte conversion, and
 * conversion between decimal and hex for single integers.
 */
package com.telink.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.Random;

public class StringUtils {


    private static final String FORMAT_DATE = "yyyy-MM-dd HH:mm:ss.SS";

    /**
     * 生成指定长度的随机字符串
     *
     * @param length
     * @return
     */
    public static String getRandomString(int length) {
        // Each character is drawn independently from these 62 letters and digits. A length of zero
        // or less gives "".
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(str.length());
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }
    

    /**
     * 字符数组转换成16进制String
     *
     * @param bytes
     * @return 16进制String
     */
    public static String bytes2HexString(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking with 0xFF stops sign extension, so (byte)0xAB becomes "ab" and not
            // "ffffffab"; single digits are zero-padded to two characters.
            String hex = Integer.toHexString(aByte & 0xFF);
            if (hex.length() == 1) {
                ret.append('0');
            }
            ret.append(hex);
        }
        return ret.toString();

    }
        /**
         * Null or empty input gives 0. Otherwise Integer.valueOf with radix 16 throws
         * NumberFormatException for non-hex text or values outside the int range.
         */
        public static int hexToTen(String str) {
        if(TextUtils.isEmpty(str)) {
            return 0;
        }
            return Integer.valueOf(str, 16);
        }
    public static String tenToHex(String str) {
        if(TextUtils.isEmpty(str)) {
            return "";
        }
        // Negative decimals come out in two's complement, for example "-1" gives "ffffffff".
        return Integer.toHexString(Integer.parseInt(str));
    }
    /**
     * 16进制string转字符数组(bytes)  |不包括0X
     *
     * @param hexString
     * @return 字节数组
     */
    public static byte[] hexStringToByteArray(String hexString) {
        // Odd-length input gets a leading zero, so "abc" becomes "0abc" and decodes to {0x0A,
        // 0xBC}. A null string throws here, before the try block.
        if (hexString.length() % 2 != 0) {
            hexString = "0" + hexString;
        }
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();

        int[] buff = new int[2];

        try{
        for (int i = 0; i < hexString.length(); i += 2) {
            buff[0] = hexString.charAt(i);
            if((i + 1) >= hexString.length()) {
                throw new IllegalArgumentException("hexUtil.odd");
            }
            buff[1] = hexString.charAt(i + 1);
            int buffValue = 0;

            if (buff[0] >= '0' && buff[0] <= '9') {
                // Byte value is the high digit times 16 plus the low digit; for example, "7F"
                // gives 7*16+15 = 127, and digits are accepted in either case.
                buffValue += (buff[0] - '0') * 16;
            } else if (buff[0] >= 'a' && buff[0] <= 'f') {
                buffValue += (buff[0] - 'a' + 10) * 16;
            } else if (buff[0] >= 'A' && buff[0] <= 'F') {
                buffValue += (buff[0] - 'A' + 10) * 16;
            } else {
                throw new IllegalArgumentException("hexUtil.bad");
            }

            if (buff[1] >= '0' && buff[1] <= '9') {
                buffValue += buff[1] - '0';
            } else if (buff[1] >= 'a' && buff[1] <= 'f') {
                buffValue += buff[1] - 'a' + 10;
            } else if (buff[1] >= 'A' && buff[1] <= 'F') {
                buffValue += buff[1] - 'A' + 10;
            } else {
                throw new IllegalArgumentException("hexUtil.bad");
            }
            swapStream.write((byte) buffValue);
        }
        }catch(Exception e){
            // Any character outside 0-9, a-f or A-F makes the method return null rather than a
            // partial array.
            e.printStackTrace();
            return null;
        }
        return swapStream.toByteArray();
    }
}
