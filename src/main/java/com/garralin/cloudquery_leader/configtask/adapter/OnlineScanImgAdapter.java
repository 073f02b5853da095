/*
 * Shows remote Media items as thumbnails in item_scanimg_layout rows. bindData takes the download
 * URL, or the server path when that is empty. For eligible items it requests a resized thumbnail
 * through Glide and forwards a tap to ChoseScanListener with the whole list and the tapped
 * position. onChoseScan is never called by this adapter.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.gallery.bean.Media;

import app.recycler.RecyclerViewHolder;

import java.util.List;

public class OnlineScanImgAdapter extends CommomAdapter<Media> {

    private ChoseScanListener choseScanListener;
    public interface ChoseScanListener{
        void onChoseScan();
        void onShowImg(List<Media> datas, int position);
    }
    @Override
    public void bindData(Media data, RecyclerViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.img);
        ImageView cloudImg = (ImageView) holder.getView(R.id.iv_cloud);
        // The cloud marker is shown on every row, whatever the item's type.
        cloudImg.setVisibility(View.VISIBLE);
        String imageUrl = "";
        // TextUtils.isEmpty treats null and "" alike, so in either case the server path is used.
        if (TextUtils.isEmpty(data.getDownloadUrl())) {
            imageUrl = data.getServerpath();
        }else {
            imageUrl = data.getDownloadUrl();
        }

        // Only type 1 media whose URL contains "obs" is loaded and made clickable. Other items have
        // any earlier image request and click handler cleared here.
        if (data.getType() == 1 && imageUrl.contains("obs")) {

            // The appended query asks the image service for a fixed-height 100-pixel version, e.g.
            // "a/b.jpg" becomes "a/b.jpg?x-image-process=image/resize,m_fixed,h_100".
            StringBuilder thumbnailUrl = new StringBuilder();
            thumbnailUrl.append(imageUrl);
            thumbnailUrl.append("?x-image-process=image/resize,m_fixed,h_100");

            // Decoded as a bitmap and center-cropped to fill the view; the placeholder shows while
            // loading and error_pic if the request fails.
            Glide.with(imageView.getContext())
                    .asBitmap()
                    .load(thumbnailUrl.toString())
                    .apply(new RequestOptions().centerCrop()
                            .placeholder(R.drawable.default_pic_with_tips)
                            .error(R.drawable.error_pic))
                    .into(imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (choseScanListener!=null){
                        // datas is the base adapter's list; the position is passed unshifted
                        // because this adapter has no leading add entry.
                        choseScanListener.onShowImg(datas,position);
                    }
                }
            });
        } else {
            Glide.with(imageView.getContext()).clear(imageView);
            holder.itemView.setOnClickListener(null);
        }


    }

    /**
     * Delegates to the base class with no adjustment, one row per item.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount() ;
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_scanimg_layout;
    }

    public void setChoseScanListener(ChoseScanListener choseScanListener) {
        this.choseScanListener = choseScanListener;
    }
}
