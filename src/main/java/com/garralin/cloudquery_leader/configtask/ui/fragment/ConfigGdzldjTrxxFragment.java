/*
 * Shows and edits five values of one plot record's task fields: one whole number (f_tchd), two
 * decimals (f_tryjzhl, f_trphz) and two dictionary-coded choices (f_trzd, f_trzjswrzk).
 * putOriginValues snapshots each field's value, normalized so that zero and empty both become
 * null, into orginValues. initView then binds each view to its field in viewTaskFieldMap, and
 * initData fills the views from the field values. Choices made in the bottom dialog are written
 * into the field at once. save and checkChange copy view text back into the fields, and
 * checkChange then compares every field with its snapshot.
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

/**
 * Both constructors and initDatas must fill orginValues before the view is built, because initView
 * and initData only walk the fields held in that map.
 */
public class ConfigGdzldjTrxxFragment extends BaseWithAudioFragment {
    /**
     * Field names matched against TaskField.f_fieldname. They decide which view a field binds to
     * and which type branch (int, decimal or enum) handles it.
     */
    public static final String F_TCHD = "f_tchd";
    public static final String F_TRZD = "f_trzd";
    public static final String F_TRYJZHL = "f_tryjzhl";
    public static final String F_TRPHZ = "f_trphz";
    public static final String F_TRZJSWRZK = "f_trzjswrzk";
    public static final String F_ID = "f_id";

    /**
     * Some of these are declared as TextView but may be edit boxes in the layout. Only et_tchd and
     * et_trph are typed EditText here.
     */
    private EditText et_tchd;
    private TextView tv_trzd;
    private TextView et_tryjzhl;
    private EditText et_trph;
    private TextView et_trzjswrzk;

    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    private ConfigTaskTuban tuban;
    private ConfigTaskInfo taskInfo;
    private String tubanId;
    private int isMyCreate = 1;
    private View rootView;

    /**
     * Maps each view to the field it edits. The view is the key, so if two fields share a name,
     * the later one replaces the earlier one for that view.
     */
    private Map<View, TaskField> viewTaskFieldMap = new HashMap<>();
    /**
     * Snapshot of each field's value as first loaded, with 0 and "" stored as null. checkChange
     * compares against it, and its key set is the list of fields that initView and initData
     * process.
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();

    //判断是否有编辑
    private boolean isChange;

    /**
     * Set by the host so the media button can hand off to it. With no listener set, a click does
     * nothing.
     */
    private OnTakeMediaClickListner onTakeMediaClickListner;
    private TextView btn_tomedia;

    public interface OnTakeMediaClickListner {
        void toTakeMedia();
    }

    public void setOnTakeMediaClickListner(OnTakeMediaClickListner onTakeMediaClickListner) {
        this.onTakeMediaClickListner = onTakeMediaClickListner;
    }

    /**
     * This is the constructor the framework uses when it recreates the fragment, so tuban and
     * taskInfo stay unset until initDatas is called.
     */
    public ConfigGdzldjTrxxFragment() {
    }

    /**
     * Takes the snapshot right away, so the fields are known before onCreateView binds views to
     * them.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigGdzldjTrxxFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban) {
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        putOriginValues(tuban);
    }

    private StringBuffer strErr = new StringBuffer();

    /**
     * Swaps in a new record and re-snapshots it. View lookup and binding are redone only once a
     * root view exists, but initData runs either way.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        putOriginValues(tuban);
        if (rootView != null)
            initView();
        initData();
    }

    /**
     * The order matters: initView must fill viewTaskFieldMap before initData looks up views and
     * before initClick registers the click handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_gdzldj_trxx, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    /**
     * Looks up the views and then pairs each snapshot field with its view by name. Fields whose
     * names match none of the five constants get no view.
     */
    private void initView() {
        et_tchd = rootView.findViewById(R.id.et_tchd);
        tv_trzd = rootView.findViewById(R.id.tv_trzd);
        et_tryjzhl = rootView.findViewById(R.id.tv_tryjzhl);
        et_trph = rootView.findViewById(R.id.et_trph);
        et_trzjswrzk = rootView.findViewById(R.id.et_trzjswrzk);
        btn_tomedia = rootView.findViewById(R.id.tv_tomedia);

        // Clearing first drops pairings from a previous record when initDatas rebinds.
        viewTaskFieldMap.clear();
        for (TaskField field : orginValues.keySet()) {
            if (field == null)
                continue;
            if (F_TCHD.equals(field.f_fieldname)) {
                viewTaskFieldMap.put(this.et_tchd, field);
            } else if (F_TRZD.equals(field.f_fieldname)) {
                viewTaskFieldMap.put(this.tv_trzd, field);
            } else if (F_TRYJZHL.equals(field.f_fieldname)) {
                viewTaskFieldMap.put(this.et_tryjzhl, field);
            } else if (F_TRPHZ.equals(field.f_fieldname)) {
                viewTaskFieldMap.put(this.et_trph, field);
            } else if (F_TRZJSWRZK.equals(field.f_fieldname)) {
                viewTaskFieldMap.put(this.et_trzjswrzk, field);
            }
        }

    }

