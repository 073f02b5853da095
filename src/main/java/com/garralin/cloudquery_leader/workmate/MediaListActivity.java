/*
 * Shows image and video chat messages in a three-column grid. start packs the message list into
 * the intent as a Serializable extra, onCreate reads it back into mediaList, and initUI binds that
 * same list to the adapter. Each cell is a square one third of the screen wide, shows the local
 * file when there is one or else the remote URL, overlays a play icon for video messages, and
 * opens MediaSlideActivity at the tapped position.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.Serializable;
import java.util.List;

import app.recycler.ItemViewHolder;

public class MediaListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private com.wenld.multitypeadapter.CommonAdapter mediaAdapter;

    private List<ChatMessage> mediaList;

    public static final String BUNDLE_LIST_KEY = "BUNDLE_LIST_KEY";

    /**
     * The list is cast to Serializable, so its runtime class must implement it or the cast throws
     * ClassCastException; the messages must be serializable as well.
     */
    public static void start(Context context, List<ChatMessage> list) {
        Intent intent = new Intent(context, MediaListActivity.class);
        intent.putExtra(BUNDLE_LIST_KEY, (Serializable) list);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);

        // The extra is read without a null check, so this screen must be opened through start or
        // with the same key.
        mediaList = (List<ChatMessage>) getIntent().getSerializableExtra(BUNDLE_LIST_KEY);

        initUI();
    }

    private void initUI() {
        setTitle("图片与视频");

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        GridLayoutManager manager = new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        mediaAdapter = new com.wenld.multitypeadapter.CommonAdapter<ChatMessage>(mContext, ChatMessage.class, R.layout.item_media_list_layout) {
            @Override
            protected void convert(ItemViewHolder holder, final ChatMessage model, final int position) {
                // Width and height both use a third of the screen width, so three cells fill a row
                // and each is square.
                RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(MediaListActivity.this.mContext) / 3, DensityUtil.getScreenWidth(MediaListActivity.this.mContext) / 3);
                holder.itemView.setLayoutParams(mLayoutParams);
                ImageView imageView = (ImageView) holder.getView(R.id.item_img);
                ImageView videoView = (ImageView) holder.getView(R.id.video_icon);
                // The item is taken from mediaList by position rather than from model; both come
                // from the same list handed to setItems.
                ChatMessage media = mediaList.get(position);
                String url = "";

                // A local path is used only when it is non-empty and not the literal text "null";
                // otherwise the remote image URL is loaded.
                if (!TextUtils.isEmpty(media.getLocalPath()) && !"null".equals(media.getLocalPath())) {
                    url = media.getLocalPath();
                } else {
                    url = media.getImageUrl();
                }
                // Glide shows the placeholder while loading, the error image on failure, and first
                // requests a thumbnail at one hundredth of the target size.
                Glide.with(MediaListActivity.this.mContext).asBitmap()
                        .load(url)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_pic)
                                .error(R.drawable.error_pic))
                        .thumbnail(0.01f)
                        .into(imageView);
                // Video messages are recognized by comparing the stored content type with the NIM
                // SDK video type value.
                if (media.getMsgContentType() == MsgTypeEnum.video.getValue()) {
                    videoView.setVisibility(View.VISIBLE);
                } else {
                    videoView.setVisibility(View.GONE);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The slide screen receives the whole list and the tapped index, so it can
                        // page through every item.
                        MediaSlideActivity.start(MediaListActivity.this.mContext, mediaList, position);
                    }
                });
            }
        };
        mediaAdapter.setItems(mediaList);
        recyclerView.setAdapter(mediaAdapter);
    }
}
