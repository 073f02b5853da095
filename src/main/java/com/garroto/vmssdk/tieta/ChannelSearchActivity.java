/*
 * Lets the user search channels by name, page through the results and return the chosen channels
 * to the calling activity. initData reads the launch extras (playback flag, time range, source
 * type, target slot, channels already playing), wires the views and picks single or multi
 * selection. Searches go through getData, which pages through QueryController.queryChannelsByName
 * using offset and nextOffset, keeps only model types 1 to 3, marks channels already playing and
 * appends the rest to the adapter's list. onBackCommitClick handles playback and onRealCommitClick
 * handles live view; each checks the selection against a cap of nine channels and finishes with a
 * result. A socket timeout opens a dialog offering to reconnect or log in again.
 */
package com.garroto.vmssdk.tieta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.garroto.vmssdk.Controller.QueryController;
import com.garroto.vmssdk.Model.Channel;
import com.garroto.vmssdk.Model.Session;
import com.garroto.vmssdk.R;
import com.garroto.vmssdk.listener.LoginListener;
import com.garroto.vmssdk.listener.OnSearchChannelListener;
import com.garroto.vmssdk.util.CommonUtil;
import com.garroto.vmssdk.util.DateUtil;
import com.garroto.vmssdk.util.LogU;
import com.garroto.vmssdk.util.NetUtils;
import com.garroto.vmssdk.util.NotifyUtils;
import com.garroto.vmssdk.util.SDKError;
import com.garroto.vmssdk.widget.normal.AlertView;
import com.garroto.vmssdk.widget.normal.OnItemClickListener;
import com.garroto.vmssdk.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 通道查找
 */
