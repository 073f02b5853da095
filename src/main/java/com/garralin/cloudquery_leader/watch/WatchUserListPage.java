/*
 * Shows a paged, searchable list of user accounts, with tabs for online-only or all users, and
 * starts a video invite when a row is tapped. showLayout or showWithKeyword attach the layout
 * through addLayout; 500 ms later, initData asks loadUsers for page 1. loadUsers queries on a
 * background thread and hands the result back on the UI thread to applyUserList, which fills the
 * shared userList behind the adapters. Scrolling to the end calls loadNextPage, and a sequence
 * number drops replies from superseded requests. destroyLayout discards the views and the list, so
 * the next addLayout rebuilds them through initUI.
 */
package com.garralin.cloudquery_leader.watch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.MgrRegistry;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.PubDef.UserAccount;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.video.online.team.VideoCallManager;

import garralin.tdtlibrary.util.KeyBoardUtil;

import pager.UserListAdapter;
import app.recycler.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WatchUserListPage extends BaseLayout {
    TextView titleText;
    ProgressDialog progressDialog;
    /**
     * Extra filter passed to every query next to the search box text; only showWithKeyword sets
     * it, and destroyLayout leaves it in place.
     */
    private String keyword;

    private ViewGroup rootLayout;
    private RecyclerView userRecycler;
    private LoadMoreAdapter mLoadMoreAdapter;

    private UserListAdapter userListAdapter;

    private EditText ecSearchKey;
    private View onlineTabView;
    private View allTabView;

    /**
     * The same instance is handed to UserListAdapter, so applyUserList changes it in place and the
     * adapter sees the rows after notifyDataSetChanged. initRecycler replaces it and destroyLayout
     * nulls it.
     */
    private List<UserAccount> userList = new ArrayList<>();
    /**
     * 1-based number of the last page that loaded successfully.
     */
    private int curPageIndex = 1;
    private boolean onlineOnly = true;
    /**
     * Raised by each loadUsers call; a reply is applied only if its own number still equals this
     * value.
     */
    private int requestSeq = 0;

    /**
     * Passed to both background queries and read back into the failure toasts.
     */
    StringBuffer messageError = new StringBuffer();

    public WatchUserListPage(Context context, ViewGroup root,
                             MgrRegistry mgrs) {
        super(context, root, mgrs);
    }

    private void initClick() {
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the backdrop of the page behaves like the back button.
                backBtnClick();
            }
        });

        onlineTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onlineOnly = true;
                refreshTabState();
                // Clearing before the reload keeps rows from the previous tab off screen while
                // page 1 is fetched. The empty list also switches load-more off, because it holds
                // fewer than 20 entries.
                applyUserList(new ArrayList<UserAccount>(), false);
                initData();
            }
        });
        allTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onlineOnly = false;
                refreshTabState();
                applyUserList(new ArrayList<UserAccount>(), false);
                initData();
            }
        });

        ecSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard search action is handled; returning false leaves other actions
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyBoardUtil.hideSoftInptAlways(
                            (Activity) mContext);
                    // A null list only clears the rows, since applyUserList adds nothing for null.
                    applyUserList(null, false);
                    initData();

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Always restarts at page 1 in replace mode, using the current search text and keyword.
     */
    private void initData() {
        curPageIndex = 1;
        loadUsers(onlineOnly, curPageIndex, ecSearchKey.getText().toString().trim(), keyword, false);
    }

    /**
     * Wraps the list adapter so LoadMoreAdapter can show the loading footer. Load-more stays
     * disabled until a full page arrives.
     */
    private void initRecycler() {
        userList = new ArrayList<>();
        userListAdapter = new UserListAdapter(userList);
        userListAdapter.setOnUserClickListener(new UserListAdapter.OnUserClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes userList directly, which is the list the adapter displays.
                startUserSession(userList.get(position));
            }
        });

        mLoadMoreAdapter = new LoadMoreAdapter(userListAdapter);
        mLoadMoreAdapter.setLoadingLayout(R.layout.item_loading);
        mLoadMoreAdapter.setLoadMore(false);
        mLoadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        });

        userRecycler.setAdapter(mLoadMoreAdapter);
    }

    /**
     * Runs only from addLayout when rootLayout is null. userRecycler must be found before
     * initRecycler attaches the adapter to it.
     */
    private void initUI() {
        rootLayout = (ViewGroup) mInflater.inflate(
                R.layout.layout_yjg_user_list, null);
        titleText = (TextView) rootLayout.findViewById(R.id.yjg_list_title);
        onlineTabView = rootLayout.findViewById(R.id.yjg_user_online);
        allTabView = rootLayout.findViewById(R.id.yjg_user_all);
        ecSearchKey = (EditText) rootLayout.findViewById(R.id.yjg_search_et);

        userRecycler = (RecyclerView) rootLayout.findViewById(R.id.yjg_list_recyclerview);
        userRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        userRecycler.addItemDecoration(new ItemDecorationPowerful(1, mContext.getResources().getColor(R.color.system_bg), DensityUtil.dip2px(mContext, 3.0F)));
        initRecycler();
        initClick();
        refreshTabState();
    }

    private void loadUsers(final boolean onlineOnly, final int pageIndex, final String searchText, final String keyword, final boolean append) {
        final int seq = ++requestSeq;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final ArrayList<UserAccount> accounts = new ArrayList<>();
                final AtomicInteger onlineCount = new AtomicInteger(0);
                // The page size 20 must match the full-page check in applyUserList, or paging
                // stops early or never stops.
                final boolean success = mApp.getSurveyLogic().getUserInfos(onlineOnly, pageIndex, 20, searchText, keyword, accounts, onlineCount, messageError);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a tab switch while page 2 is loading makes requestSeq 4, so the
                        // late reply carrying seq 3 returns here and its rows are never mixed into
                        // the new tab.
                        if (seq != requestSeq) {
                            return;
                        }
                        if (success) {
                            // Updated only on success, so if page 3 fails curPageIndex stays 2 and
                            // the next scroll asks for page 3 again.
                            curPageIndex = pageIndex;
                            // onlineCount prints as its integer value through string
                            // concatenation.
                            titleText.setText("人员列表" + "(在线:" + onlineCount + ")");

                            applyUserList(accounts, append);
                        } else {
                            ToastUtil.showMsg(mContext, "获取数据失败：" + messageError);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the call credentials for the tapped account, copies them onto it, then sends a video
     * invite from the signed-in user.
     */
    private void startUserSession(final UserAccount account) {
        if (account == null) return;

        // The dialog is created on first use and reused for later taps.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(progressDialog, 0);
        }
        progressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final UserAccount userinfo = new UserAccount();
                final boolean success = mApp.getSurveyLogic().getUserYxInfo(account.id, userinfo, messageError);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (success) {
                            // Writes onto the object held in userList, so the fetched credentials
                            // stay with that row.
                            account.accid = userinfo.accid;
                            account.token = userinfo.token;

                            VideoCallManager manager = VideoCallManager.getInstance(mContext);
                            manager.setCallback2(new TeamCreateCallBack());
                            manager.sendVideoInvite(account.name, account.accid, mApp.getUserName(), mApp.getMyAccount().accid, mApp);
                        } else {
                            ToastUtil.showMsg(mContext, "获取信息失败：" + messageError);
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives the outcome of the invite: success does nothing here, and errors are shown as a
     * toast.
     */
    private class TeamCreateCallBack implements VideoCallManager.InviteCallback {

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(String message) {
            ToastUtil.showMsg(mContext, message);
        }
    }

    private void loadNextPage() {
        // The next page number follows the last page that loaded successfully, so skipped
        // duplicates do not cause the same page to be requested again.
        loadUsers(onlineOnly, curPageIndex + 1, ecSearchKey.getText().toString().trim(), keyword, true);
    }

    private void refreshTabState() {
        onlineTabView.setSelected(onlineOnly);
        allTabView.setSelected(!onlineOnly);
    }

    /**
     * Replaces or extends the displayed rows, decides whether more pages can be requested, then
     * refreshes the wrapped adapter.
     */
    void applyUserList(List<UserAccount> accountList, boolean append) {
        if (!append && userList != null) {
            userList.clear();
        }
        // The adapter is null after destroyLayout, so a reply that arrives after teardown changes
        // nothing on screen.
        if (mLoadMoreAdapter == null) {
            return;
        }
        mLoadMoreAdapter.loadingComplete();
        // A full page implies more may follow. Example: 20 rows turn load-more on, while 13 rows
        // or none turn it off.
        if (CollectionUtil.isNotEmpty(accountList) && accountList.size() == 20) {
            mLoadMoreAdapter.setLoadMore(true);
        } else {
            mLoadMoreAdapter.setLoadMore(false);
        }
        // When appending a page, skip users already in the list
        if (append && CollectionUtil.isNotEmpty(userList) && CollectionUtil.isNotEmpty(accountList)) {
            // Example: the list holds A and B and the page returns B and C, so only C is added. In
            // this branch, incoming entries with an empty id are dropped, and they are checked
            // only against ids present before this page.
            List<String> ids = new ArrayList<>();
            for (UserAccount ua : userList) {
                if (!TextUtils.isEmpty(ua.id) && !ids.contains(ua.id)) {
                    ids.add(ua.id);
                }
            }

            for (UserAccount ac : accountList) {
                if (!TextUtils.isEmpty(ac.id) && !ids.contains(ac.id)) {
                    userList.add(ac);
                }
            }
        } else {

            // Replace mode, or an empty side: rows are added as they come, with no id check.
            if (accountList != null)
                userList.addAll(accountList);
        }
        mLoadMoreAdapter.notifyDataSetChanged();
    }

    @Override
    protected void addLayout() {
        // If the layout is already attached, it is only made visible again, which keeps its rows.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootLayout)) {
            if (rootLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootLayout, params);
        } else {
            rootLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Tears the page down before the base class handles navigation.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (rootLayout != null) {
            mUiContainer.removeView(rootLayout);
            rootLayout = null;
        }
        if (userList != null) {
            userList.clear();
            userList = null;
        }
        userListAdapter = null;
        mLoadMoreAdapter = null;
        curPageIndex = 1;
        onlineOnly = true;
    }

    @Override
    public void hiddenLayout() {
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return rootLayout != null
                && rootLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        // Loading is deferred by 500 ms on the main thread so it runs after the layout is attached
        // and ecSearchKey exists.
        super.showLayout();
        addLayout();
        Looper looper = Looper.getMainLooper();
        Handler handler = new Handler(looper);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                initData();
            }
        };
        handler.postDelayed(runnable, 500);
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();

    }

    public void showWithKeyword(String keyword) {
        super.showLayout();
        addLayout();
        // Stored before the delayed initData runs, so the first query and every later page use
        // this keyword.
        this.keyword = keyword;
        Looper looper = Looper.getMainLooper();
        Handler handler = new Handler(looper);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                initData();
            }
        };
        handler.postDelayed(runnable, 500);
    }
}
