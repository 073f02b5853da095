/*
 * Shows and edits a fixed set of named task fields from one tuban in a form, and reports whether
 * anything changed. putOriginValues, called from the constructor or from initDatas, gives the enum
 * fields their dictionary numbers and snapshots each recognised field's value into orginValues.
 * initView then binds views to those same fields, initData fills each view according to the
 * field's category, and initClick wires up the pickers. Enum and date choices are written into the
 * field as soon as they are picked and set isChange. Typed text is copied back into the fields
 * only by save and checkChange, and checkChange compares the results against the snapshot.
 * putOriginValues must run before initView, and initView before initData, because only snapshotted
 * fields get views.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.garralin.cloudquery_leader.util.DatePickDialogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.config.GwBottomChoseDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Form fragment for one group of task fields; the fields it edits are the TaskField objects of the
 * tuban passed in, which it changes in place.
 */
public class ConfigGdhcTrxxFragment extends BaseWithAudioFragment {

    /**
     * Callback for the media button. The fragment only forwards the tap, and the host decides what
     * to capture.
     */
    public interface OnTakeMediaClickListner{
        void toTakeMedia();
    }

    /**
     * Keys compared against TaskField.f_fieldname. A field whose name matches none of the
     * isXxxType categories never enters orginValues, so it gets no view and save and checkChange
     * ignore it.
     */
    public static final String F_ID = "f_id";
    public static final String F_TCHD = "f_tchd";
    public static final String F_TRZD = "f_trzd";
    public static final String F_TRYJZHL = "f_tryjzhl";
    public static final String F_TRPHZ = "f_trphz";
    public static final String F_TRZJSWRZK = "f_trzjswrzk";
    public static final String F_GDEJDL = "f_gdejdl";
    public static final String F_ZZMS = "f_zzms";
    public static final String F_GGFS = "f_ggfs";
    public static final String F_SWDYXJB = "f_swdyxjb";
    public static final String F_HYDW = "f_hydw";
    public static final String F_HYR = "f_hyr";
    public static final String F_HYRQ = "f_hyrq";

    /**
     * Free-typed inputs; save and checkChange read their text back into the bound fields.
     */
    private EditText et_tchd;
    private EditText et_trph;
    private EditText et_zzms;
    private EditText et_hydw;
    private EditText et_hyr;

    /**
     * Display views. The enum and date views show labels chosen in dialogs, and their codes or
     * timestamps go into the field at pick time; tv_swdyxjb and et_tryjzhl are instead read back
     * as text and decimal.
     */
    private TextView et_tryjzhl;
    private TextView tv_trzd;
    private TextView et_trzjswrzk;
    private TextView tv_gdejdl;
    private TextView tv_ggfs;
    private TextView tv_swdyxjb;
    private TextView tv_hyrq;
    private TextView btn_tomedia;

    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    //是否修改过值
    private boolean isChange;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    private OnTakeMediaClickListner onTakeMediaClickListner;

    /**
     * Day-only pattern used both to show the stored epoch-millisecond value and to parse the
     * picker result back, so a picked date is stored as local midnight of that day.
     */
    private static final SimpleDateFormat SDF_HYRQ = new SimpleDateFormat( "yyyy/MM/dd");

    private int isMyCreate = 1;

    /**
     * Binds each view to its field. initView rebuilds it from the keys of orginValues, so it only
     * holds fields that were snapshotted.
     */
    private Map<View, TaskField> viewTaskFieldMap = new HashMap<>();
    /**
     * Snapshot of each field's normalised original value. The keys are the same TaskField objects
     * that later receive new values, so checkChange compares field.getValue() with the value
     * stored here.
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();
    /**
     * The decimal range watcher currently attached to each view, kept so a repeated initData
     * replaces it rather than adding a second one.
     */
    private Map<View, TextWatcher> decimalWatchers = new HashMap<>();

    private StringBuffer strErr = new StringBuffer();

