/*
 * Shows one cloud error report taken from the application object: the asker, the time, the phone
 * model and Android version, the description and type, the linked records, the attached pictures
 * and the reply. onCreate reads the entity, initView looks up and configures the views, and
 * initData fills them before calling showCloudNums, showPics and showAnswers. initView must run
 * first because every fill step writes into the view fields it sets.
 */
package com.garralin.cloudquery_leader.help;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.PicShowActivity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.entity.AnswerName;
import com.garralin.cloudquery_leader.help.bean.Answer;
import com.garralin.cloudquery_leader.help.bean.CloudErrorEntity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 云端问题详情页面
 *
 */

public class CloudErrorDetailActivity extends BaseActivity {
    private ImageView askerIcon;
    private TextView askerName, askTime, phoneModel, androidVersion, askDesc, askType;
    private RecyclerView askPicsView;
    private RecyclerView answersView;
    private View answerNoneView;
    private PhotoAdapter picAdapter;
    private AnswerListAdapter answerAdapter;
    /**
     * Set in onCreate and read by every fill method without a null check, so it must be present
     * when the screen opens.
     */
    private CloudErrorEntity cloudErrorEntity;

    /**
     * Handed to the answer adapter once; showAnswers refills this same list object, so
     * notifyDataSetChanged shows the new content.
     */
    private List<Answer> answers = new ArrayList<>();
    private TextView recordText;
    /**
     * Passed to CloudDbManager.getCloudNumsByIds on each showCloudNums call; its contents are not
     * read in this class.
     */
    private StringBuffer cloudNumsBuffer = new StringBuffer();

