/*
 * Binds media items into a grid of thumbnails, marking videos with their formatted file size and
 * gifs with a badge, and tracks which items are selected. A click toggles selection unless the
 * count limit or the size limit blocks it, in which case a toast explains why; on success the
 * listener receives the updated selection list. Selection is matched by file path, and a selection
 * list passed in by the caller is kept by reference, so the caller's list changes as items are
 * toggled.
 */
package app.mediapicker.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dmcbig.mediapicker.PickerConfig;
import com.dmcbig.mediapicker.entity.Media;
import com.garralin.cloudquery_gansu.R;

import app.mediapicker.MediaFormatter;
import com.garralin.cloudquery_leader.util.DensityUtil;

import java.util.ArrayList;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {
    MediaFormatter formatter = new MediaFormatter();

    public class MediaViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public ImageView checkIcon;
        public View maskView;
        public RelativeLayout videoLayout;
        public RelativeLayout gifLayout;
        public TextView durationView;

        public MediaViewHolder(View convertView) {
            super(convertView);
            thumbnail = (ImageView) convertView.findViewById(R.id.media_image);
            checkIcon = (ImageView) convertView.findViewById(R.id.check_image);
            maskView = (View) convertView.findViewById(R.id.mask_view);
            videoLayout = (RelativeLayout) convertView.findViewById(R.id.video_info);
            gifLayout = (RelativeLayout) convertView.findViewById(R.id.gif_info);
            durationView = (TextView) convertView.findViewById(R.id.textView_size);

            // Row height comes from calcColumnWidth, so each cell is as tall as a column is wide.
            itemView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, calcColumnWidth()));
        }
    }

    ArrayList<Media> medias;
    Context context;
    ArrayList<Media> selectedMedia = new ArrayList<>();
    long maxSize;
    /**
     * Stored as a long, though the constructor takes it as an int.
     */
    long maxCount;

    private OnMediaSelectListener listener = null;

    public interface OnMediaSelectListener {
        void onItemSelected(View v, Media media, ArrayList<Media> selectedMedia);
    }

    public MediaAdapter(ArrayList<Media> medias, Context context, ArrayList<Media> selectedMedia, int maxCount, long maxSize) {
        if (selectedMedia != null) {
            this.selectedMedia = selectedMedia;
        }
        this.maxCount = maxCount;
        this.maxSize = maxSize;
        this.medias = medias;
        this.context = context;
    }

    int calcColumnWidth() {
        int mColumnCount = PickerConfig.GridSpanCount;
        // If GridSpanCount were 4, a 1080-pixel screen would give 1080 / 4 - 4 = 266 pixels.
        return (DensityUtil.getScreenWidth(context) / mColumnCount) - mColumnCount;
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_view_item, parent, false);
        return new MediaViewHolder(view);
    }

    public void setListener(OnMediaSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        Media media = medias.get(position);
        Glide.with(context).load((Object) Uri.parse("file://" + media.path)).into(holder.thumbnail);
        // type 3 is a video
        if (media.mediaType == 3) {
            holder.gifLayout.setVisibility(View.INVISIBLE);
            holder.videoLayout.setVisibility(View.VISIBLE);
            // Videos show their file size, not a duration, in this text view.
            holder.durationView.setText(MediaFormatter.formatSize(media.size));
        } else {
            holder.videoLayout.setVisibility(View.INVISIBLE);
            // The extension is compared with its leading dot, so only an extension equal to ".gif"
            // (in any case) shows the badge.
            holder.gifLayout.setVisibility(".gif".equalsIgnoreCase(media.extension) ? View.VISIBLE : View.INVISIBLE);
        }
        int selectedIndex = indexOfSelected(media);
        holder.maskView.setVisibility(selectedIndex >= 0 ? View.VISIBLE : View.INVISIBLE);
        holder.checkIcon.setImageDrawable(selectedIndex >= 0 ? ContextCompat.getDrawable(context, R.drawable.btn_selected)
                : ContextCompat.getDrawable(context, R.drawable.btn_unselected));
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recomputed at click time because the selection may have changed since the row
                // was bound.
                int selectedIndex = indexOfSelected(media);
                Toast toast = null;
                // The count limit only blocks adding: with maxCount 9 and 9 selected, tapping a
                // new item shows the limit toast, while tapping a selected one removes it.
                if (selectedMedia.size() >= maxCount && selectedIndex < 0) {
                    toast = Toast.makeText(context, context.getString(R.string.msg_amount_limit), Toast.LENGTH_SHORT);
                } else if (media.size > maxSize) {
                    toast = Toast.makeText(context,
                            context.getString(R.string.msg_size_limit) + MediaFormatter.formatSize(maxSize),
                            Toast.LENGTH_LONG);
                } else {
                    // Views are flipped from the state before the toggle instead of rebinding the
                    // row.
                    holder.maskView.setVisibility(selectedIndex >= 0 ? View.INVISIBLE : View.VISIBLE);
                    holder.checkIcon.setImageDrawable(selectedIndex >= 0 ? ContextCompat.getDrawable(context, R.drawable.btn_unselected)
                            : ContextCompat.getDrawable(context, R.drawable.btn_selected));

                    toggleSelected(media);
                    // setListener must be called before any selection succeeds, since the listener
                    // is invoked without a null check.
                    listener.onItemSelected(v, media, selectedMedia);
                    return;
                }

                toast.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    public void toggleSelected(Media item) {
        int index = indexOfSelected(item);
        if (index == -1) {
            selectedMedia.add(item);
        } else {
            selectedMedia.remove(index);
        }
    }

    public int indexOfSelected(Media media) {
        if (selectedMedia.size() <= 0) {
            return -1;
        }
        for (int i = 0; i < selectedMedia.size(); i++) {
            // Matching by path makes two Media objects for the same file count as one selection.
            if (selectedMedia.get(i).path.equals(media.path)) {
                return i;
            }
        }
        return -1;
    }

    public ArrayList<Media> getSelectedMedia() {
        return selectedMedia;
    }

    public void setMedias(ArrayList<Media> medias) {
        this.medias = medias;
        notifyDataSetChanged();
    }

    /**
     * A null argument keeps the current selection but still redraws.
     */
    public void setSelectedMedia(ArrayList<Media> selectedMedia) {
        if (selectedMedia != null) {
            this.selectedMedia = selectedMedia;
        }
        notifyDataSetChanged();
    }
}
