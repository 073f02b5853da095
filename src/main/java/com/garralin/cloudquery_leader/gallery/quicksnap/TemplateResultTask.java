/*
 * UI-thread step after the template fetch, which hides the loading view and then branches on the
 * outcome. On failure it shows mgr.error and unselects the share view; an empty list shows a
 * no-template notice and also unselects it. With exactly one template, it dismisses
 * popupShareWindow and downloads with that template, but only while the popup exists and is
 * showing. With two or more, it shows the content view, fills it with a new TemplateAdapter over
 * beanList, and wires the confirm button to PopupShareClickListener.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.view.View;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

class TemplateResultTask implements Runnable {
    final FetchTemplateTask fetch;
    final boolean success;

    TemplateResultTask(FetchTemplateTask fetch, boolean result) {
        this.fetch = fetch;
        this.success = result;
    }

    @Override
    public void run() {
        fetch.share.loadingView.setVisibility(View.GONE);
        if(!success){
            ToastUtil.showMsgInCenterLong(fetch.share.mgr.mContext, "获取模板失败：" + fetch.share.mgr.error.toString());
            fetch.share.shareView.setSelected(false);
        }else{
            if(fetch.share.mgr.beanList.size() > 0){
                if(fetch.share.mgr.beanList.size() == 1){//如果只有一个模板就直接下载
                    if(fetch.share.mgr.popupShareWindow != null && fetch.share.mgr.popupShareWindow.isShowing()){
                        fetch.share.mgr.popupShareWindow.dismiss();
                        fetch.share.mgr.downloadGalleryPdf(fetch.share.gallery, fetch.share.mgr.beanList.get(0));
                    }
                }else{
                    //两个及以上让用户选择
                    fetch.share.contentView.setVisibility(View.VISIBLE);
                    // The adapter is stored on the manager so TemplateItemClickListener can call
                    // notifyDataSetChanged on it.
                    fetch.share.mgr.adapter = new TemplateAdapter(this, fetch.share.mgr.mContext, ArchiveTemplateBean.class, R.layout.item_archive_template_layout);
                    fetch.share.mgr.adapter.setItems(fetch.share.mgr.beanList);
                    fetch.share.recyclerView.setAdapter(fetch.share.mgr.adapter);
                    fetch.share.confirmButton.setOnClickListener(new PopupShareClickListener(this));
                }
            }else{
                ToastUtil.showMsgInCenterLong(fetch.share.mgr.mContext, "没有获取到模板");
                fetch.share.shareView.setSelected(false);
            }
        }
    }
}
