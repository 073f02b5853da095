/*
 * Shows one card per image in a RecyclerView, each with a source label, a shooting-time label and
 * a picture, inside a frame sized to the screen. For each row, onBindViewHolder reads the source
 * key and date from a RemoteImageEntity's JSON metaInfo and falls back to the entity's own date. A
 * source key is turned into display text through SurveyApp. The picture comes from layerPic first,
 * then imgPath; with neither, an empty-state message built from showAnalyseName is shown instead.
 * updateData swaps the list and labels, and clearData empties the held list in place.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.RemoteImageEntity;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudVipImageAdapter extends RecyclerView.Adapter<CloudVipImageAdapter.CloudVipImageViewHolder> {

    private SurveyApp mApp;
    /**
     * Holds the caller's list itself, not a copy, so clearData empties the caller's list as well.
     */
    private List<ImageEntity> imageList;
    private String analyzeName;
    private String showAnalyseName;
    private static final SimpleDateFormat sourceSdf = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat destSdf = new SimpleDateFormat("yyyyMMdd");

    public CloudVipImageAdapter(SurveyApp mApp, String analyzeName, List<ImageEntity> imageList,String showAnalyseName) {
        new ArrayList<>();
        this.mApp = mApp;
        this.analyzeName = analyzeName;
        this.imageList = imageList;
        this.showAnalyseName = showAnalyseName;
    }

    public void clearData() {
        analyzeName = "";
        // Clears the list object passed in through the constructor or updateData, then forces a
        // full redraw.
        imageList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (imageList == null) {
            return 0;
        }
        return imageList.size();
    }

    @Override
    public void onBindViewHolder(CloudVipImageViewHolder holder, int position) {
        // The frame height scales a fixed dimension by screen width against a 1080 px reference
        // and by 3 over density, so it keeps one size across devices.
        int columnWidth = DensityUtil.getScreenWidth(holder.itemView.getContext());
        int columnHeight = holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.vip_image_height);
        ViewGroup.LayoutParams params = holder.frameView.getLayoutParams();
        DisplayMetrics displayMetrics = holder.itemView.getContext().getResources().getDisplayMetrics();
        // The integer division runs before the float factor; with a height of 300 px, a width of
        // 720 and a density of 2, 300*720/1080 = 200, and 200*1.5 = 300.
        params.height = (int) (columnHeight * columnWidth / 1080 * (3.0F / displayMetrics.density));
        holder.frameView.setLayoutParams(params);
        BitmapUtils.combinateFrame(holder.itemView.getContext(), columnWidth, columnHeight, R.drawable.bg_album_left_top, R.drawable.bg_album_left);
        ImageEntity entity = imageList.get(position);
        String dateString = null;
        String imageSourceValue = null;
        if (entity instanceof RemoteImageEntity) {
            RemoteImageEntity remoteImageEntity = (RemoteImageEntity) entity;
            if (!TextUtils.isEmpty(remoteImageEntity.metaInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject(remoteImageEntity.metaInfo);
                    GwJSONObject gwJSONObject = new GwJSONObject(jsonObject);
                    // Both values start null and stay null for a local entity, empty metaInfo or
                    // bad JSON, which routes them to the fallbacks below.
                    imageSourceValue = gwJSONObject.getString("SJY", "null", "");
                    dateString = gwJSONObject.getString("SX", "null", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Turns the source key into display text: an empty key or "无" gives "未知". Otherwise the
        // key is looked up through mApp, and an empty result or "无" from that lookup also gives
        // "未知".
        if (TextUtils.isEmpty(imageSourceValue) || imageSourceValue.equals("无") ||
                TextUtils.isEmpty(imageSourceValue = mApp.getImageSourceValueByKey(imageSourceValue)) ||
                imageSourceValue.equals("无")) {
            imageSourceValue = "未知";
        }
        holder.sourceTv.setText("卫星：" + imageSourceValue);
        String shootTime = dateString;
        if (TextUtils.isEmpty(shootTime)) {
            shootTime = StringUtil.getString(entity.date, "");
        }
        if (!TextUtils.isEmpty(shootTime)) {
            // A date from metaInfo is shown in full; a date from entity.date is cut to its first
            // four characters plus a space, which needs that date to have at least four
            // characters.
            holder.temporalTv.setText(!TextUtils.isEmpty(dateString) ? "拍摄时间：" + StringUtil.getString(shootTime, "") : "拍摄时间：" + StringUtil.getString(shootTime, "").substring(0, 4) + " ");
        } else {
            holder.temporalTv.setText("");
        }
        // layerPic wins over imgPath when both are set; Glide shows icon_loading while the bitmap
        // loads.
        if (entity.layerPic != null) {
            holder.noneView.setVisibility(View.GONE);
            holder.imageIv.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_loading);
            Glide.with(holder.itemView.getContext()).asBitmap().load(entity.layerPic).apply(options).into(holder.imageIv);
        }else if (TextUtils.isEmpty(entity.imgPath)) {
            //显示图像暂无预览
            holder.imageIv.setVisibility(View.GONE);
            holder.noneView.setVisibility(View.VISIBLE);
            // "多年影像" gets a fixed no-current-year message; any other non-empty name is put into
            // the no-data message, and an empty name leaves the text empty.
            if (!TextUtils.isEmpty(showAnalyseName)) {
                boolean isShowMt = showAnalyseName.equals("多年影像");
                if(isShowMt){
                    holder.emptyTv.setText("查询范围内无当年影像信息");
                }else{
                    holder.emptyTv.setText("查询范围内无" + showAnalyseName + "信息");
                }
            } else {
                holder.emptyTv.setText(showAnalyseName);
            }
            return;
        } else {
            holder.noneView.setVisibility(View.GONE);
            holder.imageIv.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_loading);
            Glide.with(holder.itemView.getContext()).asBitmap().load(entity.imgPath).apply(options).into(holder.imageIv);
        }
    }

    @Override
    public CloudVipImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_vip_image_layout, parent, false);
        return new CloudVipImageViewHolder(view);
    }

    /**
     * Looks up each child view once per inflated row, so binds reuse the references.
     */
    class CloudVipImageViewHolder extends RecyclerView.ViewHolder {

        TextView sourceTv;
        TextView temporalTv;
        ImageView imageIv;
        View frameView;
        View noneView;
        TextView emptyTv;

        public CloudVipImageViewHolder(View itemView) {
            super(itemView);
            sourceTv = itemView.findViewById(R.id.item_cloud_vip_images_source_tv);
            temporalTv = itemView.findViewById(R.id.item_cloud_vip_images_temporal_tv);
            imageIv = itemView.findViewById(R.id.item_cloud_vip_images_iv);
            noneView = itemView.findViewById(R.id.item_cloud_vip_image_none);
            frameView = itemView.findViewById(R.id.item_cloud_vip_images_frame);
            emptyTv = itemView.findViewById(R.id.cloud_vip_empty_text);
        }
    }

    /**
     * Swaps in the new list reference and labels and redraws every row; no diff is computed.
     */
    public void updateData(String analyzeName, List<ImageEntity> imageList, String showAnalyseName) {
        this.analyzeName = analyzeName;
        this.imageList = imageList;
        this.showAnalyseName = showAnalyseName;
        notifyDataSetChanged();
    }
}
