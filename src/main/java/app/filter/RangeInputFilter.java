package app.filter;

import android.text.InputFilter;
import android.text.Spanned;

public class RangeInputFilter implements InputFilter {
    private int min;
    private int max;

    public RangeInputFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    private boolean inRange(int min, int max, int dest) {
        if (max > min) {
            return dest >= min && dest <= max;
        } else {
            return dest >= max && dest <= min;
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // 将原有的字符串和insert string拼接起来，形成新的字符串
            int newVal = Integer.parseInt(dest.toString() + source.toString());
            if (inRange(min, max, newVal)) {
                return null;
            }
        } catch (NumberFormatException nfe) {
        }
        return "";
    }
}
