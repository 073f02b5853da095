/*
 * Contract read by PersonNameComparator: pinyin sort keys plus title and disabled flags for each
 * contact row.
 */
package com.garralin.cloudquery_leader.workmate.Comparator;

public interface INamePinYin {
    String getFirstPinYin();
    String getPinyin();
    boolean isTitle();
    boolean isNotEnable();
}
