/*
 * Screen that lets the user pick people to create a new work group, invite people into an existing
 * group, or remove members from one, as chosen by the type code in the launching Intent. For
 * create and invite, getData fetches the user's department and contact lists on a background
 * thread and posts them to mHandler, which fills workGroupList and builds the lists. For remove,
 * the passed-in group's filtered members are shown directly. Tapping a person toggles their chosen
 * flag and keeps previewPersonalList, the horizontal strip, in step. Confirm sends the chosen ids
 * to the server on a worker thread, and the handler reports the result, closing the screen on
 * success.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.adapter.CreateGroupChoseAdapter;
import com.garralin.cloudquery_leader.workmate.adapter.CreateGroupPreviewAdapter;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 创建工作组、邀请新成员与移除工作组成员界面
 */
public class CreateWorkGroupActivity extends Activity {
    /**
     * Intent extra keys: FLAG_ACTIVITY_TYPE holds one of the TYPE_ codes, FLAG_LIST holds a single
     * WorkGroup rather than a list, and BUNDLE_LIST keys the fetched group list inside a handler
     * message.
     */
    public static final String FLAG_ACTIVITY_TYPE = "FLAG_ACTIVITY_TYPE";
    public static final String FLAG_LIST = "FLAG_LIST";
    public static final String BUNDLE_LIST = "BUNDLE_LIST";

    /**
     * Mode codes read from FLAG_ACTIVITY_TYPE; TYPE_CREATE is also the default when the extra is
     * absent.
     */
    public static  final int TYPE_CREATE=0;
    public static  final int TYPE_ADD=1;
    public static  final int TYPE_REMOVE=2;
    /**
     * Limit that counts the current user too, so every check compares the other members against
     * MAX_GROUP_SIZE-1, that is 99.
     */
    public static  final int MAX_GROUP_SIZE=100;

    private View title_back;
    private TextView title_tv;
    private TextView tv_confirm;

    /**
     * Passed into every server call and read back by the handler on GET_FAIL and POST_FAIL to show
     * the server's error text, so it is shared between worker threads and the main thread.
     */
    private StringBuffer strErr =new StringBuffer();

    private ExpandableListView expandableListView;
    private CreateGroupChoseAdapter expandAdapter;
    private ProgressDialog progressDialog;

    private RecyclerView recyclerView; //首行预览
    private CreateGroupPreviewAdapter recyclerAdapter;
    /**
     * People picked so far, in the order they were tapped; the preview adapter and the confirm
     * button both read this list.
     */
    private List<Personal> previewPersonalList;

    /**
     * Groups shown in the expandable list: department and contacts for create and invite, or only
     * mWorkGroup for remove.
     */
    private List<WorkGroup> workGroupList;
    private WorkGroup mWorkGroup;

    private int activityType;
    private List<Personal> mPersonList;//工作组现有成员（不含当前用户）

    private SurveyApp app;
    /**
     * Reused on each confirm: cleared and refilled from previewPersonalList before the request
     * thread starts.
     */
    private List<String> ids = new ArrayList<>();
    private Context mContext;

