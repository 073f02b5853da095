package com.garralin.cloudquery_leader.dailytask.fragment.base;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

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


}
