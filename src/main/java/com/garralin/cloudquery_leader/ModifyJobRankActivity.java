/*
 * Lets the user pick a job rank from a list fetched from the server, or type a custom one under
 * "其他", and saves the choice to the user profile. onCreate reads the previous rank, then calls
 * initUI, initClick and initData in that order, so every view and the adapter exist before they
 * are used. initUI builds the list and its adapter, initClick wires the confirm button, and
 * initData loads ranks on a worker thread and marks the matching one on the UI thread. Picking a
 * rank or confirming typed text calls updateRank, whose RankUpdateTask sends the change on a
 * worker thread. RankUpdateUiTask then stores the rank locally and returns it to the caller on
 * success.
 */
package com.garralin.cloudquery_leader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ItemViewHolder;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.entity.JobRank;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ModifyJobRankActivity extends BaseActivity {

    private List<JobRank> ranks = new ArrayList<>();

    StringBuffer errorMsg = new StringBuffer();

    /**
     * Written by RankUpdateTask on the worker thread and read by RankUpdateUiTask on the UI thread
     * after that.
     */
    boolean updated;
    /**
     * Passed in as "last_jobrank"; used only to preselect a row.
     */
    private String lastRank;
    /**
     * The same worker-to-UI hand-off as updated, for loading the rank list.
     */
    private boolean loaded;
    private TextView confirmView;
    private View inputLayout;
    private EditText inputEdit;
    private RecyclerView rankList;
    private com.wenld.multitypeadapter.CommonAdapter<JobRank> rankAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_job_rank);
        lastRank = getIntent().getStringExtra("last_jobrank");
        initUI();
        initClick();
        initData();
    }

    private void initClick() {
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text must be non-empty, so whitespace-only input is rejected with a
                // toast.
                if (TextUtils.isEmpty(inputEdit.getText().toString().trim()) || "".equals(inputEdit.getText().toString().trim())) {
                    ToastUtil.showMsgInCenterShort(mContext, "请输入职级");
                    return;
                }
                ModifyJobRankActivity.this.updateRank(inputEdit.getText().toString().trim());
            }
        });
    }

    private void initData() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Filled on the worker and copied into ranks only inside the UI-thread runnable,
                // so the list the adapter shows changes only on the UI thread.
                List<JobRank> ranksTemp = new ArrayList<>();
                loaded = app.getSurveyLogic().getJobRank(ranksTemp, errorMsg);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded) {
                            ranks.clear();
                            ranks.addAll(ranksTemp);
                            boolean isCheck = false;
                            // With ranks A, B and 其他, an empty previous rank ticks none, and a
                            // previous rank of B ticks only B.
                            if (TextUtils.isEmpty(lastRank)) {
                                for (JobRank job : ranks) {
                                    job.setSel(false);
                                }
                            } else {
                                for (JobRank job : ranks) {
                                    if (job.getName().equals(lastRank)) {
                                        job.setSel(true);
                                        isCheck = true;
                                    } else {
                                        job.setSel(false);
                                    }
                                }
                                // An unknown previous rank falls back to "其他"
                                if (!isCheck) {
                                    for (JobRank jobRank : ranks) {
                                        if (jobRank.getName().equals("其他")) {
                                            jobRank.setSel(true);
                                            break;
                                        }
                                    }
                                }
                            }
                            rankAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "获取职级信息失败：" + errorMsg.toString());
                        }
                    }
                });
            }
        });

    }

    private void initUI() {
        setTitle("职级");
        confirmView = (TextView) findViewById(R.id.title_right_tv);
        confirmView.setText("完成");
        inputLayout = findViewById(R.id.ly_input_job_rank);
        inputEdit = (EditText) findViewById(R.id.et_input_job_rank);
        rankList = (RecyclerView) findViewById(R.id.recycler);
        rankList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rankAdapter = new com.wenld.multitypeadapter.CommonAdapter<JobRank>(this, JobRank.class, R.layout.item_job_rank_select) {
            @Override
            protected void convert(final ItemViewHolder holder, final JobRank item, final int position) {
                final LinearLayout layout = (LinearLayout) holder.getView(R.id.item_layout);
                final TextView nameView = (TextView) holder.getView(R.id.tv_name);
                final TextView numView = (TextView) holder.getView(R.id.tv_num);
                nameView.setText(item.getName());
                final ImageView rankImage = (ImageView) holder.getView(R.id.item_job_rank_iv_sel);
                rankImage.setSelected(item.isSel());
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single selection: every rank is cleared before the tapped one is set.
                        for (JobRank job : ranks) {
                            job.setSel(false);
                        }
                        item.setSel(true);
                        notifyDataSetChanged();
                        // "其他" lets the user type a custom rank
                        if (item.getName().equals("其他")) {
                            confirmView.setVisibility(View.VISIBLE);
                            inputLayout.setVisibility(View.VISIBLE);
                            inputEdit.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(inputEdit, 0);
                        } else {
                            // Any other rank is saved at once with no confirm step, and the
                            // custom-input row is hidden again.
                            inputLayout.setVisibility(View.GONE);
                            confirmView.setVisibility(View.GONE);
                            ModifyJobRankActivity.this.updateRank(item.getName());
                        }
                    }
                });
            }
        };
        rankList.setAdapter(rankAdapter);
        rankAdapter.setItems(ranks);
    }

    private void updateRank(final String rank) {
        // progressDialog may be null, so it is checked here and again before it is dismissed.
        if (progressDialog != null) {
            progressDialog.show();
        }
        ThreadUtil.runOnSubThreadC(new RankUpdateTask(this, rank));
    }

    /**
     * Inner class, so besides owner it also reaches the activity's progressDialog and mContext
     * directly.
     */
    class RankUpdateTask implements Runnable {
        final ModifyJobRankActivity owner;
        final String rank;

        RankUpdateTask(ModifyJobRankActivity owner, String rank) {
            this.owner = owner;
            this.rank = rank;
        }

        @Override
        public void run() {
            // Only the fourth argument, the rank, is non-null; every other profile field is passed
            // as null.
            owner.updated = owner.app.getSurveyLogic().updateUserInfo(null, null, null, rank, null, null, null, owner.errorMsg);
            ThreadUtil.runOnUiThread(new RankUpdateUiTask(this));
        }

        class RankUpdateUiTask implements Runnable {
            final RankUpdateTask task;

            RankUpdateUiTask(RankUpdateTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (task.owner.updated) {
                    // The rank is cached in the "user" preferences under "zwzc" and returned as
                    // "result_info" before finishing, so the caller sees the new rank.
                    SharedPrefrencesUtil.saveData(mContext, "user", "zwzc", task.rank);
                    Intent bIntent = new Intent();
                    bIntent.putExtra("result_info", task.rank);
                    task.owner.setResult(RESULT_OK, bIntent);
                    task.owner.finish();
                } else {
                    // On failure the screen stays open, so the user can pick again.
                    ToastUtil.showMsgInCenterLong(mContext, "修改职级失败:" + task.owner.errorMsg.toString());
                }
            }
        }
    }
}
