/*
 * A menu screen with two entries: one opens OfflineLayerActivity to manage layer downloads, the
 * other opens OfflineMapActivity.
 */
package com.garralin.cloudquery_leader.offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;

public class OfflineListActivity extends BaseActivity {

    private View mapButton;
    private View layerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.garralin.cloudquery_gansu.R.layout.activity_offline_list);
        setTitle("地图管理");
        layerButton = findViewById(com.garralin.cloudquery_gansu.R.id.view_offline_layer);
        mapButton = findViewById(com.garralin.cloudquery_gansu.R.id.view_offline_map);
        // Each entry starts its activity on top of this one without finishing it, so pressing back
        // returns to this menu.
        layerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OfflineListActivity.this, OfflineLayerActivity.class));
            }
        });
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OfflineListActivity.this, OfflineMapActivity.class));
            }
        });
    }
}
