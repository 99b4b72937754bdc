package com.zenrorio.bank.utils;

/**
 * URL编码工具类
 */
public class UrlEncoderUtils {

    /**
     * True when the text holds a percent escape, a '%' followed by two hex digits (as in
     * "a%20b.apk").
     */
    public static boolean hasUrlEncoded(String str) {
        for (int i = 0; i + 2 < str.length(); i++) {
            if (str.charAt(i) == '%'
                    && Character.digit(str.charAt(i + 1), 16) != -1
                    && Character.digit(str.charAt(i + 2), 16) != -1)
                return true;
        }
        return false;
    }
}
