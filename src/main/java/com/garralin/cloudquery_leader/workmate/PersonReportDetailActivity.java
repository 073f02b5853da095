/*
 * Shows the read-only details of one report passed in by the caller: the reporting user's name,
 * the chosen reason, the description, a count of attached pictures and a four-column grid of their
 * thumbnails. start packs the report into the launch intent, onCreate reads it back, and initView
 * fills the views from it. Tapping a thumbnail hands the whole picture list to the application
 * object and opens the picture viewer at that thumbnail.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.PicShowActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.workmate.bean.AppealBean;

import java.util.ArrayList;
import java.util.List;

import app.recycler.ItemViewHolder;

public class PersonReportDetailActivity extends BaseActivity {
    /**
     * Used only as the denominator of the picture counter text, so the label always reads as a
     * count out of 9.
     */
    private static final int MAX_MEDIA_NUM = 9;
    private TextView tv_user;
    private TextView tv_reason;
    private TextView tv_desc;
    private TextView tv_pic_num;
    private RecyclerView recycler_pic;
    private com.wenld.multitypeadapter.CommonAdapter<Media> mediaAdapter;
    /**
     * Read from the launch intent in onCreate and read again whenever a thumbnail is clicked to
     * rebuild the full picture list.
     */
    private AppealBean appealBean;

    private void initView() {
        tv_user = findViewById(R.id.tv_user);
        tv_reason = findViewById(R.id.tv_reason);
        tv_pic_num = findViewById(R.id.tv_pic_num);
        recycler_pic = findViewById(R.id.recycler_pic);
        recycler_pic.setLayoutManager(new GridLayoutManager(mContext, 4));
        tv_desc = findViewById(R.id.tv_desc);

        // Texts and pictures are filled only when both the report and its dictionary entry exist,
        // because the reason text comes from that entry; otherwise the views keep their layout
        // defaults.
        if (appealBean != null && appealBean.getDicBean() != null) {
            tv_user.setText(appealBean.getUserName());
            tv_reason.setText(appealBean.getDicBean().getText());
            tv_desc.setText(appealBean.getDesc());
            // Builds the counter from the current media count, e.g. 3 attached pictures give
            // "3/9张".
            String s = appealBean.getMedias().size() + "/" + MAX_MEDIA_NUM + "张";
            tv_pic_num.setText(s);

            // The adapter is created and attached only when there is at least one picture, so an
            // empty report leaves the grid without an adapter.
            if (CollectionUtil.isNotEmpty(appealBean.getMedias())) {
                mediaAdapter = new com.wenld.multitypeadapter.CommonAdapter<Media>(mContext, Media.class, R.layout.item_media_layout) {
                    @Override
                    protected void convert(ItemViewHolder holder, Media entity, int position) {
                        // Each cell is a square a quarter of the screen wide to match the
                        // four-column grid, e.g. a 1080-pixel-wide screen gives 270 by 270 cells.
                        holder.itemView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(PersonReportDetailActivity.this.mContext)/4,
                                DensityUtil.getScreenWidth(PersonReportDetailActivity.this.mContext)/4));

                        ImageView imageView = (ImageView) holder.getView(R.id.item_img);
                        ImageView iv_del = (ImageView) holder.getView(R.id.iv_del);
                        // The delete badge from the shared item layout is hidden because this
                        // screen does not allow editing the pictures.
                        iv_del.setVisibility(View.GONE);

                        String path = entity.getServerpath();
                        // Thumbnails are loaded from the server path, with placeholder and error
                        // images while loading or on failure.
                        Glide.with(PersonReportDetailActivity.this.mContext).asBitmap().load(path).apply(new RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.default_pic)
                                .error(R.drawable.error_pic))
                                .into(imageView);

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The list is rebuilt from every picture on each click, putting
                                // the local path in the image path and the server path in the
                                // remark of each entry.
                                List<QuestionAnswerPic> list = new ArrayList<>();
                                for (Media media : appealBean.getMedias()) {
                                    QuestionAnswerPic pic = new QuestionAnswerPic();
                                    pic.setImagePath(media.getLocalPath());
                                    pic.setRemark(media.getServerpath());
                                    list.add(pic);
                                }
                                Intent intent = new Intent(PersonReportDetailActivity.this.mContext, PicShowActivity.class);
                                intent.putExtra("tag", 2);
                                // The clicked adapter position tells the viewer which picture to
                                // open first.
                                intent.putExtra("pos", position);
                                ((SurveyApp) getApplication()).setPicList(list);
                                startActivity(intent);
                            }
                        });
                    }
                };
                mediaAdapter.setItems(appealBean.getMedias());
                recycler_pic.setAdapter(mediaAdapter);
            }
        }
    }

    /**
     * The report travels as a Serializable extra under the "appealBean" key, which onCreate reads
     * back with the same key.
     */
    public static void start(Context context, AppealBean appealBean) {
        Intent intent = new Intent(context, PersonReportDetailActivity.class);
        intent.putExtra("appealBean", appealBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_report_detail);

        setTitle("我的举报");
        // Must run before initView, which reads this field to fill every view.
        appealBean = (AppealBean) getIntent().getSerializableExtra("appealBean");
        initView();
    }
}
