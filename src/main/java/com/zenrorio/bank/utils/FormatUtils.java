package com.zenrorio.bank.utils;

/**
 * 显示格式工具类
 */
public class FormatUtils {

    /**
     * Masks the middle four digits of a phone number: 13812341234 gives 138****1234. A number too
     * short to mask is returned as it is.
     */
    public static String hidePhoneNo(String phone) {
        if (phone == null || phone.length() < 7) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * Masks an ID or card number but its first and last four characters, keeping its length:
     * 1234567890123456 gives 1234********3456. A number too short to mask is returned as it is.
     */
    public static String hideIdCardNo(String idCardNo) {
        if (idCardNo == null || idCardNo.length() <= 8) return idCardNo;
        StringBuilder sb = new StringBuilder(idCardNo.substring(0, 4));
        for (int i = 4; i < idCardNo.length() - 4; i++) sb.append('*');
        return sb.append(idCardNo.substring(idCardNo.length() - 4)).toString();
    }
}
