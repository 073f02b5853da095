/*
 * Declares what every form fragment must provide: a change check and a setter for a
 * showBaord(boolean) listener.
 */
package com.garralin.cloudquery_leader.dailytask.fragment.base;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment{
    public abstract boolean checkChange();
    public abstract void setOnKeyBoardLister(OnKeyBoardLister boardLister);
    public interface OnKeyBoardLister{
        void showBaord(boolean board);
    }
}
