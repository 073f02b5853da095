/*
 * Binds history photo cards in a RecyclerView. Each card shows the task name, the person, the
 * date, the compass direction and the photo, which Glide loads from imgPath. When there is no
 * path, a "none" view replaces the image. Every bind also resizes the image frame from the screen
 * width and density. The backing list is the one passed to the constructor or updateData;
 * clearData empties that same list in place.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.HistoryImageEntity;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.compass.DirectionFormatter;

public class CloudHistoryImageAdapter extends RecyclerView.Adapter<CloudHistoryImageAdapter.ImageViewHolder> {
    private List<HistoryImageEntity> imageList = new ArrayList<>();
    /**
     * Static, so every adapter instance shares one date-only formatter for the time line.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public CloudHistoryImageAdapter(List<HistoryImageEntity> imageList) {
        this.imageList = imageList;
    }

    public void clearData() {
        // Empties the list object held by the adapter, which may be the caller's own list, because
        // the constructor and updateData keep the reference.
        imageList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no items.
        return imageList == null ? 0 : imageList.size();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        //设置图片高度
        int mScreenWidth = DensityUtil.getScreenWidth(holder.itemView.getContext());
        int imgHeight = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.vip_image_height);
        ViewGroup.LayoutParams params = holder.frameView.getLayoutParams();
        float density = holder.itemView.getContext().getResources().getDisplayMetrics().density;
        // The int part is divided before the float scale is applied, so it truncates. With
        // imgHeight 600, a width of 720 and density 2: 600*720/1080 = 400, then 400*1.5 = 600 px.
        float px = imgHeight * mScreenWidth / 1080 * (3f / density);
        params.height = (int) px;
        holder.frameView.setLayoutParams(params);

        HistoryImageEntity entity = imageList.get(position);
        // An empty or null task name is shown as a fixed fallback label instead of blank text.
        holder.bizNameText.setText("任务：" + (TextUtils.isEmpty(entity.bizName) ? "未知任务" : entity.bizName));
        holder.psryText.setText("人员：" + entity.userName);
        holder.timeText.setText("时间：" + TimeUtil.stampToDate(entity.time, sdf));
        holder.orientText.setText("角度：" + DirectionFormatter.formatDirection(entity.azimuth));
        // Holders are recycled, so both views get their visibility set on every bind; otherwise a
        // reused card could keep the other branch's state.
        if (!TextUtils.isEmpty(entity.imgPath)) {
            holder.noneView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    //设置加载中占位图
                    .placeholder(R.drawable.icon_loading)
                    .error(R.drawable.empty_page);
            // Glide refuses to start a load for a destroyed activity, so the load is skipped when
            // the card's context belongs to one. The placeholder or earlier image then stays in
            // place.
            if (!ActivityUtil.isActivityDestroyed(holder.itemView.getContext())) {
                LogUtils.e("glide", "start load: "+entity.imgPath);
                Glide.with(holder.itemView.getContext())
                        .asBitmap()
                        .load(entity.imgPath)//请求路径
                        .apply(options)
                        .listener(new RequestListener<Bitmap>() {

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model
                                    , Target<Bitmap> target, boolean isFirstResource) {

                                // The URL is logged only when the model is a GlideUrl; for a plain
                                // path string only the exception is logged.
                                if (model instanceof GlideUrl){
                                    Log.d("glide ", "onLoadFailed url: " + ((GlideUrl) model).toStringUrl());
                                }
                                LogUtils.e("glide", "onLoadFailed error: "+e);
                                // Returning false lets Glide go on with its own failure handling
                                // and show the error drawable.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model
                                    , Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                LogUtils.i("glide", "onResourceReady: ");
                                // Returning false lets Glide put the bitmap into the ImageView as
                                // usual; the listener only logs.
                                return false;
                            }
                        })
                        .into(holder.imageView);
            }
        } else {
            // With no image path, the image view is hidden and the "none" panel shows its text
            // instead.
            holder.imageView.setVisibility(View.GONE);
            holder.noneView.setVisibility(View.VISIBLE);
            holder.emptyText.setText("无");
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_history_image_layout, parent, false);
        return new ImageViewHolder(view);
    }

    public void updateData(List<HistoryImageEntity> imageList) {
        // Swaps in the caller's list by reference and rebinds all items.
        this.imageList = imageList;
        notifyDataSetChanged();
    }

    /**
     * Holds the card's child views, looked up once per inflated card.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView bizNameText;
        TextView timeText;
        TextView orientText;
        TextView psryText;
        ImageView imageView;
        TextView emptyText;
        View noneView;
        View frameView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            bizNameText = itemView.findViewById(R.id.item_cloud_history_images_bizname_tv);
            timeText = itemView.findViewById(R.id.item_cloud_history_images_time_tv);
            orientText = itemView.findViewById(R.id.item_cloud_history_images_orient_tv);
            psryText = itemView.findViewById(R.id.item_cloud_history_images_psry_tv);
            imageView = itemView.findViewById(R.id.item_cloud_history_images_iv);
            noneView = itemView.findViewById(R.id.item_cloud_history_image_none);
            frameView = itemView.findViewById(R.id.item_cloud_history_images_frame);
            emptyText = itemView.findViewById(R.id.cloud_history_empty_text);
        }
    }

}