    //展示答案
    private void showAnswers() {
        // A report holds at most one reply text, so an empty or null reply shows the placeholder
        // view instead of the list.
        if (TextUtils.isEmpty(cloudErrorEntity.getAnswer())) {
            answerNoneView.setVisibility(View.VISIBLE);
            answersView.setVisibility(View.GONE);
        } else {
            answerNoneView.setVisibility(View.GONE);
            answersView.setVisibility(View.VISIBLE);
            answers.clear();

            // The single reply string and its time are wrapped into a one-element Answer list so
            // the list adapter can display it.
            Answer answer = new Answer();
            answer.setContent(cloudErrorEntity.getAnswer());
            answer.setReplyTime(cloudErrorEntity.getReplyTime());
            answers.add(answer);
            // The adapter is built on the first call only; later calls reuse it and only signal
            // that the shared list changed.
            if (answerAdapter == null) {
                answerAdapter = new AnswerListAdapter(app, app.getUserID(), false, answers, AnswerName.helpQuestion);
                answersView.setAdapter(answerAdapter);
            } else {
                answerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showPics() {
        if (CollectionUtil.isEmpty(cloudErrorEntity.getPics())) {
            askPicsView.setVisibility(View.GONE);
        } else {
            askPicsView.setVisibility(View.VISIBLE);
            // The picture adapter and its listener are created once; a repeated call keeps the
            // adapter with the list it was first given.
            if (picAdapter == null) {
                picAdapter = new PhotoAdapter(cloudErrorEntity.getPics());
                askPicsView.setAdapter(picAdapter);
                picAdapter.setListener(new PhotoAdapter.PhotoAdapterListener() {
                    @Override
                    public void onDelete(int position) {

                    }

                    @Override
                    public void onLongClick(int position) {

                    }

                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(mContext, PicShowActivity.class);
                        intent.putExtra("tag", 2);
                        intent.putExtra("pos", position);
                        // The full picture list is stored on the application object before the
                        // viewer starts, and the tapped index travels as "pos" with "tag" 2.
                        app.setPicList(cloudErrorEntity.getPics());
                        startActivity(intent);
                    }

                });
            }
        }
    }

    private void initData() {
        // The asker name comes from the locally saved "user"/"username" preference, not from the
        // report, and falls back to an empty string.
        String userName = (String) SharedPrefrencesUtil.getData(mContext, "user", "username", "");
        askerName.setText(userName);
        askerIcon.setImageResource(R.drawable.new_user_icon);
        askTime.setText(cloudErrorEntity.getCreateTime());
        phoneModel.setText("来自" + cloudErrorEntity.getPhonetype() + "手机");
        androidVersion.setText("Android" + cloudErrorEntity.getVersion_android());
        // When the report has no text, the description view is hidden rather than shown empty.
        if (TextUtils.isEmpty(cloudErrorEntity.getContent())) {
            askDesc.setVisibility(View.GONE);
        } else {
            askDesc.setVisibility(View.VISIBLE);
            askDesc.setText(cloudErrorEntity.getContent());
        }
        askType.setText(cloudErrorEntity.getErrorType());
        showCloudNums();
        showPics();
        showAnswers();
    }

    private void initView() {
        setTitle("详情");
        askerIcon = ((ImageView) findViewById(R.id.cloud_error_detail_asker_iv));
        askerName = ((TextView) findViewById(R.id.cloud_error_detail_asker_name));
        askTime = ((TextView) findViewById(R.id.cloud_error_detail_ask_time));
        phoneModel = ((TextView) findViewById(R.id.phone_model));
        androidVersion = ((TextView) findViewById(R.id.android_version));
        askDesc = ((TextView) findViewById(R.id.cloud_error_detail_ask_desc));
        askType = ((TextView) findViewById(R.id.cloud_error_detail_ask_type));
        recordText = ((TextView) findViewById(R.id.cloud_error_detail_record));
        askPicsView = (RecyclerView) findViewById(R.id.cloud_error_detail_ask_recyclerview);
        askPicsView.setLayoutManager(new GridLayoutManager(this, 3));
        answersView = (RecyclerView) findViewById(R.id.cloud_error_detail_answers_recyclerview);
        answersView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        answersView.setHasFixedSize(true);
        answersView.setNestedScrollingEnabled(false);
        answerNoneView = findViewById(R.id.cloud_error_detail_answer_none);
    }

    //字符串转 个数转换成记录展示
    private void showCloudNums() {
        // Turns the comma-separated cloud ids into one line of record numbers. Empty pieces are
        // dropped, and the ids are looked up in the local database. The results are joined with
        // commas: a number accepted by StringUtil.isNumeric gets the "NO." prefix, and any other
        // gets two spaces. For example, "12,,34" yields ids 12 and 34, and lookups returning "101"
        // and "A7" display "NO.101,  A7".
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(cloudErrorEntity.getCloudids())) {
            String[] cloudids = cloudErrorEntity.getCloudids().split(",");
            if (cloudids != null && cloudids.length > 0) {
                List<String> cloudidList = new ArrayList<>();
                for (int i = 0; i < cloudids.length; i++) {
                    if (!TextUtils.isEmpty(cloudids[i])) {
                        cloudidList.add(cloudids[i]);
                    }
                }
                List<String> cloudNums = new ArrayList<>();
                // Numbers are appended only when the lookup reports success; a failed lookup or no
                // ids leaves the line empty.
                if (CloudDbManager.getInstance(mContext).getCloudNumsByIds(cloudidList, cloudNums, cloudNumsBuffer)) {
                    if (CollectionUtil.isNotEmpty(cloudNums)) {
                        for (String cloudNum : cloudNums) {
                            if (sb.length() > 0) {
                                sb.append(",");
                            }
                            sb.append(StringUtil.isNumeric(cloudNum) ? "NO." : "  ").append(cloudNum);
                        }
                    }
                }
            }
        }
        // Always set, so the record line is cleared when nothing matched.
        recordText.setText(sb.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_error_detail);
        // The entity arrives through the application object, not the intent.
        cloudErrorEntity = app.getCloudErrorEntity();
        initView();
        initData();
    }
}
