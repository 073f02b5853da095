/*
 * A focusable popup holding an area field and a two-column grid of edge lengths from
 * JzdMeasureAdapter. setData fills both, and the title's right button runs confirm, which merges
 * the adapter's edited texts over the original lengths and passes the area text and the parsed
 * edges to the listener. Confirming leaves the popup open; the back control dismisses it.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.adapter.JzdMeasureAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The last step of a plot drawing: shows the plot's area and the length of each boundary edge, both
 * editable, and hands the confirmed values back. An edge whose text is no number is left out, as
 * in MeasurePopup.
 */
public class InfoPopup extends PopupWindow {

    public interface OnInfoConfirmedListener {
        void onInfoConfirmed(String area, List<JZDMeasuerBean> infos);
    }

    private final EditText areaEt;
    private final JzdMeasureAdapter measureAdapter;
    private OnInfoConfirmedListener listener;

    public InfoPopup(Context context, View parentView) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_plot_info_layout, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A fully transparent drawable, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        // ADJUST_RESIZE lets the window shrink above the soft keyboard so the edited fields stay
        // reachable.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ((TextView) contentView.findViewById(R.id.title_tv)).setText("勾绘信息");
        areaEt = (EditText) contentView.findViewById(R.id.mjEt);
        RecyclerView recycler = (RecyclerView) contentView.findViewById(R.id.reycler);
        recycler.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));
        measureAdapter = new JzdMeasureAdapter();
        recycler.setAdapter(measureAdapter);

        contentView.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.title_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    public void setData(String area, List<JZDMeasuerBean> infos) {
        areaEt.setText(area);
        // A null list is replaced by an empty one before it reaches the adapter.
        measureAdapter.setDatas(infos != null ? infos : new ArrayList<JZDMeasuerBean>());
    }

    public void setOnInfoConfirmedListener(OnInfoConfirmedListener listener) {
        this.listener = listener;
    }

    private void confirm() {
        List<JZDMeasuerBean> infos = new ArrayList<>();
        Map<JZDMeasuerBean, String> metas = measureAdapter.getMetas();
        for (JZDMeasuerBean bean : measureAdapter.getDatas()) {
            // An edited text recorded by the adapter for this bean wins over the stored length;
            // otherwise the length is turned into text, e.g. 12.5 becomes "12.5", and parsed back.
            String value = metas.containsKey(bean) ? metas.get(bean) : "" + bean.getLength();
            try {
                // New beans are built, so the adapter's own beans keep their old lengths; an empty
                // field also fails to parse.
                infos.add(new JZDMeasuerBean(bean.getName(), Double.parseDouble(value)));
            } catch (NumberFormatException e) {
                // not a number: the edge is left out
            }
        }
        if (listener != null) {
            // The area goes back as raw text, unchecked, unlike the edge lengths.
            listener.onInfoConfirmed(areaEt.getText().toString(), infos);
        }
    }
}
