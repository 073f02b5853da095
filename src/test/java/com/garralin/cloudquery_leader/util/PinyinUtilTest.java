/*
 * Checks PinyinUtil on three tasks: turning Chinese names into pinyin, sorting names by that
 * pinyin, and looking up area names by six-digit codes, singly and as a comma-joined list.
 */
package com.garralin.cloudquery_leader.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinyinUtilTest {

    @Test
    public void namesSortByTheirPinyin() {
        assertEquals("zhangsan", PinyinUtil.toPinyin("张三"));
        // Non-Chinese characters pass through unchanged, and 吕 is expected as lv.
        assertEquals("lvA1", PinyinUtil.getPinyin("吕A1"));
        List<String> names = new ArrayList<>(Arrays.asList("张三", "李四", "安宁", "Wang"));
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Pinyin is compared ignoring case, so Wang sorts as wang between lisi and
                // zhangsan: anning, lisi, wang, zhangsan.
                return PinyinUtil.getPinyin(a).compareToIgnoreCase(PinyinUtil.getPinyin(b));
            }
        });
        assertEquals(Arrays.asList("安宁", "李四", "Wang", "张三"), names);
    }

    @Test
    public void areaCodesGiveTheProvinceNames() {
        assertEquals("甘肃省", PinyinUtil.getNameByCode("620000"));
        // A city code such as 620100 has no name through getNameByCode, while getAreaNameByCode
        // gives its province.
        assertEquals("", PinyinUtil.getNameByCode("620100"));
        assertEquals("甘肃省", PinyinUtil.getAreaNameByCode("620100"));
        // A code with no name, such as 990000, stays in the joined result as itself; the literal
        // text null gives an empty string.
        assertEquals("北京市,甘肃省,990000", PinyinUtil.join("110000,620000,990000", ","));
        assertEquals("", PinyinUtil.join("null", ","));
    }
}
