/*
 * Shows and edits one survey record's fields from a ConfigTaskTuban in a form: two choice fields
 * whose dictionary codes are picked in a bottom dialog, two free-text fields, and five decimal
 * fields. The constructor or initDatas snapshots each recognised field's value into orginValues,
 * normalising empty or zero decimals to null. initView then binds each snapshotted field to its
 * widget by field name, and initData writes the values into those widgets. checkChange and save
 * copy widget text back into the shared TaskField objects; checkChange also compares the result
 * with the snapshot. The media button only forwards to an external listener.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.DecimalDigitsInputFilter;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.widget.config.GwBottomChoseDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 耕地质量调查
 */

public class ConfigGdzldjSwdyxFragment extends BaseWithAudioFragment {
    /**
     * Widgets found in initView; tv_gdejdl and tv_ggfs open a choice dialog on click, while the
     * others are edited directly.
     */
    private TextView tv_gdejdl;
    private EditText et_zzms;
    private TextView tv_ggfs;
    private EditText et_dttq;
    private EditText et_qw;
    private TextView et_outfdzs;
    private TextView et_Chao1zs;
    private TextView et_Shannonzs;
    private TextView et_Simpsonzs;
    private TextView btn_tomedia;

    /**
     * Field names matched against TaskField.f_fieldname; each name decides both which widget shows
     * the field and whether it is handled as text, choice or decimal.
     */
    public static final String F_GDEJDL = "f_gdejdl";//耕地二级地类
    public static final String F_ZZMS = "f_zzms";//种植描述
    public static final String F_GGFS = "f_ggfs";
    public static final String F_DTTQ = "f_dttq";
    public static final String F_QW = "f_qw";
    public static final String F_OUTFDZS = "f_outfdzs";//外来入侵植物种类数
    public static final String F_CHAO1ZS = "f_chao1zs";//地表动物物种丰度指数（Chao1）
    public static final String F_SHANNONZS = "f_shannonzs";//地表动物物种多样性指数（ShannonWeaver）
    public static final String F_SIMPSONZS = "f_simpsonzs";//地表动物物种多样性指数（Simpson）
    public static final String F_ID = "f_id";
    public static final String F_ISMYCREATE = "f_ismycreate";

    private View rootView;
    private String tubanId;
    // 图版对象
    private ConfigTaskTuban tuban;
    // 监听键盘改变布局
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    // 控件和字段对象的对应关系
    private Map<View, TaskField> viewTaskFieldMap = new HashMap<>();
    // 字段对象和初始值的对应关系
    private Map<TaskField, Object> orginValues = new HashMap<>();
    // 异常信息的汇总
    private StringBuffer strErr = new StringBuffer();
    // 任务对象
    private ConfigTaskInfo taskInfo;
    /**
     * Set only when a choice is made in the dialog and never cleared in this class, so after one
     * pick checkChange reports a change without comparing values.
     */
    private boolean isChange;
    /**
     * When null, tapping the media button does nothing.
     */
    private ConfigGdzldjTrxxFragment.OnTakeMediaClickListner onTakeMediaClickListner;

    /**
     * Leaves taskInfo and tuban null and orginValues empty, so the form stays blank until
     * initDatas supplies a record.
     */
    public ConfigGdzldjSwdyxFragment() {
    }


