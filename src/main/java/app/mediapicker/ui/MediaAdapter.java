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
import com.dmcbig.mediapicker.a_2;
import com.dmcbig.mediapicker.b_2;
import com.dmcbig.mediapicker.c_2;
import com.dmcbig.mediapicker.d_2;
import com.dmcbig.mediapicker.e_2;
import com.dmcbig.mediapicker.entity.Media;

import pickerutils.MediaFormatter;
import pickerutils.ScreenUtil2;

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
            thumbnail = (ImageView) convertView.findViewById(c_2.m);
            checkIcon = (ImageView) convertView.findViewById(c_2.e);
            maskView = (View) convertView.findViewById(c_2.l);
            videoLayout = (RelativeLayout) convertView.findViewById(c_2.w);
            gifLayout = (RelativeLayout) convertView.findViewById(c_2.j);
            durationView = (TextView) convertView.findViewById(c_2.u);

            itemView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, calcColumnWidth()));
        }
    }

    ArrayList<Media> medias;
    Context context;
    ArrayList<Media> selectedMedia = new ArrayList<>();
    long maxSize;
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
        int mColumnCount = a_2.a;
        return (ScreenUtil2.getScreenWidth(context) / mColumnCount) - mColumnCount;
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(d_2.c, parent, false);
        return new MediaViewHolder(view);
    }

    public void setListener(OnMediaSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        Media media = medias.get(position);
        Glide.with(context).load((Object) Uri.parse("file://" + media.a)).into(holder.thumbnail);
        // type 3 is a video
        if (media.e == 3) {
            holder.gifLayout.setVisibility(View.INVISIBLE);
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.durationView.setText(formatter.formatDuration(media.f));
        } else {
            holder.videoLayout.setVisibility(View.INVISIBLE);
            holder.gifLayout.setVisibility(".gif".equalsIgnoreCase(media.c) ? View.VISIBLE : View.INVISIBLE);
        }
        int selectedIndex = indexOfSelected(media);
        holder.maskView.setVisibility(selectedIndex >= 0 ? View.VISIBLE : View.INVISIBLE);
        holder.checkIcon.setImageDrawable(selectedIndex >= 0 ? ContextCompat.getDrawable(context, b_2.a)
                : ContextCompat.getDrawable(context, b_2.b));
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedIndex = indexOfSelected(media);
                Toast toast = null;
                if (selectedMedia.size() >= maxCount && selectedIndex < 0) {
                    toast = Toast.makeText(context, context.getString(e_2.h), Toast.LENGTH_SHORT);
                } else if (media.f > maxSize) {
                    toast = Toast.makeText(context,
                            context.getString(e_2.i) + MediaFormatter.formatSize(maxSize),
                            Toast.LENGTH_LONG);
                } else {
                    holder.maskView.setVisibility(selectedIndex >= 0 ? View.INVISIBLE : View.VISIBLE);
                    holder.checkIcon.setImageDrawable(selectedIndex >= 0 ? ContextCompat.getDrawable(context, b_2.b)
                            : ContextCompat.getDrawable(context, b_2.a));

                    toggleSelected(media);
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
            if (selectedMedia.get(i).a.equals(media.a)) {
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

    public void setSelectedMedia(ArrayList<Media> selectedMedia) {
        if (selectedMedia != null) {
            this.selectedMedia = selectedMedia;
        }
        notifyDataSetChanged();
    }
}
