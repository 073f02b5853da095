package com.garralin.cloudquery_leader.workmate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import com.garralin.cloudquery_leader.view.AvatarTransform;
import com.garralin.cloudquery_leader.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;

import java.util.List;

/**
 * Conversation list with one row per ChatBasic, showing its last message, unread badge and avatar.
 * Each row's root must be a SwipeMenuLayout for the delete action.
 */
public class InstantMsgAdapter extends RecyclerView.Adapter<InstantMsgAdapter.InstantMsgViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ChatBasic> msgList;
    private InstantMsgAdapter.OnItemClickListener mItemClickListener;

    public InstantMsgAdapter(Context context, List<ChatBasic> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.msgList = list;
    }


    @NonNull
    @Override
    public InstantMsgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.swipe_recycler_item_workmate_msg, parent, false);
        InstantMsgViewHolder viewHolder = new InstantMsgViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final InstantMsgViewHolder holder, final int position) {
        ChatBasic chatBasic = msgList.get(position);
        ChatMessage lastChatMessage = chatBasic.getLastChatMessage();
        int num = chatBasic.getRedNum();
        if (num > 0) {
            // The badge caps at 99, e.g. 150 unread shows "99".
            if (num > 99) {
                num = 99;
            }
            // Muted chats (ignore-notify 2) show the count in a separate badge view. Exactly one
            // of the two badges is visible when the unread count is positive, and neither is
            // visible when it is zero or negative.
            if (chatBasic.getIsIgnoreNotify() != 2) {//2:聊天免打扰
                holder.tvMsgNum.setVisibility(View.VISIBLE);
                holder.tvMsgNumIgnore.setVisibility(View.GONE);
                holder.tvMsgNum.setText(num + "");
            } else {
                holder.tvMsgNum.setVisibility(View.GONE);
                holder.tvMsgNumIgnore.setVisibility(View.VISIBLE);
                holder.tvMsgNumIgnore.setText(num + "");
            }
        } else {
            holder.tvMsgNum.setVisibility(View.GONE);
            holder.tvMsgNumIgnore.setVisibility(View.GONE);
        }

        holder.tvMsgName.setText(chatBasic.getName());
        //消息内容/日期
        if (lastChatMessage != null && !TextUtils.isEmpty(lastChatMessage.getContent())) {
            holder.tvMsgContent.setText(lastChatMessage.getContent());
        } else {
            // A single space is set instead of leaving the text untouched, so a recycled row never
            // shows another chat's message.
            holder.tvMsgContent.setText(" ");
        }
        // A missing or zero timestamp leaves the time blank rather than formatting epoch zero.
        if (lastChatMessage != null && lastChatMessage.getTime() != null && lastChatMessage.getTime() != 0) {
            holder.tvMsgTime.setText(TimeUtil.getDateToString2(lastChatMessage.getTime()));
        } else {
            holder.tvMsgTime.setText(" ");
        }

        // A non-zero top time marks a pinned chat. The selected state is set both ways because
        // holders are recycled.
        if (chatBasic.getTopTime() != 0) {//置顶
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }


        // Types other than 1 and 2 leave the icon as the recycled holder last had it.
        if (chatBasic.getType() == 2) {//2:群组  1:单聊
            Glide.with(mContext).load(R.mipmap.icon_work_group).into(holder.ivMsgIcon);
        } else if (chatBasic.getType() == 1) {
            // An empty icon URL sets the default image directly instead of going through Glide.
            if (TextUtils.isEmpty(chatBasic.getIconUrl())) {
                holder.ivMsgIcon.setImageResource(R.mipmap.icon_person_enabled);
            } else {
                //单聊  ，用个人头像
                Glide.with(mContext).load(chatBasic.getIconUrl()).apply(new RequestOptions().transform(new AvatarTransform()).placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled)).into(holder.ivMsgIcon);
            }
        }


        holder.lyItemWorkmateMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            }
        });

        // Returning true consumes the long press, so the item click does not also fire.
        holder.lyItemWorkmateMsg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemLongClick(v, position);
                }
                return true;
            }
        });
        // The swipe menu is closed before the delete callback runs.
        holder.itemMsgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SwipeMenuLayout) holder.itemView).closeMenu();
                if (mItemClickListener != null) {
                    mItemClickListener.onItemDelete(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (msgList != null) {
            return msgList.size();
        }
        return 0;
    }

    /**
     * Replaces the list reference and redraws all rows; null shows an empty list.
     */
    public void updateData(List<ChatBasic> data) {
        this.msgList = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(InstantMsgAdapter.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onItemDelete(View view, int position);
    }

    class InstantMsgViewHolder extends RecyclerView.ViewHolder {

        ImageView ivMsgIcon, ivMsgNew;
        TextView tvMsgName;
        TextView tvMsgContent;
        TextView tvMsgTime;
        TextView tvMsgNum;
        TextView tvMsgNumIgnore;
        View lyItemWorkmateMsg;
        View itemMsgDelete;

        public InstantMsgViewHolder(View itemView) {
            super(itemView);
            ivMsgIcon = (ImageView) itemView.findViewById(R.id.iv_msg_icon);
            ivMsgNew = (ImageView) itemView.findViewById(R.id.iv_msg_new);
            tvMsgName = (TextView) itemView.findViewById(R.id.tv_msg_name);
            tvMsgContent = (TextView) itemView.findViewById(R.id.tv_msg_content);
            tvMsgTime = (TextView) itemView.findViewById(R.id.tv_msg_time);
            tvMsgNum = (TextView) itemView.findViewById(R.id.tv_msg_num);
            tvMsgNumIgnore = (TextView) itemView.findViewById(R.id.tv_msg_num_ignore);
            itemMsgDelete = (View) itemView.findViewById(R.id.item_msg_delete);
            lyItemWorkmateMsg = itemView.findViewById(R.id.ly_item_workmate_msg);
        }
    }
}
