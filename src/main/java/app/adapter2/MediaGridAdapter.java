/*
 * Shows a grid of media slots for one pair of mediaType and subType, each slot holding either a
 * thumbnail or an add icon. The cell at position p shows the MissionMedia whose type and subType
 * match and whose index is p + 1, and loads its bytes with Glide. Entries whose data is missing,
 * whose video check fails or whose load fails are marked hasMedia false and shown as empty. A tap
 * is routed by hasMedia and mediaType to one of the OnMediaActionListener callbacks with the
 * 1-based index. getItemCount sets the number of slots from the highest stored index and the cap
 * in Common.maxMediaNum.
 */
package app.adapter2;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.Md5Util;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.PicSourceDialog;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import app.base64.MissionUtil;

import java.util.Arrays;
import java.util.List;

public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.MediaViewHolder>{

    /**
     * Shared with the caller by reference. Binding writes hasMedia on its entries and may clear
     * their video fields.
     */
    private List<MissionMedia> mediaList;

    /**
     * mediaType and subType pick which entries of mediaList belong to this grid; both are fixed at
     * construction.
     */
    private int mediaType;
    private int subType;
    /**
     * Null until setListener is called; taps are ignored while it is null.
     */
    private OnMediaActionListener listener;

    public MediaGridAdapter(List<MissionMedia> mediaList,int mediaType,int subType) {
        this.mediaList = mediaList;
        this.mediaType = mediaType;
        this.subType = subType;
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attach_media, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        MissionMedia sel = null;
        // A linear search takes the first entry that matches type, subType and the 1-based index,
        // so index 1 goes to position 0. Entries of other types or subtypes in the same list are
        // skipped.
        for(MissionMedia media: mediaList){
            if(media.type == mediaType && media.subType == subType && media.index == position + 1){
                sel = media;
                // An entry takes the image branch below only when its type is not 3 and both data
                // and dataMini are non-empty. Everything else comes here and ends up either as a
                // video or as an empty slot.
                if(media.type == 3 || media.data == null || media.data.length <=0
                        || media.dataMini == null || media.dataMini.length <=0){ //视频
                    // A video is shown only when this grid's mediaType is 3 and the entry has a
                    // path, a stored videoFlag and a thumbnail; any other entry becomes an empty
                    // slot.
                    if(mediaType == 3 && !TextUtils.isEmpty(media.videoPath) && media.videoFlag != null
                            && media.dataMini != null && media.dataMini.length > 0){
                        // The file's MD5 is recomputed on each bind and must equal videoFlag byte
                        // for byte; a null result also fails the check.
                        byte[] fileMD5Byte = Md5Util.getFileMD5Byte(media.videoPath);
                        if(fileMD5Byte != null && Arrays.equals(fileMD5Byte, media.videoFlag)){
                            // The cell is set to look filled before the load starts. hasMedia
                            // keeps its old value until Glide reports back.
                            holder.addIcon.setVisibility(View.GONE);
                            holder.picView.setVisibility(View.VISIBLE);
                            if (media.isSel) {
                                holder.bgView.setSelected(true);
                            } else {
                                holder.bgView.setSelected(false);
                            }
                            holder.videoIcon.setVisibility(View.VISIBLE);
                            Glide.with(holder.itemView.getContext())
                                    .asBitmap()
                                    .load(media.dataMini)
                                    .listener(new RequestListener<Bitmap>() {

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            // On failure the cell turns back into an add slot and
                                            // hasMedia becomes false, so a later tap adds instead
                                            // of playing.
                                            media.hasMedia = false;
                                            holder.addIcon.setVisibility(View.VISIBLE);
                                            holder.picView.setVisibility(View.GONE);
                                            holder.bgView.setSelected(false);
                                            holder.videoIcon.setVisibility(View.GONE);
                                            ToastUtil.showMsg(holder.itemView.getContext(),"获取视频缩略图失败！" + e.toString());
                                            // Returning false lets Glide go on with its own
                                            // failure handling for the target.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            media.hasMedia = true;
                                            holder.addIcon.setVisibility(View.GONE);
                                            holder.picView.setVisibility(View.VISIBLE);
                                            if (media.isSel) {
                                                holder.bgView.setSelected(true);
                                            } else {
                                                holder.bgView.setSelected(false);
                                            }
                                            holder.videoIcon.setVisibility(View.VISIBLE);
                                            // Returning false lets Glide still put the bitmap into
                                            // picView.
                                            return false;
                                        }
                                    })
                                    .into(holder.picView);
                        }else{
                            //认为这个md5 值与 视频内容不对应，不显示这个视频
                            media.hasMedia = false;
                            // Clearing the path, flag and thumbnail on the shared entry sends
                            // later binds of this slot straight to the empty-slot branch without
                            // another MD5 check.
                            media.videoPath = "";
                            media.videoFlag = null;
                            media.dataMini = null;
                            holder.addIcon.setVisibility(View.VISIBLE);
                            holder.picView.setVisibility(View.GONE);
                            holder.bgView.setSelected(false);
                            holder.videoIcon.setVisibility(View.GONE);
                            LogUtils.e("haha","获取视频失败，或获取视频md5值失败，或视频md5值发生了变化！");
                        }
                    }else{
                        // An entry that matched but has no usable data still counts as empty. sel
                        // is already set, so the click sees hasMedia false.
                        media.hasMedia = false;
                        holder.addIcon.setVisibility(View.VISIBLE);
                        holder.picView.setVisibility(View.GONE);
                        holder.bgView.setSelected(false);
                        holder.videoIcon.setVisibility(View.GONE);
                    }
                }else{
                    // Images load the full data bytes, not dataMini, into picView.
                    holder.addIcon.setVisibility(View.GONE);
                    holder.picView.setVisibility(View.VISIBLE);
                    if(media.isSel){
                        holder.bgView.setSelected(true);
                    }else{
                        holder.bgView.setSelected(false);
                    }
                    holder.videoIcon.setVisibility(View.GONE);
                    Glide.with(holder.itemView)
                            .asBitmap()
                            .load(media.data)
                            .listener(new RequestListener<Bitmap>() {

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    media.hasMedia = false;
                                    holder.addIcon.setVisibility(View.VISIBLE);
                                    holder.picView.setVisibility(View.GONE);
                                    holder.bgView.setSelected(false);
                                    ToastUtil.showMsg(holder.itemView.getContext(),"获取图片缩略图失败！" + e.toString());
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    media.hasMedia = true;
                                    holder.addIcon.setVisibility(View.GONE);
                                    holder.picView.setVisibility(View.VISIBLE);
                                    if(media.isSel){
                                        holder.bgView.setSelected(true);
                                    }else{
                                        holder.bgView.setSelected(false);
                                    }
                                    return false;
                                }
                            })
                            .into(holder.picView);
                }
                // Stops at the first match, so a later entry with the same index is never shown.
                break;
            }
        }
        // When no entry matches this slot, a new MissionMedia with hasMedia false is bound so that
        // a tap takes the add or select branch.
        if(sel == null){
            sel = new MissionMedia();
            sel.hasMedia = false;

            holder.addIcon.setVisibility(View.VISIBLE);
            holder.picView.setVisibility(View.GONE);
            holder.bgView.setSelected(false);
            holder.videoIcon.setVisibility(View.GONE);
        }

        // The click reads bound.hasMedia at tap time, so a Glide callback that finishes after
        // binding still changes what the tap does.
        MissionMedia bound = sel;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener == null){
                    return;
                }
                // Filled slots play for type 3 and replace for other types. Empty slots add for
                // type 3, open PicSourceDialog for type 2 and select for any other type.
                if(bound.hasMedia){
                    if(mediaType == 3){
                        listener.onPlayMedia(mediaType,subType,position+1);
                    }else{
                        listener.onReplaceMedia(mediaType,subType,position+1);
                    }
                }else{
                    if(mediaType == 3){
                        listener.onAddMedia(mediaType,subType,position+1);
                    }else if(mediaType == 2){ //照片，弹窗从相册拍照
                        PicSourceDialog dialog = new PicSourceDialog(holder.itemView.getContext(),mediaType,subType,position+1);
                        // Taking a photo is forwarded as onSelectMedia and choosing from the album
                        // as onRemoveMedia, each with the type, subType and index the dialog
                        // passes back.
                        dialog.setListener(new PicSourceDialog.PicSourceListener() {
                            @Override
                            public void onTakePhoto(int type,int subType,int index) {
                                listener.onSelectMedia(type,subType,index);
                            }
                            @Override
                            public void onChooseFromAlbum(int type,int subType,int index) {
                                listener.onRemoveMedia(type,subType,index);
                            }
                        });
                        dialog.show();
                    }else{
                        listener.onSelectMedia(mediaType,subType,position+1);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if(mediaList == null){
            return 0;
        }
        // One slot beyond the highest index is left for adding, up to the cap. For example, with
        // getMaxMediaIndex at 2 and maxMediaNum at 9 the grid has 3 cells; once the index reaches
        // 9 the grid stays at 9.
        if(MissionUtil.getMaxMediaIndex(mediaList) < Common.maxMediaNum(mediaType,subType)){
            return MissionUtil.getMaxMediaIndex(mediaList) + 1;
        }else{
            return Common.maxMediaNum(mediaType,subType);
        }
    }

    /**
     * Holds the cell's four views; bgView's selected state marks entries whose isSel is set.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder{

        View bgView;
        ImageView addIcon;
        ImageView picView;
        ImageView videoIcon;

        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            bgView = itemView.findViewById(R.id.grid_item_bg);
            addIcon = itemView.findViewById(R.id.grid_item_iv_add);
            picView = itemView.findViewById(R.id.grid_item_iv_pic);
            videoIcon = itemView.findViewById(R.id.grid_item_iv_video);
        }
    }

    public void setListener(OnMediaActionListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the type, the subType and the 1-based slot index.
     */
    public interface OnMediaActionListener{
        void onSelectMedia(int type,int subType,int index);
        void onRemoveMedia(int type,int subType,int index);
        void onAddMedia(int type,int subType,int index);
        void onPlayMedia(int type,int subType,int index);
        void onReplaceMedia(int type,int subType,int index);
    }
}
