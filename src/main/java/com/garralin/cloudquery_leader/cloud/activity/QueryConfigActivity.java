/*
 * Lets the user choose which cloud analysis types are enabled and saves the choice as one text
 * value joined by "、". initData reads the saved value, or seeds and saves a four-name default when
 * it is empty. It then builds one selectable entry for each name in Constant.CLOUD_ANALYZE_TYPE
 * that CloudUtil can resolve from the app's cloud node list, and marks the entries whose names
 * appear in the saved value. Tapping a row flips its selection. The OK button rejects an empty
 * selection, saves only when the joined text differs from the stored value, and also sets a
 * shared-preferences flag.
 */
package com.garralin.cloudquery_leader.cloud.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import app.widget.CloudTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class QueryConfigActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private Button btn;
    /**
     * Shared by the adapter and the OK handler; its order follows Constant.CLOUD_ANALYZE_TYPE, not
     * the saved text.
     */
    private List<CloudAnalyseEntity> typeList = new ArrayList<>();
    private CloudTypeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_config);
        setTitle("查询配置");
        // initUI must run first, because initData calls recyclerView.setAdapter and would fail on
        // a null view.
        initUI();
        initData();
    }

    private void initData() {
        String types = app.getAnalyzeTypes();
        if (TextUtils.isEmpty(types)) {
            types = "地类分析、权属分析、基本农田分析、规划分析";
            // Storing the default here lets the OK handler compare against it, so confirming an
            // unchanged default reports no change.
            app.setAnalyzeTypes(types);
        }
        String[] typeArr = types.split("、");
        for (int i = 0; i < Constant.CLOUD_ANALYZE_TYPE.length; i++) {
            // A type with no matching item (null) gets no entry at all, so it can be neither shown
            // nor selected.
            CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(Constant.CLOUD_ANALYZE_TYPE[i], app.getCloudNodeList());
            if (item != null) {
                CloudAnalyseEntity analyseEntity = new CloudAnalyseEntity(item);
                if (typeArr != null && typeArr.length > 0) {
                    for (int j = 0; j < typeArr.length; j++) {
                        // Exact string match: a saved name with extra spaces or another separator
                        // is not recognised and stays unselected.
                        if (Constant.CLOUD_ANALYZE_TYPE[i].equals(typeArr[j])) {
                            analyseEntity.isSel = true;
                        }
                    }
                }
                typeList.add(analyseEntity);
            }
        }
        adapter = new CloudTypeAdapter(typeList);
        adapter.setOnItemClickListener(new CloudTypeAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(int position) {
                // The adapter holds this same list object, so flipping the flag and notifying that
                // one position is enough to redraw the row.
                typeList.get(position).isSel = !typeList.get(position).isSel;
                adapter.notifyItemChanged(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initUI() {
        recyclerView = (RecyclerView) findViewById(R.id.activity_queryconfig_recyclerview);
        btn = (Button) findViewById(R.id.activity_queryconfig_ok);
        recyclerView.setLayoutManager(new LinearLayoutManager(m_Activity, LinearLayoutManager.VERTICAL, false));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are joined in list order, not tap order; selecting the first and third
                // types gives "A、C、" before the trailing separator is cut.
                StringBuffer buffer = new StringBuffer();
                for (CloudAnalyseEntity entity : typeList) {
                    if (entity.isSel) {
                        buffer.append(entity.analyseName);
                        buffer.append("、");
                    }
                }
                if (buffer.length() == 0) {
                    ToastUtil.showMsg(QueryConfigActivity.this.m_Activity, "请至少选择一种分析类型！");
                }else {
                    // Drops the final "、" added after the last selected name.
                    buffer.deleteCharAt(buffer.length() - 1);
                    // Plain text equality, so the same set of names in a different order counts as
                    // a change.
                    if (buffer.toString().equals(app.getAnalyzeTypes())) {
                        ToastUtil.showMsg(QueryConfigActivity.this.m_Activity, "查询配置未修改！");
                    }else {
                        app.setAnalyzeTypes(buffer.toString());
                        ToastUtil.showMsg(QueryConfigActivity.this.m_Activity, "查询配置修改成功！");
                        SharedPrefrencesUtil.saveData(mContext, "user", "isZrbhqConfigModify", true);
                    }
                    // The screen closes only when at least one type is selected; with none
                    // selected it stays open after the warning.
                    finish();
                }
            }
        });
    }
}
