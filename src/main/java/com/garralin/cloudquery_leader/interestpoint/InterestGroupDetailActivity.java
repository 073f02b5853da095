/*
 * Shows the points of one interest group passed in the launching intent. The user can sort them by
 * creation time, filter them by city, select several for deletion, and delete or rename the group.
 * Every change goes to the server through OkhttpUtils first. Only after a response arrives is it
 * applied to InterestDb, and then a "com.interest.data_change" broadcast makes DataChangeReceiver
 * reload points from the database. The fields points, selectedPoints and manageMode are shared
 * with InterestPointAdapter and its row listeners, which read and change them directly. Network
 * subscriptions collect in disposables and are disposed in onDestroy.
 */
package com.garralin.cloudquery_leader.interestpoint;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.view.HighlightMessageDialog;
import com.wenld.multitypeadapter.CommonAdapter;

import app.interest.InterestDb;
import app.interest2.GroupPickerPopup;
import app.interestpoint.InterestRenameDialog;
import app.recycler.ItemViewHolder;


import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;


public class InterestGroupDetailActivity extends Activity {
    private LinearLayout titleBack;
    private TextView titleTv, delGroupTv, renameGroupTv;
    private RelativeLayout timeSortLayout, locationChoseLayout;
    private ImageView timeSortIv, locationChoseIv;
    private TextView timeTv, locationTv;
    private TextView manageTv;
    private RecyclerView recyclerView;
    private RelativeLayout bottomLayout;
    LinearLayout allSelectLayout;
    TextView allSelectTv;
    private TextView delBottomTv, removeBottomTv;

    ViewGroup uiMain;
    /**
     * Shared buffer passed to InterestDb calls. Their failure branches toast its text. Nothing in
     * this class resets it between calls.
     */
    StringBuffer errorMsg = new StringBuffer();

    Context context;

    //组数据
    InterestBean group;
    /**
     * Kept in a field so onBackPressed can close an open rename dialog. MoreActionListener assigns
     * it as well when a point is renamed.
     */
    InterestRenameDialog editDialog;
    //点数据

    List<InterestBean.InterestPointBean> points = new ArrayList<>();
    /**
     * Points picked in manage mode. SelectClickListener and the select-all button fill it. It is
     * cleared when manage mode ends and whenever points is replaced. The bottom delete button
     * refuses to act while it is empty.
     */
    List<InterestBean.InterestPointBean> selectedPoints = new ArrayList<>();  //选中的点

    private ProgressDialog progressDialog;
    private SurveyApp app;
    /**
     * Created once in initRecycler. Later list changes go through setItems and
     * notifyDataSetChanged on this same instance.
     */
    private CommonAdapter pointAdapter;

    //排序popup
    private PopupWindow sortPopup;
    private CommonAdapter sortAdapter;
    /**
     * Each tap in the sort popup checks exactly one option by label. The dismiss listener sorts by
     * the first checked option it finds.
     */
    private List<SortOption> sortOptions = new ArrayList<>();

    //地区popupWindow
    private PopupWindow locationPopup;
    private CommonAdapter locationAdapter;

    /**
     * True while the bottom action bar is visible. InterestPointAdapter reads it on every bind to
     * show or hide each row's select icon.
     */
    boolean manageMode;
    private DataChangeReceiver changeReceiver;

    /**
     * Holds the server request subscriptions so onDestroy can dispose any still pending.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Seeds the two sort choices with the oldest-first entry checked, so the popup opens with it
     * marked even before any sort has been applied.
     */
    public InterestGroupDetailActivity() {
        sortOptions.add(new SortOption("时间从远到近", true));
        sortOptions.add(new SortOption("时间从近到远", false));
    }

