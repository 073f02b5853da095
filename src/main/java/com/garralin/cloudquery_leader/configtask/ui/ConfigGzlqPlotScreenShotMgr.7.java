package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PlotConfig;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.TwoButtonDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import app.base64.MissionUtil;
import java.util.ArrayList;
import java.util.Map;

/**
 * Stepped plot-drawing layout. Step 1 picks the center point and allows layer switching. Step 2
 * draws one or more polygons. Step 3 shows the info popup. needStep marks the last step.
 */
public class ConfigGzlqPlotScreenShotMgr extends BaseLayout {
    /**
     * A null map and an empty map are both treated as "no saved polygons".
     */
    Map<String, GWMultiPolygon> polygons;//顶级多个多边形map
    private ImageView iv_multipolygon;
    private ImageView iv_input_coord_group;//输入图标
    private ImageView iv_switch_point;//刷新中心点图标
    private Button plotAreaFinishBtn;//完成绘制
    private ImageView plotAreaBack;//返回按钮
    private ImageView plotAreaIvLayer;//切换图层
    private ImageView plotAreaTipCloseIv;//提示框关闭
    private ImageView plotAreaIvRevoke;//撤回图标
    ImageView plotAreaIvClear;//清除图标
    private ImageView plotAreaIvOk;
    private View plotAreaTip2;//输入图标提示框
    private ImageView plotAreaTipCloseIv2;//输入图标提示框关闭
    private CardView plotAreaTip;//提示框
    private ImageView drawSelfIv;//绘制图标
    private ImageView drawMouldIv;//模版图标
    private ImageView deleteShapeIv;//删除图标
    private boolean isGoneTipView = false;//图标提示框是否隐藏
    private boolean isGoneTipView2 = false;//输入图标提示框是否隐藏
    private ImageView map_iv_locate_work_area;//定位工作区图标
    private Button plot_area_back_step;//上一步
    private Button plot_area_next_step;//下一步
    private Button plot_area_skip;//跳过

    /**
     * Drawing-mode buttons only respond when this is 2.
     */
    private int mType = 2;

    private int step = 1;//当前步骤
    private int needStep;//最后一步

    private boolean hasZs = false;//为真时可不绘制直接完成或跳过
    private LocalVectorDataSource m_vdsCenter = null;//绘制中心点
    ArrayList<MapPos> m_pointList = null; // 当前编辑的对象坐标点列表
    private Marker centerMarker = null;//中心点标志
    private MapPos centerPos = null;