    private View ly_refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_work_group);
        ActivityCollector.addActivity(this);
        mContext=this;
        app = (SurveyApp) getApplication();
        previewPersonalList = new ArrayList<>();
        workGroupList = new ArrayList<>();
        Intent intent = getIntent();
        // A missing extra gives 0, so the screen falls back to create mode.
        activityType=intent.getIntExtra(FLAG_ACTIVITY_TYPE,0);
        mPersonList=new ArrayList<>();
        if (activityType!=TYPE_CREATE){
            // Invite and remove need the existing group; create never reads FLAG_LIST.
            mWorkGroup= (WorkGroup) intent.getSerializableExtra(FLAG_LIST);
            if(mWorkGroup!=null&&mWorkGroup.getPersonals()!=null){
                for (int i=0;i<mWorkGroup.getPersonals().size();i++){
                    //跳过typeAddRemove为1或2的人员及当前用户
                    if (mWorkGroup.getPersonals().get(i).getTypeAddRemove()!=1&&mWorkGroup.getPersonals().get(i).getTypeAddRemove()!=2&&!mWorkGroup.getPersonals().get(i).getId().equals(app.getUserID())){
                        // && binds tighter than ||, so invite keeps every member that passed the
                        // outer test, while remove also drops members whose workGroupRole is 1 or
                        // 2, so they are never offered for removal.
                        if(activityType == TYPE_ADD||
                                activityType == TYPE_REMOVE &&
                                        mWorkGroup.getPersonals().get(i).getWorkGroupRole() != 2 &&
                                        mWorkGroup.getPersonals().get(i).getWorkGroupRole() != 1
                                ){
                            mPersonList.add(mWorkGroup.getPersonals().get(i));
                        }
                    }
                }
                // The group's own member list is replaced with the filtered list, because remove
                // mode shows mWorkGroup directly and must show only removable people.
                mWorkGroup.getPersonals().clear();
                mWorkGroup.getPersonals().addAll(mPersonList);
            }
        }


        // Views must exist before listeners are set and before parseType writes the title or
        // builds the list.
        initUI();
        initClick();

        parseType();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        ActivityCollector.removeActivity(this);
    }

    private void initUI(){
        title_back = findViewById(R.id.title_back);
        title_tv = (TextView) findViewById(R.id.title_tv);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        ly_refresh=findViewById(R.id.ly_refresh);
        expandableListView = (ExpandableListView) findViewById(R.id.elv);
        recyclerView=(RecyclerView) findViewById(R.id.recyclerview);
        // Horizontal so the chosen people appear as one scrolling row above the list.
        LinearLayoutManager layoutManager=new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
    }
    private void initClick(){
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same online-login and network checks as getData, repeated because the
                // connection can drop while the user is choosing.
                if (!app.isOnlineLogin()){
                    ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                // Nothing is sent with an empty selection; the progress dialog is created once and
                // reused on later confirms.
                if (previewPersonalList.size() > 0) {
                    if (progressDialog == null) {
                        progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                        progressDialog.setTitle("请稍等");
                    }
                    progressDialog.show();
                    ids.clear();
                    for (Personal personal : previewPersonalList) {
                        ids.add(personal.getId());
                    }
                    switch (activityType){
                        case TYPE_ADD:
                            // Existing members plus new picks must not pass 99, since the current
                            // user is excluded from mPersonList. Example: 95 members and 5 picks
                            // gives 100, which is over 99 and is refused; 4 picks gives 99 and is
                            // sent.
                            if (mPersonList.size()+previewPersonalList.size()>MAX_GROUP_SIZE-1){
                                ToastUtil.showMsgInCenterLong(mContext,"工作组人数不能超过100人");
                                return;
                            }
                            // The outcome goes back as an empty POST_SUCCESS or POST_FAIL message,
                            // so the handler needs no data for invite.
                            ThreadUtil.runOnSubThreadS(new Runnable() {
                                @Override
                                public void run() {
                                    if (app.getSurveyLogic().addPersonToWorkGroup(mWorkGroup.getWorkId(),ids,strErr)){
                                        mHandler.sendEmptyMessage(POST_SUCCESS);
                                    }else{
                                        mHandler.sendEmptyMessage(POST_FAIL);
                                    }
                                }
                            });
                            break;
                        case TYPE_CREATE:
                            // Picks alone are capped at 99 because the creator's id is added to
                            // the request on top of them.
                            if (previewPersonalList.size()>MAX_GROUP_SIZE-1){
                                ToastUtil.showMsgInCenterLong(mContext,"工作组人数不能超过100人");
                                return;
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The creator's id goes first in the id list sent to the
                                    // server.
                                    ids.add(0,app.getUserID());
                                    WorkGroup group=new WorkGroup();
                                    int createNum=app.getSurveyLogic().getWorkGroupSizeICreate(strErr);
                                    // Default name is the user's name, a fixed label, and the
                                    // number of groups this user already created plus one; with 2
                                    // existing groups the suffix is 3.
                                    String defaultName=app.getUserName()+"的工作组"+String.valueOf(createNum+1);
                                    if(app.getSurveyLogic().createWorkGroupToServer(defaultName,ids,group,strErr)){
                                        Message message=new Message();
                                        Bundle bundle=new Bundle();
                                        // The new group, filled in by createWorkGroupToServer,
                                        // rides in the message so the handler can open its chat.
                                        bundle.putSerializable("group",group);
                                        message.setData(bundle);
                                        message.what=POST_SUCCESS;
                                        mHandler.sendMessage(message);
                                    }else{
                                        mHandler.sendEmptyMessage(POST_FAIL);
                                    }
                                }
                            }).start();
                            break;
                        case TYPE_REMOVE:
                            ThreadUtil.runOnSubThreadS(new Runnable() {
                                @Override
                                public void run() {
                                    if (app.getSurveyLogic().removePersonFromWorkGroup(mWorkGroup.getWorkId(),ids,strErr)){
                                        mHandler.sendEmptyMessage(POST_SUCCESS);
                                    }else{
                                        mHandler.sendEmptyMessage(POST_FAIL);
                                    }
                                }
                            });
                            break;

                    }





                } else {
                    ToastUtil.showMsgInCenterShort(mContext, "请选择联系人");
                }
            }
        });
    }
   /**
    * Sets the title for the mode and fills the list: create and invite load candidates from the
    * server, remove shows only the passed-in group with no request.
    */
   private void parseType(){
       switch (activityType){
           case TYPE_CREATE:
               title_tv.setText("创建工作组");
               getData();
               break;
           case TYPE_ADD:
               title_tv.setText("邀请新成员");
               getData();
               break;
           case TYPE_REMOVE:
               title_tv.setText("移除工作组成员");
               // Cleared first so the list holds exactly one group, the one being edited.
               workGroupList.clear();
               workGroupList.add(mWorkGroup);
               setListView();
               break;
       }

   }
   /**
    * GET_ codes come from getData, POST_ codes from the confirm threads.
    */
   private static final int GET_SUCCESS=1;
   private static final int GET_FAIL=2;
   private static final int POST_SUCCESS=3;
   private static final int POST_FAIL=4;
   /**
    * Created on the main thread, so every case below may touch views even though the messages come
    * from worker threads.
    */
   private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GET_SUCCESS:
                    dismissRefreshView();
                    Bundle bundle=msg.getData();
                    List<WorkGroup> getWorkGroups= (List<WorkGroup>) bundle.getSerializable(BUNDLE_LIST);
                    // Appended to workGroupList, which is still empty here, then both adapters are
                    // built from it.
                    workGroupList.addAll(getWorkGroups);
                    setListView();
                    // getData drops empty source lists, so in invite mode workGroupList may be
                    // empty or hold only empty groups; either way the user is told there is nobody
                    // to invite.
                    if(activityType==TYPE_ADD){
                        boolean hasPersonal=false;
                        for(WorkGroup workGroup:workGroupList){
                            if(workGroup.getPersonals().size()>0){
                                hasPersonal=true;
                                break;
                            }
                        }
                        if(!hasPersonal){
                            ToastUtil.showMsgInCenterLong(mContext,"无可邀请的成员");
                        }
                    }
                    break;
                case GET_FAIL:
                    dismissRefreshView();
                    ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                    break;
                case POST_SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    Intent intent=new Intent();
                    switch (activityType){
                        case TYPE_REMOVE:
                            ToastUtil.showMsgInCenterLong(mContext,"移除成功");
                            break;
                        case TYPE_ADD:
                            ToastUtil.showMsgInCenterLong(mContext,"邀请成功");
                            break;
                        // Create broadcasts BROADCAST_NEW_GROUP, closes this screen and opens the
                        // chat for the new group; the return skips the setResult below.
                        case TYPE_CREATE:
                            ToastUtil.showMsgInCenterLong(mContext, "创建成功");
                            Intent intentSend = new Intent();
                            intentSend.setAction("BROADCAST_NEW_GROUP");
                            mContext.sendBroadcast(intentSend);

                            Bundle bundle1 = msg.getData();
                            WorkGroup workGroup = (WorkGroup) bundle1.getSerializable("group");
                            finish();
                            ChatActivity.start(mContext, 2, null, workGroup);
                            return;
                            //return后不设置resultcode了
                    }
                    // Invite and remove end with RESULT_OK and an empty Intent, so a caller using
                    // startForResult learns the change went through.
                    setResult(RESULT_OK,intent);
                    finish();
                    break;

                case POST_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The screen stays open on failure so the user can try again with the same
                    // selection.
                    ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                    break;
            }
        }
    };

    private void dismissRefreshView(){
        ly_refresh.setVisibility(View.GONE);
    }

    /**
     * Loads department members and contacts on a new thread and posts GET_SUCCESS with the built
     * groups or GET_FAIL. Offline or unconnected states only show a toast, leaving the list empty
     * and the refresh view hidden.
     */
    private void getData() {
        if (!app.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        showRefreshView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<WorkGroup> getGroups = new ArrayList<>();
                List<Personal> department = new ArrayList<>();
                List<Personal> friend = new ArrayList<>();
                // Both lists must load; the && short-circuits, so contacts are not fetched when
                // the department request fails.
                if ((app.getSurveyLogic().getDepPersonListFromServer(department, strErr)) && app.getSurveyLogic().getFriendListFromServer(friend, strErr)) {
                    // In invite mode, anyone already in the group is dropped from both candidate
                    // lists by id, so they cannot be invited twice.
                    if (activityType == TYPE_ADD) {
                        for (Personal exit : mPersonList) {
                            for (int i = 0; i < department.size(); i++) {
                                if (department.get(i).getId().equals(exit.getId())) {
                                    department.remove(i);
                                }

                            }
                            for (int i = 0; i < friend.size(); i++) {
                                if (friend.get(i).getId().equals(exit.getId())) {
                                    friend.remove(i);
                                }
                            }

                        }
                    }
                    // Only non-empty lists become groups, department first and contacts second;
                    // the department group's name comes from StringUtil applied to its first
                    // member's depId.
                    if (department.size()>0){
                        WorkGroup newGroup=new WorkGroup();
                        newGroup.setPersonals(department);
                        String name = StringUtil.getString(department.get(0).getDepId(), "null", "我的单位");
                        newGroup.setName(name);
                        getGroups.add(newGroup);
                    }
                    if (friend.size()>0){
                        WorkGroup friendNewGroup=new WorkGroup();
                        friendNewGroup.setPersonals(friend);
                        friendNewGroup.setName("我的联系人");
                        getGroups.add(friendNewGroup);
                    }
                    Message message=new Message();
                    message.what=GET_SUCCESS;
                    Bundle bundle=new Bundle();
                    // The ArrayList is cast to Serializable so it can travel in the message
                    // bundle.
                    bundle.putSerializable(BUNDLE_LIST, (Serializable) getGroups);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }else{
                    mHandler.sendEmptyMessage(GET_FAIL);
                }
            }
        }).start();
    }

    private void showRefreshView() {
        ly_refresh.setVisibility(View.VISIBLE);
    }

    /**
     * Builds fresh adapters around previewPersonalList and workGroupList; later changes to those
     * lists show only after notifyDataSetChanged, as the click handler does.
     */
    private void setListView() {
        recyclerAdapter=new CreateGroupPreviewAdapter(mContext,previewPersonalList);
        recyclerView.setAdapter(recyclerAdapter);
        expandAdapter=new CreateGroupChoseAdapter(mContext,workGroupList,true);
        expandableListView.setGroupIndicator(null); // 去掉默认带的箭头
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Personal child=workGroupList.get(groupPosition).getPersonals().get(childPosition);
                if (!child.isChosen()){
                    // Chosen is set before the limit check, so a refused pick must reset it to
                    // false before returning.
                    child.setChosen(true);
                    if (activityType==CreateWorkGroupActivity.TYPE_CREATE){
                        // At 99 picks, the 100th tap is refused, because the creator fills the
                        // last place.
                        if (previewPersonalList.size()>=MAX_GROUP_SIZE-1){
                            child.setChosen(false);
                            ToastUtil.showMsgInCenterLong(mContext,"工作组人数不能超过100人");
                            return true;
                        }
                    }else if (activityType==CreateWorkGroupActivity.TYPE_ADD){
                        // Existing members count toward the limit too: with 90 members, the ninth
                        // pick brings the sum to 99 and the tenth tap is refused.
                        if (mPersonList.size()+previewPersonalList.size()>=MAX_GROUP_SIZE-1){
                            child.setChosen(false);
                            ToastUtil.showMsgInCenterLong(mContext,"工作组人数不能超过100人");
                            return true;
                        }
                    }

                    previewPersonalList.add(child);
                }else{
                    child.setChosen(false);
                    // Matched by id rather than by object, because the preview may hold the same
                    // person taken from the other group.
                    for (int i=0;i<previewPersonalList.size();i++){
                        if (child.getId().equals(previewPersonalList.get(i).getId())){
                            previewPersonalList.remove(i);
                        }
                    }
                }
                // The same person can appear in both the department and contact groups as separate
                // objects, so their chosen flag is copied to every match by id to keep both rows
                // in step.
                for(int m=0;m< workGroupList.size();m++){
                    if (m!=groupPosition){
                        for (int p=0;p< workGroupList.get(m).getPersonals().size();p++){
                            if(child.getId().equals(workGroupList.get(m).getPersonals().get(p).getId())){
                                workGroupList.get(m).getPersonals().get(p).setChosen(child.isChosen());
                            }
                        }
                    }
                }
                expandAdapter.notifyDataSetChanged();
                recyclerAdapter.notifyDataSetChanged();
                // Scrolls the strip to the newest pick.
                recyclerView.scrollToPosition(previewPersonalList.size()-1);
                return true;
            }
        });
        expandableListView.setAdapter(expandAdapter);
        // All groups start expanded so every candidate shows without tapping a header.
        for (int i = 0; i < workGroupList.size(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    /**
     * Plain launch with no result; group may be null in create mode.
     */
    public static  void start(Context context,int activityType,WorkGroup group){
        Intent intent=new Intent(context,CreateWorkGroupActivity.class);
        intent.putExtra(FLAG_ACTIVITY_TYPE,activityType);
        intent.putExtra(FLAG_LIST,group);
        context.startActivity(intent);
    }
    /**
     * The context is cast to Activity, so callers must pass an Activity to receive
     * onActivityResult with requestCode.
     */
    public static  void startForResult(Context context,int activityType,WorkGroup group,int requestCode){
        Intent intent=new Intent(context,CreateWorkGroupActivity.class);
        intent.putExtra(FLAG_ACTIVITY_TYPE,activityType);
        intent.putExtra(FLAG_LIST,group);
        ((Activity)context).startActivityForResult(intent,requestCode);
    }


}
