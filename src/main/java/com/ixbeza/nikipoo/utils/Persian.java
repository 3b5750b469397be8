package com.ixbeza.nikipoo.utils;

/**
 * Writes numbers with Persian digits.
 */
public class Persian {

    private static final char[] DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    /**
     * The text with each of the digits 0-9 replaced by its Persian digit; null stays null.
     */
    public static String persianalize(String text) {
        if (text == null) return null;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9') chars[i] = DIGITS[chars[i] - '0'];
        }
        return new String(chars);
    }

    public static String persianalize(int number) {
        return persianalize(String.valueOf(number));
    }

    public static String persianalize(long number) {
        return persianalize(String.valueOf(number));
    }
}
