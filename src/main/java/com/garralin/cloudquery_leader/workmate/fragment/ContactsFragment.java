/*
 * Shows groups and their members in an expandable list, one expanded section per group, with an
 * alphabet side bar that jumps to members. onCreate, and later updateData, add heading entries to
 * each group's member list in place and then sort each list with PersonNameComparator. There is
 * one heading per distinct pinyin initial among enabled members, plus one shared 未启用 heading for
 * members that are not enabled. onCreateView builds ContactsExpandAdapter over the prepared list,
 * expands the groups, sends clicks on real members to PersonalDetailActivity and wires the side
 * bar search; updateData has an effect only after onCreateView has built the adapter.
 */
package com.garralin.cloudquery_leader.workmate.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.regist.SideBar;
import com.garralin.cloudquery_leader.workmate.Comparator.PersonNameComparator;
import com.garralin.cloudquery_leader.workmate.PersonalDetailActivity;
import com.garralin.cloudquery_leader.workmate.adapter.ContactsExpandAdapter;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 联系人界面
 */
public class ContactsFragment extends Fragment {
    private static final String ARG_PARAM = "list";
    /**
     * Groups being shown, which the click and side bar handlers also index into, so it must stay
     * in the same order as the adapter's groups.
     */
    private List<WorkGroup> list;

    private ContactsExpandAdapter adapter;
    private Context mContext;
    private SideBar sideBar;
    private ExpandableListView expandableListView;

    public ContactsFragment() {
    }

