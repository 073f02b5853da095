package com.garralin.cloudquery_leader.util;

import android.text.TextUtils;
import android.util.Log;

import org.apache.commons.jexl3.JexlArithmetic;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.MapContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Evaluates the expressions of the task forms' linkage rules and computed default values on JEXL:
 * the map holds the named fields' current values (a field that is not in the map reads as null).
 */
public class JEXLUtil {

    private static final String TAG = "JEXLUtil";
    private static final JexlEngine ENGINE = new JexlBuilder().strict(false).silent(false).cache(256).create();
    private static final JexlArithmetic ARITHMETIC = new JexlArithmetic(false);

    /**
     * Whether the condition holds for the given field values; a non-zero number or "true" holds,
     * an empty or unreadable condition does not.
     */
    public static boolean parseResult(String condition, Map<String, Object> params) {
        Object result = evaluate(condition, params);
        try {
            return result != null && ARITHMETIC.toBoolean(result);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The value of the expression for the given field values as text; null when the expression is
     * empty, cannot be read or has no value.
     */
    public static String calculateResult(String expression, Map<String, Object> params) {
        Object result = evaluate(expression, params);
        return result == null ? null : String.valueOf(result);
    }

    private static Object evaluate(String expression, Map<String, Object> params) {
        if (TextUtils.isEmpty(expression)) {
            return null;
        }
        try {
            return ENGINE.createExpression(expression)
                    .evaluate(new MapContext(params == null ? new HashMap<>() : params));
        } catch (JexlException e) {
            Log.w(TAG, expression + ": " + e.getMessage());
            return null;
        }
    }
}
