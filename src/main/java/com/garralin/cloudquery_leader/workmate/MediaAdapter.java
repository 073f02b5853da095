/*
 * Renders one reason's image grid, including the add-button placeholder. Each cell is sized to a
 * quarter of the screen width and shows either the placeholder drawable or a real image loaded
 * with Glide. Each cell also gets a delete listener and a click listener bound to its Media and
 * position. The medias list is the same object the bean holds, so the listeners change the bean
 * directly.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.workmate.bean.AppealBean;
import com.wenld.multitypeadapter.CommonAdapter;

import java.util.List;

import app.recycler.ItemViewHolder;

class MediaAdapter extends CommonAdapter<Media> {


    MediaAdapter(AppealAdapter adapter, Context context, Class<Media> modelClass, int layoutId, List medias, TextView tv_pic_num, AppealBean bean) {
        super(context, modelClass, layoutId);
        this.medias = medias;
        this.adapter = adapter;
        this.tv_pic_num = tv_pic_num;
        this.bean = bean;

    }

    final AppealAdapter adapter;
    final TextView tv_pic_num;
    final AppealBean bean;

    /**
     * This is the bean's own media list with the placeholder included; the click listeners read it
     * and remove from it.
     */
    final List medias;

    @Override
    protected void convert(final ItemViewHolder holder, final Media media, final int position) {
        // A quarter of the screen width per side gives square cells that fit the four-column grid,
        // e.g. a 1080 px wide screen gives 270 px cells.
        holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(adapter.activity.mContext) / 4, DensityUtil.getScreenWidth(adapter.activity.mContext) / 4));
        ImageView iv_media = (ImageView) holder.getView(R.id.item_img);
        ImageView iv_del = (ImageView) holder.getView(R.id.iv_del);
        // The placeholder cannot be deleted, so its delete icon is hidden.
        iv_del.setVisibility(adapter.activity.addMedia.equals(media) ? View.GONE : View.VISIBLE);
        RequestBuilder<Bitmap> mRequestBuilder;
        BaseRequestOptions<RequestOptions> requestOptions;
        if (media.equals(adapter.activity.addMedia)) {
            mRequestBuilder = Glide.with(adapter.activity.mContext).asBitmap().load(R.drawable.add_new_pic_gray);
            requestOptions = new RequestOptions().centerCrop();

        } else {
            String url;
            // A local path takes priority over the server path, so images that are picked but not
            // yet uploaded still show.
            if (!TextUtils.isEmpty(media.getLocalPath())) {
                url = media.getLocalPath();
            } else {
                url = media.getServerpath();
                if (media.getType() == 1) {
                    // 当前为obs，则添加后缀
                    if (url.contains("obs")) {
                        // Only server paths get this query; local paths are loaded unchanged.
                        url += "?x-image-process=image/resize,m_fixed,h_100";
                    }
                }
            }
            mRequestBuilder = Glide.with(adapter.activity.mContext).asBitmap().load(url);
            // Real images show default_pic while loading and error_pic on failure; the placeholder
            // gets neither.
            requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic);
        }

        mRequestBuilder.apply(requestOptions).into(iv_media);

        iv_del.setOnClickListener(new MediaDeleteClickListener(this, media));
        iv_media.setOnClickListener(new MediaClickListener(this, media, position));
    }

}
