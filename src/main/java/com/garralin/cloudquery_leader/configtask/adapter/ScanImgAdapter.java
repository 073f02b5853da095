/*
 * Shows locally stored pictures in item_scanimg_layout rows, optionally preceded by an "add
 * picture" entry. The constructor flag sets the mode. When the flag is true, getItemCount adds one
 * row, onBindViewHolder maps row 0 to a blank Media and row n to datas entry n-1, and the click
 * handler treats row 0 as the add entry. Taps on picture rows report the data index, not the row
 * index, to ChoseScanListener.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.gallery.bean.Media;

import app.recycler.RecyclerViewHolder;

import java.util.List;

public class ScanImgAdapter extends CommomAdapter<Media> {

    private ChoseScanListener choseScanListener;
    /**
     * Set only by the constructor, so the mode does not change for the adapter's lifetime.
     */
    private boolean haveSelectPic = false;
    public interface ChoseScanListener{
        void onChoseScan();
        void onShowImg(List<Media> datas, int position);
    }
    @Override
    public void bindData(Media data, RecyclerViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.img);
        RequestManager requestManager = Glide.with(holder.itemView);
        // In select mode row 0 shows the add_new_pic drawable, and the blank Media passed in for
        // it is not read.
        if (haveSelectPic){
            if (position==0){
                requestManager.load(R.drawable.add_new_pic).into(imageView);
            }else {
                requestManager.load(data.getLocalPath()).into(imageView);
            }
        }else {
            requestManager.load(data.getLocalPath()).into(imageView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (haveSelectPic){
                    // Example: with three pictures, row 0 calls onChoseScan, and row 2 calls
                    // onShowImg with index 1, the second picture.
                    if (position==0){
                        if (choseScanListener!=null){
                            choseScanListener.onChoseScan();
                        }
                    }else {
                        if (choseScanListener!=null){
                            choseScanListener.onShowImg(datas,position-1);
                        }
                    }
                }else {
                    if (choseScanListener!=null){
                        choseScanListener.onShowImg(datas,position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (!haveSelectPic){
            return super.getItemCount();
        }
        // A null list still gives one row, so the add entry appears with no pictures; otherwise
        // the count is one more than the list size, e.g. 3 pictures give 4 rows.
        if (datas==null){
            return 1;
        }else {
            return datas.size() + 1;
        }
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_scanimg_layout;
    }

    public void setChoseScanListener(ChoseScanListener choseScanListener) {
        this.choseScanListener = choseScanListener;
    }

    public ScanImgAdapter(boolean b){
        haveSelectPic = b;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // With picture selection enabled, position 0 is the "add picture" entry
        if (haveSelectPic){
            // bindData still receives the row position rather than the data index; the shift to
            // position-1 happens only in its click handler.
            bindData(position==0?new Media():datas.get(position - 1),holder,position);
        }else {
            // Without select mode the binding is left to the base adapter, with no position shift.
            super.onBindViewHolder(holder,position);
        }
    }
}
