/*
 * Builds a one-column list of point groups. onResume reloads the groups from InterestDb each time
 * the tab shows, fills groups and, in the same order, the label rows, then refreshes the
 * ArrayAdapter. A tap uses the row position to pick the group from groups.
 */
package com.garralin.cloudquery_leader.interestpoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;

import java.util.ArrayList;
import java.util.List;

import app.interest.InterestDb;

/**
 * The "my points" tab of the points screen: the default group (points in no group) and the user's
 * groups, each with its point count. A tap opens the group in InterestGroupDetailActivity.
 */
public class InterestListFragment extends Fragment {
    private final List<InterestBean> groups = new ArrayList<>();
    /**
     * Parallel to groups, index for index; the click handler relies on this to map a row to its
     * group.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), InterestGroupDetailActivity.class);
                intent.putExtra("data", groups.get(position));
                startActivity(intent);
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadGroups();
    }

    private void loadGroups() {
        // One buffer gathers errors from both queries, so a single toast shows whatever either
        // query wrote.
        StringBuffer error = new StringBuffer();
        groups.clear();
        List<InterestBean.InterestPointBean> points = InterestDb.getInstance(getActivity()).queryDefaultGroupPoints(error);
        // A null result leaves out the default row and shifts the other groups up; an empty list
        // still shows it with a count of 0.
        if (points != null) {
            InterestBean defaultGroup = new InterestBean();
            defaultGroup.setGroupName("默认组");
            defaultGroup.setIntPoints(points);
            groups.add(defaultGroup);
        }
        List<InterestBean> saved = InterestDb.getInstance(getActivity()).queryGroups(error);
        if (saved != null) {
            groups.addAll(saved);
        }
        if (error.length() > 0) {
            Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
        }
        rows.clear();
        for (InterestBean group : groups) {
            // A group with no point list counts 0; for example a default group holding 3 points
            // reads 默认组（3）.
            int count = group.getIntPoints() == null ? 0 : group.getIntPoints().size();
            rows.add(group.getGroupName() + "（" + count + "）");
        }
        // The adapter was made in onCreateView, which runs before onResume, so it exists here.
        adapter.notifyDataSetChanged();
    }
}
