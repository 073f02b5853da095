/*
 * Backs a basic-information form that binds the TaskField values of one ConfigTaskTuban to views,
 * remembers their starting values, and later reports whether anything changed and writes edits
 * back. Data enters through the constructor or initDatas, where putOriginValues snapshots the
 * fields into orginValues. onCreateView then registers the signature receiver, and initView maps
 * each view to its field using the snapshot's keys. initData renders each field by its category,
 * and initClick wires the pickers. Enum picks and signature results write straight into the
 * TaskField and set isChange. checkChange and save copy text, integer and decimal view contents
 * back into the fields; only checkChange then compares them with the snapshot.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import app.base64.Base64Codec;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.DecimalDigitsInputFilter;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.config.GwBottomChoseDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基本信息页面
 */

public class ConfigGdhcJbxxFragment extends BaseJbxxFragment {
    /**
     * Keys compared against TaskField.f_fieldname; the stored key strings do not always equal the
     * constant's suffix, e.g. F_WYQM is "f_sign" and F_XZQMC is "f_xzqmc1".
     */
    public static final String F_ID = "f_id"; //id
    public static final String F_YDBH = "f_ydbh";
    public static final String F_XZQDM = "f_xzqdm"; //行政区代码
    public static final String F_XZQMC = "f_xzqmc1"; //行政区名称
    public static final String F_ZLWZ = "f_zlwz"; //坐落位置
    public static final String F_SZZRQ = "f_szzrq";
    public static final String F_SZ = "f_sz";
    public static final String F_DMLX = "f_dmlx"; //地貌类型
    public static final String F_YDHB = "f_ydhb";
    public static final String F_YDPD = "f_ydpd";
    public static final String F_DTTQ = "f_dttq";
    public static final String F_ISMYCREATE = "f_ismycreate"; //是否是我创建的图斑
    public static final String F_QW = "f_qw";
    public static final String F_CJSJ = "f_cjsj"; //创建时间
    public static final String F_DCDW = "f_dcdw"; //调查单位
    public static final String F_DCRY = "f_dcry"; //调查人员
    public static final String F_WYQM = "f_sign"; //外业签名

    /**
     * Renders F_CJSJ, which initData reads as epoch milliseconds, as year/month/day
     * hour:minute:second in the device time zone.
     */
    private static final SimpleDateFormat SDF_CJSJ = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Created and registered in onCreateView through registReciver and unregistered in
     * onDestroyView, so it receives results only while the view exists.
     */
    private SignResultReceiver signResultReciver;
    /**
     * Set to true by a signature click, a signature result and an enum pick, and never set back to
     * false here; once it is true, checkChange returns true without comparing values.
     */
    private boolean isChange;
    /**
     * Action of the IntentFilter built in registReciver; only broadcasts with this action reach
     * SignResultReceiver.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    private ConfigTaskTuban tuban;
    private ConfigTaskInfo taskInfo;

    public ConfigGdhcJbxxFragment() {
    }

    /**
     * Snapshots original values before any view exists; viewTaskFieldMap stays empty until
     * onCreateView runs initView.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigGdhcJbxxFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban) {
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        putOriginValues(tuban);
    }

    private TextView tv_ydbh;
    private View notnull_ydbh;
    private TextView tv_label_ydbh;
    private TextView tv_xzqdm;
    private View notnull_xzqdm;
    private TextView tv_label_xzqdm; //行政区代码
    private TextView tv_xzqmc;
    private View notnull_xzqmc;
    private TextView tv_label_xzqmc; //行政区名称
    private TextView tv_zlwz;
    private View notnull_zlwz;
    private TextView tv_label_zlwz; //坐落位置
    private TextView tv_szzrq;
    private View notnull_szzrq;
    private TextView tv_label_szzrq;
    private TextView tv_sz;
    private View notnull_sz;
    private TextView tv_label_sz;
    private TextView tv_dmlx;
    private View notnull_dmlx;
    private TextView tv_label_dmlx; //地貌类型
    private EditText et_ydhb;
    private View notnull_ydhb;
    private TextView tv_label_ydhb;
    private TextView tv_ydpd;
    private View notnull_ydpd;
    private TextView tv_label_ydpd;
    private EditText et_dttq;
    private EditText et_qw;
    private TextView tv_cjsj;
    private View notnull_cjsj;
    private TextView tv_label_cjsj; //创建时间
    private EditText et_dcdw;
    private View notnull_dcdw;
    private TextView tv_label_dcdw; //调查单位
    private EditText et_dcry;
    private View notnull_dcry;
    private TextView tv_label_dcry; //调查人员
    private ImageView iv_sign;
    private View notnull_wyqm;
    private TextView tv_label_wyqm;
    private TextView btn_tomedia;


    /**
     * Overwritten in putOriginValues by the integer value of the F_ISMYCREATE field when that
     * field has a non-null value.
     */
    private int isMyCreate = 1; //默认是我创建的图斑
    //开始显示的
    private Map<View, TaskField> viewTaskFieldMap = new HashMap<>();
    //开始的
    private Map<TaskField, Object> orginValues = new HashMap<>();

