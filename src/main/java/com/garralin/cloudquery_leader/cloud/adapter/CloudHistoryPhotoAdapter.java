/*
 * Pages through history photos in a ViewPager, one page per entity. instantiateItem inflates a
 * fresh page, fills the task, person and time text, starts a Glide load into the image view, and
 * adds the page to the container. destroyItem removes it again. Because getItemPosition always
 * reports POSITION_NONE, each notifyDataSetChanged from updateData or clearData rebuilds every
 * page instead of keeping stale ones.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.HistoryImageEntity;
import com.garralin.cloudquery_leader.util.TimeUtil;

import app.compass.DirectionFormatter;

import java.util.List;

public class CloudHistoryPhotoAdapter extends PagerAdapter {
    private List<HistoryImageEntity> historyImgs;

    public CloudHistoryPhotoAdapter(List<HistoryImageEntity> historyImgs) {
        this.historyImgs = historyImgs;
    }

    public void updateData(List<HistoryImageEntity> historyImgs) {
        this.historyImgs = historyImgs;
        notifyDataSetChanged();
    }

    public void clearData() {
        if (historyImgs != null) {
            // Drops the reference instead of clearing the list, so the caller's list is left
            // intact and the count falls to 0. When the list is already null, no refresh is
            // triggered.
            historyImgs = null;
            notifyDataSetChanged();
        }
    }

    public List<HistoryImageEntity> getDatas() {
        return historyImgs;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the ViewPager treat every existing page as removed on each notify, so pages are
        // recreated with the current data.
        return POSITION_NONE;//刷新viewpager
    }

    @Override
    public int getCount() {
        return historyImgs == null ? 0 : historyImgs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent, so the root's XML layout parameters are not applied; the
        // container supplies its own when addView runs.
        View convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_cloud_history_image_layout, null);
        TextView bizNameText = convertView.findViewById(R.id.item_cloud_history_images_bizname_tv);
        TextView timeText = convertView.findViewById(R.id.item_cloud_history_images_time_tv);
        TextView orientText = convertView.findViewById(R.id.item_cloud_history_images_orient_tv);
        TextView psryText = convertView.findViewById(R.id.item_cloud_history_images_psry_tv);
        ImageView imageView = convertView.findViewById(R.id.item_cloud_history_images_iv);
        HistoryImageEntity entity = historyImgs.get(position);
        Log.d("lszp", "adapter instantiateItem: " + position+ ", " + entity);
        bizNameText.setText("任务："+ (TextUtils.isEmpty(entity.bizName) ? "未知任务" : entity.bizName));
        psryText.setText("人员："+entity.userName);
        // The date is formatted with the shared formatter from PubDef.VideoAppointment, not the
        // one in CloudHistoryImageAdapter.
        timeText.setText("时间："+TimeUtil.stampToDate(entity.time, PubDef.VideoAppointment.sdf));
        orientText.setText("角度："+ DirectionFormatter.formatDirection(entity.azimuth));
        // The direction text is filled in but the view is hidden on this pager, so it is never
        // visible here.
        orientText.setVisibility(View.GONE);
        Glide.with(container.getContext())
                .load(entity.imgPath)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_pic_with_tips)
                        .error(R.drawable.error_pic))
                .into(imageView);
        // The page must be added to the container and returned, because isViewFromObject matches
        // pages by identity.
        container.addView(convertView);
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added, so the container does not keep pages
        // that are off screen.
        container.removeView((View) object);//kill掉对象
    }
}