    /**
     * 创建界面对象
     * @param list 成员列表数据
     * @return 本界面对象
     */
    public static ContactsFragment newInstance(List<WorkGroup> list) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        // The cast needs a list implementation that is Serializable, such as ArrayList, otherwise
        // it throws ClassCastException.
        args.putSerializable(ARG_PARAM, (Serializable) list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Each group's getPersonals() must be non-null here, since the loop below calls size()
            // on it.
            list = (List<WorkGroup>) getArguments().getSerializable(ARG_PARAM);
            //  处理数据 排序
            for (int i = 0; i < list.size(); i++) {
                // The bound is re-read on each pass, so headings appended during the loop are
                // visited too; they have a pyTitle and take the skip branch. Example: members
                // Zhang (Z), Zhao (Z), Li (L): j=0 appends heading Z (size 4), j=1 finds Z already
                // present, j=2 appends heading L (size 5), and j=3 and j=4 are headings and are
                // skipped.
                for (int j = 0; j< list.get(i).getPersonals().size(); j++) {
                    if (list.get(i).getPersonals().get(j).getPyTitle() == null) {
                        // 不是标题才有拼音首字母来判断是否属于标题而不是成员
                        if (!list.get(i).getPersonals().get(j).isNotEnable()) {
                            // firstPinYinTitle must be non-null, because equals is called on it in
                            // the scan below.
                            String firstPinYinTitle = list.get(i).getPersonals().get(j).getFirstPinYin();
                            boolean label = false;
                            // 对姓名首字母进行分类 相同首字母为同组
                            Personal title = new Personal();
                            title.setName(firstPinYinTitle);
                            title.setPyTitle(firstPinYinTitle);
                            // accid 为 -1 表示这个人员为标题而不是真实成员 标题名字为姓名首字母
                            title.setAccid("-1");
                            // The scan covers the whole list, headings included, so an initial
                            // gets at most one heading even when this runs again on a list that
                            // already has headings.
                            for (int k = 0; k < list.get(i).getPersonals().size(); k++) {
                                // 如果存在这个首字母的标题 则不添加标题
                                if (firstPinYinTitle.equals(list.get(i).getPersonals().get(k).getPyTitle())) {
                                    label = true;
                                    break;
                                }
                            }
                            if (!label){
                                // 第一次出现这个姓名首字母
                                list.get(i).getPersonals().add(title);
                            }
                        } else {
                            // 没有启用则只有一个标题
                            Personal title = new Personal();
                            // Unlike the initial headings, the 未启用 heading gets no accid; the same
                            // existence scan keeps it to one per group.
                            boolean label = false;
                            title.setName("未启用");
                            title.setPyTitle("未启用");
                            for (int k = 0; k < list.get(i).getPersonals().size(); k++) {
                                // 如果已存在这个标题 则不添加标题
                                if ("未启用".equals(list.get(i).getPersonals().get(k).getPyTitle())) {
                                    label = true;
                                    break;
                                }
                            }
                            if (!label){
                                // 第一次出现这个标题
                                list.get(i).getPersonals().add(title);
                            }
                        }

                    } else {
                        // 已经是标题就跳过
                        continue;
                    }
                }
            }
            for (int i = 0; i < list.size(); i++) {
                // Sorting after all insertions puts the headings among the members in whatever
                // order PersonNameComparator gives, and the adapter shows the list in that order.
                Collections.sort(list.get(i).getPersonals(), new PersonNameComparator());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        expandableListView = (ExpandableListView)view.findViewById(R.id.elw);
        sideBar = (SideBar) view.findViewById(R.id.sidebar);
        expandableListView.setGroupIndicator(null);
        adapter = new ContactsExpandAdapter(mContext, list);
        expandableListView.setAdapter(adapter);

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName() != null && !"".equals(list.get(i).getName())) {
            }
            // Every group is expanded, which matters because the side bar search below only looks
            // in expanded groups.
            expandableListView.expandGroup(i);
        }
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // 点击的是成员子项 不是标题子项 跳转到个人详情页
                if (list.get(groupPosition).getPersonals().get(childPosition).getPyTitle() == null) {
                    Personal personal = list.get(groupPosition).getPersonals().get(childPosition);
                    PersonalDetailActivity.start(mContext, personal, 2, list.get(groupPosition).getType());
                    // Returning true marks the click as handled; heading rows return false and get
                    // the default handling.
                    return true;
                }
                return false;
            }
        });
        sideBar.setOnStrSelectCallBack(new SideBar.OnStrSelectCallBack() {
            @Override
            public void onSelectStr(int i, String s) {
                if (list == null) {
                    return;
                }
                for (int j = 0; j < list.size(); j++) {
                    // 父项已展开才对子项数据操作
                    if (expandableListView.isGroupExpanded(j)) {
                        for (int k = 0; k < list.get(j).getPersonals().size(); k++) {
                            // The selected letter is matched against each child's first pinyin,
                            // ignoring case. Groups are searched in order and the first match
                            // wins, so a letter present in two groups jumps to the earlier one,
                            // and no match leaves the list where it is.
                            boolean equals = s.equalsIgnoreCase(list.get(j).getPersonals().get(k).getFirstPinYin());
                            if (equals) {
                                // 获取子项在列表中的扁平位置
                                long pos = ExpandableListView.getPackedPositionForChild(j, k);
                                // The flat position counts every visible row before the child,
                                // group rows included. For example, with no header views and group
                                // 0 expanded with 5 children, child 2 of group 1 is at flat
                                // position 9: group 0's row at 0, its children at 1 to 5, group
                                // 1's row at 6, then its children at 7, 8 and 9. Children of a
                                // collapsed group have no flat row, which is why collapsed groups
                                // are skipped.
                                int ss = expandableListView.getFlatListPosition(pos);
                                expandableListView.setSelection(ss);  //直接设置  定位
                                return;
                            }
                        }
                    } else {
                        // 跳过不展开的群组
                        continue;
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Replaces the shown groups with lists, then adds headings and sorts the same way onCreate
     * does before installing a new adapter. Before onCreateView has run, adapter is null and the
     * call is ignored entirely, so the new data is not kept either.
     */
    public void updateData(List<WorkGroup> lists) {
        if (adapter != null) {
            // 数据刷新的时候重新添加首字母标题
            list = lists;
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j< list.get(i).getPersonals().size(); j++) {
                    if (list.get(i).getPersonals().get(j).getPyTitle() == null) {
                        // 不是标题才有拼音首字母来判断是否属于标题而不是成员
                        if (!list.get(i).getPersonals().get(j).isNotEnable()) {
                            String firstPinYinTitle = list.get(i).getPersonals().get(j).getFirstPinYin();
                            boolean label = false;
                            // 对姓名首字母进行分类 相同首字母为同组
                            Personal title = new Personal();
                            title.setName(firstPinYinTitle);
                            title.setPyTitle(firstPinYinTitle);
                            // accid 为 -1 表示这个人员为标题而不是真实成员 标题名字为姓名首字母
                            title.setAccid("-1");
                            for (int k = 0; k < list.get(i).getPersonals().size(); k++) {
                                // 如果存在这个首字母的标题 则不添加标题
                                if (firstPinYinTitle.equals(list.get(i).getPersonals().get(k).getPyTitle())) {
                                    label = true;
                                    break;
                                }
                            }
                            if (!label){
                                // 第一次出现这个姓名首字母
                                list.get(i).getPersonals().add(title);
                            }
                        } else {
                            // 没有启用的标题
                            Personal title = new Personal();
                            boolean label = false;
                            title.setName("未启用");
                            title.setPyTitle("未启用");
                            for (int k = 0; k < list.get(i).getPersonals().size(); k++) {
                                // 如果已存在这个标题 则不添加标题
                                if ("未启用".equals(list.get(i).getPersonals().get(k).getPyTitle())) {
                                    label = true;
                                    break;
                                }
                            }
                            if (!label){
                                // 第一次出现这个标题
                                list.get(i).getPersonals().add(title);
                            }
                        }

                    } else {
                        // 已经是标题就跳过
                        continue;
                    }
                }
            }
            // 对数据按姓名重新排序
            for (int i = 0; i < list.size(); i++) {
                Collections.sort(list.get(i).getPersonals(), new PersonNameComparator());
            }
            // A new adapter is built because the old one was constructed with the previous list
            // object.
            adapter = new ContactsExpandAdapter(mContext, list);
            expandableListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Collapsing then expanding each group leaves all of them expanded under the new
            // adapter, which the side bar search relies on.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                expandableListView.collapseGroup(i);
                expandableListView.expandGroup(i);
            }
        }
    }
}
