/*
 * Full-screen work-platform panel shown inside the main activity's container. The back arrow and
 * the cancel text both close it through backBtnClick. The friend-circle icon opens ShareActivity
 * with type 4 and no payload, and the share button sends fixed text through the system share
 * chooser. showLayout adds or re-shows the view and hides the bottom bar; showLayoutFromStack only
 * re-adds it. Back removes the view and restores the default layout and the map state.
 */
package com.garralin.cloudquery_leader.mgr;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.workmate.ShareActivity;

public class PlatformMgr extends BaseLayout {

    private ViewGroup view;
    private View title_back;
    private TextView btn_share;
    private ImageView iv_friend_circle;
    private TextView tv_cancel;
    @Override
    protected boolean isVisible() {
        // False before inflation and after hiddenLayout hides the view.
        return view!=null&&view.getVisibility()==View.VISIBLE;
    }
    

    private void initUI() {
        // Inflated with no parent; addLayout gives it match-parent params when it adds it.
        view = (ViewGroup) mInflater.inflate(R.layout.work_platform, null);
        title_back = view.findViewById(R.id.title_back);
        btn_share =(TextView) view.findViewById(R.id.btn_share);
        iv_friend_circle =(ImageView) view.findViewById(R.id.iv_friend_circle);
        tv_cancel =(TextView) view.findViewById(R.id.tv_cancel);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        iv_friend_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareActivity.start(mContext,4,null);
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes into EXTRA_TEXT unchanged.
                shareLink("国土调查云外网工作平台：http://platform.example");
            }
        });
    }

    private void shareLink(String url){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "f分享");// 分享的主题
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);// 分享的内容
        // Wrapping the intent in a chooser makes the user pick the target app on every share
        // instead of using a remembered default.
        shareIntent = Intent.createChooser(shareIntent, "分享");// 目标应用选择对话框的标题
        // mContext is cast to MainActivity in backBtnClick, so it is an activity context and can
        // start the chooser without a new-task flag.
        mContext.startActivity(shareIntent);
    }

    public PlatformMgr(Context context, ViewGroup uiContainer, MgrRegistry registry) {
        super(context, uiContainer, registry);
    }

    @Override
    protected void addLayout() {
        // When the view is absent from the container (first show or after destroyLayout), it is
        // inflated if needed and added full size; otherwise it is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, view)) {
            if (view == null) initUI();
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(this.view,param);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // The view is removed first, then the default layout and map state are restored, and the
        // base class's handling runs last.
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayout();
        ((MainActivity) mContext).getMapMgr().setStateShow(MapMgr.STATE_MAP);
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (view != null){
            mUiContainer.removeView(view);
            // Nulling the view makes the next addLayout inflate a fresh one and attach its
            // listeners again.
            view = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (view != null)
            view.setVisibility(View.GONE);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity)mContext).hideBottomBar();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

}
