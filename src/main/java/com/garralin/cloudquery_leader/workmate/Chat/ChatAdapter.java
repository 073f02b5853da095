/*
 * Feeds a ListView of chat rows from a list of ChatMessage objects. Every row is one inflated
 * layout holding thirteen message containers, and only the one that matches the message is made
 * visible. getView reuses or builds a ChatItemViewHolder, hides every container, then picks one
 * binder. The binder is chosen first by content type (loading placeholder, video, image, voice,
 * system), then by share type (snapshot, task, configured task, cloud, notice), with plain text as
 * the fallback. A user type of 0 selects the From variant and any other value the To variant.
 * Share and notice binders parse the message's share JSON, set their buttons from its save-share
 * state, and pass every tap to the OnItemClickListener the host installs. Voice rows share isPlay
 * and playMedia with playAudio, which plays a verified local file or first downloads it and
 * records the new path in the chat database.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garralin.cloudquery_leader.gallery.record.AudioPlayer;

public class ChatAdapter extends BaseAdapter {
    /**
     * Clip length, in seconds, at which voice bubbles stop growing. getAudioLength gives every
     * clip of this length or longer the same width.
     */
    private static final int MaxTime = 20;
    /**
     * Used for inflating rows, Glide requests, string resources, toasts, the clipboard service and
     * the chat database manager, so it must stay valid for as long as the list is shown.
     */
    private Context mContext;
    /**
     * Holds the caller's list by reference. The constructor, setChatList and updateData all store
     * the list they are given, so any change the host makes to it shows up at the next getView.
     * The empty default is replaced by the constructor.
     */
    private List<ChatMessage> chatList = new ArrayList<>();
    /**
     * True while a voice clip is playing or waiting for its download. playAudio and the completion
     * and error callbacks set and clear it. The voice binders read it on rebind to decide whether
     * a running wave animation should be stopped.
     */
    private boolean isPlay;
    /**
     * The message whose clip was started last, compared by reference. Tapping the same object
     * again stops it, and the download callbacks play only if this field still points at their
     * message.
     */
    private ChatMessage playMedia;
    /**
     * Display mode given by the host. Every From binder hides the sender name when it is 1 and
     * shows the message's user name otherwise.
     */
    private int type;
    /**
     * One error buffer shared by every database and download call in this adapter. When one of
     * those calls reports failure, its text is shown in a toast or carried in a thrown exception.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Stores the context, list and mode without checking them. The list must not be null, because
     * getCount calls size() on it straight away.
     */
    public ChatAdapter(Context context, List<ChatMessage> chatList, int type) {
        this.mContext = context;
        this.chatList = chatList;
        this.type = type;
    }

    @Override
    public int getCount() {
        // The ListView asks for this many rows, so the count follows the current list reference.
        return chatList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ChatMessage itself, so callers can cast the result back to read its fields.
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, since messages carry no numeric key here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final because the binders' anonymous listeners capture this message and read
        // its fields when a tap happens, not when the row is bound.
        final ChatMessage tm = chatList.get(position);
        View view = null;
        final ChatItemViewHolder holder;
        // convertView is null when the ListView has no recycled row to offer. A new row is then
        // inflated and every child is looked up once and cached.
        if (convertView == null) {
            holder = new ChatItemViewHolder();
            // The single chatting_item layout contains every message variant at once. The binder
            // chosen below decides which container becomes visible.
            view = LayoutInflater.from(mContext).inflate(R.layout.chatting_item, null);
            holder.layoutTextTo = (LinearLayout) view.findViewById(R.id.chatting_item_to);
            holder.layoutTextFrom = (LinearLayout) view.findViewById(R.id.chatting_item_from);
            holder.layoutShareFrom = (LinearLayout) view.findViewById(R.id.chatting_item_share_from);
            holder.layoutShareTo = (LinearLayout) view.findViewById(R.id.chatting_item_share_to);
            holder.layoutPicFrom = (LinearLayout) view.findViewById(R.id.chatting_pic_from);
            holder.layoutPicTo = (LinearLayout) view.findViewById(R.id.chatting_pic_to);
            holder.layoutVideoFrom = (LinearLayout) view.findViewById(R.id.chatting_video_from);
            holder.layoutVideoTo = (LinearLayout) view.findViewById(R.id.chatting_video_to);
            holder.layoutAudioFrom = (LinearLayout) view.findViewById(R.id.chatting_audio_from);
            holder.layoutAudioTo = (LinearLayout) view.findViewById(R.id.chatting_audio_to);
            holder.layoutSysMsg = (LinearLayout) view.findViewById(R.id.chatting_sys_msg);
            holder.layoutNoticeFrom = (LinearLayout) view.findViewById(R.id.chatting_notice_from);
            holder.layoutNoticeTo = (LinearLayout) view.findViewById(R.id.chatting_notice_to);

            holder.textFromTime = (TextView) view.findViewById(R.id.tv_item_from_time);
            holder.avatarFromText = (ImageView) view.findViewById(R.id.item_from_iv);
            holder.textFromContent = (TextView) view.findViewById(R.id.tv_item_from_content);
            holder.textFromName = (TextView) view.findViewById(R.id.tv_item_from_name);
            holder.textToTime = (TextView) view.findViewById(R.id.tv_item_to_time);
            holder.avatarToText = (ImageView) view.findViewById(R.id.item_to_iv);
            holder.textToContent = (TextView) view.findViewById(R.id.tv_item_to_content);
            holder.shareToBody = view.findViewById(R.id.share_to_content);
            holder.shareToTime = (TextView) view.findViewById(R.id.tv_share_to_time);
            holder.shareToText = (TextView) view.findViewById(R.id.tv_share_to_content);
            holder.shareToHeading = (TextView) view.findViewById(R.id.tv_share_to_heading);
            holder.shareToLoc = (TextView) view.findViewById(R.id.tv_share_to_loc);
            holder.shareToType = (TextView) view.findViewById(R.id.tv_share_to_type);
            holder.shareToUsername = (TextView) view.findViewById(R.id.tv_share_to_username);
            holder.shareToTip1 = (TextView) view.findViewById(R.id.tv_share_to_cloud_tip1);
            holder.shareToTip2 = (TextView) view.findViewById(R.id.tv_share_to_cloud_tip2);
            holder.shareToLocRow = view.findViewById(R.id.share_to_loc);
            holder.shareToUserRow = view.findViewById(R.id.share_to_username);
            holder.shareToAvatar = (ImageView) view.findViewById(R.id.share_to_iv);
            holder.shareToSeeButton = (TextView) view.findViewById(R.id.bt_share_to_see);
            holder.shareToCancelButton = (TextView) view.findViewById(R.id.bt_share_to_cancel);
            holder.shareToPic = (ImageView) view.findViewById(R.id.iv_share_to_pic);
            // Underlining is set once at inflation. The TextView keeps its paint, so recycled rows
            // stay underlined without redoing this on every bind.
            holder.shareToSeeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
            holder.shareToCancelButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线

            holder.shareFromBody = view.findViewById(R.id.share_from_content);
            holder.shareFromTime = (TextView) view.findViewById(R.id.tv_share_from_time);
            holder.shareFromName = (TextView) view.findViewById(R.id.tv_share_from_name);
            holder.shareFromText = (TextView) view.findViewById(R.id.tv_share_from_content);
            holder.shareFromHeading = (TextView) view.findViewById(R.id.tv_share_from_heading);
            holder.shareFromLoc = (TextView) view.findViewById(R.id.tv_share_from_loc);
            holder.shareFromType = (TextView) view.findViewById(R.id.tv_share_from_type);
            holder.shareFromUsername = (TextView) view.findViewById(R.id.tv_share_from_username);
            holder.shareFromTip1 = (TextView) view.findViewById(R.id.tv_share_from_cloud_tip1);
            holder.shareFromTip2 = (TextView) view.findViewById(R.id.tv_share_from_cloud_tip2);
            holder.shareFromLocRow = view.findViewById(R.id.share_from_loc);
            holder.shareFromUserRow = view.findViewById(R.id.share_from_username);
            holder.shareFromAvatar = (ImageView) view.findViewById(R.id.share_from_iv);
            holder.shareFromReadButton = (TextView) view.findViewById(R.id.bt_share_from_read);
            holder.shareFromReceiveButton = (TextView) view.findViewById(R.id.bt_share_from_receive);
            holder.shareFromSeeButton = (TextView) view.findViewById(R.id.bt_share_from_see);
            holder.shareFromCancelText = (TextView) view.findViewById(R.id.share_cancel_tv);
            holder.shareFromPic = (ImageView) view.findViewById(R.id.iv_share_from_pic);
            holder.shareFromStateIcon = (ImageView) view.findViewById(R.id.iv_share_from_state_save);
            holder.shareFromStateText = (TextView) view.findViewById(R.id.tv_share_from_state_save);
            holder.shareFromReadButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
            holder.shareFromReceiveButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
            holder.shareFromSeeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线

            holder.picFromTime = (TextView) view.findViewById(R.id.tv_pic_from_time);
            holder.picFromName = (TextView) view.findViewById(R.id.tv_pic_from_name);
            holder.picFromAvatar = (ImageView) view.findViewById(R.id.iv_pic_from_icon);
            holder.picFromImage = (ImageView) view.findViewById(R.id.iv_pic_from_content);
            holder.picToTime = (TextView) view.findViewById(R.id.tv_pic_to_time);
            holder.picToAvatar = (ImageView) view.findViewById(R.id.iv_pic_to_icon);
            holder.picToImage = (ImageView) view.findViewById(R.id.iv_pic_to_content);
            holder.videoFromTime = (TextView) view.findViewById(R.id.tv_video_from_time);
            holder.videoFromName = (TextView) view.findViewById(R.id.tv_video_from_name);
            holder.videoFromAvatar = (ImageView) view.findViewById(R.id.iv_video_from_icon);
            holder.videoFromThumb = (ImageView) view.findViewById(R.id.iv_video_from_content);
            holder.videoFromParent = (RelativeLayout) view.findViewById(R.id.view_video_from_parent);
            holder.videoToTime = (TextView) view.findViewById(R.id.tv_video_to_time);
            holder.videoToAvatar = (ImageView) view.findViewById(R.id.iv_video_to_icon);
            holder.videoToThumb = (ImageView) view.findViewById(R.id.iv_video_to_content);
            holder.videoToParent = (RelativeLayout) view.findViewById(R.id.view_video_to_parent);

            holder.audioFromAvatar = (ImageView) view.findViewById(R.id.audio_from_iv);
            holder.audioFromTime = (TextView) view.findViewById(R.id.tv_audio_from_time);
            holder.audioFromName = (TextView) view.findViewById(R.id.tv_audio_from_name);
            holder.audioFromBubble = (LinearLayout) view.findViewById(R.id.ly_audio_from_img);
            holder.audioFromWave = (ImageView) view.findViewById(R.id.iv_audio_from_img);
            holder.audioFromLength = (TextView) view.findViewById(R.id.tv_audio_from_length);
            holder.audioFromReadState = (TextView) view.findViewById(R.id.tv_audio_from_isRead);
            holder.audioToTime = (TextView) view.findViewById(R.id.tv_audio_to_time);
            holder.audioToAvatar = (ImageView) view.findViewById(R.id.audio_to_iv);
            holder.audioToBubble = (LinearLayout) view.findViewById(R.id.ly_audio_to_img);
            holder.audioToWave = (ImageView) view.findViewById(R.id.iv_audio_to_img);
            holder.audioToLength = (TextView) view.findViewById(R.id.tv_audio_to_length);

            holder.sysTime = (TextView) view.findViewById(R.id.tv_sys_time);
            holder.sysContent = (TextView) view.findViewById(R.id.tv_sys_content);

            holder.noticeFromTime = (TextView) view.findViewById(R.id.tv_notice_from_time);
            holder.noticeFromName = (TextView) view.findViewById(R.id.tv_notice_from_name);
            holder.noticeFromAvatar = (ImageView) view.findViewById(R.id.notice_from_iv);
            holder.noticeFromBody = view.findViewById(R.id.notice_from_content);
            holder.noticeFromTop = (TextView) view.findViewById(R.id.tv_notice_from_top);
            holder.noticeFromTitle = (TextView) view.findViewById(R.id.tv_notice_from_title);
            holder.noticeFromContent = (TextView) view.findViewById(R.id.tv_notice_from_content);
            holder.noticeFromPicRow = view.findViewById(R.id.ly_notice_from_pic);
            holder.noticeFromPic1 = (ImageView) view.findViewById(R.id.notice_from_pic1);
            holder.noticeFromPic2 = (ImageView) view.findViewById(R.id.notice_from_pic2);
            holder.noticeFromPic3 = (ImageView) view.findViewById(R.id.notice_from_pic3);

            holder.noticeToTime = (TextView) view.findViewById(R.id.tv_notice_to_time);
            holder.noticeToAvatar = (ImageView) view.findViewById(R.id.notice_to_iv);
            holder.noticeToBody = view.findViewById(R.id.notice_to_content);
            holder.noticeToTop = (TextView) view.findViewById(R.id.tv_notice_to_top);
            holder.noticeToTitle = (TextView) view.findViewById(R.id.tv_notice_to_title);
            holder.noticeToContent = (TextView) view.findViewById(R.id.tv_notice_to_content);
            holder.noticeToPicRow = view.findViewById(R.id.ly_notice_to_pic);
            holder.noticeToPic1 = (ImageView) view.findViewById(R.id.notice_to_pic1);
            holder.noticeToPic2 = (ImageView) view.findViewById(R.id.notice_to_pic2);
            holder.noticeToPic3 = (ImageView) view.findViewById(R.id.notice_to_pic3);
            // Storing the holder in the tag is what lets the recycled branch below skip every
            // findViewById call.
            view.setTag(holder);
        } else {
            view = convertView;
            // A recycled row's tag always holds the ChatItemViewHolder set when it was inflated,
            // so the cast cannot meet another type from this adapter.
            holder = (ChatItemViewHolder) view.getTag();
        }
        // A recycled row may still show the container from the message it displayed before, so all
        // thirteen are hidden first, and each binder then makes only its own container visible.
        // Without this step a row could show two message variants at once.
        holder.layoutTextTo.setVisibility(View.GONE);
        holder.layoutTextFrom.setVisibility(View.GONE);
        holder.layoutShareFrom.setVisibility(View.GONE);
        holder.layoutShareTo.setVisibility(View.GONE);
        holder.layoutPicFrom.setVisibility(View.GONE);
        holder.layoutPicTo.setVisibility(View.GONE);
        holder.layoutVideoFrom.setVisibility(View.GONE);
        holder.layoutVideoTo.setVisibility(View.GONE);
        holder.layoutAudioFrom.setVisibility(View.GONE);
        holder.layoutAudioTo.setVisibility(View.GONE);
        holder.layoutSysMsg.setVisibility(View.GONE);
        holder.layoutNoticeFrom.setVisibility(View.GONE);
        holder.layoutNoticeTo.setVisibility(View.GONE);
        // Content type is tested before share type, so a message with content type 101–103, video,
        // image, voice or 21 is never drawn as a share card, whatever its share type. Example:
        // content type 21 with share type 8 is shown as a system message, not a notice.
        if (tm.getMsgContentType()==101||
            tm.getMsgContentType()==102   ||
            tm.getMsgContentType()==103){//自定义类型101~103显示加载样式
            // User type 0 selects the From layout and every other value the To layout; each branch
            // below uses the same rule.
            if (tm.getUserType() == 0) {
                mediaFrom(parent, tm, holder);
            } else {
                mediaTo(parent, tm, holder);
            }
        }else if(tm.getMsgContentType()==MsgTypeEnum.video.getValue()){//视频
            if (tm.getUserType() == 0) {
                videoFrom(parent, tm, holder);
            } else {
                videoTo(parent, tm, holder);
            }
        }else if (tm.getMsgContentType()==MsgTypeEnum.image.getValue()){//图片
            if (tm.getUserType() == 0) {
                imageFrom(parent, tm, holder);
            } else {
                imageTo(parent, tm, holder);
            }
        }else if (tm.getMsgContentType()==MsgTypeEnum.audio.getValue()){//语音
            if (tm.getUserType() == 0) {
                audioFrom(tm, holder);
            } else {
                audioTo(tm, holder);
            }
        }else if(tm.getMsgContentType()== 21){//系统消息
            sysMsg(tm, holder);
        }else if (tm.getShareType() == 1) {//快速随拍分享
            if (tm.getUserType() == 0) {
                galleryFrom(tm, holder);
            } else {
                galleryTo(tm, holder);
            }

        } else if (tm.getShareType() == 5) {//快速任务分享
            if (tm.getUserType() == 0) {
                taskFrom(tm, holder);
            } else {
                taskTo(tm, holder);
            }

        } else if(tm.getShareType() == 7){//配置任务
            if (tm.getUserType() == 0) {
                configTaskFrom(tm, holder);
            } else {
                configTaskTo(tm, holder);
            }
        }else if (tm.getShareType() == 2) {//云寻线索分析
            if (tm.getUserType() == 0) {
                cloudFrom(tm, holder);
            } else {
                cloudTo(tm, holder);
            }

        } else if (tm.getShareType() == 8) {//公告消息
            if (tm.getUserType() == 0) {
                noticeFrom(tm, holder);
            } else {
                noticeTo(tm, holder);
            }
        } else {//文本消息
            if (tm.getUserType() == 0) {
                textFrom(tm, holder);
            } else {
                textTo(tm, holder);
            }
        }
        return view;
    }

    /**
     * Swaps in a new list and asks the ListView to rebind its visible rows. updateData has the
     * same effect.
     */
    public void setChatList(List<ChatMessage> chatList) {
        this.chatList = chatList;
        notifyDataSetChanged();
    }

    //显示任务form
    private void taskFrom(ChatMessage tm, ChatItemViewHolder holder) {
        // Snapshot, task, configured-task and cloud shares all use this card. Cloud hides the
        // location and user rows and shows the two tip lines, so every binder sets all four views
        // itself and undoes whatever the previous binding left.
        holder.layoutShareFrom.setVisibility(View.VISIBLE);

        holder.shareFromLocRow.setVisibility(View.VISIBLE);
        holder.shareFromUserRow.setVisibility(View.VISIBLE);
        holder.shareFromTip1.setVisibility(View.GONE);
        holder.shareFromTip2.setVisibility(View.GONE);

        // Glide shows the person icon while the avatar loads and the same icon when the load
        // fails.
        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.shareFromAvatar);

        holder.shareFromText.setText(tm.getContent());
        // The time line appears only when the message is flagged to show it. The MM-dd HH:mm
        // pattern shows month, day, hour and minute, with no year.
        if (tm.isShowTime()) {
            holder.shareFromTime.setVisibility(View.VISIBLE);
            holder.shareFromTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.shareFromTime.setVisibility(View.GONE);
        }
        // INVISIBLE, unlike GONE, keeps the name's space, so the card does not move up when the
        // name is hidden in mode 1.
        if (type == 1) {
            holder.shareFromName.setVisibility(View.INVISIBLE);
        } else {
            holder.shareFromName.setVisibility(View.VISIBLE);
            holder.shareFromName.setText(tm.getUsername());
        }
        // The task icon is set before parsing, so a card whose JSON has no usable image_url still
        // shows it.
        holder.shareFromPic.setImageResource(R.drawable.icon_task_select);
        // Stays null if the JSON cannot be parsed or any key read before id is missing. In that
        // case every callback below receives null.
        String fileName = null;
        String extra = tm.getShareJson();
        try {
            // org.json's getString throws JSONException for a missing key, so the first absent
            // field ends the whole block and the fields after it keep their old text.
            // configTaskFrom guards each key with has() instead. The heading value fills both the
            // heading and the type line.
            JSONObject jsonObject = new JSONObject(extra);
            holder.shareFromHeading.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            holder.shareFromLoc.setText(StringUtil.getString(jsonObject.getString("loc"), "null", ""));
            holder.shareFromType.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            holder.shareFromUsername.setText(StringUtil.getString(jsonObject.getString("username_from"), "null", ""));
            fileName = StringUtil.getString(jsonObject.getString("id"), "null", "");
            // The image is loaded only when the value is non-empty and not the literal text null;
            // otherwise the task icon set above stays in place.
            if (jsonObject.getString("image_url") != null
                    && !TextUtils.isEmpty(jsonObject.getString("image_url"))
                    && !"null".equals(jsonObject.getString("image_url"))) {
                holder.shareFromPic.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(jsonObject.getString("image_url"))
                        .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                        .into(holder.shareFromPic);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The save-share state picks the footer. 1 shows only the see button and a dark state
        // label. 2 or 3 show the cancelled text and a grey label. 4 shows the no-permission text
        // and a grey label. Any other value, including 0, shows the read and receive buttons and
        // the tappable state icon, with the label hidden. Every branch sets all six views because
        // the holder may carry the previous row's settings.
        if (tm.getIsSaveShare() == 1) {
            holder.shareFromReadButton.setVisibility(View.GONE);
            holder.shareFromReceiveButton.setVisibility(View.GONE);
            holder.shareFromSeeButton.setVisibility(View.VISIBLE);
            holder.shareFromCancelText.setVisibility(View.GONE);
            holder.shareFromStateIcon.setVisibility(View.GONE);
            holder.shareFromStateText.setVisibility(View.VISIBLE);
            holder.shareFromStateText.setText("已下载");
            holder.shareFromStateText.setTextColor(Color.parseColor("#333333"));
        } else if (tm.getIsSaveShare() == 2 || tm.getIsSaveShare() == 3) {
            holder.shareFromReadButton.setVisibility(View.GONE);
            holder.shareFromReceiveButton.setVisibility(View.GONE);
            holder.shareFromSeeButton.setVisibility(View.GONE);
            holder.shareFromCancelText.setVisibility(View.VISIBLE);
            holder.shareFromCancelText.setText(mContext.getResources().getText(R.string.share_task_cancel));
            holder.shareFromStateIcon.setVisibility(View.GONE);
            holder.shareFromStateText.setVisibility(View.VISIBLE);
            holder.shareFromStateText.setText("已取消\n/删除");
            holder.shareFromStateText.setTextColor(Color.parseColor("#8A8A8A"));
        } else if(tm.getIsSaveShare() == 4){
            holder.shareFromReadButton.setVisibility(View.GONE);
            holder.shareFromReceiveButton.setVisibility(View.GONE);
            holder.shareFromSeeButton.setVisibility(View.GONE);
            holder.shareFromCancelText.setVisibility(View.VISIBLE);
            holder.shareFromCancelText.setText(mContext.getResources().getText(R.string.share_task_denied));
            holder.shareFromStateIcon.setVisibility(View.GONE);
            holder.shareFromStateText.setVisibility(View.VISIBLE);
            holder.shareFromStateText.setText("无权限");
            holder.shareFromStateText.setTextColor(Color.parseColor("#8A8A8A"));
        } else {
            holder.shareFromReadButton.setVisibility(View.VISIBLE);
            holder.shareFromReceiveButton.setVisibility(View.VISIBLE);
            holder.shareFromSeeButton.setVisibility(View.GONE);
            holder.shareFromCancelText.setVisibility(View.GONE);
            holder.shareFromStateIcon.setVisibility(View.VISIBLE);
            holder.shareFromStateText.setVisibility(View.GONE);
        }
        // The copy exists because anonymous listeners can only capture effectively final locals,
        // and fileName is reassigned inside the try block.
        String finalFileName = fileName;
        // The state icon and the receive button both lead to onTaskAcceptClick, so tapping either
        // one accepts the task. The icon is visible only in the default state.
        holder.shareFromStateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at tap time, so a listener installed after this row
                // was bound still gets the event. With no listener set, the tap does nothing.
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onTaskAcceptClick(finalFileName, tm.getId(), tm.getShareId());//接收
                }
            }
        });
        // Read and See go to different callbacks. The footer shows only one of them at a time,
        // depending on the save-share state.
        holder.shareFromReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onTaskPreviewClick(finalFileName, tm.getId(), tm.getShareId());//预览
                }
            }
        });
        holder.shareFromSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onTaskSeeClick(finalFileName, tm.getId(), tm.getShareId());//去查看
                }
            }
        });

        holder.shareFromReceiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onTaskAcceptClick(finalFileName, tm.getId(), tm.getShareId());//接收
                }
            }
        });
        // Avatar taps pass 0 as the first argument, the value every From layout uses, together
        // with the sender's user id.
        holder.shareFromAvatar.setOnClickListener(new View.OnClickListener() {//查看个人信息
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.showPersonDetail(0, tm.getUserid());
                }
            }
        });
        // Body taps act on the state read at tap time, not at bind time. 0 opens the preview, 1
        // opens the accepted item, 2 shows the cancelled toast, and 3, 4 or any other value do
        // nothing.
        holder.shareFromBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    if (tm.getIsSaveShare() == 0) {//预览
                        mOnItemClickListener.onTaskPreviewClick(finalFileName, tm.getId(), tm.getShareId());//预览
                    } else if (tm.getIsSaveShare() == 1) {//已接收
                        mOnItemClickListener.onTaskSeeClick(finalFileName, tm.getId(), tm.getShareId());//去查看
                    } else if (tm.getIsSaveShare() == 2) {
                        ToastUtil.showMsg(mContext, mContext.getResources().getText(R.string.share_task_cancel).toString());
                    }
                }
            }
        });
    }

    //显示任务to
    private void taskTo(ChatMessage tm, ChatItemViewHolder holder) {
        holder.layoutShareTo.setVisibility(View.VISIBLE);

        holder.shareToLocRow.setVisibility(View.VISIBLE);
        holder.shareToUserRow.setVisibility(View.VISIBLE);
        holder.shareToTip1.setVisibility(View.GONE);
        holder.shareToTip2.setVisibility(View.GONE);
        // This title is only a default. The JSON heading replaces it once parsing reaches the type
        // line.
        holder.shareToType.setText(mContext.getResources().getText(R.string.cloud_share_title));
        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def))
                .into(holder.shareToAvatar);
        holder.shareToText.setText(tm.getContent());
        if (tm.isShowTime()) {
            holder.shareToTime.setVisibility(View.VISIBLE);
            holder.shareToTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.shareToTime.setVisibility(View.GONE);
        }
        // The task icon is set first, so it stays when the JSON gives no usable image.
        holder.shareToPic.setImageResource(R.drawable.icon_task_select);
        String fileName = null;
        String extra = tm.getShareJson();
        try {
            // As in taskFrom, every key is read with getString, so a missing field stops parsing
            // at that point and fileName may stay null.
            JSONObject jsonObject = new JSONObject(extra);
            holder.shareToHeading.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            holder.shareToLoc.setText(StringUtil.getString(jsonObject.getString("loc"), "null", ""));
            holder.shareToType.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            holder.shareToUsername.setText(StringUtil.getString(jsonObject.getString("username_from"), "null", ""));
            fileName = StringUtil.getString(jsonObject.getString("id"), "null", "");
            if (jsonObject.getString("image_url") != null
                    && !TextUtils.isEmpty(jsonObject.getString("image_url"))
                    && !"null".equals(jsonObject.getString("image_url"))) {
                holder.shareToPic.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(jsonObject.getString("image_url"))
                        .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                        .into(holder.shareToPic);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String finalFileName = fileName;
        // The see button and the card body both call onTaskSeeMyShareClick and pass the save-share
        // state read at tap time, so the host decides what to open for each state.
        holder.shareToSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onTaskSeeMyShareClick(finalFileName, tm.getIsSaveShare(), tm.getSessionId(), tm.getId(), tm.getShareId());
                }
            }
        });
        // The cancel button is hidden only in state 2. State 3, and every other value, keeps it
        // visible.
        if (tm.getIsSaveShare() == 2) {

            holder.shareToCancelButton.setVisibility(View.GONE);
        } else {
            holder.shareToCancelButton.setVisibility(View.VISIBLE);
        }

        // Cancelling passes the session id along with the JSON id, message id and share id.
        holder.shareToCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onCancelShareTaskClick(finalFileName, tm.getSessionId(), tm.getId(), tm.getShareId());
                }
            }
        });
        // Avatar taps from To layouts pass 1 as the first argument of showPersonDetail.
        holder.shareToAvatar.setOnClickListener(new View.OnClickListener() {//查看个人信息
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.showPersonDetail(1, tm.getUserid());
                }
            }
        });
        holder.shareToBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onTaskSeeMyShareClick(finalFileName, tm.getIsSaveShare(), tm.getSessionId(), tm.getId(), tm.getShareId());
                }
            }
        });
    }

    //显示配置任务form
    private void configTaskFrom(ChatMessage tm, ChatItemViewHolder holder) {
        holder.layoutShareFrom.setVisibility(View.VISIBLE);

        holder.shareFromLocRow.setVisibility(View.VISIBLE);
        holder.shareFromUserRow.setVisibility(View.VISIBLE);
        holder.shareFromTip1.setVisibility(View.GONE);
        holder.shareFromTip2.setVisibility(View.GONE);

        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.shareFromAvatar);

        holder.shareFromText.setText(tm.getContent());
        if (tm.isShowTime()) {
            holder.shareFromTime.setVisibility(View.VISIBLE);
            holder.shareFromTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.shareFromTime.setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.shareFromName.setVisibility(View.INVISIBLE);
        } else {
            holder.shareFromName.setVisibility(View.VISIBLE);
            holder.shareFromName.setText(tm.getUsername());
        }
        // The task icon is the fallback picture for configured tasks as well.
        holder.shareFromPic.setImageResource(R.drawable.icon_task_select);
        String fileName = null;
        // Stays null when the key is absent or parsing fails, and the callbacks below then receive
        // null for it.
        String bizId= null;
        String extra = tm.getShareJson();
        try {
            JSONObject jsonObject = new JSONObject(extra);
            // has() guards mean a JSON object without, say, loc still sets the heading, username,
            // id and bizId that follow it.
            if(jsonObject.has("heading"))
                holder.shareFromHeading.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            if(jsonObject.has("loc"))
                holder.shareFromLoc.setText(StringUtil.getString(jsonObject.getString("loc"), "null", ""));
            if(jsonObject.has("heading"))
                holder.shareFromType.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            if(jsonObject.has("username_from"))
                holder.shareFromUsername.setText(StringUtil.getString(jsonObject.getString("username_from"), "null", ""));
            if(jsonObject.has("id"))
                fileName = StringUtil.getString(jsonObject.getString("id"), "null", "");
            if(jsonObject.has("bizId"))
                bizId = StringUtil.getString(jsonObject.getString("bizId"), "null", "");
            // has() comes first, so the getString calls after it cannot throw when image_url is
            // absent.
            if(jsonObject.has("image_url")&&
                    jsonObject.getString("image_url") != null
                    && !TextUtils.isEmpty(jsonObject.getString("image_url"))
                    && !"null".equals(jsonObject.getString("image_url"))) {
                holder.shareFromPic.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(jsonObject.getString("image_url"))
                        .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                        .into(holder.shareFromPic);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same footer rules as taskFrom: 1 shows the see button, 2 or 3 the cancelled text, 4 the
        // no-permission text, and anything else the read and receive buttons.
        if (tm.getIsSaveShare() == 1) {
            holder.shareFromReadButton.setVisibility(View.GONE);
            holder.shareFromReceiveButton.setVisibility(View.GONE);
            holder.shareFromSeeButton.setVisibility(View.VISIBLE);
            holder.shareFromCancelText.setVisibility(View.GONE);
            holder.shareFromStateIcon.setVisibility(View.GONE);
            holder.shareFromStateText.setVisibility(View.VISIBLE);
            holder.shareFromStateText.setText("已下载");
            holder.shareFromStateText.setTextColor(Color.parseColor("#333333"));
        } else if (tm.getIsSaveShare() == 2 || tm.getIsSaveShare() == 3) {
            holder.shareFromReadButton.setVisibility(View.GONE);
            holder.shareFromReceiveButton.setVisibility(View.GONE);
            holder.shareFromSeeButton.setVisibility(View.GONE);
            holder.shareFromCancelText.setVisibility(View.VISIBLE);
            holder.shareFromCancelText.setText(mContext.getResources().getText(R.string.share_task_cancel));
            holder.shareFromStateIcon.setVisibility(View.GONE);
            holder.shareFromStateText.setVisibility(View.VISIBLE);
            holder.shareFromStateText.setText("已取消\n/删除");
            holder.shareFromStateText.setTextColor(Color.parseColor("#8A8A8A"));
        } else if(tm.getIsSaveShare() == 4){
            holder.shareFromReadButton.setVisibility(View.GONE);
            holder.shareFromReceiveButton.setVisibility(View.GONE);
            holder.shareFromSeeButton.setVisibility(View.GONE);
            holder.shareFromCancelText.setVisibility(View.VISIBLE);
            holder.shareFromCancelText.setText(mContext.getResources().getText(R.string.share_task_denied));
            holder.shareFromStateIcon.setVisibility(View.GONE);
            holder.shareFromStateText.setVisibility(View.VISIBLE);
            holder.shareFromStateText.setText("无权限");
            holder.shareFromStateText.setTextColor(Color.parseColor("#8A8A8A"));
        }
        else {
            holder.shareFromReadButton.setVisibility(View.VISIBLE);
            holder.shareFromReceiveButton.setVisibility(View.VISIBLE);
            holder.shareFromSeeButton.setVisibility(View.GONE);
            holder.shareFromCancelText.setVisibility(View.GONE);
            holder.shareFromStateIcon.setVisibility(View.VISIBLE);
            holder.shareFromStateText.setVisibility(View.GONE);
        }
        // Both values are copied so the anonymous listeners below can capture them.
        String finalBizId = bizId;
        String finalFileName = fileName;
        // The state icon and the receive button both call onConfigTaskAcceptClick with bizId, the
        // JSON id, the message id and the share id.
        holder.shareFromStateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onConfigTaskAcceptClick(finalBizId,finalFileName, tm.getId(), tm.getShareId());//接收
                }
            }
        });
        holder.shareFromReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onConfigTaskPreviewClick(finalBizId,finalFileName, tm.getId(), tm.getShareId());//预览
                }
            }
        });
        holder.shareFromSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onConfigTaskSeeClick(finalBizId,finalFileName, tm.getId(), tm.getShareId());//去查看
                }
            }
        });

        holder.shareFromReceiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onConfigTaskAcceptClick(finalBizId,finalFileName, tm.getId(), tm.getShareId());//接收
                }
            }
        });
        holder.shareFromAvatar.setOnClickListener(new View.OnClickListener() {//查看个人信息
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.showPersonDetail(0, tm.getUserid());
                }
            }
        });
        // Body taps differ from taskFrom. State 4 opens the preview, as state 0 does. State 1
        // opens the accepted item, state 2 shows the cancelled toast, and 3 or any other value
        // does nothing.
        holder.shareFromBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    if (tm.getIsSaveShare() == 1) {//已接收
                        mOnItemClickListener.onConfigTaskSeeClick(finalBizId,finalFileName, tm.getId(), tm.getShareId());//去查看
                    } else if (tm.getIsSaveShare() == 2) {
                        ToastUtil.showMsg(mContext, mContext.getResources().getText(R.string.share_task_cancel).toString());
                    }else if(tm.getIsSaveShare() == 4){
                        mOnItemClickListener.onConfigTaskPreviewClick(finalBizId,finalFileName, tm.getId(), tm.getShareId());//预览
                    } else if (tm.getIsSaveShare() == 0) {//预览
                        mOnItemClickListener.onConfigTaskPreviewClick(finalBizId,finalFileName, tm.getId(), tm.getShareId());//预览
                    }
                }
            }
        });
    }

    //显示配置任务to
    private void configTaskTo(ChatMessage tm, ChatItemViewHolder holder) {
        holder.layoutShareTo.setVisibility(View.VISIBLE);

        holder.shareToLocRow.setVisibility(View.VISIBLE);
        holder.shareToUserRow.setVisibility(View.VISIBLE);
        holder.shareToTip1.setVisibility(View.GONE);
        holder.shareToTip2.setVisibility(View.GONE);
        // A default title that the JSON heading replaces when that key is present.
        holder.shareToType.setText(mContext.getResources().getText(R.string.cloud_share_title));
        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def))
                .into(holder.shareToAvatar);
        holder.shareToText.setText(tm.getContent());
        if (tm.isShowTime()) {
            holder.shareToTime.setVisibility(View.VISIBLE);
            holder.shareToTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.shareToTime.setVisibility(View.GONE);
        }
        holder.shareToPic.setImageResource(R.drawable.icon_task_select);
        String fileName = null;
        String bizId = null;
        String extra = tm.getShareJson();
        try {
            JSONObject jsonObject = new JSONObject(extra);
            // Each key is read only if present, so the fields that are there still show when
            // others are missing.
            if(jsonObject.has("heading"))
                holder.shareToHeading.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            if(jsonObject.has("loc"))
                holder.shareToLoc.setText(StringUtil.getString(jsonObject.getString("loc"), "null", ""));
            if(jsonObject.has("heading"))
                holder.shareToType.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            if(jsonObject.has("username_from"))
                holder.shareToUsername.setText(StringUtil.getString(jsonObject.getString("username_from"), "null", ""));
            if(jsonObject.has("id"))
                fileName = StringUtil.getString(jsonObject.getString("id"), "null", "");
            if(jsonObject.has("bizId"))
                bizId = StringUtil.getString(jsonObject.getString("bizId"), "null", "");
            if(jsonObject.has("image_url") &&
                jsonObject.getString("image_url") != null
                && !TextUtils.isEmpty(jsonObject.getString("image_url"))
                && !"null".equals(jsonObject.getString("image_url"))) {
                holder.shareToPic.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(jsonObject.getString("image_url"))
                        .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                        .into(holder.shareToPic);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String finalBizId1 = bizId;
        String finalFileName1 = fileName;
        // The see button and the body both report the save-share state read at tap time, together
        // with the session id.
        holder.shareToSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onConfigTaskSeeMyShareClick(finalBizId1,finalFileName1, tm.getIsSaveShare(), tm.getSessionId(), tm.getId(), tm.getShareId());
                }
            }
        });
        // As in taskTo, only state 2 hides the cancel button.
        if (tm.getIsSaveShare() == 2) {

            holder.shareToCancelButton.setVisibility(View.GONE);
        } else {
            holder.shareToCancelButton.setVisibility(View.VISIBLE);
        }
        // Cancelling a configured task sends bizId, the JSON id, the session id, the message id
        // and the share id.
        holder.shareToCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onCancelShareConfigTaskClick(finalBizId1,finalFileName1, tm.getSessionId(), tm.getId(), tm.getShareId());
                }
            }
        });
        holder.shareToAvatar.setOnClickListener(new View.OnClickListener() {//查看个人信息
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.showPersonDetail(1, tm.getUserid());
                }
            }
        });
        holder.shareToBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onConfigTaskSeeMyShareClick(finalBizId1,finalFileName1, tm.getIsSaveShare(), tm.getSessionId(), tm.getId(), tm.getShareId());
                }
            }
        });
    }


    //显示随拍form
    private void galleryFrom(ChatMessage tm, ChatItemViewHolder holder) {
        holder.layoutShareFrom.setVisibility(View.VISIBLE);

        holder.shareFromLocRow.setVisibility(View.VISIBLE);
        holder.shareFromUserRow.setVisibility(View.VISIBLE);
        holder.shareFromTip1.setVisibility(View.GONE);
        holder.shareFromTip2.setVisibility(View.GONE);

        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.shareFromAvatar);
        holder.shareFromText.setText(tm.getContent());
        if (tm.isShowTime()) {
            holder.shareFromTime.setVisibility(View.VISIBLE);
            holder.shareFromTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.shareFromTime.setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.shareFromName.setVisibility(View.INVISIBLE);
        } else {
            holder.shareFromName.setVisibility(View.VISIBLE);
            holder.shareFromName.setText(tm.getUsername());
        }
        // The snapshot icon is the default picture until a valid image_url loads.
        holder.shareFromPic.setImageResource(R.mipmap.icon_quick_snap);
        String fileName = null;
        String extra = tm.getShareJson();
        try {
            // Parsing uses unguarded getString calls, so the first missing key stops it and leaves
            // fileName null.
            JSONObject jsonObject = new JSONObject(extra);
            holder.shareFromHeading.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            holder.shareFromLoc.setText(StringUtil.getString(jsonObject.getString("loc"), "null", ""));
            holder.shareFromType.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            holder.shareFromUsername.setText(StringUtil.getString(jsonObject.getString("username_from"), "null", ""));
            fileName = StringUtil.getString(jsonObject.getString("id"), "null", "");
            if (jsonObject.getString("image_url") != null
                    && !TextUtils.isEmpty(jsonObject.getString("image_url"))
                    && !"null".equals(jsonObject.getString("image_url"))) {
                holder.shareFromPic.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(jsonObject.getString("image_url"))
                        .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                        .into(holder.shareFromPic);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Footer choices for snapshots: 1 shows the see button, 2 or 3 the gallery-cancelled text,
        // and every other value, including 4, the read and receive buttons with the state icon.
        if (tm.getIsSaveShare() == 1) {
            holder.shareFromReadButton.setVisibility(View.GONE);
            holder.shareFromReceiveButton.setVisibility(View.GONE);
            holder.shareFromSeeButton.setVisibility(View.VISIBLE);
            holder.shareFromCancelText.setVisibility(View.GONE);
            holder.shareFromStateIcon.setVisibility(View.GONE);
            holder.shareFromStateText.setVisibility(View.VISIBLE);
            holder.shareFromStateText.setText("已下载");
            holder.shareFromStateText.setTextColor(Color.parseColor("#333333"));
        } else if (tm.getIsSaveShare() == 2 || tm.getIsSaveShare() == 3) {
            holder.shareFromReadButton.setVisibility(View.GONE);
            holder.shareFromReceiveButton.setVisibility(View.GONE);
            holder.shareFromSeeButton.setVisibility(View.GONE);
            holder.shareFromCancelText.setVisibility(View.VISIBLE);
            holder.shareFromCancelText.setText(mContext.getResources().getText(R.string.share_gallery_cancel));
            holder.shareFromStateIcon.setVisibility(View.GONE);
            holder.shareFromStateText.setVisibility(View.VISIBLE);
            holder.shareFromStateText.setText("已取消\n/删除");
            holder.shareFromStateText.setTextColor(Color.parseColor("#8A8A8A"));
        } else {
            holder.shareFromReadButton.setVisibility(View.VISIBLE);
            holder.shareFromReceiveButton.setVisibility(View.VISIBLE);
            holder.shareFromSeeButton.setVisibility(View.GONE);
            holder.shareFromCancelText.setVisibility(View.GONE);
            holder.shareFromStateIcon.setVisibility(View.VISIBLE);
            holder.shareFromStateText.setVisibility(View.GONE);
        }
        String finalFileName = fileName;
        // The state icon and the receive button both accept the snapshot share through
        // onGalleryAcceptClick.
        holder.shareFromStateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onGalleryAcceptClick(finalFileName, tm.getId(), tm.getShareId());//接收
                }
            }
        });
        holder.shareFromReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onGalleryPreviewClick(finalFileName, tm.getId(), tm.getShareId());//预览
                }
            }
        });
        // Unlike the other See callbacks, this one receives only the JSON id, not the message or
        // share id.
        holder.shareFromSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onGallerySeeClick(finalFileName);//去查看
                }
            }
        });

        holder.shareFromReceiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onGalleryAcceptClick(finalFileName, tm.getId(), tm.getShareId());//接收
                }
            }
        });
        holder.shareFromAvatar.setOnClickListener(new View.OnClickListener() {//查看个人信息
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.showPersonDetail(0, tm.getUserid());
                }
            }
        });
        // Body taps by state at tap time: 0 opens the preview, 1 opens the saved snapshot, 2 shows
        // the gallery-cancelled toast, and any other value does nothing.
        holder.shareFromBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    if (tm.getIsSaveShare() == 0) {//预览
                        mOnItemClickListener.onGalleryPreviewClick(finalFileName, tm.getId(), tm.getShareId());//预览
                    } else if (tm.getIsSaveShare() == 1) {//已接收
                        mOnItemClickListener.onGallerySeeClick(finalFileName);//去查看
                    } else if (tm.getIsSaveShare() == 2) {
                        ToastUtil.showMsg(mContext, mContext.getResources().getText(R.string.share_gallery_cancel).toString());
                    }
                }
            }
        });
    }

    //显示随拍to
    private void galleryTo(ChatMessage tm, ChatItemViewHolder holder) {
        holder.layoutShareTo.setVisibility(View.VISIBLE);

        holder.shareToLocRow.setVisibility(View.VISIBLE);
        holder.shareToUserRow.setVisibility(View.VISIBLE);
        holder.shareToTip1.setVisibility(View.GONE);
        holder.shareToTip2.setVisibility(View.GONE);
        holder.shareToType.setText(mContext.getResources().getText(R.string.cloud_share_title));
        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def))
                .into(holder.shareToAvatar);
        holder.shareToText.setText(tm.getContent());
        if (tm.isShowTime()) {
            holder.shareToTime.setVisibility(View.VISIBLE);
            holder.shareToTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.shareToTime.setVisibility(View.GONE);
        }
        // The snapshot icon stays if the JSON gives no usable image.
        holder.shareToPic.setImageResource(R.mipmap.icon_quick_snap);
        String fileName = null;
        String extra = tm.getShareJson();
        try {
            JSONObject jsonObject = new JSONObject(extra);
            holder.shareToHeading.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            holder.shareToLoc.setText(StringUtil.getString(jsonObject.getString("loc"), "null", ""));
            holder.shareToType.setText(StringUtil.getString(jsonObject.getString("heading"), "null", ""));
            holder.shareToUsername.setText(StringUtil.getString(jsonObject.getString("username_from"), "null", ""));
            fileName = StringUtil.getString(jsonObject.getString("id"), "null", "");
            if (jsonObject.getString("image_url") != null
                    && !TextUtils.isEmpty(jsonObject.getString("image_url"))
                    && !"null".equals(jsonObject.getString("image_url"))) {
                holder.shareToPic.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(jsonObject.getString("image_url"))
                        .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                        .into(holder.shareToPic);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String finalFileName = fileName;
        // The see button and the card body both call onGallerySeeMyShareClick with the state read
        // when tapped.
        holder.shareToSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onGallerySeeMyShareClick(finalFileName, tm.getIsSaveShare(), tm.getSessionId(), tm.getId(), tm.getShareId());
                }
            }
        });
        // Only state 2 hides the cancel button.
        if (tm.getIsSaveShare() == 2) {

            holder.shareToCancelButton.setVisibility(View.GONE);
        } else {
            holder.shareToCancelButton.setVisibility(View.VISIBLE);
        }

        // Cancel passes the JSON id, the session id, the message id and the share id to
        // onCancelShareGalleryClick.
        holder.shareToCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onCancelShareGalleryClick(finalFileName, tm.getSessionId(), tm.getId(), tm.getShareId());
                }
            }
        });
        holder.shareToAvatar.setOnClickListener(new View.OnClickListener() {//查看个人信息
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.showPersonDetail(1, tm.getUserid());
                }
            }
        });
        holder.shareToBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onGallerySeeMyShareClick(finalFileName, tm.getIsSaveShare(), tm.getSessionId(), tm.getId(), tm.getShareId());
                }
            }
        });
    }

    //显示云寻form
    private void cloudFrom(ChatMessage tm, ChatItemViewHolder holder) {
        holder.layoutShareFrom.setVisibility(View.VISIBLE);
        // The reverse of the other share binders: tips visible, location and user rows gone. Each
        // is set on every bind because a recycled card may come from a task or snapshot share.
        holder.shareFromTip1.setVisibility(View.VISIBLE);
        holder.shareFromTip2.setVisibility(View.VISIBLE);
        holder.shareFromLocRow.setVisibility(View.GONE);
        holder.shareFromUserRow.setVisibility(View.GONE);

        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.shareFromAvatar);
        holder.shareFromText.setText(tm.getContent());
        if (tm.isShowTime()) {
            holder.shareFromTime.setVisibility(View.VISIBLE);
            holder.shareFromTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.shareFromTime.setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.shareFromName.setVisibility(View.INVISIBLE);
        } else {
            holder.shareFromName.setVisibility(View.VISIBLE);
            holder.shareFromName.setText(tm.getUsername());
        }
        // The cloud icon is the fallback picture when no image URL is parsed.
        holder.shareFromPic.setImageResource(R.drawable.icon_cloud_query);
        String shareId = null;
        String num = null;
        // Defaults to 0, so if parsing fails the cloud texts are shown rather than the analysis
        // texts.
        int analyseType = 0;
        String extra = tm.getShareJson();
        try {
            // Every getString here throws for a missing key, so num, id, analyseType and
            // requestTime must all be present before image_url is reached and the image loaded.
            JSONObject jsonObject = new JSONObject(extra);
            num = StringUtil.getString(jsonObject.getString("num"), "null", "");
            shareId = StringUtil.getString(jsonObject.getString("id"), "null", "");
            // StringUtil.getInt gets 0 as the value to use when analyseType cannot be turned into
            // a number, so only a clean 1 selects the analysis texts.
            analyseType = StringUtil.getInt(jsonObject.getString("analyseType"), 0);
            StringUtil.getString(jsonObject.getString("requestTime"), "null", "");
            // Emptiness is tested on the value returned by StringUtil.getString, while Glide loads
            // the raw image_url string taken again from the JSON.
            String image_url = StringUtil.getString(jsonObject.getString("image_url"), "null", "");
            if (!TextUtils.isEmpty(image_url)) {
                holder.shareFromPic.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(jsonObject.getString("image_url"))
                        .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                        .into(holder.shareFromPic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // analyseType 1 replaces the content text set earlier with ShareType.getShareName(6) and
        // uses the analysis title and tips. Any other value keeps the content and uses the cloud
        // title and tips. Example: analyseType 1 with an empty num shows the analysis title as the
        // type line; a non-empty num is shown as it stands in either case.
        if(analyseType == 1){
            holder.shareFromText.setText(ShareType.getShareName(6));

            if (TextUtils.isEmpty(num)) {
                holder.shareFromType.setText(mContext.getResources().getText(R.string.analyse_share_title));
            } else {
                holder.shareFromType.setText(num);

            }
            holder.shareFromTip1.setText(mContext.getResources().getText(R.string.analyse_share_tip1));
            holder.shareFromTip2.setText(mContext.getResources().getText(R.string.analyse_share_tip2));

        }else {
            if (TextUtils.isEmpty(num)) {
                holder.shareFromType.setText(mContext.getResources().getText(R.string.cloud_share_title));
            } else {
                holder.shareFromType.setText(num);

            }
            holder.shareFromTip1.setText(mContext.getResources().getText(R.string.cloud_share_tip1));
            holder.shareFromTip2.setText(mContext.getResources().getText(R.string.cloud_share_tip2));
        }

        // Cloud footer: 1 shows the see button, 2 or 3 the cloud-cancelled text, and every other
        // value the read and receive buttons, since there is no state-4 branch.
        if (tm.getIsSaveShare() == 1) {
            holder.shareFromReadButton.setVisibility(View.GONE);
            holder.shareFromReceiveButton.setVisibility(View.GONE);
            holder.shareFromSeeButton.setVisibility(View.VISIBLE);
            holder.shareFromCancelText.setVisibility(View.GONE);
            holder.shareFromStateIcon.setVisibility(View.GONE);
            holder.shareFromStateText.setVisibility(View.VISIBLE);
            holder.shareFromStateText.setText("已下载");
            holder.shareFromStateText.setTextColor(Color.parseColor("#333333"));
        } else if (tm.getIsSaveShare() == 2 || tm.getIsSaveShare() == 3) {
            holder.shareFromReadButton.setVisibility(View.GONE);
            holder.shareFromReceiveButton.setVisibility(View.GONE);
            holder.shareFromSeeButton.setVisibility(View.GONE);
            holder.shareFromCancelText.setVisibility(View.VISIBLE);
            holder.shareFromCancelText.setText(mContext.getResources().getText(R.string.share_cloud_cancel));
            holder.shareFromStateIcon.setVisibility(View.GONE);
            holder.shareFromStateText.setVisibility(View.VISIBLE);
            holder.shareFromStateText.setText("已取消\n/删除");
            holder.shareFromStateText.setTextColor(Color.parseColor("#8A8A8A"));
        } else {
            holder.shareFromReadButton.setVisibility(View.VISIBLE);
            holder.shareFromReceiveButton.setVisibility(View.VISIBLE);
            holder.shareFromSeeButton.setVisibility(View.GONE);
            holder.shareFromCancelText.setVisibility(View.GONE);
            holder.shareFromStateIcon.setVisibility(View.VISIBLE);
            holder.shareFromStateText.setVisibility(View.GONE);
        }
        // Both locals are copied for capture. finalAnalyseType keeps the parsed type, or 0 if
        // parsing failed.
        String finalShareId = shareId;
        int finalAnalyseType = analyseType;
        // The state icon and the receive button both call onCloudAcceptClick with the JSON id, the
        // message id, the share id and analyseType.
        holder.shareFromStateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onCloudAcceptClick(finalShareId, tm.getId(), tm.getShareId(),finalAnalyseType);//接收
                }
            }
        });
        holder.shareFromReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onCloudPreviewClick(finalShareId, tm.getId(), tm.getShareId(),finalAnalyseType);//预览
                }
            }
        });
        // See uses the message's accepted-share id instead of the JSON id that accept and preview
        // receive.
        holder.shareFromSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onCloudSeeClick(tm.getShareAcceptedId(), tm.getId(),finalAnalyseType);//去查看
                }
            }
        });

        holder.shareFromReceiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onCloudAcceptClick(finalShareId, tm.getId(), tm.getShareId(),finalAnalyseType);//接收
                }
            }
        });
        holder.shareFromAvatar.setOnClickListener(new View.OnClickListener() {//查看个人信息
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.showPersonDetail(0, tm.getUserid());
                }
            }
        });
        // Body taps: 0 opens the preview, 1 opens the accepted result by its accepted-share id, 2
        // shows the cloud-cancelled toast, and any other value does nothing.
        holder.shareFromBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    if (tm.getIsSaveShare() == 0) {//预览
                        mOnItemClickListener.onCloudPreviewClick(finalShareId, tm.getId(), tm.getShareId(),finalAnalyseType);//预览
                    } else if (tm.getIsSaveShare() == 1) {//已接收
                        mOnItemClickListener.onCloudSeeClick(tm.getShareAcceptedId(), tm.getId(),finalAnalyseType);//去查看
                    } else if (tm.getIsSaveShare() == 2) {
                        ToastUtil.showMsg(mContext, mContext.getResources().getText(R.string.share_cloud_cancel).toString());
                    }
                }
            }
        });
    }

    //显示云寻to
    private void cloudTo(ChatMessage tm, ChatItemViewHolder holder) {
        holder.layoutShareTo.setVisibility(View.VISIBLE);

        // Tips shown and location and user rows hidden, matching the From cloud card.
        holder.shareToTip1.setVisibility(View.VISIBLE);
        holder.shareToTip2.setVisibility(View.VISIBLE);
        holder.shareToLocRow.setVisibility(View.GONE);
        holder.shareToUserRow.setVisibility(View.GONE);
        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def))
                .into(holder.shareToAvatar);
        holder.shareToText.setText(tm.getContent());
        if (tm.isShowTime()) {
            holder.shareToTime.setVisibility(View.VISIBLE);
            holder.shareToTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.shareToTime.setVisibility(View.GONE);
        }
        // The cloud icon stays unless the JSON gives a non-empty image URL.
        holder.shareToPic.setImageResource(R.drawable.icon_cloud_query);
        int analyseType = 0;
        String shareId = null;
        String num = null;
        String extra = tm.getShareJson();
        // Every key is read with getString, so a missing num, id, analyseType or requestTime ends
        // parsing with analyseType still 0.
        try {
            JSONObject jsonObject = new JSONObject(extra);
            num = StringUtil.getString(jsonObject.getString("num"), "null", "");
            shareId = StringUtil.getString(jsonObject.getString("id"), "null", "");
            analyseType = StringUtil.getInt(jsonObject.getString("analyseType"), 0);
            StringUtil.getString(jsonObject.getString("requestTime"), "null", "");
            String image_url = StringUtil.getString(jsonObject.getString("image_url"), "null", "");
            if (!TextUtils.isEmpty(image_url)) {
                holder.shareToPic.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(jsonObject.getString("image_url"))
                        .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                        .into(holder.shareToPic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same switch as cloudFrom: 1 uses the analysis name, title and tips; anything else uses
        // the cloud title and tips, with num preferred as the type line when present.
        if(analyseType == 1){
            holder.shareToText.setText(ShareType.getShareName(6));

            if (TextUtils.isEmpty(num)) {
                holder.shareToType.setText(mContext.getResources().getText(R.string.analyse_share_title));
            } else {
                holder.shareToType.setText(num);

            }
            holder.shareToTip1.setText(mContext.getResources().getText(R.string.analyse_share_tip1));
            holder.shareToTip2.setText(mContext.getResources().getText(R.string.analyse_share_tip2));

        }else {
            if (TextUtils.isEmpty(num)) {
                holder.shareToType.setText(mContext.getResources().getText(R.string.cloud_share_title));
            } else {
                holder.shareToType.setText(num);

            }
            holder.shareToTip1.setText(mContext.getResources().getText(R.string.cloud_share_tip1));
            holder.shareToTip2.setText(mContext.getResources().getText(R.string.cloud_share_tip2));
        }
        String finalShareId1 = shareId;
        int finalAnalyseType = analyseType;
        // The see button and the body call onCloudSeeMyShareClick with the state read at tap time;
        // unlike task and snapshot shares, no session id is passed.
        holder.shareToSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onCloudSeeMyShareClick(finalShareId1, tm.getIsSaveShare(), tm.getId(), tm.getShareId(),finalAnalyseType);
                }
            }
        });
        // Only state 2 hides the cancel button.
        if (tm.getIsSaveShare() == 2) {
            holder.shareToCancelButton.setVisibility(View.GONE);
        } else {
            holder.shareToCancelButton.setVisibility(View.VISIBLE);
        }

        // Cancelling a cloud share passes only the message id and share id; the JSON id and
        // analyseType are not sent.
        holder.shareToCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onCancelShareCloudClick(tm.getId(), tm.getShareId());
                }
            }
        });
        holder.shareToAvatar.setOnClickListener(new View.OnClickListener() {//查看个人信息
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.showPersonDetail(1, tm.getUserid());
                }
            }
        });
        holder.shareToBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onCloudSeeMyShareClick(finalShareId1, tm.getIsSaveShare(), tm.getId(), tm.getShareId(),finalAnalyseType);
                }
            }
        });
    }

    //显示文本from
    private void textFrom(final ChatMessage tm, ChatItemViewHolder holder) {
        holder.layoutTextFrom.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.avatarFromText);
        // The message content is shown as it is, with no JSON parsing, so any message that reaches
        // the fallback branch shows its raw content here.
        holder.textFromContent.setText(tm.getContent());
        if (tm.isShowTime()) {
            holder.textFromTime.setVisibility(View.VISIBLE);
            holder.textFromTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.textFromTime.setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.textFromName.setVisibility(View.INVISIBLE);
        } else {
            holder.textFromName.setVisibility(View.VISIBLE);
            holder.textFromName.setText(tm.getUsername());
        }
        holder.avatarFromText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.showPersonDetail(0, tm.getUserid());
                }
            }
        });
        // A long press copies the message text to the system clipboard as plain text with no
        // label. Returning true consumes the press once copied. If the clipboard service is
        // unavailable it returns false and the event goes on to other handlers.
        holder.textFromContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (null != cmb) {
                    ClipData clipData = ClipData.newPlainText(null, tm.getContent());
                    cmb.setPrimaryClip(clipData);
                    ToastUtil.showMsg(mContext, "已复制到粘贴板");
                    return true;
                }
                return false;
            }
        });
    }

    //显示文本to
    private void textTo(ChatMessage tm, ChatItemViewHolder holder) {
        holder.layoutTextTo.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def))
                .into(holder.avatarToText);
        holder.textToContent.setText(tm.getContent());
        if (tm.isShowTime()) {
            holder.textToTime.setVisibility(View.VISIBLE);
            holder.textToTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.textToTime.setVisibility(View.GONE);
        }
        // Same copy-on-long-press behaviour as the From bubble, returning false only when no
        // clipboard service is available.
        holder.textToContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (null != cmb) {
                    ClipData clipData = ClipData.newPlainText(null, tm.getContent());
                    cmb.setPrimaryClip(clipData);
                    ToastUtil.showMsg(mContext, "已复制到粘贴板");
                    return true;
                }
                return false;
            }
        });
        holder.avatarToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.showPersonDetail(1, tm.getUserid());
                }
            }
        });
    }

    /**
     * Turns a clip length in seconds into a bubble width in pixels: a 50 dp base plus a share of a
     * 100 dp span that grows linearly up to MaxTime seconds. The span is divided by MaxTime in
     * integer arithmetic before multiplying. Example, with dip2px giving 300 for 100 dp and 150
     * for 50 dp: 300 / 20 = 15, so a 4-second clip is 150 + 60 = 210 px, a 20-second clip 450 px,
     * and longer clips stay at 450 px.
     */
    private int getAudioLength(long time) {
        int maxWidth = DensityUtil.dip2px(mContext, 100);
        if (time > MaxTime) {
            return maxWidth + DensityUtil.dip2px(mContext, 50);
        } else {
            return DensityUtil.dip2px(mContext, 50) + (int) (maxWidth / MaxTime * time);
        }
    }

    //显示语音to
    private void audioTo(final ChatMessage tm, final ChatItemViewHolder holder) {
        holder.layoutAudioTo.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def))
                .into(holder.audioToAvatar);
        if (tm.isShowTime()) {
            holder.audioToTime.setVisibility(View.VISIBLE);
            holder.audioToTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.audioToTime.setVisibility(View.GONE);
        }
        // The stored length is in milliseconds and integer division drops the fraction. 3999 ms
        // shows as 3, and anything under 1000 ms gives 0, which is raised to 1 next.
        int leng = Long.valueOf(tm.getTimeLength() / 1000).intValue();
        if (leng == 0) {
            leng = 1;//最短设置为1秒
        }
        // New layout params replace the bubble's size on every bind, so a recycled row takes this
        // clip's width. The height is fixed at 35 dp.
        LinearLayout.LayoutParams lp_bu = new LinearLayout.LayoutParams(getAudioLength(leng), DensityUtil.dip2px(mContext, 35));
        lp_bu.setMargins(DensityUtil.dip2px(mContext, 10), 0, 0, 0);
        holder.audioToBubble.setLayoutParams(lp_bu);
        // The double-prime sign follows the seconds, so a 3-second clip reads 3″.
        holder.audioToLength.setText(leng + "\u2033");
        holder.audioToAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.showPersonDetail(1, tm.getUserid());
                }
            }
        });
        // The cast needs the wave ImageView's drawable to be an AnimationDrawable. The drawable
        // belongs to the row's view, not the message, so the listener below captures whatever
        // animation this recycled row carries.
        final AnimationDrawable animationDrawable = (AnimationDrawable) holder.audioToWave.getDrawable();

        // On rebind, a running wave is reset to its first frame and stopped unless a clip is
        // playing and this message is the one marked started. This is how the notifyDataSetChanged
        // calls in playAudio clear the wave from the row that played before.
        if (!isPlay || !tm.isStart()) {
            if (animationDrawable.isRunning()) {
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
            }
        }
        // The To bubble goes straight to playAudio; no read state is recorded on this side.
        holder.audioToBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(tm, animationDrawable);
            }
        });

    }

    //显示语音from
    private void audioFrom(final ChatMessage tm, final ChatItemViewHolder holder) {
        holder.layoutAudioFrom.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.audioFromAvatar);
        if (tm.isShowTime()) {
            holder.audioFromTime.setVisibility(View.VISIBLE);
            holder.audioFromTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.audioFromTime.setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.audioFromName.setVisibility(View.INVISIBLE);
        } else {
            holder.audioFromName.setVisibility(View.VISIBLE);
            holder.audioFromName.setText(tm.getUsername());
        }
        // The read-state label shows only when getIsRead returns 2; every other value hides it.
        if (tm.getIsRead() == 2) {
            holder.audioFromReadState.setVisibility(View.VISIBLE);
        } else {
            holder.audioFromReadState.setVisibility(View.GONE);
        }
        int length = 0;
        // Same millisecond-to-second conversion as audioTo, with zero raised to one second.
        length = Long.valueOf(tm.getTimeLength() / 1000).intValue();//秒
        if (length == 0) {
            length = 1;//最短设置为1秒
        }
        // Width comes from getAudioLength and height is fixed at 35 dp. Unlike audioTo, no margin
        // is set.
        LinearLayout.LayoutParams lp_bu = new LinearLayout.LayoutParams(getAudioLength(length), DensityUtil.dip2px(mContext, 35));
        holder.audioFromBubble.setLayoutParams(lp_bu);
        holder.audioFromLength.setText(length + "\u2033");
        holder.audioFromAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.showPersonDetail(0, tm.getUserid());
                }
            }
        });
        final AnimationDrawable animationDrawable = (AnimationDrawable) holder.audioFromWave.getDrawable();
        // Same rebind rule as audioTo: only the message marked started keeps its wave running
        // while a clip plays.
        if (!isPlay || !tm.isStart()) {
            if (animationDrawable.isRunning()) {
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
            }
        }
        // On tap, a message not yet marked 1 is first marked read in the chat database. Only a
        // successful write sets the in-memory flag, and a failed write shows the error buffer's
        // text in a centred toast. Playback starts either way.
        holder.audioFromBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tm.getIsRead() != 1) {
                    ChatDbManager dbManager = ChatDbManager.getInstance(mContext.getApplicationContext());
                    if (dbManager.updateIsReadToDb(tm.getId(), strErr)) {
                        tm.setIsRead(1);
                    }else {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    }
                }
                playAudio(tm, animationDrawable);
            }
        });
    }

    //播放音频
    private void playAudio(final ChatMessage tm, final AnimationDrawable animationDrawable) {
        boolean prePlay = true;
        // The same-object test turns a second tap on the playing message into a stop. Example: tap
        // A while nothing plays and A starts, with playMedia = A. Tap A again and it stops, with
        // isPlay false. Tap B while A plays and the test fails for B, so B starts and A's wave is
        // cleared when the rows rebind.
        if (isPlay && null != playMedia && playMedia == tm) {
            prePlay = false;//可能是播放/暂停
            tm.setStart(false);//如果播放上条消息时关闭当前消息，则显示当前消息时直接关闭
            if (animationDrawable != null) {//关闭按钮动画
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
            }
            AudioPlayer.stop();
            // Rebinding the visible rows lets the voice binders stop any wave still running for a
            // message that is no longer started.
            notifyDataSetChanged();
            isPlay = false;
        }

        // Runs for a first tap, or for a tap on a different message from the one playing; a stop
        // tap skips it.
        if (prePlay) {//只有播放
            if (animationDrawable != null) {//关闭按钮动画
                animationDrawable.selectDrawable(0);
                animationDrawable.stop();
            }

            //其他消息暂时设置false
            for (ChatMessage bean : chatList) {
                if (bean == tm) {//只有一个设置为true
                    bean.setStart(true);
                } else {
                    bean.setStart(false);
                }
            }
            // Stopping first means only one clip plays at a time when switching from another
            // message.
            AudioPlayer.stop();
            notifyDataSetChanged();
            // The wave starts before the file is found or downloaded, so it also runs while a
            // download is in progress.
            animationDrawable.start();//开启动画
            // isPlay and playMedia are set before any download begins, so the download callbacks
            // can tell whether the user has since stopped this clip or started another.
            isPlay = true;
            playMedia = tm;
            // A local file is used only if its path is non-empty, is not the literal null, exists
            // on disk, and its MD5 from FileUtil.getMD5Three equals the message's stored file MD5.
            // Any failed check sends the clip to the download branch.
            if (!TextUtils.isEmpty(tm.getLocalPath())
                    && !"null".equals(tm.getLocalPath())
                    && (new File(tm.getLocalPath())).exists()
                    && FileUtil.getMD5Three(tm.getLocalPath()).equals(tm.getFileMD5())){
                //播放
                AudioPlayer.play(tm.getLocalPath(), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (animationDrawable != null) {
                            animationDrawable.selectDrawable(0);
                            animationDrawable.stop();
                            isPlay = false;
                            tm.setStart(false);
                        }
                    }
                });

            } else {
                //把音频文件下载到本地再播放
                Observable
                        .just(1)
                        .map(new Function<Integer, File>() {
                            @Override
                            public File apply(Integer integer) throws Exception {
                                // The audio folder under the chat database directory is created
                                // when missing, and mkdirs also creates any missing parent
                                // folders.
                                File video = new File(SurveyApp.CHAT_DB_DIR_PATH + File.separator + "audio" + File.separator);
                                if (!video.exists()) {
                                    video.mkdirs();
                                }
                                // The file is named after the message id with an .mp3 suffix, so a
                                // repeat download for the same message targets the same path.
                                File picFile = new File(SurveyApp.CHAT_DB_DIR_PATH + File.separator + "audio" + File.separator + tm.getId() + ".mp3");
                                // createNewFile returns false without throwing when the file
                                // already exists, so an earlier partial or stale file is simply
                                // reused as the download target.
                                picFile.createNewFile();
                                // Source URL, destination file and error buffer are handed to the
                                // app's survey logic. On failure the mapper throws with the reason
                                // held in strErr.
                                if (((SurveyApp) mContext.getApplicationContext()).getSurveyLogic().downloadSamllFile(picFile, strErr, tm.getImageUrl())) {
                                    return picFile;
                                } else {
                                    // Throwing here sends the failure to the error consumer below,
                                    // with the error buffer's text as the message.
                                    throw new Exception(strErr.toString());
                                }
                            }
                        })
                        .compose(RxJavaUtil.<File>transformerToMain())
                        .subscribe(new Consumer<File>() {
                            @Override
                            public void accept(File file) throws Exception {
                                // The in-memory local path is set before the database write, so
                                // the message points at the file even when the write fails.
                                tm.setLocalPath(file.getAbsolutePath());
                                //修改数据库中的localpath字段
                                if (!ChatDbManager.getInstance(mContext).updateMessageLocalPath(tm, strErr)) {
                                    Toast.makeText(mContext, "本地路径写入失败！", Toast.LENGTH_SHORT).show();
                                } else if (isPlay && playMedia == tm) {
                                    //播放
                                    AudioPlayer.play(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            if (animationDrawable != null) {
                                                animationDrawable.selectDrawable(0);
                                                animationDrawable.stop();
                                                isPlay = false;
                                                tm.setStart(false);
                                            }
                                        }
                                    });
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Any failure in download or mapping ends up here as a toast with
                                // the throwable's message. The wave started above is stopped if
                                // this message is still the one playing.
                                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                if (isPlay && playMedia == tm) {
                                    animationDrawable.selectDrawable(0);
                                    animationDrawable.stop();
                                    isPlay = false;
                                    tm.setStart(false);
                                }
                            }
                        });
            }
        }

    }

    /**
     * Shows the loading placeholder for custom content types 101–103 in the To picture layout: the
     * rotate_loading2 drawable, driven by an ObjectAnimator on the image level. Type 103 also
     * shrinks the image to a 40 dp square.
     */
    private void mediaTo(ViewGroup parent, final ChatMessage tm, final ChatItemViewHolder holder) {
        holder.layoutPicTo.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def))
                .into(holder.picToAvatar);
        if (tm.getMsgContentType() == 103) {
            ViewGroup.LayoutParams layoutParams = holder.picToImage.getLayoutParams();
            // Both dimensions are written into the existing params object, and setLayoutParams
            // then applies the new size to the view.
            layoutParams.height = layoutParams.width = DensityUtil.dip2px(parent.getContext(),40);
            holder.picToImage.setLayoutParams(layoutParams);
        }
        // The holder keeps its animator so a rebind cancels the previous endless animation before
        // starting another on the same ImageView. Without this, each rebind would add one more
        // running animator.
        if (holder.picToAnimator != null) {
            holder.picToAnimator.cancel();
        }
        // Animates ImageLevel from 0 to 10000, the full level range of Android drawables, every
        // 1500 ms without end. A drawable that follows its level, such as a rotate drawable,
        // passes through its whole range each cycle.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(holder.picToImage, "ImageLevel", 0, 10000);
        holder.picToAnimator = objectAnimator;
        objectAnimator.setDuration(1500);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();

        int imageId = R.drawable.rotate_loading2;

        // A 0 ms cross-fade swaps the previous picture out at once, so a recycled row does not
        // fade from its old image.
        Glide.with(mContext)
                .load(imageId)
                .transition(DrawableTransitionOptions.<Drawable>withCrossFade(0))
                .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                .into(holder.picToImage);

        if (tm.isShowTime()) {
            holder.picToTime.setVisibility(View.VISIBLE);
            holder.picToTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.picToTime.setVisibility(View.GONE);
        }

        // The avatar here reports an empty user id together with 1, not the message's user id.
        holder.picToAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.showPersonDetail(1, "");
                }
            }
        });
    }

    /**
     * Same loading placeholder as mediaTo, in the From picture layout, with the sender name shown
     * unless mode is 1.
     */
    private void mediaFrom(ViewGroup parent, final ChatMessage tm, final ChatItemViewHolder holder) {
        holder.layoutPicFrom.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.picFromAvatar);
        if (tm.getMsgContentType() == 103) {
            ViewGroup.LayoutParams layoutParams = holder.picFromImage.getLayoutParams();
            layoutParams.height = layoutParams.width = DensityUtil.dip2px(parent.getContext(),40);
            holder.picFromImage.setLayoutParams(layoutParams);
        }
        // Cancels the animator this row started on an earlier bind before starting a new one.
        if (holder.picFromAnimator != null) {
            holder.picFromAnimator.cancel();
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(holder.picFromImage, "ImageLevel", 0, 10000);
        holder.picFromAnimator = objectAnimator;
        objectAnimator.setDuration(1500);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();
        int imageId = R.drawable.rotate_loading2;

        Glide.with(mContext)
                .load(imageId)
                .transition(DrawableTransitionOptions.<Drawable>withCrossFade(0))
                .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                .into(holder.picFromImage);

        if (tm.isShowTime()) {
            holder.picFromTime.setVisibility(View.VISIBLE);
            holder.picFromTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.picFromTime.setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.picFromName.setVisibility(View.INVISIBLE);
        } else {
            holder.picFromName.setVisibility(View.VISIBLE);
            holder.picFromName.setText(tm.getUsername());
        }

        // The avatar tap sends 0 and an empty user id.
        holder.picFromAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.showPersonDetail(0, "");
                }
            }
        });

    }

    //显示图片to
    private void imageTo(ViewGroup parent, final ChatMessage tm, final ChatItemViewHolder holder) {
        holder.layoutPicTo.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def))
                .into(holder.picToAvatar);
        // The loader animator is reset on every bind so only one runs on this ImageView.
        if (holder.picToAnimator != null) {
            holder.picToAnimator.cancel();
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(holder.picToImage, "ImageLevel", 0, 10000);
        holder.picToAnimator = objectAnimator;
        objectAnimator.setDuration(1500);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();

        // A stored ratio of 0 leaves the current size untouched, which also avoids dividing by
        // zero. A ratio up to 1 gets a 100 dp width and a larger one 140 dp, and the height is the
        // width divided by the ratio. Example: ratio 2 gives 140 by 70 dp; ratio 0.5 gives 100 by
        // 200 dp.
        if (tm.getWidthHeight() != 0) {
            ViewGroup.LayoutParams layoutParams = holder.picToImage.getLayoutParams();
            layoutParams.width = DensityUtil.dip2px(parent.getContext(), (tm.getWidthHeight() <= 1) ? 100 : 140);
            layoutParams.height = (int) (layoutParams.width / tm.getWidthHeight());
            holder.picToImage.setLayoutParams(layoutParams);
        }
        String picUrl = tm.getImageUrl();
        // The local path replaces the URL only when it passes the four checks playAudio also uses:
        // non-empty, not the literal null, existing on disk, and a matching MD5.
        if (!TextUtils.isEmpty(tm.getLocalPath())
                && !"null".equals(tm.getLocalPath())
                && (new File(tm.getLocalPath())).exists()
                && FileUtil.getMD5Three(tm.getLocalPath()).equals(tm.getFileMD5())) {
            picUrl = tm.getLocalPath();
        }
        int imageId = R.drawable.rotate_loading2;

        // thumbnail(0.1f) has Glide show a tenth-size version first. The second apply() adds the
        // error image to the centre-crop and placeholder options of the first.
        Glide.with(mContext)
                .load(picUrl)
                .apply(new RequestOptions().centerCrop().placeholder(imageId))
                .transition(DrawableTransitionOptions.<Drawable>withCrossFade(100))
                .thumbnail(0.1f)
                .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                .into(holder.picToImage);

        if (tm.isShowTime()) {
            holder.picToTime.setVisibility(View.VISIBLE);
            holder.picToTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.picToTime.setVisibility(View.GONE);
        }

        holder.picToAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.showPersonDetail(1, tm.getUserid());
                }
            }
        });
        holder.picToImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onPicClick(tm.getId());
                }
            }
        });
    }

    //显示图片from
    private void imageFrom(ViewGroup parent, final ChatMessage tm, final ChatItemViewHolder holder) {
        holder.layoutPicFrom.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.picFromAvatar);
        if (holder.picFromAnimator != null) {
            holder.picFromAnimator.cancel();
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(holder.picFromImage, "ImageLevel", 0, 10000);
        holder.picFromAnimator = objectAnimator;
        objectAnimator.setDuration(1500);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();

        // Same sizing rule as imageTo: 100 dp wide for ratios up to 1, 140 dp above, with height
        // equal to width divided by the ratio, and no change when the ratio is 0.
        if (tm.getWidthHeight() != 0) {
            ViewGroup.LayoutParams layoutParams = holder.picFromImage.getLayoutParams();
            layoutParams.width = DensityUtil.dip2px(parent.getContext(), (tm.getWidthHeight() <= 1) ? 100 : 140);
            layoutParams.height = (int) (layoutParams.width / tm.getWidthHeight());
            holder.picFromImage.setLayoutParams(layoutParams);
        }
        // The remote image URL is the default source; a verified local file takes its place.
        String picUrl = tm.getImageUrl();
        if (!TextUtils.isEmpty(tm.getLocalPath())
                && !"null".equals(tm.getLocalPath())
                && (new File(tm.getLocalPath())).exists()
                && FileUtil.getMD5Three(tm.getLocalPath()).equals(tm.getFileMD5())) {
            picUrl = tm.getLocalPath();
        }
        int imageId = R.drawable.rotate_loading2;

        Glide.with(mContext)
                .load(picUrl)
                .apply(new RequestOptions().centerCrop().placeholder(imageId))
                .transition(DrawableTransitionOptions.<Drawable>withCrossFade(100))
                .thumbnail(0.1f)
                .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                .into(holder.picFromImage);

        if (tm.isShowTime()) {
            holder.picFromTime.setVisibility(View.VISIBLE);
            holder.picFromTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.picFromTime.setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.picFromName.setVisibility(View.INVISIBLE);
        } else {
            holder.picFromName.setVisibility(View.VISIBLE);
            holder.picFromName.setText(tm.getUsername());
        }

        holder.picFromAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.showPersonDetail(0, tm.getUserid());
                }
            }
        });
        holder.picFromImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onPicClick(tm.getId());
                }
            }
        });
    }

    //显示视频to
    private void videoTo(ViewGroup parent, final ChatMessage tm, final ChatItemViewHolder holder) {
        holder.layoutVideoTo.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.drawable.icon_person_def).error(R.drawable.icon_person_def))
                .into(holder.videoToAvatar);
        if (holder.videoToAnimator != null) {
            holder.videoToAnimator.cancel();
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(holder.videoToThumb, "ImageLevel", 0, 10000);
        holder.videoToAnimator = objectAnimator;
        objectAnimator.setDuration(1500);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();

        if (tm.getWidthHeight() != 0) {
            // Layout params take their type from a view's parent, so this cast needs the video
            // container to sit inside a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.videoToParent.getLayoutParams();
            layoutParams.width = DensityUtil.dip2px(parent.getContext(), (tm.getWidthHeight() <= 1) ? 100 : 140);
            layoutParams.height = (int) (layoutParams.width / tm.getWidthHeight());
            holder.videoToParent.setLayoutParams(layoutParams);
        }
        String picUrl = tm.getImageUrl();
        if (!TextUtils.isEmpty(tm.getLocalPath())
                && !"null".equals(tm.getLocalPath())
                && (new File(tm.getLocalPath())).exists()
                && FileUtil.getMD5Three(tm.getLocalPath()).equals(tm.getFileMD5())) {
            picUrl = tm.getLocalPath();
        }

        int imageId = R.drawable.rotate_loading2;

        // The thumbnail loads with the rotating placeholder, a tenth-size preview and the error
        // image on failure, as image messages do.
        Glide.with(mContext)
                .load(picUrl)
                .apply(new RequestOptions().centerCrop().placeholder(imageId))
                .transition(DrawableTransitionOptions.<Drawable>withCrossFade(100))
                .thumbnail(0.1f)
                .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                .into(holder.videoToThumb);

        if (tm.isShowTime()) {
            holder.videoToTime.setVisibility(View.VISIBLE);
            holder.videoToTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.videoToTime.setVisibility(View.GONE);
        }

        holder.videoToAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.showPersonDetail(1, tm.getUserid());
                }
            }
        });
        holder.videoToThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onPicClick(tm.getId());
                }
            }
        });
    }

    //显示视频from
    private void videoFrom(ViewGroup parent, final ChatMessage tm, final ChatItemViewHolder holder) {
        holder.layoutVideoFrom.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.videoFromAvatar);
        if (holder.videoFromAnimator != null) {
            holder.videoFromAnimator.cancel();
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(holder.videoFromThumb, "ImageLevel", 0, 10000);
        holder.videoFromAnimator = objectAnimator;
        objectAnimator.setDuration(1500);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();

        // Sizes the container from the ratio as videoTo does; a 0 ratio keeps the current size.
        if (tm.getWidthHeight() != 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.videoFromParent.getLayoutParams();
            layoutParams.width = DensityUtil.dip2px(parent.getContext(), (tm.getWidthHeight() <= 1) ? 100 : 140);
            layoutParams.height = (int) (layoutParams.width / tm.getWidthHeight());
            holder.videoFromParent.setLayoutParams(layoutParams);
        }
        String picUrl = tm.getImageUrl();
        if (!TextUtils.isEmpty(tm.getLocalPath())
                && !"null".equals(tm.getLocalPath())
                && (new File(tm.getLocalPath())).exists()
                && FileUtil.getMD5Three(tm.getLocalPath()).equals(tm.getFileMD5())) {
            picUrl = tm.getLocalPath();
        }

        int imageId = R.drawable.rotate_loading2;

        Glide.with(mContext)
                .load(picUrl)
                .apply(new RequestOptions().centerCrop().placeholder(imageId))
                .transition(DrawableTransitionOptions.<Drawable>withCrossFade(100))
                .thumbnail(0.1f)
                .apply(new RequestOptions().centerCrop().error(R.drawable.error_pic))
                .into(holder.videoFromThumb);

        if (tm.isShowTime()) {
            holder.videoFromTime.setVisibility(View.VISIBLE);
            holder.videoFromTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.videoFromTime.setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.videoFromName.setVisibility(View.INVISIBLE);
        } else {
            holder.videoFromName.setVisibility(View.VISIBLE);
            holder.videoFromName.setText(tm.getUsername());
        }
        holder.videoFromAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.showPersonDetail(0, tm.getUserid());
                }
            }
        });
        holder.videoFromThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onPicClick(tm.getId());
                }
            }
        });
    }

    /**
     * Fills the To notice card from the share JSON: title, content, a top marker when isTop is
     * true, and up to three thumbnails, each a fifth of the screen width. A tap on the body sends
     * the notice id and the message id to onNoticeClick.
     */
    private void noticeTo(ChatMessage tm, ChatItemViewHolder holder) {
        holder.layoutNoticeTo.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.noticeToAvatar);
        // The message content set here is replaced by the JSON content once parsing reaches that
        // line; if parsing fails first, it stays.
        holder.noticeToContent.setText(tm.getContent());
        if (tm.isShowTime()) {
            holder.noticeToTime.setVisibility(View.VISIBLE);
            holder.noticeToTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.noticeToTime.setVisibility(View.GONE);
        }

        // Each thumbnail is a square a fifth of the screen width. If getScreenWidth returns 1080,
        // each side is 216 px.
        int width = DensityUtil.getScreenWidth(mContext) / 5;
        ViewGroup.LayoutParams lp_pic1 = holder.noticeToPic1.getLayoutParams();
        lp_pic1.width = width;
        lp_pic1.height = width;
        holder.noticeToPic1.setLayoutParams(lp_pic1);
        ViewGroup.LayoutParams lp_pic2 = holder.noticeToPic2.getLayoutParams();
        lp_pic2.width = width;
        lp_pic2.height = width;
        holder.noticeToPic2.setLayoutParams(lp_pic2);
        ViewGroup.LayoutParams lp_pic3 = holder.noticeToPic3.getLayoutParams();
        lp_pic3.width = width;
        lp_pic3.height = width;
        holder.noticeToPic3.setLayoutParams(lp_pic3);
        String noticeId = null;
        String extra = tm.getShareJson();
        try {
            JSONObject jsonObject = new JSONObject(extra);
            holder.noticeToTitle.setText(StringUtil.getString(jsonObject.getString("title"), "null", ""));
            holder.noticeToContent.setText(StringUtil.getString(jsonObject.getString("content"), "null", ""));
            // getBoolean throws if isTop is missing or cannot be read as a boolean. That ends
            // parsing before the id and pictures are read, so noticeId stays null.
            if(jsonObject.getBoolean("isTop")){
                holder.noticeToTop.setVisibility(View.VISIBLE);
            }else {
                holder.noticeToTop.setVisibility(View.GONE);
            }
            noticeId = StringUtil.getString(jsonObject.getString("id"), "null", "");

            // getJSONArray throws when list is missing or not an array, which skips all picture
            // handling below.
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            if (jsonArray != null) {
                // The picture count decides how many slots show: 0 hides the row, 1 and 2 show
                // that many, and 3 or more show three, using only the first three entries.
                // Example: a list of five shows entries 0, 1 and 2.
                if (jsonArray.length() == 0) {
                    holder.noticeToPicRow.setVisibility(View.GONE);

                }else if (jsonArray.length() == 1) {
                    holder.noticeToPicRow.setVisibility(View.VISIBLE);
                    holder.noticeToPic1.setVisibility(View.VISIBLE);
                    holder.noticeToPic2.setVisibility(View.GONE);
                    holder.noticeToPic3.setVisibility(View.GONE);

                    // Each entry is read as an object with a serverpath string, which becomes the
                    // Glide source after the optional resize suffix.
                    String serverpath = ((JSONObject) jsonArray.get(0)).getString("serverpath");
                    // The test is a plain substring match anywhere in the path. When it matches, a
                    // resize query with a fixed 100 px height is appended before loading.
                    if(serverpath.contains("obs")){//对象存储生成缩略图
                        serverpath += "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    Glide.with(mContext)
                            .load(serverpath)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.noticeToPic1);
                }else if (jsonArray.length() == 2) {
                    holder.noticeToPicRow.setVisibility(View.VISIBLE);
                    holder.noticeToPic1.setVisibility(View.VISIBLE);
                    holder.noticeToPic2.setVisibility(View.VISIBLE);
                    holder.noticeToPic3.setVisibility(View.GONE);

                    String serverpath1 = ((JSONObject) jsonArray.get(0)).getString("serverpath");
                    if(serverpath1.contains("obs")){//对象存储生成缩略图
                        serverpath1 += "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    String serverpath2 = ((JSONObject) jsonArray.get(1)).getString("serverpath");
                    if(serverpath2.contains("obs")){//对象存储生成缩略图
                        serverpath2 += "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    Glide.with(mContext)
                            .load(serverpath1)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.noticeToPic1);
                    Glide.with(mContext)
                            .load(serverpath2)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.noticeToPic2);
                }else {
                    holder.noticeToPicRow.setVisibility(View.VISIBLE);
                    holder.noticeToPic1.setVisibility(View.VISIBLE);
                    holder.noticeToPic2.setVisibility(View.VISIBLE);
                    holder.noticeToPic3.setVisibility(View.VISIBLE);

                    String serverpath1 = ((JSONObject) jsonArray.get(0)).getString("serverpath");
                    if(serverpath1.contains("obs")){//对象存储生成缩略图
                        serverpath1 += "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    String serverpath2 = ((JSONObject) jsonArray.get(1)).getString("serverpath");
                    if(serverpath2.contains("obs")){//对象存储生成缩略图
                        serverpath2 += "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    String serverpath3 = ((JSONObject) jsonArray.get(2)).getString("serverpath");
                    if(serverpath3.contains("obs")){//对象存储生成缩略图
                        serverpath3 += "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    Glide.with(mContext)
                            .load(serverpath1)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.noticeToPic1);
                    Glide.with(mContext)
                            .load(serverpath2)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.noticeToPic2);
                    Glide.with(mContext)
                            .load(serverpath3)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.noticeToPic3);
                }
            }else {
                holder.noticeToPicRow.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when parsing stopped before id was read, and onNoticeClick then receives null.
        String finalNoticeId = noticeId;
        holder.noticeToBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onNoticeClick(finalNoticeId, tm.getId());
                }
            }
        });
    }

    /**
     * Fills the From notice card the same way as noticeTo and adds the sender name. In mode 1 the
     * name is removed with GONE rather than INVISIBLE, so the card moves up into its space.
     */
    private void noticeFrom(ChatMessage tm, ChatItemViewHolder holder) {
        holder.layoutNoticeFrom.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(tm.getIconUrl())
                .apply(new RequestOptions().placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                .into(holder.noticeFromAvatar);
        holder.noticeFromContent.setText(tm.getContent());
        if (tm.isShowTime()) {
            holder.noticeFromTime.setVisibility(View.VISIBLE);
            holder.noticeFromTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.noticeFromTime.setVisibility(View.GONE);
        }
        if (type == 1) {
            holder.noticeFromName.setVisibility(View.GONE);
        } else {
            holder.noticeFromName.setVisibility(View.VISIBLE);
            holder.noticeFromName.setText(tm.getUsername());
        }

        // Same sizing as the To notice: square thumbnails a fifth of the screen width.
        int width = DensityUtil.getScreenWidth(mContext) / 5;

        ViewGroup.LayoutParams lp_pic1 = holder.noticeFromPic1.getLayoutParams();
        lp_pic1.width = width;
        lp_pic1.height = width;
        holder.noticeFromPic1.setLayoutParams(lp_pic1);
        ViewGroup.LayoutParams lp_pic2 = holder.noticeFromPic2.getLayoutParams();
        lp_pic2.width = width;
        lp_pic2.height = width;
        holder.noticeFromPic2.setLayoutParams(lp_pic2);
        ViewGroup.LayoutParams lp_pic3 = holder.noticeFromPic3.getLayoutParams();
        lp_pic3.width = width;
        lp_pic3.height = width;
        holder.noticeFromPic3.setLayoutParams(lp_pic3);
        String noticeId = null;
        String extra = tm.getShareJson();
        try {
            JSONObject jsonObject = new JSONObject(extra);
            holder.noticeFromTitle.setText(StringUtil.getString(jsonObject.getString("title"), "null", ""));
            holder.noticeFromContent.setText(StringUtil.getString(jsonObject.getString("content"), "null", ""));
            // A missing or non-boolean isTop throws here and skips the id and picture parsing that
            // follow.
            if(jsonObject.getBoolean("isTop")){
                holder.noticeFromTop.setVisibility(View.VISIBLE);
            }else {
                holder.noticeFromTop.setVisibility(View.GONE);
            }
            noticeId = StringUtil.getString(jsonObject.getString("id"), "null", "");

            JSONArray jsonArray = jsonObject.getJSONArray("list");

            // Slot rules match noticeTo: none, one, two, or the first three entries.
            if (jsonArray != null) {
                if (jsonArray.length() == 0) {
                    holder.noticeFromPicRow.setVisibility(View.GONE);

                }
                else if (jsonArray.length() == 1) {
                    holder.noticeFromPicRow.setVisibility(View.VISIBLE);
                    holder.noticeFromPic1.setVisibility(View.VISIBLE);
                    holder.noticeFromPic2.setVisibility(View.GONE);
                    holder.noticeFromPic3.setVisibility(View.GONE);

                    String serverpath = ((JSONObject) jsonArray.get(0)).getString("serverpath");
                    if(serverpath.contains("obs")){//对象存储生成缩略图
                        serverpath += "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    Glide.with(mContext)
                            .load(serverpath)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.noticeFromPic1);
                }else if (jsonArray.length() == 2) {
                    holder.noticeFromPicRow.setVisibility(View.VISIBLE);
                    holder.noticeFromPic1.setVisibility(View.VISIBLE);
                    holder.noticeFromPic2.setVisibility(View.VISIBLE);
                    holder.noticeFromPic3.setVisibility(View.GONE);

                    String serverpath1 = ((JSONObject) jsonArray.get(0)).getString("serverpath");
                    if(serverpath1.contains("obs")){//对象存储生成缩略图
                        serverpath1 += "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    String serverpath2 = ((JSONObject) jsonArray.get(1)).getString("serverpath");
                    if(serverpath2.contains("obs")){//对象存储生成缩略图
                        serverpath2 += "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    Glide.with(mContext)
                            .load(serverpath1)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.noticeFromPic1);
                    Glide.with(mContext)
                            .load(serverpath2)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.noticeFromPic2);
                }else {
                    holder.noticeFromPicRow.setVisibility(View.VISIBLE);
                    holder.noticeFromPic1.setVisibility(View.VISIBLE);
                    holder.noticeFromPic2.setVisibility(View.VISIBLE);
                    holder.noticeFromPic3.setVisibility(View.VISIBLE);

                    String serverpath1 = ((JSONObject) jsonArray.get(0)).getString("serverpath");
                    if(serverpath1.contains("obs")){//对象存储生成缩略图
                        serverpath1 += "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    String serverpath2 = ((JSONObject) jsonArray.get(1)).getString("serverpath");
                    if(serverpath2.contains("obs")){//对象存储生成缩略图
                        serverpath2 += "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    String serverpath3 = ((JSONObject) jsonArray.get(2)).getString("serverpath");
                    if(serverpath3.contains("obs")){//对象存储生成缩略图
                        serverpath3 += "?x-image-process=image/resize,m_fixed,h_100";
                    }
                    Glide.with(mContext)
                            .load(serverpath1)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.noticeFromPic1);
                    Glide.with(mContext)
                            .load(serverpath2)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.noticeFromPic2);
                    Glide.with(mContext)
                            .load(serverpath3)
                            .apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic))
                            .into(holder.noticeFromPic3);
                }

            }else {
                holder.noticeFromPicRow.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String finalNoticeId = noticeId;
        // Body taps report the notice id from the JSON, or null, together with the message id.
        holder.noticeFromBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onNoticeClick(finalNoticeId, tm.getId());
                }
            }
        });
    }

    //显示系统消息
    private void sysMsg(ChatMessage tm, ChatItemViewHolder holder) {
        holder.layoutSysMsg.setVisibility(View.VISIBLE);

        holder.sysContent.setText(tm.getContent());
        if (tm.isShowTime()) {
            holder.sysTime.setVisibility(View.VISIBLE);
            holder.sysTime.setText(TimeUtil.getDateToString(tm.getTime(), "MM-dd HH:mm"));
        } else {
            holder.sysTime.setVisibility(View.GONE);
        }

        holder.sysContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (null != cmb) {
                    ClipData clipData = ClipData.newPlainText(null, tm.getContent());
                    cmb.setPrimaryClip(clipData);
                    ToastUtil.showMsg(mContext, "已复制到粘贴板");
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Caches every child view of the combined row layout so binders switch variants without
     * lookups. The four ObjectAnimator fields outlive a single bind, so the next bind of the same
     * row can cancel the loader animation it started.
     */
    private class ChatItemViewHolder {
        LinearLayout layoutTextTo, layoutTextFrom, layoutShareFrom, layoutShareTo, layoutPicFrom,
                layoutPicTo, layoutVideoFrom, layoutVideoTo, layoutAudioFrom, layoutAudioTo
                , layoutSysMsg, layoutNoticeFrom, layoutNoticeTo;
        TextView textFromTime, textFromContent, textFromName, textToTime, textToContent,
                 shareFromTime, shareFromUsername, shareFromText,shareFromHeading,
                shareFromLoc, shareFromType, shareFromTip1, shareFromTip2, shareToTime, shareToText,shareToHeading,
                shareToLoc, shareToType, shareToTip1, shareToTip2, shareFromSeeButton, shareFromReadButton, shareFromReceiveButton,
                shareToSeeButton, shareToCancelButton, picFromName, picToTime, picFromTime, videoFromName, videoFromTime, videoToTime,
                audioFromTime, audioFromName, audioFromLength, audioFromReadState, audioToTime,
                audioToLength, shareFromCancelText, shareFromStateText, shareToUsername, shareFromName, sysTime, sysContent
                ,noticeFromTime,noticeFromName,noticeFromTop,noticeFromTitle,noticeFromContent,noticeToTime,noticeToTop,noticeToTitle,noticeToContent;
        View shareToLocRow, shareToUserRow, shareFromLocRow, shareFromUserRow,noticeToPicRow,noticeFromPicRow;
        ImageView shareFromPic, shareToPic, videoFromThumb, videoToThumb, picFromImage, picToImage, avatarFromText, avatarToText
                , shareFromStateIcon, shareFromAvatar, shareToAvatar, picFromAvatar, picToAvatar, videoFromAvatar, videoToAvatar, audioFromAvatar, audioToAvatar
                , audioFromWave, audioToWave,noticeToPic1,noticeToPic2,noticeToPic3,noticeFromPic1,noticeFromPic2,noticeFromPic3,noticeFromAvatar,noticeToAvatar;
        LinearLayout audioFromBubble, audioToBubble;
        View shareFromBody, shareToBody,noticeFromBody,noticeToBody;
        RelativeLayout videoFromParent, videoToParent;
        ObjectAnimator picFromAnimator, picToAnimator, videoFromAnimator, videoToAnimator;
    }

    /**
     * Callbacks for every tap the adapter forwards. Most share callbacks receive the id parsed
     * from the share JSON, the message id and the share id. The see-my-share variants add the
     * save-share state and, except for cloud, the session id. Configured-task variants put bizId
     * first, and cloud variants end with analyseType.
     */
    public interface OnItemClickListener {
        /**
         * who is 0 from From layouts and 1 from To layouts. userid is the message's user id, or
         * empty from the loading placeholders.
         */
        void showPersonDetail(int who, String userid);

        /**
         * Receives the message id from image and video rows alike.
         */
        void onPicClick(String messageId);

        void onTaskAcceptClick(String fileName, String id, String shareId);

        void onTaskPreviewClick(String fileName, String id, String shareId);

        void onTaskSeeMyShareClick(String fileName, int state, String sessionId, String id, String shareId);

        /**
         * taskFrom passes the JSON id as the first argument, followed by the message id and share
         * id.
         */
        void onTaskSeeClick(String shareAcceptedId, String id, String shareId);

        void onCancelShareTaskClick(String fileName, String sessionId, String id, String shareId);

        void onGalleryAcceptClick(String fileName, String id, String shareId);

        void onGalleryPreviewClick(String fileName, String id, String shareId);

        void onGallerySeeMyShareClick(String fileName, int state, String sessionId, String id, String shareId);

        /**
         * Gets only the JSON id of the snapshot share.
         */
        void onGallerySeeClick(String shareAcceptedId);

        void onCancelShareGalleryClick(String fileName, String sessionId, String id, String shareId);

        void onCloudAcceptClick(String fileName, String id, String shareId,int analyseType);

        void onCloudPreviewClick(String fileName, String id, String shareId,int analyseType);

        /**
         * Receives the message's accepted-share id, the message id and analyseType.
         */
        void onCloudSeeClick(String shareAcceptedId, String id,int analyseType);

        void onCloudSeeMyShareClick(String fileName, int state, String id, String shareId,int analyseType);

        void onCancelShareCloudClick(String id, String shareId);

        /**
         * noticeId is null when parsing stopped before the id; id is the message id.
         */
        void onNoticeClick(String noticeId, String id);

        void onConfigTaskAcceptClick(String bizId,String fileName, String id, String shareId);

        void onConfigTaskPreviewClick(String bizId,String fileName, String id, String shareId);

        void onConfigTaskSeeMyShareClick(String bizId,String fileName, int state, String sessionId, String id, String shareId);

        void onConfigTaskSeeClick(String bizId,String shareAcceptedId, String id, String shareId);

        void onCancelShareConfigTaskClick(String bizId,String fileName, String sessionId, String id, String shareId);
    }

    /**
     * Same effect as setChatList: replaces the list reference and rebinds the visible rows.
     */
    public void updateData(List<ChatMessage> data) {
        this.chatList = data;
        notifyDataSetChanged();
    }

    /**
     * Null until the host calls setOnItemClickListener. Every handler that forwards a tap checks
     * for null, so taps are ignored until a listener is set.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Can be called before or after rows are bound, since the handlers read the field at tap time.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
