package com.evdavan.sdk.util;

import java.util.regex.Pattern;

/**
 * Checks of user input.
 */
public final class InputValidator {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** Mainland China mobile number: 11 digits starting with 13-19. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$");

    private InputValidator() {
    }

    /** Null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    /** Chinese characters only (at least one). */
    public static boolean isChinese(String text) {
        return text != null && CHINESE.matcher(text).matches();
    }

    /** An 18-character resident ID number: 17 digits and a check character (digit or X). */
    public static boolean isIdCardNumber(String text) {
        return text != null && ID_CARD.matcher(text).matches();
    }
}
