/*
 * Shows four fixed on-site status choices in a vertical list and hands the tapped one back to the
 * caller before closing. The caller's "sdxz" and "request_code" extras are read in onCreate before
 * initData runs, because initData uses the previous choice to pre-mark an item and needs the
 * RecyclerView already set up to attach its adapter.
 */
package com.garralin.cloudquery_leader.gallery;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.picker.SnapTypeAdapter;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.gallery.bean.SdxzBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择实地现状
 */
public class ChooseSdxzActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Taken from the "request_code" extra, or -1 when the caller sent none; it is only echoed back
     * in the broadcast path.
     */
    private int requestCode;

    private List<SdxzBean> sdxzList = new ArrayList<>();
    private SnapTypeAdapter sdxzAdapter;
    /**
     * Name of the earlier choice; null or empty leaves every item unselected.
     */
    private String sdxzName;

    private void initData() {
        // Cleared first so calling initData again does not pile up duplicate entries.
        sdxzList.clear();
        SdxzBean bgct = new SdxzBean("别墅",false);
        SdxzBean tzfw = new SdxzBean("农民自建房",false);
        SdxzBean gdbg = new SdxzBean("其他非别墅",false);
        SdxzBean sdcm2 = new SdxzBean("其他",false);

        sdxzList.add(bgct);
        sdxzList.add(tzfw);
        sdxzList.add(gdbg);
        sdxzList.add(sdcm2);

        //已选的sdxz标记为选中
        if(!TextUtils.isEmpty(sdxzName)){
            for(SdxzBean sdxzBean: sdxzList){
                // Exact, case-sensitive match on the display text; a name outside these four marks
                // nothing, and since the names are distinct at most one item ends up selected.
                if(sdxzBean.getName().equals(sdxzName)){
                    sdxzBean.setSel(true);
                }
            }
        }
        sdxzAdapter = new SnapTypeAdapter(sdxzList);
        sdxzAdapter.setOnItemClickListener(new SnapTypeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Every flag is reset before the tapped one is set, so the list stays
                // single-select.
                for(SdxzBean sdxzBean : sdxzList){
                    sdxzBean.setSel(false);

                }
                sdxzList.get(pos).setSel(true);
                sdxzAdapter.notifyDataSetChanged();
                // On API 21 and below, the choice goes out as a broadcast with the action
                // "com.leader.activity_for_result", and the caller must listen for that action. On
                // newer versions, only setResult is used and no request code is sent.
                if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP){
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.leader.activity_for_result");
                    broadIntent.putExtra("sdxz",sdxzList.get(pos).getName());
                    broadIntent.putExtra("result_code",RESULT_OK);
                    broadIntent.putExtra("request_code",requestCode);
                    sendBroadcast(broadIntent);
                }else{
                    Intent broadIntent = new Intent();
                    broadIntent.putExtra("sdxz",sdxzList.get(pos).getName());
                    setResult(RESULT_OK,broadIntent);
                }

                // The screen closes straight after the choice is reported, so one tap both selects
                // and returns.
                finish();
            }
        });
        recyclerView.setAdapter(sdxzAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_sdxz);
        setTitle("实地现状");
        recyclerView = (RecyclerView) findViewById(R.id.activity_choose_sdxz_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        sdxzName = getIntent().getStringExtra("sdxz");
        requestCode = getIntent().getIntExtra("request_code", -1);
        initData();
    }
}
