package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * Input filters for edit texts.
 */
public class FilterUtil {

    /**
     * A filter that refuses typed or pasted text not wholly matching regex, and shows message when
     * it does.
     */
    public static InputFilter getInputFilter(final Context context, final String message, final String regex) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence input = source.subSequence(start, end);
                if (input.length() == 0 || input.toString().matches(regex)) {
                    return null;
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                return "";
            }
        };
    }
}
