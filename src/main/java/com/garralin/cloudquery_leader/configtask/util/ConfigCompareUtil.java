/*
 * Checks whether one value satisfies a condition made of a type, a judge operator and a target
 * value. Both overloads branch first on the condition type and then on the judge, matching each
 * against the constants below without regard to case. Numeric conditions compare the value and the
 * target as doubles. Text conditions either test for emptiness or compare strings without regard
 * to case. Any type or judge that is not recognised gives false.
 */
package com.garralin.cloudquery_leader.configtask.util;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupConnection;
import com.garralin.cloudquery_leader.configtask.db.bean.MetaInfoBean;

public class ConfigCompareUtil {
    /**
     * Judge and type strings are matched with equalsIgnoreCase, so "notnull" or "Number" match as
     * well.
     */
    public static String JUDGE_MORE=">";
    public static String JUDGE_UNEQUAL="!=";
    public static String JUDGE_EQUAL="=";
    public static String JUDGE_NULL="NULL";
    public static String JUDGE_NOTNULL="NOTNULL";
    public static String JUDGE_LESS="<";
    public static String NUMBER_TYPE="NUMBER";
    public static String TEXT_TYPE="TEXT";
    public static String VARCHAR_TYPE="varchar";


    /**
     * 比较某一个值是否满足condition条件
     */
    public static boolean compare(Object value, TaskGroupConnection.ConditionBean condition){
        // The value must be a boxed Double, because casting an Object to double unboxes it; an
        // Integer or a null would throw. Example: value 3.0 with judge "<" and target 5.0 returns
        // true, while the same pair with ">" returns false.
        if (condition.getType().equalsIgnoreCase(NUMBER_TYPE)) {
            if (condition.getJudge().equalsIgnoreCase(JUDGE_EQUAL)) {
                if ((double) value != (double) condition.getValue()) return false;
                return true;
            } else if (condition.getJudge().equalsIgnoreCase(JUDGE_LESS)) {
                if (!((double) value < (double) condition.getValue())) return false;
                return true;
            } else if (condition.getJudge().equalsIgnoreCase(JUDGE_MORE)) {
                if (!((double) value > (double) condition.getValue())) return false;
                return true;
            } else if (condition.getJudge().equalsIgnoreCase(JUDGE_UNEQUAL)) {
                if ((double) value == (double) condition.getValue()) return false;
                return true;
            }
        } else if (condition.getType().equalsIgnoreCase(TEXT_TYPE)||condition.getType().equalsIgnoreCase(VARCHAR_TYPE)) {
            // TextUtils.isEmpty treats null and "" alike, so both satisfy NULL and neither
            // satisfies NOTNULL.
            if (condition.getJudge().equalsIgnoreCase(JUDGE_NULL)) {
                return TextUtils.isEmpty((String) value);
            } else if (condition.getJudge().equalsIgnoreCase(JUDGE_NOTNULL)) {
                return !TextUtils.isEmpty((String)value);
            } else if (condition.getJudge().equalsIgnoreCase(JUDGE_EQUAL)) {
                // A null value fails EQUAL, and the matching check under UNEQUAL makes it fail
                // that too, so null is neither equal nor unequal to anything. The comparison
                // ignores case, so "ABC" matches the target "abc".
                if(value==null)return false;
                if (!((String) value).equalsIgnoreCase( (String)condition.getValue())) return false;
                return true;

            } else if (condition.getJudge().equalsIgnoreCase(JUDGE_UNEQUAL)) {
                if(value == null) return false;
                if (((String) value).equalsIgnoreCase((String)condition.getValue())) return false;
                return true;
            }
        }
        // Reached for an unknown type, or for a judge not handled for that type, such as ">" on a
        // TEXT condition.
        return false;
    }

    /**
     * 比较某一个值是否满足condition条件
     */
    @Deprecated
    public static boolean compare(Object value, MetaInfoBean.TriggersBean.ConditionBean condition){
        // Same rules as the overload above, with the judge read through getJugde. Only TEXT counts
        // as a string type here, so a varchar condition returns false.
        if (condition.getType().equalsIgnoreCase(NUMBER_TYPE)) {
            if (condition.getJugde().equalsIgnoreCase(JUDGE_EQUAL)) {
                if ((double) value != (double) condition.getValue()) return false;
                return true;
            } else if (condition.getJugde().equalsIgnoreCase(JUDGE_LESS)) {
                if (!((double) value < (double) condition.getValue())) return false;
                return true;
            } else if (condition.getJugde().equalsIgnoreCase(JUDGE_MORE)) {
                if (!((double) value > (double) condition.getValue())) return false;
                return true;
            } else if (condition.getJugde().equalsIgnoreCase(JUDGE_UNEQUAL)) {
                if ((double) value == (double) condition.getValue()) return false;
                return true;
            }
        } else if (condition.getType().equalsIgnoreCase(TEXT_TYPE)) {
            if (condition.getJugde().equalsIgnoreCase(JUDGE_NULL)) {
                return TextUtils.isEmpty((String) value);
            } else if (condition.getJugde().equalsIgnoreCase(JUDGE_NOTNULL)) {
                return !TextUtils.isEmpty((String)value);
            } else if (condition.getJugde().equalsIgnoreCase(JUDGE_EQUAL)) {
                if(value==null)return false;
                if (!((String) value).equalsIgnoreCase( (String) condition.getValue())) return false;
                return true;

            } else if (condition.getJugde().equalsIgnoreCase(JUDGE_UNEQUAL)) {
                if(value == null) return false;
                if (((String) value).equalsIgnoreCase((String) condition.getValue())) return false;
                return true;
            }
        }
        return false;
    }
}
