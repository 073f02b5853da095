package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

/**
 * Runs on the UI thread after the load. The loading view is hidden in every outcome.
 */
class TemplateLoadResultTask implements Runnable {
    final TemplateLoadTask this$2;
    final boolean val$result;

    @Override
    public void run() {
        this$2.this$1.val$loadingView.setVisibility(View.GONE);
        // On failure, and also on an empty list, the share button is deselected. strErr carries
        // the failure reason.
        if (!val$result) {
            ToastUtil.showMsgInCenterLong(this$2.this$1.this$0.mContext, (new StringBuilder("\u83B7\u53D6\u6A21\u677F\u5931\u8D25\uFF1A")).append(this$2.this$1.this$0.strErr.toString()).toString());
            this$2.this$1.val$shareButton.setSelected(false);
        } else
        if (this$2.this$1.this$0.beanList.size() > 0) {
            if (this$2.this$1.this$0.beanList.size() == 1) {
                // A single template is downloaded directly without offering a choice
                if (this$2.this$1.this$0.popupShareWindow != null && this$2.this$1.this$0.popupShareWindow.isShowing()) {
                    this$2.this$1.this$0.popupShareWindow.dismiss();
                    this$2.this$1.this$0.downloadCloudPdf(this$2.this$1.this$0.beanList.get(0));
                }
            } else {
                // With several templates the list is shown, and the confirm button downloads
                // whichever one is selected.
                this$2.this$1.val$contentView.setVisibility(View.VISIBLE);
                this$2.this$1.this$0.adapter = new TemplateAdapter(this, this$2.this$1.this$0.mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout);
                this$2.this$1.this$0.adapter.setItems(this$2.this$1.this$0.beanList);
                this$2.this$1.val$recyclerView.setAdapter(this$2.this$1.this$0.adapter);
                this$2.this$1.val$confirmButton.setOnClickListener(new ShareConfirmClickListener(this));
            }
        } else
        {
            ToastUtil.showMsgInCenterLong(this$2.this$1.this$0.mContext, "\u6CA1\u6709\u83B7\u53D6\u5230\u6A21\u677F");
            this$2.this$1.val$shareButton.setSelected(false);
        }
    }

    TemplateLoadResultTask(TemplateLoadTask templateloadtask, boolean flag) {
        this$2 = templateloadtask;
        val$result = flag;
    }
}
