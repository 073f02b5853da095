/*
 * Removes one image from its reason's list, refreshes the grid and rewrites the counter.
 */
package com.garralin.cloudquery_leader.workmate;

import android.view.View;

import com.garralin.cloudquery_leader.gallery.bean.Media;

class MediaDeleteClickListener implements View.OnClickListener {
    final MediaAdapter mediaAdapter;
    final Media media;

    MediaDeleteClickListener(MediaAdapter mediaAdapter, Media media) {
        this.mediaAdapter = mediaAdapter;
        this.media = media;
    }

    @Override
    public void onClick(View view) {
        mediaAdapter.medias.remove(media);
        mediaAdapter.notifyDataSetChanged();
        // Subtracting one leaves out the placeholder, e.g. the placeholder plus 2 images shows
        // "2/9张".
        String s1 = (mediaAdapter.medias.size() - 1) + "/9张";
        mediaAdapter.tv_pic_num.setText(s1);
    }
}
