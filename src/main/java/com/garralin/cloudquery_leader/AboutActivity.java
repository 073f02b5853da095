/*
 * Shows the app's icon, name and about details, and shows the co-construction line and its divider
 * only for users that Common.isJilinUser accepts. Tapping the version row opens VersionActivity,
 * and tapping the web address copies its text to the clipboard. A receiver for the "region.change"
 * broadcast is registered in onCreate and removed in onDestroy. It refreshes that visibility at
 * once when the screen is resumed, and otherwise leaves a pending flag that onResume applies.
 */
package com.garralin.cloudquery_leader;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.util.AppInfoUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

public class AboutActivity extends BaseActivity {

    private ImageView appIconView;
    private TextView appNameView;
    private TextView copyrightView;
    private TextView coconstructionView;
    private View coconstructionDivider;
    private TextView supportView;
    private View versionView;

    private TextView webUrlView;

    private AboutActivity.RegionChangeReceiver regionReceiver;
    /**
     * True between onResume and onPause, so the receiver knows whether it can refresh now.
     */
    private boolean resumed = false;
    /**
     * Set by a region change that arrives while the screen is paused; several such broadcasts
     * collapse into one refresh.
     */
    private boolean pendingRefresh = false;

    private void initBroadcast() {
        regionReceiver = new AboutActivity.RegionChangeReceiver();
        IntentFilter intentFilter = new IntentFilter("region.change");
        mContext.registerReceiver(regionReceiver, intentFilter);
    }

    private void unregisterRegionReceiver() {
        // The null check makes repeat calls harmless, and clearing the field stops a second
        // unregister.
        if (regionReceiver != null) {
            unregisterReceiver(regionReceiver);
            regionReceiver = null;
        }
    }

    private void updateJilinVisibility() {
        // Uses GONE rather than INVISIBLE, so hidden rows take no layout space.
        int visibility = Common.isJilinUser(mContext) ? View.VISIBLE : View.GONE;
        coconstructionView.setVisibility(visibility);
        coconstructionDivider.setVisibility(visibility);
    }

    private void initUI() {
        appIconView = (ImageView) findViewById(R.id.activity_about_app_iv);
        appNameView = (TextView) findViewById(R.id.activity_about_app_name);
        copyrightView = (TextView) findViewById(R.id.activity_about_copyright_tv);
        coconstructionView = (TextView) findViewById(R.id.activity_about_coconstruction_tv);
        coconstructionDivider = findViewById(R.id.activity_about_coconstruction_divider);
        supportView = (TextView) findViewById(R.id.activity_about_support_tv);
        versionView = findViewById(R.id.activity_about_version);

        webUrlView = (TextView)findViewById(R.id.activity_about_weburl_tv);

        try {
            appIconView.setImageDrawable(AppInfoUtil.getAppIcon(this));
        } catch (Exception ex) {
            // Falls back to the launcher icon when the app info lookup throws; the name below
            // falls back to empty text the same way.
            appIconView.setImageResource(R.drawable.ic_launcher);
        }

        try {
            appNameView.setText(AppInfoUtil.getAppName(this));
        } catch (Exception ex) {
            appNameView.setText("");
        }

        updateJilinVisibility();

        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, VersionActivity.class));
            }
        });

        webUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拷贝站点地址
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(CLIPBOARD_SERVICE);
                // Copies the view's current text as a plain-text clip with no label.
                ClipData clip = ClipData.newPlainText(null, webUrlView.getText());
                clipboard.setPrimaryClip(clip);

                ToastUtil.showMsg(mContext, "已将地址复制到粘贴板");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(getResources().getText(R.string.str_about));

        initUI();
        initBroadcast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterRegionReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Applies a region change that was received while the screen was not resumed.
        if (pendingRefresh) {
            updateJilinVisibility();
            pendingRefresh = false;
        }
    }

    private class RegionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the refresh first, then clears the mark only if the refresh could be done
            // immediately.
            pendingRefresh = true;
            if (resumed) {
                updateJilinVisibility();
                pendingRefresh = false;
            }
        }
    }

}