public class ChannelSearchActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ChannelSearchActivity";
    EditText editText;
    ImageView back;
    TextView tvSearch;
    public TextView submit_btn;
    XRecyclerView xRecyclerView;
    View backLine;
    TextView typeTv;
    LinearLayout backLayout;
    TextView startTimeTv;
    TextView stopTimeTv;
    AlertDialog alertDialog;
    private SearchAdapter adapter;
    private List<Channel> list = new ArrayList<>();
    private List<Channel> hasPlayChannel = new ArrayList<>();
    /**
     * Page size sent with every query.
     */
    private int queryCount = 100;
    /**
     * Offset of the most recent request; getData also compares it when a response arrives to drop
     * replies to older requests.
     */
    private int offset = 0;
    /**
     * Offset for the next load-more, set by each successful response.
     */
    private int nextOffset = 0;
    private Handler handler = new Handler();
    private String searchText = null;
    /**
     * Stays -1 when the launcher passes no video_id, which selects multi-select mode; a value of
     * zero or more selects single choice and is also used as the result code.
     */
    int videoId = -1;

    private String[] types={"平台","设备"};
    private String startBackTime=null;
    private String stopBackTime=null;
    /**
     * Index into types, so 0 picks the first entry and 1 the second; -1 means none chosen yet.
     */
    private int sourceType=-1;
    private boolean isBack=false;

    /**
     * Builds and shows a modal reconnect dialog that cannot be cancelled, so the user must pick
     * one of its two buttons.
     */
    private void Dialog(){
        alertDialog = new AlertDialog.Builder(this).setTitle("").setCancelable(false).setMessage("网络异常是否尝试重新连接?").
                setPositiveButton("再次连接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        showProgress("正在重连");
                        NetUtils.relogin(new LoginListener() {
                            @Override
                            public void onLogin(int code, Session session) {
                                stopProgress();
                                if (code==SDKError.OK.code()){
                                    // A successful relogin sets socketIntercept to 2, while
                                    // onReceiveSocketTimeOut sets it to 0.
                                    NetUtils.socketIntercept=2;
                                    showShortToast("重新连接成功");
                                }else {
                                    // A failed relogin shows the dialog again, so the user loops
                                    // here until reconnecting works or they choose to log in
                                    // again.
                                    Dialog();
                                }
                            }
                        });
                    }
                }).setNegativeButton("重新登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                Intent intent=new Intent(ChannelSearchActivity.this,LoginActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack once the login screen is
                // started.
                finish();
            }
        }).create();
        alertDialog.show();
    }
    @Override
    protected void onReceiveSocketTimeOut() {
        NetUtils.socketIntercept=0;
        if (isFront()){
            Dialog();
        }
    }


    @Override
    protected int setRootViewId() {
        return R.layout.activity_search_channel;
    }

    /**
     * Returns true unconditionally, so every socket timeout shows the reconnect dialog.
     */
    private boolean isFront() {
        return true;
    }
    @Override
    protected void initData() {
        // Must run first, because every view field used below is null until initView looks it up.
        initView();
        //解析出传递进来的参数
        try {
            Bundle bundle=getIntent().getExtras();
            // The playback flag and times are plain intent extras, read even when getExtras
            // returns null.
            isBack = getIntent().getBooleanExtra("isBack", false);
            if(isBack){
                //回放
                startBackTime = getIntent().getStringExtra("start_time");
                stopBackTime = getIntent().getStringExtra("stop_time");
                sourceType=getIntent().getIntExtra("sourcetype",-1);
            }
            if(bundle!=null){
                videoId=bundle.getInt("video_id");
                // An exception in this block is swallowed, so any extra read before it keeps its
                // parsed value and the rest keep their defaults.
                hasPlayChannel= (ArrayList<Channel>) bundle.getSerializable("select_camera_id");

            }
        }catch (Exception e){

        }
        //多选模式下显示提交按钮
        if(videoId<0){
            submit_btn.setVisibility(View.VISIBLE);

        }else{
            submit_btn.setVisibility(View.GONE);
        }

        if(isBack){
            //是否显示回放出来的布局样式
            backLayout.setVisibility(View.VISIBLE);
            backLine.setVisibility(View.VISIBLE);
            //显示选择的时间段
            if(!TextUtils.isEmpty(startBackTime)){
                startTimeTv.setText(startBackTime);
            }
            if(!TextUtils.isEmpty(stopBackTime)){
                stopTimeTv.setText(stopBackTime);
            }
            if(sourceType>=0) {
                // Shows the launcher's source type by index, for example 1 shows the second entry
                // of types.
                typeTv.setText(types[sourceType]);
            }
        }
        //一进来就打开键盘
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because the soft keyboard attaches to the focused view.
        inputManager.showSoftInput(editText, 0);

        editText.addTextChangedListener(new TextWatcher() {
            //编辑框输入的内容改变之前
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            //编辑框变化
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //提交
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查所有选中的摄像头
                List<Channel> selectChannel = adapter.getSelectChannels();
                // In multi-select mode the submit button collects every checked row from the
                // adapter and routes it by the playback flag.
                if (isBack) {
                        //选则了摄像头和对应的回放设置来源
                        onBackCommitClick(selectChannel);
                } else {
                    onRealCommitClick( selectChannel);
                }


            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finishing so it does not stay over the screen
                // underneath.
                editText.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                finish();
            }
        });

        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Special query characters are escaped before the empty check, and the escaped
                // text is kept in searchText for refresh and load-more.
                searchText = CommonUtil.escapeQueryChars(editText.getText().toString().trim());
                if (TextUtils.isEmpty(searchText)) {
                    Toast.makeText(ChannelSearchActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Restarting at offset 0 makes getData clear the old results when the response
                    // arrives.
                    offset = 0;

                    String tv1=startTimeTv.getText().toString().trim();
                    String tv2=stopTimeTv.getText().toString().trim();

                    // This same-day check runs in live mode as well, comparing whatever text the
                    // two time views hold.
                    if(!(DateUtil.getStrDate(tv1).equals(DateUtil.getStrDate(tv2)))){
                        //日期不一致
                        Toast.makeText(ChannelSearchActivity.this, "回放搜索时间段不能跨天", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    getData(true);
                }

            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        adapter = new SearchAdapter(list, this);

        // In single-choice mode a row tap commits at once through the single-click listener, so
        // the submit button stays hidden.
        if(videoId>=0){
            adapter.setSingleChoose(true);
        }
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setAdapter(adapter);

        xRecyclerView.setPullRefreshEnabled(true);
        xRecyclerView.setLoadingMoreEnabled(true);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "onRefresh");
                // Without a previous search there is nothing to reload, so the spinner is simply
                // stopped.
                if(TextUtils.isEmpty(searchText)){
                    stopRefresh();
                }else {
                    // Pull-refresh is turned off while a request is in flight; stopRefresh turns
                    // it back on when the response is handled.
                    xRecyclerView.setPullRefreshEnabled(false);
                    xRecyclerView.setLoadingMoreEnabled(true);
                    offset = 0;
                    getData(false);
                }

            }

            @Override
            public void onLoadMore() {
                xRecyclerView.setPullRefreshEnabled(false);
                xRecyclerView.setLoadingMoreEnabled(true);
                // The next page starts after the rows already received. For example, 100 rows
                // received gives offset 100. This counts rows before the model-type filter.
                offset = nextOffset;
                Log.i(TAG, "onLoadMore");
                getData(false);
            }
        });

        // Wraps the tapped channel in a one-item list so both commit paths can apply their usual
        // checks.
        adapter.setOnSingleClickLisenter(new SearchAdapter.OnSingleClickLisenter() {
            @Override
            public void onClick(Channel channel) {
                List<Channel> selectChannel = new ArrayList<>();
                selectChannel.add(channel);
                if(isBack){
                    //选则了摄像头和对应的回放设置来源
                    ChannelSearchActivity.this.onBackCommitClick(selectChannel);
                }else{
                    //选则了摄像头
                    ChannelSearchActivity.this.onRealCommitClick(selectChannel);
                }
            }
        });
    }

    /**
     * Only the search button passes true, so the blocking progress dialog appears for new
     * searches, while refresh and load-more rely on the list's own indicators.
     */
    private void getData(final boolean isshowdialog) {
        Log.d("getData转义结果", searchText);
        if(isshowdialog){
            showProgress("加载中");
        }

        // The offset is captured so the callback can tell whether a newer request has replaced
        // this one.
        final int requestOffset = offset;
        QueryController.queryChannelsByName(searchText, offset, queryCount, new OnSearchChannelListener() {
            @Override
            public void onChannelFinish(int code, List<Channel> list, int offset, int length) {

                if(isshowdialog){
                    stopProgress();
                }
                Log.d("getData转义结果", list.size() + "----------");
                if (code == SDKError.OK.code()) {
                    // If offset moved, for example a load-more set it to 100 before a reply for
                    // offset 0 arrived, this reply is dropped. Only the offset is compared, not
                    // the search text.
                    if (ChannelSearchActivity.this.offset != requestOffset) {
                        return;
                    }
                    // Uses the size before the filter loop below removes rows, so filtered rows
                    // still advance the paging position.
                    nextOffset = requestOffset + list.size();
                    // A first page replaces the old results and any later page is appended to
                    // them.
                    if (requestOffset == 0) {
                        ChannelSearchActivity.this.list.clear();
                    }
                    // Keeps rows whose model type is 1, 2 or 3. After a removal, i is stepped back
                    // so the row that moved into slot i is checked; for types [1,5,2], removing 5
                    // at i=1 resets i to 0, and the next pass checks 2 at index 1.
                    for (int i=0;i<list.size();i++){
                        if (list.get(i).getModelType()!=1
                                &&list.get(i).getModelType()!=3
                                &&list.get(i).getModelType()!=2){
                            list.remove(i);
                            i--;
                        }
                    }
                    // Rows matching channels that are already playing are marked before they reach
                    // the adapter.
                    if (hasPlayChannel.size()>0){
                        setChannelPlaying(hasPlayChannel,list);
                    }
                    ChannelSearchActivity.this.list.addAll(list);
                    // The spinner reset and adapter refresh go through handler, which is created
                    // along with the activity, so they run on that handler's looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopRefresh();
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    //请求数据出错，提示错误信息
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopRefresh();
                            // Socket-intercept error codes get no toast here; only other errors
                            // show their message.
                            if (!NotifyUtils.isSocketIntercept(code)) {
                                showShortToast(SDKError.getMsgByCode(code));
                            }

                        }
                    });
                }

            }

        });
    }

    public void initView() {
        editText = (EditText) findViewById(R.id.searchEdit);
        back = (ImageView) findViewById(R.id.back);
        tvSearch = (TextView) findViewById(R.id.beginSearch);
        submit_btn=(TextView)findViewById(R.id.submit_btn);
        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerView);

        backLine=(View)findViewById(R.id.backLine);
        typeTv = (TextView)findViewById(R.id.type_tv);
        backLayout =  (LinearLayout)findViewById(R.id.backLayout);
        startTimeTv = (TextView)findViewById(R.id.start_time_tv);
        stopTimeTv= (TextView)findViewById(R.id.stop_time_tv);
    }
    //-------------------操作选择的场景-----------------------//

    /**
     * 选则回放列表的摄像头 确认
     */
    public void onBackCommitClick(List<Channel> channels) {
        // The cap counts channels already playing, for example with 6 playing at most 3 more may
        // be picked, so selecting 4 is refused.
        if(channels.size()>9-hasPlayChannel.size()){
            showShortToast("最多播放9个通道");
        }else if(channels.size()==0){
            showShortToast("您没有选择任何通道");
        }else if(isStringNull(typeTv)){
            showShortToast("请选择来源类型");
        }else{
            if(isStringNull(startTimeTv)||isStringNull(stopTimeTv)){
                showSnackBar("请选择播放时间段!");
            }else{

                String startTime=startTimeTv.getText().toString().trim();
                String stopTime=stopTimeTv.getText().toString().trim();
                if(!(DateUtil.getStrDate(startTime).equals(DateUtil.getStrDate(stopTime)))){

                    //日期不一致
                    Toast.makeText(ChannelSearchActivity.this, "回放时间段不能跨天", Toast.LENGTH_SHORT).show();
                }else{

                Intent intent=new Intent();
                Bundle bundle=new Bundle();

                // Each time string is parsed and divided by 1000, with integer truncation, before
                // going into the result bundle as a long.
                long begin_time = DateUtil.getStringToDate(startTimeTv.getText().toString().trim())/1000;
                long end_time = DateUtil.getStringToDate(stopTimeTv.getText().toString().trim())/1000;

                bundle.putLong("start_time",begin_time);
                bundle.putLong("stop_time",end_time);
                bundle.putInt("sourcetype",sourceType);
                bundle.putSerializable("camera_list", (Serializable) channels);
                intent.putExtras(bundle);
                // The result code is videoId, which in multi-select mode is -1, the same value as
                // Activity.RESULT_OK.
                setResult(videoId,intent);
                ChannelSearchActivity.this.finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.type_tv) {
                // Opens an action sheet listing types, and the tapped position selects the source
                // type.
                new AlertView(null, null, getText(R.string.cancel)+"", null, types, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        try {
                            // Only non-negative positions change the type, so any other position
                            // leaves the current choice in place.
                            if (position >= 0) {
                                typeTv.setText(types[position]);
                                if(position==0){
                                    //平台
                                    sourceType=0;
                                    Log.e("111","onItemClick: 选择了平台 sourcetype设置为 0");
                                }else{
                                    //设备
                                    sourceType=1;
                                    Log.e("111","onItemClick: 选择了前端 sourcetype设置为 1");
                                }
                            }
                        } catch (Exception e) {
                            LogU.log(getClass().getSimpleName(), e);
                        }
                    }
                }).setCancelable(true).show();
        } else if (id == R.id.stop_time_tv) {
                //检查开始时间有没有
                if(isStringNull(startTimeTv)){
                    // A stop time only makes sense after a start time, so tapping it first only
                    // shows this prompt.
                    showSnackBar("请先选择开始时间!");
                }
        }
    }


    /**
     * 选择要进行实时浏览查点点击确认
     */
    public void onRealCommitClick(List<Channel> channels) {
        // Same nine-channel cap as playback, counting channels already playing.
        if(channels.size()>9-hasPlayChannel.size()){
            showShortToast("最多播放9个通道");
        }else if(channels.size()==0){
            showShortToast( "您没有选择任何通道");
        }else{
            String startTime=startTimeTv.getText().toString().trim();
            String stopTime=stopTimeTv.getText().toString().trim();
            // Live-view commits also require both time views to fall on the same day before
            // returning camera_list.
            if((DateUtil.getStrDate(startTime).equals(DateUtil.getStrDate(stopTime)))){

                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putSerializable("camera_list", (Serializable) channels);
                intent.putExtras(bundle);
                setResult(videoId,intent);
                ChannelSearchActivity.this.finish();
            }else{

                //日期不一致
                Toast.makeText(ChannelSearchActivity.this, "回放时间段不能跨天", Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void setDividerColor(NumberPicker picker, int color) {
        Field pf;
        try {
            pf = NumberPicker.class.getDeclaredField("mSelectionDivider");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            pf = null;
        }
        if (pf != null) {
            pf.setAccessible(true);
            try {
                ColorDrawable colorDrawable = new ColorDrawable(color);
                pf.set(picker, colorDrawable);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns both gestures back on and ends whichever indicator is running, so it serves refresh,
     * load-more and error paths alike.
     */
    private void stopRefresh() {
        xRecyclerView.setPullRefreshEnabled(true);
        xRecyclerView.setLoadingMoreEnabled(true);
        xRecyclerView.refreshComplete();
        xRecyclerView.loadMoreComplete();
    }

    //dp 转 px
    public int dp2px(Context context, float dpVal) {
        // Adding 0.5 before the int cast rounds to nearest, for example 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28px.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    //把已经播放的状态 设置到实时搜索列表
    private void setChannelPlaying(List<Channel> from,List<Channel> to){
        // A result row matches when both puid and index are equal to those of an entry in from.
        for (Channel t:to){
            for (Channel f:from){
                if (t.getPuid().equals(f.getPuid())&&t.getIndex()==f.getIndex()){
                    // Matched rows get online flag -10, and the inner loop stops at the first
                    // match.
                    t.setOnlineFlag(-10);
                    break;
                }
            }
        }
    }
}
