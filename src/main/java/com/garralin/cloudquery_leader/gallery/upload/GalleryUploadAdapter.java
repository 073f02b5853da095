/*
 * Binds a list of galleries to upload rows, reusing each row's view holder through the view tag.
 * How a row looks depends on three things: the business code fixed in the constructor, the upload
 * mode passed to the constructor or to updateData, and per-gallery fields such as gallery type,
 * upload types and choice state. A row click reports only its position to the registered listener,
 * and the caller resolves the gallery from its own list.
 */
package com.garralin.cloudquery_leader.gallery.upload;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryUploadAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference and is read directly by getCount and getView, so it
     * must be non-null before the list first asks for its count.
     */
    private List<Gallery> galleries;

    private List<Integer> checkedGalleryList = new ArrayList<>();


    private OnUploadItemClickListener itemClickListener;
    /**
     * Only compared with UploadActivity.UN_UPLOAD_TYPE; any other value gets the uploaded-row
     * layout.
     */
    private int uploadMode;
    /**
     * Only compared with "10007"; it is set once here, and updateData leaves it unchanged.
     */
    private String businessCode;

    public GalleryUploadAdapter(List<Gallery> galleries,String businessCode,int uploadMode) {
        this.galleries = galleries;
        this.uploadMode = uploadMode;
        this.businessCode = businessCode;
    }

    /**
     * After the list and mode are swapped, notifyDataSetChanged makes the list re-query getCount
     * and rebind the visible rows under the new mode.
     */
    public void updateData(List<Gallery> galleries,int uploadMode) {
        this.galleries = galleries;
        this.uploadMode = uploadMode;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnUploadItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return galleries.size();
    }

    @Override
    public Object getItem(int position) {
        return galleries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a gallery when updateData reorders
        // or replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        UploadViewHolder uploadViewHolder;
        // A recycled row brings back its holder and the previous row's view states, so the code
        // below sets visibility and text in both branches to overwrite leftovers.
        if (convertView != null) {
            uploadViewHolder = (UploadViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_upload, parent, false);
            uploadViewHolder = new UploadViewHolder(convertView);
            convertView.setTag(uploadViewHolder);
        }

        // The business code "10007" hides the gallery name line and gives the name and time lines
        // the first color; every other code shows the name line and gives them the second color.
        if ("10007".equals(businessCode)){
            uploadViewHolder.galleryNameView.setVisibility(View.GONE);
            uploadViewHolder.nameView.setTextColor(Color.parseColor("#222222"));
            uploadViewHolder.timeView.setTextColor(Color.parseColor("#222222"));
        } else {
            uploadViewHolder.galleryNameView.setVisibility(View.VISIBLE);
            uploadViewHolder.nameView.setTextColor(Color.parseColor("#8A8A8A"));
            uploadViewHolder.timeView.setTextColor(Color.parseColor("#8A8A8A"));
        }

        if (uploadMode == UploadActivity.UN_UPLOAD_TYPE){
            uploadViewHolder.typeLayout.setVisibility(View.VISIBLE);
        }else {
            uploadViewHolder.typeLayout.setVisibility(View.GONE);
        }

        // myCloudIcon is hidden in both modes. The organ icon is shown only outside un-upload
        // mode, and the type check below may hide it again.
        if (uploadMode == UploadActivity.UN_UPLOAD_TYPE) {
            uploadViewHolder.myCloudIcon.setVisibility(View.GONE);
            uploadViewHolder.organCloudIcon.setVisibility(View.GONE);
        } else {
            uploadViewHolder.myCloudIcon.setVisibility(View.GONE);
            uploadViewHolder.organCloudIcon.setVisibility(View.VISIBLE);
        }

        // For gallery type 908 the organ icon needs upload type 3 and otherwise type 2; if the
        // list is empty or lacks that value, the icon is hidden. For example, type 908 with upload
        // types [2] hides it. In un-upload mode the icon was already hidden above, and setting its
        // image does not show it.
        List<Integer> uploadType = galleries.get(position).getUploadTypeList();
        if(galleries.get(position).getGalleryType() == 908){
            if (CollectionUtil.isNotEmpty(uploadType) && uploadType.contains(3)) {   //单位任务空间
                uploadViewHolder.organCloudIcon.setImageResource(R.drawable.work_space_icon);
            } else {
                uploadViewHolder.organCloudIcon.setVisibility(View.GONE);
            }
        }else {
            if (CollectionUtil.isNotEmpty(uploadType) && uploadType.contains(2)) {   //单位云空间
                uploadViewHolder.organCloudIcon.setEnabled(true);
                uploadViewHolder.organCloudIcon.setImageResource(R.drawable.icon_cloud_analyse);
            } else {
                uploadViewHolder.organCloudIcon.setVisibility(View.GONE);
            }
        }


        // The isChoice flag picks the blue icon when set and the gray one when clear.
        if (galleries.get(position).isChoice) {
            uploadViewHolder.blueIcon.setVisibility(View.VISIBLE);
            uploadViewHolder.grayIcon.setVisibility(View.GONE);
        } else {
            uploadViewHolder.blueIcon.setVisibility(View.GONE);
            uploadViewHolder.grayIcon.setVisibility(View.VISIBLE);
        }

        Gallery gallery = galleries.get(position);
        // Type 908 rows show tbbh as the title with the task-name label, and the task type as the
        // name line. Other rows show the gallery name with the location label, and the name
        // followed by the type.
        if (gallery.getGalleryType() == 908){
            uploadViewHolder.galleryNameView.setText(gallery.getTbbh());
            uploadViewHolder.locLabel.setText("任务名称：");
        }else {
            uploadViewHolder.galleryNameView.setText(gallery.getGalleryName());
            uploadViewHolder.locLabel.setText("地点：");
        }

        if (gallery.getGalleryType() == 908){
            uploadViewHolder.nameView.setText(gallery.getTaskType());
        }else {
            uploadViewHolder.nameView.setText( gallery.getName() + "   类型：" +gallery.getType());
        }

        //时间格式转换，由毫秒转换为yyyy-MM-dd HH:mm
        if (!TextUtils.isEmpty(galleries.get(position).getLastModifyTime())) {
            // Expects a millisecond timestamp held as text. Text that is not a number, such as
            // "abc", makes parseLong throw, and the catch leaves the time blank instead of failing
            // the whole row.
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                uploadViewHolder.timeView.setText(TimeUtil.stampToDate(Long.parseLong(galleries.get(position).getLastModifyTime()), formatter));
            } catch (Exception e) {
                uploadViewHolder.timeView.setText("");
            }
        } else {
            uploadViewHolder.timeView.setText("");
        }
        //当图集类型过长的处理
        if (galleries.get(position).getType() != null && galleries.get(position).getType().length() > 10) {
            // Types longer than 10 characters are cut to their first 10 plus "…", so a
            // 12-character type shows 10 characters and the ellipsis.
            uploadViewHolder.typeView.setText("快拍类型：" + galleries.get(position).getType().substring(0, 10) + "…");
        } else {
            // A null or empty type shows "/" as the placeholder.
            uploadViewHolder.typeView.setText(TextUtils.isEmpty(galleries.get(position).getType()) ? "快拍类型：/" : "快拍类型：" + galleries.get(position).getType());
        }

        // A fresh listener is set on every bind and captures this call's final position, so a
        // recycled row reports the position it now shows. Clicks do nothing while no listener is
        // set.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the child view lookups for one inflated row; getView stores it as the row's tag and
     * reads it back on reuse.
     */
    class UploadViewHolder {
        private LinearLayout typeLayout;
        private ImageView grayIcon;
        private ImageView blueIcon;
        private TextView nameView;
        private TextView timeView;
        private TextView typeView;
        private TextView galleryNameView;
        private TextView locLabel;


        private ImageView myCloudIcon, organCloudIcon;

        public UploadViewHolder(View itemView) {
            typeLayout = itemView.findViewById(R.id.item_upload_iv_type);
            grayIcon = itemView.findViewById(R.id.item_upload_gray_iv);
            blueIcon = itemView.findViewById(R.id.item_upload_blue_iv);
            galleryNameView = itemView.findViewById(R.id.item_upload_gallery_name);
            locLabel = itemView.findViewById(R.id.key_loc_tv);
            nameView = itemView.findViewById(R.id.item_upload_name);
            timeView = itemView.findViewById(R.id.item_upload_time);
            typeView = itemView.findViewById(R.id.item_upload_type);
            myCloudIcon = itemView.findViewById(R.id.cloud_my_iv);
            organCloudIcon = itemView.findViewById(R.id.cloud_organ_iv);
        }
    }


    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnUploadItemClickListener {
        void onItemClick(int position);
    }

}