    /**
     * Set in onCreateView; initView looks every view up from it.
     */
    private View rootView;


    /**
     * Leaves orginValues empty, so the form shows nothing until initDatas supplies a tuban.
     */
    public ConfigGdhcTrxxFragment() {
    }

    /**
     * Takes the snapshot at once, before any view exists; the views are bound later, in
     * onCreateView.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigGdhcTrxxFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban) {
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        putOriginValues(tuban);
    }


    /**
     * 是否是枚举类型字段
     *
     * @param fieldName
     * @return
     */
    private boolean isEnumType(String fieldName) {
        if (fieldName == null) {
            return false;
        }

        // These four names are the ones putOriginValues gives a dictionary number; their values
        // hold enum codes, and the views show the matching names.
        switch (fieldName) {
            case F_TRZD:
            case F_TRZJSWRZK:
            case F_GDEJDL:
            case F_GGFS:
                return true;
        }

        return false;
    }

    /**
     * 是否是文本类型
     *
     * @param fieldName
     * @return
     */
    private boolean isTextType(String fieldName) {
        if (fieldName == null) {
            return false;
        }

        // Values stored as raw strings and read back trimmed from the view.
        switch (fieldName) {
            case F_HYDW:
            case F_ZZMS:
            case F_HYR:
            case F_SWDYXJB:
                return true;
        }

        return false;
    }


    /**
     * 是否是整型类型
     *
     * @param fieldName
     * @return
     */
    private boolean isIntType(String fieldName) {
        if (fieldName == null) {
            return false;
        }

        // F_TCHD is the only integer field.
        if (fieldName.equals(F_TCHD) || fieldName.equals(F_TCHD)) {
            return true;
        }

        return false;
    }

    /**
     * 是否是时间类型
     *
     * @param fieldName
     * @return
     */
    private boolean isTimeType(String fieldName) {
        if (fieldName == null) {
            return false;
        }

        // The date is stored as an epoch-millisecond string.
        if (fieldName.equals(F_HYRQ)) {
            return true;
        }
        return false;
    }