    /**
     * Wires every button on this layout. All view fields must already be bound, or the first
     * setOnClickListener throws a NullPointerException.
     */
    private void initClick() {
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        // 图层
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Layers can only be switched on step 1. Later steps show a toast and ignore the
                // click.
                if (step != 1) {
                    ToastUtil.showMsgInCenterLong(mContext, "请在第一步切换图层");
                    return;
                }
                showPopLayer(v);
            }
        });

        // 提示框隐藏
        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });

        // 撤回
        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every drawing handler calls quitTwoLength first, even when the adjust-mode check
                // then stops the click.
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                revoke();
            }
        });

        // 清除
        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                clear();

            }
        });
        // 添加地块
        plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                addPlotAreaWKT();
            }
        });

        // 完成绘制
        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                finishAndSendCloud();
            }
        });

        // 输入图标提示关闭
        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });

        // 输入经纬度
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Typed coordinates replace whatever is currently drawn.
                clear();
                inputCoor();
            }
        });

        // 输入经纬度的提示
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tip forwards to the icon, so the same adjust-mode check and clearing
                // apply.
                iv_input_coord_group.callOnClick();
            }
        });

        // 刷新中心点
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // The drawing is cleared before setData(1) runs.
                clear();
                setData(1);
            }
        });

        // 开始绘制-绘制模版
        drawMouldIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }

                // These drawing modes only act when mType is 2.
                if (mType != 2) {
                    return;
                }
                // In multi-polygon mode a valid current ring is saved before the switch. If
                // checkIsPolygon fails, the switch is aborted and the ring stays as it is.
                if (PlotConfig.need_multi) {
                    if (CollectionUtil.isNotEmpty(m_pointList)) {
                        if (!checkIsPolygon()) {
                            return;
                        }
                        savePolygon();
                    }
                    changeSelfToMouldDraw();
                } else {
                    // In single-polygon mode the existing drawing must be discarded first.
                    // Cancelling keeps both the drawing and the current mode.
                    if (CollectionUtil.isNotEmpty(m_pointList)) {
                        TwoButtonDialog dialog = new TwoButtonDialog(mContext, "提示", "确定要删除已绘制的图形吗？");
                        dialog.show();
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  //获取对话框当前的参值
                        // Casts mContext to Activity, so this layout must be hosted with an
                        // Activity context, or a ClassCastException is thrown.
                        params.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(); //宽度设置为屏幕宽度
                        dialog.getWindow().setAttributes(params);
                        dialog.setLeftButtonText("取消");
                        dialog.setRightButtonText("确定");
                        dialog.setListener(new TwoButtonDialog.ButtonClickListener() {
                            @Override
                            public void onLeftButtonClick() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightButtonClick() {
                                dialog.dismiss();
                                redraw();
                                changeSelfToMouldDraw();
                            }
                        });

                    } else {
                        changeSelfToMouldDraw();
                    }

                }

            }
        });

        // 开始绘制-手绘
        drawSelfIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType != 2) {
                    return;
                }
                if (PlotConfig.need_multi) {
                    if (CollectionUtil.isNotEmpty(m_pointList)) {
                        if (!checkIsPolygon()) {
                            return;
                        }
                        savePolygon();
                    }
                    changeMouldToSelfDraw();
                } else {
                    if (CollectionUtil.isNotEmpty(m_pointList)) {
                        TwoButtonDialog dialog = new TwoButtonDialog(mContext, "提示", "确定要删除已绘制的图形吗？");
                        dialog.show();
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  //获取对话框当前的参值
                        params.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth(); //宽度设置为屏幕宽度
                        dialog.getWindow().setAttributes(params);
                        dialog.setLeftButtonText("取消");
                        dialog.setRightButtonText("确定");
                        dialog.setListener(new TwoButtonDialog.ButtonClickListener() {
                            @Override
                            public void onLeftButtonClick() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightButtonClick() {
                                dialog.dismiss();
                                redraw();
                                changeMouldToSelfDraw();
                            }
                        });

                    } else {
                        changeMouldToSelfDraw();
                    }

                }
            }
        });
        // 绘制界面的删除按钮
        deleteShapeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                delCurShape();
            }
        });

        // 多边形按钮
        iv_multipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType != 2) {
                    return;
                }
                // At least a current ring or one saved polygon is required. Otherwise the user is
                // asked to draw first.
                if (CollectionUtil.isEmpty(m_pointList) && (polygons == null || polygons.size() == 0)) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                    return;
                }
                if (checkIsPolygon()) {
                    savePolygon();
                }
            }
        });

        // 定位工作区按钮
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (!mUiMgr.getMapMgr().locateToMyWorkArea()) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });
        plot_area_back_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Going back from step 2 discards the drawing and the center marker, so step 1
                // starts with no center chosen. m_vdsCenter must be non-null whenever centerMarker
                // is set.
                if (step == 2) {
                    clear();//清空绘制
                    if (centerMarker != null) {
                        m_vdsCenter.remove(centerMarker);
                        centerMarker = null;
                        centerPos = null;
                    }
                }
                // On step 1, this button behaves like the back button.
                if (step > 1) {
                    step--;
                    refreshStepView();
                } else {
                    backBtnClick();
                }
            }
        });
        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (step == 1) {
                    checkCenterPointInWorkArea();
                } else if (step == 2) {
                    // The button caption decides the flow, so this literal must match the caption
                    // exactly. With it, the user first confirms closing along the dashed line.
                    if ("确认闭合".equals(plot_area_next_step.getText().toString())) {
                        TwoButtonDialog dialog = new TwoButtonDialog(mContext, "提示", "是否按虚线闭合?");
                        dialog.show();
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  //获取对话框当前的参值

                        // The integer multiply runs before the divide. For a 1079 px screen this
                        // gives 1079*4/5 = 863, where 1079/5*4 would give 860.
                        params.width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 4 / 5; //宽度设置为屏幕的 4/5
                        params.gravity= Gravity.BOTTOM;
                        dialog.getWindow().setAttributes(params);
                        dialog.setLeftButtonText("否");
                        dialog.setRightButtonText("是");
                        dialog.setListener(new TwoButtonDialog.ButtonClickListener() {
                            @Override
                            public void onLeftButtonClick() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightButtonClick() {
                                dialog.dismiss();
                                // Without hasZs, step 2 refuses to continue while nothing is drawn
                                // or saved. With hasZs, an empty drawing finishes without a shape.
                                if (!hasZs && CollectionUtil.isEmpty(m_pointList) && (polygons == null || polygons.size() == 0)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "请绘制宗地后点击下一步");
                                } else if (hasZs && CollectionUtil.isEmpty(m_pointList) && (polygons == null || polygons.size() == 0)) {
                                    stepFinishWithoutDraw();
                                } else if (m_pointList.size() >= 3 && (MissionUtil.isNonIntersectingFromStart(m_pointList))
                                        || polygons != null && polygons.size() > 0) {
                                    finishAndSendCloud();
                                } else if (m_pointList.size() < 3 || (MissionUtil.isNonIntersectingFromStart(m_pointList))) {
                                    if (step == needStep) {//走到最后一步
                                        stepFinish();
                                    }  else {
                                        step++;
                                        refreshStepView();
                                    }
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
                                }
                            }
                        });
                    } else {
                        if (!hasZs && CollectionUtil.isEmpty(m_pointList) && (polygons == null || polygons.size() == 0)) {
                            ToastUtil.showMsgInCenterLong(mContext, "请绘制宗地后点击下一步");
                        } else if (hasZs && CollectionUtil.isEmpty(m_pointList) && (polygons == null || polygons.size() == 0)) {
                            stepFinishWithoutDraw();
                        } else if (m_pointList.size() >= 3 && (MissionUtil.isNonIntersectingFromStart(m_pointList))
                                || polygons != null && polygons.size() > 0) {
                            finishAndSendCloud();
                        } else if (step == needStep) {//走到最后一步
                            stepFinish();
                        }  else {
                            step++;
                            refreshStepView();
                        }
                    }
                } else if (step == 3) {
                    // On step 3, the next button opens the info popup instead of advancing.
                    showInfoPop();
                }

            }
        });
        plot_area_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip only works with hasZs and with nothing drawn or saved. Without hasZs the
                // click does nothing.
                if (hasZs) {
                    if (CollectionUtil.isEmpty(m_pointList) && (polygons == null || polygons.size() == 0)) {
                        stepFinishWithoutDraw();
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "当前存在绘制，请处理完成或清除绘制");
                    }
                }
            }
        });
        initToolClick();
        initMoveClick();
        initMouldClick();
    }


}
