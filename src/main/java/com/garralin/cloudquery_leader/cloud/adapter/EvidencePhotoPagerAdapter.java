/*
 * Pages through evidence photos in a ViewPager, loading each bean's URL with Glide into a zoomable
 * PhotoView. Each page view is its own key object: instantiateItem adds and returns it,
 * isViewFromObject matches by identity, and destroyItem removes it.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.EvidenceBankBean;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

public class EvidencePhotoPagerAdapter extends PagerAdapter{

    private Context mContext;
    private List<EvidenceBankBean> photos;

    public EvidencePhotoPagerAdapter(Context context, List<EvidenceBankBean> photos){
        this.photos = photos;
        this.mContext = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list yields no pages.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EvidenceBankBean photoPlaceFileBean = photos.get(position);
        //item 布局
        View photoView = LayoutInflater.from(mContext).inflate(R.layout.item_pager_type_photo_layout,null);
        //zoom view 图片
        PhotoView zoomView = photoView.findViewById(R.id.photo_view);
        //底部保存
        TextView saveImg = photoView.findViewById(R.id.save_img);
        //显示云查标志
        ImageView photoTag = photoView.findViewById(R.id.iv_photo_cloud);
        // The cloud badge and the save button in the shared page layout are hidden for evidence
        // photos.
        photoTag.setVisibility(View.GONE);
        saveImg.setVisibility(View.GONE);
        //zoom 图片 加载
        //图片请求策略
        RequestOptions myOptions = new RequestOptions()
                .placeholder(R.drawable.default_pic_with_tips)
                .error(R.drawable.error_pic);

        // Shows the placeholder while loading and error_pic if the load fails.
        Glide.with(mContext)
                .load(photoPlaceFileBean.getUrl())
                .apply(myOptions)
                .into(zoomView);

        // The page must be added to the container here; the returned view is then the key that
        // isViewFromObject compares.
        container.addView(photoView);
        return photoView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