    /**
     * 获取显示的值
     *
     * @param field
     * @param value
     * @return
     */
    private String getShowText(TaskField field, String value) {
        // Turns a stored enum code, or several codes joined by "&", into display names from the
        // field's dictionary. For example "1&3" gives the names of codes 1 and 3 joined by "&",
        // with codes that have no entry dropped.
        if (field == null) {
            return null;
        }
        String showText = "";
        // Null or empty input falls through to the empty result.
        if (value != null && !TextUtils.isEmpty(value) && !TextUtils.isEmpty(value)) {
            // For several codes each is looked up on its own. If f_dicno is empty, nothing is
            // appended and the result is "".
            if (value.contains("&")) {//多选
                String[] tValues = value.split("&");
                if (tValues != null && tValues.length > 0) {
                    for (String v : tValues) {
                        if (!TextUtils.isEmpty(field.f_dicno)) {
                            // Integer.valueOf throws NumberFormatException if f_dicno is not
                            // numeric.
                            EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(field.f_dicno), v);
                            if (domain != null) {
                                showText += domain.f_name + "&";
                            }
                        }
                    }
                    value = showText;
                } else {
                    value = "";
                }
            } else {//单选
                // For a single code with no dictionary number the raw code is returned unchanged.
                // An unknown code gives "".
                if (!TextUtils.isEmpty(field.f_dicno)) {
                    EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(field.f_dicno), value);
                    if (domain != null) {
                        value = domain.f_name;
                    } else {
                        value = showText;
                    }
                }
            }
        } else {
            value = showText;
        }

        // Strips the separator left after the last appended name, so "A&B&" becomes "A&B".
        if (value.endsWith("&")) {
            value = value.substring(0, value.length() - 1);
        }

        return value;
    }

    /**
     * 根据字段返回控件
     *
     * @param field
     * @return
     */
    private View getViewByField(TaskField field) {
        // Matches by field name, not by object, and returns the first view found, or null when
        // nothing is bound yet.
        if (viewTaskFieldMap.size() == 0 || field == null) {
            return null;
        }
        View v = null;
        for (View view : viewTaskFieldMap.keySet()) {
            // Map values are never null, because initView skips null fields before putting them.
            if(field.f_fieldname.equals(viewTaskFieldMap.get(view).f_fieldname)){
                v = view;
                break;
            }
        }
        return v;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: initView needs rootView, initData needs the bindings made by
        // initView, and initClick needs the found views.
        rootView = inflater.inflate(R.layout.fragment_config_gdhc_trxx, container, false);
        initView();
        initData();
        initClick();

        return rootView;
    }

    private void initView() {

        et_tchd = rootView.findViewById(R.id.et_tchd);
        tv_trzd = rootView.findViewById(R.id.tv_trzd);
       et_tryjzhl = rootView.findViewById(R.id.tv_tryjzhl);
        et_trph = rootView.findViewById(R.id.et_trph);
       tv_swdyxjb = rootView.findViewById(R.id.et_swdyxjb);
        et_trzjswrzk= rootView.findViewById(R.id.et_trzjswrzk);
       tv_gdejdl = rootView.findViewById(R.id.tv_gdejdl);
       et_zzms = rootView.findViewById(R.id.et_zzms);
       tv_ggfs = rootView.findViewById(R.id.tv_ggfs);
        et_hydw = rootView.findViewById(R.id.et_hydw);
        et_hyr = rootView.findViewById(R.id.et_hyr);
        tv_hyrq = rootView.findViewById(R.id.tv_hyrq);
       btn_tomedia = rootView.findViewById(R.id.tv_tomedia);
        // Cleared so that a rebind through initDatas drops the entries of the previous tuban.
        viewTaskFieldMap.clear();
        // If two snapshotted fields share a name, both map to the same view and the later put
        // wins; HashMap order decides which one that is.
        for (TaskField field : orginValues.keySet()) {
            if(field == null) continue;

            if(F_TCHD.equals(field.f_fieldname)){
                viewTaskFieldMap.put( et_tchd,field);
            }else if(F_TRZD.equals(field.f_fieldname)){
                viewTaskFieldMap.put( tv_trzd,field);
            }else if(F_TRYJZHL.equals(field.f_fieldname)){
                viewTaskFieldMap.put( et_tryjzhl,field);
            }else if(F_TRPHZ.equals(field.f_fieldname)){
                viewTaskFieldMap.put( et_trph,field);
            }else if(F_TRZJSWRZK.equals(field.f_fieldname)){
                viewTaskFieldMap.put( et_trzjswrzk,field);
            }else if(F_GDEJDL.equals(field.f_fieldname)){
                viewTaskFieldMap.put( tv_gdejdl,field);
            }else if(F_ZZMS.equals(field.f_fieldname)){
                viewTaskFieldMap.put( et_zzms,field);
            }else if(F_GGFS.equals(field.f_fieldname)){
                viewTaskFieldMap.put( tv_ggfs,field);
            }else if(F_SWDYXJB.equals(field.f_fieldname)){
                viewTaskFieldMap.put( tv_swdyxjb,field);
            }else if(F_HYDW.equals(field.f_fieldname)){
                viewTaskFieldMap.put( et_hydw,field);
            }else if(F_HYR.equals(field.f_fieldname)){
                viewTaskFieldMap.put( et_hyr,field);
            }else if(F_HYRQ.equals(field.f_fieldname)){
                viewTaskFieldMap.put( tv_hyrq,field);
            }

        }
    }
    private void initClick(){

        // Only these three enum views open the picker; the chosen code goes straight into the
        // bound field.
        tv_trzd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseTextClicked(tv_trzd);
            }
        });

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

        // The date picker is capped at the current time and shows no time part.
        tv_hyrq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickDialogUtil dialogUtil  = new DatePickDialogUtil(getActivity(),"");
                dialogUtil.setMaxDate(System.currentTimeMillis());
                dialogUtil.setShowTime(false);
                dialogUtil.setSimpleDateFormat(SDF_HYRQ);
                dialogUtil.dateTimePicKDialog(tv_hyrq);
                dialogUtil.setOnPickerListener(new DatePickDialogUtil.OnPickerListener() {
                    @Override
                    public void onOk(String time) {
                        // Set before parsing, so even a failed parse counts as an edit.
                        isChange = true;
                        try {
                            Date date = SDF_HYRQ.parse(time);
                            // Stores the picked day as a millisecond string, which initData
                            // formats back through SDF_HYRQ. A parse failure clears the value
                            // instead.
                            viewTaskFieldMap.get(tv_hyrq).setValue(""+date.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                            viewTaskFieldMap.get(tv_hyrq).setValue(null);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        btn_tomedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing until setOnTakeMediaClickListner has been called.
                if(onTakeMediaClickListner != null) onTakeMediaClickListner.toTakeMedia();
            }
        });
    }

    private void initData(){
        // Fills each snapshotted field's view by category. Zero or unparseable numeric values show
        // as blank, so they match the null that putOriginValues stored for them.
        for (TaskField field : orginValues.keySet()) {
            View v = getViewByField(field);
            if(isTextType(field.f_fieldname)){
               ((TextView ) v).setText(  field.getValue() == null ? null : field.getValue().toString());
            }else if(isEnumType(field.f_fieldname)){
                String showText = getShowText(field, field.getValue() == null ? "" : field.getValue().toString());
                ((TextView ) v).setText(TextUtils.isEmpty(showText)?"":showText);
                // A shown "0" for this field is blanked as well, like the zero handling of the
                // numeric fields.
                if (F_TRZJSWRZK.equals(field.f_fieldname)) {
                    if ("0".equals(showText)){
                        ((TextView)v).setText("");
                    }
                }
            }else if(isIntType(field.f_fieldname)){
                // "12" shows as "12", while "0" and text that is not a number show as blank.
                String strValue = field.getValue() == null ? null : field.getValue().toString();
                if (!TextUtils.isEmpty(strValue)){
                    try {
                        Integer intValue = Integer.valueOf(strValue);
                        if (intValue == 0){
                            ((TextView) v).setText("");
                        }else{
                            ((TextView ) v).setText(""+intValue);
                        }
                    } catch (Exception e) {
                        ((TextView ) v).setText("");
                    }
                }else {
                    ((TextView ) v).setText("");
                }
            }else if(isDecimalType(field.f_fieldname)){
                // The decimal digit filter is added only when f_precision parses to 0 or more; -1
                // stands for absent or unparseable. A non-zero f_length also caps the typed
                // length.
                List<InputFilter> inputFilters = new ArrayList<>();
                int p = StringUtil.getInt(field.f_precision,-1);
                if(p >=0){
                    inputFilters.add(new DecimalDigitsInputFilter(p));
                }
                if(field.f_length != 0){
                    inputFilters.add(new InputFilter.LengthFilter((int)field.f_length));
                }
                if(CollectionUtil.isNotEmpty(inputFilters)){//设置数值位数及长度
                    InputFilter[] filterArrs = inputFilters.toArray(new InputFilter[0]);
                    ((TextView ) v).setFilters(filterArrs);
                }

                String strValue = field.getValue() == null ? null : field.getValue().toString();
                // "0" and "0.0" show blank. Other values go through Double, so "3.50" shows as
                // "3.5".
                if (!TextUtils.isEmpty(strValue) && !"0".equals(strValue) && !"0.0".equals(strValue)){
                    try {
                        Double doubleValue = Double.valueOf(strValue);
                        ((TextView ) v).setText(""+doubleValue);
                    } catch (Exception e) {
                        ((TextView ) v).setText("");
                    }
                }else {
                    ((TextView ) v).setText("");
                }

                if (v instanceof EditText){
                    ((EditText)v).removeTextChangedListener(decimalWatchers.remove(v));
                    // The range check needs both a length and a positive precision, because it
                    // derives the largest allowed magnitude from length minus precision.
                    if (field.f_length != 0 && p > 0){
                        TextWatcher watcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // With f_length 6 and p 2 the limit is 10^4. Entering 12345 shows
                                // the toast and clears the view, while 9999.99 is kept. Text that
                                // does not parse counts as 0, so clearing the view does not
                                // trigger the check again.
                                if (Math.abs(StringUtil.getDouble(s.toString().trim(),0d)) >= Math.pow(10,field.f_length - p)){
                                    ToastUtil.showMsg(getContext(),"数值过大");
                                    ((TextView ) v).setText("");
                                }
                            }
                        };
                        decimalWatchers.put(v, watcher);
                        ((EditText)v).addTextChangedListener(watcher);
                    }
                }
            }else if(isTimeType(field.f_fieldname)){
                // A stored "0" or an unparseable value shows as blank; any other value is
                // formatted as a day.
                String strValue = field.getValue() == null ? null : field.getValue().toString();
                if(!TextUtils.isEmpty(strValue)) {
                    long lValue = StringUtil.getLong(strValue, 0);
                    if (lValue != 0) {
                        ((TextView) v).setText(SDF_HYRQ.format(new Date(lValue)));
                    } else {
                        ((TextView) v).setText("");
                    }
                }else {
                    ((TextView) v).setText("");
                }
            }
        }
    }
    private boolean isDecimalType(String fieldname){
        if(fieldname == null) return false;
        // The two fields edited as decimal numbers.
        if(fieldname.equals(F_TRPHZ) || fieldname.equals(F_TRYJZHL)){
            return true;
        }
        return false;
    }

    /**
     * 枚举选择
     *
     * @param et_view
     */
    private void onChooseTextClicked(TextView et_view) {
        // Views with no bound field do nothing when tapped.
        TaskField field = viewTaskFieldMap.get(et_view);
        if (field == null) {
            return;
        }
        // Options come from the field's dictionary number, set in putOriginValues; a non-numeric
        // f_dicno throws here.
        List<EnumDomain> domains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(field.f_dicno), 0);
        List<SelectBean> selectBeen = domainsToSelectBeen(domains, field);
        GwBottomChoseDialog<SelectBean> gwBottomDialog = new GwBottomChoseDialog<SelectBean>(getActivity(), field);
        gwBottomDialog.show();
        gwBottomDialog.setTitle("请选择");
        gwBottomDialog.setDatas(selectBeen);
        gwBottomDialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener<SelectBean>() {
            @Override
            public void onChose(TaskField taskField, SelectBean select) {
                // select.id is the domain's f_id as built in domainsToSelectBeen. It is looked up
                // again so the field stores the domain's f_code while the view shows its name.
                EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(select.id));
                field.setValue(domain.f_code);
                // Enum values never pass through save or checkChange's view sync, so this flag is
                // what makes the edit count.
                isChange = true;
                et_view.setText(select.name);
            }

        });
    }

    /**
     * 把枚举字典转成SelectBean
     *
     * @param domains
     * @return
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> domains, TaskField field) {
        // Builds one option per dictionary entry and marks those whose code matches the field's
        // current value. It returns null when there are no entries.
        if (CollectionUtil.isNotEmpty(domains)) {
            List<SelectBean> selectBeen = new ArrayList<>();
            // String.valueOf turns a null value into "null", so no option is marked unless a code
            // is literally "null".
            String originValue = String.valueOf(field.getValue());
            String[] values = null;
            // A value such as "2&5" is split so that each of its codes can mark an option.
            if (originValue.contains("&")) {
                values = originValue.split("&");
            }
            for (EnumDomain domain : domains) {
                SelectBean selectBean;
                if (values != null) {
                    boolean selected = false;
                    for (String v : values) {
                        if (v.equals(domain.f_code)) {
                            selected = true;
                            break;
                        }
                    }
                    selectBean = new SelectBean(String.valueOf(domain.f_id), domain.f_name, selected);
                } else {
                    selectBean = new SelectBean(String.valueOf(domain.f_id), domain.f_name, String.valueOf(field.getValue()).equals(domain.f_code));
                }
                selectBeen.add(selectBean);
            }
            return selectBeen;
        }
        return null;
    }

    private void putOriginValues(ConfigTaskTuban tuban){
        // Cleared first so that initDatas replaces the old snapshot instead of adding to it.
        orginValues.clear();
        if(tuban != null&& CollectionUtil.isNotEmpty(tuban.getTaskFields())){
            // Changes the tuban's own fields: the enum fields get their dictionary number before
            // the snapshot is taken.
            for (TaskField field : tuban.getTaskFields()) {
                    // 枚举字段指定字典编号
                    if(F_TRZD.equals(field.f_fieldname)) {
                        field.f_dicno = "10015";
                    }else if (F_TRZJSWRZK.equals(field.f_fieldname)) {
                        field.f_dicno = "10020";
                    }else if (F_GDEJDL.equals(field.f_fieldname)){
                        field.f_dicno ="10017";
                    }else if(F_GGFS.equals(field.f_fieldname)) {
                        field.f_dicno = "10019";
                    }
                if (isTextType(field.f_fieldname)){
                    orginValues.put(field,field.getValue());
                }else if (isTimeType(field.f_fieldname)){
                    orginValues.put(field,field.getValue());
                }else if (isEnumType(field.f_fieldname)){
                    orginValues.put(field,field.getValue());
                }else if (isIntType(field.f_fieldname)){
                    // Normalised the same way checkChange reads the view. A stored "0" shows
                    // blank, is read back as null and matches the null stored here, so untouched
                    // zeros don't count as changes.
                    String strValue = field.getValue() == null ? null : field.getValue().toString();
                    if (!TextUtils.isEmpty(strValue)){
                        try {
                            Integer intValue = Integer.valueOf(strValue);
                            if (intValue == 0){
                                orginValues.put(field,null);
                            }else{
                                orginValues.put(field,intValue);
                            }
                        } catch (Exception e) {
                            orginValues.put(field,null);
                        }
                    }else{
                        orginValues.put(field,null);
                    }
                }else if (isDecimalType(field.f_fieldname)){
                    // "3.5" is stored as Double 3.5; the view shows "3.5", which checkChange
                    // parses back to an equal Double.
                    String strValue = field.getValue() == null ? null : field.getValue().toString();
                    if (!TextUtils.isEmpty(strValue) && !"0".equals(strValue) && !"0.0".equals(strValue)){
                        try {
                            Double doubleValue = Double.valueOf(strValue);
                            orginValues.put(field,doubleValue);
                        } catch (Exception e) {
                            orginValues.put(field,null);
                        }
                    }else{
                        orginValues.put(field,null);
                    }
                }
                // Debug log of each field's name and original value.
                Log.i("haha","ConfigGdzldjTrxxFragment: "+field.f_fieldname+", "+field.getValue());
            }
        }
    }

    /**
     * 初始化键盘监听
     *
     * @param inputTypeListner
     */
    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister inputTypeListner) {
        // Only stored here.
        onKeyBoardLister = inputTypeListner;
    }

    @Override
    public void addAudio(Media media) {

    }

    @Override
    public void setOrginGallery(Gallery gallery) {

    }

    @Override
    public boolean save(Gallery gallery) {
        // Copies typed text back into the fields: text as trimmed strings, and int and decimal as
        // numbers, with blank meaning null. Enum and date fields are skipped because their values
        // are set when picked. The result is true in every case.
        if (viewTaskFieldMap != null && viewTaskFieldMap.size() > 0) {
            for (View view : viewTaskFieldMap.keySet()) {
                TaskField field = viewTaskFieldMap.get(view);
                if(field == null) continue;
                Object value = null;
                if(isTextType(field.f_fieldname) && !isEnumType(field.f_fieldname)){
                    value = ((TextView)view).getText().toString().trim();
                }else if (isIntType(field.f_fieldname)){
                    String strValue = ((TextView )view).getText().toString().trim();
                    if (TextUtils.isEmpty(strValue)){
                        field.setValue(null);
                        continue;
                    }else{
                        // StringUtil.getInt falls back to 0 for text that is not a number.
                        value = StringUtil.getInt(strValue,0);
                    }
                }else if (isDecimalType(field.f_fieldname)){
                    String strValue = ((TextView )view).getText().toString().trim();
                    if (TextUtils.isEmpty(strValue)){
                        field.setValue(null);
                        continue;
                    }else{
                        value = StringUtil.getDouble(strValue,0d);
                    }
                }else{
                    continue;
                }
                field.setValue(value);
            }
        }
        return true;
    }

  @Override
    public boolean checkChange() {
      // A value picked from a dialog counts as a change straight away, before any view is read.
      if(isChange) return true;
      // Copies the view contents into the fields the same way save does, so calling this method
      // also updates field values.
      if(viewTaskFieldMap != null&&viewTaskFieldMap.size() > 0){
          for (View view : viewTaskFieldMap.keySet()) {
              TaskField field = viewTaskFieldMap.get(view);
              if(field == null) continue;
              if(isTextType(field.f_fieldname) && !isEnumType(field.f_fieldname)){
                  String strText = ((TextView )view).getText().toString().trim();
                  // Blank text becomes null only when the original was null as well. An original
                  // "" with blank text stays "" and equals the snapshot.
                  field.setValue(TextUtils.isEmpty(strText) && orginValues.get(field) == null ? null : strText);
              }else if (isIntType(field.f_fieldname)){
                  String strValue = ((TextView )view).getText().toString().trim();
                  if (TextUtils.isEmpty(strValue)){
                      field.setValue(null);
                      continue;
                  }else{
                      field.setValue(StringUtil.getInt(strValue,0));
                  }
              }else if (isDecimalType(field.f_fieldname)){
                  String strValue = ((TextView )view).getText().toString().trim();
                  if (TextUtils.isEmpty(strValue)){
                      field.setValue(null);
                      continue;
                  }else{
                      field.setValue(StringUtil.getDouble(strValue,0d));
                  }
              }else{
                  continue;
              }
          }
      }

      // With no snapshot there is nothing to compare, so nothing has changed.
      if(orginValues.size() <= 0 ) return false;
      for (TaskField field : orginValues.keySet()) {
          Log.i("haha",  "checkChange: " +field.f_fieldname+", "+field.getValue()+", "+orginValues.get(field));
          // A change is null against non-null in either direction, or two non-null values that are
          // not equal. Each category keeps one value type, so an unchanged Integer 5 equals the
          // snapshot's Integer 5.
          if(field.getValue() ==null&&orginValues.get(field) != null ||
                  orginValues.get(field) == null&&field.getValue() != null){
              return true;
          }else if(field.getValue() != null&&orginValues.get(field) != null &&
                  !orginValues.get(field).equals(field.getValue())){
              return true;
          }
      }
      return false;
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        // This form has no audio, so the result is the same as checkChange.
        return checkChange();
    }

    /**
     * Retakes the snapshot, rebinds the views and refreshes the shown values for a new tuban.
     * Must be called after onCreateView, since initView and initData work on the inflated views.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        // The snapshot is retaken before initView, because initView binds views only to the fields
        // in the new snapshot.
        this.tuban = tuban;
        putOriginValues(tuban);
        initView();
        initData();
    }

    /**
     * Replaces any earlier listener; null turns the media button into a no-op.
     */
    public void setOnTakeMediaClickListner(OnTakeMediaClickListner onTakeMediaClickListner) {
        this.onTakeMediaClickListner = onTakeMediaClickListner;
    }
}