    /**
     * Day-level pattern that InterestPointAdapter uses to render creation timestamps. Hours and
     * minutes are dropped.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Must run after initViews, because every listener here is attached to a view field that
     * initViews fills.
     */
    private void setClickListeners() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //删除分组
        delGroupTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group named "默认组" is refused before any dialog opens. The check uses the
                // current name, which DataChangeReceiver updates after a rename.
                if (group != null&&group.getGroupName().equals("默认组")) {
                    Toast.makeText(InterestGroupDetailActivity.this, "默认组不可删除！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // deleteGroup runs only from the positive button. The negative button just closes
                // the dialog.
                showConfirmDialog("删除分组", "删除后，组内所有的收藏点将被删除？\n（如有需要保留的收藏点，可先移出分组）", "取消", "确定", new HighlightMessageDialog.HighlightDialogListener() {
                    @Override
                    public void onNegativeClick(HighlightMessageDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(HighlightMessageDialog dialog) {
                        dialog.dismiss();
                        deleteGroup();
                    }
                });

            }
        });
        //重命名
        renameGroupTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group != null&&group.getGroupName().equals("默认组")) {
                    Toast.makeText(InterestGroupDetailActivity.this, "默认组不可重命名！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new dialog is built on each click and stored in editDialog so the back key can
                // close it.
                editDialog = new InterestRenameDialog(InterestGroupDetailActivity.this, uiMain);
                editDialog.open(InterestRenameDialog.MODE_GROUP, group, null);
            }
        });
        manageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own text records the mode: "管理" means manage mode is off, and this
                // click turns it on.
                if (manageTv.getText().equals("管理")) {  //切换为选择模式
                    manageTv.setText("完成");
                    manageMode = true;
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    manageTv.setText("管理");
                    manageMode = false;
                    bottomLayout.setVisibility(View.GONE);
                    selectedPoints.clear();
                    // The beans' flags must be cleared too, because a row restores its selected
                    // look from the bean, not from selectedPoints.
                    for (int i = 0; i < points.size(); i++) {  //数据设置为未选中
                        points.get(i).setSelect(false);
                    }
                }
                // Rebinding every row shows or hides the select icons to match the new manageMode.
                if (pointAdapter != null) pointAdapter.notifyDataSetChanged();
            }
        });
        allSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout's selected state is the source of truth for select-all. It is flipped
                // first, then copied into every bean.
                allSelectLayout.setSelected(!allSelectLayout.isSelected());
                if (points != null) {
                    for (int i = 0; i < points.size(); i++) {
                        points.get(i).setSelect(allSelectLayout.isSelected());  //数据选中状态与全选一致
                    }
                    pointAdapter.notifyDataSetChanged();
                }
                // selectedPoints is rebuilt rather than patched, so it ends up holding every
                // current point or none. With 5 points, the first click leaves 5 entries and a
                // second click leaves 0.
                selectedPoints.clear();     //取消全选，清空数据，全选 添加数据
                if (allSelectLayout.isSelected()) {
                    selectedPoints.addAll(points);
                    allSelectTv.setText("取消全选");
                } else {
                    allSelectTv.setText("全选");
                }

            }
        });
        delBottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection stops here with a toast and no dialog.
                if (selectedPoints.size() == 0) {
                    Toast.makeText(context, "请选择删除的收藏点！", Toast.LENGTH_SHORT).show();
                    return;
                }
                showConfirmDialog("是否删除？", null, "取消", "确定", new HighlightMessageDialog.HighlightDialogListener() {
                    @Override
                    public void onNegativeClick(HighlightMessageDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(HighlightMessageDialog dialog) {
                        dialog.dismiss();
                        deleteSelectedPoints();
                    }
                });
            }
        });
        // The arrow turns up when the popup opens. The popup's dismiss listener turns it back
        // down.
        timeSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //箭头向上变化
                timeSortIv.setImageResource(R.drawable.arror_up);
                showSortPopup(v);
            }
        });
        locationChoseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationPopup(v);
                locationChoseIv.setImageResource(R.drawable.arror_up);
            }
        });

    }

    /**
     * Deletes every selected point on the server in one request, then removes them locally. Ids
     * are joined with commas and no trailing comma. For example, points with ids 7, 9 and 12 give
     * "ids=7,9,12".
     */
    private void deleteSelectedPoints() {
        if (progressDialog == null) progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < selectedPoints.size(); i++) {
            InterestBean.InterestPointBean point = selectedPoints.get(i);
            if (i == selectedPoints.size() - 1) {
                ids.append(point.getPointId());
            } else {
                ids.append(point.getPointId()).append(",");
            }
        }
        String target = "/interestPoint/deleteInterestPoint.action?ids=" + ids.toString();
        // Any string emitted counts as success: the response body s is not examined before the
        // local delete.
        Disposable disposable = OkhttpUtils.getInstance().requestString(app.getSurveyLogic().getUrlPrefix(), target)
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        boolean success = InterestDb.getInstance(InterestGroupDetailActivity.this).deletePoints(selectedPoints, errorMsg);
                        // On success the broadcast reaches this activity's own DataChangeReceiver,
                        // which reloads the list and clears selectedPoints.
                        if (success) {
                            Toast.makeText(InterestGroupDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            //刷新列表
                            sendBroadcast(new Intent("com.interest.data_change"));
                        } else {
                            Toast.makeText(InterestGroupDetailActivity.this, errorMsg.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // String.valueOf turns a null exception message into the text "null"
                        // instead of throwing.
                        Toast.makeText(context, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                });
        // Pending requests are disposed in onDestroy, so their callbacks do not run after the
        // activity is gone.
        disposables.add(disposable);
    }

    /**
     * Single-point form of deleteSelectedPoints, reached from DeleteConfirmListener after a row's
     * action sheet. It follows the same order: server request, local delete, then the refresh
     * broadcast.
     */
    final void deletePoint(InterestBean.InterestPointBean point) {
        if (progressDialog == null) progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        String target = "/interestPoint/deleteInterestPoint.action?ids=" + point.getPointId();
        Disposable disposable = OkhttpUtils.getInstance().requestString(app.getSurveyLogic().getUrlPrefix(), target)
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        boolean success = InterestDb.getInstance(InterestGroupDetailActivity.this).deletePoint(point, errorMsg);
                        if (success) {
                            Toast.makeText(InterestGroupDetailActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                            //刷新列表
                            sendBroadcast(new Intent("com.interest.data_change"));
                        } else {
                            Toast.makeText(InterestGroupDetailActivity.this, errorMsg.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                });
        disposables.add(disposable);
    }

    /**
     * The adapter receives this activity so each row can read manageMode and call back into it for
     * delete and move.
     */
    private void initRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        if (pointAdapter == null) {
            pointAdapter = new InterestPointAdapter(this, this, InterestBean.InterestPointBean.class, R.layout.item_interest_group_detail_recycler);
        }
        pointAdapter.setItems(points);
        recyclerView.setAdapter(pointAdapter);
    }

    /**
     * Must run right after setContentView and before any other setup that touches these fields.
     */
    private void initViews() {
        titleBack = findViewById(R.id.title_back);
        titleTv = findViewById(R.id.title_tv);
        delGroupTv = findViewById(R.id.del_group);
        renameGroupTv = findViewById(R.id.rename_group);
        timeSortLayout = findViewById(R.id.time_sort);
        timeSortIv = findViewById(R.id.time_sort_iv);
        timeTv = findViewById(R.id.time_tv);
        locationTv = findViewById(R.id.location_tv);
        locationChoseLayout = findViewById(R.id.loction_chose);
        locationChoseIv = findViewById(R.id.location_chose_iv);
        manageTv = findViewById(R.id.manager_group_detail);
        recyclerView = findViewById(R.id.interest_recycler);
        bottomLayout = findViewById(R.id.bottom_layout);
        allSelectLayout = findViewById(R.id.all_select);
        allSelectTv = findViewById(R.id.all_select_tv);
        delBottomTv = findViewById(R.id.del_bottom_tv);
        removeBottomTv = findViewById(R.id.remove_bottom_tv);
        uiMain = (FrameLayout) findViewById(R.id.ui_main);
    }

    /**
     * On each call the resources' configuration is reset to the framework defaults, including a
     * font scale of 1. Text sizes here therefore ignore the system font-size setting.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }


    /**
     * The back key unwinds one layer at a time: first an open rename dialog, then manage mode, and
     * only then the activity.
     */
    @Override
    public void onBackPressed() {
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
            return;
        }
        if (manageMode) {  //切换为非选择模式
            // callOnClick runs manageTv's own listener, so leaving manage mode by back does the
            // same clean-up as tapping the button.
            manageTv.callOnClick();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_group_detail);
        context = this;
        app = (SurveyApp) getApplication();
        ActivityCollector.addActivity(this);
        // The group arrives as a Serializable under "data". Without it, points stays the empty
        // list created with the field.
        group = (InterestBean) getIntent().getSerializableExtra("data");
        if (group != null) points = group.getIntPoints();
        changeReceiver = new DataChangeReceiver();
        // Registered as not exported, so only broadcasts sent from this app reach it. The matching
        // unregister is in onDestroy.
        ContextCompat.registerReceiver(this, changeReceiver, new IntentFilter("com.interest.data_change"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // initViews has to come before initRecycler and setClickListeners, which both use the view
        // fields.
        initViews();
        titleTv.setText("收藏点");
        initRecycler();
        setClickListeners();
    }

    /**
     * The server is told the target group's id, while the local move uses the group's name. On
     * success the picker popup closes and the list reloads through the broadcast. On a local
     * failure the popup stays open and errorMsg is shown.
     */
    final void movePointToGroup(InterestBean.InterestPointBean point, InterestBean g, final GroupPickerPopup pop) {
        if (progressDialog == null) progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        String target = "/interestPoint/updateInterestPoint.action?id=" + point.getPointId() +
                "&groupId=" + g.getGroupId();
        Disposable disposable = OkhttpUtils.getInstance().requestString(app.getSurveyLogic().getUrlPrefix(), target)
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        boolean b = InterestDb.getInstance(context).movePointToGroup(point, g.getGroupName(), errorMsg);
                        if (!b) Toast.makeText(context, errorMsg.toString(), Toast.LENGTH_SHORT).show();
                        else {
                            Toast.makeText(context, "移动成功!", Toast.LENGTH_SHORT).show();
                            pop.dismissView();
                            context.sendBroadcast(new Intent("com.interest.data_change"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Same flow as movePointToGroup, except it sends the literal groupId "default" to the server
     * and passes an empty group name to the local move.
     */
    final void movePointToDefaultGroup(InterestBean.InterestPointBean point, final GroupPickerPopup pop) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        String target = "/interestPoint/updateInterestPoint.action?id=" + point.getPointId() +
                "&groupId=" + "default";
        Disposable disposable = OkhttpUtils.getInstance().requestString(app.getSurveyLogic().getUrlPrefix(), target)
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        boolean b = InterestDb.getInstance(context)
                                .movePointToGroup(point, "", errorMsg);
                        if (!b) {
                            Toast.makeText(context, errorMsg.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "移动成功!", Toast.LENGTH_SHORT).show();
                            pop.dismissView();
                            context.sendBroadcast(new Intent("com.interest.data_change"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                });
        disposables.add(disposable);
    }

    /**
     * The server deletes by group id, then the local database by the group bean. The activity
     * finishes after either local outcome, but stays open on a network error.
     */
    private void deleteGroup() {
        if (progressDialog == null) progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        String target = "/interestPoint/deleteInterestGroup.action?groupId=" + group.getGroupId();
        Disposable disposable = OkhttpUtils.getInstance().requestString(app.getSurveyLogic().getUrlPrefix(), target)
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        boolean success = InterestDb.getInstance(getApplicationContext()).deleteGroup(group, errorMsg);
                        if (success) {
                            Toast.makeText(InterestGroupDetailActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                            //刷新列表
                            sendBroadcast(new Intent("com.interest.data_change"));
                        } else {
                            Toast.makeText(InterestGroupDetailActivity.this, errorMsg.toString(), Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Unlike the other error handlers, this one shows throwable.toString(),
                        // which includes the exception class name.
                        Toast.makeText(context, throwable.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Reloads points for the current group from the local database. The selection is cleared first
     * in every case. "默认组" uses its own query, and other groups are queried by name. A null list
     * means failure: errorMsg is toasted and the old list stays. On success the new list replaces
     * both points and the group's stored list, then goes to the adapter.
     */
    private void refreshPoints() {
        selectedPoints.clear();
        if (group != null) {
            if (group.getGroupName().equals("默认组")) {
                List<InterestBean.InterestPointBean> list = InterestDb.getInstance(this)
                        .queryDefaultGroupPoints(errorMsg);
                if (list == null) {
                    Toast.makeText(this, errorMsg.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    points = list;
                    group.setIntPoints(list);
                    if (pointAdapter != null) {
                        pointAdapter.setItems(points);
                        pointAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                List<InterestBean.InterestPointBean> list = InterestDb.getInstance(this).queryPointsByGroup(group.getGroupName(), errorMsg);
                if (list == null) {
                    Toast.makeText(this, errorMsg.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    points = list;
                    group.setIntPoints(list);
                    if (pointAdapter != null) {
                        pointAdapter.setItems(points);
                        pointAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh dialog on each call, and the caller's listener decides what each button does.
     * The delete prompts pass a null body.
     */
    final void showConfirmDialog(String title, String body, String negativeButtonString, String positiveButtonString, HighlightMessageDialog.HighlightDialogListener dialogListener) {
        HighlightMessageDialog deleteDialog = new HighlightMessageDialog(this, body, title, 2);
        deleteDialog.setListener(dialogListener);
        deleteDialog.setButtonTexts(negativeButtonString, positiveButtonString);
        deleteDialog.show();
        deleteDialog.setSize(0.92, 0.3);
    }

    /**
     * Rebuilds the city popup and its adapter on every open. Picking "全部区域" reloads the whole
     * group through refreshPoints. Picking any other city replaces points with that city's points
     * in the group, and leaves the group's stored list untouched.
     */
    private void showLocationPopup(View v) {
        View popLayout = LayoutInflater.from(context).inflate(R.layout.pop_layout, null);
        RecyclerView recyclerView = popLayout.findViewById(R.id.pop_recycler);
        LinearLayout dis = popLayout.findViewById(R.id.ll_dis_pop);
        dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationPopup.dismiss();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        locationAdapter = new CommonAdapter<String>(context, String.class, R.layout.item_pop_layout) {  //创建recycler adapter
            @Override
            protected void convert(ItemViewHolder holder, final String s, int position) {
                holder.getView(R.id.item_layout);
                TextView nameTv = holder.getView(R.id.name_tv);
                nameTv.setText(s);
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (group != null) {
                            // Cities are matched by their label text. The same text is also
                            // written into locationTv in both branches.
                            if (s.equals("全部区域")) {
                                locationTv.setText(s);
                                refreshPoints();
                            } else {
                                locationTv.setText(s);
                                List<InterestBean.InterestPointBean> list = InterestDb.getInstance(context)
                                        .queryPointsByGroupAndCity(group.getGroupName(), s, errorMsg);
                                if (list == null) {
                                    Toast.makeText(InterestGroupDetailActivity.this, errorMsg.toString(), Toast.LENGTH_SHORT).show();
                                } else {
                                    // The selection is cleared because the beans it held may no
                                    // longer be in the list.
                                    selectedPoints.clear();
                                    points = list;
                                    if (pointAdapter != null) {
                                        pointAdapter.setItems(points);
                                        pointAdapter.notifyDataSetChanged();
                                    }
                                }
                                locationAdapter.notifyDataSetChanged();
                            }
                        }
                        // Whatever was picked, the popup closes 200 ms after the tap and the arrow
                        // turns back down.
                        Observable.timer(200, TimeUnit.MILLISECONDS)
                                .compose(RxJavaUtil.transformerToMain())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        if (locationPopup != null && locationPopup.isShowing()) {
                                            locationPopup.dismiss();
                                        }
                                        locationChoseIv.setImageResource(R.drawable.arror_down);
                                    }
                                });
                    }
                });
            }
        };
        locationPopup = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        recyclerView.setAdapter(locationAdapter);
        // Cities are queried each time the popup opens, using both the group id and the group
        // name.
        if (group != null) {
            List<String> cityNames = InterestDb.getInstance(context).queryCityNames(group.getGroupId(), group.getGroupName(), errorMsg);
            locationAdapter.setItems(cityNames);
        }
        locationPopup.setFocusable(true);
        PopupWindowUtil.showAsDropDown(locationPopup, v, 0, 2, Gravity.BOTTOM);
    }

    /**
     * Rebuilds the sort popup and its adapter on every open. Rows only change the checked flags.
     * The actual sort runs in the dismiss listener.
     */
    private void showSortPopup(View v) {
        View popLayout = LayoutInflater.from(context).inflate(R.layout.pop_layout, null);
        RecyclerView recyclerView = popLayout.findViewById(R.id.pop_recycler);
        LinearLayout dis = popLayout.findViewById(R.id.ll_dis_pop);
        dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopup.dismiss();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        sortAdapter = new CommonAdapter<SortOption>(context, SortOption.class, R.layout.item_pop_layout) {  //创建recycler adapter
            @Override
            protected void convert(ItemViewHolder holder, final SortOption s, int position) {
                View itemLayout = holder.getView(R.id.item_layout);
                TextView nameTv = holder.getView(R.id.name_tv);
                itemLayout.setSelected(s.checked);
                nameTv.setText(s.label);
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Labels are distinct, so this leaves exactly the tapped option checked
                        // and every other one unchecked.
                        for (SortOption option : sortOptions) {
                            option.checked = option.label.equals(s.label);
                        }
                        sortAdapter.notifyDataSetChanged();
                        // The popup closes 200 ms after the tap. Sorting is not done here but when
                        // the popup is dismissed.
                        Observable.timer(200, TimeUnit.MILLISECONDS)
                                .compose(RxJavaUtil.transformerToMain())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        sortPopup.dismiss();
                                    }
                                });
                    }
                });
            }
        };
        sortPopup = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        recyclerView.setAdapter(sortAdapter);
        sortAdapter.setItems(sortOptions);
        sortPopup.setFocusable(true);
        PopupWindowUtil.showAsDropDown(sortPopup, v, 0, 2, Gravity.BOTTOM);
        // Since sorting happens on dismissal, closing the popup by tapping its backdrop also
        // re-sorts by whichever option is checked.
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //根据选中的判断是什么排序
                if (sortOptions != null) {
                    for (SortOption option : sortOptions) {
                        if (option.checked) {
                            timeTv.setText(option.label);
                            timeSortIv.setImageResource(R.drawable.arror_down);
                            if (option.label.equals("时间从远到近")) {
                                // Ascending String.compareTo on creation-time strings, so "1500"
                                // comes before "1600". The other branch swaps the operands for
                                // descending order.
                                Collections.sort(points, new Comparator<InterestBean.InterestPointBean>() {
                                    @Override
                                    public int compare(InterestBean.InterestPointBean o1, InterestBean.InterestPointBean o2) {
                                        return o1.getCreatTime().compareTo(o2.getCreatTime());
                                    }
                                });
                                // With no adapter the method returns right after sorting, and the
                                // loop's break is never reached.
                                if (pointAdapter == null) return;
                                pointAdapter.notifyDataSetChanged();

                            } else {
                                Collections.sort(points, new Comparator<InterestBean.InterestPointBean>() {
                                    @Override
                                    public int compare(InterestBean.InterestPointBean o1, InterestBean.InterestPointBean o2) {
                                        return o2.getCreatTime().compareTo(o1.getCreatTime());
                                    }
                                });
                                if (pointAdapter == null) return;
                                pointAdapter.notifyDataSetChanged();

                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Unregisters the receiver and disposes pending requests before the activity is torn down.
     * Dismissing a showing progress dialog keeps its window from outliving the activity.
     */
    @Override
    public void onDestroy() {
        if (changeReceiver != null) unregisterReceiver(changeReceiver);
        disposables.clear();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    //广播接收器
    class DataChangeReceiver extends BroadcastReceiver {

        /**
         * Handles every "com.interest.data_change" broadcast, including those this activity sends
         * itself after a delete or move.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String renameGroupName = intent.getStringExtra("renameGroupName");
            // The rename is applied before refreshPoints, because the reload queries points by the
            // group's name.
            if (renameGroupName != null && !renameGroupName.equals("")) {
                if (group != null) {
                    group.setGroupName(renameGroupName);
                }
            }

            refreshPoints();
        }
    }


    //排序选择类
    private static class SortOption {
        /**
         * Serves both as the text shown in the popup and as the key that picks the sort direction.
         */
        public String label;
        public boolean checked;

        public SortOption(String label, boolean checked) {
            this.label = label;
            this.checked = checked;
        }
    }
}
