/*
 * Lists the PTZ preset points of the channel passed in the intent and routes row actions. Edit
 * opens YzdUpdate, the add button opens Yzdadd, a row tap returns the point to the caller, and a
 * long press deletes the point. initData binds the first resource of type PTZ to ptzCtrl, then
 * queries both the preset points and the cruise plans. The list field is shared by reference with
 * YzdAdapter, so queries refill it in place and then notify the adapter. Child screens report
 * RESULT_OK, which triggers a fresh query.
 */
package com.garroto.vmssdk.yzd;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garroto.vmssdk.Controller.ResourceController;
import com.garroto.vmssdk.Model.Channel;
import com.garroto.vmssdk.Model.CyclePointInfo;
import com.garroto.vmssdk.Model.PreCyclePointInfo;
import com.garroto.vmssdk.Model.PrePoint;
import com.garroto.vmssdk.Model.Resource;
import com.garroto.vmssdk.R;
import com.garroto.vmssdk.listener.ControlListener;
import com.garroto.vmssdk.tieta.BaseActivity;
import com.garroto.vmssdk.util.NetUtils;
import com.garroto.vmssdk.util.SDKError;

import java.util.ArrayList;
import java.util.List;

public class YzdActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = YzdActivity.class.getName();
    private ImageView back;
    private RecyclerView xRecyclerView;
    private TextView add_btn;
    private YzdAdapter adapter;
    /**
     * The same instance goes to the adapter and to the child screens. It is never reassigned,
     * which keeps the ArrayList casts valid.
     */
    private List<PrePoint> list = new ArrayList<>();
    private int selectYzd = 0;
    private static final int YZD = 1;
    Channel channel;
    /**
     * Filled by the cruise preset query and read only by checkPointInCirclePlan, to block deleting
     * points that are in use.
     */
    List<PreCyclePointInfo> cirleList = new ArrayList<>();
    /**
     * Has no resource until initData finds a PTZ one; every PTZ call on this screen goes through
     * it.
     */
    ResourceController ptzCtrl = new ResourceController();

    /**
     * Scans the points of every cruise plan for the code. Plans with a null point list are
     * skipped, and an empty cirleList yields false.
     */
    private boolean checkPointInCirclePlan(int code) {
        for (PreCyclePointInfo preCyclePointInfo : cirleList) {
            if (preCyclePointInfo.getCyclePointInfo() != null) {
                for (CyclePointInfo cyclePointInfo : preCyclePointInfo.getCyclePointInfo()) {
                    if (cyclePointInfo.getUiPointCode() == code) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the largest point code, or 0 when the list is empty or no code is above 0; for
     * example, codes 1, 3, 2 give 3. Yzdadd uses this value to pick the new code.
     */
    private int findMaxPrePoint() {
        int maxPrePoint = 0;
        for (PrePoint prePoint : list) {
            if (prePoint.getnPointCode() > maxPrePoint) {
                maxPrePoint = prePoint.getnPointCode();
            }
        }
        return maxPrePoint;
    }

    /**
     * Issues two independent queries; neither waits for the other, and a failure only shows a
     * toast.
     */
    private void queryPrePoints() {
        //预置点
        final PrePoint[] prePoints = new PrePoint[1000];
        final int[] precnt = {1000};
        ptzCtrl.ptzQueryPresetPos(prePoints, precnt, new ControlListener() {
            @Override
            public void onFinish(int code) {
                Log.e(TAG, "onFinish: 预置点返回：" + code);
                if (code == 0) {
                    // Clearing before copying makes a re-query after add, edit or delete replace
                    // the rows instead of appending to them.
                    list.clear();
                    if (precnt[0] > 0) {
                        for (int i = 0; i < precnt[0]; i++) {
                            list.add(prePoints[i]);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    Log.e(TAG, "onFinish: 预置点的数量是：" + precnt[0]);
                    Log.e(TAG, "onFinish: 预置点的值是：" + list);
                } else  {
                    // Permission errors get their own message; any other nonzero code shows the
                    // SDK's text for that code.
                    if(NetUtils.noPermission(code)){
                        showShortToast(  "预置点未配置权限");
                    }else {
                        Toast.makeText(YzdActivity.this, "预置点查询:" + SDKError.getMsgByCode(code),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        //巡航预置点
        ptzCtrl.ptzCircleQueryPresetPos(cirleList, new ControlListener() {
            // The cruise query fills cirleList directly, so only failure needs handling here.
            @Override
            public void onFinish(int code) {
                if (code != SDKError.OK.code()) {
                    if(NetUtils.noPermission(code)){
                        showShortToast("巡航预置点未配置权限");
                    }else {
                        Toast.makeText(YzdActivity.this, "巡航预置点查询:" + SDKError.getMsgByCode(code),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected int setRootViewId() {
        return R.layout.activity_yzd;
    }

    @Override
    protected void initData() {
        initView();
        // Without a channel extra nothing is set up, not even the adapter, and only an error toast
        // appears.
        channel = getIntent().getParcelableExtra("channel");
        if (channel != null) {
            Resource[] resources = channel.getResources();
            // Only the first PTZ resource is used. If none exists, no query runs and the list
            // stays empty.
            for (int i = 0; i < resources.length; i++) {
                if ("PTZ".equals(resources[i].getType())) {
                    //筛选出云台类型的资源
                    ptzCtrl.setResource(resources[i]);
                    queryPrePoints();
                    break;
                }
            }

            adapter = new YzdAdapter(this, list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            xRecyclerView.setLayoutManager(layoutManager);
            xRecyclerView.setAdapter(adapter);

            adapter.setOnItemClickLisenter(new AdapterOnItemClick<PrePoint>() {
                @Override
                public void onItemClick(int position, PrePoint s) {
                    selectYzd = position;
                    Intent intent = new Intent(getActivity(), YzdUpdate.class);
                    intent.putExtra("prePoint", s);
                    intent.putExtra("channel", channel);
                    // The child receives the whole list so it can reject names already used by
                    // other points.
                    intent.putParcelableArrayListExtra("list", (ArrayList<PrePoint>) list);
                    startActivityForResult(intent, YZD);
                }

                @Override
                public void onItemlayoutClick(int posiotin, PrePoint s) {
                    // A row tap acts as a picker: the chosen point goes back to the launching
                    // screen and this one closes.
                    Intent loginIntent = new Intent();
                    loginIntent.putExtra("prePoint", s);
                    setResult(RESULT_OK, loginIntent);
                    YzdActivity.this.finish();
                }

                @Override
                public void onItemLongClick(int position, PrePoint po) {
                    // Points referenced by a cruise plan are protected. cirleList holds the result
                    // of the latest completed cruise query.
                    if (checkPointInCirclePlan(po.getnPointCode())) {
                        showShortToast("预置点已在巡航计划中.不可删除");
                        return;
                    }
                    ptzCtrl.ptzDelPresetPos(po, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            if (code == 0) {
                                // Re-querying after a delete rebuilds the list from the device's
                                // current state.
                                queryPrePoints();
                                Toast.makeText(YzdActivity.this, "删除预置点成功", Toast.LENGTH_SHORT).show();
                            } else {
                                showShortToast("删除预置点失败:" + SDKError.getMsgByCode(code));
                            }
                        }
                    });
                }
            });
        } else {
            Toast.makeText(this, "资源数据传输有误", Toast.LENGTH_SHORT).show();
        }
    }

    public void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        add_btn = (TextView) findViewById(R.id.add_btn);
        add_btn.setOnClickListener(this);
        xRecyclerView = (RecyclerView) findViewById(R.id.xRecyclerview);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result re-queries, whatever the requestCode, since both child screens are started
        // with YZD.
        if(resultCode==RESULT_OK){
            queryPrePoints();
        }
    }

    @Override
    public void onClick(View v) {
        hideKeyboard(v);
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.add_btn) {
            Intent intent = new Intent(YzdActivity.this, Yzdadd.class);
            intent.putExtra("channel", channel);
            intent.putParcelableArrayListExtra("list", (ArrayList<PrePoint>) list);
            // Yzdadd derives the new point's code from this maximum.
            intent.putExtra("maxPos", findMaxPrePoint());
            startActivityForResult(intent, YZD);
        }
    }

}
