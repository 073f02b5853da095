/*
 * Checks how the contact list orders one work group's members. Six members with mixed names and IM
 * accounts are put into a group, which is handed to ContactsFragment. The test then reads back the
 * group's own member list, into which the fragment has inserted title rows and reordered members.
 * Both a null account and the string "null" end up under 未启用.
 */
package com.garralin.cloudquery_leader.workmate;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.fragment.ContactsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The contact list: members are grouped under the first letter of their name's pinyin ("#" for
 * others, after the letters), each group led by its title, and members without an IM account come
 * last under one "未启用" title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactsGroupingTest {

    /**
     * Builds a member with only a name and an IM account id set.
     */
    private static Personal person(String name, String accid) {
        Personal p = new Personal();
        p.setName(name);
        p.setAccid(accid);
        return p;
    }

    @Test
    public void membersAreGroupedByLetterWithTheNotEnabledLast() {
        WorkGroup group = new WorkGroup();
        group.setPersonals(new ArrayList<>(Arrays.asList(person("王五", "null"), person("张三", "a"),
                person("3号", "c"), person("章程", "d"), person("李四", null), person("安宁", "b"))));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(ContactsFragment.newInstance(new ArrayList<>(Collections.singletonList(group))), "contacts")
                .commitNow();

        List<String> rows = new ArrayList<>();
        for (Personal p : group.getPersonals()) {
            // Title rows are written as their bracketed title and members as their name, so the
            // expected list reads as the screen would.
            rows.add(p.isTitle() ? "[" + p.getPyTitle() + "]" : p.getName());
        }
        // 3号 starts with a digit and so falls under "#" after the letters, while 李四 and 王五,
        // lacking a usable account, come last.
        assertEquals(Arrays.asList("[A]", "安宁", "[Z]", "章程", "张三", "[#]", "3号", "[未启用]", "李四", "王五"), rows);
    }
}
