/*
 * Shows a single-choice list and returns the tapped entry. names holds what is shown and values
 * what is returned, in the same order, so one list position indexes both. For provinces, each
 * name's code is looked up in the local database, making each value "name#code". For work types,
 * both lists are the names handed in.
 */
package com.garralin.cloudquery_leader.regist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One choice from a list, for the registration screen. "type" "1": the provinces of the area
 * table, returned under "province" as "name#code"; "type" "2": the names handed in under "data",
 * returned under "work". "choice" is the current choice, shown checked.
 */
public class ChoiceProvinceActivity extends Activity {
    /**
     * The strings to return, one per list row, in the same order as the names shown.
     */
    private final List<String> values = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_province);
        final boolean isProvince = "1".equals(getIntent().getStringExtra("type"));
        ((TextView) findViewById(R.id.tv_title)).setText(isProvince ? "选择省份" : "选择工作类型");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<String> names = new ArrayList<>();
        if (isProvince) {
            StringBuffer error = new StringBuffer();
            // A failed read shows its error but still opens the list with whatever names it read.
            if (!UserDbManager.getInstance(this).getListProvince(names, error)) {
                ToastUtil.showMsg(this, error.toString());
            }
            for (String name : names) {
                StringBuffer code = new StringBuffer();
                // One lookup per province; the error buffer is shared with the list read above.
                UserDbManager.getInstance(this).getProCodeByProName(name, code, error);
                values.add(name + "#" + code);
            }
        } else {
            List<String> given = (List<String>) getIntent().getSerializableExtra("data");
            if (given != null) {
                names.addAll(given);
                values.addAll(given);
            }
        }
        ListView list = findViewById(R.id.lv_choice);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // The current choice is matched against values, so a province must be given as "name#code"
        // to be shown checked.
        int current = values.indexOf(getIntent().getStringExtra("choice"));
        if (current >= 0) {
            list.setItemChecked(current, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The result key follows the type: "province" or "work".
                data.putExtra(isProvince ? "province" : "work", values.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
