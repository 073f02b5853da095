package com.garralin.cloudquery_leader.dailytask;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.fragment.DCZFJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.DCZFWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.OverseeRealPhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.WjbsExternalSituationFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.WjbsJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.XCJGJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.XCJGWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.XFJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.XFWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.YBYWWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.emptyfrag.EmptyJbxxFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import app.db2.TaskDao;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class DailyTaskPrjTbDetailMgr extends BaseLayout implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * The cast requires the context to be a MainActivity, otherwise constructing this layout
     * throws ClassCastException. The field initializer runs after the BaseLayout constructor has
     * finished, so mContext must already be set there.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private ScrollLayout scrollLayout;
    private TaskPrj taskPrj;
    private Gallery gallery;
    private TaskLzgdTb showLzgdTb;
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    private List<TaskJflzFw> jflzFwList = new ArrayList<>();
    private TaskJflzFw showJflzFw;
    private JFLZWyxxFzFragment jflzWyxxFzFragment;

    private BaseWithAudioFragment situationFragment; // 外业信息
    private BasePhotoFragment photoFragment; // 影像关联
    private BaseJbxxFragment jbxxFragment; // 基本信息
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;

    private View view_add_zd; // 添加宗地
    private View dikuaiImg;
    private View view_reset_detail; // 重置标识
    private View view_audio; // 语音
    private View iv_layer_style; // 图层样式
    private ImageView ivSync;
    private TextView tv_wy_name; // 外业信息
    private LinearLayout wjbsJbxxDetail; // 外部接入详情
    private LinearLayout wySnapDetail; // 外业快照详情
    private LinearLayout savePhotoReal;
    private LinearLayout delPhotoReal;
    private List<Media> medias = new ArrayList<>(); // 图斑对应的影像列表
    private boolean isNeedSave; // 是否需要保存
    private boolean plotAreaChange; // 图斑面积是否变更
    private StringBuffer error = new StringBuffer(); // 错误信息
    private StringBuffer strErr=new StringBuffer();
    private boolean isNewAdd; // 是否新增数据进入详情
    private boolean isWjbsBackXf; // 是否外部接入回访数据

    private String mChatMsgId;
    private String mUserTarget;
    private String mShareId;
    private boolean mCanCancel;
    private boolean mIsOnlinePreview;

    private TaskXfjbPrj taskXfjbPrj;
    private TaskXfjbTb taskXfjbTb;
    private FrameLayout frame;
    private boolean isLzgdFwChange;

    public void showLayout(TaskPrj taskPrj, Gallery gallery, boolean isNewAdd,
                           boolean isOnlinePreview, boolean canCancel, String shareId, String userTarget,
                           String chatMsgId, TaskXfjbPrj taskXfjbPrj, TaskXfjbTb taskXfjbTb, boolean isWjbsBackXf) {
        this.taskPrj = taskPrj;
        this.gallery = gallery;
        this.isNewAdd = isNewAdd;
        this.mIsOnlinePreview = isOnlinePreview;
        this.mChatMsgId = chatMsgId;
        this.mCanCancel = canCancel;
        this.mShareId = shareId;
        this.mUserTarget = userTarget;
        this.taskXfjbPrj = taskXfjbPrj;
        this.taskXfjbTb = taskXfjbTb;
        this.isWjbsBackXf = isWjbsBackXf;
        //缺少字段时补充 f_altitude、f_yuntai
        if (!TaskDao.getInstance(mContext).hasMediaColumn("f_altitude", new StringBuffer())){
            TaskDao.getInstance(mContext).addMediaColumn("f_altitude", "DOUBLE", new StringBuffer());
        }
        if (!TaskDao.getInstance(mContext).hasMediaColumn("f_yuntai", new StringBuffer())){
            TaskDao.getInstance(mContext).addMediaColumn("f_yuntai", "DOUBLE", new StringBuffer());
        }
        // Cleared on every call so that reopening the detail does not append to the previous
        // gallery's media.
        medias.clear();
        // Online preview takes media from the gallery object. Local preview reads them from the
        // database by gallery id, and load errors go into error without being shown.
        if (mIsOnlinePreview){
            //若是在线预览
            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())){
                medias.addAll(gallery.getOnlineMediaList());
            }
        }else{
            //若是本地预览
            TaskDao.getInstance(mContext).loadMediaListByGalleryId(gallery.getId(), medias, error);
        }
        // This call runs before the type branch below, which sets visibility on view_add_zd,
        // dikuaiImg, wySnapDetail, tv_wy_name and wjbsJbxxDetail.
        showLayout();
        if (taskPrj instanceof TaskWjbsPrj) {
            situationFragment = new WjbsExternalSituationFragment(mContext,
                    scrollLayout, (TaskWjbsTb) gallery, mIsOnlinePreview);
            jbxxFragment = new WjbsJbxxFragment(scrollLayout, mContext, (TaskWjbsPrj) taskPrj);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
        } else if (taskPrj instanceof TaskXcJgPrj) {
            situationFragment = new XCJGWyxxFragment((TaskXcJgTb) gallery, mIsOnlinePreview);
            jbxxFragment = new XCJGJbxxFragment((TaskXcJgPrj) taskPrj);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
        } else if (taskPrj instanceof TaskXfjbPrj) {
            situationFragment = new XFWyxxFragment((TaskXfjbPrj) taskPrj, (TaskXfjbTb) gallery, mContext, mUiMgr, mIsOnlinePreview, isWjbsBackXf);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
            jbxxFragment = new XFJbxxFragment((TaskXfjbPrj) taskPrj);
        } else if (taskPrj instanceof TaskDczfPrj) {
            jbxxFragment = new DCZFJbxxFragment((TaskDczfPrj) taskPrj);
            situationFragment = new DCZFWyxxFragment(taskPrj, (TaskDczfTb) gallery, mIsOnlinePreview);
            photoFragment = new OverseeRealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
        } else if (taskPrj instanceof TaskLzgdPrj) {
            TaskDao.getInstance(mContext.getApplicationContext()).getLzgdTbsNotMainByPrjIdFromDb(taskPrj.getId(), lzgdTbList, strErr);
            jbxxFragment = new LZGDJbxxFragment(taskPrj);
            situationFragment = new LZGDWyxxFragment((TaskLzgdPrj) taskPrj, (TaskLzgdTb) gallery, lzgdTbList, mIsOnlinePreview);
            lzgdWyxxFzFragment = new LZGDWyxxFzFragment(mApp, scrollLayout, (TaskLzgdPrj) taskPrj,
                    (TaskLzgdTb) (showLzgdTb == null ? gallery : showLzgdTb), mIsOnlinePreview);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_LZGD_TASK);
            // With mpjg 1 or type "FW", sffz drives the buttons: 1 shows add-parcel, 2 shows
            // dikuaiImg, and 0 hides the snapshot detail. With mpjg 2 the snapshot detail alone is
            // shown. Any other mpjg hides all three.
            if (((TaskLzgdPrj) taskPrj).getMpjg() == 1 || "FW".equals(((TaskLzgdPrj) taskPrj).getType())) {
                if (((TaskLzgdPrj) taskPrj).getSffz() == 1) {
                    view_add_zd.setVisibility(View.VISIBLE);
                } else {
                    view_add_zd.setVisibility(View.GONE);
                }
                if (((TaskLzgdPrj) taskPrj).getSffz() == 2) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                } else {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (((TaskLzgdPrj) taskPrj).getSffz() == 0) {
                    wySnapDetail.setVisibility(View.GONE);
                } else {
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
                tv_wy_name.setText("房屋信息");
            } else if (((TaskLzgdPrj) taskPrj).getMpjg() == 2) {
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.VISIBLE);
                tv_wy_name.setText("外业信息");
            } else {
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.GONE);
            }
            ((LZGDJbxxFragment) jbxxFragment).setChangeFzListener(new LZGDJbxxFragment.ChangeFzListener() {
                @Override
                public void onChangeMpjg(boolean mp) {
                    //mp 为 false 时，先将之前所创宗地全部删除
                    if (!mp) {
                        for (TaskLzgdTb tb : lzgdTbList) {
                            if (!TaskDao.getInstance(mContext).delTbById(tb.getId(), "-7", strErr)) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除宗地失败" + strErr);
                            }
                        }
                        lzgdTbList.clear();
                    }
                    if (mp) {
                        tv_wy_name.setText("房屋信息");
                        wySnapDetail.setVisibility(View.GONE);
                    } else {
                        tv_wy_name.setText("外业信息");
                        wySnapDetail.setVisibility(View.VISIBLE);
                    }
                    view_add_zd.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    ((LZGDWyxxFragment) situationFragment).setMpjg(mp);
                    ((TaskLzgdPrj) taskPrj).setSffz(0);
                }

                @Override
                public void onChangeFz(int type) {
                    //type 不为 1 时，先将之前所创宗地全部删除
                    if (type != 1) {
                        for (TaskLzgdTb item : lzgdTbList) {
                            if (!TaskDao.getInstance(mContext).delTbById(item.getId(), "-7", strErr)) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除宗地失败" + strErr);
                            }
                        }
                        lzgdTbList.clear();
                    }
                    ((TaskLzgdPrj) taskPrj).setSffz(type);
                    if (type == 1) {
                        view_add_zd.setVisibility(View.VISIBLE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((LZGDWyxxFragment) situationFragment).setFz(true);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    } else if (type == 2) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.VISIBLE);
                        ((LZGDWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    } else if (type == 3) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((LZGDWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    }
                    // Redraws the map layers so that deleted parcels disappear and the new split
                    // mode is reflected.
                    showLayerData();
                }

                @Override
                public void onChangeFz(boolean fzfw) {
                    if (fzfw) {
                        view_add_zd.setVisibility(View.VISIBLE);
                    } else {
                        view_add_zd.setVisibility(View.GONE);
                    }
                    ((LZGDWyxxFragment) situationFragment).setFz(fzfw);
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
            });
            ((LZGDWyxxFragment) situationFragment).setClickFzListener(new LZGDWyxxFragment.ClickFzListener() {
                @Override
                public void onClickFz(TaskLzgdTb item) {
                    showLzgdFzFG(item);
                }
            });
        } else if (taskPrj instanceof TaskJflzPrj) {
            TaskDao.getInstance(mContext.getApplicationContext()).loadLzgdTbsNotMain(taskPrj.getId(), jflzFwList, strErr);
            // A house with no tbbh inherits the project's tbbh before the fragments read it.
            if (TextUtils.isEmpty(gallery.getTbbh())) {
                gallery.setTbbh(((TaskJflzPrj) taskPrj).getTbbh());
            }
            jbxxFragment = new JFLZJbxxFragment(taskPrj);
            situationFragment = new JFLZWyxxFragment((TaskJflzPrj) taskPrj, (TaskJflzFw) gallery, jflzFwList, mIsOnlinePreview);
            jflzWyxxFzFragment = new JFLZWyxxFzFragment(mApp, scrollLayout, (TaskJflzPrj) taskPrj,
                    (TaskJflzFw) (showJflzFw == null ? gallery : showJflzFw), mIsOnlinePreview);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview,
                    PhotoFragFromTag.FROM_LZGD_TASK, ((TaskJflzFw) gallery).getTjState() == 2);
            if (((TaskJflzPrj) taskPrj).getMpjg() == 1 || "FW".equals(((TaskJflzPrj) taskPrj).getType())) {
                if (((TaskJflzPrj) taskPrj).getSffz() == 1) {
                    view_add_zd.setVisibility(View.VISIBLE);
                } else {
                    view_add_zd.setVisibility(View.GONE);
                }
                if (((TaskJflzPrj) taskPrj).getSffz() == 2) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                } else {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (((TaskJflzPrj) taskPrj).getSffz() == 0) {
                    wySnapDetail.setVisibility(View.GONE);
                } else {
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
                tv_wy_name.setText("房屋信息");
            } else if (((TaskJflzPrj) taskPrj).getMpjg() == 2) {
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.VISIBLE);
                tv_wy_name.setText("外业信息");
            } else {
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.GONE);
            }
            ((JFLZJbxxFragment) jbxxFragment).setChangeFzListener(new JFLZJbxxFragment.ChangeFzListener() {
                @Override
                public void onChangeMpjg(boolean mp) {
                    if (!mp) {
                        for (TaskJflzFw tb : jflzFwList) {
                            // JFLZ houses are deleted with "7", matching this project type's
                            // bizId, while LZGD parcels above use "-7".
                            if (!TaskDao.getInstance(mContext).delTbById(tb.getId(), "7", strErr)) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + strErr);
                            }
                        }
                        jflzFwList.clear();
                    }
                    if (mp) {
                        tv_wy_name.setText("房屋信息");
                        wySnapDetail.setVisibility(View.GONE);
                    } else {
                        tv_wy_name.setText("外业信息");
                        wySnapDetail.setVisibility(View.VISIBLE);
                    }
                    view_add_zd.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    ((JFLZWyxxFragment) situationFragment).setMpjg(mp);
                    ((TaskJflzPrj) taskPrj).setSffz(0);
                }

                @Override
                public void onChangeFz(int type) {
                    if (type != 1) {
                        for (TaskJflzFw item : jflzFwList) {
                            if (!TaskDao.getInstance(mContext).delTbById(item.getId(), "7", strErr)) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + strErr);
                            }
                        }
                        jflzFwList.clear();
                    }
                    ((TaskJflzPrj) taskPrj).setSffz(type);
                    if (type == 1) {
                        view_add_zd.setVisibility(View.VISIBLE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((JFLZWyxxFragment) situationFragment).setFz(true);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    } else if (type == 2) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.VISIBLE);
                        ((JFLZWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                        ivSync.setVisibility(View.VISIBLE); // 同步按钮
                    } else if (type == 3) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((JFLZWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                        ivSync.setVisibility(View.VISIBLE); // 同步按钮

                        // Type 3 copies the project shape and area onto the house. Area is parsed
                        // with 0.0 as the fallback, then shown with two decimals: "1234.5" becomes
                        // "1234.50" and "0.456" becomes "0.46".
                        gallery.setShape(((TaskJflzPrj) taskPrj).getShape());
                        ((TaskJflzFw) gallery).setFwmj(StringUtil.getDouble(taskPrj.getArea(), 0.0));
                        if (situationFragment instanceof JFLZWyxxFragment) { // 同步面积
                            NumberFormat numberFormat = new DecimalFormat("##0.00");
                            ((JFLZWyxxFragment) situationFragment).setMj(numberFormat.format(StringUtil.getDouble(taskPrj.getArea(), 0.0)));
                        }
                    }
                    showLayerData();
                }

                @Override
                public void onChangeFz(boolean fzfw) {
                }
            });
            ((JFLZWyxxFragment) situationFragment).setClickFzListener(new JFLZWyxxFragment.ClickFzListener() {
                @Override
                public void onClickFz(TaskJflzFw item) {
                    showJflzFzFG(item);
                }
            });

        } else {
            // Every project that matched none of the typed branches gets this gallery type. It
            // also gets the generic fragments and no basic-info detail.
            gallery.setGalleryType(908);
            situationFragment = new YBYWWyxxFragment(scrollLayout, taskPrj, gallery, mIsOnlinePreview);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
            jbxxFragment = new EmptyJbxxFragment();
            wjbsJbxxDetail.setVisibility(View.GONE);
        }
        // For bizId other than "7" this replaces any JFLZWyxxFzFragment built in the TaskJflzPrj
        // branch with an empty one. Only projects with bizId "7" keep the sub-fragment bound to a
        // house.
        if (!"7".equals(taskPrj.getBizId())) {
            jflzWyxxFzFragment = new JFLZWyxxFzFragment();
        }

        // Every branch assigns situationFragment and jbxxFragment, so these calls cannot hit null
        // for the project types handled above.
        situationFragment.setOnKeyBoardLister(this);
        jbxxFragment.setOnKeyBoardLister(this);
        // jflzWyxxFzFragment must be non-null when it is passed into this chain. The assignment
        // just above creates an empty instance for every project whose bizId is not "7", so no
        // branch leaves it null here.
        supportFragmentManager.m()
                .b(R.id.frame, photoFragment)
                .b(R.id.frame, situationFragment)
                .b(R.id.frame, jbxxFragment)
                .b(R.id.frame, jflzWyxxFzFragment)
                .i();
        // A new record opens on basic info, any other record opens on photos. A return visit from
        // external access then switches to the situation page, whichever page was opened first.
        if (isNewAdd) {
            showWjbsJbxxFG(true);
        } else {
            showPhotoFG(true);
        }

        if (isWjbsBackXf) {
            showSituationFG(true);
        }

        // Set only after the fragments exist, so the save state starts clean for each opened
        // record.
        isNeedSave = true;
        plotAreaChange = false;
        showLayerData();
        resetCloudIcon();
        resetVideoIcon();
        refreshNavIcon();
        refreshDikuaiView();
        // For JFLZ the zoom falls back in this order: project outline, then the house's own shape,
        // then the first house that has a shape, and finally the current location.
        if ("7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskJflzPrj) {
            boolean isSuc = focusAndZoomToJflzPrj((TaskJflzPrj) taskPrj);
            if (!isSuc) {
                if (!TextUtils.isEmpty(gallery.getShape()) || !TextUtils.isEmpty(gallery.getShape1())) {
                    focusAndZoomToGalleryShape(gallery);
                } else {
                    // 直接定位到某房屋范围
                    boolean suc = false;
                    for (TaskJflzFw item : jflzFwList) {
                        if (focusAndZoomToGalleryShapeWithoutMedia(item)) {
                            suc = true;
                            break;
                        }
                    }
                    if (!suc) {
                        locate(false);
                    }
                }
            }
        }else if (!TextUtils.isEmpty(gallery.getShape()) || !TextUtils.isEmpty(gallery.getShape1())) {
            focusAndZoomToGalleryShape(gallery); //设置缩放中心和缩放级别
        } else {
            //若图斑无边界信息
            if ("-7".equals(taskPrj.getBizId())) {
                boolean suc = false;
                for (TaskLzgdTb tb : lzgdTbList) {
                    if (focusAndZoomToGalleryShapeWithoutMedia(tb)) {
                        suc = true;
                        break;
                    }
                }
                if (!suc) {
                    locate(false);
                }
            } else {
                locate(false);
            }
        }
        if (mIsOnlinePreview) {
            delPhotoReal.setVisibility(View.GONE);
            savePhotoReal.setVisibility(View.GONE);
        }
        // Sync is hidden for records created here and not yet uploaded, and during online preview.
        if (((gallery.isMyCreate() && !gallery.isUploaded()) || mIsOnlinePreview)) {
            ivSync.setVisibility(View.GONE);
        } else {
            ivSync.setVisibility(View.VISIBLE);
        }
        // This overrides the rule above: for bizId "7" sync is always shown outside online
        // preview, even for records not yet uploaded.
        if ("7".equals(taskPrj.getBizId())) {
            if (!mIsOnlinePreview) {
                ivSync.setVisibility(View.VISIBLE);
            }
        }
        if ("7".equals(taskPrj.getBizId())) {
            view_reset_detail.setVisibility(gallery.isReset() ? View.VISIBLE : View.GONE);
        } else {
            view_reset_detail.setVisibility(View.GONE);
        }
        // Both LZGD and JFLZ hide the audio button and show the layer style button. checkXzqdmsys
        // runs only for these two bizIds.
        if ("-7".equals(taskPrj.getBizId()) || "7".equals(taskPrj.getBizId())) {
            view_audio.setVisibility(View.GONE);
            iv_layer_style.setVisibility(View.VISIBLE);
            checkXzqdmsys();
        } else {
            view_audio.setVisibility(View.VISIBLE);
            iv_layer_style.setVisibility(View.GONE);
        }

        // Reopens the parcel or house sub-page when one was selected before. The choice is made
        // through the click listeners registered above.
        if ("-7".equals(taskPrj.getBizId()) && showLzgdTb != null) {
            showLzgdFzFG(true);
        }
        if ("7".equals(taskPrj.getBizId()) && showJflzFw != null) {
            showJflzFzFG(true);
        }
        // Cleared at the end of every showLayout, so a change flag never carries over from a
        // previously shown record.
        isLzgdFwChange = false;
        // A record with tjState 5 only gets a warning. Nothing in this method makes its fields
        // read-only.
        if (gallery.getTjState() == 5) {
            ToastUtil.showMsgInCenterLong(mContext, "图斑已提报，不支持再次修改提交");
        }
    }

}
