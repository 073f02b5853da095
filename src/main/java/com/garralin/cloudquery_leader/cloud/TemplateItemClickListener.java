package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

import java.util.List;

class TemplateItemClickListener implements View.OnClickListener {
    final TemplateAdapter adapter;
    final ArchiveTemplateBean bean;

    TemplateItemClickListener(TemplateAdapter adapter, ArchiveTemplateBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        // Every selection is cleared before this bean is marked, so at most one template in
        // beanList stays selected.
        // The adapter comes either from the detail page's template list or from the share popup.
        List<ArchiveTemplateBean> list = adapter.runnable != null ? adapter.runnable.task.mgr.beanList
                : adapter.resultTask.task.listener.mgr.beanList;
        for (ArchiveTemplateBean b : list) {
            if (b.isSelected()) {
                b.setSelected(false);
            }
        }
        bean.setSelected(true);
        //刷新数据
        if (adapter.runnable != null) {
            adapter.runnable.task.mgr.adapter.notifyDataSetChanged();
        } else {
            adapter.resultTask.task.listener.mgr.adapter.notifyDataSetChanged();
        }
    }
}
