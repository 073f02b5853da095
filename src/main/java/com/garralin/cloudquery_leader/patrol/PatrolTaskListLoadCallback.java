/*
 * Applies one page fetched by PatrolTaskListLoader, on the UI thread. It hides the loading
 * indicator, appends a non-empty page to the manager's list and sets whether more pages may
 * follow. An empty page or a failure ends loading with load-more off, and a failure also shows the
 * error text.
 */
package com.garralin.cloudquery_leader.patrol;

import android.view.View;

import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.List;

class PatrolTaskListLoadCallback implements Runnable {
    private final PatrolTaskListLoader loader;
    private final boolean success;
    private final List items;

    public PatrolTaskListLoadCallback(PatrolTaskListLoader loader, boolean success, List items) {
        this.loader = loader;
        this.success = success;
        this.items = items;
    }

    @Override
    public void run() {
        // A refresh only needs the layout to still exist, while a load-more also needs it to be
        // visible; if the check fails, the result is dropped.
        if(loader.refresh){
            if(loader.outer.layoutRoot == null){
                return;
            }
        }else{
            if(!loader.outer.isVisible()){
                return;
            }
        }
        loader.outer.refreshLayout.setVisibility(View.GONE);
        if (success) {
            if(CollectionUtil.isNotEmpty(items)){
                loader.outer.taskList.addAll(items);
                int size = items.size();
                //返回满20个时可能还有需要加载的数据
                //小于20代表没有别的数据需要加载了
                loader.outer.updateLoadState(true,size >= 20);
                return;
            }
        }else{
            ToastUtil.showMsgInCenterLong(loader.outer.mContext,"获取数据失败：" + loader.outer.errorMsg.toString());
        }
        // Reached both for an empty page and for a failed request.
        loader.outer.updateLoadState(false,false);
    }

}
