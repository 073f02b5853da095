/*
 * Binds one row per AppealBean, showing the reason text, a true/false choice, a description box
 * and a four-column image grid. Each bind wires the row's listeners to the current bean, so the
 * description watcher, the two choice listeners and a new MediaAdapter all write into that bean.
 * The bean's media list is the same list the MediaAdapter uses. It gets the activity's addMedia
 * placeholder at index 0, and the media classes use that placeholder to tell the add button apart
 * from real images.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.view.EditTextWithScrollView;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.workmate.bean.AppealBean;
import com.wenld.multitypeadapter.CommonAdapter;

import java.util.List;

import app.recycler.ItemViewHolder;

class AppealAdapter extends CommonAdapter<AppealBean> {
    /**
     * @param context    上下文
     * @param modelClass bean的class
     * @param layoutId   item布局
     */
    public AppealAdapter(PersonAppealActivity activity, Context context, Class<AppealBean> modelClass, int layoutId) {
        super(context, modelClass, layoutId);
        this.activity = activity;
    }

    /**
     * The owning activity gives access to its context, the full bean list and the shared addMedia
     * placeholder.
     */
    final PersonAppealActivity activity;

    @Override
    protected void convert(final ItemViewHolder holder, final AppealBean bean, int position) {
        TextView tv_order = (TextView) holder.getView(R.id.tv_order);
        TextView tv_reason = (TextView) holder.getView(R.id.tv_reason);
        View view_true = holder.getView(R.id.view_true);
        ImageView iv_true = (ImageView) holder.getView(R.id.iv_true);
        View view_false = holder.getView(R.id.view_false);
        ImageView iv_false = (ImageView) holder.getView(R.id.iv_false);
        TextView tv_pic_num = (TextView) holder.getView(R.id.tv_pic_num);
        EditTextWithScrollView ets_desc = (EditTextWithScrollView) holder.getView(R.id.ets_desc);
        RecyclerView recycler_pic = (RecyclerView) holder.getView(R.id.recycler_pic);
        recycler_pic.setLayoutManager(new GridLayoutManager(activity.mContext, 4));

        tv_pic_num.setText("0/9张");
        // A recycled row still has the watcher of the bean it showed before, kept under the view's
        // tag. Removing it stops typing here from also writing into that earlier bean.
        Object oldWatcher = ets_desc.getTag(R.id.ets_desc);
        if (oldWatcher instanceof TextWatcher) {
            ets_desc.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        DescriptionWatcher descWatcher = new DescriptionWatcher(this, bean);
        ets_desc.addTextChangedListener(descWatcher);
        ets_desc.setTag(R.id.ets_desc, descWatcher);
        view_true.setOnClickListener(new SelectTrueClickListener(this, iv_true, iv_false, bean));
        view_false.setOnClickListener(new SelectFalseClickListener(this, iv_false, iv_true, bean));
        // Numbering appears only when there are two or more reasons, and position 0 is labelled 1.
        if (activity.appealBeans.size() > 1) {
            tv_order.setText("查封原因" + (position + 1) + "：");
        }
        tv_reason.setText(bean.getDicBean().getText());

        iv_true.setSelected(bean.isTrue());
        iv_false.setSelected(!bean.isTrue());
        List<Media> medias = bean.getMedias();
        MediaAdapter adapter = new MediaAdapter(AppealAdapter.this, activity.mContext, Media.class, R.layout.item_media_layout, medias, tv_pic_num, bean);
        // The check keeps repeated binds from inserting the placeholder twice. Because it sits at
        // index 0, real images start at grid position 1.
        if (!medias.contains(activity.addMedia)) {
            medias.add(0, activity.addMedia);
        }
        adapter.setItems(medias);
        recycler_pic.setAdapter(adapter);

    }
}
