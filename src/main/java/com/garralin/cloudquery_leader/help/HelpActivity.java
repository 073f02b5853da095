/*
 * Hosts three views switched by a segment control: a form that uploads a feedback problem with
 * photos, a list of past problems, and a list of cloud error records. Problems come from the
 * server through OkhttpUtils and fall back to QuestionDbManager when offline or on error; a
 * successful upload is also saved locally. Each record list keeps a full list and a filtered list.
 * The header label texts are the filter state: PopupItemClickListener and DelayedFilterUpdater
 * change them, then call filterProblems or filterCloudErrors. The photo list ends with a shared
 * placeholder item while a slot is free, up to six photos.
 */
package com.garralin.cloudquery_leader.help;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.core.content.ContextCompat;


import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.PicShowActivity;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.entity.FeedBackNet;
import com.garralin.cloudquery_leader.help.bean.Answer;
import com.garralin.cloudquery_leader.help.bean.CloudErrorEntity;
import com.garralin.cloudquery_leader.help.bean.HelpQuestion;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.PhoneNumUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.view.TypeSelectDialog;

import app.widget.PopupAdapter;

import help.QuestionDbManager;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * 问题反馈
 */

public class HelpActivity extends Activity implements View.OnClickListener, PhotoAdapter.PhotoAdapterListener, PhotoAdapter.PhotoAdapterClickListener {

    /**
     * Same object as this activity; kept for use inside anonymous listeners and the UI-thread part
     * of the cloud load.
     */
    private Context context;
    /**
     * Registered in onCreate and unregistered in onDestroy; when its broadcast arrives it re-adds
     * the photo placeholder.
     */
    private PicChangeReceiver picReceiver;
    private SurveyApp app;
    /**
     * Created anew for each submission and dismissed in both onNext and onError of the upload.
     */
    private ProgressDialog progressDialog;
    /**
     * Collects every network subscription so that onDestroy can dispose them before their
     * callbacks reach the finished activity's views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private TextView problemTab, recordTab;
    private SegmentControl segmentControl;
    private ViewGroup problemContainer;
    private View problemRecordLayout, cloudRecordLayout;

    /**
     * Target file of the running camera capture; set in onTakePhoto and read back in
     * onActivityResult for request code 31.
     */
    private File photoFile;
    private RecyclerView problemList, cloudList, photoList;
    private SwipeRefreshLayout problemRefresh, cloudRefresh;

    private EditText contentEdit, phoneEdit;
    /**
     * Package-private because PopupItemClickListener and DelayedFilterUpdater compare their popup
     * anchor against it to pick the label and option array.
     */
    LinearLayout solveLayout;
    /**
     * Compared by identity with the popup anchor in segment 2, the same way solveLayout is in
     * segment 1.
     */
    View cloudSolveLayout;
    /**
     * Header labels of the problem records. Their text is also the filter state: the placeholders
     * 解决情况 and 严重程度 mean no filter, and any other text must equal the stored value.
     */
    TextView solveText;
    /**
     * Holds the severity chosen in the submit form; submitProblem refuses to send while it is
     * empty.
     */
    private TextView severityText;
    TextView degreeText;
    /**
     * Cloud header labels; 解决情况 and 错误类型 are their no-filter placeholders, read by
     * filterCloudErrors.
     */
    TextView cloudSolveText, cloudErrorTypeText;
    private LinearLayout degreeLayout;
    private ImageView solveArrow, degreeArrow, cloudSolveArrow, cloudErrorTypeArrow, cloudTimeArrow;
    private View cloudErrorTypeLayout, cloudTimeLayout;

    /**
     * Index 0 (所有) clears the filter; DelayedFilterUpdater turns it back into the label
     * placeholder. Both record segments share this array.
     */
    String[] solveOptions = new String[]{"所有", "已解决", "未解决"};
    /**
     * The labels match what loadProblems writes into a question's reply-time field, so
     * filterProblems can compare them directly.
     */
    String[] degreeOptions = new String[]{"所有", "一般", "中等", "严重"};
    /**
     * 其他 filters for any type that is neither of the two named types, not for the literal text 其他.
     */
    String[] errorTypeOptions = new String[]{"所有", "未返回查询结果", "查询结果有误", "其他"};
    /**
     * Replaced on every showOptionPopup call; the listener classes dismiss and fill whichever one
     * is current.
     */
    PopupWindow popupWindow;
    PopupAdapter popupAdapter;

    /**
     * Attached photos followed by placeholderPic while a slot is free. New photos go in at index
     * 0, so the placeholder stays last and submitProblem can take the first entries as the real
     * ones.
     */
    private List<QuestionAnswerPic> photoPaths = new ArrayList<>();
    /**
     * Checked by identity and contains(); the same instance is put back after each submit and by
     * PicChangeReceiver.
     */
    private QuestionAnswerPic placeholderPic = new QuestionAnswerPic();//占位图片
    private PhotoAdapter photoAdapter;
    /**
     * Local store used when offline, to save accepted submissions, and to cache answers pulled
     * from the server.
     */
    private QuestionDbManager dataHelper;
    private ProblemAdapter problemAdapter;
    private CloudErrorAdapter cloudAdapter;

