package com.garralin.cloudquery_leader.dailytask.fragment.base;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garralin.cloudquery_leader.gallery.bean.Media;

import java.util.List;

/**
 * Extends Fragment directly, so it has no keyboard listener; resetChange clears what checkChange
 * reports.
 */
public abstract class BasePhotoFragment extends Fragment {
    public abstract void onSavePhotoClick();
    public abstract void onScrollChange();
    public abstract void onDelPhotoClick();
    public abstract void onBackPhotoClick();
    public abstract boolean checkChange();
    public abstract void resetChange();

    public ViewGroup rootView;

    /** Shows a grid cell's word strip with a take tile's or the cloud tile's word, or hides it (word null). */
    protected static void showTileWord(TextView strip, String word) {
        strip.setVisibility(word == null ? View.GONE : View.VISIBLE);
        strip.setText(word);
        strip.setTextColor(Color.WHITE);
    }

    /**
     * Gives the entry of list with target's id target's local path. The grid and pager lists may
     * hold other instances of the same media, so each list is updated by id.
     */
    protected static void setLocalPathById(List<Media> list, Media target) {
        for (Media media : list) {
            if (target.getId().equals(media.getId())) {
                media.setLocalPath(target.getLocalPath());
                break;
            }
        }
    }
}
