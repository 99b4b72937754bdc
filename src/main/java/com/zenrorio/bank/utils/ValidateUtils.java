package com.zenrorio.bank.utils;

/**
 * 输入校验工具类
 */
public class ValidateUtils {

    /**
     * True for a mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobile(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
