/*
 * Shows one message handed over by MessageActivity, with its title, time, a type icon and
 * scrollable content. It then marks the message as read in the local database on a background
 * thread.
 */
package com.garralin.cloudquery_leader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef.GwMessage;
import com.garralin.cloudquery_leader.app.UserDbManager;

public class MessageDetailActivity extends BaseActivity {

    private ImageView typeIcon;

    private TextView timeView;

    private TextView contentView;

    private GwMessage message;

    private StringBuffer errorMsg = new StringBuffer();

    /**
     * The message travels as a Serializable extra under "message"; onCreate reads it back from
     * getExtras() and requires it to be present.
     */
    public static void start(Context context, GwMessage message) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        message = (GwMessage) bundle.getSerializable("message");
        setTitle(message.title);

        timeView = (TextView) findViewById(R.id.activity_message_detail_tv_time);
        typeIcon = (ImageView) findViewById(R.id.activity_message_detail_iv);
        contentView = (TextView) findViewById(R.id.activity_message_detail_tv_content);
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        timeView.setText(message.time);

        // Types 1 and 4 get their own icons; any other type keeps the image the layout sets.
        if(message.type == 1) {
            typeIcon.setImageResource(R.drawable.icon_message_mass);
        }else if(message.type == 4){
            typeIcon.setImageResource(R.drawable.icon_message_single);
        }

        contentView.setText(message.content);

        // Mark the message as read
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Runs off the UI thread; false is the same not-new state that MessageActivity
                // sets in memory, and neither the return value nor errorMsg is checked.
                UserDbManager.getInstance(m_Activity).setMessageStatus(message.id, false, errorMsg);
            }
        };
        thread.start();
    }
}
