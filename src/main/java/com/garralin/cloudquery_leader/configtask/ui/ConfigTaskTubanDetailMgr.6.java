package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskGdhcPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskGdzldjPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdPhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.garralin.cloudquery_leader.view.NavGuideDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ConfigTaskTubanDetailMgr extends BaseLayout  implements  View.OnClickListener, BaseFragment.OnKeyBoardLister {
    ConfigTaskInfo taskInfo;
    private List<Media> medias = new ArrayList<>();
    private boolean isShowJbxxFG;// 是否显示基础信息Fragment
    private boolean isShowSituatFG;// 是否显示外业
    private boolean isNeedSave;
 
    LocalVectorDataSource m_vdsPolygon = null;
    private boolean mIsOnlinePreview = false;
    private boolean mCanCancel;

    private ImageView iv_syn_task_base;
    private View divider_base;
    private ImageView iv_syn_task_out;
    private ImageView iv_syn_media;
    private TextView tv_syn_cancel;
    private TextView tv_syn_confirm;

    private boolean plotAreaChange;
    private boolean drawChange;

    // 箭头标注
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    private boolean isShowSituat2FG = false;
    Map<String, String> tuBanKeyValue = new HashMap<>();

    /**
     * Field initializers run after the BaseLayout constructor, so mContext must already be set by
     * then and must be a MainActivity, or this cast throws.
     */
    private FragmentManager supportFragmentManager = ((MainActivity)mContext).getSupportFragmentManager();
    BaseJbxxFragment jbxxFragment;
    BaseWithAudioFragment situationFragment;
    BaseWithAudioFragment situation2Fragment;
    private BasePhotoFragment photoFragment;

    private LinearLayout bottomAction;

    private Button bottomSaveShareBtn;

    private Projection m_proj;
    private View dikuaiImg;
    private View view_draw;
    private View view_bg;
    private View view_task_base;
    private Button bottomCancelShareBtn;

    /*下面为子控件*/
    private ScrollLayout scrollLayout;   //下拉布局

    // 附件数据页签
    private LinearLayout photoSnapDetail;

    private LinearLayout wjbsJbxxDetail;  //图班要素详细信息

    // 外业页签
    private LinearLayout wySnapDetail;
    // 第二个外业页签标题
    private View tab2TitleView;
    // 同步选项弹窗
    private PopupWindow synPopupWindow;
    private View popView;

    private void showGalleryShapeLayerBeifen() {
        // f_shape1 takes precedence. f_shape is drawn only when f_shape1 is null or empty, and
        // when both are empty nothing is drawn. The two branches differ only in the last colour
        // argument.
        if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            byte[] geobyte = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape1"));
            WKBReader reader = new WKBReader();
            Geometry geom;
            try {
                // A geometry that fails to parse shows a toast and returns before anything is
                // added, so the layer never holds a partial shape.
                geom = reader.read(geobyte);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xff7CFC00);
            // A null or empty polygon list adds nothing. m_vdsPolygon must be non-null before this
            // runs.
            if (null != polygonList && polygonList.size() > 0) {
                for (Polygon polygon : polygonList) {
                    m_vdsPolygon.add(polygon);
                }
            }
        } else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
            byte[] geobyte = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape"));
            WKBReader reader = new WKBReader();
            Geometry geom;
            try {
                geom = reader.read(geobyte);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xff0000, 0xffff0000);
            if (null != polygonList && polygonList.size() > 0) {
                for (Polygon polygon : polygonList) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    private void showGuideDialog(final PubDef.GwPoint pos) {
        NavGuideDialog dialog = new NavGuideDialog(mContext);
        dialog.setListener(new NavGuideDialog.NavGuideListener() {

            @Override
            public void onGuideSelected(int mode) {
                intoGuideMap(mode, pos);
            }
        });

        // The width is changed after show(), so the new layout params are applied to the dialog
        // window that is already showing.
        dialog.show();
        Window    dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        Display d =  ((Activity)mContext).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        // The width is 85% of the display width and truncated to int, for example 1080 px gives
        // 918.
        lp.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
        dialogWindow.setAttributes(lp);
    }

    final void showLayerData() {
        // Cleared before redrawing so markers from an earlier draw are not kept alongside the new
        // ones.
        arrowMarkers.clear();
        //显示图斑图形
        showGalleryShapeLayer();
        //显示媒体
        for (Media media : medias) {
            // Only media of types 1, 2, 5 and 7 get a map overlay. Every other type is skipped
            // here.
            if(media.getType() == 1 ||media.getType() == 2
                    ||media.getType() == 5 ||media.getType() == 7){
                //绘制覆盖物
                showMediaLayer(media);
            }
        }
    }

    private void showPhotoFG(boolean immediate) {
        // immediate selects which terminating call ends the chain, i() or h(). The same choice is
        // made in showSituationFG and showSituation2FG.
        if(immediate){
            // situation2Fragment is optional, so it is added to the chain only when it exists. The
            // other three fragments are always used and must be non-null.
            if (null!=situation2Fragment) {
                supportFragmentManager.m().o(situationFragment).o(situation2Fragment)
                        .o(jbxxFragment).u(photoFragment).i();
            }else {
                supportFragmentManager.m().o(situationFragment)
                        .o(jbxxFragment).u(photoFragment).i();
            }
        }else
        {
            if (null!=situation2Fragment) {
                supportFragmentManager.m().o(situationFragment).o(situation2Fragment)
                        .o(jbxxFragment).u(photoFragment).h();
            }else {
                supportFragmentManager.m().o(situationFragment)
                        .o(jbxxFragment).u(photoFragment).h();
            }
        }

        photoSnapDetail.setSelected(true);
        wySnapDetail.setSelected(false);
        tab2TitleView.setSelected(false);
        wjbsJbxxDetail.setSelected(false);

        // The tab flags are updated even when the bottom bar is left untouched below. After any
        // show method, at most one of the three flags is true.
        isShowSituatFG = false;
        isShowSituat2FG = false;
        isShowJbxxFG = false;
        // The bottom bar is changed only while the scroll layout exists and is not in EXIT status.
        // Otherwise it keeps its previous state.
        if (null != scrollLayout && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            // On the photo tab, bottomAction, dikuaiImg and view_draw are always hidden. Only the
            // share or cancel button can appear.
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showSituation2FG(boolean immediate) {
        // Without a second field tab this is a no-op, and the tab selection and flags stay as they
        // were.
        if (null == situation2Fragment) return;
        if(immediate){
            supportFragmentManager.m().o(photoFragment)
                    .o(jbxxFragment).o(situationFragment).u(situation2Fragment).i();
        }else
        {
            supportFragmentManager.m().o(photoFragment)
                    .o(jbxxFragment).o(situationFragment).u(situation2Fragment).h();
        }

        photoSnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        tab2TitleView.setSelected(true);

        if (null != scrollLayout && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            // Precedence is online preview first, then cancel mode, then task type.
            // showSituationFG uses the same rules.
            if (mIsOnlinePreview) {//在线预览：仅显示共享按钮
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {//显示取消按钮
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {//按任务类型显示底部操作栏
                    // Tasks with f_remark "zjd" show the plot image and draw view instead of the
                    // action bar. Gdzldj and Gdhc tasks show none of them, and all other tasks
                    // show the action bar.
                    if (null != taskInfo && "zjd".equals(taskInfo.f_remark)) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.VISIBLE);
                        view_draw.setVisibility(View.VISIBLE);
                    } else if (null != taskInfo && (taskInfo.isGdzldj() || taskInfo.isGdhc())) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    } else {
                        bottomAction.setVisibility(View.VISIBLE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    }

                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }

            }
        }
        isShowSituatFG = false;
        isShowSituat2FG = true;
        isShowJbxxFG = false;
    }

    private void showSituationFG(boolean immediate) {

        if(immediate){
            if (null!=situation2Fragment) {
                supportFragmentManager.m().o(photoFragment)
                        .o(jbxxFragment).o(situation2Fragment).u(situationFragment).i();
            }
            else
                supportFragmentManager.m().o(photoFragment)
                        .o(jbxxFragment).u(situationFragment).i();
        }else
        {
            if (null!=situation2Fragment) {
                supportFragmentManager.m().o(photoFragment)
                        .o(jbxxFragment).o(situation2Fragment).u(situationFragment).h();
            }
            else
                supportFragmentManager.m().o(photoFragment)
                        .o(jbxxFragment).u(situationFragment).h();
        }

        photoSnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        wySnapDetail.setSelected(true);
        tab2TitleView.setSelected(false);


        if (null != scrollLayout && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {//在线预览：仅显示共享按钮
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {//显示取消按钮
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {//按任务类型显示底部操作栏
                    if (null != taskInfo && "zjd".equals(taskInfo.f_remark)) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.VISIBLE);
                        view_draw.setVisibility(View.VISIBLE);
                    } else if (null != taskInfo && (taskInfo.isGdzldj() || taskInfo.isGdhc())) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    } else {
                        bottomAction.setVisibility(View.VISIBLE);
                        dikuaiImg.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                    }
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }

            }
        }

        isShowSituatFG = true;
        isShowSituat2FG = false;
        isShowJbxxFG = false;
    }

    /**
     * @param selectSituation 是否同步任务基本信息
     * @param hasOutDb         是否同步外业信息，是则先提示确认
     */
    private void showSynDialog(boolean selectSituation, boolean hasOutDb) {
        // Syncing field data overwrites local data, so the user has to confirm first.
        // getCloudTaskInfo is called with true only after the positive button. The negative button
        // just closes the dialog.
        if (hasOutDb) {
            HighlightMessageDialog syndialog = new HighlightMessageDialog(mContext, null, "外业信息会覆盖本地信息，是否继续同步", 2);
            syndialog.setButtonTexts("否", "是");
            syndialog.setListener(new HighlightMessageDialog.HighlightDialogListener() {
                @Override
                public void onPositiveClick(HighlightMessageDialog dialog) {
                    dialog.dismiss();
                    getCloudTaskInfo(selectSituation, true);
                }

                @Override
                public void onNegativeClick(HighlightMessageDialog dialog) {
                    dialog.dismiss();
                    return;
                }
            });
            syndialog.show();
            syndialog.setSize(0.95, 0.24);
        } else {
            getCloudTaskInfo(selectSituation, false);
        }
    }

    // 展示同步框
    private void showSyncTip(View view) {
        // The checks run in this order: online login, then network, then preview mode. Only the
        // first failing check shows its message.
        if(!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext,
                    "离线登录状态，不支持使用该功能!");
            return;
        }
        else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext,
                    "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if(mIsOnlinePreview) {
            ToastUtil.showMsgInCenterLong(mContext, "预览时不可同步");
            return;
        }

        // The popup is built once and reused, so the selected state of the three option icons
        // carries over between openings.
        if (null == synPopupWindow) {
            popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_syn_task, null);
            view_bg = popView.findViewById(R.id.view_bg);
            view_task_base = popView.findViewById(R.id.view_task_base);
            iv_syn_task_base = popView.findViewById(R.id.iv_syn_task_base);
            divider_base = popView.findViewById(R.id.divider_base);
            iv_syn_task_out = popView.findViewById(R.id.iv_syn_task);
            iv_syn_media = popView.findViewById(R.id.iv_syn_media);
            tv_syn_cancel = popView.findViewById(R.id.tv_syn_cancel);
            tv_syn_confirm = popView.findViewById(R.id.tv_syn_confirm);
            // The base-info row and its divider are always made visible.
            view_task_base.setVisibility(View.VISIBLE);
            divider_base.setVisibility(View.VISIBLE);
            iv_syn_task_base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_syn_task_base.setSelected(!iv_syn_task_base.isSelected());
                }
            });
            iv_syn_task_out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_syn_task_out.setSelected(!iv_syn_task_out.isSelected());
                }
            });

            iv_syn_media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_syn_media.setSelected(!iv_syn_media.isSelected());
                }
            });

            tv_syn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every way of dismissing (cancel, confirm, background) goes through
                    // synPopupWindow, which exists by the time any of these views can be clicked.
                    synPopupWindow.dismiss();
                }
            });

            tv_syn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before any save or sync work starts, so the dialogs opened
                    // below are not covered by it.
                    synPopupWindow.dismiss();
                    // Task base info and field data are synced only if at least one of them is
                    // selected. Media sync is checked separately and can run on its own.
                    if (iv_syn_task_base.isSelected() || iv_syn_task_out.isSelected()) {
                        // Pending edits are written with saveTemp before the cloud data is
                        // fetched, so local changes are stored before a sync can replace them.
                        // jbxxFragment, photoFragment and situationFragment are dereferenced here
                        // and must be non-null, while situation2Fragment is optional.
                        if (isNeedSave && (jbxxFragment.checkChange()
                                || photoFragment.checkChange() || situationFragment.checkChange()
                                || (null != situation2Fragment && situation2Fragment.checkChange())
                                || plotAreaChange
                                || drawChange)) {
                            saveTemp();
                        }
                        showSynDialog(iv_syn_task_base.isSelected(), iv_syn_task_out.isSelected());
                    }

                    //同步图斑中的所有媒体
                    if (iv_syn_media.isSelected()) {
                        // Each supported photo fragment type is cast and called separately. Any
                        // other BasePhotoFragment subtype silently skips media sync.
                        if (photoFragment instanceof ConfigZjdPhotoFragment) {
                            ((ConfigZjdPhotoFragment) photoFragment).zoomCloudMedia(true);
                        } else if (photoFragment instanceof ConfigTaskPhotoFragment) {
                            ((ConfigTaskPhotoFragment) photoFragment).zoomCloudMedia(true);
                        } else if (photoFragment instanceof ConfigTaskGdzldjPhotoFragment) {
                            ((ConfigTaskGdzldjPhotoFragment) photoFragment).zoomCloudMedia(true);
                        } else if (photoFragment instanceof ConfigTaskGdhcPhotoFragment) {
                            ((ConfigTaskGdhcPhotoFragment) photoFragment).zoomCloudMedia(true);
                        }
                    }
                }
            });
            // The popup fills the screen, so the background view stands in for tapping outside and
            // dismisses it.
            view_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synPopupWindow.dismiss();
                }
            });
            // The size is MATCH_PARENT in both directions, and the focusable flag lets the popup
            // take focus and key events.
            synPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            synPopupWindow.setFocusable(true);
            // With ADJUST_RESIZE the popup is resized when the soft keyboard appears.
            synPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        }
        // Anchored at the top-start corner with no offset, so the full-screen popup covers the
        // whole window. view is used only to reach its window.
        synPopupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, 0, 0);
    }

}
