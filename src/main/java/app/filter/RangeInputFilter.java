/*
 * Rejects any edit to a text field that would leave text other than empty or an integer within the
 * inclusive range between min and max, with the bounds accepted in either order.
 */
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

    /**
     * The bounds are inclusive and may be given in either order. Example: min 10 and max 1 accept
     * 5.
     */
    private boolean inRange(int min, int max, int dest) {
        if (max > min) {
            return dest >= min && dest <= max;
        } else {
            return dest >= max && dest <= min;
        }
    }

    /**
     * Builds the text as it would look after the edit. Returning null accepts it, and "" drops the
     * inserted text. Example with 1 to 100: "10" plus "0" gives "100", which is accepted, while
     * another "0" gives "1000", which is rejected.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // 将原有的字符串和insert string拼接起来，形成新的字符串
            String newStr = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            // An empty result is allowed so the field can be cleared completely.
            if (newStr.isEmpty()) {
                return null;
            }
            // A lone "-" or a value beyond int range throws NumberFormatException and is rejected.
            // With a minimum of 10, typing "1" first is also rejected because 1 is out of range.
            int newVal = Integer.parseInt(newStr);
            if (inRange(min, max, newVal)) {
                return null;
            }
        } catch (NumberFormatException nfe) {
        }
        return "";
    }
}
