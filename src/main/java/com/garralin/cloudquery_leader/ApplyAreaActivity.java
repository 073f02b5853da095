/*
 * Runs a two-step form for applying for work areas on a task. The task picker (request 1001)
 * returns a BizRoot and its taskLevel. The region picker (request 223) opens only after a task is
 * chosen, is limited to that level, and returns a list whose ids are joined into areaIds.
 * Submitting checks the shown text, calls regTaskZyq on a background thread and reports the result
 * on the UI thread, closing the screen on success. Choosing a new task clears any areas already
 * picked.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.regist.RegionBean;
import com.garralin.cloudquery_leader.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.List;

public class ApplyAreaActivity extends Activity {

    private ProgressDialog progressDialog;
    /**
     * Filled by regTaskZyq on the worker thread and read on the UI thread afterwards. It is
     * cleared before each submission so messages do not pile up.
     */
    private StringBuffer resultMessage = new StringBuffer();


    private SurveyApp surveyApp;

    private BizRoot bizRoot;
    private RegionBean region;
    /**
     * Comma-separated region ids, or null when nothing is selected.
     */
    private String areaIds;
    /**
     * Kept as text from the task picker. It is parsed with Integer.parseInt when the region picker
     * opens, so it must hold a decimal integer by then.
     */
    private String taskLevel;


    private View backButton;
    private TextView titleView;

    private TextView taskNameView;
    private TextView areaNameView;
    private View okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_area);
        surveyApp = ((SurveyApp) getApplication());
        initViews();
    }


    private void initViews() {
        backButton = findViewById(R.id.bluetitle_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.bluetitle_tv);
        titleView.setText("申请作业区");

        //任务
        findViewById(R.id.choose_rwmc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ApplyAreaActivity.this, ApplyDetailAreaActivity.class);
                startActivityForResult(intent, 1001);
            }
        });
        taskNameView = (TextView) findViewById(R.id.tv_choose_rwmc);

        //作业区域
        findViewById(R.id.choose_zyq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 作业区域
                if (TextUtils.isEmpty(taskNameView.getText())) {
                    Toast.makeText(ApplyAreaActivity.this, "请先选择任务名称!", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(ApplyAreaActivity.this, RegionMultiSelectActivity.class);
                RegionBean region = new RegionBean();
                region.setId(Common.AREACODE);


                intent.putExtra("maxLevel", Integer.parseInt(taskLevel));
                // bizId is the TaskBiz id or the LownerConfigInfo lowerId, and null for any other
                // BizRoot; submitApply derives it the same way.
                intent.putExtra("bizId", bizRoot instanceof TaskBiz ? ((TaskBiz) bizRoot).getId() : bizRoot instanceof LownerConfigInfo ? ((LownerConfigInfo) bizRoot).lowerId : null);

                startActivityForResult(intent, 223);
            }
        });
        areaNameView = (TextView) findViewById(R.id.tv_choose_zyq);

        okButton = findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确定提交
                if (validateInput()) {
                    submitApply();
                }
            }
        });
    }

    //提交
    private void submitApply() {
        if (bizRoot == null) {
            Toast.makeText(ApplyAreaActivity.this, "请选择任务名称!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(areaIds)) {
            Toast.makeText(ApplyAreaActivity.this, "请选择作业区!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is created lazily and dropped after it is dismissed, so each submission gets
        // a fresh one.
        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(ApplyAreaActivity.this);
        }
        progressDialog.setTitle("请稍候");
        progressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                String bizId = bizRoot instanceof TaskBiz ? ((TaskBiz) bizRoot).getId() : bizRoot instanceof LownerConfigInfo ? ((LownerConfigInfo) bizRoot).lowerId : null;
                resultMessage.setLength(0);
                // This blocking call runs off the UI thread. Its returned flag picks the toast,
                // and the contents of resultMessage are appended to either message.
                final boolean success = surveyApp.getSurveyLogic().regTaskZyq(bizId, areaIds, resultMessage);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        // Only success closes the screen; on failure the form stays filled for
                        // another try.
                        if (success) {
                            ToastUtil.showMsgInCenterLong(ApplyAreaActivity.this, "申请作业区成功，请等待审核！" + resultMessage);
                            finish();
                        } else {
                            ToastUtil.showMsgInCenterLong(ApplyAreaActivity.this, "注册任务区失败!" + resultMessage);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled pickers change nothing, since only RESULT_OK is handled.
        if (resultCode == android.app.Activity.RESULT_OK) {
            if (requestCode == 1001) {
                bizRoot = (BizRoot) data.getSerializableExtra("bizRoot");
                taskLevel = data.getStringExtra("taskLevel");
                // A new task resets the area choice, because the allowed areas depend on the task
                // and its level.
                areaIds = null;
                areaNameView.setText("");
                if (bizRoot instanceof TaskBiz) {
                    taskNameView.setText(((TaskBiz) bizRoot).getName());
                } else if (bizRoot instanceof LownerConfigInfo) {
                    taskNameView.setText(((LownerConfigInfo) bizRoot).configTaskName);
                } else {
                    return;
                }
            } else if (requestCode == 1002) {
                region = (RegionBean) data.getSerializableExtra("region");
                areaNameView.setText(region.getName());
            } else if (requestCode == 223) {
                List<RegionBean> regionList = (List<RegionBean>) data.getExtras().getSerializable("regionList");
                String ids = null;
                // Names and ids are joined with commas and the trailing comma is removed, so
                // regions with ids 11 and 12 give areaIds "11,12". An empty or missing list leaves
                // areaIds null, which blocks submission.
                if (regionList != null && regionList.size() > 0) {
                    StringBuilder namesb = new StringBuilder();
                    StringBuilder idsb = new StringBuilder();
                    for (RegionBean regionBean : regionList) {
                        namesb.append(regionBean.getName());
                        namesb.append(",");

                        idsb.append(regionBean.getId());
                        idsb.append(",");
                    }
                    namesb.deleteCharAt(namesb.length() - 1);
                    idsb.deleteCharAt(idsb.length() - 1);
                    areaNameView.setText(namesb);

                    ids = idsb.toString();
                } else {
                    areaNameView.setText("");
                }

                areaIds = ids;
            }
        }
    }



    //校验表单
    private boolean validateInput() {
        // Reports only the first missing field, checking the task before the area.
        String message=null;
        if( TextUtils.isEmpty(taskNameView.getText())){
            message="请选择任务名称!";
        }else if( TextUtils.isEmpty(areaNameView.getText())){
            message="请选择作业区!";
        }

        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
