/*
 * Orders contact rows for an alphabetical list: disabled entries after enabled ones, a title row
 * ahead of entries sharing its first letter, "#" groups after all letters, and otherwise
 * case-insensitive pinyin order.
 */
package com.garralin.cloudquery_leader.workmate.Comparator;

import java.util.Comparator;

public class PersonNameComparator implements Comparator<INamePinYin> {
    @Override
    public int compare(INamePinYin lhs, INamePinYin rhs) {
        // 有未启用权限的往后排
        if (lhs.isNotEnable() && !rhs.isNotEnable()) {
            return 1;
        } else if (!lhs.isNotEnable() && rhs.isNotEnable()) {
            return -1;
        } else if (lhs.isNotEnable() && rhs.isNotEnable()) {
            // Among two disabled entries a title comes first; two disabled non-titles fall through
            // to the letter rules below.
            if (lhs.isTitle()) {
                return -1;
            } else if (rhs.isTitle()) {
                return 1;
            }
        }

        // 同一个首字母, 是title往前排
        if (lhs.getFirstPinYin().equals(rhs.getFirstPinYin())) {
            if (lhs.isTitle()) {
                return -1;
            } else if (rhs.isTitle()) {
                return 1;
            }
        }

        // Example: first letters "#" and "A" return 1, placing the # group after every letter
        // group.
        if (lhs.getFirstPinYin().equals("#") && !rhs.getFirstPinYin().equals("#")) {
            return 1;
        } else if (!lhs.getFirstPinYin().equals("#") && rhs.getFirstPinYin().equals("#")) {
            return -1;
        }

        return lhs.getPinyin().compareToIgnoreCase(rhs.getPinyin());
    }
}
