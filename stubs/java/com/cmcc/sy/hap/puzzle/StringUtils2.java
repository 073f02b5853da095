package com.cmcc.sy.hap.puzzle;

/**
 * Stand-in for the CMCC positioning SDK (com.cmcc.sy.hap, not served): its string helpers.
 */
public class StringUtils2 {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean startsWith(String s, String prefix) {
        return s != null && prefix != null && s.startsWith(prefix);
    }

    /**
     * Every occurrence of target replaced; a null text stays null.
     */
    public static String replace(String text, String target, String replacement) {
        if (isEmpty(text) || isEmpty(target) || replacement == null) {
            return text;
        }
        return text.replace(target, replacement);
    }
}
