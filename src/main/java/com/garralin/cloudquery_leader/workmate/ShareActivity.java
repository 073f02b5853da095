/*
 * Lets the user pick who receives a shared item and then sends it. The item can be a gallery, a
 * cloud query result, a dczf task record, a configured-task tuban or a platform share. The static
 * start methods pack the item into extras, and onCreate reads them and builds the views. getData
 * then fetches the department, contact and work-group lists on a worker thread. Worker results
 * reach the main thread only as messages to mHandler, which fills the lists and sends the chat
 * messages. Picking one target runs through sendSingleShare, a confirm dialog,
 * ShareConfirmListener and ShareSendTask, which read and write this activity's package-visible
 * fields.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.regist.SideBar;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.InputDialog;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_leader.workmate.Chat.ShareType;
import com.garralin.cloudquery_leader.workmate.Comparator.PersonNameComparator;
import com.garralin.cloudquery_leader.workmate.adapter.CreateGroupChoseAdapter;
import com.garralin.cloudquery_leader.workmate.adapter.SearchPersonRecyclerAdapter;
import com.garralin.cloudquery_leader.workmate.adapter.ShareRecentChatAdapter;
import com.garralin.cloudquery_leader.workmate.adapter.WorkGroupListAdapter;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends Activity {

    /**
     * Extra keys shared by the start methods and onCreate; each start method fills only the keys
     * for its own share kind.
     */
    public static final String BUNDLE_SHARE_TYPE = "BUNDLE_SHARE_TYPE";
    public static final String BUNDLE_CLOUD_REQUESTID = "BUNDLE_CLOUD_REQUESTID";
    public static final String BUNDLE_CLOUD_ANALYSE_TYPE = "BUNDLE_CLOUD_ANALYSE_TYPE";
    public static final String BUNDLE_CLOUD_TIME = "BUNDLE_CLOUD_TIME";
    public static final String BUNDLE_CLOUD_NUM = "BUNDLE_CLOUD_NUM";
    public static final String BUNDLE_CLOUD_ID = "BUNDLE_CLOUD_ID";
    public static final String BUNDLE_GALLERY = "BUNDLE_GALLERY";
    public static final String BUNDLE_TASK_DCZF_PRJ = "BUNDLE_TASK_DCZF_PRJ";
    public static final String BUNDLE_TASK_DCZF_TB = "BUNDLE_TASK_DCZF_TB";
    public static final String BUNDLE_TASK_CONFIG_INFO = "BUNDLE_TASK_CONFIG_INFO";
    public static final String BUNDLE_TASK_CONFIG_TUBAN = "BUNDLE_TASK_CONFIG_TUBAN";

    /**
     * Keys under which the worker in getData stores the grouped contacts and the work-group list
     * for the GET_SUCCESS message.
     */
    public static final String BUNDLE_LIST = "BUNDLE_LIST";
    public static final String BUNDLE_GROUP = "BUNDLE_GROUP";
    /**
     * Codes for mHandler's switch. The worker threads here post GET_SUCCESS, GET_FAIL,
     * POST_SUCCESS and POST_FAIL, and ShareSendTask posts the literal values 3 and 4. Codes 5 to 8
     * are public and handled by the SEND_* cases; mHandler is also handed to sendShareMessage and
     * to the upload helpers.
     */
    private static final int GET_SUCCESS = 1;
    private static final int GET_FAIL = 2;
    private static final int POST_SUCCESS = 3;
    private static final int POST_FAIL = 4;
    public static final int SEND_SUCCESS = 5;
    public static final int SEND_FAIL = 6;
    public static final int SEND_SAVE_FAIL = 7;
    public static final int SEND_EXCEPTION = 8;
    private static final int POST_UNABLE = 9;
    public static final int SHARE_TYPE_GALLERY  =0;  //影像分享
    public static final int SHARE_TYPE_TASK_DCZF  = 1;
    public static final int SHARE_TYPE_CONFIG_TASK  = 1;

    /**
     * Recent chats read from the local chat database in setListView; each entry's chosen flag
     * drives multi-select.
     */
    private List<ChatBasic> chatBasicList;
    /**
     * Contact groups shown in the expandable list: type 1 for department members, type 2 for cloud
     * contacts, each with pinyin header rows added in GET_SUCCESS.
     */
    private List<WorkGroup> friWorkGroupList;
    /**
     * Work groups shown in recyclerview_workgroup; tapping one shares to it as target type 2.
     */
    private List<WorkGroup> workGroupList;
    /**
     * Recipients actually passed to sendShareMessage. Single-select paths clear both lists and add
     * exactly one entry, while the confirm button merges ticked recent chats into them.
     */
    private List<WorkGroup> chosenWorkGroupList;
    private List<Personal> chosenPersonalList;
    /**
     * Recent chats ticked in multi-select mode, kept in step with each ChatBasic's chosen flag.
     */
    private List<ChatBasic> chosenChatBasicList;
    Context mContext;
    private RecyclerView recyclerView, recyclerview_workgroup;
    private CreateGroupChoseAdapter expandAdapter;
    private ExpandableListView expandableListView;
    private ShareRecentChatAdapter recyclerAdapter;
    private WorkGroupListAdapter workGroupListAdapter;
    private TextView tv_group_head_name;
    /**
     * Static, so the mode carries over between instances. It decides whether the confirm button
     * shows and whether a tap toggles a selection or shares at once.
     */
    public static boolean isMultiSelect;
    private View ly_rootview, title_back, ly_refresh, ly_search, ly_group_head, ly_search_dep,
            ly_search_contacts, searchtitleIvBack;
    private TextView tv_confirm, et_friend_search, searchtitleTvConfirm;
    private ImageView iv_group_head_logo;
    private SideBar sideBar;
    private GwEditText searchtitleEtSearch;
    private View ll_search;
    ProgressDialog progressDialog;
    private RecyclerView recycler_search_dep;
    private RecyclerView recycler_search_contacts;
    private SearchPersonRecyclerAdapter searchDepAdapter;
    private SearchPersonRecyclerAdapter searchContactAdapter;
    private List<Personal> searchDepPersonList = new ArrayList<>();
    private List<Personal> searchContactPersonList = new ArrayList<>();
    /**
     * Window bottom last recorded by the layout listener, used to tell the keyboard opening from
     * closing; it is 0 until the first layout pass.
     */
    private int firstHeight;
    /**
     * Read by onKeyDown so that the first back press in search only hides the keyboard.
     */
    private boolean isSoftInputVisiable = false;
    SurveyApp app;
    /**
     * Shared error text: server and database calls append their reasons here and the toasts show
     * it. StringBuffer methods are synchronized, which matters because worker threads append while
     * the main thread reads.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Filled by the share calls with the share id, then read in POST_SUCCESS to build the chat
     * message.
     */
    StringBuffer shareId = new StringBuffer();
    /**
     * Kind of item shared, as tested in ShareSendTask and mHandler: 1 gallery, 2 cloud query, 4
     * platform, 5 dczf task, 7 configured task.
     */
    int mShareType;
    /**
     * 1 for a person, 2 for a work group. Set by sendSingleShare and read by mHandler cases 11 and
     * 111 when they finish a share after an upload.
     */
    private int targetType;
    private String mCloudTime, mCloudNum;
    String mRequestId;
    private int mAnalyseType = 0;
    /**
     * Image address returned by the share call, copied into the chat message as image_url.
     */
    StringBuffer imageUrl = new StringBuffer();
    /**
     * Holds the single target id set by ShareConfirmListener; passed to the share calls as the
     * recipients.
     */
    List<String> strTargetUserList = new ArrayList<>();
    String shareMessage;//接收分享的提示
    /**
     * Payloads unpacked in onCreate. Each is set only by the start method for its kind, and the
     * others stay null.
     */
    Gallery gallery;
    ConfigTaskInfo info;
    ConfigTaskTuban configTaskTuban;
    /**
     * Id of configTaskTuban, taken by ShareSendTask from its first field whose name ends in f_id.
     * It is used as the share id and in sendConfigTaskMsg.
     */
    String tubanId;
    /**
     * Opened by ShareSendTask on the configured task's table file to read the tuban's media.
     */
    ConfigTaskDataManager dataManager;
    TaskDczfPrj mTaskDczfPrj;
    TaskDczfTb mTaskDczfTb;
    /**
     * True means ShareSendTask posts the result itself. It sets this to false when it hands media
     * to an upload, and the result then arrives later through mHandler. ShareConfirmListener
     * resets it to true before each send.
     */
    boolean canShareDirect = true;
    /**
     * Media of the item being shared. ShareSendTask fills it, and mHandler cases 11 and 111 read
     * it again to build the file list.
     */
    List<Media> mediaList = new ArrayList<>();

    /**
     * 分享云查询结果
     * @param context
     * @param shareType
     * @param requestID
     * @param analyseType 分析类型
     * @param requestTime
     * @param num
     */
    public static void start(Context context, int shareType, String requestID, int analyseType,
                             String requestTime, String num){
        // Only the cloud extras are set here; the gallery and task keys stay absent and read back
        // as null in onCreate.
        Intent intent = new Intent(context, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_SHARE_TYPE, shareType);
        bundle.putString(BUNDLE_CLOUD_REQUESTID, requestID);
        bundle.putInt(BUNDLE_CLOUD_ANALYSE_TYPE, analyseType);
        bundle.putString(BUNDLE_CLOUD_TIME, requestTime);
        bundle.putString(BUNDLE_CLOUD_NUM, num);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The Gallery goes through putSerializable, so it and everything it holds must be
     * Serializable.
     */
    public static void start(Context context, int shareType, Gallery gallery){
        Intent intent = new Intent(context, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_SHARE_TYPE, shareType);
        bundle.putSerializable(BUNDLE_GALLERY, gallery);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Both objects are needed, because the share JSON nests the tb record inside the prj record.
     */
    public static void start(Context context, int shareType, TaskDczfPrj taskDczfPrj, TaskDczfTb taskDczfTb){
        Intent intent = new Intent(context, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_SHARE_TYPE, shareType);
        bundle.putSerializable(BUNDLE_TASK_DCZF_PRJ, taskDczfPrj);
        bundle.putSerializable(BUNDLE_TASK_DCZF_TB, taskDczfTb);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The tuban's task fields later supply its id, plus the heading and location used in the chat
     * message.
     */
    public static void start(Context context, int shareType, ConfigTaskInfo configTaskInfo, ConfigTaskTuban tuban){
        Intent intent = new Intent(context, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_SHARE_TYPE, shareType);
        bundle.putSerializable(BUNDLE_TASK_CONFIG_INFO, configTaskInfo);
        bundle.putSerializable(BUNDLE_TASK_CONFIG_TUBAN, tuban);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Registered with ActivityCollector; onDestroy removes it again.
        ActivityCollector.addActivity(this);
        mContext = this;
        app = (SurveyApp) getApplication();
        // The lists are created before initUI and getData because the listeners and the handler
        // hold and fill these same objects.
        chatBasicList = new ArrayList<>();
        friWorkGroupList = new ArrayList<>();
        workGroupList = new ArrayList<>();
        chosenChatBasicList = new ArrayList<>();
        chosenPersonalList = new ArrayList<>();
        chosenWorkGroupList = new ArrayList<>();
        // getExtras() is null when the intent carries no extras, so this activity must be opened
        // through one of the start methods. Missing keys read back as 0 or null; for example, a
        // gallery share has mRequestId null and mAnalyseType 0.
        Bundle bundle = getIntent().getExtras();
        mShareType = bundle.getInt(BUNDLE_SHARE_TYPE);
        mRequestId = bundle.getString(BUNDLE_CLOUD_REQUESTID);
        mAnalyseType = bundle.getInt(BUNDLE_CLOUD_ANALYSE_TYPE);
        mCloudTime = bundle.getString(BUNDLE_CLOUD_TIME);
        mCloudNum = bundle.getString(BUNDLE_CLOUD_NUM);
        gallery = (Gallery) bundle.getSerializable(BUNDLE_GALLERY);
        mTaskDczfPrj = (TaskDczfPrj)bundle.getSerializable(BUNDLE_TASK_DCZF_PRJ);
        mTaskDczfTb = (TaskDczfTb)bundle.getSerializable(BUNDLE_TASK_DCZF_TB);
        info = (ConfigTaskInfo)bundle.getSerializable(BUNDLE_TASK_CONFIG_INFO);
        configTaskTuban = (ConfigTaskTuban)bundle.getSerializable(BUNDLE_TASK_CONFIG_TUBAN);

        // Order matters. initUI finds the views that initClick wires up, and getData comes last
        // because its reply calls setListView, which uses those views.
        initUI();
        initClick();
        getData();
    }

    /**
     * Resets every selection after a share attempt: the chosen lists, the chosen flags on contacts
     * and recent chats, and both adapters. expandAdapter and recyclerAdapter are created in
     * setListView, so this may only run after contacts have loaded.
     */
    private void clearChosen(){
        chosenChatBasicList.clear();
        chosenPersonalList.clear();
        chosenWorkGroupList.clear();
        for (WorkGroup workGroup : friWorkGroupList) {
        }

        // Clears the chosen flag on every row of every contact group.
        for(int i = 0; i < friWorkGroupList.size(); i++){
            for(int j = 0; j < friWorkGroupList.get(i).getPersonals().size(); j++){
                if(friWorkGroupList.get(i).getPersonals().get(j).isChosen()){
                    friWorkGroupList.get(i).getPersonals().get(j).setChosen(false);
                }
            }
        }
        expandAdapter.notifyDataSetChanged();

        for (ChatBasic basic : chatBasicList) {
            if (basic.isChosen()){
                basic.setChosen(false);
            }
        }
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * Only finds views and sets layout managers; the adapters are attached later in setListView,
     * once data arrives.
     */
    private void initUI(){
        ly_rootview = findViewById(R.id.ly_rootview);
        title_back = findViewById(R.id.title_back);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        // The confirm button is for multi-select only; in single-select a tap shares immediately.
        if(isMultiSelect){
            tv_confirm.setVisibility(View.VISIBLE);
        }
        ly_refresh = findViewById(R.id.ly_refresh);
        sideBar = (SideBar) findViewById(R.id.sidebar);
        expandableListView = (ExpandableListView) findViewById(R.id.elv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerview_workgroup = findViewById(R.id.recyclerview_workgroup);
        recyclerview_workgroup.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        ly_group_head = findViewById(R.id.ly_group_head);
        iv_group_head_logo = (ImageView) findViewById(R.id.iv);
        tv_group_head_name = (TextView) findViewById(R.id.tv_name);
        tv_group_head_name.setText("我的工作组");
        ll_search = findViewById(R.id.ll_search);
        et_friend_search = (TextView) findViewById(R.id.et_friend_search);
        ly_search = findViewById(R.id.ly_search);
        searchtitleIvBack = findViewById(R.id.searchtitle_iv_back);
        searchtitleEtSearch = findViewById(R.id.searchtitle_et_search);
        searchtitleEtSearch.setHint("按名称进行搜索");
        searchtitleTvConfirm = findViewById(R.id.searchtitle_tv_confirm);
        ly_search_dep = findViewById(R.id.ly_search_dep);
        ly_search_contacts = findViewById(R.id.ly_search_contacts);
        recycler_search_dep = findViewById(R.id.recycler_search_dep);
        recycler_search_dep.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recycler_search_contacts = findViewById(R.id.recycler_search_contacts);
        recycler_search_contacts.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
    }

    private void initClick(){
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs an online login and a network connection; otherwise a toast
                // explains and nothing is sent.
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // Ticked recent chats become recipients: a type 1 chat becomes a Personal and a
                // type 2 chat a WorkGroup, unless the same id is already ticked in the contact
                // lists. For example, a chat with chatid u7 and a ticked person with id u7 give
                // one recipient, not two.
                if (chosenChatBasicList.size() > 0 || chosenPersonalList.size() > 0 || chosenWorkGroupList.size() > 0){
                    for (int i = 0; i < chosenChatBasicList.size(); i++) {
                        if (chosenChatBasicList.get(i).getType() == 1){
                            boolean isRepeat = false;
                            for (int j = 0; j < chosenPersonalList.size(); j++) {
                                if (chosenChatBasicList.get(i).getChatid().equals(chosenPersonalList.get(j).getId())){
                                    isRepeat = true;
                                    break;
                                }
                            }
                            if (isRepeat){
                                continue;
                            }
                            else {
                                // The chat's chatid becomes the person id, and the chat's own id
                                // becomes the accid.
                                Personal personal = new Personal();
                                personal.setName(chosenChatBasicList.get(i).getName());
                                personal.setId(chosenChatBasicList.get(i).getChatid());
                                personal.setAccid(chosenChatBasicList.get(i).getId());
                                chosenPersonalList.add(personal);
                            }
                        }
                        else if (chosenChatBasicList.get(i).getType() == 2){
                            boolean isRepeat = false;
                            for (int j = 0; j < chosenWorkGroupList.size(); j++) {
                                if (chosenChatBasicList.get(i).getChatid().equals(chosenWorkGroupList.get(j).getWorkId())){
                                    isRepeat = true;
                                    break;
                                }
                            }
                            if (isRepeat){
                                continue;
                            }
                            else {
                                WorkGroup workGroup = new WorkGroup();
                                workGroup.setName(chosenChatBasicList.get(i).getName());
                                workGroup.setWorkId(chosenChatBasicList.get(i).getChatid());
                                workGroup.setAccid(chosenChatBasicList.get(i).getId());
                                chosenWorkGroupList.add(workGroup);
                            }
                        }
                    }
                    // Person ids come first, then work-group ids.
                    List<String> strUserList = new ArrayList<>();
                    for (Personal personal : chosenPersonalList) {
                        strUserList.add(personal.getId());
                    }
                    for (WorkGroup workGroup : chosenWorkGroupList) {
                        strUserList.add(workGroup.getWorkId());
                    }
                    // Created once and reused. ShareConfirmListener uses the same field, and
                    // mHandler dismisses it on each POST reply.
                    if (progressDialog == null) {
                        progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                        progressDialog.setTitle("请稍等");
                    }
                    progressDialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).start();

                }
                else {
                    // With nothing ticked, only a toast is shown.
                    ToastUtil.showMsgInCenterShort(mContext,"请选择要分享的联系人或工作组");
                }
            }
        });

        // Jumps to the first member whose first pinyin letter equals the tapped letter, ignoring
        // case. Only expanded groups are searched, in order, and with no match the list does not
        // move.
        sideBar.setOnStrSelectCallBack(new SideBar.OnStrSelectCallBack() {
            @Override
            public void onSelectStr(int pos, String tag) {
                if (friWorkGroupList.size() == 0) {
                    return;
                }
                for (int i = 0; i < friWorkGroupList.size(); i++) {
                    if (expandableListView.isGroupExpanded(i)) {
                        for (int j = 0; j < friWorkGroupList.get(i).getPersonals().size(); j++) {
                            if (tag.equalsIgnoreCase(friWorkGroupList.get(i).getPersonals()
                                    .get(j).getFirstPinYin())) {
                                // setSelection takes a flat position that counts group rows, so
                                // the group and child pair is packed and converted first. For
                                // example, child 3 of an expanded group 0 sits at flat position 4.
                                long position = ExpandableListView.getPackedPositionForChild(i, j);
                                int mflatPosition = expandableListView.getFlatListPosition(position);
                                expandableListView.setSelection(mflatPosition);
                                return;
                            }
                        }
                    }
                }
            }
        });

        // Opens the search overlay in place of the main list. Clearing the text fires
        // afterTextChanged, which runs personSearch with an empty string and hides both result
        // sections.
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_search.setVisibility(View.VISIBLE);
                ly_rootview.setVisibility(View.GONE);
                searchtitleEtSearch.setText("");
                showSoftInputFromWindow(searchtitleEtSearch);
            }
        });

        searchtitleEtSearch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Compares the visible window bottom with the last recorded bottom to detect the
                // soft keyboard.
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                // The first pass records the full root height as the baseline.
                if (firstHeight == 0)
                    firstHeight = getWindow().getDecorView().getRootView().getHeight();

                // Only a change of more than a third of the baseline counts; the direction then
                // decides open or closed, and the new bottom becomes the baseline. Example:
                // baseline 1920 and bottom 1100 give a gap of 820, over 640, so the keyboard is
                // open and the baseline becomes 1100. A later bottom of 1920 gives a gap of 820,
                // over 366, with a negative difference, so it is closed.
                boolean visible = Math.abs(firstHeight - r.bottom) > (firstHeight / 3);
                int heightDiff = firstHeight - (r.bottom);
                boolean isOpen = heightDiff > 0;

                if (visible)
                {
                    if (isOpen) {
                        isSoftInputVisiable = true;
                    } else {
                        isSoftInputVisiable = false;
                    }
                    firstHeight = r.bottom;
                }
            }
        });

        // Closes the overlay and hides the keyboard using the search field's window token.
        searchtitleIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_search.setVisibility(View.GONE);
                ly_rootview.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchtitleEtSearch.getWindowToken(), 0);
            }
        });
        searchtitleEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches again on every edit. Blank or whitespace-only text searches with an
                // empty string, which clears the results.
                if (s == null || s.equals("") || s.toString().trim().equals("")) {

                    personSearch("");
                } else {
                    personSearch(s.toString());
                }
            }
        });
        searchtitleEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Blank text is ignored, but the search action is still consumed by returning
                // true; other editor actions fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchtitleEtSearch.getText().toString().trim())){
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(),0);
                        personSearch(searchtitleEtSearch.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        searchtitleTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same search as the keyboard action, and shows a toast when the field is
                // blank.
                if (searchtitleEtSearch.getText().toString().trim() != null && !searchtitleEtSearch.getText().toString().trim().equals("")){
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(),0);
                    personSearch(searchtitleEtSearch.getText().toString());
                }else {
                    Toast.makeText(mContext, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Toggles the work-group list and swaps the arrow icon to match.
        ly_group_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerview_workgroup.getVisibility() == View.GONE){
                    recyclerview_workgroup.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(R.drawable.v_arrow_down).into(iv_group_head_logo);
                }else if (recyclerview_workgroup.getVisibility() == View.VISIBLE){
                    recyclerview_workgroup.setVisibility(View.GONE);
                    Glide.with(mContext).load(R.mipmap.icon_open).into(iv_group_head_logo);
                }
            }
        });
    }

    /**
     * Rebuilds both result lists from the loaded contact groups: members of type 1 groups go to
     * the department list and members of type 2 groups to the contacts list. Header rows, which
     * have a pyTitle, are skipped. Matching is a case-sensitive substring test on the name. An
     * empty or null search leaves both lists empty, so both sections hide.
     */
    private void personSearch(String sSearch){
        searchDepPersonList.clear();
        searchContactPersonList.clear();
        if (sSearch != null && !"".equals(sSearch.trim())){
            for (int i = 0; i < friWorkGroupList.size(); i++) {
                if(friWorkGroupList.get(i).getType() == 1){
                    for(int j = 0; j < friWorkGroupList.get(i).getPersonals().size(); j++){
                        String strName = friWorkGroupList.get(i).getPersonals().get(j).getName();
                        if (friWorkGroupList.get(i).getPersonals().get(j).getPyTitle() == null && strName.contains(sSearch)){
                            searchDepPersonList.add(friWorkGroupList.get(i).getPersonals().get(j));
                        }
                    }
                }else if(friWorkGroupList.get(i).getType() == 2){
                    for(int j = 0; j < friWorkGroupList.get(i).getPersonals().size(); j++){
                        String strName = friWorkGroupList.get(i).getPersonals().get(j).getName();
                        if (friWorkGroupList.get(i).getPersonals().get(j).getPyTitle() == null && strName.contains(sSearch)){
                            searchContactPersonList.add(friWorkGroupList.get(i).getPersonals().get(j));
                        }
                    }
                }
            }
        }

        // Each adapter is created once around its list field and afterwards only given the
        // refilled list. The lists are cleared and refilled in place, so the click listener's
        // position lookup always reads the current results.
        if (searchDepPersonList.size() > 0){
            ly_search_dep.setVisibility(View.VISIBLE);
            if (searchDepAdapter == null){
                searchDepAdapter = new SearchPersonRecyclerAdapter(mContext, searchDepPersonList);
                searchDepAdapter.setOnItemClickListener(new SearchPersonRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A result tap replaces all recipients with this one person and opens the
                        // confirm dialog as a person share.
                        Personal personal = searchDepPersonList.get(position);
                        chosenWorkGroupList.clear();
                        chosenPersonalList.clear();
                        chosenPersonalList.add(personal);
                        sendSingleShare(personal.getName(), personal.getId(), 1);
                    }
                });
                recycler_search_dep.setAdapter(searchDepAdapter);
            }
            else {
                searchDepAdapter.updateData(searchDepPersonList);
            }
        }else {
            ly_search_dep.setVisibility(View.GONE);
        }

        if (searchContactPersonList.size() > 0){
            ly_search_contacts.setVisibility(View.VISIBLE);
            if (searchContactAdapter == null){
                searchContactAdapter = new SearchPersonRecyclerAdapter(mContext, searchContactPersonList);
                searchContactAdapter.setOnItemClickListener(new SearchPersonRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Personal personal = searchContactPersonList.get(position);
                        chosenWorkGroupList.clear();
                        chosenPersonalList.clear();
                        chosenPersonalList.add(personal);
                        sendSingleShare(personal.getName(), personal.getId(), 1);
                    }
                });
                recycler_search_contacts.setAdapter(searchContactAdapter);
            }
            else {
                searchContactAdapter.updateData(searchContactPersonList);
            }
        }else {
            ly_search_contacts.setVisibility(View.GONE);
        }
    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it runs
     * on the main thread's looper. Worker threads reach the UI only through messages posted here.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GET_SUCCESS:
                    dismissRefreshView();
                    // The lists are replaced, not merged, so a repeated load does not duplicate
                    // groups.
                    Bundle bundle = msg.getData();
                    friWorkGroupList.clear();
                    workGroupList.clear();
                    friWorkGroupList.addAll((List<WorkGroup>) bundle.getSerializable(BUNDLE_LIST));
                    workGroupList.addAll((List<WorkGroup>) bundle.getSerializable(BUNDLE_GROUP));
                    //为每个首字母添加一个拼音标题项
                    for (int i = 0; i < friWorkGroupList.size(); i++) {
                        for (int j = 0; j < friWorkGroupList.get(i).getPersonals().size(); j++) {
                            // Header rows are appended to the same list while it is walked, so the
                            // walk stops at the first row that already has a pyTitle. Since new
                            // headers go to the end, that is right after the original members.
                            // Example: Bob, Ann and Ben add headers B and A, and j = 3 lands on
                            // header B and breaks.
                            if(friWorkGroupList.get(i).getPersonals()
                                    .get(j).getPyTitle() != null){
                                break;
                            }
                            String contactTitle = friWorkGroupList.get(i).getPersonals()
                                    .get(j).getFirstPinYin();
                            Personal personal = new Personal();
                            personal.setName(contactTitle);
                            personal.setPyTitle(contactTitle);
                            // Header rows get accid -1 and a pyTitle; the pyTitle is what search
                            // and child clicks use to skip them.
                            personal.setAccid("-1");
                            // Skips the header if one with the same letter already exists, so each
                            // letter appears once per group.
                            boolean canAdd = true;
                            for (int k = 0; k < friWorkGroupList.get(i).getPersonals().size(); k++) {
                                String pyTitle = friWorkGroupList.get(i).getPersonals()
                                        .get(k).getPyTitle();
                                if(contactTitle.equals(pyTitle)){
                                    canAdd = false;
                                    break;
                                }
                            }
                            if(canAdd){
                                friWorkGroupList.get(i).getPersonals().add(personal);
                            }
                        }
                    }

                    //拼音排序
                    for(int i=0;i<friWorkGroupList.size();i++){
                        // PersonNameComparator decides the final order of headers and members, and
                        // the sidebar and click handlers index into this sorted list.
                        Collections.sort(friWorkGroupList.get(i).getPersonals(), new PersonNameComparator());
                    }
                    // Builds fresh adapters each time contacts load, and re-reads the recent
                    // chats.
                    setListView();
                    break;

                case GET_FAIL:
                    dismissRefreshView();
                    // strErr holds the three request errors that the worker joined.
                    ToastUtil.showMsgInCenterLong(mContext, "获取联系人失败 " + strErr.toString());
                    break;

                case POST_SUCCESS:

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Sends the chat message that matches the share kind, using the shareId filled
                    // by the share call. Share kinds other than 1, 2, 4, 5 and 7 send no chat
                    // message.
                    if (mShareType == 1) {
                        sendGalleryMsg(shareId.toString());
                    } else if (mShareType == 2) {
                        sendCloudMsg(shareId.toString());
                    } else if (mShareType == 4) {
                        sendPlatformShare();
                    }else if (mShareType == 5) {
                        sendTaskDczfMsg(shareId.toString());
                    } else if (mShareType == 7) {
                        sendConfigTaskMsg(shareId.toString());
                    }

                    // msg.obj carries the text typed in the confirm dialog. When it is non-empty,
                    // it is also sent to the same recipients as a message of kind 0.
                    if (msg.obj != null){
                        String shareMsg = (String) msg.obj;
                        if (shareMsg != null && !shareMsg.equals("")){
                            ShareType.setMessageShare(shareMsg);
                            if (!app.getSurveyLogic().sendShareMessage(mHandler, chosenPersonalList, chosenWorkGroupList, null, 0, null, "", strErr))
                            {
                                ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
                            }
                        }
                    }
                    // Selections are cleared after the messages are handed off, whether or not
                    // sending reported an error.
                    clearChosen();
                    break;

                case POST_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Errors containing this particular server phrase are shown as they are; all
                    // others get a generic prefix.
                    if(strErr.toString().contains("提交到单位云的云调查")){
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    }else {
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败，网络请求失败：" + strErr.toString());
                    }
                    clearChosen();
                    break;

                case POST_UNABLE://云查询暂不支持分享给群组
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "云查询分享暂时不支持分享给群组");
                    clearChosen();
                    break;

                // Sends the refresh broadcast named by ChatActivity, then closes this screen.
                case SEND_SUCCESS:
                    ToastUtil.showMsgInCenterLong(mContext, "分享成功！");

                    Intent intent = new Intent();
                    //设置Intent action属性
                    intent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                    //发送广播
                    mContext.sendBroadcast(intent);
                    finish();
                    break;
                case SEND_FAIL:
                    // Senders of SEND_FAIL must put the status under the key INT; SEND_SAVE_FAIL
                    // and SEND_EXCEPTION read their text under the key STR.
                    int status = msg.getData().getInt("INT");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,错误码：" + status);
                    break;
                case SEND_SAVE_FAIL:
                    String save = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,保存到本地数据库失败：" + save);
                    break;
                case SEND_EXCEPTION:
                    String ex = msg.getData().getString("STR");
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败,发送异常：" + ex);
                    break;
                // Failure code with the same cleanup as POST_FAIL, including the check for the
                // server phrase.
                case 12:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if(strErr.toString().contains("提交到单位云的云调查")){
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    }else {
                        ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
                    }
                    clearChosen();
                    break;
                // Failure code that always shows the prefixed error and clears selections.
                case 112:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
                    clearChosen();
                    break;
                case 11: //媒体上传完成后继续分享
                    // The share call does network work, so the payload is rebuilt and sent on a
                    // worker through ThreadUtil. The outcome comes back as POST_SUCCESS with the
                    // typed note, or as POST_FAIL, just as for a direct share.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(mShareType == 1){ //影像分享
                                    // The gallery's share JSON gets list set to the share JSON of
                                    // each media item in mediaList.
                                    JSONObject shareData = gallery.getShareJson();
                                    JSONArray jaFile = new JSONArray();
                                    for(Media media : mediaList){
                                        jaFile.put(media.getShareJson());
                                    }
                                    shareData.put("list", jaFile);
                                    Log.i("haha", "run: "+shareData.toString());
                                    boolean ok = true;
                                    // Person targets and work-group targets use different share
                                    // calls; targetType was set in sendSingleShare.
                                    if(targetType == 1){
                                        ok = app.getSurveyLogic().shareGallery(shareId, gallery.getId(),
                                                shareData.toString(), 0, strTargetUserList, imageUrl, strErr);
                                    }else if(targetType == 2){
                                        ok = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, gallery.getId(),
                                                shareData.toString(), 0, strTargetUserList, imageUrl, strErr);
                                    }
                                    if (ok) {
                                        Message msg = new Message();
                                        msg.what = POST_SUCCESS;
                                        msg.obj = shareMessage;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        mHandler.sendEmptyMessage(POST_FAIL);
                                    }
                                }
                                else if(mShareType == 5){
                                    JSONObject dczfobj = new JSONObject();
                                    JSONObject prj = mTaskDczfPrj.getShareJson();
                                    JSONObject tb = mTaskDczfTb.getShareJson();
                                    JSONArray jaFile = new JSONArray();
                                    for(Media media : mediaList){
                                        // A relative server path is expanded to a full http
                                        // address built from the OSS bucket and endpoint, and the
                                        // media object itself is changed. Paths that already start
                                        // with http, and setups lacking a bucket or endpoint, are
                                        // left as they are.
                                        if(!TextUtils.isEmpty(media.getServerpath())
                                                && !media.getServerpath().startsWith("http")
                                                && app.getApplyOss() != null
                                                && !TextUtils.isEmpty(app.getApplyOss().bucket)
                                                && !TextUtils.isEmpty(app.getApplyOss().endpoint)){

                                            media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", app.getApplyOss().bucket, app.getApplyOss().endpoint, media.getServerpath()));
                                        }
                                        jaFile.put(media.getShareJson());
                                    }
                                    // Nesting: the media list goes inside tb, tb goes inside prj,
                                    // and prj sits under the root key prj.
                                    tb.put("list", jaFile);
                                    prj.put("tb", tb);
                                    dczfobj.put("prj", prj);
                                    Log.i("haha", "run: "+dczfobj.toString());
                                    boolean ok = true;
                                    if(targetType == 1){
                                        ok = app.getSurveyLogic().shareGallery(shareId,mTaskDczfTb.getId(),
                                                dczfobj.toString(), 1, strTargetUserList, imageUrl, strErr);
                                    }else if(targetType == 2){
                                        ok = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId,mTaskDczfTb.getId(),
                                                dczfobj.toString(), 1, strTargetUserList, imageUrl, strErr);
                                    }
                                    if (ok) {
                                        Message msg = new Message();
                                        msg.what = POST_SUCCESS;
                                        msg.obj = shareMessage;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        mHandler.sendEmptyMessage(POST_FAIL);
                                    }
                                }
                            } catch (JSONException e) {
                                // A JSON error is reported as a share failure.
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(POST_FAIL);
                            }
                        }
                    };
                    ThreadUtil.runOnSubThreadC(runnable);
                    break;
                case 111: //配置任务媒体上传完成后继续分享
                    Runnable runnable2 = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only configured-task shares use this path; for any other share
                                // kind the task does nothing.
                                if(mShareType == 7) {
                                    JSONObject dczfobj = new JSONObject();
                                    JSONObject prj = info.getShareJson();
                                    JSONObject tb = configTaskTuban.getShareJson();
                                    JSONArray jaFile = new JSONArray();
                                    for (Media media : mediaList) {
                                        if (!TextUtils.isEmpty(media.getServerpath())
                                                && !media.getServerpath().startsWith("http")
                                                && app.getApplyOss() != null
                                                && !TextUtils.isEmpty(app.getApplyOss().bucket)
                                                && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {

                                            media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", app.getApplyOss().bucket, app.getApplyOss().endpoint, media.getServerpath()));
                                        }
                                        jaFile.put(media.getShareJson());
                                    }
                                    // Unlike case 11, info and tb sit side by side at the root,
                                    // and the share id is tubanId.
                                    tb.put("list", jaFile);
                                    dczfobj.put("info", prj);
                                    dczfobj.put("tb", tb);
                                    boolean ok = true;
                                    if (targetType == 1) {
                                        ok = app.getSurveyLogic().shareGallery(shareId, tubanId,
                                                dczfobj.toString(), 1, strTargetUserList, imageUrl, strErr);
                                    } else if (targetType == 2) {
                                        ok = app.getSurveyLogic().shareGalleryByWorkGroupIds(shareId, tubanId,
                                                dczfobj.toString(), 1, strTargetUserList, imageUrl, strErr);
                                    }
                                    if (ok) {
                                        Message msg = new Message();
                                        msg.what = POST_SUCCESS;
                                        msg.obj = shareMessage;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        mHandler.sendEmptyMessage(POST_FAIL);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(POST_FAIL);
                            }
                        }
                    };
                    ThreadUtil.runOnSubThreadC(runnable2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The refresh overlay stays visible until a GET reply hides it.
     */
    private void showRefreshView() {
        ly_refresh.setVisibility(View.VISIBLE);
    }

    private void dismissRefreshView() {
        ly_refresh.setVisibility(View.GONE);
    }

    private void getData() {
        // Offline or without a network, the contact load is skipped, the lists stay empty and no
        // refresh overlay is shown.
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        showRefreshView();
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<WorkGroup> listGroup = new ArrayList<>();//联系人分组列表
                List<Personal> listPerson = new ArrayList<>();//部门下的联系人列表
                List<Personal> listFriends = new ArrayList<>();//云联系人列表
                List<WorkGroup> listWorkGroup = new ArrayList<>();//工作组列表

                StringBuffer strErrWorkGroup = new StringBuffer();
                StringBuffer strErrDepPersonal = new StringBuffer();
                StringBuffer strErrFriends = new StringBuffer();

                // The three requests run one after another on this thread, each with its own error
                // buffer.
                boolean getDepPersonalResult = app.getSurveyLogic().getDepPersonListFromServer(listPerson, strErrDepPersonal);

                boolean getFriendsResult = app.getSurveyLogic().getFriendListFromServer(listFriends, strErrFriends);
                boolean getWorkGroupListResult = app.getSurveyLogic().getWorkGroupListFromServer(listWorkGroup, 1, 99, strErrWorkGroup);
                //3个接口全部请求失败才提示
                if (!getDepPersonalResult && !getFriendsResult && !getWorkGroupListResult) {
                    // Errors are joined in request order: department, friends, then work groups.
                    strErr.append(strErrDepPersonal).append(strErrFriends).append(strErrWorkGroup);
                    mHandler.sendEmptyMessage(GET_FAIL);
                    return;
                }
                //拿到部门联系人
                if (listPerson.size() > 0) {
                    // Only department members with a usable accid are listed; an accid that is
                    // empty or the text null drops the member. The type 1 group is added only when
                    // at least one member remains.
                    List<Personal> listDepPersonalTemp = new ArrayList<>();//部门联系人临时列表
                    for (Personal personal : listPerson) {
                        if (!TextUtils.isEmpty(personal.getAccid()) && !"null".equals(personal.getAccid())) {
                            listDepPersonalTemp.add(personal);
                        }
                    }
                    if (listDepPersonalTemp.size() > 0) {
                        WorkGroup workGroupPerson = new WorkGroup();
                        workGroupPerson.setPersonals(listDepPersonalTemp);
                        workGroupPerson.setName(StringUtil.getString(listDepPersonalTemp.get(0).getDepId(), "null", "我的单位"));
                        workGroupPerson.setType(1);
                        listGroup.add(workGroupPerson);
                    }

                }

                //拿到云联系人
                if (listFriends.size() > 0) {
                    // Cloud contacts form a type 2 group; personSearch relies on types 1 and 2 to
                    // route its matches.
                    WorkGroup workGroupFriends = new WorkGroup();
                    workGroupFriends.setPersonals(listFriends);
                    workGroupFriends.setName("我的联系人");
                    workGroupFriends.setType(2);
                    listGroup.add(workGroupFriends);
                }

                // Success is posted whenever at least one request succeeded, and a failed request
                // simply adds no group. For example, if the department request fails but friends
                // succeed, only the contacts group arrives.
                Message msg = new Message();
                msg.what = GET_SUCCESS;

                Bundle b = new Bundle();
                // The casts hold because both lists were created as ArrayList, which
                // putSerializable needs.
                b.putSerializable(BUNDLE_LIST, (ArrayList<WorkGroup>) listGroup);
                b.putSerializable(BUNDLE_GROUP, (ArrayList<WorkGroup>) listWorkGroup);
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Wires all three lists to adapters after contacts arrive. Recent chats come from the local
     * chat database; if that read fails, the error is shown and the list is used as it stands.
     */
    private void setListView(){
        if (!ChatDbManager.getInstance(mContext).getBasicListFromDb(chatBasicList, strErr)){
            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
        }

        recyclerAdapter = new ShareRecentChatAdapter(mContext, chatBasicList);
        recyclerAdapter.setOnItemClickListener(new ShareRecentChatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The position is taken from the tapped view.
                int pos = recyclerView.getChildAdapterPosition(view);
                ChatBasic chatBasic = chatBasicList.get(pos);
                if (isMultiSelect) {
                    //多选：切换选中状态
                    if (!chatBasic.isChosen()) {
                        chatBasic.setChosen(true);
                        chosenChatBasicList.add(chatBasic);
                    } else {
                        chatBasic.setChosen(false);
                        chosenChatBasicList.remove(chatBasic);
                    }
                    recyclerAdapter.notifyDataSetChanged();
                }else {
                    // In single-select, the chat becomes one recipient, a person for type 1 or a
                    // work group for type 2, and goes straight to the confirm dialog. Other chat
                    // types do nothing.
                    if(chatBasic.getType() == 1){
                        chosenPersonalList.clear();
                        chosenWorkGroupList.clear();
                        Personal personal = new Personal();
                        personal.setName(chatBasic.getName());
                        personal.setId(chatBasic.getChatid());
                        personal.setAccid(chatBasic.getId());
                        chosenPersonalList.add(personal);
                        sendSingleShare(chatBasic.getName(), chatBasic.getChatid(), 1);
                    }else if(chatBasic.getType() == 2){
                        chosenPersonalList.clear();
                        chosenWorkGroupList.clear();
                        WorkGroup workGroup = new WorkGroup();
                        workGroup.setName(chatBasic.getName());
                        workGroup.setWorkId(chatBasic.getChatid());
                        workGroup.setAccid(chatBasic.getId());
                        chosenWorkGroupList.add(workGroup);
                        sendSingleShare(chatBasic.getName(), chatBasic.getChatid(), 2);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view) {

            }
        });
        recyclerView.setAdapter(recyclerAdapter);

        // The adapter wraps friWorkGroupList itself, so header rows and chosen flags changed on
        // that list show after notifyDataSetChanged.
        expandAdapter = new CreateGroupChoseAdapter(mContext, friWorkGroupList);
        expandableListView.setGroupIndicator(null);
        /**
         * 设置子项的点击监听
         */
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Header rows are not handled; returning false lets the list treat the click as
                // usual.
                if(friWorkGroupList.get(groupPosition).getPersonals().get(childPosition).getPyTitle() != null){
                    return false;
                }
                Personal personal = friWorkGroupList.get(groupPosition).getPersonals().get(childPosition);
                if(isMultiSelect){
                    if (!personal.isChosen()){
                        personal.setChosen(true);
                        chosenPersonalList.add(personal);
                    }else {
                        personal.setChosen(false);
                        chosenPersonalList.remove(personal);
                    }

                    expandAdapter.notifyDataSetChanged();

                }
                else {
                    chosenWorkGroupList.clear();
                    chosenPersonalList.clear();
                    // A person without a usable accid cannot receive the share. The recipient
                    // lists are already cleared at this point.
                    if (TextUtils.isEmpty(personal.getAccid()) || "null".equals(personal.getAccid())) {
                        ToastUtil.showMsg(mContext, "对方版本过低，无法发送分享！" + strErr.toString());
                        return true;
                    }
                    chosenPersonalList.add(personal);
                    sendSingleShare(personal.getName(), personal.getId(), 1);
                }
                return true;
            }
        });
        expandableListView.setAdapter(expandAdapter);

        workGroupListAdapter = new WorkGroupListAdapter(mContext, workGroupList);
        recyclerview_workgroup.setAdapter(workGroupListAdapter);
        // A work-group tap shares to that group alone, as target type 2.
        workGroupListAdapter.setOnItemClickListener(new WorkGroupListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                chosenPersonalList.clear();
                chosenWorkGroupList.clear();
                chosenWorkGroupList.add(workGroupList.get(position));
                sendSingleShare(workGroupList.get(position).getName(), workGroupList.get(position).getWorkId(), 2);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * Builds the cloud query message from the start extras and the image address the share
     * returned, then sends it to the chosen recipients as kind 2 with the share id. A JSON error
     * stops with a toast, and nothing is sent.
     */
    private void sendCloudMsg(String shareId) {
        String shareMsg;
        JSONObject content = new JSONObject();
        try {
            content.put("id", mRequestId);
            content.put("analyseType", mAnalyseType);
            content.put("num", mCloudNum);
            content.put("requestTime", mCloudTime);
            content.put("username_from", app.getUserName());
            content.put("image_url", imageUrl.toString());

            shareMsg = content.toString();
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: "+e.toString());
            return;
        }
        if (!app.getSurveyLogic().sendShareMessage(mHandler, chosenPersonalList, chosenWorkGroupList, shareMsg, 2, shareId, "", strErr))
        {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * 发送配置任务图斑分享消息
     * @param shareId
     */
    private void sendConfigTaskMsg(String shareId) {
        // Configured-task chat message, sent as kind 7.
        String shareMsg;
        JSONObject content = new JSONObject();
        //获取分享图斑名称和xzqmc
        String mc = "";
        String xzqmc = "";
        // The heading and location come from fields whose names contain tbmc and xzqmc. If several
        // fields match, the last one wins; if none match, the value stays an empty string.
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if(field.f_fieldname.contains("tbmc")){
                mc = String.valueOf(field.getValue());
            }
            if(field.f_fieldname.contains("xzqmc")){
                xzqmc = String.valueOf(field.getValue());
            }
        }

        try {
            // Prefixing with an empty string turns null into text, so a null tubanId is sent as
            // the word null.
            content.put("id", "" + tubanId);
            content.put("bizId", "" + info.f_bizid);
            content.put("heading", "" + mc);
            content.put("loc", "" + xzqmc);
            content.put("username_from", "" + app.getUserName());
            content.put("image_url", "" + imageUrl.toString());

            shareMsg = content.toString();
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: "+e.toString());
            return;
        }
        // The task's f_bizname goes in the argument that the other kinds leave empty.
        if (!app.getSurveyLogic().sendShareMessage(mHandler, chosenPersonalList, chosenWorkGroupList, shareMsg, 7, shareId, info.f_bizname, strErr))
        {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * Gallery chat message, sent as kind 1 with the gallery's name fields and the returned image
     * address.
     */
    private void sendGalleryMsg(String shareId) {
        String shareMsg;
        JSONObject shareData = new JSONObject();
        try {
            shareData.put("id", gallery.getId());
            shareData.put("heading", gallery.getGalleryName());
            shareData.put("loc", gallery.getName());
            shareData.put("type", gallery.getType());
            shareData.put("username_from", app.getUserName());
            shareData.put("image_url", imageUrl.toString());  //shareID是分享时产生的，而不是图集ID

            shareMsg = shareData.toString();
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: "+e.toString());
            return;
        }
        if (!app.getSurveyLogic().sendShareMessage(mHandler, chosenPersonalList, chosenWorkGroupList, shareMsg, 1, shareId, "", strErr))
        {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * Platform shares carry no content and no share id, and are sent as kind 4.
     */
    private void sendPlatformShare(){
        if (!app.getSurveyLogic().sendShareMessage(mHandler, chosenPersonalList, chosenWorkGroupList, null, 4, null, "", strErr))
        {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * dczf task chat message of kind 5, using the project's name as heading, its address as
     * location, and an empty type.
     */
    private void sendTaskDczfMsg(String shareId){
        String shareMsg;
        JSONObject shareData = new JSONObject();
        try {
            shareData.put("id", mTaskDczfPrj.getId());
            shareData.put("heading", mTaskDczfPrj.getPrjName());
            shareData.put("loc", mTaskDczfPrj.getAddress());
            shareData.put("type", "");
            shareData.put("username_from", app.getUserName());
            shareData.put("image_url", imageUrl.toString());  //shareID是分享时产生的，而不是图集ID

            shareMsg = shareData.toString();
        } catch (JSONException e) {
            ToastUtil.showMsgInCenterLong(mContext, "json创建失败: "+e.toString());
            return;
        }
        if (!app.getSurveyLogic().sendShareMessage(mHandler, chosenPersonalList, chosenWorkGroupList, shareMsg, 5, shareId, "", strErr))
        {
            ToastUtil.showMsgInCenterShort(mContext, strErr.toString());
        }
    }

    /**
     * Entry point for every single-target share. targetType is recorded first, even if the checks
     * below stop the share, because the post-upload cases in mHandler read it later. The confirm
     * prompt is the prefix plus the target's name, and the id and type go to ShareConfirmListener.
     */
    private void sendSingleShare(String strname, String sId, int nType){
        this.targetType = nType;
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        String strContent = "确定发送给：";
        strContent += strname;
        showShareMessageDlg(strContent, new ShareConfirmListener(this, sId, nType));
    }

    /**
     * 显示分享确认对话框
     * @param strContent
     * @param listener
     */
    private void showShareMessageDlg(String strContent, InputDialog.InputDialogListener listener){
        // The text typed here reaches the listener's onConfirm and becomes the note sent after the
        // share.
        InputDialog dialog = new InputDialog(mContext, strContent, 2);
        dialog.setListener(listener);
        dialog.setButtonTexts("取消","确定");
        dialog.show();
        dialog.setDialogSize(0.85, 0.33);
    }

    private void showConfirmDlg(String strContent, ConfirmDialog.ConfirmDialogListener listener){
        ConfirmDialog dialog = new ConfirmDialog(mContext, null, strContent, 2);
        dialog.setListener(listener);
        dialog.setButtonTexts("取消","确定");
        dialog.show();
        dialog.setSize(0.85, 0.22);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. In the search overlay, the first press hides an open keyboard
        // and the next press closes the overlay; elsewhere the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(ly_search.getVisibility() == View.VISIBLE){
                if(isSoftInputVisiable){
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchtitleEtSearch.getWindowToken(), 0);
                }else {
                    ly_search.setVisibility(View.GONE);
                    ly_rootview.setVisibility(View.VISIBLE);
                }
            }else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //获取输入框的焦点并显示软键盘
    public void showSoftInputFromWindow(EditText editText){
        //设置可获得焦点
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        //请求获得焦点
        editText.requestFocus();
        //调用系统输入法
        InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }
}