    /**
     * Null until onCreateView; initDatas checks it to decide whether views can be re-mapped yet.
     */
    private View rootView;

    /**
     * Kept so initData can detach the previous watcher before attaching a new one; otherwise each
     * re-render through initDatas would stack another range check on et_qw.
     */
    private TextWatcher qwWatcher;

    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    private StringBuffer strErr = new StringBuffer();

    /**
     * Routes a signature result to a field: the "f_fieldName" extra picks the field in tuban, the
     * "sign" extra becomes its value, and the image is refreshed. The match runs over tuban's
     * fields, not over viewTaskFieldMap, and stops at the first field with that name.
     */
    class SignResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String sign = intent.getStringExtra("sign");
                String fieldName = intent.getStringExtra("f_fieldName");
                if (tuban != null && !TextUtils.isEmpty(fieldName)) {
                    for (TaskField taskField : tuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals(fieldName)) {
                            // The value is stored and isChange set even when the sign extra is
                            // empty or null; only the image update is skipped in that case.
                            taskField.setValue(sign);
                            isChange = true;
                            if (!TextUtils.isEmpty(sign) && iv_sign != null) {
                                // The sign string is Base64 text; it is decoded to bytes and then
                                // to a Bitmap for display.
                                iv_sign.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(sign), 0, Base64Codec.decode(sign).length));
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * putOriginValues must run before initView, because initView builds the view map from
     * orginValues' keys; initView runs only once onCreateView has inflated rootView.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        putOriginValues(tuban);
        if (rootView != null) {
            initView();
        }
        initData();
    }

    /**
     * Rebuilds the snapshot for checkChange. Enum fields are forced to fixed dictionary numbers,
     * which getShowText and onChooseTextClicked later use to look up codes. Integer and decimal
     * values are normalised so a zero or blank field equals an empty view: for an integer, "12"
     * becomes Integer 12, while "0", blank or unparsable become null. Fields outside every
     * category, such as F_ID or F_ISMYCREATE, are left out, so they get no view and checkChange
     * ignores them.
     */
    private void putOriginValues(ConfigTaskTuban tuban) {
        // Clearing prevents fields of a previously bound tuban from staying in the snapshot when
        // initDatas binds a new one.
        orginValues.clear();
        if (tuban != null && CollectionUtil.isNotEmpty(tuban.getTaskFields())) {
            for (TaskField taskField : tuban.getTaskFields()) {
                // These assignments override whatever f_dicno the field arrived with.
                if (F_SZZRQ.equals(taskField.f_fieldname)) {
                    taskField.f_dicno = "10021";
                } else if (F_SZ.equals(taskField.f_fieldname)) {
                    taskField.f_dicno = "10016";
                } else if (F_DMLX.equals(taskField.f_fieldname)) {
                    taskField.f_dicno = "10018";
                } else if (F_YDPD.equals(taskField.f_fieldname)) {
                    taskField.f_dicno = "10014";
                }

                switch (taskField.f_fieldname) {
                    case F_ISMYCREATE:
                        if (taskField.getValue() != null) {
                            isMyCreate = (int) taskField.getValue();
                        }
                        break;
                }
                // Text, signature, time and enum values are kept raw; checkChange compares them
                // with equals against whatever the field holds later.
                if (isTextType(taskField.f_fieldname) || isSignType(taskField.f_fieldname) || isTimeType(taskField.f_fieldname) || isEnumType(taskField.f_fieldname)) {
                    orginValues.put(taskField, taskField.getValue());
                } else if (isIntType(taskField.f_fieldname)) {
                    String strValue = taskField.getValue() == null ? null : String.valueOf(taskField.getValue());
                    if (!TextUtils.isEmpty(strValue)) {
                        try {
                            Integer dvalue = Integer.valueOf(strValue);
                            // Zero is stored as null because checkChange turns an empty integer
                            // view into null; otherwise an untouched zero field would always count
                            // as changed.
                            if (dvalue == 0l) {
                                orginValues.put(taskField, null);
                            } else {
                                orginValues.put(taskField, dvalue);
                            }
                        } catch (Exception e) {
                            orginValues.put(taskField, null);
                        }
                    } else {
                        orginValues.put(taskField, null);
                    }
                } else if (isDecimalType(taskField.f_fieldname)) {
                    String strValue = taskField.getValue() == null ? null : String.valueOf(taskField.getValue());
                    // Decimal values "0" and "0.0" count as empty, mirroring initData, which shows
                    // them as blank text; for example "3.5" is stored as Double 3.5.
                    if (!TextUtils.isEmpty(strValue) && !"0".equals(strValue) && !"0.0".equals(strValue)) {
                        try {
                            Double dvalue = Double.valueOf(strValue);
                            orginValues.put(taskField, dvalue);
                        } catch (Exception e) {
                            orginValues.put(taskField, null);
                        }
                    } else {
                        orginValues.put(taskField, null);
                    }
                }
                Log.i("haha", "ConfigGdzldjJbxxFragment: " + taskField.f_fieldname + ", " + taskField.getValue());
            }
        }
    }

