/*
 * Shows a help question the user asked, together with the first stored reply if there is one.
 * onCreate takes the question from the application object and loads its answers from
 * QuestionDbManager, keyed by the question's title. It copies the first answer's answer time into
 * that answer's reply time. Then findViews looks up the views and bindQuestionData fills them. The
 * activity registers with ActivityCollector on creation and removes itself on destroy.
 */
package com.garralin.cloudquery_leader.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.PicShowActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.entity.AnswerName;
import com.garralin.cloudquery_leader.help.bean.Answer;
import com.garralin.cloudquery_leader.help.bean.HelpQuestion;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;

import help.QuestionDbManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 问题查看答案详情，无法查看记录
 */

public class HelpAnswerActivity extends Activity {
    private View backButton;
    private TextView titleText;
    /**
     * 问答
     */
    private ImageView askerIcon;
    private TextView askerName, askTime, askDesc;
    private RecyclerView askPicsView;
    private TextView askType;
    /**
     * 问答答案
     */
    private LinearLayout answerView;
    private TextView answerCountText;
    private LinearLayout answerSortLayout;
    private TextView answerSortText;
    private ImageView answerSortIcon;
    private TextView phoneModel, androidVersion, seriousText;
    private RecyclerView answersView;
    /**
     * 尚未回复
     */
    private TextView answerNoneText;

    private SurveyApp app;
    /**
     * Two spaces separate the date and the time; this formats the question's title, which is read
     * as epoch milliseconds.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
    /**
     * Filled by getAnswers in onCreate; bindQuestionData gives the adapter a separate list with
     * the same items, so later additions here do not reach the screen.
     */
    private List<Answer> answers = new ArrayList<>();

    private HelpQuestion helpQuestion;
    /**
     * The first loaded answer, or null when the query failed or returned nothing; it decides
     * whether the answer list or the not-replied text is shown.
     */
    private Answer answer;
    private PhotoAdapter picAdapter;
    private AnswerListAdapter answerAdapter = null;
    private QuestionDbManager answerDbManager;

    /**
     * Fills the question and answer views. The avatar is the expert image when the saved
     * "type"/"man" flag is true, otherwise the user image. It must run after findViews, which sets
     * every view field written here.
     */
    private void bindQuestionData() {
        // 头像
        if ((boolean) SharedPrefrencesUtil.getData(this, "type", "man", false))
            Glide.with(this).load(R.drawable.expert_head_img).into(askerIcon);
        else
            Glide.with(this).load(R.drawable.user_pic).into(askerIcon);
        //问题内容
        if (helpQuestion != null) {
            askerName.setText(app.getUserName());
            // The title is parsed as epoch milliseconds; a non-numeric title makes Long.parseLong
            // throw NumberFormatException.
            askTime.setText(dateFormat.format(new Date(Long.parseLong(helpQuestion.getTitle()))));
            askDesc.setText(helpQuestion.getContent());
            // Phone model and Android version come from the device running the app, not from
            // stored question data.
            phoneModel.setText("来自" + Build.MODEL + "手机");
            androidVersion.setText("Android" + Build.VERSION.RELEASE);
            // The label bound to R.id.serious shows the question's reply time.
            seriousText.setText(helpQuestion.getReplyTime());
            askPicsView.setLayoutManager(new GridLayoutManager(this, 3));
            picAdapter = new PhotoAdapter(helpQuestion.getPics());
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
                    // Tapping a picture stores the question's pictures on the application object
                    // and opens PicShowActivity at that index with tag 2.
                    Intent intent = new Intent(HelpAnswerActivity.this, PicShowActivity.class);
                    intent.putExtra("tag", 2);
                    intent.putExtra("pos", position);
                    ((SurveyApp) getApplication()).setPicList(helpQuestion.getPics());
                    startActivity(intent);
                }

            });

            askType.setText("问题反馈");
        }
        // answer is non-null only when getAnswers succeeded with at least one item, so the list
        // built here is never empty.
        if (answer != null) {
            answerView.setVisibility(View.VISIBLE);
            answerNoneText.setVisibility(View.GONE);
            answersView.setLayoutManager(new LinearLayoutManager(this));
            List<Answer> listAnswers = new ArrayList<>();
            listAnswers.addAll(answers);
            answerAdapter = new AnswerListAdapter(app, app.getUserID(), false, listAnswers, AnswerName.helpQuestion);
            answersView.setHasFixedSize(true);
            answersView.setNestedScrollingEnabled(false);
            answersView.setAdapter(answerAdapter);

        } else {
            answerNoneText.setVisibility(View.VISIBLE);
            answerView.setVisibility(View.GONE);
        }


    }

    /**
     * 获取控件
     */

    private void findViews() {
        backButton = findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("详情");
        //问题详情
        askerIcon = (ImageView) findViewById(R.id.question_detail_asker_iv);
        askerName = (TextView) findViewById(R.id.question_detail_asker_name);
        askTime = (TextView) findViewById(R.id.question_detail_ask_time);
        askDesc = (TextView) findViewById(R.id.question_detail_ask_desc);
        askPicsView = (RecyclerView) findViewById(R.id.question_detail_ask_recyclerview);
        askType = (TextView) findViewById(R.id.question_detail_ask_type);
        //显示手机信息，记录隐藏
        findViewById(R.id.phone_info_parent).setVisibility(View.VISIBLE);
        phoneModel = (TextView) findViewById(R.id.phone_model);
        androidVersion = (TextView) findViewById(R.id.android_version);
        seriousText = (TextView) findViewById(R.id.serious);
        //问题答案
        answerView = (LinearLayout) findViewById(R.id.question_detail_answer_view);
        //隐藏记录个数
        findViewById(R.id.question_detail_rv_numparent).setVisibility(View.GONE);
        answerCountText = (TextView) findViewById(R.id.question_detail_answer_num);
        answerSortLayout = (LinearLayout) findViewById(R.id.question_detail_answer_sort);
        answerSortText = (TextView) findViewById(R.id.question_detail_answer_sort_tv);
        answerSortIcon = (ImageView) findViewById(R.id.question_detail_answer_sort_iv);
        answersView = (RecyclerView) findViewById(R.id.question_detail_answers_recyclerview);
        answerNoneText = (TextView) findViewById(R.id.question_detail_answer_none);
        // Hidden until bindQuestionData chooses between the answer list and this text.
        answerNoneText.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow simply closes this screen; onDestroy then unregisters it.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy so the collector tracks this screen only while
        // it exists.
        ActivityCollector.addActivity(this);
        setContentView(R.layout.question_answer_detail_help_layout);
        answerDbManager = QuestionDbManager.getInstance(this);
        app = (SurveyApp) getApplication();
        helpQuestion = app.getHelpQuestion();
        // Cleared before the query so the list holds only what this load returns.
        answers.clear();
        //查询答案列表
        StringBuffer errInfo = new StringBuffer();
        // Answers are keyed by the question's title. On a false return, answer stays null and the
        // screen shows the not-replied text; errInfo is not read afterward.
        if (answerDbManager.getAnswers(helpQuestion.getTitle(), answers, errInfo)) {
            if (answers.size() != 0) {
                answer = answers.get(0);
                // Only the first answer gets its answer time copied into its reply time. The list
                // copy in bindQuestionData holds this same object, so the displayed item carries
                // the change.
                answer.setReplyTime(answer.getAnswerTime());
            }
        }

        // findViews must come before bindQuestionData, which writes into the views it looks up.
        findViews();
        bindQuestionData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
