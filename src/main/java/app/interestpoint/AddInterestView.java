/*
 * Shows a full-screen overlay with a name field and a row of four selectable star icons. Depending
 * on the mode set by showForMode, it either creates a favourite group or names and saves a
 * favourite point. showForMode stores the mode and point, shows the layout (inflating it on first
 * use through addLayout and initUI) and opens the keyboard. The OK handler then validates the
 * input and sends a query-string request through OkhttpUtils. On a good reply it writes to the
 * local InterestDb, sends a com.interest.data_change broadcast and closes through backBtnClick,
 * whose destroyLayout removes the view and disposes the requests held in the shared
 * CompositeDisposable.
 */
package app.interestpoint;

import io.reactivex.functions.Consumer;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.interestpoint.bean.AddGroupBean;
import com.garralin.cloudquery_leader.interestpoint.bean.AddNewInterestPointBean;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FilterUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import app.recycler.BaseRecyclerAdapter;
import app.recycler.RecyclerViewHolder;
import app.interest.InterestDb;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 新增兴趣点或分组
 */
public class AddInterestView extends BaseLayout {
    /**
     * Values for mode; showForMode sets one, and the OK handler branches on it, doing nothing for
     * any other value.
     */
    public static int MODE_CREATE_GROUP = 1, MODE_EDIT_POINT = 2;
    private View rootView;
    private EditText nameEdit;
    private TextView okButton, cancelButton, titleText;
    private RecyclerView starRecycler;
    private StarAdapter starAdapter;
    private ProgressDialog progressDialog;
    /**
     * Passed to InterestDb calls; its text is shown in a toast when insertGroup or insertPoint
     * returns false or queryGroups returns null.
     */
    private StringBuffer errorMessage = new StringBuffer();
    private int mode = MODE_CREATE_GROUP;//默认分组模式
    /**
     * Holds the network subscriptions; destroyLayout disposes it and showForMode replaces it,
     * because a disposed CompositeDisposable immediately disposes anything added to it later.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Bean passed to showForMode. In edit mode its name and draw index are overwritten from the
     * form, and its id and city fields are overwritten after the server replies, before it is
     * inserted locally.
     */
    private InterestBean.InterestPointBean pointInfo;//待保存的收藏点信息

    public AddInterestView(Context context, ViewGroup container, MgrRegistry mgrs) {
        super(context, container, mgrs);
        initStarItems();
    }

    /**
     * Built once by the constructor and handed to every adapter that initUI creates; each item's
     * selected flag marks the chosen star.
     */
    private List<StarItem> starItems = new ArrayList<>();

    private void initStarItems() {
        starItems.clear();
        // The draw index picks the icon through Common.getDrawSelectorFromDrawIndex and is later
        // sent to the server as drawIndex; all four stars start unselected.
        starItems.add(new StarItem(2001, Common.getDrawSelectorFromDrawIndex(2001), false));
        starItems.add(new StarItem(2002, Common.getDrawSelectorFromDrawIndex(2002), false));
        starItems.add(new StarItem(2003, Common.getDrawSelectorFromDrawIndex(2003), false));
        starItems.add(new StarItem(2004, Common.getDrawSelectorFromDrawIndex(2004), false));
    }


    private void initUI() {
        // Reached only from addLayout when rootView is null, so the whole view tree is rebuilt
        // after each destroyLayout.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.add_new_group_layout, null);
        cancelButton = rootView.findViewById(R.id.cancel);
        starRecycler = rootView.findViewById(R.id.star_chose_recycler);
        titleText = rootView.findViewById(R.id.title_name);
        okButton = rootView.findViewById(R.id.ok);
        nameEdit = rootView.findViewById(R.id.edit_et);
        nameEdit.setFilters(new InputFilter[]{
                FilterUtil.getInputFilter(mContext, "输入了非法字符", "[A-Za-z0-9_\\-\\u4e00-\\u9fa5\\p{P}]+")
        });
        starRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        starAdapter = new StarAdapter();
        starRecycler.setAdapter(starAdapter);
        starAdapter.setDatas(starItems);
        bindClick();
    }

    class StarAdapter extends BaseRecyclerAdapter<StarItem> {

        @Override
        public int getLayoutId() {
            return R.layout.item_star_layout;
        }

