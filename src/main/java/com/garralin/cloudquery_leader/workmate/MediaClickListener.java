/*
 * Handles a tap on a grid cell. The placeholder opens the media picker for the tapped reason. Any
 * other cell opens a viewer over that reason's real images, starting at the tapped one.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Intent;
import android.view.View;

import com.dmcbig.mediapicker.PickerActivity;
import com.garralin.cloudquery_leader.PicShowActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;

import java.util.ArrayList;
import java.util.List;

class MediaClickListener implements View.OnClickListener {
    final MediaAdapter mediaAdapter;
    final Media media;
    final int position;


    MediaClickListener(MediaAdapter mediaAdapter, Media media, int position) {
        this.mediaAdapter = mediaAdapter;
        this.media = media;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (media.equals(mediaAdapter.adapter.activity.addMedia)) {
            // onActivityResult adds the picked files to chosenBean, so chosenBean must be set
            // before the picker starts.
            mediaAdapter.adapter.activity.chosenBean = mediaAdapter.bean;
            // 需要上传图片
            Intent intent = new Intent(mediaAdapter.adapter.activity.mContext, PickerActivity.class);
            intent.putExtra("select_mode", 100);
            intent.putExtra("max_select_size", 188743680L);
            // The list holds the placeholder too, so this leaves room for nine real images, e.g. 3
            // images plus the placeholder is size 4, which allows 9 - 4 + 1 = 6 more.
            intent.putExtra("max_select_count", 9 - mediaAdapter.medias.size() + 1);
            // 113 equals PHOTO_CODE (0x71), the request code that onActivityResult checks.
            mediaAdapter.adapter.activity.startActivityForResult(intent, 113);
        } else {
            // 跳转到查看页面进行浏览
            List<QuestionAnswerPic> picList = new ArrayList<>();
            QuestionAnswerPic questionAnswerPic;
            for (Media media1 : (List<Media>) mediaAdapter.medias) {
                // Skipping the placeholder makes the viewer index equal to grid position minus
                // one, which is what pos below uses.
                if (!mediaAdapter.adapter.activity.addMedia.equals(media1)) {
                    questionAnswerPic = new QuestionAnswerPic();
                    questionAnswerPic.setImagePath(media1.getLocalPath());
                    questionAnswerPic.setRemark(media1.getServerpath());
                    picList.add(questionAnswerPic);
                }
            }

            Intent intent = new Intent(mediaAdapter.adapter.activity.mContext, PicShowActivity.class);
            intent.putExtra("tag", 2);
            // 减去新增按钮
            intent.putExtra("pos", position - 1);
            ((SurveyApp) mediaAdapter.adapter.activity.getApplication()).setPicList(picList);
            // The picture list reaches the viewer through the application object rather than the
            // intent, so setPicList must run before the viewer starts.
            mediaAdapter.adapter.activity.startActivity(intent);
        }
    }
}
