/*
 * Adapts a list of media folders for a list view, showing each folder's first media as its cover,
 * its name, its media count, and a check mark on the one selected row. selectedIndex is read by
 * both getView and getSelectedFolderMedia; setSelectedIndex changes it and redraws only when the
 * value actually changes. setFolders swaps the whole list and redraws.
 */
package app.mediapicker.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.dmcbig.mediapicker.entity.Folder;
import com.dmcbig.mediapicker.entity.Media;
import com.garralin.cloudquery_gansu.R;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    ArrayList<Folder> folders;
    private Context context;
    int selectedIndex = 0;

    public FolderAdapter(ArrayList<Folder> folders, Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.folders = folders;
        this.context = context;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Folder getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.folders_view_item, parent, false);
            holder = new FolderViewHolder(convertView);
        } else {
            // Recycled rows carry their holder as the tag set in the FolderViewHolder constructor,
            // which avoids repeating the view lookups.
            holder = (FolderViewHolder) convertView.getTag();
        }

        Folder folder = getItem(position);
        if (folder.getMedias().size() > 0) {
            Media coverMedia = folder.getMedias().get(0);
            Glide.with(context).load((Object) Uri.parse("file://" + coverMedia.path)).into(holder.coverView);
        } else {
            // The default drawable also replaces any cover left on a recycled row.
            holder.coverView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_image));
        }
        holder.nameView.setText(folder.name);
        // The count is the media size followed by a string resource, for example 12 followed by
        // that suffix.
        holder.countView.setText(folder.getMedias().size() + context.getString(R.string.count_string));
        holder.checkView.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    public ArrayList<Media> getSelectedFolderMedia() {
        // Requires selectedIndex to lie inside the current folders list; setFolders does not reset
        // it.
        return folders.get(selectedIndex).getMedias();
    }

    class FolderViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView subtitleView;
        TextView countView;
        ImageView checkView;

        FolderViewHolder(View view) {
            coverView = (ImageView) view.findViewById(R.id.cover);
            nameView = (TextView) view.findViewById(R.id.name);
            subtitleView = (TextView) view.findViewById(R.id.path);
            countView = (TextView) view.findViewById(R.id.size);
            checkView = (ImageView) view.findViewById(R.id.indicator);
            view.setTag(this);
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        if (this.selectedIndex == selectedIndex) {
            return;
        }
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setFolders(ArrayList<Folder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }
}
