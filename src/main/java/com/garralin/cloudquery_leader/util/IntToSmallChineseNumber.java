/*
 * Converts the number digit by digit from its decimal string, writing each non-zero digit with its
 * place unit. A run of zeros becomes a single 零, and only when a non-zero digit follows.
 */
package com.garralin.cloudquery_leader.util;

/**
 * Writes a number in small Chinese numerals (3 -> 三, 12 -> 十二, 205 -> 二百零五).
 */
public class IntToSmallChineseNumber {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千", "万"};

    public static String ToCH(int number) {
        if (number == 0) {
            return DIGITS[0];
        }
        if (number < 0) {
            return "负" + ToCH(-number);
        }
        String digits = String.valueOf(number);
        StringBuilder sb = new StringBuilder();
        boolean pendingZero = false;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            // The unit is the place counted from the right: in 205 the 2 has unit 2 (百) and the 5
            // has unit 0.
            int unit = digits.length() - 1 - i;
            if (d == 0) {
                // A zero marks a pending 零 only once something has been written, and trailing
                // zeros never emit it: 205 -> 二百零五, while 200 -> 二百.
                pendingZero = sb.length() > 0;
                continue;
            }
            if (pendingZero) {
                sb.append(DIGITS[0]);
                pendingZero = false;
            }
            // 10..19 read 十, 十一 ... without a leading 一
            if (!(d == 1 && unit == 1 && sb.length() == 0)) {
                sb.append(DIGITS[d]);
            }
            sb.append(unit < UNITS.length ? UNITS[unit] : "");
        }
        return sb.toString();
    }
}
