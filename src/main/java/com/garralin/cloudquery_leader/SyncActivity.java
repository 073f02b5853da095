/*
 * Settings screen that shows one of three option sections, chosen by the "BUNDLE_TYPE" extra that
 * launch puts on the intent: 1 shows the snap section, 2 the login section and 3 the task-sync
 * section. Each option row stores a numeric code in selectedType, and highlightSelected lights
 * exactly that row's check icon. The codes are unique across sections (1–2 snap, 3–5 login, 8–9
 * task), so one switch serves all of them. The confirm button writes the code to the "user"
 * preferences under the visible section's key and closes the screen.
 */
package com.garralin.cloudquery_leader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;

/**
 * 同步设置页面
 */
public class SyncActivity extends BaseActivity {

    /**
     * The section selector, read in onCreate with a default of 1. It also picks the preference key
     * that confirm writes to.
     */
    private int syncType;
    /**
     * Stays 0 until a row is tapped, and confirm treats 0 as "nothing chosen". Each row listener
     * sets a different non-zero code.
     */
    private int selectedType;
    private View snapLayout;//云调查同步部分布局
    private View snapListLayout;
    private ImageView snapListCheck;
    private View snapAllLayout;
    private ImageView snapAllCheck;
    private View loginLayout;//登录部分布局
    private View mapLayout;//登录直接进入地图
    private ImageView mapCheck;
    private View taskLayout;//登录直接进入任务
    private ImageView taskCheck;
    private View lastLayout;//登录直接进入上次登录页面
    private ImageView lastCheck;
    private View taskAllLayout;
    private ImageView taskAllCheck;
    private View mediaLayout;
    private ImageView mediaCheck;
    private View taskSettingLayout;//任务同步部分布局
    private Button confirmButton;//确定

    private void initViews() {
        snapLayout = findViewById(R.id.ly_snap);
        snapListLayout = findViewById(R.id.ly_sync_snap_list);
        snapListCheck = (ImageView) findViewById(R.id.iv_sync_snap_list);
        snapAllLayout = findViewById(R.id.ly_sync_snap_all);
        snapAllCheck = (ImageView) findViewById(R.id.iv_sync_snap_all);

        loginLayout = findViewById(R.id.ly_login);
        mapLayout = findViewById(R.id.ly_to_map);
        mapCheck = (ImageView) findViewById(R.id.iv_to_map);
        taskLayout = findViewById(R.id.ly_to_task);
        taskCheck = (ImageView) findViewById(R.id.iv_to_task);
        lastLayout = findViewById(R.id.ly_to_last);
        lastCheck = (ImageView) findViewById(R.id.iv_to_last);

        taskSettingLayout = findViewById(R.id.ly_task);
        taskAllLayout = findViewById(R.id.ly_sync_task_all);
        taskAllCheck = (ImageView) findViewById(R.id.iv_sync_task_all);
        mediaLayout = findViewById(R.id.ly_sync_task_media);
        mediaCheck = (ImageView) findViewById(R.id.iv_sync_task_media);

        confirmButton = (Button) findViewById(R.id.btn_confirm);

        // The three branches show exactly one section and hide the other two, so rows of another
        // section cannot be tapped.
        if (syncType == 1) {
            snapLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            taskSettingLayout.setVisibility(View.GONE);
            setTitle("云调查同步设置");
            // Shows the stored choice when the screen opens, defaulting to code 1. The Integer
            // cast matches confirm, which stores Integer.valueOf(selectedType).
            Integer snapType = (Integer) SharedPrefrencesUtil.getData(mContext, "user",
                    "SP_SNAP", 1);
            highlightSelected(snapType);
        } else if (syncType == 2) {
            snapLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            taskSettingLayout.setVisibility(View.GONE);
            setTitle("登录设置");
            // Defaults to code 3, the map row, when no login choice is stored yet.
            Integer loginType = (Integer) SharedPrefrencesUtil.getData(mContext, "user",
                    "SP_LOGIN", 3);
            highlightSelected(loginType);
        } else if (syncType == 3) {
            snapLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
            taskSettingLayout.setVisibility(View.VISIBLE);
            setTitle("任务同步设置");
        }
    }

    /**
     * Clears all seven icons first, so at most one is lit afterwards. For example, type 4 lights
     * only taskCheck. Codes with no case, such as 0, 6 or 7, leave every icon cleared.
     */
    private void highlightSelected(int type) {
        snapListCheck.setSelected(false);
        snapAllCheck.setSelected(false);
        mapCheck.setSelected(false);
        taskCheck.setSelected(false);
        lastCheck.setSelected(false);
        taskAllCheck.setSelected(false);
        mediaCheck.setSelected(false);

        switch (type) {
            case 1:
                snapListCheck.setSelected(true);
                break;
            case 2:
                snapAllCheck.setSelected(true);
                break;
            case 3:
                mapCheck.setSelected(true);
                break;
            case 4:
                taskCheck.setSelected(true);
                break;
            case 5:
                lastCheck.setSelected(true);
                break;
            case 8:
                taskAllCheck.setSelected(true);
                break;
            case 9:
                mediaCheck.setSelected(true);
                break;
        }
    }

    private void initClick() {
        // Each row listener only records its code and repaints the icons. Nothing is persisted
        // until the confirm button is pressed.
        snapListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 1;
                highlightSelected(selectedType);
            }
        });
        snapAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 2;
                highlightSelected(selectedType);
            }
        });
        mapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 3;
                highlightSelected(selectedType);
            }
        });
        taskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 4;
                highlightSelected(selectedType);
            }
        });
        lastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 5;
                highlightSelected(selectedType);
            }
        });
        taskAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 8;
                highlightSelected(selectedType);
            }
        });
        mediaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = 9;
                highlightSelected(selectedType);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the tapped option under the key of the current section, then closes.
                // With no option tapped or a syncType outside 1-3 it only closes.
                if (selectedType == 0) {
                    // keep the stored choice
                } else if (syncType == 1) {
                    SharedPrefrencesUtil.saveData(mContext, "user", "SP_SNAP", Integer.valueOf(selectedType));
                } else if (syncType == 2) {
                    SharedPrefrencesUtil.saveData(mContext, "user", "SP_LOGIN", Integer.valueOf(selectedType));
                } else if (syncType == 3) {
                    SharedPrefrencesUtil.saveData(mContext, "user", "SP_TASK_SYN", Integer.valueOf(selectedType));
                }
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        // Must be read before initViews, which uses it to pick the visible section and title.
        syncType = getIntent().getIntExtra("BUNDLE_TYPE", 1);
        initViews();
        // initClick runs after initViews because it attaches listeners to the views found there.
        initClick();
    }

    /**
     * Entry point for the screen. type becomes syncType, and only 1, 2 and 3 show a section.
     */
    public static void launch(Context mContext, int type) {
        Intent intent = new Intent(mContext, SyncActivity.class);
        intent.putExtra("BUNDLE_TYPE", type);
        mContext.startActivity(intent);
    }
}
