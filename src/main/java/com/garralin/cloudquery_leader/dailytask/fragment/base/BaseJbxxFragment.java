/*
 * Adds two TaskPrj hooks to the form contract: saving into a project and setting the origin
 * project.
 */
package com.garralin.cloudquery_leader.dailytask.fragment.base;

import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;

public abstract class BaseJbxxFragment extends BaseFragment {
    public abstract void save(TaskPrj taskPrj);
    public abstract void setOriginPrj(TaskPrj taskPrj);
}
