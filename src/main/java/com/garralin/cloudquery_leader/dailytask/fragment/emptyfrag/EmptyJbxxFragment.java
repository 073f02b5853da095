/*
 * Stands in for the basic-info page without any form: it always reports no changes, and it ignores
 * the keyboard listener, save requests and the origin project, so callers can hold it like any
 * BaseJbxxFragment.
 */
package com.garralin.cloudquery_leader.dailytask.fragment.emptyfrag;

import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;

/**
 * 基本信息 空页面
 */
public class EmptyJbxxFragment extends BaseJbxxFragment {

    @Override
    public boolean checkChange() {
        return false;
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {

    }

    @Override
    public void save(TaskPrj taskPrj) {

    }

    @Override
    public void setOriginPrj(TaskPrj originPrj) {

    }
}