    /**
     * Full problem list, rebuilt by loadProblems or loadLocalProblems and sorted by descending
     * category once the adapter exists.
     */
    private List<HelpQuestion> problemQuestions = new ArrayList<>();
    /**
     * Filtered copy of problemQuestions. Once filterProblems hands it to the adapter, every reload
     * and every submit refilters so the shown list keeps following the labels.
     */
    private List<HelpQuestion> filteredProblems = new ArrayList<>();
    /**
     * Filled in place on a worker thread by the cloud error query; the UI thread reads it after
     * that thread posts back.
     */
    private List<CloudErrorEntity> allCloudErrors = new ArrayList<>();
    private List<CloudErrorEntity> filteredCloudErrors = new ArrayList<>();
    /**
     * Question being submitted. The upload callback reads this field after the request finishes,
     * so a second submit started before then replaces it.
     */
    private HelpQuestion newQuestion;

    private int solvedStatus = 1;
    private int severeStatus = 2;

    /**
     * 0 shows the submit form, 1 the problem records and 2 the cloud records; the popup classes
     * act only in 1 and 2.
     */
    int segmentIndex = 0;

    /**
     * Order of the cloud list by create time; the time header toggles it and sortCloudErrors'
     * comparator reads it on each compare.
     */
    private SortType sortType = SortType.Desc;
    /**
     * Receives the cloud query's error text, which the failure toast shows.
     */
    private StringBuffer errorBuffer = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_help);
        app = (SurveyApp) getApplication();
        context = this;

        dataHelper = QuestionDbManager.getInstance(this);
        picReceiver = new PicChangeReceiver();
        // Not exported, so only this app's broadcasts with this action reach PicChangeReceiver.
        ContextCompat.registerReceiver(this, picReceiver, new IntentFilter("pic.xx"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Must run before the loads: it finds the refresh layouts, cloud list, adapter and labels
        // that loadCloudErrors and the filter methods touch.
        initTitleBar();
        // Runs before initProblemList, so problemAdapter can still be null here. On the
        // synchronous offline path the list is filled but not sorted before the adapter is built
        // on it.
        loadProblems();
        loadCloudErrors();
        initProblemList();
    }

    @Override
    protected void onDestroy() {
        if (picReceiver != null) {
            unregisterReceiver(picReceiver);
        }
        // Disposes any pending upload or problem load so their callbacks do not run against a
        // finished activity.
        disposables.clear();
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    private void initTitleBar() {
        findViewById(R.id.title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_tv)).setText("问题反馈");
        segmentControl = (SegmentControl) findViewById(R.id.activity_help_segcontrol);
        // Starts on segment 0, the submit form.
        segmentControl.setSelectedIndex(segmentIndex);
        segmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentClick(int seg) {
                // Clicking the segment already shown does nothing.
                if (segmentIndex == seg) {
                    return;
                } else {
                    segmentIndex = seg;
                }
                if (segmentIndex == 0) {
                    problemContainer.setVisibility(View.VISIBLE);
                    problemRecordLayout.setVisibility(View.GONE);
                } else if (segmentIndex == 1) {
                    problemContainer.setVisibility(View.GONE);
                    problemRecordLayout.setVisibility(View.VISIBLE);
                } else {
                    if (segmentIndex == 2) {
                        problemContainer.setVisibility(View.GONE);
                        problemRecordLayout.setVisibility(View.GONE);
                        cloudRecordLayout.setVisibility(View.VISIBLE);
                    }
                    // Returning here skips the line below, which hides the cloud records only for
                    // segments 0 and 1.
                    return;
                }
                cloudRecordLayout.setVisibility(View.GONE);
            }
        });

        problemTab = (TextView) findViewById(R.id.tv_problem);
        recordTab = (TextView) findViewById(R.id.tv_record);
        problemTab.setOnClickListener(this);
        recordTab.setOnClickListener(this);

        // Builds the form, problem-record and cloud-record views, so all of them exist before
        // onCreate starts the loads.
        initProblemForm();
        initProblemViews();
        initCloudViews();
    }

    // cloud record
    private void initCloudViews() {
        cloudRecordLayout = findViewById(R.id.ll_cloud_record);
        cloudSolveLayout = findViewById(R.id.ll_cloud_solve);
        cloudSolveText = findViewById(R.id.tv_cloud_solve);
        cloudSolveArrow = findViewById(R.id.iv_cloud_solve);
        cloudErrorTypeLayout = findViewById(R.id.ll_cloud_errortype);
        cloudErrorTypeText = findViewById(R.id.tv_cloud_errortype);
        cloudErrorTypeArrow = findViewById(R.id.iv_cloud_errortype);
        cloudTimeLayout = findViewById(R.id.ll_cloud_time);
        cloudTimeArrow = findViewById(R.id.iv_cloud_time);
        cloudRefresh = findViewById(R.id.sfl_help_cloud);
        cloudList = findViewById(R.id.cloud_recyclerview);
        cloudList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Cleared before the adapter is built on this list, so the adapter starts empty and later
        // sees changes made in place to the same list.
        filteredCloudErrors.clear();
        // Keeps a single adapter; filterCloudErrors has the same guard in case it runs first.
        if (cloudAdapter == null) {
            cloudAdapter = new CloudErrorAdapter(filteredCloudErrors);
            cloudList.setAdapter(cloudAdapter);
            cloudAdapter.setOnItemClickListener(new CloudErrorAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The position indexes filteredCloudErrors, the list this adapter was built
                    // on; the detail screen gets the entity through the application object.
                    app.setCloudErrorEntity(filteredCloudErrors.get(position));
                    Intent intent = new Intent(context, CloudErrorDetailActivity.class);
                    startActivity(intent);
                }
            });
        }

        cloudSolveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cloudSolveText.setTextColor(getResources().getColor(R.color.blue2));
                cloudSolveArrow.setImageResource(R.drawable.v_arrow_up_blue);
                // showOptionPopup must come first because it creates the popupAdapter filled on
                // the next line; the current label text marks the selected option.
                showOptionPopup(view);
                popupAdapter.setItemsAndSelected(solveOptions, cloudSolveText.getText().toString().trim());
            }
        });

        cloudErrorTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cloudErrorTypeText.setTextColor(getResources().getColor(R.color.blue2));
                cloudErrorTypeArrow.setImageResource(R.drawable.v_arrow_up_blue);
                showOptionPopup(view);
                popupAdapter.setItemsAndSelected(errorTypeOptions, cloudErrorTypeText.getText().toString().trim());
            }
        });

        cloudTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between descending and ascending, then re-sorts the filtered list in
                // place and redraws it without a new query.
                if (sortType == SortType.Desc) {
                    sortType = SortType.Asc;
                } else if (sortType == SortType.Asc) {
                    sortType = SortType.Desc;
                }
                updateSortIcon();
                sortCloudErrors();
                cloudAdapter.notifyDataSetChanged();
            }
        });

        cloudRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats the whole cloud query; the UI-thread callback in
                // loadCloudErrors clears the spinner.
                loadCloudErrors();
            }
        });
    }

    /**
     * Rise icon for ascending and drop icon for descending, matching the order sortCloudErrors
     * produces.
     */
    private void updateSortIcon() {
        if (sortType == SortType.Asc) {
            cloudTimeArrow.setImageResource(R.drawable.rise);
        } else if (sortType == SortType.Desc) {
            cloudTimeArrow.setImageResource(R.drawable.drop);
        }
    }

    // problem record
    private void initProblemViews() {
        problemRecordLayout = findViewById(R.id.ll_problem_record);
        // Hidden at first; a segment or record-tab click reveals it.
        problemRecordLayout.setVisibility(View.INVISIBLE);
        solveLayout = (LinearLayout) findViewById(R.id.ll_solve);
        solveLayout.setOnClickListener(this);
        solveText = findViewById(R.id.tv_solve);
        solveArrow = findViewById(R.id.iv_solve);
        degreeLayout = (LinearLayout) findViewById(R.id.ll_degree);
        degreeLayout.setOnClickListener(this);
        degreeText = findViewById(R.id.tv_degree);
        degreeArrow = findViewById(R.id.iv_degree);
        problemRefresh = findViewById(R.id.sfl_help_problem);
        // The spinner shows from the start until a load result calls setRefreshing(false).
        problemRefresh.setRefreshing(true);
        problemRefresh.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED);
        problemRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProblems();
            }
        });
    }

    // submit problem
    private void initProblemForm() {
        problemContainer = (ViewGroup) findViewById(R.id.ll_problem);
        contentEdit = (EditText) findViewById(R.id.et_problem_content);
        contentEdit.setHint("请描述问题，字数限制在500字以内");
        ImageView photoView = (ImageView) findViewById(R.id.iv_problem_photo);
        photoList = (RecyclerView) findViewById(R.id.phote_recycler);
        photoView.setOnClickListener(this);

        // Device model and Android release are shown here and also sent with each submission.
        String sysMemoryInfo = "手机型号:  " + Build.MODEL;
        String phoneInfo = "安卓版本:  " + Build.VERSION.RELEASE;
        TextView sysMemoryTv = (TextView) findViewById(R.id.tv_problem_phone);
        sysMemoryTv.setText(sysMemoryInfo);
        TextView phoneTv = (TextView) findViewById(R.id.tv_problem_android);
        phoneTv.setText(phoneInfo);

        LinearLayout severityLayout = (LinearLayout) findViewById(R.id.ll_problem_severity);
        severityLayout.setOnClickListener(this);
        severityText = (TextView) findViewById(R.id.tv_problem_severity);
        phoneEdit = (EditText) findViewById(R.id.et_problem_phone_number);
        Button submit = (Button) findViewById(R.id.bt_problem_send);
        submit.setOnClickListener(this);

        // Three photo cells per row.
        photoList.setLayoutManager(new GridLayoutManager(this, 3));
        // The list starts with only the placeholder, one free slot and no photos.
        photoPaths.add(placeholderPic);
        photoAdapter = new PhotoAdapter(photoPaths);
        photoList.setAdapter(photoAdapter);
        // This activity implements both adapter callback interfaces: the photo actions below and
        // cell clicks.
        photoAdapter.setListener(this);
        photoAdapter.setClickListener(this);
    }

    private void initProblemList() {
        problemList = (RecyclerView) findViewById(R.id.problem_recyclerview);
        problemList.setLayoutManager(new LinearLayoutManager(this));

        // Built on problemQuestions; filterProblems later switches it to filteredProblems through
        // setData.
        problemAdapter = new ProblemAdapter(this, problemQuestions);
        problemAdapter.setOnItemClickListener(new ProblemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads through getData() so the position is looked up in the list the adapter
                // currently holds, full or filtered.
                app.setHelpQuestion(problemAdapter.getData().get(position));
                Intent intent = new Intent(HelpActivity.this, HelpAnswerActivity.class);
                intent.putExtra("helpquestion", "");
                startActivity(intent);
            }
        });
        problemList.setAdapter(problemAdapter);
        problemList.addItemDecoration(new DividerItemDecoration(HelpActivity.this, DividerItemDecoration.VERTICAL));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_problem_severity:
                showSeverityDialog();
                break;
            case R.id.bt_problem_send:
                submitProblem();
                break;
            case R.id.title_back:
                finish();
                break;
            // Two-tab header for form and records, separate from the segment control; the selected
            // tab disables itself so it cannot be clicked again.
            case R.id.tv_problem:
                problemTab.setEnabled(false);
                recordTab.setEnabled(true);
                recordTab.setTextColor(Color.parseColor("#2F86FA"));
                problemTab.setTextColor(Color.parseColor("#FFFFFF"));
                problemTab.setBackgroundResource(R.drawable.left_1);
                recordTab.setBackgroundResource(R.drawable.right_2);
                problemContainer.setVisibility(View.VISIBLE);
                problemRecordLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_record:
                recordTab.setEnabled(false);
                problemTab.setEnabled(true);
                recordTab.setTextColor(Color.parseColor("#FFFFFF"));
                problemTab.setTextColor(Color.parseColor("#2F86FA"));
                problemTab.setBackgroundResource(R.drawable.left_2);
                recordTab.setBackgroundResource(R.drawable.right_1);
                problemContainer.setVisibility(View.GONE);
                problemRecordLayout.setVisibility(View.VISIBLE);
                break;
            // The popup must exist before popupAdapter is filled, hence this order. The label
            // stays blue with an up arrow until the dismiss listener restores it.
            case R.id.ll_solve:
                solveText.setTextColor(getResources().getColor(R.color.blue2));
                solveArrow.setImageResource(R.drawable.v_arrow_up_blue);
                showOptionPopup(view);
                popupAdapter.setItemsAndSelected(solveOptions, solveText.getText().toString().trim());
                break;
            case R.id.ll_degree:
                degreeText.setTextColor(getResources().getColor(R.color.blue2));
                degreeArrow.setImageResource(R.drawable.v_arrow_up_blue);
                showOptionPopup(view);
                popupAdapter.setItemsAndSelected(degreeOptions, degreeText.getText().toString().trim());
                break;
        }
    }

    private void submitProblem() {
        newQuestion = new HelpQuestion();
        // The millisecond timestamp as text becomes the question's key: photos get it as
        // description, it is sent to the server and it is used for the local answer lookup.
        newQuestion.setTitle(System.currentTimeMillis() + "");


        List<QuestionAnswerPic> list = new ArrayList<>();
        List<File> imgs = new ArrayList<>();
        // The placeholder is always last, so the first count items are real photos; two photos
        // plus the placeholder gives size 3 and count 2.
        int count = photoPaths.contains(placeholderPic) ? photoPaths.size() - 1 : photoPaths.size();
        for (int i = 0; i < count; i++) {
            // Each real photo's item goes to the saved question and its file to the upload.
            photoPaths.get(i).setDescription(newQuestion.getTitle());
            list.add(photoPaths.get(i));
            imgs.add(new File(photoPaths.get(i).getImagePath()));
        }
        newQuestion.setPics(list);
        // Empty content stops the submit before any network work.
        if (contentEdit.getText().toString() == null || contentEdit.getText().toString().equals("")) {
            Toast.makeText(HelpActivity.this, "请输入需要咨询的问题", Toast.LENGTH_SHORT).show();
            contentEdit.requestFocus();
            return;
        } else {
            newQuestion.setContent(contentEdit.getText().toString());
        }

        // Device model and release are stored in the question's answer and error-type fields.
        if (Build.MODEL == null) {
            newQuestion.setAnswer("");
        } else {
            newQuestion.setAnswer(Build.MODEL);
        }

        if (Build.VERSION.RELEASE == null) {
            newQuestion.setErrorType("");
        } else {
            newQuestion.setErrorType(Build.VERSION.RELEASE);
        }

        String phoneNumber = phoneEdit.getText().toString().trim();
        // The phone number is optional and empty is stored as an empty string in the create-time
        // field. Otherwise it must be at most 11 characters and pass PhoneNumUtil.isMobileNO.
        if (TextUtils.isEmpty(phoneNumber)) {
            newQuestion.setCreateTime("");
        } else {
            if (phoneNumber.length() > 11) {
                Toast.makeText(HelpActivity.this, "联系电话不能超过11位", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!PhoneNumUtil.isMobileNO(phoneNumber)) {
                Toast.makeText(HelpActivity.this, "联系电话不合法", Toast.LENGTH_SHORT).show();
                phoneEdit.requestFocus();
                phoneEdit.setSelection(phoneNumber.length());//将光标移至文字末尾
                return;
            }
            newQuestion.setCreateTime(phoneEdit.getText().toString());
        }

        // The severity text is stored in the reply-time field and turned into 0, 1 or 2 by
        // severeToString for the upload.
        if (severityText.getText().toString() == null || severityText.getText().toString().equals("")) {
            Toast.makeText(HelpActivity.this, "请设置问题严重程度", Toast.LENGTH_SHORT).show();
            return;
        } else {
            newQuestion.setReplyTime(severityText.getText().toString());
        }

        if (newQuestion.getContent() == null || newQuestion.getContent().equals("")) {
            return;
        }

        // Checked only after all local validation, so bad input is reported even when offline.
        if (!ConnectUtil.isNetworkConnected(app)) {
            ToastUtil.showMsg(app, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        progressDialog = ProgressDilogUtil.getProgressDialog(this);
        progressDialog.setTitle("请稍后...");
        progressDialog.show();
        // Sends title, user name, content, severity level, phone and photo files on an IO thread;
        // the callbacks run on the main thread.
        OkhttpUtils.getInstance().addFeedback(app, newQuestion.getTitle(),
                ((SurveyApp) getApplication()).getUserName(), newQuestion.getContent(),
                severeToString(newQuestion.getReplyTime()) + "", newQuestion.getCreateTime(), imgs)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(String result) {
                        // Any onNext counts as a successful upload; the result string is not
                        // inspected.
                        progressDialog.dismiss();

                        StringBuffer error = new StringBuffer();
                        // Saved locally only after the upload; if the local save fails, the form
                        // keeps its contents.
                        if (!dataHelper.addQuestion(newQuestion, error)) {
                            Toast.makeText(HelpActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(HelpActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                            ArrayList<Answer> a = new ArrayList<>();
                            StringBuffer error2 = new StringBuffer();
                            // A new question is 已解决 only if the local store already holds an
                            // answer for its title, else 未解决.
                            newQuestion.setType(dataHelper.getAnswers(newQuestion.getTitle(), a, error2) && a.size() > 0 ? "已解决" : "未解决");
                            // Inserted at the top of the full list, then refiltered when the
                            // adapter shows the filtered list, so it appears there only if it
                            // matches the labels.
                            problemQuestions.add(0, newQuestion);
                            if (problemAdapter.getData() == filteredProblems) {
                                filterProblems();
                            }
                            problemAdapter.notifyDataSetChanged();

                            // Resets the form; the photo list goes back to only the placeholder.
                            contentEdit.setText(null);
                            severityText.setText(null);
                            phoneEdit.setText(null);
                            photoPaths.clear();
                            photoPaths.add(placeholderPic);
                            photoAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the form keeps its contents, so the same input can be sent
                        // again.
                        progressDialog.dismiss();

                        Toast.makeText(HelpActivity.this, "上传失败 : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Maps a severity label to the server level: 严重 gives 2, 中等 gives 1, anything else such as 一般
     * gives 0, the reverse of loadProblems' level switch. s must be non-null; submitProblem calls
     * it only after checking the text is non-empty.
     */
    private int severeToString(String s) {

        if (s.equals("严重")) {
            return 2;
        }
        if (s.equals("中等")) {
            return 1;
        }
        return 0;
    }

    private void loadProblems() {
        // When offline, the local store is shown instead of the server list.
        if (!ConnectUtil.isNetworkConnected(this)) {
            ToastUtil.showMsg(this, "当前网络连接不可用，请打开网络后再重试！");
            loadLocalProblems();
            return;
        }

        OkhttpUtils.getInstance().getFeedbackByCondition(app, 0)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(String result) {
                        FeedBackNet feedBackNet = JSON.parseObject(result, FeedBackNet.class);
                        LogUtils.i("feedBackNet", result);
                        // Cleared only once a response arrives, so the old list stays shown during
                        // the request.
                        problemQuestions.clear();
                        if (problemRefresh != null) {
                            problemRefresh.setRefreshing(false);
                        }
                        // A null parse result leaves the full list empty and the adapter not
                        // notified.
                        if (null != feedBackNet) {
                            List<FeedBackNet.DataBean> dataBeans = feedBackNet.getData();
                            if (null != dataBeans && 0 != dataBeans.size()) {
                                for (int i = 0; i < dataBeans.size(); i++) {
                                    FeedBackNet.DataBean dataBean = dataBeans.get(i);
                                    HelpQuestion question = new HelpQuestion();
                                    question.setContent(dataBean.getContent());
                                    question.setCategory(StringUtil.getString(dataBean.getCreatetime(), ""));
                                    // Level 0, 1 and 2 become 一般, 中等 and 严重; any other value
                                    // leaves the reply time unset.
                                    switch (dataBean.getLevel()) {
                                        case 0:
                                            question.setReplyTime("一般");
                                            break;
                                        case 1:
                                            question.setReplyTime("中等");
                                            break;
                                        case 2:
                                            question.setReplyTime("严重");
                                            break;
                                    }
                                    // Status 0 and 1 become 未解决 and 已解决; a non-empty answer text
                                    // below overrides this.
                                    switch (dataBean.getStatus()) {
                                        case 0:
                                            question.setType("未解决");
                                            break;
                                        case 1:
                                            question.setType("已解决");
                                            break;
                                    }
                                    // The server id becomes the title, the key for local answer
                                    // lookups; the phone goes into create time, as in
                                    // submitProblem.
                                    question.setTitle(dataBean.getId());
                                    question.setCreateTime(dataBean.getPhone());

                                    List<QuestionAnswerPic> list = new ArrayList<>();
                                    List<FeedBackNet.DataBean.AttachListBean> listBeans = dataBean.getAttachList();
                                    if (null != listBeans && listBeans.size() > 0) {
                                        for (int j = 0; j < listBeans.size(); j++) {
                                            QuestionAnswerPic pic = new QuestionAnswerPic();
                                            // Only attachments of type 1 are kept as pictures.
                                            if (listBeans.get(j).getAttachType() == 1) {
                                                pic.setImagePath(listBeans.get(j).getAttachUrl());
                                                list.add(pic);
                                            }
                                        }
                                    }
                                    question.setPics(list);
                                    question.setSortKey(dataBean.getAnswer());
                                    // A non-empty answer marks the question solved and is cached
                                    // through addAnswer under this question's title; the store's
                                    // error text is not used.
                                    if (null != dataBean.getAnswer() && !dataBean.getAnswer().equals("")) {
                                        question.setType("已解决");
                                        Answer answer = new Answer();
                                        answer.setContent(dataBean.getAnswer());
                                        answer.setQuestionTitle(question.getTitle());
                                        answer.setAnswerer("xxx");
                                        answer.setReplyTime(dataBean.getReplytime());
                                        answer.setSource("Examplesoft");

                                        StringBuffer error = new StringBuffer();
                                        dataHelper.addAnswer(answer, error);
                                    }
                                    // Adding at index 0 reverses the server order, but the sort
                                    // below sets the final order.
                                    problemQuestions.add(0, question);
                                }
                            }
                            if (problemAdapter != null) {
                                // Descending string order of category, which holds the server
                                // create time: compare checks o2 against o1, so "20" sorts before
                                // "19".
                                Collections.sort(problemQuestions, new Comparator<HelpQuestion>() {
                                    @Override
                                    public int compare(HelpQuestion o1, HelpQuestion o2) {
                                        return StringUtil.getString(o2.getCategory(),"").compareTo(StringUtil.getString(o1.getCategory(),""));
                                    }
                                });
                                // Reference check: refilter only once filterProblems has switched
                                // the adapter to filteredProblems, otherwise the adapter already
                                // shows the full list.
                                if (problemAdapter.getData() == filteredProblems) {
                                    filterProblems();
                                }
                                problemAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On network failure the local copy is shown instead.
                        ToastUtil.showMsg(HelpActivity.this, "获取失败：" + e.getMessage());
                        loadLocalProblems();
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    /**
     * Fills problemQuestions from the local store and sets each question's solved status from
     * whether an answer is stored for its title.
     */
    private void loadLocalProblems() {
        StringBuffer msg = new StringBuffer();
        StringBuffer error = new StringBuffer();

        problemQuestions.clear();
        if (!dataHelper.getQuestions(problemQuestions, error)) {
            msg.append("获取所有的帮助问题：" + error + "\n");
        }
        if (problemRefresh != null) {
            problemRefresh.setRefreshing(false);
        }
        // Status comes only from stored answers here: any stored answer gives 已解决, none or a
        // failed lookup gives 未解决.
        for (int i = 0; i < problemQuestions.size(); i++) {
            HelpQuestion question = problemQuestions.get(i);
            List<Answer> answers = new ArrayList<>();
            if (dataHelper.getAnswers(question.getTitle(),
                    answers, error) && answers.size() > 0) {
                question.setType("已解决");
            } else {
                question.setType("未解决");
            }
        }

        // Same ordering and refilter as the online path; skipped while the adapter is not yet
        // built.
        if (problemAdapter != null) {
            Collections.sort(problemQuestions, new Comparator<HelpQuestion>() {
                @Override
                public int compare(HelpQuestion o1, HelpQuestion o2) {
                    return StringUtil.getString(o2.getCategory(),"").compareTo(StringUtil.getString(o1.getCategory(),""));
                }
            });
            if (problemAdapter.getData() == filteredProblems) {
                filterProblems();
            }
            problemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTakePhoto(int position) {
        Log.i("haha","takepic: " + position);

        //创建拍摄图像的intent
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //是否有照相机能接受intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            //文件名使用时间戳
            photoFile = FileUtil.createFile(this, System.currentTimeMillis() + ".jpg");
            // The camera app writes the full image to this file; onActivityResult then reads
            // photoFile for request code 31.
            Uri photoUri = Uri.fromFile(photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(takePictureIntent, 31);
        } else {
            ToastUtil.showMsg(this, R.string.msg_no_camera);
        }
    }

    @Override
    public void onPhotoClick(int position) {
        // The placeholder cell opens nothing here.
        if (photoPaths.get(position) != placeholderPic) {
            Intent intent = new Intent(this, PicShowActivity.class);
            intent.putExtra("tag", 3);
            intent.putExtra("pos", position);
            // The viewer gets the live photo list through the application object, plus whether it
            // still holds the placeholder.
            intent.putExtra("isContain", photoPaths.contains(placeholderPic));
            ((SurveyApp) getApplication()).setPicList(photoPaths);
            startActivity(intent);
        }
    }

    @Override
    public void onPhotoRemove(int position) {

    }

    @Override
    public void onPickPhotos(int position) {

        Intent intent = new Intent(this, PhotoPickerActivity.class);//启动自定义图片选择器
        intent.putExtra("is_show_camera", false);//是否显示相机按钮
        intent.putExtra("select_mode", 1);//选择模式
        // Six photos at most: two photos plus the placeholder gives size 3 and maxNum 2, so the
        // picker allows 4 more.
        int maxNum = photoPaths.contains(placeholderPic) ? photoPaths.size() - 1 : photoPaths.size();
        intent.putExtra("max_num", 6 - maxNum);//选择图片个数
        startActivityForResult(intent, 111); //111为 选择图库中图片返回结果
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result. At size 6 the last entry is dropped before the insert so the list never
        // grows past six; with five photos plus the placeholder, that entry is the placeholder and
        // the grid ends with six photos.
        if (requestCode == 31 && resultCode == RESULT_OK) {
            if (photoPaths.size() == 6) {
                photoPaths.remove(photoPaths.size() - 1);
            }
            QuestionAnswerPic pic = new QuestionAnswerPic();
            //压缩图片
            File photoFile2 = new File(photoFile.getAbsolutePath());
            // The compressed copy goes to the temp image cache under the capture's file name; an
            // existing copy there is reused.
            String path = SurveyApp.TEMP_PATH + File.separator + "imgCasch" + File.separator + photoFile2.getName();

            if (!new File(path).exists()) {
                ImgCompressUtil.compressImage(photoFile.getAbsolutePath(), path, 30);
            }

            // The compressed file is decoded and re-encoded as JPEG at quality 40 to fill the
            // in-memory bytes; the item's path points at the compressed file, which submitProblem
            // uploads.
            Bitmap bm = BitmapFactory.decodeFile(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 40, out);
            byte[] bytes = out.toByteArray();

            pic.setImagePath(path);
            pic.setImageBytes(bytes);

            // Inserting at the front keeps the placeholder last.
            photoPaths.add(0, pic);
            photoAdapter.notifyDataSetChanged();
        }

        if (requestCode == 111 && resultCode == RESULT_OK) {
            // Paths chosen in PhotoPickerActivity; each one goes through the same size check,
            // compression and front insert as a camera photo.
            ArrayList<String> files = data.getStringArrayListExtra("picker_result");//获取返回结果
            if (files != null) {
                for (String s : files) {
                    if (photoPaths.size() == 6) {
                        photoPaths.remove(photoPaths.size() - 1);
                    }
                    QuestionAnswerPic pic = new QuestionAnswerPic();
                    File photoFile2 = new File(s);
                    // A random folder per file keeps images with the same name from different
                    // albums apart in the cache.
                    String path = SurveyApp.TEMP_PATH + File.separator + "imgCasch" + File.separator + UUID.randomUUID().toString() + File.separator + photoFile2.getName();

                    if (!new File(path).exists()) {
                        ImgCompressUtil.compressImage(s, path, 30);
                    }

                    Bitmap bm = BitmapFactory.decodeFile(path);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.JPEG, 40, out);
                    byte[] bytes = out.toByteArray();

                    pic.setImagePath(path);
                    pic.setImageBytes(bytes);

                    photoPaths.add(0, pic);

                }
                photoAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showSeverityDialog() {
        TypeSelectDialog dialog = new TypeSelectDialog(HelpActivity.this, R.style.ActionSheetDialogStyle);
        // Preselects the current severity text; the chosen label is written back to severityText,
        // which submitProblem reads.
        dialog.setSelection(4, severityText.getText().toString().trim());
        dialog.setOnSelectListener(new TypeSelectDialog.OnSelectListener() {
            @Override
            public void onSelect(int position, String selectedStr) {
                severityText.setText(selectedStr);
            }
        });
        dialog.show();
    }

    /**
     * 筛选帮助问题
     */
    final void filterProblems() {
        // Rebuilds filteredProblems from problemQuestions using the two header labels, where 严重程度
        // and 解决情况 mean no filter on that field. For example, 严重 with 解决情况 keeps every question
        // whose reply time is 严重, whatever its status.
        filteredProblems.clear();
        if ("严重程度".equals(degreeText.getText().toString())
                && "解决情况".equals(solveText.getText().toString())) {
            filteredProblems.addAll(problemQuestions);
        } else {
            for (int i = 0; i < problemQuestions.size(); i++) {
                if ("严重程度".equals(degreeText.getText().toString())) {
                    if (solveText.getText().toString().equals(problemQuestions.get(i).getType())) {
                        filteredProblems.add(problemQuestions.get(i));
                    }
                } else if ("解决情况".equals(solveText.getText().toString())) {
                    if (degreeText.getText().toString().equals(problemQuestions.get(i).getReplyTime())) {
                        filteredProblems.add(problemQuestions.get(i));
                    }
                } else {
                    if (degreeText.getText().toString().equals(problemQuestions.get(i).getReplyTime())
                            && problemQuestions.get(i).getType().equals(solveText.getText().toString())) {
                        filteredProblems.add(problemQuestions.get(i));
                    }
                }
            }
        }
        // Switches the adapter to the filtered list; from then on, reloads see getData() ==
        // filteredProblems and refilter.
        problemAdapter.setData(filteredProblems);
    }

    private void loadCloudErrors() {
        // When offline the query is skipped and both cloud lists stay as they are.
        if (!ConnectUtil.isNetworkConnected(this)) {
            ToastUtil.showMsg(this, "当前网络连接不可用，请打开网络后再重试！");
            onLoadEmpty();
            return;
        }

        // The query runs on a worker thread and the result is applied on the UI thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                allCloudErrors.clear();
                // Fills allCloudErrors in place and writes failure text into errorBuffer; the
                // boolean reports success.
                boolean flag = app.getSurveyLogic().getCloudErrorList(1, allCloudErrors, errorBuffer);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the pull-to-refresh spinner whether or not the query worked.
                        cloudRefresh.setRefreshing(false);
                        if (!flag) {
                            ToastUtil.showMsg(context, "在线获取报错记录失败：" + String.valueOf(errorBuffer));
                            onLoadEmpty();
                            return;
                        }

                        // On success, refilters and re-sorts with the current labels and order.
                        filterCloudErrors();
                    }
                });
            }
        });
    }

    private void onLoadEmpty() {
    }

    /**
     * 筛选报错记录
     */
    final void filterCloudErrors() {
        // Four cases, by which labels still show their placeholders 解决情况 and 错误类型. 其他 keeps every
        // type except 未返回查询结果 and 查询结果有误, so any unlisted type counts as 其他.
        filteredCloudErrors.clear();
        if (cloudSolveText.getText().toString().equals("解决情况")
                && cloudErrorTypeText.getText().toString().equals("错误类型")) {
            filteredCloudErrors.addAll(allCloudErrors);
        } else if (cloudSolveText.getText().toString().equals("解决情况")) {
            for (CloudErrorEntity ce : allCloudErrors) {
                if (cloudErrorTypeText.getText().toString().equals("其他")) {
                    if (!ce.getErrorType().equals("未返回查询结果") && !ce.getErrorType().equals("查询结果有误")) {
                        filteredCloudErrors.add(ce);
                    }
                } else {
                    if (ce.getErrorType().equals(cloudErrorTypeText.getText().toString())) {
                        filteredCloudErrors.add(ce);
                    }
                }
            }
        } else if (cloudErrorTypeText.getText().toString().equals("错误类型")) {
            // 已解决 maps to status 1; any other label, which means 未解决, maps to 0.
            int solved = cloudSolveText.getText().toString().equals("已解决") ? 1 : 0;
            for (CloudErrorEntity ce : allCloudErrors) {
                if (solved == ce.getSolveStatus()) {
                    filteredCloudErrors.add(ce);
                }
            }
        } else {
            int solved = cloudSolveText.getText().toString().equals("已解决") ? 1 : 0;
            for (CloudErrorEntity ce : allCloudErrors) {
                if (solved == ce.getSolveStatus()) {
                    if (cloudErrorTypeText.getText().toString().equals("其他")) {
                        if (ce.getErrorType().equals("未返回查询结果") || ce.getErrorType().equals("查询结果有误")) {
                            continue;
                        }
                    } else {
                        if (!ce.getErrorType().equals(cloudErrorTypeText.getText().toString())) {
                            continue;
                        }
                    }

                    filteredCloudErrors.add(ce);
                }
            }
        }

        // Every path ends here, so the shown list is always in the current sortType order.
        sortCloudErrors();
        // Builds the adapter if initCloudViews has not already done so.
        if (cloudAdapter == null) {
            cloudAdapter = new CloudErrorAdapter(filteredCloudErrors);
            cloudList.setAdapter(cloudAdapter);
        } else {
            cloudAdapter.notifyDataSetChanged();
        }
    }

    private void sortCloudErrors() {
        Collections.sort(filteredCloudErrors, new Comparator<CloudErrorEntity>() {
            @Override
            public int compare(CloudErrorEntity o1, CloudErrorEntity o2) {
                // Compares create times as strings after StringUtil.getString handles them. Desc
                // swaps the operands, so "20" comes before "19"; Asc puts "19" first.
                if (sortType == SortType.Desc) {
                    return StringUtil.getString(o2.getCreateTime(), "null", "")
                            .compareTo(StringUtil.getString(o1.getCreateTime(), "null", ""));
                } else {
                    return StringUtil.getString(o1.getCreateTime(), "null", "")
                            .compareTo(StringUtil.getString(o2.getCreateTime(), "null", ""));
                }

            }
        });
    }

    /**
     * On the action registered in onCreate, puts the placeholder back if it is missing, as it is
     * after six photos fill the list, then redraws the grid.
     */
    private class PicChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (photoAdapter != null) {
                if (!photoPaths.contains(placeholderPic)) {
                    photoPaths.add(placeholderPic);
                }
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a fresh list popup under anchor. Callers fill popupAdapter afterwards, because it
     * exists only once this method returns.
     */
    private void showOptionPopup(final View anchor) {
        ListView listView = new ListView(this);
        // The item listener keeps the anchor to know which label and option array apply.
        listView.setOnItemClickListener(new PopupItemClickListener(HelpActivity.this, anchor));

        popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background drawable lets a touch outside the popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // Full width, shown 2 pixels below the anchor.
        popupWindow.showAsDropDown(anchor, 0, 2);

        listView.setDividerHeight(0);
        popupAdapter = new PopupAdapter();
        listView.setAdapter(popupAdapter);
        // Dismissal, by a choice or by a touch outside, restores the open label's grey colour and
        // down arrow; segment and anchor decide which label that is.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (segmentIndex == 1) {
                    if (anchor == solveLayout) {
                        solveText.setTextColor(Color.parseColor("#323232"));
                        solveArrow.setImageResource(R.drawable.v_arrow_down);
                    } else {
                        degreeText.setTextColor(Color.parseColor("#323232"));
                        degreeArrow.setImageResource(R.drawable.v_arrow_down);
                    }
                } else if (segmentIndex == 2) {
                    if (anchor == cloudSolveLayout) {
                        cloudSolveText.setTextColor(Color.parseColor("#323232"));
                        cloudSolveArrow.setImageResource(R.drawable.v_arrow_down);
                    } else {
                        cloudErrorTypeText.setTextColor(Color.parseColor("#323232"));
                        cloudErrorTypeArrow.setImageResource(R.drawable.v_arrow_down);
                    }
                }
            }
        });
    }
}
