/*
 * Displays a Gallery record's name, area and creation time in three text views. onCreateView
 * inflates the layout, binds the views through initView and fills them through initData.
 * setOriginGallery later swaps in another record and fills the same views again, so it needs
 * onCreateView to have run first. When the record has no area but has a shape, initData derives
 * the area from the shape and writes it back into the record.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.DecimalFormat;

public class GalleryJbxxFragment extends BaseFragment {

    private Gallery gallery;
    private OnKeyBoardLister onKeyBoardLister;
    private StringBuffer strErr = new StringBuffer();

    private View rootView;

    private TextView tvAddress;
    private TextView tvArea;
    private TextView tvCreateTime;

    /**
     * Leaves gallery null, so initData writes nothing until setOriginGallery supplies a record.
     */
    public GalleryJbxxFragment(){
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public GalleryJbxxFragment(Gallery gallery) {
        this.gallery = gallery;
    }

    private void initView() {
        tvAddress = rootView.findViewById(R.id.tvAddress);
        tvArea = rootView.findViewById(R.id.tvArea);
        tvCreateTime = rootView.findViewById(R.id.tvCreateTime);
    }

    private void initData() {
        if (gallery != null) {
            // The area is derived only when mj is empty; any stored value, including "0", is kept
            // as it is.
            if (TextUtils.isEmpty(gallery.getMj())) {
                /**
                 * 计算亩
                 */
                if (!TextUtils.isEmpty(gallery.getShape())) {
                    DecimalFormat decimalFormat = new DecimalFormat("##0.0");
                    // The MapUtil.getArea result is divided by 666.66 and formatted to one
                    // decimal, so 3333.3 becomes "5.0"; the text is stored back on the record.
                    gallery.setMj(String.valueOf(decimalFormat.format(MapUtil.getArea(gallery.getShape()) / 666.66)));
                }
            }
            // Both a blank area and the literal "0" leave the field empty; other values get the 亩
            // unit appended.
            if (!TextUtils.isEmpty(gallery.getMj()) && !"0".equals(gallery.getMj())) {
                tvArea.setText(StringUtil.getStringIgnoreCase(gallery.getMj(), "null", "") + "亩");
            } else {
                tvArea.setText("");
            }
            tvAddress.setText(StringUtil.getStringIgnoreCase(gallery.getName(), "null", ""));
            String creatTime = StringUtil.getStringIgnoreCase(gallery.getCreatTime(), "null", "");
            // With no creation time, the field is cleared; this matters when setOriginGallery
            // refreshes the views.
            if(!TextUtils.isEmpty(creatTime)){
                tvCreateTime.setText(TimeUtil.stampToDate(creatTime));
            } else {
                tvCreateTime.setText("");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_jbxx_gallery, container, false);
        // initView must run before initData, which writes into the views it binds.
        initView();
        initData();
        return rootView;
    }

    @Override
    public boolean checkChange() {
        return false;
    }

    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    public void setOriginGallery(Gallery gallery) {
        // Replaces the displayed record; the views bound in onCreateView are reused, which is why
        // initData clears fields the new record leaves empty.
        this.gallery = gallery;
        initData();
    }
}
