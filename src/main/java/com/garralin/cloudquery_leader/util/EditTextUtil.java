/*
 * Helpers for an EditText that resize its hint with a size span covering the whole hint, and that
 * place the cursor at the length of the trimmed text.
 */
package com.garralin.cloudquery_leader.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

/**
 * 设置输入框hint字体大小的工具类
 */

public class EditTextUtil {

    /**
     * 设置hint里面的字体大小
     * @param size 字体大小单位dp
     */
    public static void setHintTextSize(EditText editText, int size){
        // Reuses the current hint, which must be set, since getHint() is read without a null
        // check.
        setHintTextSize(editText, editText.getHint().toString(), size);
    }
    /**
     * 设置hint里面的字体大小
     * @param tip hint text
     * @param size 字体大小单位dp
     */
    public static void setHintTextSize(EditText editText, String tip, int size){
        SpannableString ss = new SpannableString(tip);
        // Passing true makes size density-independent pixels rather than raw pixels.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true);
        int endIndex = ss.length();
        int flag = Spanned.SPAN_POINT_MARK;
        ss.setSpan(ass, 0, endIndex, flag);
        SpannedString ss1 = new SpannedString(ss);
        editText.setHint(ss1);
    }

    /**
     * 将光标移到去除首尾空格后的文本长度处
     */
    public static void setSelection(EditText editText){
        // Trimming removes trailing spaces from the count, so for "ab  " the cursor goes to 2,
        // just after "ab".
        int selection = editText.getText().toString().trim().length();
        editText.setSelection(selection);
    }
}