        @Override
        public void bindData(StarItem item, RecyclerViewHolder holder, int position) {
            ImageView starImg = (ImageView) holder.getView(R.id.star_img);
            starImg.setImageResource(item.iconRes);
            RelativeLayout.LayoutParams lp;
            if (item.selected) {//选中态
                // The selected star is drawn 24dp square and the others 20dp, converted to pixels,
                // each with 5dp left and right margins.
                lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 24), DensityUtil.dip2px(mContext, 24));
            } else {
                lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(mContext, 20));
            }
            lp.setMargins(DensityUtil.dip2px(mContext, 5), 0, DensityUtil.dip2px(mContext, 5), 0);
            starImg.setLayoutParams(lp);
            starImg.setSelected(item.selected);
            starImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击项切换选中状态，清空其余项
                    List<StarItem> starItems = getDatas();
                    // At most one star stays selected: with [off, on, off, off], tapping index 0
                    // gives [on, off, off, off], and tapping index 0 again leaves none selected.
                    for (int i = 0; i < starItems.size(); i++) {
                        if (i == position) {
                            item.selected = !item.selected;
                        } else {
                            starItems.get(i).selected = false;
                        }
                    }
                    // Rebinding every row redraws sizes and selected states and refreshes the
                    // position captured by each click listener.
                    notifyDataSetChanged();
                }
            });
        }
    }

    private void bindClick() {
        rootView.findViewById(R.id.back_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        // Returning true consumes every touch on the overlay, so touches never reach the views
        // underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == MODE_CREATE_GROUP) {
                    //新建分组
                    if (nameEdit.getText() == null || nameEdit.getText().toString().equals("")) {
                        Toast.makeText(mContext, "请输入分组名称", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // One dialog is created lazily and reused by both requests.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(mContext);
                    }
                    progressDialog.setMessage("请稍后...");
                    progressDialog.show();
                    // The group name is percent-encoded with Uri.encode before it goes into the
                    // query string.
                    String url = "/interestPoint/createInterestGroup.action?groupName=" + Uri.encode(nameEdit.getText().toString());
                    Disposable disposable = OkhttpUtils.getInstance()
                            .requestString(mApp.getSurveyLogic().getUrlPrefix(), url)
                            .compose(RxJavaUtil.transformerToMain())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String response) throws Exception {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // If fastjson yields a null bean or null data, the handler
                                    // returns without a toast and the panel stays open.
                                    AddGroupBean addGroupBean = com.alibaba.fastjson.JSON.parseObject(response, AddGroupBean.class);
                                    if (addGroupBean == null) {
                                        return;
                                    }
                                    AddGroupBean.DataBean dataBean = addGroupBean.getData();
                                    if (dataBean == null) {
                                        return;
                                    }

                                    // The stored name is read from nameEdit when the response
                                    // arrives, together with the server's id and createTime; the
                                    // panel closes only if this local insert succeeds.
                                    if (!InterestDb.getInstance(mContext).insertGroup(dataBean.getId(), nameEdit.getText().toString(), dataBean.getCreateTime() + "", errorMessage)) {
                                        Toast.makeText(mContext, errorMessage.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext, "新建成功！", Toast.LENGTH_SHORT).show();
                                        backBtnClick();
                                        
                                        //发送广播，通知收藏点界面重新显示
                                        Intent intent = new Intent("com.interest.data_change");
                                        // Lets registered receivers reload the favourites list.
                                        mContext.sendBroadcast(intent);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // String.valueOf turns a null message into the text null
                                    // instead of throwing. A message containing Bad Request gets
                                    // the illegal-character toast, and any other message is shown
                                    // as is.
                                    String message = String.valueOf(throwable.getMessage());
                                    if(message.contains("Bad Request")) {
                                        Toast.makeText(mContext,"输入了非法字符！请修改!",Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    disposables.add(disposable);
                } else if (mode == MODE_EDIT_POINT) {
                    //编辑收藏点
                    if (nameEdit.getText() == null || nameEdit.getText().toString().equals("")) {
                        Toast.makeText(mContext, "收藏点名称", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A star must be selected; this check runs only when the adapter exists, which
                    // is the case once initUI has run.
                    StarItem selectItem = null;
                    if (starAdapter != null) {
                        List<StarItem> starItems = starAdapter.getDatas();
                        for (StarItem item : starItems) {
                            if (item.selected) {
                                selectItem = item;
                                break;
                            }
                        }
                        if (selectItem == null) {
                            Toast.makeText(mContext, "请选择星星类型！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    if (pointInfo == null) {
                        Toast.makeText(mContext, "无收藏点信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Writes into the caller's bean directly, before saveInterestPoint reads it.
                    pointInfo.setName(nameEdit.getText().toString());
                    pointInfo.setDrawbleIndex(selectItem.drawIndex);

                    // Only a null result is acted on, with a toast; the save below still goes
                    // ahead.
                    if (InterestDb.getInstance(mContext).queryGroups(errorMessage) == null) {
                        Toast.makeText(mContext, errorMessage.toString(), Toast.LENGTH_SHORT).show();
                    }

                    //隐藏软键盘
                    InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Casting mContext to Activity requires this panel to be built with an
                    // Activity context; the same holds in destroyLayout.
                    inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

                    //保存收藏点到服务器
                    saveInterestPoint(false);
                }

            }
        });
    }


    /**
     * 保存收藏点到服务器，成功后保存到本地
     */
    private void saveInterestPoint(boolean needPop) {
        // Needs a non-null pointInfo, which the edit branch checks before calling; needPop only
        // adds an extra close of the task list panel on success.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        // Query carries the encoded point name, the point's two coordinates and its draw index,
        // with groupId fixed to default.
        String url = "/interestPoint/createInterestPoint.action?" +
                "name=" + Uri.encode(pointInfo.getName()) + "&" +
                "groupId=default&" +
                "lat=" + pointInfo.getLon() + "&" + //反了
                "lon=" + pointInfo.getLat() + "&" +
                "drawIndex=" + pointInfo.getDrawbleIndex();
        Disposable disposable = OkhttpUtils.getInstance()
                .requestString(mApp.getSurveyLogic().getUrlPrefix(), url)
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        AddNewInterestPointBean pointBean = com.alibaba.fastjson.JSON.parseObject(response, AddNewInterestPointBean.class);
                        if (pointBean == null) {
                            return;
                        }
                        AddNewInterestPointBean.DataBean dataBean = pointBean.getData();
                        if (dataBean == null) {
                            return;
                        }

                        //修改为后台返回数据
                        pointInfo.setPointId(dataBean.getId());
                        pointInfo.setCity(dataBean.getCity());
                        pointInfo.setCityName(dataBean.getCityName());
                        pointInfo.setGroupName("");

                        //保存收藏点到本地
                        if (!InterestDb.getInstance(mContext).insertPoint(pointInfo, errorMessage)) {
                            Toast.makeText(mContext, errorMessage.toString(), Toast.LENGTH_SHORT).show();
                            mUiMgr.getTaskListPanel().backBtnClick();
                        } else {
                            Toast.makeText(mContext, "添加成功!", Toast.LENGTH_SHORT).show();
                            if (needPop) {
                                mUiMgr.getTaskListPanel().backBtnClick();
                            }
                            backBtnClick();
                            mUiMgr.getTaskDrawMgr().backBtnClick();

                            //发送广播，通知收藏点界面重新显示
                            Intent intent = new Intent("com.interest.data_change");
                            mContext.sendBroadcast(intent);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        String message = String.valueOf(throwable.getMessage());
                        if(message.contains("Bad Request")) {
                            Toast.makeText(mContext,"输入了非法字符！请修改!",Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        disposables.add(disposable);
    }


    @Override
    protected void addLayout() {
        // If rootView is not in the container, the UI is built when needed and added to fill the
        // container; otherwise the view is only made visible again after hiddenLayout set it to
        // GONE.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams linlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, linlp);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Tears this view down before the base class handles navigation.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (rootView != null) {
            // Clearing rootView makes the next addLayout call initUI and build a fresh view tree.
            mUiContainer.removeView(rootView);
            rootView = null;
        }

        if (disposables != null && !disposables.isDisposed()) {
            // Cancels pending requests so their callbacks never run against a removed view;
            // showForMode must then supply a new CompositeDisposable.
            disposables.dispose();
        }
        //隐藏软键盘
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            // Keeps the view in the container, so a later addLayout only restores visibility.
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * @param mode 显示类型 MODE_CREATE_GROUP：新建分组，MODE_EDIT_POINT：收藏点命名
     */
    public void showForMode(int mode, InterestBean.InterestPointBean pointBean) {
        // Mode and point are stored first for the OK handler to read; titleText is set only after
        // showLayout, because addLayout creates it on first use.
        this.mode = mode;
        this.pointInfo = pointBean;

        showLayout();

        if (this.mode == MODE_CREATE_GROUP) {
            titleText.setText("新建收藏点分组");
        } else if (this.mode == MODE_EDIT_POINT) {
            titleText.setText("收藏点命名");
        }

        disposables = new CompositeDisposable();

        //获取焦点，弹出软键盘
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested before showSoftInput so the keyboard opens for nameEdit.
        inputManager.showSoftInput(nameEdit, 0);
    }

    @Override
    public void showLayout() {
        // The base class runs first, then the view is attached or made visible.
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Re-attaches or re-shows the view without calling the base showLayout.
        addLayout();
    }

    /**
     * One star choice: drawIndex is what the server receives, iconRes is the drawable shown, and
     * selected is toggled by the adapter.
     */
    public static class StarItem {
        public int drawIndex;
        public int iconRes;
        public boolean selected;

        public StarItem(int drawIndex, int iconRes, boolean selected) {
            this.drawIndex = drawIndex;
            this.iconRes = iconRes;
            this.selected = selected;
        }
    }
}
