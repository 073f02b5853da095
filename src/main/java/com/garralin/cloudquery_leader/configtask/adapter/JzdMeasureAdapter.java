/*
 * Shows editable lengths for a list of measurement beans and keeps each row's typed text in metas,
 * keyed by bean, so the text survives view recycling and can be read back through getMetas. Each
 * bind first detaches the field's previous watcher, then sets the text. It then attaches a new
 * DecimalTextWatcher, which limits input to a decimal with at most two places and records every
 * change.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;

import app.recycler.RecyclerViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JzdMeasureAdapter extends CommomAdapter<JZDMeasuerBean> {
    /**
     * Typed text per bean. An entry is added when a watcher is created, updated after every edit
     * and cleared by setDatas.
     */
    private Map<JZDMeasuerBean, String> metas = new HashMap<>();

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_jzd_mesure_layout;
    }

    @Override
    public void bindData(JZDMeasuerBean bean, RecyclerViewHolder holder, int position) {
        TextView nameTv = (TextView) holder.getView(R.id.name);
        EditText lengthTv = (EditText) holder.getView(R.id.length);

        nameTv.setText(bean.getName());
        // The watcher is kept in the view's tag. Removing it first keeps setText below from firing
        // the old watcher, so only one watcher stays attached to the field.
        Object oldWatcher = lengthTv.getTag(R.id.length);
        if (oldWatcher instanceof TextWatcher) {
            lengthTv.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        // Shows the typed text when it differs from the bean's value; otherwise shows the value,
        // or a blank when it is 0.
        String typed = metas.get(bean);
        if (typed != null && !typed.equals("" + bean.getLength())) {
            lengthTv.setText(typed);
        } else {
            lengthTv.setText(bean.getLength() != 0 ? ("" + bean.getLength()) : "");
        }
        DecimalTextWatcher watcher = new DecimalTextWatcher(lengthTv, holder, metas);
        lengthTv.addTextChangedListener(watcher);
        lengthTv.setTag(R.id.length, watcher);
    }

    /* 集合需要重写 */
    @Override
    public void setDatas(List<JZDMeasuerBean> datas) {
        // Drops the entries for the previous list so they cannot reappear against the new one.
        metas.clear(); //置空
        super.setDatas(datas);
    }

    public Map<JZDMeasuerBean, String> getMetas() {
        return metas;
    }

    /**
     * Tied to one EditText and holder. It finds its bean by the holder's current adapter position,
     * both when created and after each change.
     */
    private class DecimalTextWatcher implements TextWatcher {
        private EditText editText;
        //设置精确到小数点后2位
        private int decimalLimit = 2;
        private RecyclerViewHolder holder;
        public Map<JZDMeasuerBean, String> metas;

        public DecimalTextWatcher(EditText editText, RecyclerViewHolder holder, Map<JZDMeasuerBean, String> metas) {
            this.editText = editText;
            this.holder = holder;
            this.metas = metas;

            if (holder != null && metas != null) {
                // Stores the bean's current length at first bind, so a row nobody edits still has
                // an entry.
                JZDMeasuerBean bean = getDatas().get(holder.getAdapterPosition());
                if (!this.metas.containsKey(bean)) {
                    this.metas.put(bean, "" + bean.getLength());
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 删除“.”后面超过2位后的数据
            if (s.toString().contains(".")) {
                // Cuts the text to two digits after the point: "1.234" has the point at index 1
                // and length 5, and 5 - 1 - 1 = 3 exceeds 2, so it becomes "1.23". Calling setText
                // here runs this watcher again with the shortened text.
                if (s.length() - 1 - s.toString().indexOf(".") > decimalLimit) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + decimalLimit + 1);
                    editText.setText(s);
                    editText.setSelection(s.length());
                }
            }
            //如果“.”在起始位置,则起始位置自动补0
            if (s.toString().trim().substring(0).equals(".")) {
                // A lone "." becomes "0.", with the cursor placed after the point.
                s = "0" + s;
                editText.setText(s);
                editText.setSelection(2);
            }

            //如果起始位置为0，且第二位跟的不是".",则无法后续输入
            if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                // A leading 0 may only be followed by a point, so "05" is cut back to "0" while
                // "0.5" is kept.
                if (!s.toString().substring(1, 2).equals(".")) {
                    editText.setText(s.subSequence(0, 1));
                    editText.setSelection(1);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Saves the final text, after the corrections above, under the bean at the holder's
            // current position.
            if (holder != null && metas != null) {
                JZDMeasuerBean bean = getDatas().get(holder.getAdapterPosition());
                this.metas.put(bean, s.toString());
            }
        }
    }
}
