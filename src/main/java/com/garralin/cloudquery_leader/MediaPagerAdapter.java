/*
 * Builds one ImageView per page and has Glide load the chosen picture into it. The view itself
 * serves as the page's key object: isViewFromObject compares it by identity and destroyItem
 * removes it from the container.
 */
package com.garralin.cloudquery_leader;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.gallery.bean.Media;

import java.util.List;

/**
 * One page a picture: the local file when there is one, else the download address, else the
 * server path.
 */
public class MediaPagerAdapter extends PagerAdapter {
    private final List<Media> mMedias;

    public MediaPagerAdapter(List<Media> medias) {
        mMedias = medias;
    }

    @Override
    public int getCount() {
        return mMedias == null ? 0 : mMedias.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Media media = mMedias.get(position);
        // An empty local path falls through to the download address, and an empty address falls
        // through to the server path. The server path is used even when it is empty too.
        String path = !TextUtils.isEmpty(media.getLocalPath()) ? media.getLocalPath()
                : !TextUtils.isEmpty(media.getDownloadUrl()) ? media.getDownloadUrl() : media.getServerpath();
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Any load failure shows the default picture instead of a blank page.
        Glide.with(image).load(path).error(R.drawable.default_pic).into(image);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
