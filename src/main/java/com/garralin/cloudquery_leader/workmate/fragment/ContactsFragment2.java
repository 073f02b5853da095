/*
 * Shows the user's institution as an organisation chart, with a section of members who belong to
 * no department and a list of first-level departments. The members of each group arriving through
 * newInstance or updateData are sorted with PersonNameComparator. initData then splits the groups,
 * moving the one named 无部门 into a virtual group named after the institution and keeping the rest
 * as departments, and builds a RecyclerView adapter for each section. Taps on a member open
 * PersonalDetailActivity, and taps on a department or on the more link open PeopleListActivity for
 * that group.
 */
package com.garralin.cloudquery_leader.workmate.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.view.AvatarTransform;
import com.garralin.cloudquery_leader.workmate.Comparator.PersonNameComparator;
import com.garralin.cloudquery_leader.workmate.PeopleListActivity;
import com.garralin.cloudquery_leader.workmate.PersonalDetailActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.view.MaxHeightRecyclerView;
import com.wenld.multitypeadapter.CommonAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.recycler.ItemViewHolder;

/**
 * 联系人界面
 */
public class ContactsFragment2 extends Fragment {
    private static final String ARG_PARAM = "list";
    /**
     * Group name that marks the members without a department; it is compared exactly with equals.
     */
    private static final String STR_NO_DEP = "无部门";
    private List<WorkGroup> list;

    /**
     * Created on first need and reused across initData calls, and each call gives it a fresh copy
     * of the 无部门 members.
     */
    private WorkGroup workGroupNoDep;//无部门人员的虚拟组对象

    private View view_unit;
    private Context mContext;
    private View view;

    private TextView tv_unit_name;
    private View view_people_no_dep;
    private MaxHeightRecyclerView recycler_people_no_dep;
    private View view_more_people;

    private View view_people_has_dep;

    private TextView tv_dep_num;
    private RecyclerView recycler_dep;

    private CommonAdapter peopleNoDepAdapter;
    private CommonAdapter depAdapter;


    public ContactsFragment2() {
    }