    /**
     * Binds the layout's views, then links each snapshotted field to its view by field name, so a
     * view is mapped only when tuban actually contains that field. The SZZRQ text view uses the
     * layout id tv_zrq.
     */
    private void initView() {
        tv_ydbh = rootView.findViewById(R.id.tv_ydbh);
        notnull_ydbh = rootView.findViewById(R.id.notnull_ydbh);
        tv_label_ydbh = rootView.findViewById(R.id.tv_label_ydbh);
        tv_xzqdm = rootView.findViewById(R.id.tv_xzqdm);
        notnull_xzqdm = rootView.findViewById(R.id.notnull_xzqdm);
        tv_label_xzqdm = rootView.findViewById(R.id.tv_label_xzqdm); //行政区代码
        tv_xzqmc = rootView.findViewById(R.id.tv_xzqmc);
        notnull_xzqmc = rootView.findViewById(R.id.notnull_xzqmc);
        tv_label_xzqmc = rootView.findViewById(R.id.tv_label_xzqmc); //行政区名称
        tv_zlwz = rootView.findViewById(R.id.tv_zlwz);
        notnull_zlwz = rootView.findViewById(R.id.notnull_zlwz);
        tv_label_zlwz = rootView.findViewById(R.id.tv_label_zlwz); //坐落位置
        tv_szzrq = rootView.findViewById(R.id.tv_zrq);
        notnull_szzrq = rootView.findViewById(R.id.notnull_szzrq);
        tv_label_szzrq = rootView.findViewById(R.id.tv_label_szzrq);
        tv_sz = rootView.findViewById(R.id.tv_sz);
        notnull_sz = rootView.findViewById(R.id.notnull_sz);
        tv_label_sz = rootView.findViewById(R.id.tv_label_sz);
        tv_dmlx = rootView.findViewById(R.id.tv_dmlx);
        notnull_dmlx = rootView.findViewById(R.id.notnull_dmlx);
        tv_label_dmlx = rootView.findViewById(R.id.tv_label_dmlx); //地貌类型
        et_ydhb = rootView.findViewById(R.id.et_ydhb);
        notnull_ydhb = rootView.findViewById(R.id.notnull_ydhb);
        tv_label_ydhb = rootView.findViewById(R.id.tv_label_ydhb);
        tv_ydpd = rootView.findViewById(R.id.tv_ydpd);
        notnull_ydpd = rootView.findViewById(R.id.notnull_ydpd);
        tv_label_ydpd = rootView.findViewById(R.id.tv_label_ydpd);
        et_dttq = rootView.findViewById(R.id.et_dttq);
        et_qw = rootView.findViewById(R.id.et_qw);
        tv_cjsj = rootView.findViewById(R.id.tv_cjsj);
        notnull_cjsj = rootView.findViewById(R.id.notnull_cjsj);
        tv_label_cjsj = rootView.findViewById(R.id.tv_label_cjsj); //创建时间
        et_dcdw = rootView.findViewById(R.id.et_dcdw);
        notnull_dcdw = rootView.findViewById(R.id.notnull_dcdw);
        tv_label_dcdw = rootView.findViewById(R.id.tv_label_dcdw); //调查单位
        et_dcry = rootView.findViewById(R.id.et_dcry);
        notnull_dcry = rootView.findViewById(R.id.notnull_dcry);
        tv_label_dcry = rootView.findViewById(R.id.tv_label_dcry); //调查人员
        iv_sign = rootView.findViewById(R.id.sign_img);//设置外业签名
        notnull_wyqm = rootView.findViewById(R.id.notnull_wyqm);
        tv_label_wyqm = rootView.findViewById(R.id.tv_label_wyqm);
        btn_tomedia = rootView.findViewById(R.id.tv_tomedia);

        // Cleared first so a re-bind through initDatas drops links to the previous tuban's fields.
        viewTaskFieldMap.clear();
        for (TaskField taskField : orginValues.keySet()) {
            if (F_YDBH.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(tv_ydbh, taskField);
            } else if (F_XZQDM.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(tv_xzqdm, taskField);
            } else if (F_XZQMC.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(tv_xzqmc, taskField);
            } else if (F_ZLWZ.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(tv_zlwz, taskField);
            } else if (F_SZZRQ.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(tv_szzrq, taskField);
            } else if (F_SZ.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(tv_sz, taskField);
            } else if (F_DMLX.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(tv_dmlx, taskField);
            } else if (F_YDHB.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(et_ydhb, taskField);
            } else if (F_YDPD.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(tv_ydpd, taskField);
            } else if (F_DTTQ.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(et_dttq, taskField);
            } else if (F_QW.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(et_qw, taskField);
            } else if (F_CJSJ.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(tv_cjsj, taskField);
            } else if (F_DCDW.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(et_dcdw, taskField);
            } else if (F_DCRY.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(et_dcry, taskField);
            } else if (F_WYQM.equals(taskField.f_fieldname)) {
                viewTaskFieldMap.put(iv_sign, taskField);
            }
        }
    }

