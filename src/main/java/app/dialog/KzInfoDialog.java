/*
 * Turns the bean into a JSON object, builds one text row per key from a fixed key/label table
 * (plot or house set), and shows the bean's edges in the measure adapter. The save button runs
 * buildResult, which writes every row back into that same object by key, rebuilds the edge list
 * and hands the object's JSON text to the listener. Saving does not close the dialog, and keys no
 * row covers keep the bean's values.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.adapter.JzdMeasureAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits the surveyed extended info of a plot (宗地, isZd) or a house: the same values that
 * MeasurePopup stores (a KZInfoBean), handed back as its JSON text. The edge list is shown from the
 * bean; with none and a point count entered, zero-length edges T1T2.. (F1F2.. for a house) are made
 * on save, as MeasurePopup does.
 */
public class KzInfoDialog extends Dialog {

    public interface KzInfoDialogListener {
        void onResult(String result);
    }

    private final boolean isZd;
    private final Map<String, EditText> inputs = new LinkedHashMap<>();
    private final JzdMeasureAdapter measureAdapter = new JzdMeasureAdapter();
    private final JSONObject values;
    private KzInfoDialogListener listener;

    public KzInfoDialog(Activity activity, boolean isZd, KZInfoBean bean) {
        super(activity);
        this.isZd = isZd;
        // Converting through fastjson gives a key-to-value view of the bean, so rows read and
        // write fields by key; with no bean every row starts empty.
        this.values = bean != null ? (JSONObject) JSON.toJSON(bean) : new JSONObject();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_kz_info_layout, null);
        setContentView(contentView);

        ((TextView) contentView.findViewById(R.id.title_tv)).setText(isZd ? "宗地勘丈信息" : "房屋勘丈信息");
        LinearLayout fieldsLayout = (LinearLayout) contentView.findViewById(R.id.kz_fields);
        // The array alternates key and label: an even index is the JSON key, the next one its
        // label, so the length must stay even.
        String[] fields = isZd
                ? new String[]{"mj", "宗地面积(平方米)", "czmj", "勘丈面积(平方米)", "gs", "界址点(个)", "zdqsxz", "权属性质",
                "zdszd", "东至", "zdszn", "南至", "zdszx", "西至", "zdszb", "北至", "kzsm", "控制说明"}
                : new String[]{"mj", "房屋面积(平方米)", "czmj", "勘丈面积(平方米)", "gs", "界址点(个)", "cs", "层数",
                "szcs", "所在层数", "fwjg", "房屋结构", "fwxz", "房屋性质", "fwyt", "房屋用途", "jzxg", "建筑限高",
                "kzsm", "控制说明"};
        for (int i = 0; i < fields.length; i += 2) {
            View row = LayoutInflater.from(activity).inflate(R.layout.item_jzd_mesure_layout, fieldsLayout, false);
            ((TextView) row.findViewById(R.id.name)).setText(fields[i + 1] + ":");
            EditText input = (EditText) row.findViewById(R.id.length);
            input.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
            input.setText(values.getString(fields[i]));
            // LinkedHashMap keeps the rows in table order; buildResult writes them back by key.
            inputs.put(fields[i], input);
            fieldsLayout.addView(row);
        }

        RecyclerView recycler = (RecyclerView) contentView.findViewById(R.id.reycler);
        recycler.setLayoutManager(new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false));
        recycler.setAdapter(measureAdapter);
        // With no bean or no edge list the adapter gets an empty list, which lets buildResult make
        // edges from the point count.
        measureAdapter.setDatas(bean != null && bean.getBeen() != null ? bean.getBeen() : new ArrayList<JZDMeasuerBean>());

        contentView.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.title_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResult(buildResult());
                }
            }
        });
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setListener(KzInfoDialogListener listener) {
        this.listener = listener;
    }

    private String buildResult() {
        for (Map.Entry<String, EditText> input : inputs.entrySet()) {
            // Every field is stored as text, numeric ones such as mj too, since the value is the
            // raw input.
            values.put(input.getKey(), input.getValue().getText().toString());
        }
        List<JZDMeasuerBean> edges = new ArrayList<>();
        Map<JZDMeasuerBean, String> metas = measureAdapter.getMetas();
        for (JZDMeasuerBean edge : measureAdapter.getDatas()) {
            // Same merge as InfoPopup: an edited text for the edge wins, else its stored length as
            // text.
            String value = metas.containsKey(edge) ? metas.get(edge) : "" + edge.getLength();
            try {
                edges.add(new JZDMeasuerBean(edge.getName(), Double.parseDouble(value)));
            } catch (NumberFormatException e) {
                // not a number: the edge is left out, as in MeasurePopup
            }
        }
        // The count is read from the gs value just saved, so a count typed in this session takes
        // effect.
        int count = StringUtil.getInt(values.getString("gs"), 0);
        // Edges are generated only when none survived parsing; a non-empty list is never padded or
        // cut to the count.
        if (edges.isEmpty() && count > 0) {
            String p = isZd ? "T" : "F";
            for (int i = 0; i < count; i++) {
                // The last edge closes the ring back to point 1: with count 3 on a plot the names
                // are T1T2(米), T2T3(米), T3T1(米), each of length 0.
                int next = i + 1 == count ? 1 : i + 2;
                edges.add(new JZDMeasuerBean(p + (i + 1) + p + next + "(米)", 0));
            }
        }
        // The edge list replaces whatever was stored under been before the object is serialized.
        values.put("been", edges);
        return values.toJSONString();
    }
}
