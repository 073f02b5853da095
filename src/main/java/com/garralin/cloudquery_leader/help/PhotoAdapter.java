/*
 * Binds a list of QuestionAnswerPic to a photo grid in which one entry may be an empty
 * placeholder, the add tile, recognised by isAddTile. The constructor remembers that tile so the
 * delete handler can append it again after removing a picture; the list is shared with the owner
 * and edited here in place. A PhotoAdapterClickListener turns on the delete marks and the add
 * flow, while a PhotoAdapterListener only hears taps, long presses and deletions.
 */
package com.garralin.cloudquery_leader.help;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;

import java.util.List;

import help.PicSourceDialog;

/**
 * A grid of the pictures of a question. A picture with no path, bytes or address is the "add"
 * tile: tapping it asks whether to take a photo or pick one. Tapping a picture opens it, a long
 * press goes to the listeners; the delete mark takes the picture out of the list, puts the add tile
 * back if a full grid had dropped it, then tells the listeners.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.Holder> {
    /** What a grid that only shows pictures is told. */
    public interface PhotoAdapterListener {
        /**
         * Each method has an empty default, so an implementation overrides only what it needs.
         */
        default void onDelete(int position) {
        }

        default void onLongClick(int position) {
        }

        default void onItemClick(int position) {
        }
    }

    /** What a grid that adds pictures is told. */
    public interface PhotoAdapterClickListener {
        /**
         * onTakePhoto and onPickPhotos get the int the picture source dialog reports, passed on
         * unchanged; onPhotoClick and onPhotoRemove get adapter positions.
         */
        void onTakePhoto(int position);

        void onPhotoClick(int position);

        void onPhotoRemove(int position);

        void onPickPhotos(int position);
    }

    private final List<QuestionAnswerPic> mPics;
    /** The list's add tile, which its owner drops when the grid is full and counts by identity. */
    private QuestionAnswerPic mAddTile;
    private PhotoAdapterListener mListener;
    private PhotoAdapterClickListener mClickListener;

    public PhotoAdapter(List<QuestionAnswerPic> pics) {
        mPics = pics;
        // If several entries look like add tiles the last one is kept; with none, mAddTile stays
        // null and deletions never add a tile.
        for (int i = 0; pics != null && i < pics.size(); i++) {
            if (isAddTile(pics.get(i))) {
                mAddTile = pics.get(i);
            }
        }
    }

    public void setListener(PhotoAdapterListener listener) {
        mListener = listener;
    }

    public void setClickListener(PhotoAdapterClickListener clickListener) {
        mClickListener = clickListener;
    }

    static boolean isAddTile(QuestionAnswerPic pic) {
        // A picture counts as the add tile only when all three sources are empty; any one of path,
        // bytes or remark makes it a shown picture.
        return TextUtils.isEmpty(pic.getImagePath()) && pic.getImageBytes() == null && TextUtils.isEmpty(pic.getRemark());
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.core_item_help_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        QuestionAnswerPic pic = mPics.get(position);
        final boolean addTile = isAddTile(pic);
        // Decided at bind time: without a click listener the grid shows no delete marks, and a
        // listener set after binding shows them only once rows rebind.
        holder.delete.setVisibility(addTile || mClickListener == null ? View.GONE : View.VISIBLE);
        holder.addWord.setVisibility(addTile ? View.VISIBLE : View.GONE);
        if (addTile) {
            holder.image.setImageResource(R.drawable.add_new_pic);
        } else {
            // Sources are tried in the order path, bytes, remark; for example an empty path with
            // bytes present loads the bytes. A failed load shows the default picture.
            Object source = !TextUtils.isEmpty(pic.getImagePath()) ? pic.getImagePath()
                    : pic.getImageBytes() != null ? pic.getImageBytes() : pic.getRemark();
            Glide.with(holder.image).load(source).error(R.drawable.default_pic).into(holder.image);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = holder.getAdapterPosition();
                // The add tile opens the source dialog and returns, so neither onPhotoClick nor
                // onItemClick fires for it; without a click listener, a tap on the tile falls
                // through to onItemClick.
                if (addTile && mClickListener != null) {
                    PicSourceDialog dialog = new PicSourceDialog(v.getContext(), pos);
                    dialog.setListener(new PicSourceDialog.OnPicSourceListener() {
                        @Override
                        public void onTakePhoto(int sourceType) {
                            mClickListener.onTakePhoto(sourceType);
                        }

                        @Override
                        public void onChoosePhoto(int sourceType) {
                            mClickListener.onPickPhotos(sourceType);
                        }
                    });
                    dialog.show();
                    return;
                }
                if (mClickListener != null) {
                    mClickListener.onPhotoClick(pos);
                }
                if (mListener != null) {
                    mListener.onItemClick(pos);
                }
            }
        });
        holder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onLongClick(holder.getAdapterPosition());
                }
                // The long press is consumed even with no listener, so no click follows it.
                return true;
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // No position means the row is already leaving the list, for example after a quick
                // second tap, so nothing is removed.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                mPics.remove(pos);
                // The tile goes back at the end: [p1, p2, p3] with the tile dropped and p2 deleted
                // becomes [p1, p3, tile].
                if (mAddTile != null && !mPics.contains(mAddTile)) {
                    mPics.add(mAddTile);
                }
                // A full refresh covers both the removal and the possible append, which shift
                // other positions.
                notifyDataSetChanged();
                // Listeners hear of the deletion after the list has changed, with the position the
                // picture had.
                if (mClickListener != null) {
                    mClickListener.onPhotoRemove(pos);
                }
                if (mListener != null) {
                    mListener.onDelete(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPics == null ? 0 : mPics.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView delete;
        final View addWord;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.core_photo_image);
            delete = itemView.findViewById(R.id.core_photo_delete);
            addWord = itemView.findViewById(R.id.core_photo_add);
        }
    }
}
