/*
 * Switches one boolean preference, "task_visible_all" in the "user" store, between two rows. Each
 * tap writes the value, and refreshCheckState reads it back to show the yes icon on one row and
 * the no icon on the other.
 */
package com.garralin.cloudquery_leader;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;

public class TaskVisibleSettingActivity extends BaseActivity {

    private View allView;
    private View hasDataView;

    private ImageView allCheck;
    private ImageView hasDataCheck;

    private void refreshCheckState() {
        // Defaults to true when nothing is stored, so the first row starts checked. The Boolean
        // cast matches the true or false values the two listeners save.
        boolean checked = (Boolean) SharedPrefrencesUtil.getData(mContext, "user", "task_visible_all", Boolean.TRUE);
        if (checked) {
            allCheck.setImageResource(R.drawable.icon_select_yes);
            hasDataCheck.setImageResource(R.drawable.icon_select_no);
        } else {
            allCheck.setImageResource(R.drawable.icon_select_no);
            hasDataCheck.setImageResource(R.drawable.icon_select_yes);
        }
    }

    private void initView() {
        allView = (View) findViewById(R.id.view_all);
        hasDataView = (View) findViewById(R.id.view_has_data);

        allCheck = (ImageView) findViewById(R.id.iv_all);
        hasDataCheck = (ImageView) findViewById(R.id.iv_has_data);

        // Runs before the listeners are attached, so the icons show the stored value as soon as
        // the screen opens.
        refreshCheckState();
        allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icons are redrawn from the stored value, not from the tap, so the screen
                // always reflects what was saved.
                SharedPrefrencesUtil.saveData(mContext, "user", "task_visible_all", true);
                refreshCheckState();
            }
        });
        hasDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefrencesUtil.saveData(mContext, "user", "task_visible_all", false);
                refreshCheckState();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_visible_setting);
        setTitle("任务配置");
        initView();

    }
}
