/*
 * Shows the profile of a UserDetail passed in the "user" intent extra: name, work unit, user type,
 * role names, provinces and problem types. onCreate must read the extra and run initViews before
 * bindUser, which writes into the views that initViews looks up. bindUser picks the head image and
 * which optional rows are visible from the user type label. When no user was passed, the layout's
 * defaults stay untouched.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.entity.UserDetail;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.StringUtil;

import com.garralin.cloudquery_leader.util.PinyinUtil;

public class UserDetailActivity extends Activity {

    private View backButton;//返回按钮
    private TextView usernameView;//用户姓名
    private TextView typeText;

    private ImageView headImage;
    private TextView nameText;

    private TextView institutionText;
    /**
     * Role-name row and its divider, hidden together when there are neither type tags nor role
     * names.
     */
    private View yhlbLayout;
    private View yhlbDivider;
    private TextView yhlbText;
    /**
     * Province row, its text and its divider; shown for type-1 users and for type-2 users whose
     * role names lack 国家.
     */
    private LinearLayout provinceLayout;
    private TextView provinceText;
    private LinearLayout provinceDivider;
    /**
     * Problem-type row, text and divider, shown only for type-2 users.
     */
    private LinearLayout ywlxLayout;
    private TextView ywlxText;
    private LinearLayout ywlxDivider;
    private UserDetail user;

    private void initViews() {
        backButton = findViewById(R.id.user_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headImage = findViewById(R.id.user_head_img);
        usernameView = findViewById(R.id.user_username);
        nameText = findViewById(R.id.activity_personinfo_username);
        typeText = findViewById(R.id.activity_personinfo_usertype);
        yhlbText = findViewById(R.id.activity_personinfo_yhlb);
        yhlbLayout = findViewById(R.id.activity_user_detail_yhlb);
        yhlbDivider = findViewById(R.id.activity_user_detail_yhlb_divider);
        provinceLayout = findViewById(R.id.activity_personinfo_province);
        provinceText = findViewById(R.id.activity_personinfo_province_tv);
        provinceDivider = findViewById(R.id.activity_personinfo_province_divider);
        ywlxLayout = findViewById(R.id.activity_personinfo_ywlx);
        ywlxText = findViewById(R.id.activity_personinfo_ywlx_tv);
        ywlxDivider = findViewById(R.id.activity_personinfo_ywlx_divider);
        institutionText = findViewById(R.id.activity_personinfo_institution);
    }

    private void bindUser() {
        if(user != null) {
            nameText.setText(user.getName());
            usernameView.setText(user.getName());
            institutionText.setText(user.getGzdw());

            // Provinces are joined with commas into one string here, but it is written out only
            // when control reaches the end of this block.
            String provinceValue = PinyinUtil.join(user.getSjsf(),",");
            String ywlxValue = StringUtil.getString(user.getProblemTypeNames(), "null", "");
            String userTypeValue = StringUtil.getString(user.getTags(), "null", "");
            String yhlxLbValue = StringUtil.getString(user.getRoleNames(), "null", "");

            // With neither type tags nor role names the account is labelled as a web-side
            // administrator and the role row is hidden.
            if (TextUtils.isEmpty(userTypeValue) && TextUtils.isEmpty(yhlxLbValue)) {
                typeText.setText("web端管理员");
                yhlbLayout.setVisibility(View.GONE);
                yhlbDivider.setVisibility(View.GONE);
            } else {
                typeText.setText(userTypeValue);
                yhlbText.setText(yhlxLbValue);
                yhlbLayout.setVisibility(View.VISIBLE);
                yhlbDivider.setVisibility(View.VISIBLE);
            }

            // The type label is matched against the names PubDef gives for codes 1 and 2; any
            // other label hides both optional rows and returns before the province text is set.
            if (userTypeValue.equals(PubDef.UserType.getStrFromCode(1))) {
                Glide.with(this).load(R.drawable.user_pic).into(headImage);
                provinceLayout.setVisibility(View.VISIBLE);
                provinceDivider.setVisibility(View.VISIBLE);
                ywlxLayout.setVisibility(View.GONE);
                ywlxDivider.setVisibility(View.GONE);
            } else if (userTypeValue.equals(PubDef.UserType.getStrFromCode(2))) {
                Glide.with(this).load(R.drawable.expert_head_img).into(headImage);
                ywlxLayout.setVisibility(View.VISIBLE);
                ywlxDivider.setVisibility(View.VISIBLE);
                ywlxText.setText(ywlxValue);
                // A type-2 user whose role names contain 国家 loses the province row and returns
                // early, so provinceText keeps whatever the layout gave it.
                if (yhlxLbValue.contains("国家")) {
                    provinceLayout.setVisibility(View.GONE);
                    provinceDivider.setVisibility(View.GONE);
                    return;
                } else {
                    provinceLayout.setVisibility(View.VISIBLE);
                    provinceDivider.setVisibility(View.VISIBLE);
                }
            } else {
                provinceLayout.setVisibility(View.GONE);
                provinceDivider.setVisibility(View.GONE);
                ywlxLayout.setVisibility(View.GONE);
                ywlxDivider.setVisibility(View.GONE);
                return;
            }
            // Reached only for a type-1 user or a type-2 user without 国家 in the roles, the two
            // cases where the province row is visible.
            provinceText.setText(provinceValue);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_user_detail);
        user = (UserDetail) getIntent().getSerializableExtra("user");
        initViews();
        bindUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
