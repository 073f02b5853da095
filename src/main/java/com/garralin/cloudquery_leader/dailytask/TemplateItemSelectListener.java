/*
 * Keeps template selection single-choice by clearing the flag on every template in the shared
 * list, setting it on the clicked one and redrawing the list.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

/**
 * 模板项选择监听器
 */
class TemplateItemSelectListener implements View.OnClickListener {
    final TemplateListAdapter adapter;
    final ArchiveTemplateBean template;

    TemplateItemSelectListener(TemplateListAdapter adapter,
                               ArchiveTemplateBean template) {
        this.adapter = adapter;
        this.template = template;
    }

    @Override
    public void onClick(View v) {
        // 取消所有模板的选中状态
        for (ArchiveTemplateBean i : adapter.callback.fetchTask.listener.manager.beanList) {
            if (i.isSelected()) {
                i.setSelected(false);
            }
        }
        // 选中当前点击的模板
        template.setSelected(true);
        // The whole list is refreshed because up to two rows change, the previously selected one
        // and the clicked one.
        adapter.callback.fetchTask.listener.manager.adapter.notifyDataSetChanged();
    }
}
