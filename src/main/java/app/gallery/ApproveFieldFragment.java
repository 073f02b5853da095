/*
 * Shows a read-only list of approval fields, one text row per field, built in code inside a scroll
 * view. The rows come from the list given at construction; there is no layout file. checkChange
 * always reports no unsaved change.
 */
package app.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.patrol.bean.ApproveBaseFieldBean;

import java.util.List;

/**
 * One tab of the approval detail (basic or extra information): the parcel's fields under
 * approval, one "name: value" row each. The rows are read-only, so nothing is ever unsaved.
 */
public class ApproveFieldFragment extends BaseFragment {

    private final List<ApproveBaseFieldBean> fields;
    private OnKeyBoardLister boardLister;

    public ApproveFieldFragment() {
        // Without a list, the fragment shows an empty scroll view.
        this(null);
    }

    public ApproveFieldFragment(List<ApproveBaseFieldBean> fields) {
        this.fields = fields;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // 8dp converted to pixels: at density 2.0 this gives 16px around the list and 8px above
        // and below each row.
        int padding = (int) (8 * inflater.getContext().getResources().getDisplayMetrics().density);
        list.setPadding(padding, padding, padding, padding);
        if (fields != null) {
            for (ApproveBaseFieldBean field : fields) {
                TextView row = new TextView(inflater.getContext());
                row.setTextColor(0xFF333333);
                row.setPadding(0, padding / 2, 0, padding / 2);
                // A null value prints as nothing after the full-width colon, giving "name：".
                row.setText(field.getName() + "：" + (field.getValue() == null ? "" : field.getValue()));
                list.addView(row);
            }
        }
        scrollView.addView(list);
        return scrollView;
    }

    @Override
    public boolean checkChange() {
        return false;
    }

    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister boardLister) {
        this.boardLister = boardLister;
    }
}
