/*
 * Shows a small prompt for a pushed message whose kind and text arrive in the "state" intent extra
 * as fields joined by '#', with the action code first. Plain text and area apply or revoke
 * messages get a single acknowledge button that just closes. Every other action gets a two-button
 * prompt whose wording depends on the action, and whose buttons close the prompt and may open
 * DataLoadActivity or MessageActivity. The activity registers with ActivityCollector on create and
 * unregisters on destroy.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.message.MessageActivity;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.wyjz.activity.DataLoadActivity;

public class UpdateTaskActivity extends Activity {
    private SurveyApp surveyApp;
    private String action;
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_update_task);
        // Tapping outside the window does not close it, so the prompt ends only through its
        // buttons or the back key.
        setFinishOnTouchOutside(false);
        surveyApp = (SurveyApp) getApplication();

        final TextView tvAtOnce = findViewById(R.id.bt_at_once);
        TextView tvLaterOn = findViewById(R.id.bt_later_on);
        TextView tvContent = findViewById(R.id.tv_content);
        View vv = findViewById(R.id.vv);
        String stateStr = getIntent().getStringExtra("state");
        // For the text-like actions splits[1] is the message itself; for the other actions the
        // optional second and third fields supply the name shown in brackets.
        String[] splits = stateStr.split("#");
        action = splits[0];

        // Action codes are compared as text, so each constant is turned into a string with
        // String.valueOf before matching the first field.
        if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_TEXT)) || action.equals(String.valueOf(PubDef.MessageAction.ACTION_APPLY_AREA))
                || action.equals(String.valueOf(PubDef.MessageAction.ACTION_REVOKE_AREA))) {
            tvContent.setText(splits[1]);
            tvAtOnce.setVisibility(View.VISIBLE);
            tvLaterOn.setVisibility(View.GONE);
            vv.setVisibility(View.GONE);
            tvAtOnce.setText("我知道了");

            tvAtOnce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {

            String tdmc = "";
            // The bracketed name is taken only when exactly three fields exist, the third winning
            // when non-empty, else the second. For "x#Plan#Alias" it is Alias; for "x#Plan#" split
            // drops the trailing empty field, the length is 2 and the name stays empty.
            if (splits.length == 3) {
                tdmc = splits[1];
                String mcStr = splits[2];
                if (!TextUtils.isEmpty(mcStr)) {
                    tdmc = mcStr;
                } else if (TextUtils.isEmpty(tdmc)) {
                    tdmc = "";
                }
            }

            if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_ASSIGN))) {
                //新任务
                tvContent.setText("您有新的任务已下发\n" + "【" + tdmc + "】");
                tvAtOnce.setText("去加载");
                tvLaterOn.setText("查看");

            } else if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_REPROOF))) {
                //重新举证
                tvContent.setText("您有重新举证的任务，是否查看？\n" + "【" + tdmc + "】");
                tvAtOnce.setText("查看");
                tvLaterOn.setText("忽略");

            } else if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_REVOKE))) {
                //撤销
                tvContent.setText("您有撤销的任务，是否查看？\n" + "【" + tdmc + "】");
                tvAtOnce.setText("查看");
                tvLaterOn.setText("忽略");

            } else if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_AFTER_SUBMIT))) {
                //部分成果上传失败
                tvContent.setText("您有部分成果数据尚未上传成功，请重新上传！\n" + "【" + tdmc + "】");
                tvAtOnce.setText("查看");
                tvLaterOn.setText("忽略");

            } else if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_MISSION_DEL))) {
                tvContent.setText("部分图斑已删除，是否查看？\n" + "【" + tdmc + "】");
                tvAtOnce.setText("查看");
                tvLaterOn.setText("忽略");

            } else if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_TASK_DEL))) {
                tvContent.setText("任务删除通知，是否查看？");
                tvAtOnce.setText("查看");
                tvLaterOn.setText("忽略");
            } else if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_CLOUD_NEW))) {

                tvContent.setText("您有新的云查询结果");
                tvAtOnce.setText("查看");
                tvLaterOn.setText("忽略");

            } else {
                tvAtOnce.setText("查看");
                tvLaterOn.setText("忽略");
            }

            tvAtOnce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish() only marks this prompt to close; the code below still runs and
                    // starts the next screen. A new-task message leads to DataLoadActivity, every
                    // other action to MessageActivity.
                    finish();
                    Intent intent;
                    if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_ASSIGN))) {
                        intent = new Intent(UpdateTaskActivity.this, DataLoadActivity.class);
                    } else {
                        intent = new Intent(UpdateTaskActivity.this, MessageActivity.class);
                    }

                    startActivity(intent);
                }
            });

            tvLaterOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a new task the second button opens MessageActivity; for every other
                    // action it just closes the prompt.
                    finish();
                    if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_ASSIGN))) {
                        Intent intent = new Intent(UpdateTaskActivity.this, MessageActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addActivity registration made in onCreate.
        ActivityCollector.removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates unchanged, so the back key keeps its default behaviour of closing the prompt.
        return super.onKeyDown(keyCode, event);
    }

}
