/*
 * Binds a list of ConfigTaskTuban records to list rows on an upload screen, and reuses row views
 * through a holder stored in each row's tag. Row text comes from each record's TaskField list by
 * one of two paths. When group infos are given, fields whose names match the group field names
 * fill the name and area texts. Otherwise fixed field names, plus an optional JSON display config,
 * pick the name, area and time. The select icon is shown only for the un-uploaded type and mirrors
 * each record's chosen flag. Row clicks go to a listener the caller sets, and setPrjList swaps the
 * data and redraws.
 */
package com.garralin.cloudquery_leader.configtask.upload.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.upload.UploadActivity;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConfigTaskUploadAdapter extends BaseAdapter
{
    /**
     * Backing rows, read directly by getCount, getItem and getView, so it must be non-null
     * whenever the list asks for rows.
     */
    private List<ConfigTaskTuban> configTaskTuben;
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * Compared with UploadActivity.UN_UPLOAD_TYPE to decide whether the select icon is shown at
     * all.
     */
    private int uploadType;
    /**
     * JSON text that is parsed again on every plain-path bind; its list field name picks which
     * field supplies the row name.
     */
    private String configInfo;
    /**
     * Only the value 1 is tested: it puts f_zdwz in the time slot and changes the name fallback;
     * it stays 0 unless the viewType constructor is used.
     */
    private int mViewType;
    /**
     * A non-empty list selects the grouped layout and mapping; the list constructor may store
     * null, which falls back to the plain path.
     */
    private List<TaskGroupInfo> listGroupInfos = new ArrayList<>();

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public ConfigTaskUploadAdapter(List<ConfigTaskTuban> configTaskTuben, int uploadType, String configInfo)
    {
        super();
        this.configTaskTuben = configTaskTuben;
        this.uploadType = uploadType;
        this.configInfo = configInfo;
    }

    public ConfigTaskUploadAdapter(List<ConfigTaskTuban> configTaskTuben, int uploadType, String configInfo, int viewType)
    {
        super();
        this.configTaskTuben = configTaskTuben;
        this.uploadType = uploadType;
        this.configInfo = configInfo;
        mViewType = viewType;
    }

    /**
     * Grouped-mode constructor; mViewType stays 0, which only matters on the plain path anyway.
     */
    public ConfigTaskUploadAdapter(List<ConfigTaskTuban> configTaskTuben, int uploadType, String configInfo, List<TaskGroupInfo> listGroupInfos)
    {
        super();
        this.configTaskTuben = configTaskTuben;
        this.uploadType = uploadType;
        this.configInfo = configInfo;
        this.listGroupInfos = listGroupInfos;
    }

    @Override
    public int getCount()
    {
        return configTaskTuben.size();
    }

    @Override
    public Object getItem(int position)
    {
        return configTaskTuben.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids follow list order rather than the record.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        UploadItemHolder vh = null;
        View rowView = view;
        Context context = parent.getContext();
        // The layout is chosen only when a row is first inflated; listGroupInfos never changes
        // after construction, so recycled rows match the current mode.
        if (rowView == null)
        {
            //加载自定义布局
            if (listGroupInfos != null && listGroupInfos.size() > 0) {
                LayoutInflater inflater = LayoutInflater.from(context);
                rowView = inflater.inflate(R.layout.item_config_task_auto_upload, parent, false);

            } else {
                LayoutInflater inflater = LayoutInflater.from(context);
                rowView = inflater.inflate(R.layout.item_task_upload, parent, false);
            }

            vh = new UploadItemHolder(rowView);
            rowView.setTag(vh);
        } else
        {
            vh = (UploadItemHolder) rowView.getTag();
        }

        if (listGroupInfos != null && listGroupInfos.size() > 0) {
            // With one group field only index 0 exists, and even indexes feed the name, so the
            // area text could never be filled and is hidden.
            if (listGroupInfos.size() == 1) {
                vh.areaText.setVisibility(View.GONE);
            } else {
                vh.areaText.setVisibility(View.VISIBLE);
            }
        }

        if (uploadType == UploadActivity.UN_UPLOAD_TYPE)
        {
            vh.selectIcon.setVisibility(View.VISIBLE);
        } else
        {
            vh.selectIcon.setVisibility(View.GONE);
        }

        ConfigTaskTuban configTaskTuban = configTaskTuben.get(position);
        // The icon image is set on every bind because a recycled row still shows the previous
        // record's state.
        if (configTaskTuban.isChose())
        {
            vh.selectIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
        } else
        {
            vh.selectIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
        }

        // The texts are cleared first, so a field the row lacks shows blank.
        vh.nameText.setText("");
        vh.areaText.setText("");
        vh.timeText.setText("");
        // Each flag stays true until a non-empty text is written. The first non-empty match fills
        // its slot and later matches cannot overwrite it, while an empty match leaves the slot
        // open.
        boolean hasShowName = true;
        boolean hasAreaText = true;
        List<TaskField> taskFields = configTaskTuban.getTaskFields();
        if (listGroupInfos != null && listGroupInfos.size() > 0) {
            for (TaskField field : taskFields) {
                if (field.f_fieldname.equals("f_createtime")) {
                    // An empty stamp, or one Long.parseLong rejects, leaves the time blank instead
                    // of failing the bind.
                    if (TextUtils.isEmpty((String) field.getValue())) {
                        vh.timeText.setText("");
                    } else {
                        try {
                            vh.timeText.setText(TimeUtil.stampToDate(Long.parseLong((String) field.getValue()), simpleDateFormat));
                        } catch (Exception e) {
                            vh.timeText.setText("");
                        }
                    }
                }
                // Even group indexes feed the name and odd ones the area; for example, groups [a,
                // b, c] send a and c to the name and b to the area.
                for (int i = 0; i < listGroupInfos.size(); i++) {
                    if (listGroupInfos.get(i).f_filedname.equals(field.f_fieldname)) {
                        String name = field.getShowText();
                        if (i % 2 == 0) {
                            if (hasShowName) {
                                vh.nameText.setText(name);
                                hasShowName = TextUtils.isEmpty(name);
                            }
                        } else {
                            if (hasAreaText) {
                                vh.areaText.setText(name);
                                hasAreaText = TextUtils.isEmpty(name);
                            }
                        }
                    }
                }
            }
        } else {
            // Stays null when the config is empty, unparsable or has no list, and the name then
            // falls back to the fixed fields.
            String mListShowConfigText = null;
            if (!TextUtils.isEmpty(configInfo)) {
                try {
                    ListShowConfigInfo info = JSON.parseObject(configInfo, ListShowConfigInfo.class);
                    if (info != null && info.getList() != null) {
                        mListShowConfigText = info.getList().getFieldname();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Collected over the whole field loop so the name can be picked afterwards, whatever
            // order the fields arrive in.
            String showValue = "";
            String f_tbmc = "";
            String f_tbbh = "";
            String f_ywbh = "";

            for (TaskField field : taskFields) {
                if (field.f_fieldname.equals("f_tbmc")) {
                    f_tbmc = field.getValue() == null ? "" : String.valueOf(field.getValue());
                } else if (field.f_fieldname.equals("f_tbbh")) {
                    f_tbbh = field.getValue() == null ? "" : String.valueOf(field.getValue());
                } else if (field.f_fieldname.equals("f_ywbh")) {
                    f_ywbh = field.getValue() == null ? "" : String.valueOf(field.getValue());
                } else if (field.f_fieldname.equals("f_tbmj")) {
                    // The f_tbmj value may be any number or text; zero or empty shows blank, and
                    // 12.5 shows "12.5亩".
                    Object areaValue = field.getValue();
                    if (areaValue instanceof Number ? ((Number) areaValue).doubleValue() != 0
                            : !TextUtils.isEmpty(areaValue == null ? null : areaValue.toString())) {
                        vh.areaText.setText(field.getValue() + "亩");
                    } else {
                        vh.areaText.setText("");
                    }
                } else if (field.f_fieldname.equals("f_createtime")) {
                    // View type 1 uses the time slot for f_zdwz instead, so the creation time is
                    // skipped there.
                    if (mViewType != 1) {
                        if (TextUtils.isEmpty((String) field.getValue())) {
                            vh.timeText.setText("");
                        } else {
                            try {
                                vh.timeText.setText(TimeUtil.stampToDate(Long.parseLong((String) field.getValue()), simpleDateFormat));
                            } catch (Exception e) {
                                vh.timeText.setText("");
                            }
                        }
                    }
                } else if (field.f_fieldname.equals("f_zdwz")) {
                    if (mViewType == 1) {
                        vh.timeText.setText(String.valueOf(field.getValue()));
                    }
                }

                // This check sits outside the else-if chain, so the configured field may also be
                // one of the fixed fields; the last matching field wins.
                if (!TextUtils.isEmpty(mListShowConfigText) && field.f_fieldname.equals(mListShowConfigText)) {
                    showValue = field.getValue() == null ? "" : String.valueOf(field.getValue());
                }
            }
            // Name priority: the configured field first. For view type 1, next the trimmed f_tbbh,
            // then f_ywbh. Otherwise f_tbmc, then f_tbbh.
            if (!TextUtils.isEmpty(showValue)) {
                vh.nameText.setText(TextUtils.isEmpty(showValue) ? StringUtil.getString(f_tbmc, "") : showValue);
            } else if (mViewType == 1) {
                String tbbh = f_tbbh;
                // Drops the first 12 characters, so a 15-character number keeps its last 3;
                // numbers of 12 characters or fewer are shown whole.
                if (tbbh != null && tbbh.length() > 12) {
                    tbbh = tbbh.substring(12);
                }
                vh.nameText.setText(TextUtils.isEmpty(tbbh) ? StringUtil.getString(f_ywbh, "") : tbbh);
            } else {
                vh.nameText.setText(TextUtils.isEmpty(f_tbmc) ? StringUtil.getString(f_tbbh, "") : f_tbmc);
            }
        }

        // A fresh listener is attached on each bind and captures this call's position, so a
        // recycled row reports the record it now shows.
        rowView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnItemClickLitener != null)
                {
                    mOnItemClickLitener.onItemClick(position);
                }
            }
        });
        return rowView;
    }

    /**
     * A null listener is allowed; clicks are then ignored.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public interface OnItemClickLitener
    {
        void onItemClick(int position);
    }

    /**
     * Cached child views of one row, looked up once at inflation so later binds skip findViewById.
     */
    class UploadItemHolder
    {
        private ImageView selectIcon;
        private TextView nameText;
        private TextView timeText;
        private TextView areaText;

        public UploadItemHolder(View rowView)
        {
            selectIcon = rowView.findViewById(R.id.item_upload_task_sel_iv);
            nameText = rowView.findViewById(R.id.item_upload_task_name);
            timeText = rowView.findViewById(R.id.item_upload_task_time);
            areaText = rowView.findViewById(R.id.item_upload_task_mj);
        }
    }

    /**
     * Replaces the rows, upload type and display config, but keeps the group list and mViewType,
     * then redraws through notifyDataSetChanged.
     */
    public void setPrjList(List<ConfigTaskTuban> configTaskTuben, int uploadType, String configInfo)
    {
        this.configTaskTuben = configTaskTuben;
        this.uploadType = uploadType;
        this.configInfo = configInfo;
        notifyDataSetChanged();
    }
}