    /**
     * 创建界面对象
     * @param list 成员列表数据
     * @return 本界面对象
     */
    public static ContactsFragment2 newInstance(List<WorkGroup> list) {
        ContactsFragment2 fragment = new ContactsFragment2();
        Bundle args = new Bundle();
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
            list = (List<WorkGroup>) getArguments().getSerializable(ARG_PARAM);

            //人员按名字排序
            if(CollectionUtil.isNotEmpty(list)) {
                // Sorting is skipped when the list is null or empty; each group's personals must
                // be non-null.
                for (int i = 0; i < list.size(); i++) {
                    Collections.sort(list.get(i).getPersonals(), new PersonNameComparator());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        view = inflater.inflate(R.layout.fragment_contacts2, container, false);

        view_unit = view.findViewById(R.id.view_unit);
        tv_unit_name = (TextView) view.findViewById(R.id.tv_unit_name);

        view_people_no_dep = view.findViewById(R.id.view_people_no_dep);
        recycler_people_no_dep = (MaxHeightRecyclerView) view.findViewById(R.id.recycler_people_no_dep);
        view_more_people = view.findViewById(R.id.view_more_people);

        view_people_has_dep = view.findViewById(R.id.view_people_has_dep);

        tv_dep_num = (TextView) view.findViewById(R.id.tv_dep_num);
        recycler_dep = (RecyclerView) view.findViewById(R.id.recycler_dep);

        // The institution is read from the account held by the SurveyApp application object, so
        // the hosting activity's application must be a SurveyApp.
        tv_unit_name.setText(((SurveyApp) getActivity().getApplication()).getMyAccount().institution);


        initData();

        return view;
    }

    /**
     * 处理数据-分类
     */
    private void initData() {
        // view_unit is set only in onCreateView, so a call from updateData before the view exists
        // returns here after the data has been stored.
        if(view_unit == null){
            return;
        }
        // list must be non-null here. With no groups, only the unit section is hidden, and the two
        // inner sections keep whatever visibility they had.
        if (list.isEmpty()) {
            //如果没有部门 则隐藏单位
            view_unit.setVisibility(View.GONE);
            return;
        } else {
            //如果有部门 则显示单位
            view_unit.setVisibility(View.VISIBLE);
        }

        List<WorkGroup> workGroups = new ArrayList<>();
        // 处理数据 排序
        for (int i = 0; i < list.size(); i++) {
            // If more than one group is named 无部门, each one replaces the virtual group's members,
            // so only the last one's members are kept.
            if (STR_NO_DEP.equals(list.get(i).getName())) {
                //无部门的人 放到无部门的虚拟组里
                if(workGroupNoDep == null){
                    workGroupNoDep = new WorkGroup();
                }
                if(getActivity() != null){
                    workGroupNoDep.setName(((SurveyApp) getActivity().getApplication()).getMyAccount().institution);
                }
                if(CollectionUtil.isNotEmpty(workGroupNoDep.getPersonals())){
                    workGroupNoDep.getPersonals().clear();
                }
                // Members are copied into a new list, so the virtual group never shares the source
                // group's list.
                List<Personal> members = new ArrayList<>();
                members.addAll(list.get(i).getPersonals());
                workGroupNoDep.setPersonals(members);
                continue;
            }
            //不是无部门的组 就是有部门的组
            workGroups.add(list.get(i));
        }



        // The no-department section shows only when the virtual group holds at least one member.
        if (workGroupNoDep != null && workGroupNoDep.getPersonals() != null && workGroupNoDep.getPersonals().size() > 0) {
            view_people_no_dep.setVisibility(View.VISIBLE);
            //显示没部门的人
            recycler_people_no_dep.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            peopleNoDepAdapter = new CommonAdapter<Personal>(mContext, Personal.class, R.layout.item_contacts_person) {
                @Override
                protected void convert(ItemViewHolder holder, Personal personal, int position) {
                    View itemView = holder.getItemView();

                    ImageView iv = (ImageView) holder.getView(R.id.iv);

                    // An accid that is empty or the text null means the person has no account, so
                    // the not-enabled icon is shown instead of loading the avatar URL.
                    if (!TextUtils.isEmpty(personal.getAccid()) && !"null".equals(personal.getAccid())) {
                        Glide.with(mContext)
                                .load(personal.getIconUrl())
                                .apply(new RequestOptions()
                                        .transform(new AvatarTransform())
                                        .placeholder(R.mipmap.logo6)
                                        .error(R.mipmap.logo6))
                                .into(iv);

                    } else {
                        //没有账户的人用未启用的头像
                        Glide.with(mContext)
                                .load(R.mipmap.icon_person_not_enabled)
                                .into(iv);
                    }

                    ((TextView) holder.getView(R.id.tv_name)).setText(personal.getName());

                    TextView tv_is_liaison = (TextView) holder.getView(R.id.tv_is_liaison);
                    if (personal.isLiaison() || personal.isAdmin()) {
                        tv_is_liaison.setVisibility(View.VISIBLE);
                        if (personal.isLiaison()) tv_is_liaison.setText("联络员");
                        // When a person is both liaison and admin, this second setText wins and
                        // 管理员 is shown.
                        if (personal.isAdmin()) tv_is_liaison.setText("管理员");
                    } else {
                        tv_is_liaison.setVisibility(View.GONE);
                    }

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes 1, the value of WorkGroup.TYPE_DEP, where ContactsFragment
                            // passes the group's own type.
                            PersonalDetailActivity.start(mContext, personal, 2, 1);
                        }
                    });
                }
            };
            peopleNoDepAdapter.setItems(workGroupNoDep.getPersonals());
            recycler_people_no_dep.setAdapter(peopleNoDepAdapter);

            // The more link appears only above two members and opens the whole virtual group; for
            // example, 3 members shows it and 2 hides it.
            if(workGroupNoDep.getPersonals().size() > 2){
                view_more_people.setVisibility(View.VISIBLE);
                view_more_people.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PeopleListActivity.start(mContext,workGroupNoDep);
                    }
                });
            }else{
                view_more_people.setVisibility(View.GONE);
            }



        } else {
            view_people_no_dep.setVisibility(View.GONE);
        }

        if (workGroups.size() > 0) {
            view_people_has_dep.setVisibility(View.VISIBLE);
            // The count is the number of department groups, which excludes the 无部门 group.
            tv_dep_num.setText("下属一级部门（" + workGroups.size() + "）");
            //显示有部门的组 显示组的数据
            recycler_dep.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            // Both adapters are rebuilt on each initData call, so an update replaces them rather
            // than refreshing them.
            depAdapter = new CommonAdapter<WorkGroup>(mContext, WorkGroup.class, R.layout.item_contacts_dep) {
                @Override
                protected void convert(ItemViewHolder holder, WorkGroup workGroup, int position) {
                    View itemView = holder.getItemView();
                    ((TextView) holder.getView(R.id.tv_name)).setText(workGroup.getName());

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PeopleListActivity.start(mContext, workGroup);
                        }
                    });
                }
            };
            depAdapter.setItems(workGroups);
            recycler_dep.setAdapter(depAdapter);
        } else {
            view_people_has_dep.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The passed list replaces the held list, the members of each group are re-sorted in place, and
     * then every section is rebuilt.
     */
    public void updateData(List<WorkGroup> lists) {
        // The list is replaced even before the view exists; initData then returns early, and
        // onCreateView later draws the stored, sorted list.
        list = lists;
        //通讯录数据重新加载排序
        if(CollectionUtil.isNotEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                Collections.sort(list.get(i).getPersonals(), new PersonNameComparator());
            }
        }

        //刷新界面
        initData();
    }
}
