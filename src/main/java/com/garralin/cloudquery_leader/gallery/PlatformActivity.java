/*
 * Share panel screen that registers itself with ActivityCollector while alive and removes itself
 * on destroy. onCreate binds the views before wiring listeners, because the listeners read the
 * view fields that bindViews fills in. The back arrow and the cancel text both just close the
 * screen, while the share-circle row opens ShareActivity.
 */
package com.garralin.cloudquery_leader.gallery;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.workmate.ShareActivity;

public class PlatformActivity extends Activity {

    /**
     * Kept so the anonymous listener can hand this activity to ShareActivity.start instead of the
     * listener itself.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_platform);
        ActivityCollector.addActivity(this);
        context= this;
        bindViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate so the collector never keeps a destroyed
        // screen.
        ActivityCollector.removeActivity(this);
    }


    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareCircleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 4 and a null extra to ShareActivity.start with this screen as the
                // context.
                ShareActivity.start(context,4,null);
            }
        });
    }


    private View backButton;
    private TextView shareButton;
    private View shareCircleLayout;
    private ImageView friendCircleIcon;
    private TextView cancelText;

    private void bindViews() {
        // Each lookup here must succeed for setListeners to work, since backButton, cancelText and
        // shareCircleLayout are used without null checks.
        backButton = findViewById(R.id.title_back);
        shareButton = (TextView) findViewById(R.id.btn_share);
        shareCircleLayout = findViewById(R.id.ly_share_circle);
        friendCircleIcon = (ImageView) findViewById(R.id.iv_friend_circle);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        new RadioButton(this);
    }
}
