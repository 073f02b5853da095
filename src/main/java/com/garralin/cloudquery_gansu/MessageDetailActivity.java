/*
 * Shows one message passed in the launching intent: its title as the screen title, its time, a
 * type icon and scrollable content. A background thread then writes a false status for the
 * message's id to the user database.
 */
package com.garralin.cloudquery_gansu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.app.PubDef;
import com.garralin.cloudquery_gansu.app.UserDbManager;

public class MessageDetailActivity extends BaseActivity {

    private TextView contentView;
    private TextView timeView;
    private ImageView typeIconView;
    private PubDef.GwMessage message;
	private StringBuffer errorBuffer = new StringBuffer();

    /**
     * Packs the message as a Serializable under "message", the key onCreate reads back.
     */
    public static void start2(Context context, PubDef.GwMessage message) {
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
        message = (PubDef.GwMessage) getIntent().getExtras().getSerializable("message");
        setTitle(message.title);
        timeView = (TextView) findViewById(R.id.activity_message_detail_tv_time);
        typeIconView = (ImageView) findViewById(R.id.activity_message_detail_iv);
        contentView = (TextView) findViewById(R.id.activity_message_detail_tv_content);
        // Lets long content scroll inside the text view.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        timeView.setText(message.time);
        // Types 1 and 4 pick their icons; any other type keeps whatever image the layout sets.
        switch (message.type) {
            case 1:
                typeIconView.setImageResource(R.drawable.icon_message_mass);
                break;
            case 4:
                typeIconView.setImageResource(R.drawable.icon_message_single);
        }
        contentView.setText(message.content);
        // Runs the database write off the UI thread; any error goes only into errorBuffer and is
        // not shown.
        new Thread() {
            @Override
            public void run() {

                UserDbManager.getInstance(m_Activity).setMessageStatus(message.id, false, errorBuffer);
            }
        }.start();

    }
}
