/*
 * Lists the areas held by the app, and tapping one returns it to the caller along with the fromTag
 * the caller passed in. fromTag also picks the title: FROM_EXPORT gives an export prompt, any
 * other value an empty title.
 */
package com.garralin.cloudquery_leader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;

import app.widget.AreaAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 切换区域
 */
public class SwitchAreaActivity extends BaseActivity
{
    private ListView listView;
    private List<PubDef.AreaEntity> areas = new ArrayList<>();
    private AreaAdapter areaAdapter;
    public static int FROM_EXPORT = 1;
    public static int FROM_OTHER = 2;
    private int fromTag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_area);
        // fromTag is read before initView because the title depends on it; it is 0 when the extra
        // is missing.
        fromTag = getIntent().getIntExtra("fromTag", 0);
        initView();
        initData();
    }


    private void initData()
    {
        // areas is replaced by the app's list, so position indexes match the adapter's rows.
        areas = app.getAreaList();
        areaAdapter = new AreaAdapter(areas);
        listView.setAdapter(areaAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The cast means each AreaEntity must be Serializable at run time, or it throws
                // ClassCastException.
                bundle.putSerializable("area", (Serializable) areas.get(position));
                // fromTag goes back unchanged so the caller can tell which flow asked for the
                // area.
                bundle.putInt("fromTag", fromTag);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initView()
    {
        setTitle(fromTag == FROM_EXPORT ? "请选择导出区域" : "");
        listView = (ListView) findViewById(R.id.activity_switcharea_lv);
    }
}
