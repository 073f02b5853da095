/*
 * Row click handler that gives single selection. It clears the selected flag on every bean in the
 * manager's beanList, sets it on this row's bean, and notifies the manager's adapter so every row
 * redraws its check image.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.view.View;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class TemplateItemClickListener implements View.OnClickListener {
    final ArchiveTemplateBean bean;
    final TemplateAdapter templateAdapter;

    TemplateItemClickListener(TemplateAdapter templateAdapter, ArchiveTemplateBean bean) {
        this.templateAdapter = templateAdapter;
        this.bean =bean;
    }

    @Override
    public void onClick(View view) {
        // Clearing every flag first leaves at most one bean selected, the one
        // PopupShareClickListener picks up.
        for(ArchiveTemplateBean bean : templateAdapter.resultTask.fetch.share.mgr.beanList){
            if(bean.isSelected()) bean.setSelected(false);
        }
        bean.setSelected(true);
        templateAdapter.resultTask.fetch.share.mgr.adapter.notifyDataSetChanged();
    }
    }
