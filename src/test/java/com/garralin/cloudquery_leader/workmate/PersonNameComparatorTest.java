package com.garralin.cloudquery_leader.workmate;

import static org.junit.Assert.assertEquals;

import com.garralin.cloudquery_leader.workmate.Comparator.PersonNameComparator;
import com.garralin.cloudquery_leader.workmate.bean.Personal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The contact list order: enabled before not enabled, letter titles first in their group, "#" last. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PersonNameComparatorTest {

    private static Personal person(String name, String accid, boolean title) {
        Personal p = new Personal();
        p.setName(name);
        p.setAccid(accid);
        if (title) {
            p.setPyTitle(name);
        }
        return p;
    }

    @Test
    public void contactsSortIntoLetterGroupsWithNotEnabledLast() {
        List<Personal> list = new ArrayList<>(Arrays.asList(
                person("王五", "null", false), person("张三", "a", false), person("3号", "c", false),
                person("未启用", null, true), person("Z", "-1", true), person("李四", null, false),
                person("安宁", "b", false), person("A", "-1", true)));
        Collections.sort(list, new PersonNameComparator());
        List<String> names = new ArrayList<>();
        for (Personal p : list) {
            names.add(p.getName());
        }
        assertEquals(Arrays.asList("A", "安宁", "Z", "张三", "3号", "未启用", "李四", "王五"), names);
        assertEquals("#", list.get(4).getFirstPinYin());
    }
}