    /**
     * Renders each snapshotted field into its mapped view according to its category. It shows the
     * field's current value rather than the snapshot, so edits already written into the TaskField
     * stay visible.
     */
    private void initData() {
        //根据taskfield来显示
        for (TaskField taskField : orginValues.keySet()) {
            // Looked up by field name; null when the field was not mapped in initView.
            View view = getViewByField(taskField);
            if (isTextType(taskField.f_fieldname)) {
                ((TextView) view).setText(taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            } else if (isEnumType(taskField.f_fieldname)) {
                String value = taskField.getValue() == null ? "" : String.valueOf(taskField.getValue());
                // Enum fields store codes; getShowText converts them to dictionary names for
                // display.
                String fvalue = getShowText(taskField, value);
                ((TextView) view).setText(TextUtils.isEmpty(fvalue) ? "" : fvalue);
            } else if (isIntType(taskField.f_fieldname)) {
                String strValue = taskField.getValue() == null ? null : String.valueOf(taskField.getValue());
                if (!TextUtils.isEmpty(strValue)) {
                    try {
                        Integer dvalue = Integer.valueOf(strValue);
                        // Zero shows as blank, consistent with the snapshot turning zero into
                        // null.
                        if (dvalue == 0) {
                            ((TextView) view).setText("");
                        } else {
                            ((TextView) view).setText("" + dvalue);
                        }
                    } catch (Exception e) {
                        ((TextView) view).setText("");
                    }
                } else {
                    ((TextView) view).setText("");
                }
            } else if (isSignType(taskField.f_fieldname)) {
                Object rawValue = taskField.getValue();
                if (rawValue != null) {
                    // Signature values are Base64 strings; nothing is drawn when the value is null
                    // or empty.
                    String value = (String) rawValue;
                    if (!TextUtils.isEmpty(value)) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(Base64Codec.decode(value), 0, Base64Codec.decode(value).length);
                        iv_sign.setImageBitmap(bitmap);
                    }
                }
            } else if (isTimeType(taskField.f_fieldname)) {
                String strValue = taskField.getValue() == null ? null : String.valueOf(taskField.getValue());
                if (!TextUtils.isEmpty(strValue)) {
                    //时间看做Long来处理
                    long timeValue = StringUtil.getLong(strValue, 0l);
                    if (timeValue != 0L) {
                        Date date = new Date(timeValue);
                        ((TextView) view).setText(SDF_CJSJ.format(date));
                    } else {
                        ((TextView) view).setText("");
                    }
                } else {
                    ((TextView) view).setText("");
                }
            } else if (isDecimalType(taskField.f_fieldname)) {
                // Decimal input limits come from the field's metadata. For example, f_precision
                // "2" adds a two-decimal-digit filter and f_length 8 adds an eight-character
                // length filter.
                List<InputFilter> filters = new ArrayList<>();
                //小数的加小数点限制
                int digitsLimit = StringUtil.getInt(taskField.f_precision, -1);
                if (digitsLimit >= 0) {
                    DecimalDigitsInputFilter mDigitsInputFilter = new DecimalDigitsInputFilter(digitsLimit);
                    filters.add(mDigitsInputFilter);
                }

                if (taskField.f_length != 0) {
                    InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter((int) taskField.f_length);
                    filters.add(lengthFilter);
                }

                if (CollectionUtil.isNotEmpty(filters)) {
                    InputFilter[] inputFilters = filters.toArray(new InputFilter[0]);
                    ((TextView) view).setFilters(inputFilters);
                }
                String strValue = taskField.getValue() == null ? null : String.valueOf(taskField.getValue());
                if (!TextUtils.isEmpty(strValue) && !"0".equals(strValue) && !"0.0".equals(strValue)) {
                    //转double
                    try {
                        Double dvalue = Double.valueOf(strValue);
                        ((TextView) view).setText("" + dvalue);
                    } catch (Exception e) {
                        ((TextView) view).setText("");
                    }
                } else {
                    ((TextView) view).setText("");
                }
                if (view instanceof EditText) {
                    if (qwWatcher != null) {
                        ((EditText) view).removeTextChangedListener(qwWatcher);
                    }
                    //数值的长度限制
                    if (taskField.f_length != 0 && digitsLimit > 0) {
                        qwWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                String value = s.toString().trim();
                                Double dvalue = StringUtil.getDouble(value, 0);
                                // The limit is 10 to the power of (length minus precision). With
                                // f_length 8 and precision 2, any value of 1000000 or more shows a
                                // toast and clears the view. The cleared text re-enters this
                                // method as 0, which is below the limit, so there is no loop.
                                if (Math.abs(dvalue) >= Math.pow(10, (taskField.f_length - digitsLimit))) {
                                    ToastUtil.showMsg(getContext(), "数值过大");
                                    ((TextView) view).setText("");
                                }
                            }
                        };
                        ((EditText) view).addTextChangedListener(qwWatcher);
                    }
                }
            }
        }
    }

    /**
     * Linear search comparing field names, not object identity; it returns null when the map is
     * empty, taskField is null or no mapped field has that name.
     */
    private View getViewByField(TaskField taskField) {
        if (viewTaskFieldMap.size() != 0 && taskField != null) {
            for (View view : viewTaskFieldMap.keySet()) {
                if (taskField.f_fieldname.equals(viewTaskFieldMap.get(view).f_fieldname)) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * 处理显示值
     * （把原有字段值，查值域表换为对应的字段名称）
     *
     * @param taskField
     * @param fieldValue
     * @return
     */
    private String getShowText(TaskField taskField, String fieldValue) {
        // Converts a stored code to its dictionary name through f_dicno. A null value yields ""
        // and a blank value also yields "". A value without "&" and with no dicno is returned
        // unchanged, while an unknown code with a dicno yields "".
        if (taskField == null) {
            return null;
        }
        String fvalue = "";
        if (fieldValue != null) {
            if (TextUtils.isEmpty(fieldValue)) {
                return fvalue;
            }
            if (TextUtils.isEmpty(fieldValue)) {
                return fvalue;
            }
            // For an "&"-joined value such as "a&b", each part is looked up and the found names
            // are joined with "&", e.g. "nameA&nameB". Parts without a dictionary entry are
            // dropped, and with no dicno the result is "".
            if (fieldValue.contains("&")) { //判断是否包含使用linkcode连接的值
                String[] values = fieldValue.split("&");
                for (String value : values) {
                    if (!TextUtils.isEmpty(taskField.f_dicno)) {
                        EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), value);
                        if (enumDomain != null) {
                            fvalue += enumDomain.f_name + "&";
                        }
                    }
                }
            } else {
                if (!TextUtils.isEmpty(taskField.f_dicno)) {
                    EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), fieldValue);
                    if (enumDomain != null) {
                        fvalue = enumDomain.f_name;
                    }
                } else {
                    fvalue = fieldValue;
                }
            }
        }
        // Removes the separator left after the last joined name.
        if (fvalue.endsWith("&")) {
            fvalue = fvalue.substring(0, fvalue.length() - 1);
        }
        return fvalue;
    }

    /**
     * Enum fields receive a dicno in putOriginValues, are displayed through getShowText, and
     * change only through the picker; checkChange and save never read them back from views.
     */
    private boolean isEnumType(String fieldName) {
        if (fieldName == null) {
            return false;
        }
        switch (fieldName) {
            case F_YDPD:
            case F_SZZRQ:
            case F_SZ:
            case F_DMLX:
                return true;
        }
        return false;
    }

    /**
     * The creation time is displayed but never read back from its view, so its stored value passes
     * through save unchanged.
     */
    private boolean isTimeType(String fieldName) {
        if (fieldName == null) {
            return false;
        }
        if (fieldName.equals(F_CJSJ)) {
            return true;
        }
        return false;
    }

    /**
     * Text fields are copied back from their views as trimmed strings in checkChange and save.
     */
    private boolean isTextType(String fieldName) {
        if (fieldName == null) {
            return false;
        }
        switch (fieldName) {
            case F_YDBH:
            case F_XZQDM:
            case F_XZQMC:
            case F_ZLWZ:
            case F_DTTQ:
            case F_DCDW:
            case F_DCRY:
                return true;
        }
        return false;
    }

    /**
     * The integer field is parsed with StringUtil.getInt when read back, and an empty view becomes
     * null.
     */
    private boolean isIntType(String fieldName) {
        if (fieldName == null) {
            return false;
        }
        if (fieldName.equals(F_YDHB)) {
            return true;
        }
        return false;
    }

    /**
     * The decimal field gets input filters and a magnitude watcher in initData and is read back
     * with StringUtil.getDouble.
     */
    private boolean isDecimalType(String fieldName) {
        if (fieldName == null) {
            return false;
        }
        if (fieldName.equals(F_QW)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The signature field is rendered as an image and changed only by SignResultReceiver.
     */
    private boolean isSignType(String fieldName) {
        if (fieldName == null) {
            return false;
        }
        if (fieldName.equals(F_WYQM)) {
            return true;
        }
        return false;
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    private ConfigGdhcTrxxFragment.OnTakeMediaClickListner onTakeMediaClickListner;

    /**
     * The registered listener is invoked from the btn_tomedia click in initClick.
     */
    public void setOnTakeMediaClickListner(ConfigGdhcTrxxFragment.OnTakeMediaClickListner onTakeMediaClickListner) {
        this.onTakeMediaClickListner = onTakeMediaClickListner;
    }

    /**
     * Has a side effect: it first writes text, integer and decimal view contents into their
     * TaskFields, then compares every snapshotted field with its original. Calling it therefore
     * updates the fields as save does, except for the null handling of empty text.
     */
    @Override
    public boolean checkChange() {
        if (isChange) {
            return true;
        }
        if (viewTaskFieldMap != null && viewTaskFieldMap.size() > 0) {
            for (View view : viewTaskFieldMap.keySet()) {
                TaskField taskField = viewTaskFieldMap.get(view);
                if (taskField == null) {
                    continue;
                }
                if (isTextType(taskField.f_fieldname) && (!isEnumType(taskField.f_fieldname))) {
                    String text = ((TextView) view).getText().toString().trim();
                    // An empty text view stays null when the original was null, so an untouched
                    // empty field is unchanged; clearing an original "abc" stores "", which counts
                    // as a change.
                    taskField.setValue(TextUtils.isEmpty(text) && orginValues.get(taskField) == null ? null : text);
                } else if (isIntType(taskField.f_fieldname)) {
                    String text = ((TextView) view).getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        taskField.setValue(null);
                    } else {
                        // Parsed back to an Integer so equals can match the Integer snapshot; view
                        // "12" equals original 12.
                        taskField.setValue(StringUtil.getInt(text, 0));
                    }
                } else if (isDecimalType(taskField.f_fieldname)) {
                    String text = ((TextView) view).getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        taskField.setValue(null);
                    } else {
                        // Decimal views show Double text such as "12.0", which parses back to a
                        // Double equal to the snapshot.
                        taskField.setValue(StringUtil.getDouble(text, 0));
                    }
                }
            }
        }
        if (orginValues.size() > 0) {
            for (TaskField taskField : orginValues.keySet()) {
                Log.i("haha", "checkChange: " + taskField.f_fieldname + ", " + taskField.getValue() + ", " + orginValues.get(taskField));
                // A null on exactly one side counts as a change; when both sides are null the
                // field counts as unchanged.
                if ((taskField.getValue() == null && (orginValues.get(taskField) != null))
                        || (orginValues.get(taskField) == null && (taskField.getValue() != null))) {
                    return true;
                }
                if (taskField.getValue() != null && orginValues.get(taskField) != null) {
                    // Relies on both sides having the same boxed type, which the normalisation in
                    // putOriginValues and the parsing above provide for integer and decimal
                    // fields.
                    if (!orginValues.get(taskField).equals(taskField.getValue())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Needs initView to have run, since every listener uses the bound views. Only the dmlx and
     * ydpd views open a picker; szzrq and sz are shown through refreshYdInfo.
     */
    private void initClick() {
        tv_dmlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChooseTextClicked(tv_dmlx);
            }
        });
        tv_ydpd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChooseTextClicked(tv_ydpd);
            }
        });
        //外业签名
        iv_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when tuban has no F_WYQM field, and then the signature screen does not
                // open.
                TaskField taskField = viewTaskFieldMap.get(iv_sign);
                if (taskField == null) {
                    return;
                }
                // Set before the signature screen opens, so opening it counts as a change even if
                // no result ever arrives.
                isChange = true;
                //启动签字activity
                Intent intent = new Intent(getActivity(), SignActivity.class); //启动签字activity
                // SignResultReceiver matches its "f_fieldName" extra against field names to find
                // where a result belongs.
                intent.putExtra("f_fieldName", taskField.f_fieldname);
                startActivity(intent);
            }
        });
        btn_tomedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //影像采集
                if (onTakeMediaClickListner != null) {
                    onTakeMediaClickListner.toTakeMedia();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: the receiver is registered before views are bound; initView builds the
        // map that initData and the click handlers rely on.
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_config_gdhc_jbxx, container,
                false);
        registReciver();
        initView();
        initData();
        initClick();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The receiver reference is kept after unregistering; a later onCreateView creates and
        // registers a new one.
        super.onDestroyView();
        //解注册
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        IntentFilter signFilter = new IntentFilter(ACTIVITY_SIGN_ACTIION);
        // On Android 13 and later the platform call takes the not-exported flag directly; older
        // versions go through ContextCompat. Either way, broadcasts from other apps do not reach
        // the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(signResultReciver, signFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(getActivity(), signResultReciver, signFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }


    /**
     * 选择值
     *
     * @param textView
     */
    private void onChooseTextClicked(final TextView textView) {
        //设置传递来的值的显示，taskfield是属于哪个的（以便获取值域）
        final TaskField taskField = viewTaskFieldMap.get(textView);
        // Null when the tapped view has no mapped field, i.e. tuban lacks it.
        if (taskField == null) {
            return;
        }
        List<SelectBean> seldatasSelectBean;
        //获取domain
        List<EnumDomain> domains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno), 0);
        // Entries matching the current code or codes are pre-selected in the dialog.
        seldatasSelectBean = domainsToSelectBeen(domains, taskField);

        GwBottomChoseDialog<SelectBean> bottomChoseDialog = new GwBottomChoseDialog<>(getActivity(), taskField);
        bottomChoseDialog.show();
        bottomChoseDialog.setTitle("请选择");
        bottomChoseDialog.setDatas(seldatasSelectBean);

        bottomChoseDialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener<SelectBean>() {
            @Override
            public void onChose(TaskField field, SelectBean selectBean) {
                // SelectBean ids hold the domain's f_id as text, set in domainsToSelectBeen, so
                // the domain is fetched again to store its f_code while the view shows its name.
                EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                taskField.setValue(domain.f_code);
                isChange = true;
                textView.setText(selectBean.name);
            }
        });
    }

    /**
     * Builds dialog entries from the domains and marks those whose f_code matches the field value.
     * It returns null when there are no domains. A null value turns into the text "null", so
     * normally nothing is marked. An "&"-joined value such as "01&03" marks every domain whose
     * code is "01" or "03".
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> domains, TaskField taskField) {
        List<SelectBean> beans = null;
        if (CollectionUtil.isNotEmpty(domains)) {
            beans = new ArrayList<SelectBean>();
            boolean selflag = false;
            String selectVal = String.valueOf(taskField.getValue());
            String[] v = null;
            if (selectVal.contains("&")) { //判断是否包含使用linkcode连接的值
                v = selectVal.split("&");
            }
            for (EnumDomain enumDomain : domains) {
                SelectBean selectBean;
                if (v != null) {
                    selflag = false;
                    for (String value : v) {
                        if ((value).equals(enumDomain.f_code)) {
                            selflag = true;
                            break;
                        }
                    }
                    selectBean = new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, selflag);
                } else {
                    selectBean = new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, (selectVal).equals(enumDomain.f_code));
                }
                beans.add(selectBean);
            }
        }
        return beans;
    }

    @Override
    public void setOriginPrj(TaskPrj prj) {

    }

    @Override
    public void save(TaskPrj prj) {
        // Copies text, integer and decimal views into their fields, as checkChange does, but does
        // not compare. A cleared text view always becomes "", even when the original was null;
        // enum, signature and time fields already hold their values.
        if (viewTaskFieldMap != null && viewTaskFieldMap.size() > 0) {
            for (View view : viewTaskFieldMap.keySet()) {
                TaskField taskField = viewTaskFieldMap.get(view);
                if (taskField == null) {
                    continue;
                }
                if (isTextType(taskField.f_fieldname) && (!isEnumType(taskField.f_fieldname))) {
                    String text = ((TextView) view).getText().toString().trim();
                    taskField.setValue(text);
                } else if (isIntType(taskField.f_fieldname)) {
                    String text = ((TextView) view).getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        taskField.setValue(null);
                    } else {
                        taskField.setValue(StringUtil.getInt(text, 0));
                    }
                } else if (isDecimalType(taskField.f_fieldname)) {
                    String text = ((TextView) view).getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        taskField.setValue(null);
                    } else {
                        taskField.setValue(StringUtil.getDouble(text, 0));
                    }
                }
            }
        }
    }

    /**
     * 刷新编号、行政区、坐落位置等显示信息
     *
     * @param ydbh
     * @param xzqdm
     * @param xzqmc
     * @param zlwz
     * @param szzrq
     * @param sz
     */
    public void refreshYdInfo(String ydbh, String xzqdm, String xzqmc, String zlwz, String szzrq, String sz) {
        // Only the views change here. These texts reach the TaskFields later when checkChange or
        // save reads them back. The szzrq and sz values are enum fields, which are never read
        // back, so their stored codes stay as they were. Requires onCreateView to have bound the
        // views.
        tv_ydbh.setText(ydbh);
        tv_xzqdm.setText(xzqdm);
        tv_xzqmc.setText(xzqmc);
        tv_zlwz.setText(zlwz);
        // With no mapped field there is no dicno, so the raw szzrq text is shown; otherwise the
        // code is translated by getShowText.
        TaskField taskField_szzrq = viewTaskFieldMap.get(tv_szzrq);
        if (taskField_szzrq == null) {
            tv_szzrq.setText(szzrq);
        } else {
            String fvalue = getShowText(taskField_szzrq, szzrq);
            tv_szzrq.setText(TextUtils.isEmpty(fvalue) ? "" : fvalue);
        }
        // Handled the same way as szzrq: the raw text is shown without a mapped field, and
        // getShowText translates the code when one exists.
        TaskField taskField_sz = viewTaskFieldMap.get(tv_sz);
        if (taskField_sz == null) {
            tv_sz.setText(sz);
        } else {
            String fvalue = getShowText(taskField_sz, sz);
            tv_sz.setText(TextUtils.isEmpty(fvalue) ? "" : fvalue);
        }
    }
}
