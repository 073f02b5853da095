package com.garralin.cloudquery_leader.app;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter of a number box: refuses an edit that would leave more than the given number of
 * digits after the decimal point (with 0 digits, no point at all).
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int decimalDigits;

    public DecimalDigitsInputFilter(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        if (point < 0) {
            return null;
        }
        if (decimalDigits <= 0 || result.length() - point - 1 > decimalDigits) {
            return "";
        }
        return null;
    }
}
