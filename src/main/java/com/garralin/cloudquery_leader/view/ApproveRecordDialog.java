/*
 * Shows a list of approval records in a dialog, ordered by ascending step index. The constructor
 * keeps the context and the caller's list. onCreate inflates the layout, finds the RecyclerView
 * and calls setupList, which sorts that list in place and hands it to an inner adapter that fills
 * one row per record. setWidthRatio can resize the window to a fraction of the screen width.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.adapter.base.BaseSimpleAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.base.GwHolder;
import com.garralin.cloudquery_leader.configtask.db.bean.ApproveRecordBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApproveRecordDialog extends Dialog {
    private Context context;
    /**
     * This is the caller's own list object, so the in-place sort in sortRecords reorders it for
     * the caller too.
     */
    private List<ApproveRecordBean> records;
    private RecyclerView recyclerView;
    private ApproveRecordAdapter adapter;

    public ApproveRecordDialog(Context context, List<ApproveRecordBean> records) {
        super(context);
        this.context = context;
        this.records = records;
    }

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ApproveRecordAdapter();
        recyclerView.setAdapter(adapter);
        // The sort runs before setDatas, so the adapter receives the records already in step
        // order.
        sortRecords();
        adapter.setDatas(records);
    }

    private void sortRecords() {
        // Sorting is skipped when CollectionUtil.isNotEmpty reports the list as empty, and the
        // list is then passed on unchanged.
        if (CollectionUtil.isNotEmpty(records)) {
            Collections.sort(records, new Comparator<ApproveRecordBean>() {
                @Override
                public int compare(ApproveRecordBean o1, ApproveRecordBean o2) {
                    //升序排列
                    return o1.getStepindex() - o2.getStepindex();
                }
            });
        }
    }

    /**
     * d1 is a fraction of the screen width. For example, a screen 1080 px wide and 0.85 give
     * 918.0, which the int cast truncates to a width of 918.
     */
    public void setWidthRatio(Double d1) {
        Window window = getWindow();
        int w = DensityUtil.getScreenWidth(context);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (w * d1);
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approve_record_dialog_layout);
        recyclerView = (RecyclerView) findViewById(R.id.record_recycler);
        // setupList dereferences recyclerView, so it must run only after findViewById has assigned
        // the field.
        setupList();
    }

    private class ApproveRecordAdapter extends BaseSimpleAdapter<ApproveRecordBean> {

        @Override
        protected void bindData(GwHolder gwHolder, ApproveRecordBean bean, int p) {
            TextView tv_rejectTime = gwHolder.getView(R.id.tv_rejectTime);
            TextView tv_title = gwHolder.getView(com.garralin.mobile.R.id.title);
            TextView tv_step_name = gwHolder.getView(R.id.tv_step_name);
            TextView tv_remark = gwHolder.getView(R.id.tv_remark);
            View view_ok = gwHolder.getView(R.id.view_ok);
            // Each row hides the title and the view_ok marker from its item layout, leaving only
            // the time, step name and remark visible.
            tv_title.setVisibility(View.GONE);
            view_ok.setVisibility(View.GONE);
            // The approval time goes through TimeUtil.stampToDate to become display text.
            tv_rejectTime.setText(TimeUtil.stampToDate(bean.getApproveTime()));
            tv_step_name.setText(bean.getStepname());
            tv_remark.setText(bean.getRemark());
        }

        @Override
        protected int getLayout(int p) {
            return R.layout.dialog_approve_detail;
        }
    }
}
