/*
 * Shows one work group's details and settings, and runs the group actions from them. onCreate
 * reads the WorkGroup extra, binds views and click handlers, then builds the member grid and the
 * full member list from the group's personals after putting invite and remove entries in front of
 * them. Quit, dismiss, member search and reload call the server on worker threads and return to
 * the UI thread, sharing progressDialog and the strErr error buffer. Quitting and dismissing both
 * clear local chat data and broadcast close and group-change events. Invite and remove results
 * come back through onActivityResult, which reloads the group and rebuilds both lists.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.ModifyPersonInfoActivity;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.AvatarTransform;
import com.garralin.cloudquery_leader.view.ConfirmDialog;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.wenld.multitypeadapter.CommonAdapter;

import app.recycler.ItemViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WorkGroupDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_group_detail);
        // initUI must run before initClick, which attaches listeners to the views it looks up; the
        // handlers read mWorlGroup only when clicked, so it can be assigned afterwards.
        initUI();
        initClick();
        // Null when the intent has no FlAG_WORKGROUP extra; initData then shows an error toast.
        mWorlGroup = (WorkGroup) getIntent().getSerializableExtra(FlAG_WORKGROUP);
        initData();
        // 工作组为空时已提示，不再构建列表
        if (mWorlGroup == null) {
            return;
        }
        // Both list builders iterate mWorlGroup.getPersonals(), which initData has made non-null
        // by this point.
        initRecycle();
        initMorePersonRecycler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        tv_workgroup_name = (TextView) findViewById(R.id.tv_workgroup_name);
        iv_edit = (ImageView) findViewById(R.id.iv_edit);
        iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
        ly_person_num = findViewById(R.id.ly_person_num);
        tv_person_num = (TextView) findViewById(R.id.tv_person_num);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);

        iy_quick_snap = findViewById(R.id.iy_quick_snap);
        iy_cloud_query = findViewById(R.id.iy_cloud_query);
        ly_file = findViewById(R.id.ly_file);
        ly_album = findViewById(R.id.ly_album);

        ly_notice = findViewById(R.id.ly_notice);
        ly_qrcode = findViewById(R.id.ly_qrcode);
        iv_msg_is_notify = (ImageView) findViewById(R.id.iv_msg_is_notify);
        iv_msg_is_top = (ImageView) findViewById(R.id.iv_msg_is_top);
        ly_clear_msg = findViewById(R.id.ly_clear_msg);

        ly_person_list_all = (LinearLayout) findViewById(R.id.ly_person_list_all);
        recycler_person_list_all = (RecyclerView) findViewById(R.id.recycler_person_list_all);

        btn_quit = (Button) findViewById(R.id.btn_quit);
        btn_dismiss = (Button) findViewById(R.id.btn_dismiss);
    }

    private void initClick() {
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
                // Sends the current name, the edit type and the group ID; GROUP_NAME (6) is both
                // the type extra and the request code that onActivityResult matches.
                intent.putExtra("extra_info", mWorlGroup.getName());
                intent.putExtra("extra_info_type", GROUP_NAME);
                intent.putExtra("EXTRA_GROUP_ID", mWorlGroup.getWorkId());
                WorkGroupDetailActivity.this.startActivityForResult(intent, GROUP_NAME);
            }
        });

        iv_qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ly_person_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the full member list panel; back navigation hides it again before
                // leaving the screen.
                ly_person_list_all.setVisibility(ly_person_list_all.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        // Mute toggle: needs an online login and a network, then asks the IM team service to
        // switch between receiving all messages and mute. The local database and icon change only
        // after the service reports success, and refreshMsgNotify reads the stored value back
        // rather than relying on the click.
        iv_msg_is_notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 在线状态
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                //检测网络连接
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // 修改接受消息提醒状态值
                TeamMessageNotifyTypeEnum teamMessageNotifyTypeEnum = msgNotifyType == TeamMessageNotifyTypeEnum.All.getValue() ? TeamMessageNotifyTypeEnum.Mute
                        : TeamMessageNotifyTypeEnum.All;

                //进行免打扰设置，并更新数据库
                final TeamMessageNotifyTypeEnum finalTeamMessageNotifyTypeEnum = teamMessageNotifyTypeEnum;
                // The chosen type is Mute when the stored value is All, and All for any other
                // stored value, including Mute, so each click flips between the two.
                TeamService teamService = NIMClient.getService(TeamService.class);
                // The group's accid is the team ID for the IM call and also the key of the
                // database row updated on success.
                teamService.muteTeam(mWorlGroup.getAccid(), teamMessageNotifyTypeEnum).setCallback(
                        new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void param) {
                                if (ChatDbManager.getInstance(mContext).updateIsIgnoreNotifyToDb(mWorlGroup,
                                        finalTeamMessageNotifyTypeEnum.getValue(), strErr)) {
                                    // Reading the value back keeps msgNotifyType and the icon in
                                    // line with what was stored.
                                    refreshMsgNotify();
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "设置免打扰写入到本地数据库出错：" + strErr.toString());
                                }
                            }

                            @Override
                            public void onFailed(int code) {
                                // onFailed and onException leave the database and the icon
                                // unchanged.
                                ToastUtil.showMsgInCenterLong(mContext, "设置失败");
                            }

                            @Override
                            public void onException(Throwable exception) {
                                ToastUtil.showMsgInCenterLong(mContext, "设置出错");
                            }
                        });

            }
        });

        // Pin toggle: writes the opposite of the icon's current selection to the local database
        // and flips the icon only when that write succeeds, so the icon stays in step with the
        // stored flag.
        iv_msg_is_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //修改置顶状态更新数据库
                if (ChatDbManager.getInstance(mContext).updateBasicTopToDb(mWorlGroup,
                        !iv_msg_is_top.isSelected(), strErr)) {
                    iv_msg_is_top.setSelected(!iv_msg_is_top.isSelected());
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "置顶时更新本地数据库失败：" + strErr.toString());
                }
            }
        });

        ly_clear_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing asks for confirmation first. On a positive click it deletes local media
                // files and then the message records, and only after both succeed does it tell the
                // chat screen to refresh and ask the IM service to clear the team session's server
                // history.
                showConfirmDlg("是否清空聊天记录", new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onPositiveClick(ConfirmDialog dialog) {
                        dialog.dismiss();

                        // 先删除媒体文件
                        if (ChatDbManager.getInstance(mContext).deleteMediaLocalPath(mWorlGroup.getAccid(), strErr)) {
                            // 然后删除本地数据库
                            if (ChatDbManager.getInstance(mContext).deleteAllMessageByID(mWorlGroup.getAccid(), strErr)) {
                                ToastUtil.showMsgInCenterShort(mContext, "清除成功！");
                                // 通知ChatActivity刷新界面
                                Intent intent = new Intent();
                                // This broadcast carries no chat ID, unlike the finish broadcast
                                // sent when quitting or dismissing.
                                intent.setAction(ChatActivity.BROADCAST_REFRESH_MSG);
                                mContext.sendBroadcast(intent);
                                //通知云服务器删除聊天记录
                                NIMClient.getService(MsgService.class).clearServerHistory(mWorlGroup.getAccid(),
                                        SessionTypeEnum.Team, false);
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "清除失败：" + strErr.toString());
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "清除失败：" + strErr.toString());
                        }
                    }

                    @Override
                    public void onNegativeClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // Quit needs an online login and a network. An owner (role 2) must hand ownership to a
        // manager: managers are the role 1 entries in the member list, and the earliest created
        // one is chosen. An owner with no managers gets an alert and cannot quit, while a
        // non-owner quits with a null successor.
        btn_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //离线、未在线不允许退出
                if (!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }

                //检测网络连接
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }

                //群主退出前，需要指定一个管理员为群主
                if (myRole == 2) {
                    //找到该群的所有管理员
                    List<Personal> managerList = new ArrayList<>();
                    if (mWorlGroup.getPersonals() != null && mWorlGroup.getPersonals().size() > 0) {
                        for (Personal personal : mWorlGroup.getPersonals()) {
                            // Role 1 marks a manager; the owner's own entry (role 2) is never a
                            // candidate.
                            if (personal.getWorkGroupRole() == 1) {
                                managerList.add(personal);
                            }
                        }
                    }
                    // 退出群时，默认把最早的管理员指定为群主
                    if (managerList.size() == 0) {
                        // With no role 1 member the owner only sees this alert; no confirmation or
                        // request follows.
                        AlertDialog dialog = new AlertDialog.Builder(mContext)
                                .setTitle("退出群组失败！")
                                .setMessage("您是群主，退出时系统将自动指定一个管理员为群主。\n当前群组没有管理员，请先指定管理员。")
                                .show();
                    } else {
                        // 按创建时间递增排序
                        Collections.sort(managerList, new Comparator<Personal>() {
                            // Ascending by createTime, so element 0 is the earliest manager:
                            // create times 300, 100 and 200 sort to 100, 200, 300, and the manager
                            // created at 100 becomes the new owner.
                            @Override
                            public int compare(Personal p1, Personal p2) {
                                if (p1.getCreateTime() < p2.getCreateTime()) { //小－1,大1,等0
                                    return -1;
                                } else if (p1.getCreateTime() > p2.getCreateTime()) {
                                    return 1;
                                }
                                return 0;
                            }
                        });
                        //指定最早的管理员为群主
                        qiutWorkgroup(managerList.get(0).getId());
                    }
                } else {
                    // Non-owners pass null, so no successor is sent with the quit request.
                    qiutWorkgroup(null);
                }
            }
        });

        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dissmissWorkGroup checks the owner role itself, although initData only shows
                // this button to role 2.
                dissmissWorkGroup();
            }
        });

        iy_quick_snap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsgInCenterShort(mContext, "暂未上线，敬请期待");
            }
        });

        iy_cloud_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudServiceListActivity.start(mContext, mWorlGroup);
            }
        });

        ly_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsgInCenterShort(mContext, "暂未上线，敬请期待");
            }
        });

        ly_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects every media message stored locally under this group's accid; the media
                // list opens only when the database read succeeds.
                ArrayList<ChatMessage> mlist = new ArrayList<>();
                if (ChatDbManager.getInstance(mContext).getAllMediaMessageByBasicId(mWorlGroup.getAccid(), mlist, strErr)) {
                    MediaListActivity.start(mContext, mlist);
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "获取本地媒体信息出错：" + strErr.toString());
                    return;
                }
            }
        });

        ly_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isManager;
                // Owners (2) and managers (1) open the notice list as managers; any other role
                // value, including the default 0, opens it as a member.
                if (myRole == 2 || myRole == 1) {
                    isManager = true;
                } else {
                    isManager = false;
                }
                NoticeListActivity.start(mContext, mWorlGroup, isManager);
            }
        });

        ly_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkGroupQRActivity.start(mContext, mWorlGroup.getName(), mWorlGroup.getWorkId());
            }
        });

        // The back arrow works like onBackPressed: it closes the full member panel first and
        // leaves the screen only when the panel is already hidden.
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果更多成员界面可见，则隐藏
                if (ly_person_list_all.getVisibility() == View.VISIBLE) {
                    ly_person_list_all.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * 显示消息
     */
    private void initData() {
        // Without a group only the error toast appears; title, name and lists stay unset, and
        // onCreate skips the list builders.
        if (mWorlGroup == null) {
            ToastUtil.showMsgInCenterLong(mContext, "初始化失败！工作组为空，请退出后重试");
            return;
        }
        // peopleNum counts real members only, because it is taken before the invite and remove
        // entries join the same list; the invite check in the grid compares against it.
        peopleNum = mWorlGroup.getPersonals() != null ? mWorlGroup.getPersonals().size() : 0;
        setTitle("工作组");
        tv_workgroup_name.setText(mWorlGroup.getName());
        // Shows the count as 共N人, for example 共12人 for twelve members.
        tv_person_num.setText(new StringBuilder()
                .append("共")
                .append(mWorlGroup.getPersonals() != null ? mWorlGroup.getPersonals().size() : 0)
                .append("人")
                .toString());

        // 工作组人员列表
        List<Personal> mList = new ArrayList<>();
        // 增加“邀请”项
        Personal add = new Personal();
        // Marker entry for inviting: typeAddRemove GROUP_ADD_REMOVE (1) makes the grid draw the
        // add icon and open the invite screen instead of a profile.
        add.setName("邀请");
        add.setTypeAddRemove(GROUP_ADD_REMOVE);
        mList.add(add);
        // 如果是群主或管理员，增加“移除”项
        if (mWorlGroup.getPersonals() != null && mWorlGroup.getPersonals().size() > 0) {
            for (Personal p : mWorlGroup.getPersonals()) {
                // Only the entry matching the logged-in user's ID sets myRole. The loop stops at
                // the first match, and if no entry matches, myRole keeps its previous value (0 on
                // first load).
                if (app.getUserID().equals(p.getId())) {
                    // 找到我在群中角色
                    myRole = p.getWorkGroupRole();
                    if (p.getWorkGroupRole() == 1
                            || p.getWorkGroupRole() == 2) {
                        // typeAddRemove 2 marks the removal entry, which is added only when the
                        // user's role is 1 or 2.
                        Personal remove = new Personal();
                        remove.setName("移除");
                        remove.setTypeAddRemove(2);
                        mList.add(remove);
                    }
                    break;
                }
            }
        }

        // The marker entries go in front of the group's own member list, so later code that walks
        // getPersonals() sees them. For example, three members viewed by a manager become 邀请, 移除,
        // then the three members. With no member list, the group gets just the 邀请 entry.
        if (mWorlGroup.getPersonals() == null)
            mWorlGroup.setPersonals(mList);
        else
            mWorlGroup.getPersonals().addAll(0, mList);

        //获取消息勿扰状态
        refreshMsgNotify();

        //获取置顶状态
        iv_msg_is_top.setSelected(ChatDbManager.getInstance(mContext).isBasicTopFromDb(mWorlGroup.getAccid(), strErr));
        // isBasicTopFromDb reports errors through strErr, so any text in the buffer is treated as
        // a read failure here.
        if (strErr.length() > 0) {
            ToastUtil.showMsgInCenterLong(mContext, "读取本地数据库聊天置顶失败" + strErr.toString());
        }

        //根据角色确认是否显示解散按钮
        if (myRole == 2) {
            // Only role 2 sees the dismiss button, and dissmissWorkGroup repeats the same check.
            btn_dismiss.setVisibility(View.VISIBLE);
        } else {
            btn_dismiss.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新消息勿扰状态值
     */
    private void refreshMsgNotify() {
        // 从数据库中读取当前群的消息提醒状态，修改按钮状态
        msgNotifyType = ChatDbManager.getInstance(mContext).isIgnoreNotifyFromDb(mWorlGroup.getAccid(), strErr);

        // A non-empty strErr after the read is reported as a failure, but the icon is still set
        // from whatever value came back.
        if (strErr.length() > 0) {
            ToastUtil.showMsgInCenterLong(mContext, "读取本地数据库聊天免打扰失败" + strErr.toString());
        }

        // Only the Mute and All values change the icon; any other stored value leaves its current
        // selection.
        if (msgNotifyType == TeamMessageNotifyTypeEnum.Mute.getValue()) {
            iv_msg_is_notify.setSelected(true);
        } else if (msgNotifyType == TeamMessageNotifyTypeEnum.All.getValue()) {
            iv_msg_is_notify.setSelected(false);
        }
    }

    /**
     * Adapter for the five-column member grid; it is created once and reused when the group is
     * reloaded.
     */
    private CommonAdapter personAdapter;

    /**
     * 进行群列表的初始化显示
     */
    private void initRecycle() {
        // On the first call this sets up the grid layout, item binding and click routing; later
        // calls only swap in the reloaded member list and redraw.
        if (personAdapter == null) {
            recycler_view.setLayoutManager(new GridLayoutManager(mContext, 5, GridLayoutManager.VERTICAL, false));
            (personAdapter = new CommonAdapter<Personal>(mContext, Personal.class, R.layout.item_work_group_peron_list) {
                @Override
                protected void convert(ItemViewHolder holder, Personal item, int i) {
                    View ly_item_parent = holder.getView(R.id.ly_item_parent);
                    ImageView iv_icon = (ImageView) holder.getView(R.id.iv_icon);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);

                    tv_name.setText(item.getName());
                    // The entry type picks the picture: 1 (GROUP_ADD_REMOVE) shows the add icon, 2
                    // the remove icon, and 0 or any other value loads the member's icon URL
                    // through AvatarTransform, with icon_person as placeholder and error image.
                    switch (item.getTypeAddRemove()) {
                        case GROUP_ADD_REMOVE:
                            Glide.with(mContext)
                                    .load(R.drawable.icon_add_workgroup_person)
                                    .into(iv_icon);
                            break;
                        case 2:
                            Glide.with(mContext)
                                    .load(R.drawable.icon_remove_workgroup_person)
                                    .into(iv_icon);
                            break;
                        case 0:
                        default:
                            Glide.with(mContext)
                                    .load(item.getIconUrl())
                                    .apply(new RequestOptions()
                                            .transform(new AvatarTransform())
                                            .placeholder(R.mipmap.icon_person)
                                            .error(R.mipmap.icon_person))
                                    .into(iv_icon);
                            break;
                    }

                    ly_item_parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicks route by the same type: 1 opens the invite screen, 2 the
                            // remove screen, and any other value looks up that member's profile.
                            switch (item.getTypeAddRemove()) {
                                // Invites are refused once peopleNum reaches 100: with 99 real
                                // members the invite screen opens, and with 100 the limit toast is
                                // shown.
                                case GROUP_ADD_REMOVE:
                                    // 如果人数大于100，则不可邀请
                                    if (peopleNum >= 100) {
                                        ToastUtil.showMsgInCenterLong(mContext, "已达到工作组人员上限（" + 100 + "人）");
                                        return;
                                    }
                                    // 当前群创建工作组
                                    Intent add = new Intent(mContext, CreateWorkGroupActivity.class);
                                    // Invite and remove both open CreateWorkGroupActivity with
                                    // request code 1 and differ only in FLAG_ACTIVITY_TYPE (1
                                    // invite, 2 remove); RESULT_OK for code 1 makes
                                    // onActivityResult reload the group.
                                    add.putExtra("FLAG_ACTIVITY_TYPE", 1);
                                    add.putExtra("FLAG_LIST", mWorlGroup);
                                    startActivityForResult(add, 1);
                                    break;
                                case 2:
                                    Intent remove = new Intent(mContext, CreateWorkGroupActivity.class);
                                    remove.putExtra("FLAG_ACTIVITY_TYPE", 2);
                                    remove.putExtra("FLAG_LIST", mWorlGroup);
                                    startActivityForResult(remove, 1);
                                    break;
                                case 0:
                                default:
                                    searchPersonal(item);
                                    break;
                            }
                        }
                    });
                }
            }).setItems(mWorlGroup.getPersonals());
            // The grid gets the group's member list itself, so the marker entries appear as its
            // first cells.
            recycler_view.setAdapter(personAdapter);
        } else {
            personAdapter.setItems(mWorlGroup.getPersonals());
            personAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the vertical full member list inside ly_person_list_all, labelling each member by
     * role; tapping a row looks up that member just as the grid does.
     */
    private void initMorePersonRecycler() {
        if (morePersonAdapter == null) {
            recycler_person_list_all.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            morePersonAdapter = new CommonAdapter<Personal>(mContext, Personal.class, R.layout.item_group_more_person) {
                @Override
                protected void convert(ItemViewHolder holder, Personal item, int i) {
                    View ly_item = holder.getView(R.id.ly_item);
                    ImageView iv = (ImageView) holder.getView(R.id.iv);
                    TextView tv_role = (TextView) holder.getView(R.id.tv_role);
                    Glide.with(mContext).load(item.getIconUrl()).apply(
                            new RequestOptions()
                                    .transform(new AvatarTransform())
                                    .placeholder(R.mipmap.icon_person)
                                    .error(R.mipmap.icon_person))
                            .into(iv);
                    switch (item.getWorkGroupRole()) {
                        case 2:
                            tv_role.setText("群主");
                            break;
                        case 1:
                            tv_role.setText("管理员");
                            break;
                        default:
                            tv_role.setText("成员");
                            break;
                    }
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    tv_name.setText(item.getName());

                    ly_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rows here are real members only, so every tap goes straight to a
                            // profile lookup.
                            searchPersonal(item);
                        }
                    });
                }
            };

            // Filters the invite and remove marker entries (types 1 and 2) back out of the shared
            // member list, so only real members are listed.
            List<Personal> list = new ArrayList<>();
            for (Personal personal : mWorlGroup.getPersonals()) {
                if (personal.getTypeAddRemove() != 2 &&
                        personal.getTypeAddRemove() != GROUP_ADD_REMOVE) {
                    list.add(personal);
                }
            }
            morePersonAdapter.setItems(list);

            recycler_person_list_all.setAdapter(morePersonAdapter);
        } else {
            // Same filtering on reload, over the new list that initData has just prefixed again.
            List<Personal> list = new ArrayList<>();
            for (Personal personal : mWorlGroup.getPersonals()) {
                if (personal.getTypeAddRemove() != 2 &&
                        personal.getTypeAddRemove() != GROUP_ADD_REMOVE) {
                    list.add(personal);
                }
            }
            morePersonAdapter.setItems(list);
            morePersonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 弹出确认对话框
     *
     * @param msg      提示信息
     * @param callback 回调函数
     */
    private void showConfirmDlg(String msg, ConfirmDialog.ConfirmDialogListener callback) {
        // Every confirmation on this screen goes through here; the caller's listener handles both
        // buttons, and each listener in this screen dismisses the dialog itself.
        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, null, msg, 2);
        confirmDialog.setListener(callback);
        confirmDialog.setButtonTexts("否", "是");
        confirmDialog.show();
        confirmDialog.setSize(0.85, 0.22);
    }

    /**
     * 退出工作组
     *
     * @param personID 接任群主的管理员ID，非群主退出时为null
     */
    private void qiutWorkgroup(String personID) {
        // This only opens the confirmation; the quit request itself starts from
        // QuitConfirmListener after a positive click.
        showConfirmDlg("确定退出该群组吗？退出将同时删除本地聊天记录", new QuitConfirmListener(this, personID));
    }

    /**
     * 解散工作组
     */
    private void dissmissWorkGroup() {
        //检测是否为群主
        if (myRole != 2) {
            ToastUtil.showMsgInCenterLong(mContext, "您不是群主，不可以解散此工作组");
            return;
        }

        // Dismissing mirrors quitting: after confirmation the delete request runs on a worker
        // thread. Back on the UI thread the local media and record are removed, the chat screen is
        // told to close, a group change is broadcast, and this screen finishes even if a local
        // deletion failed.
        showConfirmDlg("确认解散工作组？解散后该工作组将被删除！", new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveClick(ConfirmDialog dialog) {
                dialog.dismiss();
                if (progressDialog == null) {
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                // progressDialog is shared by the server tasks on this screen, so this title
                // replaces whatever an earlier task set.
                progressDialog.setTitle("请稍等");
                progressDialog.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread; only the boolean result and the text in strErr
                        // reach the UI runnable.
                        final boolean isSuccess = app.getSurveyLogic().deleteWorkGroup(mWorlGroup.getWorkId(), strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (isSuccess) {
                                    //1.删除对应的聊天信息和媒体文件
                                    //1.1.删除媒体文件
                                    if (ChatDbManager.getInstance(mContext).deleteMediaLocalPath(mWorlGroup.getAccid(), strErr)) {
                                        // 1.2.删除数据库中消息记录
                                        if (ChatDbManager.getInstance(mContext).deleteBasicByID(mWorlGroup.getAccid(), strErr)) {
                                            ToastUtil.showMsgInCenterShort(mContext, "解散工作组成功");
                                        } else {
                                            ToastUtil.showMsgInCenterLong(mContext, "解散工作组后删除本地数据库失败：" + strErr.toString());
                                        }
                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext, "解散工作组后删除本地媒体文件失败：" + strErr.toString());
                                    }

                                    //1.3.通知关闭ChatActivity
                                    // 发送自定义广播，ChatActivity会监听并finish
                                    Intent intent = new Intent();
                                    intent.setAction(ChatActivity.BROADCAST_FINISH_ACTIVITY);
                                    // chat_id uses the same accid as the local deletions, as in
                                    // the quit path.
                                    intent.putExtra("chat_id", mWorlGroup.getAccid());
                                    mContext.sendBroadcast(intent);

                                    //2.退出当前界面
                                    //发送工作组变更广播
                                    Intent refresh = new Intent();
                                    refresh.setAction("BROADCAST_NEW_GROUP");
                                    mContext.sendBroadcast(refresh);

                                    finish();
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "解散工作组失败：" + strErr.toString());
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onNegativeClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 搜索个人信息，并进入个人详情界面
     *
     * @param personal 被点击的成员
     */
    private void searchPersonal(Personal personal) {
        // 在线状态
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        //检测网络连接
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // A new empty Personal goes to the task for the server to fill, while the clicked entry is
        // kept separately so its group role can be copied onto the result afterwards.
        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        // The dialog stays open until SearchPersonalResultCallback closes it on the UI thread.
        progressDialog.setTitle("用户搜索中…");
        progressDialog.show();
        final Personal result = new Personal();
        ThreadUtil.runOnSubThreadC(new SearchPersonalTask(WorkGroupDetailActivity.this, personal, result));
    }

    // 成员变量定义
    StringBuffer strErr = new StringBuffer();
    /**
     * The logged-in user's role in this group as read by initData: 2 owner and 1 manager, matching
     * the labels in the full member list; it is 0 until initData finds the user.
     */
    int myRole;

    private android.view.View iy_quick_snap, iy_cloud_query,
            ly_file, ly_album, ly_notice, ly_qrcode, ly_clear_msg, ly_person_num;
    private TextView tv_workgroup_name, tv_person_num;
    /**
     * Current group; onActivityResult replaces it wholesale on reload, and its member list carries
     * the prepended marker entries.
     */
    WorkGroup mWorlGroup;
    private RecyclerView recycler_view, recycler_person_list_all;
    private android.widget.LinearLayout ly_person_list_all;
    private android.widget.ImageView iv_edit, iv_qr_code, iv_msg_is_notify, iv_msg_is_top;
    private android.widget.Button btn_quit, btn_dismiss;

    /**
     * 人数总数，用于验明是否超过100
     */
    private int peopleNum;
    /**
     * 当前工作组消息提醒属性
     */
    private int msgNotifyType;

    /**
     * typeAddRemove value of the invite entry; 2 marks the remove entry, and any other value is
     * drawn and handled as a member.
     */
    public static final int GROUP_ADD_REMOVE = 1;
    /**
     * 修改工作组名称
     */
    private static final int GROUP_NAME = 6;

    /**
     * Intent extra key under which start() stores the group and onCreate reads it back as a
     * Serializable.
     */
    public static final String FlAG_WORKGROUP = "FlAG_WORKGROUP";

    private CommonAdapter morePersonAdapter;

    public static void start(Context context, WorkGroup worlGroup) {
        Intent intent = new Intent(context, WorkGroupDetailActivity.class);
        intent.putExtra(FlAG_WORKGROUP, worlGroup);
        context.startActivity(intent);
    }

    public static final String SP_FILE_NOTIFY = "SP_FILE_NOTIFY";
    public static final String SP_KEY_NOTIFY = "SP_KEY_NOTIFY";

    /**
     * Hardware back follows the same rule as the title-bar back arrow.
     */
    @Override
    public void onBackPressed() {
        // 如果更多成员界面可见，则隐藏
        if (ly_person_list_all.getVisibility() == View.VISIBLE) {
            ly_person_list_all.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //修改群名称
        if (requestCode == GROUP_NAME && resultCode == RESULT_OK) {
            // Only RESULT_OK with GROUP_NAME is handled here, and data is then expected to carry
            // result_info; the new name goes to the title view, the local database and a
            // group-change broadcast.
            final String strName = data.getStringExtra("result_info");
            tv_workgroup_name.setText(strName);

            //更改本地数据库
            if (!ChatDbManager.getInstance(mContext).updateBasicNameFromDb(mWorlGroup.getAccid(),
                    data.getStringExtra("result_info"), strErr)) {
                ToastUtil.showMsgInCenterLong(mContext, "修改本地数据库中群名字出错：" + strErr.toString());
            }

            // 发送工作组变更广播
            Intent intent = new Intent();
            intent.setAction("BROADCAST_NEW_GROUP");
            mContext.sendBroadcast(intent);
        }

        //邀请成员、移除成员,重新获取群详情信息，并重新构建列表
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // An invite or removal has finished, so the group is fetched again into a new
            // WorkGroup on a worker thread; on success it replaces mWorlGroup before the lists are
            // rebuilt.
            if (progressDialog == null) {
                progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
            }
            progressDialog.setTitle("请稍等");
            progressDialog.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    final WorkGroup newWorkGroup = new WorkGroup();
                    // getWorkGroupById fills newWorkGroup in place; mWorlGroup stays untouched
                    // unless the call succeeds, so a failed reload keeps the current lists.
                    final boolean isSuccess = app.getSurveyLogic().getWorkGroupById(newWorkGroup, mWorlGroup.getWorkId(), strErr);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (isSuccess) {
                                // initData must run first because it recomputes peopleNum and
                                // myRole and prepends the marker entries that the grid shows and
                                // the full list filters out.
                                mWorlGroup = newWorkGroup;
                                initData();
                                initRecycle();
                                initMorePersonRecycler();
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "获取工作组详情失败：" + strErr.toString());
                            }
                        }
                    });
                }
            });
        }
    }
}
