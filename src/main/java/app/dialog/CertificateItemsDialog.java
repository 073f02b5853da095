/*
 * Builds one editable row per meta when setTitleAndMetas is called, keeping the inputs in the same
 * order as the metas. The save button copies each input's text back into the meta at the same
 * index, closes the dialog and then passes that same list to the listener. The dialog reuses the
 * KZ info layout with its list hidden.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.bean.MediaMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the items of one certificate (its type name as title, one row of name and value per
 * MediaMeta). Saving writes the entered values into the metas and hands them to the listener.
 */
public class CertificateItemsDialog extends Dialog {

    public interface OnMetasChangedListener {
        void onMetasChanged(List<MediaMeta> metas);
    }

    private final TextView titleTv;
    private final LinearLayout fieldsLayout;
    private final List<EditText> inputs = new ArrayList<>();
    private List<MediaMeta> metas = new ArrayList<>();
    private OnMetasChangedListener listener;

    public CertificateItemsDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_kz_info_layout, null);
        setContentView(contentView);
        titleTv = (TextView) contentView.findViewById(R.id.title_tv);
        fieldsLayout = (LinearLayout) contentView.findViewById(R.id.kz_fields);
        // The layout's edge list has no use here, so it is hidden and only the field rows show.
        contentView.findViewById(R.id.reycler).setVisibility(View.GONE);
        contentView.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.title_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index i pairs input i with meta i, which holds because setTitleAndMetas fills
                // both in the same loop; before any call both lists are empty and saving hands
                // over an empty list.
                for (int i = 0; i < inputs.size(); i++) {
                    metas.get(i).setValue(inputs.get(i).getText().toString());
                }
                // The metas are changed in place, so the caller's own list already carries the new
                // values when the listener runs.
                dismiss();
                if (listener != null) {
                    listener.onMetasChanged(metas);
                }
            }
        });
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setTitleAndMetas(String title, List<MediaMeta> metas) {
        this.metas = metas;
        titleTv.setText(title);
        // Clearing rows and inputs first lets the dialog be refilled; without it old rows would
        // stay and the indexes would no longer match the new metas.
        fieldsLayout.removeAllViews();
        inputs.clear();
        for (MediaMeta meta : metas) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.item_jzd_mesure_layout, fieldsLayout, false);
            ((TextView) row.findViewById(R.id.name)).setText(meta.getName() + ":");
            EditText input = (EditText) row.findViewById(R.id.length);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setText(meta.getValue());
            inputs.add(input);
            fieldsLayout.addView(row);
        }
    }

    public void setOnMetasChangedListener(OnMetasChangedListener listener) {
        this.listener = listener;
    }
}