    /**
     * Only the tv_trzd view opens the choice dialog. The other enum view is filled from data but
     * has no click handler here.
     */
    private void initClick() {

        tv_trzd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseTextClicked(tv_trzd);
            }
        });

        btn_tomedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTakeMediaClickListner != null)
                    onTakeMediaClickListner.toTakeMedia();
            }
        });

    }

    /**
     * Writes each snapshot field's current value into its view, formatting it according to which
     * type predicate claims the field name.
     */
    private void initData() {
        TaskField field;
        for (TaskField fd : orginValues.keySet()) {
            field = fd;
            View view = getViewByField(field);
            // isTextType returns false for every name, so this branch is never taken.
            if (isTextType(field.f_fieldname)) {
                ((TextView) view).setText(field.getValue() == null ? null : String.valueOf(field.getValue()));
            } else if (isEnumType(field.f_fieldname)) {
                String showTextValue = getShowText(field, field.getValue() == null ? "" : String.valueOf(field.getValue()));
                showTextValue = TextUtils.isEmpty(showTextValue) ? "" : showTextValue;
                ((TextView) view).setText(showTextValue);
                // A display text of "0" for this field is shown as empty rather than as a literal
                // zero.
                if (F_TRZJSWRZK.equals(field.f_fieldname)) {
                    if ("0".equals(showTextValue)) {
                        ((TextView) view).setText("");
                    }
                }
            } else if (isIntType(field.f_fieldname)) {
                // For example, "012" parses to 12 and shows "12", while "0", "" and "abc" all
                // leave the box empty.
                try {
                    String valueStr = (field.getValue() == null ? null : String.valueOf(field.getValue()));
                    if (TextUtils.isEmpty(valueStr)) {
                        ((TextView) view).setText("");
                        continue;
                    }
                    Integer value = Integer.valueOf(valueStr);
                    if (value == 0) {
                        ((TextView) view).setText("");
                        continue;
                    } else {
                        valueStr = value + "";
                        ((TextView) view).setText(valueStr);
                    }
                } catch (Exception e) {
                    ((TextView) view).setText("");
                }
            } else if (isDecimalType(field.f_fieldname)) {
                List<InputFilter> filterlist = new ArrayList<>();
                // A precision of -1 is the fallback when f_precision gives no number, and in that
                // case no decimal-digit filter is added.
                Integer fixLen = StringUtil.getInt(field.f_precision, -1);
                if (fixLen >= 0) {
                    InputFilter decimalFilter = new DecimalDigitsInputFilter(fixLen);
                    filterlist.add(decimalFilter);
                }
                // An f_length of 0 means no maximum-length filter is set.
                if (field.f_length != 0) {
                    InputFilter maxLengthFilter = new InputFilter.LengthFilter((int) field.f_length);
                    filterlist.add(maxLengthFilter);
                }
                if (CollectionUtil.isNotEmpty(filterlist)) {
                    InputFilter[] inputFilters = filterlist.toArray(new InputFilter[]{});
                    ((TextView) view).setFilters(inputFilters);
                }
                String valueStr = (field.getValue() == null ? null : String.valueOf(field.getValue()));
                // Zero is shown as an empty box, matching putOriginValues, which stores 0 as null.
                if (TextUtils.isEmpty(valueStr) || "0".equals(valueStr) || "0.0".equals(valueStr)) {
                    ((TextView) view).setText("");
                    continue;
                }
                try {
                    // Passing the value through Double normalizes it, so "3.50" is shown as "3.5".
                    Double value = Double.valueOf(valueStr);
                    ((TextView) view).setText(value + "");
                } catch (Exception e) {
                    ((TextView) view).setText("");
                }
            }
        }
    }

    //现根据Fiel-》获取view
    private View getViewByField(TaskField field) {
        // Finds the view by field name rather than by object, so any TaskField with a matching
        // f_fieldname finds its bound view. With no bindings, or a null field, it returns null.
        if (viewTaskFieldMap.size() == 0 || field == null) {
            return null;
        }
        for (View view : viewTaskFieldMap.keySet()) {
            String fieldname = viewTaskFieldMap.get(view).f_fieldname;
            if (field.f_fieldname.equals(fieldname)) {
                return view;
            }
        }
        return null;
    }

    //获取显示值(多选字段用&支持)
    private String getShowText(TaskField field, String strValue) {
        if (field == null)
            return null;
        // Turns stored codes into display names through the field's dictionary number. An empty or
        // null input gives "".
        String showText = "";
        if (strValue != null && (!TextUtils.isEmpty(strValue)) && (!TextUtils.isEmpty(strValue))) {
            // For example, "1&3" whose codes map to names A and B builds "A&B&", and the trailing
            // "&" is removed below. Codes with no dictionary entry are skipped.
            if (strValue.contains("&")) {
                String[] values = strValue.split("&");
                for (String value : values) {
                    EnumDomain domain;
                    if (!TextUtils.isEmpty(field.f_dicno)) {
                        domain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(field.f_dicno), value);
                        if (domain != null) {
                            showText += domain.f_name + "&";
                        }
                    }
                }
                strValue = showText;
            } else {
                EnumDomain domain;
                // With no f_dicno, the raw code is returned as is. With a dicno but no matching
                // entry, the result is "".
                if (!TextUtils.isEmpty(field.f_dicno)) {
                    domain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(field.f_dicno), strValue);
                    if (domain != null) {
                        strValue = domain.f_name;
                    } else {
                        strValue = showText;
                    }
                }
            }
        } else {
            strValue = showText;
        }
        // Removes the separator left after the last name in the multi-value loop.
        if (strValue.endsWith("&")) {
            strValue = strValue.substring(0, strValue.length() - 1);
        }
        return strValue;
    }

    /**
     * These predicates classify fields purely by name, and each name belongs to exactly one of the
     * int, decimal or enum groups.
     */
    private boolean isDecimalType(String fieldName) {
        if (fieldName == null) {
            return false;
        }
        return fieldName.equals(F_TRPHZ) || fieldName.equals(F_TRYJZHL);
    }

    private boolean isIntType(String fieldName) {
        if (fieldName == null) {
            return false;
        }
        return fieldName.equals(F_TCHD);
    }

    /**
     * Returns false for any input, so every text-type branch in this class is skipped.
     */
    private boolean isTextType(String fieldName) {
        if (fieldName == null) {
            return false;
        }
        return false;
    }

    private boolean isEnumType(String fieldName) {
        if (fieldName == null) {
            return false;
        }
        return fieldName.equals(F_TRZD) || fieldName.equals(F_TRZJSWRZK);
    }

    /**
     * Also sets f_dicno on the two enum fields of the record. Later dictionary lookups in
     * getShowText and onChooseTextClicked read that value from the field.
     */
    private void putOriginValues(ConfigTaskTuban tuban) {
        orginValues.clear();
        if(tuban != null && CollectionUtil.isNotEmpty(tuban.getTaskFields())) {
            Object objValue;
            String strValue;
            for (TaskField field : tuban.getTaskFields()) {
                //设置选择值的字典类型
                if (F_TRZD.equals(field.f_fieldname)) {
                    // These dictionary numbers select the choice list in the enum tables, one per
                    // enum field.
                    field.f_dicno = "10015";
                } else if (F_TRZJSWRZK.equals(field.f_fieldname)) {
                    field.f_dicno = "10020";
                }
                //设置原始值
                if (isTextType(field.f_fieldname) || isEnumType(field.f_fieldname)) {
                    objValue = field.getValue();
                    orginValues.put(field, objValue);
                } else if (isIntType(field.f_fieldname)) {
                    try {
                        strValue = field.getValue() == null ? null : String.valueOf(field.getValue());
                        if (TextUtils.isEmpty(strValue)) {
                            objValue = null;
                        } else {
                            Integer value = Integer.valueOf(strValue);
                            // Stored as null so that an untouched empty box, which save turns into
                            // null, compares as unchanged.
                            if (value == 0) {
                                value = null;
                                objValue = value;
                            } else {
                                objValue = value;
                            }
                        }
                        orginValues.put(field, objValue);
                    } catch (Exception e) {
                        orginValues.put(field, null);
                    }
                } else if (isDecimalType(field.f_fieldname)) {
                    strValue = field.getValue() == null ? null : String.valueOf(field.getValue());
                    // For example, a stored "3.50" is kept as Double 3.5, while "0", "0.0" and
                    // text that does not parse are all stored as null.
                    if (TextUtils.isEmpty(strValue) || "0".equals(strValue) || "0.0".equals(strValue)) {
                        orginValues.put(field, null);
                    } else {
                        try {
                            Double value = Double.valueOf(strValue);
                            orginValues.put(field, value);
                        } catch (Exception e) {
                            orginValues.put(field, null);
                        }
                    }
                }
                Log.i("haha", "ConfigGdzldjTrxxFragment: " + field.f_fieldname + ", " + field.getValue());
            }
        }
    }



    /**
     * 弹出选择框事件监测
     */
    private void onChooseTextClicked( TextView textView) {
        //获取点击对象相关联的字段
        final TaskField taskField = viewTaskFieldMap.get(textView);
        // Views with no bound field, such as when the record has no matching field, open no
        // dialog.
        if (taskField == null)
            return;
        //获取该字段对应的枚举值
        List<SelectBean> result = domainsToSelectBeen(
                EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno), 0), taskField);
        //弹出选择框供用户选择
        GwBottomChoseDialog dg = new GwBottomChoseDialog(getActivity(), taskField);
        dg.show();
        dg.setTitle("请选择");
        dg.setDatas(result);
        // The choice is applied at once: the field gets the chosen entry's code and isChange is
        // set. The chosen item's id is the entry's f_id, which is why the lookup here goes by fid.
        dg.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener<SelectBean>() {
            @Override
            public void onChose(TaskField data, SelectBean bean) {
                //获取选择的code值
                EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                //设置结果
                taskField.setValue(domain.f_code);
                //标记已经编辑过
                isChange = true;
                //设置显示值
                textView.setText(bean.name);
            }
        });
    }

    /**
     * 枚举类型转化为供选择的bean
     *
     * @param domains 枚举对象
     * @param field   该字段定义
     * @return
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> domains, TaskField field) {
        // Builds one option per dictionary entry, marking it checked when its code appears in the
        // field's current value. Returns null when the dictionary has no entries.
        if (CollectionUtil.isNotEmpty(domains)) {
            String[] resultStrs = null;
            List<SelectBean> result = new ArrayList<SelectBean>();
            String values = String.valueOf(field.getValue());
            // A value such as "2&5" is split so that several entries can be marked. A value
            // without "&" goes through the single-value comparison below.
            if (values.contains("&")) {
                resultStrs = values.split("&");
            }
            for (EnumDomain info : domains) {
                SelectBean bean = null;
                if (resultStrs != null) {
                    boolean ischecked = false;
                    for (String str : resultStrs) {
                        if (str.equals(info.f_code)) {
                            ischecked = true;
                            break;
                        }
                    }
                    bean = new SelectBean(String.valueOf(info.f_id), info.f_name, ischecked);
                } else {
                    // Compares the whole value text with the code, so "2" marks only the entry
                    // whose code is "2".
                    bean = new SelectBean(String.valueOf(info.f_id), info.f_name, String.valueOf(field.getValue()).equals(info.f_code));
                }
                result.add(bean);
            }
            return result;
        } else {
            return null;
        }
    }

    @Override
    public void setOrginGallery(Gallery gallery) {

    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public boolean save(Gallery gallery) {
        // Copies view text into the int and decimal fields, with an empty box giving null. Enum
        // fields are skipped because the dialog listener has already set their values.
        if (viewTaskFieldMap != null && viewTaskFieldMap.size() > 0) {
            String strValue;
            for (View view : viewTaskFieldMap.keySet()) {
                TaskField field = viewTaskFieldMap.get(view);
                if (field == null)
                    continue;
                // Never true, because isTextType always returns false.
                if (isTextType(field.f_fieldname) && !isEnumType(field.f_fieldname)) {
                    strValue = ((TextView) view).getText().toString().trim();
                    field.setValue(strValue);
                } else if (isIntType(field.f_fieldname)) {
                    strValue = ((TextView) view).getText().toString().trim();
                    if (TextUtils.isEmpty(strValue)) {
                        field.setValue(null);
                    } else {
                        // Text is parsed with 0 as the fallback, so the stored value is an Integer
                        // like the snapshot's.
                        field.setValue(StringUtil.getInt(strValue, 0));
                    }
                } else if (isDecimalType(field.f_fieldname)) {
                    strValue = ((TextView) view).getText().toString().trim();
                    if (TextUtils.isEmpty(strValue)) {
                        field.setValue(null);
                    } else {
                        // Parsed with 0.0 as the fallback, giving a Double that can be compared
                        // with the snapshot's Double in checkChange.
                        field.setValue(StringUtil.getDouble(strValue, 0.0));
                    }
                }
            }
        }
        // No validation happens here; the method returns true on every path.
        return true;
    }

    @Override
    public boolean checkChange() {
        // A dialog choice marks the record changed at once, with no comparison needed.
        if (isChange) {
            return isChange;
        }
        // Writes the view text into the fields just as save does, so calling this also updates the
        // field values.
        if (viewTaskFieldMap != null && viewTaskFieldMap.size() > 0) {
            String strValue;
            strValue = "";
            for (View view : viewTaskFieldMap.keySet()) {
                TaskField field = viewTaskFieldMap.get(view);
                if (field == null)
                    continue;
                if (isTextType(field.f_fieldname) && !isEnumType(field.f_fieldname)) {
                    strValue = ((TextView) view).getText().toString().trim();
                    field.setValue(strValue);
                } else if (isIntType(field.f_fieldname)) {
                    strValue = ((TextView) view).getText().toString().trim();
                    if (TextUtils.isEmpty(strValue)) {
                        field.setValue(null);
                    } else {
                        field.setValue(StringUtil.getInt(strValue, 0));
                    }
                } else if (isDecimalType(field.f_fieldname)) {
                    strValue = ((TextView) view).getText().toString().trim();
                    if (TextUtils.isEmpty(strValue)) {
                        field.setValue(null);
                    } else {
                        field.setValue(StringUtil.getDouble(strValue, 0.0));
                    }
                }
            }
        }
        // For example, with f_tchd stored as "0", the snapshot holds null; an empty box saves
        // null, which is no change, while typing 7 saves 7, which is a change.
        if (orginValues.size() > 0) {
            for (TaskField fd : orginValues.keySet()) {
                TaskField field = fd;
                Log.i("haha", "checkChange: " + field.f_fieldname + ", " + field.getValue() + ", " + orginValues.get(field));
                if ((field.getValue() == null && orginValues.get(field) != null)
                        || (orginValues.get(field) == null && field.getValue() != null)
                        || (field.getValue() != null && orginValues.get(field) != null && !orginValues.get(field).equals(field.getValue())))
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        // This fragment has no audio, so this is the same check as checkChange.
        return checkChange();
    }

    @Override
    public void addAudio(Media media) {

    }

}
