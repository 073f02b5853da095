package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.base64.MissionUtil;
import app.recycler.ItemViewHolder;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewCloudMgr2 extends BaseLayout {
    private ArrayList<MapPos> m_pointList = null;
    private Handler mHandler;
    private List<GeoPoint> geoPoints;
    private List<CloudService> cloudServices;
    private View popViewGroup;
    private EditText et_group;
    private PopupWindow popupWindowGroup;//输入组选取点
    private View backGroup;
    private View confirmGroup;
    private PopupWindow popupWindowChoose;


    private void sendRequestMessage(final int index, final int gpNum) {
        // An index past the last point sends nothing, which ends the request chain.
        if (index <= geoPoints.size() - 1) {
            Message message = new Message();
            message.obj = geoPoints.get(index);
            message.arg1 = index;
            message.arg2 = gpNum;
            message.what = 3;
            mHandler.sendMessage(message);
        }
    }

    //分析选项
    private void showAnalysePopuoWindow(View view) {
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getAnalyseNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
            return;
        }
        // A single service is sent straight away, whatever its isSelected flag, and no dialog is
        // shown.
        if (cloudServices.size() == 1) {
            newAddCloudAnalyse(cloudServices);
        } else {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.choose_analyse_type_dialog_layout, null);
            RecyclerView recycler_analyse_type = (RecyclerView) contentView.findViewById(R.id.recycler_analyse_type);
            recycler_analyse_type.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
            View dialog_back = contentView.findViewById(R.id.dialog_back);
            ImageView iv_choose_analyse_type_all = (ImageView)contentView.findViewById(R.id.iv_choose_analyse_type_all);
            TextView tv_analyse_type_send = (TextView)contentView.findViewById(R.id.tv_analyse_type_send);
            com.wenld.multitypeadapter.CommonAdapter adapter = new com.wenld.multitypeadapter.CommonAdapter<CloudService>(mContext,CloudService.class,R.layout.item_cloud_analyse_list_layout) {
                @Override
                protected void convert(final ItemViewHolder holder, final CloudService item, int position) {
                    View list_item_layout = holder.getView(R.id.list_item_layout);
                    ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    iv_select.setImageResource(item.isSelected ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
                    tv_name.setText(item.tag + "");
                    list_item_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.isSelected = !item.isSelected;
                            notifyDataSetChanged();
                            // The "all" icon is set to selected first and then cleared if any
                            // service is still unselected.
                            iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_yes);
                            for(CloudService cloudService : cloudServices){
                                if(!cloudService.isSelected){
                                    iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_no);
                                }
                            }
                        }
                    });
                }
            };
            adapter.setItems(cloudServices);
            recycler_analyse_type.setAdapter(adapter);
            iv_choose_analyse_type_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button only selects everything. It never clears the selection.
                    for(CloudService cloudService :cloudServices){
                        cloudService.isSelected = true;
                    }
                    iv_choose_analyse_type_all.setImageResource(R.drawable.icon_select_yes);
                    adapter.notifyDataSetChanged();
                }
            });
            tv_analyse_type_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<CloudService> selectedServices = new ArrayList<>();
                    for(CloudService cloudService :cloudServices){
                        if(cloudService.isSelected){
                            selectedServices.add(cloudService);
                        }
                    }
                    // At least one service must be selected, otherwise the dialog stays open and a
                    // toast is shown.
                    if(selectedServices.size() > 0){
                        newAddCloudAnalyse(selectedServices);
                        popupWindowChoose.dismiss();
                    }else{
                        ToastUtil.showMsgInCenterLong(mContext,"至少选择一个云分析项");
                    }
                }
            });
            dialog_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowChoose.dismiss();
                }
            });
            // The dialog fills the screen and is placed at the top-left corner of the anchor's
            // window.
            popupWindowChoose = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
            popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            // 点击弹窗外部,消失
            popupWindowChoose.setFocusable(true);
            popupWindowChoose.setOutsideTouchable(true);
            popupWindowChoose.showAtLocation(view,Gravity.TOP|Gravity.START, 0, 0);
        }
    }

    private void showPopLayer(View v) {
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.layersswitch_layout, null);
        PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        initLayerSwitch(popupWindow, contentView);

        popupWindow.setTouchable(true);

        // A background drawable has to be set for outside touches to dismiss the popup on older
        // Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击popupwindow外屏幕其它地方消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch go on to the normal popup handling.
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        // The popup is shifted 136 dp to the left of the anchor view.
        popupWindow.showAsDropDown(v,DensityUtil.dip2px(mContext, -136.0F),0);
    }

    //输入组选取点
    private void showPopViewGroup(View v) {
        // The popup and its views are built once and then reused. The listeners keep the et_group
        // from this first inflate.
        if(popupWindowGroup == null){
            popViewGroup = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_input_coordinate_group, null);
            backGroup = popViewGroup.findViewById(R.id.back_group);
            confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
            et_group = (EditText) popViewGroup.findViewById(R.id.et_group);
            backGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowGroup.dismiss();
                }
            });
            confirmGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (et_group.getText() != null && !et_group.getText().toString().trim().equals("")){
                        List<Double> doubles = new ArrayList<>();
                        String string = et_group.getText().toString().trim();
                        Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
                        // Only unsigned decimal runs are picked up, so any separator works and a
                        // minus sign is dropped: "116.3,39.9;117 40" gives [116.3, 39.9, 117, 40],
                        // and "-5" reads as 5.
                        Matcher matcher = pattern.matcher(string);
                        while (matcher.find()) {
                            double d = Double.parseDouble(matcher.group(0));
                            doubles.add(d);
                        }
                        //计算出一组点，应该是偶数个，否则弹窗提示
                        if (doubles.size() == 0 || doubles.size() % 2 == 1){
                            ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标串");
                            return;
                        }
                        //如果首尾是闭合的，去掉末尾重复的点
                        if (doubles.size() > 3 && doubles.get(0).equals(doubles.get(doubles.size() - 2)) && doubles.get(1).equals(doubles.get(doubles.size() - 1))){
                            // Two removals from the end take out the last y and then the last x.
                            doubles.remove(doubles.size() - 1);
                            doubles.remove(doubles.size() - 1);
                        }
                        List<MapPos> mapPos = new ArrayList<>();
                        // The step of 2 is safe because an odd count was rejected above, so i + 1
                        // is always in range.
                        for (int i = 0; i < doubles.size(); i += 2) {
                            // Every pair is checked before any clickMap call, so one bad pair adds
                            // no points at all. The first value of a pair must lie in [70, 140]
                            // and the second in [0, 60].
                            if (doubles.get(i) < 70 || doubles.get(i) > 140 || doubles.get(i + 1) < 0 || doubles.get(i + 1) > 60){
                                ToastUtil.showMsgInCenterShort(mContext,"请输入正确范围的坐标串");
                                return;
                            }else{
                                mapPos.add(new MapPos(doubles.get(i),doubles.get(i + 1)));
                            }
                        }
                        // The points are rejected when this check returns false, which happens
                        // before any point is placed.
                        if (!MissionUtil.isNonIntersectingToEnd(mapPos)){
                            ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标串");
                            return;
                        }
                        //调用多点取值选取点位
                        for (int i = 0; i < mapPos.size(); i++){
                            clickMap(mapPos.get(i));
                        }
                        //将屏幕移动到选取点的位置
                        zoomToBound(m_pointList);
                        popupWindowGroup.dismiss();
                    }else {
                        ToastUtil.showMsgInCenterShort(mContext,"请输入坐标串");
                    }

                }
            });
            popupWindowGroup = new PopupWindow(popViewGroup, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The text is cleared on every dismiss, so the next open starts empty.
                    et_group.getText().clear();
                    ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(),0);
                    //界面消失后，进行再次隐藏
                    Timer timer = new Timer();
                    // The keyboard is hidden a second time 333 ms later, after the window is gone,
                    // in case it comes back after the first hide. This runs on the Timer thread.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(),0);
                        }
                    },333);
                }
            });
            // 点击弹窗外部,消失
            popupWindowGroup.setFocusable(true);
            popupWindowGroup.setOutsideTouchable(true);
            popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindowGroup.showAtLocation(v,Gravity.TOP|Gravity.START, 0, 0);
        // The keyboard is asked for 333 ms after showing, which gives the popup time to appear
        // before et_group is focused.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(et_group, 0);
            }
        },333);
    }
}
