package com.zenrorio.bank.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号码校验（GB 11643）
 */
public class IdcardValidator {

    /**
     * Weights of the first 17 digits.
     */
    private static final int[] POWER = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * Check digit for each remainder of the weighted sum modulo 11.
     */
    private static final String VERIFY_CODES = "10X98765432";

    /**
     * True for a 15-digit number (birth date yyMMdd in the 1900s) or an 18-digit one (birth date
     * yyyyMMdd, last character the check digit, X in upper or lower case); the birth date must be
     * a real date not in the future.
     */
    public boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) return false;
        if (idcard.length() == 15)
            return idcard.matches("\\d{15}") && isBirthDate("19" + idcard.substring(6, 12));
        if (!idcard.matches("\\d{17}[0-9Xx]") || !isBirthDate(idcard.substring(6, 14)))
            return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (idcard.charAt(i) - '0') * POWER[i];
        return Character.toUpperCase(idcard.charAt(17)) == VERIFY_CODES.charAt(sum % 11);
    }

    private boolean isBirthDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        try {
            Date birth = format.parse(yyyyMMdd);
            return !birth.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
