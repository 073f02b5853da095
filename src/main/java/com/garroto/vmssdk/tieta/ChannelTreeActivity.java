/*
 * Lets the user pick camera channels from an organisation tree and returns them to the calling
 * screen through setResult, with the caller's video_id as the result code. initData reads the
 * caller's extras, then getOrgData loads the root node into a TreeAdapter. Tapping a node calls
 * getOrgChannel, which fetches that node's channels and adds them under it. Query and login
 * callbacks hand their UI work to mHandler, which onDestroy clears so late callbacks are dropped.
 * Choosing one channel returns it at once, the submit button returns a multi-selection, and the
 * search screen's result is passed straight through.
 */
package com.garroto.vmssdk.tieta;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garroto.vmssdk.Controller.QueryController;
import com.garroto.vmssdk.Controller.SessionController;
import com.garroto.vmssdk.Model.Channel;
import com.garroto.vmssdk.Model.Node;
import com.garroto.vmssdk.Model.Session;
import com.garroto.vmssdk.R;
import com.garroto.vmssdk.listener.LoginListener;
import com.garroto.vmssdk.listener.QueryNodeChannelListener;
import com.garroto.vmssdk.listener.QueryNodeListener;
import com.garroto.vmssdk.util.NetUtils;
import com.garroto.vmssdk.util.NotifyUtils;
import com.garroto.vmssdk.util.SDKError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelTreeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ChannelTreeActivity.class.getName();
    RecyclerView mRecyclerView;
    private TreeAdapter mTreeAdapter;
    public static boolean isExpand = false;
    /**
     * Static, so shared by every instance of this screen; MyLoadingListener stores here the name
     * of the node last tapped for loading.
     */
    public static String isSelectedNode = "";

    TextView submitBtn;
    ImageView back;
    LinearLayout searchLayout;

    /**
     * 上个页面已被选择的通道
     */
    ArrayList<Channel> getSelectedList = new ArrayList<>();

    /**
     * 屏幕id
     */
    int videoId = -1;

    /**
     * Created in initData on the thread that runs it, so posted Runnables run there; set to null
     * in onDestroy.
     */
    private Handler mHandler;

    private List<DataNode> orgNodeList = new ArrayList<DataNode>();
    private void parseNode2DataNode(List<Node> nodes,int level){
        for (int i = 0; i< nodes.size(); i++) {
            DataNode dataNode = new DataNode();
            dataNode.mNode = nodes.get(i);
            Log.e("所有节点设备名称",nodes.get(i).getName()+"--当前i----"+i);
            dataNode.level = level;
            orgNodeList.add(dataNode);
            if (nodes.get(i).getSubNodes()==null||nodes.get(i).getSubNodes().size()<=0)
            {
            } else {
                Log.e("子节点",nodes.get(i).getName());
                parseNode2DataNode(nodes.get(i).getSubNodes(),level+1);
            }
        }
    }
    private void setOrgNodeList(Node node){
        if (node.getSubNodes()==null||node.getSubNodes().size()<=0)
        {
        } else {
                parseNode2DataNode(node.getSubNodes(),1);
        }
    }

    @Override
    protected void initData() {
        // Views are bound first because the steps below use submitBtn and mRecyclerView.
        initView();
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                videoId = bundle.getInt("video_id");
                getSelectedList = (ArrayList<Channel>) bundle.getSerializable("select_camera_id");
                // A missing select_camera_id extra gives null here, and it is replaced so later
                // size() checks never see null; without any extras videoId stays -1 and the list
                // stays empty.
                if (getSelectedList==null){
                    getSelectedList = new ArrayList<>();
                }

                Log.e(TAG, "initData: 传过来的数据 getSelect :"+ getSelectedList+" 窗口是： "+videoId );

            }
        } catch (Exception e) {
            // A failing read or cast is only logged; the defaults, or whatever was assigned before
            // the failure, are kept.
            Log.e(TAG, "initData:通道列表"+  e);
        }

        // The multi-select button is shown only when videoId is below zero, for example the
        // default -1 when no video_id came in.
        submitBtn.setVisibility(videoId < 0?View.VISIBLE:View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);//设置为垂直布局
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mHandler = new Handler();

        getOrgData();
    }

    @Override
    protected int setRootViewId() {
        return R.layout.select_dept_layout;
    }

    public void initView() {
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.id_tree);
        submitBtn = findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
        searchLayout = findViewById(R.id.searchLayout);
        searchLayout.setOnClickListener(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the search screen's answer on to this screen's caller only when its result code
        // equals videoId and it carries data; any other result leaves this screen open.
        if (resultCode == videoId && data != null){
            setResult(videoId,data);
            finish();

        }

    }
    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }else if (R.id.searchLayout == v.getId()) {
            onSearchClick();
        }else if (R.id.submit_btn == v.getId()) {
            onCommitClick();
        }
    }
    public void onCommitClick(){
        // Does nothing until getOrgData has built the adapter.
        if (mTreeAdapter == null) {
            return;
        }
        List<Channel> selectChannel = mTreeAdapter.getSelectChannel();
        // The cap counts channels already in getSelectedList: with 3 there, at most 6 new ones
        // pass, and picking 7 gives 7 > 9 - 3, so the limit toast is shown.
        if (selectChannel.size() > 9 - getSelectedList.size()){
            showShortToast("最多选择9个通道，请检查是否多选");
        }else if (selectChannel.size() == 0){
            showShortToast("您没有选择任何通道");
        }else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The list is cast to Serializable for the bundle, so getSelectChannel must return a
            // serializable List such as ArrayList or the cast throws.
            bundle.putSerializable("camera_list", (Serializable) selectChannel);
            intent.putExtras(bundle);

            // videoId doubles as the result code the caller reads.
            setResult(videoId, intent);
            finish();
        }
    }

    public void onSearchClick(){
        // Passes on the same two extras this screen received, under the same keys; the answer
        // comes back through onActivityResult.
        Intent intent = new Intent(this, ChannelSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("video_id", videoId);
        bundle.putSerializable("select_camera_id", getSelectedList);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy", "onDestroy");
        // Cleared so query callbacks that arrive after destruction see null and skip their UI
        // work.
        mHandler = null;
    }

    @Override
    protected void onReceiveSocketTimeOut() {
        NetUtils.socketIntercept = 0;
        if (isFront()) {
            Dialog();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent e) {
        // The back key goes through onBackPressed and is consumed, so the superclass does not
        // handle it as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }
    private boolean isFront() {
        return false;
    }
    AlertDialog alertDialog;

    /**
     * Not cancelable, so the user must retry or go to login. Retry calls NetUtils.relogin: success
     * sets socketIntercept to 2 and reloads the tree, failure opens this dialog again, so it
     * repeats until a relogin succeeds or the user picks login. Each call replaces the alertDialog
     * field.
     */
    private void Dialog() {
        alertDialog = new AlertDialog.Builder(this)
                .setTitle("").setCancelable(false)
                .setMessage("网络异常是否尝试重新连接?")
                .setPositiveButton("再次连接", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        showProgress("正在重连");
                        NetUtils.relogin(new LoginListener() {

                            @Override
                            public void onLogin(int result, Session session) {
                                stopProgress();
                                if (result == SDKError.OK.code()) {
                                    NetUtils.socketIntercept = 2;

                                    showShortToast("重新连接成功");
                                    getOrgData();
                                } else {
                                    Dialog();
                                }
                            }

                        });

                    }
                }).setNegativeButton("重新登录", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                Intent intent = new Intent(ChannelTreeActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }).create();
        alertDialog.show();
    }

    /**
     * Opened when a channel query reports a missing object; confirming reloads the whole tree from
     * the root, cancelling keeps the current tree.
     */
    private void ensureDialog() {
        alertDialog = new AlertDialog.Builder(this)
                .setTitle("").setCancelable(false)
                .setMessage("网络连接已改变，是否重新拉取数据")
                .setPositiveButton("重新拉取", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        getOrgData();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        }).create();
        alertDialog.show();
    }

    private void getOrgChannel(final DataNode dataNode) {
        // The listener's results are handed to mHandler before any view or adapter is touched;
        // both paths call stopProgress to end the spinner started in MyLoadingListener.
        QueryController.queryChannelsDetails(dataNode.mNode, new QueryNodeChannelListener() {

            @Override
            public void onChannelFinish(final int ret, final Node root, final List<Channel> channels) {
                Log.d(TAG, "获取通道列表:" + root.getName() + "----index==" + root.getIndex() + " 数量:" + channels.size());
                if (mHandler != null) {
                    if (ret != SDKError.OK.code()) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                stopProgress();
                                // A missing-object error offers a reload through ensureDialog;
                                // other errors show the SDK message unless NotifyUtils counts the
                                // code as a socket interception.
                                if (ret == SDKError.IC_ERROR_OBJNOTEXIST.code()) {
                                    ensureDialog();

                                } else if (!NotifyUtils.isSocketIntercept(ret)) {
                                    showShortToast(SDKError.getMsgByCode(ret));
                                }
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            public void run() {
                                stopProgress();
                                // 只保留模型类型为 1、3、2 的通道
                                for (int i = 0; i < channels.size(); i++) {
                                    if ((channels.get(i).getModelType() == 1) ||
                                            channels.get(i).getModelType()==3||
                                            channels.get(i).getModelType() ==2){
                                    }else {
                                        // Removing in place shifts later items left, so the i--
                                        // makes the loop check the same index again: for types [1,
                                        // 5, 2], the 5 at index 1 is removed and the 2 is then
                                        // checked at index 1.
                                        channels.remove(i);
                                        i--;
                                    }
                                }
                                // Channels are attached under the tapped DataNode; mTreeAdapter is
                                // already set, since the taps come from its own rows.
                                mTreeAdapter.addData(channels, dataNode);

                            }
                        });
                    }
                }

            }
        });
    }

    private void getOrgData() {
        // Without a global session it logs in again and calls itself on success, so the query
        // below runs only once SessionController holds a session; on failure the reconnect dialog
        // appears.
        if (SessionController.getGlSession()==null){
            NetUtils.relogin(new LoginListener() {
                @Override
                public void onLogin(int result, Session session) {
                    stopProgress();
                    if (result == SDKError.OK.code()) {
                        NetUtils.socketIntercept = 2;
                        getOrgData();
                    } else {
                        Dialog();
                    }
                }
            });
            return;
        }
        QueryController.queryNode(SessionController.getGlSession(), new QueryNodeListener() {
            @Override
            public void onNodeFinish(int ret, Session session, Node node) {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            // Any nonzero code counts as a failure, and the adapter already on the
                            // list, if any, is left as it is.
                            if (ret != 0) {
                                if (!NotifyUtils.isSocketIntercept(ret)) {
                                    showShortToast(SDKError.getMsgByCode(ret));
                                }

                                return;
                            }
                            Log.e(TAG, "run: 组织设备是："+ node.getSubNodes() );
                            // A new adapter is built on each successful load from the root node;
                            // the playing channels, the window id and both click listeners are
                            // handed to it here.
                            mTreeAdapter = new TreeAdapter(ChannelTreeActivity.this, node);
                            Log.e(TAG, "run: ："+ "getSelectedList"+getSelectedList.size() );
                            mTreeAdapter.setPlayingChannel(getSelectedList);
                            mTreeAdapter.setViewId(videoId);
                            mRecyclerView.setAdapter(mTreeAdapter);
                            mTreeAdapter.setOnLoadingLisenter(new MyLoadingListener());
                            mTreeAdapter.setOnSingleChooseListener(new SingleChooseListener());
                        }
                    });
                }
            }
        });
    }

    /**
     * Expects the clicked row's tag to be its DataNode; the node's name goes into the static
     * isSelectedNode before its channels are requested.
     */
    class MyLoadingListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //开启加载动画
            showProgress("加载中");
            DataNode dataNode = (DataNode) v.getTag();
            isSelectedNode = dataNode.mNode.getName();
            getOrgChannel(dataNode);
        }
    }

    /**
     * Expects the clicked row's tag to be a Channel. Refuses once 9 channels are already selected;
     * otherwise returns a one-element camera_list with videoId as the result code and closes.
     */
    class SingleChooseListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Channel channel = (Channel) v.getTag();
            if (getSelectedList.size() >= 9){
                showShortToast("播放通道已满");
            }else {
                // Reads getResources()[0], so the channel needs at least one resource or this line
                // throws.
                Log.e("channel",channel.getResources()[0].getPuid());
                ArrayList<Channel> cameraList = new ArrayList<>();
                cameraList.add(channel);
                Intent intent = new Intent(ChannelTreeActivity.this, VideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("camera_list", cameraList);
                intent.putExtras(bundle);
                setResult(videoId, intent);
                finish();

            }
        }
    }

}
