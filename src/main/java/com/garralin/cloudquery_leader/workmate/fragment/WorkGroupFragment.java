/*
 * Lists work groups in a RecyclerView through WorkGroupListAdapter and opens ChatActivity for a
 * tapped group. The list arrives through newInstance and is read in onCreate, and updateData later
 * swaps both the list used for tap lookups and the adapter's data.
 */
package com.garralin.cloudquery_leader.workmate.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.adapter.WorkGroupListAdapter;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.io.Serializable;
import java.util.List;

/**
 * 协作组界面
 */
public class WorkGroupFragment extends Fragment {
    private static final String ARG_PARAM = "workGroupList";
    private Context mContext;

    private List<WorkGroup> list;

    private WorkGroupListAdapter adapter;
    private RecyclerView recyclerView;

    public WorkGroupFragment() {
    }

    public static WorkGroupFragment newInstance(List<WorkGroup> list) {
        WorkGroupFragment fragment = new WorkGroupFragment();
        Bundle args = new Bundle();
        // The cast requires a Serializable list implementation such as ArrayList.
        args.putSerializable(ARG_PARAM, (Serializable) list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            list = (List<WorkGroup>) getArguments().getSerializable(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_work_group, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        adapter = new WorkGroupListAdapter(mContext, list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new WorkGroupListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The group is looked up by adapter position in list, so list and the adapter's
                // data must stay in the same order.
                ChatActivity.start(mContext, 2, null, list.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        return view;
    }

    /**
     * Ignored until onCreateView has created the adapter. In that case the new list is not kept,
     * so a view built later shows the list from newInstance.
     */
    public void updateData(List<WorkGroup> lists) {
        if (adapter != null) {
            list = lists;
            adapter.updateData(list);
        }
    }

}