    /**
     * Snapshots the fields before any view exists; onCreateView later reads this snapshot to bind
     * and fill the widgets.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigGdzldjSwdyxFragment(ConfigTaskInfo info, ConfigTaskTuban tuban) {
        this.taskInfo = info;
        this.tuban = tuban;
        this.putOriginValues(tuban);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initData, because initData finds each field's widget through
        // the map that initView builds.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_gdzldj_swdyx, container, false);
        this.initView();
        initData();
        this.initClick();
        return rootView;
    }

    private void initView() {
        tv_gdejdl = rootView.findViewById(R.id.tv_gdejdl);
        et_zzms = rootView.findViewById(R.id.et_zzms);
        tv_ggfs = rootView.findViewById(R.id.tv_ggfs);
        et_dttq = rootView.findViewById(R.id.et_dttq);
        et_qw = rootView.findViewById(R.id.et_qw);
        et_outfdzs = rootView.findViewById(R.id.et_outfdzs);
        et_Chao1zs = rootView.findViewById(R.id.et_Chao1zs);
        et_Shannonzs = rootView.findViewById(R.id.et_Shannonzs);
        et_Simpsonzs = rootView.findViewById(R.id.et_Simpsonzs);
        btn_tomedia = rootView.findViewById(R.id.tv_tomedia);

        // Cleared so a later initDatas call drops bindings to fields of the previous record.
        this.viewTaskFieldMap.clear();
        // Only fields accepted by putOriginValues (text, choice or decimal names) become keys, so
        // any other field gets no widget and is ignored by checkChange and save.
        Set<TaskField> fields = orginValues.keySet();
        for (TaskField field : fields) {
            if (field == null) continue;
            if (F_GDEJDL.equals(field.f_fieldname)) {
                this.viewTaskFieldMap.put(tv_gdejdl, field);
            } else if (F_ZZMS.equals(field.f_fieldname)) {
                this.viewTaskFieldMap.put(et_zzms, field);
            } else if (F_GGFS.equals(field.f_fieldname)) {
                this.viewTaskFieldMap.put(tv_ggfs, field);
            } else if (F_DTTQ.equals(field.f_fieldname)) {
                this.viewTaskFieldMap.put(et_dttq, field);
            } else if (F_QW.equals(field.f_fieldname)) {
                this.viewTaskFieldMap.put(et_qw, field);
            }else if (F_OUTFDZS.equals(field.f_fieldname)) {
                this.viewTaskFieldMap.put(et_outfdzs, field);
            } else if (F_CHAO1ZS.equals(field.f_fieldname)) {
                this.viewTaskFieldMap.put(et_Chao1zs, field);
            } else if (F_SHANNONZS.equals(field.f_fieldname)) {
                this.viewTaskFieldMap.put(et_Shannonzs, field);
            } else if (F_SIMPSONZS.equals(field.f_fieldname)) {
                this.viewTaskFieldMap.put(et_Simpsonzs, field);
            }
        }


    }

    @Override
    public void addAudio(Media localMedia) {

    }

    /**
     * Both choice widgets share onChooseTextClicked; the media button defers entirely to the
     * listener.
     */
    private void initClick(){

        tv_gdejdl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseTextClicked(tv_gdejdl);
            }
        });
        tv_ggfs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseTextClicked(tv_ggfs);
            }
        });
        btn_tomedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConfigGdzldjSwdyxFragment.this.onTakeMediaClickListner != null) {
                    ConfigGdzldjSwdyxFragment.this.onTakeMediaClickListner.toTakeMedia();
                }
            }
        });
    }

    /**
     * Does nothing for a widget without a bound field; otherwise f_dicno must hold digits, because
     * Integer.valueOf parses it to load that dictionary's entries.
     */
    private void onChooseTextClicked(TextView tv) {
        final TaskField tf = viewTaskFieldMap.get(tv);
        if (tf == null) {
            return;
        }
        //根据字段的字典号获取枚举值
        List<EnumDomain> enumList = EnumDataManager.getInstance().getEnumDomains(
                Integer.valueOf(tf.f_dicno), 0);
        // Null when the dictionary has no entries.
        List<SelectBean> datas = domainsToSelectBeen(enumList, tf);

        GwBottomChoseDialog gwBottomChoseDialog = new GwBottomChoseDialog(getActivity(), tf);
        gwBottomChoseDialog.show();
        gwBottomChoseDialog.setTitle("请选择");
        gwBottomChoseDialog.setDatas(datas);
        gwBottomChoseDialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener<SelectBean>() {
            @Override
            public void onChose(TaskField taskField, SelectBean selectBean) {
                // SelectBean.id carries the entry's f_id, so the entry is looked up again by id;
                // the field stores its f_code while the widget shows its name.
                EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                tf.setValue(domain.f_code);
                isChange = true;
                tv.setText(selectBean.name);
            }
        });
    }

    /**
     * Builds dialog rows and marks those already chosen. A value such as "01&03" is split on "&",
     * and every entry whose code is "01" or "03" starts checked; otherwise one exact match is
     * marked. A null value is compared as the text "null".
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> fromList, TaskField tf) {
        if (CollectionUtil.isNotEmpty(fromList)) {
            List<SelectBean> toList = new ArrayList<>();
            String code = String.valueOf(tf.getValue());
            String[] arr = null;
            if (code.contains("&")) {
                arr = code.split("&");
            }
            for (EnumDomain domain : fromList) {
                SelectBean bean;
                if (arr != null) {
                    boolean ch = false;
                    for (String s : arr) {
                        if (s.equals(domain.f_code)) {
                            ch = true;
                            break;
                        }
                    }
                    bean = new SelectBean(String.valueOf(domain.f_id),
                            domain.f_name, ch);
                } else {
                    bean = new SelectBean(String.valueOf(domain.f_id),
                            domain.f_name, String.valueOf(tf.getValue()).equals(domain.f_code));
                }
                toList.add(bean);
            }
            return toList;
        }
        // Returns null, not an empty list, when there are no entries.
        return null;
    }

    /**
     * Records each recognised field's starting value, which checkChange later compares against.
     * Decimal values are normalised: for example "12.5" becomes 12.5, while "", "0", "0.0" or
     * unparsable text become null. The widget shows those as empty, and empty text reads back as
     * null.
     */
    private void putOriginValues(ConfigTaskTuban tuban) {
        this.orginValues.clear();
        if (tuban == null || !CollectionUtil.isNotEmpty(tuban.getTaskFields())) {
            return;
        }
        for (TaskField field : tuban.getTaskFields()) {
            if (F_GDEJDL.equals(field.f_fieldname)) {
                // Overrides the stored dictionary number for the two choice fields, so the dialog
                // and getShowText always read these dictionaries.
                field.f_dicno = "10017";
            } else if (F_GGFS.equals(field.f_fieldname)) {
                field.f_dicno = "10019";
            }
            //判断字段是int类型value也是int型
            if (isTextType(field.f_fieldname) ||
                    isEnumType(field.f_fieldname)) {
                // Text and choice values are kept as they are, so a later comparison uses equals
                // on the same value types.
                orginValues.put(field, field.getValue());
            } else if (isIntType(field.f_fieldname)) {

                try {
                    String originValue = field.getValue() == null ? null : String.valueOf(field.getValue());
                    if (TextUtils.isEmpty(originValue)) {
                        orginValues.put(field, null);
                    } else {
                        Integer value = Integer.valueOf(originValue);
                        if (value == 0) {
                            orginValues.put(field, null);
                        } else {
                            orginValues.put(field, value);
                        }
                    }
                } catch (Exception e) {
                    orginValues.put(field, null);
                }
            } else if (isDecimalType(field.f_fieldname)) {
                String originValue = field.getValue() == null ? null : String.valueOf(field.getValue());
                if (TextUtils.isEmpty(originValue) || "0".equals(originValue)
                        || "0.0".equals(originValue)) {
                    orginValues.put(field, null);
                } else {
                    try {
                        Double value = Double.valueOf(originValue);
                        orginValues.put(field, value);
                    } catch (Exception e) {
                        orginValues.put(field, null);
                    }
                }
            }
            // Logs each field name and its raw value.
            Log.i("haha", "ConfigGdzldjTrxxFragment: " + field.f_fieldname
                    + ", " + field.getValue());
        }

    }

    private boolean isTextType(String fieldname) {
        if (fieldname == null) return false;
        return fieldname.equals(F_DTTQ) ||
                fieldname.equals(F_ZZMS);
    }

    private boolean isEnumType(String fieldname) {
        if (fieldname == null) return false;
        return fieldname.equals(F_GGFS) ||
                fieldname.equals(F_GDEJDL) ;
    }

    private boolean isIntType(String fieldname) {
        return false;
    }

    /**
     * Exactly these five names are read and written as doubles.
     */
    private boolean isDecimalType(String fieldname) {
        if (fieldname == null) return false;
        switch (fieldname){
            case F_QW:
            case F_OUTFDZS:
            case F_CHAO1ZS:
            case F_SHANNONZS:
            case F_SIMPSONZS:
                return true;
        }
        return false;
    }


    /**
     * Reloads the form for another record after the view exists. rootView must already be
     * inflated, because initView calls findViewById on it. Click listeners stay attached, since
     * the same widgets are found again. isChange is not reset.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        this.putOriginValues(tuban);
        this.initView();
        this.initData();
    }

    /**
     * Writes each snapshotted field's current value into its widget. Choice codes are translated
     * to dictionary names, and decimals are reparsed, so a stored 5 shows as "5.0" and a stored 0
     * shows as empty.
     */
    private void initData() {
        Set<TaskField> fields = orginValues.keySet();
        for (TaskField field : fields) {
            View view = getViewByField(field);
            if (isTextType(field.f_fieldname)) {
                TextView tv = (TextView) view;
                tv.setText(field.getValue() == null ? null : String.valueOf(field.getValue()));
            } else if (isEnumType(field.f_fieldname)) {
                String originValue = field.getValue() == null ? "" : String.valueOf(field.getValue());
                String showText = getShowText(field, originValue);
                TextView tv = (TextView) view;
                tv.setText(TextUtils.isEmpty(showText) ? "" : showText);
            } else if (isIntType(field.f_fieldname)) {
                String originText = field.getValue() == null ? null : String.valueOf(field.getValue());
                if (TextUtils.isEmpty(originText)) {
                    ((TextView) view).setText("");
                } else {
                    try {
                        Integer value = Integer.valueOf(originText);
                        if (value == 0) {
                            ((TextView) view).setText("");
                        } else {
                            ((TextView) view).setText("" + value);
                        }
                    } catch (Exception e) {
                        ((TextView) view).setText("");
                    }
                }
            } else if (isDecimalType(field.f_fieldname)) {
                List<InputFilter> list = new ArrayList<>();
                // A non-negative precision adds a digit-count filter; with the -1 fallback, no
                // such filter is added.
                int i = StringUtil.getInt(field.f_precision, -1);
                if (i >= 0) {
                    list.add(new DecimalDigitsInputFilter(i));
                }
                // A zero f_length adds no length limit.
                if (field.f_length != 0) {
                    list.add(new InputFilter.LengthFilter((int) field.f_length));
                }
                // setFilters replaces any filters already on the widget; it is skipped when
                // neither filter applies.
                if (CollectionUtil.isNotEmpty(list)) {
                    InputFilter[] filters = list.toArray(new InputFilter[]{});
                    ((TextView) view).setFilters(filters);
                }
                String originValue = field.getValue() == null ? null : String.valueOf(field.getValue());
                if (TextUtils.isEmpty(originValue) || "0".equals(originValue)
                        || "0.0".equals(originValue)){
                    ((TextView) view).setText("");
                }
                else {
                    try {
                        Double value = Double.valueOf(originValue);
                        ((TextView) view).setText("" + value);
                    } catch (Exception e) {
                        ((TextView) view).setText("");
                    }
                }
            }
        }
    }

    /**
     * Matches by field name rather than by object identity, so a TaskField from a reloaded record
     * still finds its widget. Returns null when nothing is bound.
     */
    private View getViewByField(TaskField tf) {
        if (viewTaskFieldMap.size() == 0 || tf == null) {
            return null;
        }
        Set<View> tfs = viewTaskFieldMap.keySet();
        for (View view : tfs) {
            if (tf.f_fieldname.equals(viewTaskFieldMap.get(view).f_fieldname)) {
                return view;
            }
        }
        return null;
    }
    /**
     * Turns stored codes into display names. For "A&B" where both codes are found, the result
     * builds up as "nameA&nameB&" and the trailing "&" is cut, giving "nameA&nameB". Codes that
     * are not found are dropped. A single unknown code gives "". With an empty f_dicno, a single
     * code is returned unchanged, but a multi-code value gives "".
     */
    private String getShowText(TaskField taskField, String originValue) {
        if (taskField == null) {
            return null;
        }
        String showText = "";
        if (originValue != null && !TextUtils.isEmpty(originValue) && !TextUtils.isEmpty(originValue)) {
            if (originValue.contains("&")) {
                String[] arr = originValue.split("&");
                for (String s : arr) {
                    if (!TextUtils.isEmpty(taskField.f_dicno)) {
                        EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(
                                Integer.valueOf(taskField.f_dicno), s);
                        if (domain != null) {
                            showText += domain.f_name + "&";
                        }
                    }
                }
                originValue = showText;
            } else if (!TextUtils.isEmpty(taskField.f_dicno)) {
                EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(
                        Integer.valueOf(taskField.f_dicno), originValue);
                if (domain != null) {
                    originValue = domain.f_name;
                } else {
                    originValue = showText;
                }
            }
        } else {
            originValue = showText;
        }

        // Removes the separator left after the last name of a multi-code value.
        if (originValue.endsWith("&")) {
            originValue = originValue.substring(0, originValue.length() - 1);
        }
        return originValue;
    }

    /**
     * Not read-only: it first writes widget text into the shared TaskField objects, then compares
     * every field with its snapshot, so callers see the edited values afterwards.
     */
    @Override
    public boolean checkChange() {
        if (isChange) return true;
        if (viewTaskFieldMap != null && viewTaskFieldMap.size() > 0) {
            Set<View> views = viewTaskFieldMap.keySet();
            for (View view : views) {
                TaskField field = viewTaskFieldMap.get(view);
                if (field == null) {
                    continue;
                }
                // 枚举字段的值由选择对话框写入，这里不从控件读取
                if (isTextType(field.f_fieldname) &&
                        !isEnumType(field.f_fieldname)) {
                    String value = ((TextView) view).getText().toString().trim();
                    // An empty box over an originally null value stays null, so an untouched empty
                    // text field is not reported as changed just because "" differs from null.
                    field.setValue(TextUtils.isEmpty(value) && orginValues.get(field) == null ? null : value);
                } else if (isIntType(field.f_fieldname)) {
                    String value = ((TextView) view).getText().toString().trim();
                    if (TextUtils.isEmpty(value)) {
                        field.setValue(null);
                    } else {
                        field.setValue(StringUtil.getInt(value, 0));
                    }
                } else if (isDecimalType(field.f_fieldname)) {
                    String value = ((TextView) view).getText().toString().trim();
                    if (TextUtils.isEmpty(value)) {
                        field.setValue(null);
                    } else {
                        // Comparison is by Double value, so with an original of 12.5, typing
                        // "12.50" counts as unchanged. Typing "0" gives 0.0, which differs from a
                        // null snapshot.
                        field.setValue(StringUtil.getDouble(value, 0.0));
                    }
                }
            }
        }
        if (orginValues.size() > 0) {
            Set<TaskField> keys = orginValues.keySet();
            for (TaskField key : keys) {
                Log.i("haha", "checkChange: " + key.f_fieldname +
                        ", " + key.getValue() + ", " + orginValues.get(key));
                // A field counts as changed when exactly one side is null or both are set and not
                // equal; the first such field ends the scan.
                if (key.getValue() == null && orginValues.get(key) != null ||
                        orginValues.get(key) == null && key.getValue() != null ||
                        (key.getValue() != null && orginValues.get(key) != null &&
                                !orginValues.get(key).equals(key.getValue()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Audio plays no part in this form, so it matches checkChange.
     */
    @Override
    public boolean checkChangeWithoutAudio() {

        return this.checkChange();
    }

    /**
     * Copies widget text into the shared TaskField objects and always returns true; the gallery is
     * not used. Unlike checkChange, an empty text field is stored as "" rather than null.
     */
    @Override
    public boolean save(Gallery gallery) {
        if (viewTaskFieldMap != null && viewTaskFieldMap.size() > 0) {
            Set<View> views = viewTaskFieldMap.keySet();
            for (View view : views) {
                TaskField field = viewTaskFieldMap.get(view);
                if (field == null) {
                    continue;
                }
                if (isTextType(field.f_fieldname) &&
                        !isEnumType(field.f_fieldname)) {
                    String value = ((TextView) view).getText().toString().trim();
                    field.setValue(value);
                } else if (isIntType(field.f_fieldname)) {
                    String value = ((TextView) view).getText().toString().trim();
                    if (TextUtils.isEmpty(value)) {
                        field.setValue(null);
                    } else {
                        field.setValue(StringUtil.getInt(value, 0));
                    }
                } else if (isDecimalType(field.f_fieldname)) {
                    String value = ((TextView) view).getText().toString().trim();
                    if (TextUtils.isEmpty(value)) {
                        field.setValue(null);
                    } else {
                        field.setValue(StringUtil.getDouble(value, 0.0));
                    }
                }
            }
        }

        return true;
    }

    @Override
    public void setOrginGallery(Gallery gallery) {

    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Receives the tap on the media button; see onTakeMediaClickListner.
     */
    public void setOnTakeMediaClickListner(ConfigGdzldjTrxxFragment.OnTakeMediaClickListner onTakeMediaClickListner) {
        this.onTakeMediaClickListner = onTakeMediaClickListner;
    }
}
