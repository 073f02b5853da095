/*
 * Shows and edits the basic-information fields of one record held in a ConfigTaskTuban. The
 * constructor or initDatas runs putOriginValues, which snapshots each recognised field's value
 * into orginValues. onCreateView then binds the layout views, and initView pairs each view with
 * its TaskField in viewTaskFieldMap. initData fills the views according to each field's kind, and
 * initClick wires the click handlers. Enum fields are picked through a bottom dialog, and the
 * signature comes back from SignActivity through a broadcast receiver registered in onCreateView
 * and unregistered in onDestroyView. save and checkChange copy view text back into the TaskField
 * objects, and checkChange then compares them with the snapshot.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.base64.Base64Codec;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.SignActivity;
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
import com.garralin.cloudquery_leader.widget.config.GwBottomChoseDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基本信息
 */

public class ConfigGdzldjJbxxFragment extends BaseJbxxFragment {

    /**
     * Field names matched against TaskField.f_fieldname. The is*Type helpers sort them into text,
     * integer, enum, signature and time kinds, and the kind decides how each value is snapshotted,
     * shown and written back.
     */
    public static final String F_ID = "f_id";
    public static final String F_YDHB = "f_ydhb";
    public static final String F_DMLX = "f_dmlx";
    public static final String F_XZQDM = "f_xzqdm";
    public static final String F_SZZRQ = "f_szzrq";
    public static final String F_ZLWZ = "f_zlwz";
    public static final String F_XZQMC = "f_xzqmc1";
    public static final String F_SZ = "f_sz";
    /**
     * Formats the time-kind field, which initData reads as milliseconds since the epoch; a value
     * of 0 is never formatted and shows as empty text.
     */
    private static final SimpleDateFormat SDF_CJSJ = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public static final String F_YDPD = "f_ydpd";
    public static final String F_CJSJ = "f_cjsj";
    public static final String F_DCDW = "f_dcdw";
    public static final String F_DCRY = "f_dcry";
    public static final String F_ISMYCREATE = "f_ismycreate";
    public static final String F_WYQM = "f_sign";
    public static final String F_YDBH = "f_ydbh";
    private View rootView;

    private ConfigTaskInfo taskInfo;
    private TextView tv_ydbh;
    private TextView tv_label_ydbh;
    private View notnull_ydbh;
    private TextView tv_xzqdm;
    private View notnull_xzqdm;
    private TextView tv_label_xzqdm;
    private TextView tv_xzqmc;
    private View notnull_xzqmc;
    private TextView tv_label_xzqmc;
    private TextView tv_zlwz;
    private View notnull_zlwz;
    private TextView tv_label_zlwz;
    private TextView tv_dmlx;
    private View notnull_dmlx;
    private TextView tv_label_dmlx;
    private EditText et_ydhb;
    private View notnull_ydhb;
    private TextView tv_label_ydhb;
    private TextView tv_ydpd;
    private View notnull_ydpd;
    private TextView tv_label_ydpd;
    private EditText et_dcdw;
    private View notnull_dcdw;
    private TextView tv_label_dcdw;
    private EditText et_dcry;
    private View notnull_dcry;
    private TextView tv_label_dcry;
    private ConfigTaskTuban tuban;
    /**
     * Defaults to 1 and is overwritten in putOriginValues only when the f_ismycreate field has a
     * non-null value, which is cast to int and so must be an Integer.
     */
    private int isMyCreate =1;
    /**
     * Rebuilt by initView from the keys of orginValues, so only fields present in the loaded
     * record get a view. Click handlers, save and checkChange all look fields up here, and a view
     * without an entry is ignored. The TaskField values are the same objects as in the record, so
     * setValue on them updates the record directly.
     */
    private Map<View, TaskField> viewTaskFieldMap = new HashMap<>();
    //记录原始值
    private Map<TaskField, Object> orginValues = new HashMap<>();
    private StringBuffer strErr = new StringBuffer();
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Set to true by an enum choice, by opening the signature screen and by a received signature.
     * Nothing in this class sets it back to false, so once true, checkChange reports a change for
     * the rest of the fragment's life.
     */
    private boolean isChange;
    private TextView tv_szzrq;
    private TextView tv_label_szzrq;
    private View notnull_szzrq;
    private TextView tv_sz;
    private TextView tv_label_sz;
    private View notnull_sz;
    private ImageView iv_sign;
    private View notnull_wyqm;
    private TextView tv_label_wyqm;
    private TextView btn_tomedia;
    private TextView tv_cjsj;
    private View notnull_cjsj;
    private TextView tv_label_cjsj;

    /**
     * With this constructor tuban stays null, so orginValues is empty and no view is paired with a
     * field until initDatas is called.
     */
    public ConfigGdzldjJbxxFragment() {
    }


    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigGdzldjJbxxFragment(ConfigTaskInfo t, ConfigTaskTuban tuban) {
        // The record is snapshotted at once, so orginValues is already filled when onCreateView
        // later binds views against its keys.
        this.taskInfo = t;
        this.tuban = tuban;
        putOriginValues(tuban);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_gdzldj_jbxx, container, false);

        // The receiver is registered before the views are bound, so a signature result that
        // arrives later always finds iv_sign to redraw.
        registReciver();

        // initView must run before initData, because initData finds each field's view through the
        // viewTaskFieldMap that initView builds.
        initView();

        initData();

        initClick();
        return rootView;
    }

    /**
     * 获取枚举值对应的显示内容
     *
     * @param field
     * @param origin
     * @return
     */
    private String getShowText(TaskField field, String origin) {

        // Returns null for a null field; the callers shown here turn null or empty results into
        // empty text.
        if (field == null) {
            return null;
        }

        String result = "";

        if (origin == null || TextUtils.isEmpty(origin)) {
            result = "";
        } else {
            if (TextUtils.isEmpty(origin)) {
                result = "";
            } else {
                // Several codes joined by "&" are looked up one by one in the field's dictionary,
                // and their names are rejoined with "&". A code with no match is dropped, so "1&9"
                // with only 1 found becomes "name1". When f_dicno is empty, every part is skipped
                // and the result is empty. A single code with no dictionary is returned unchanged,
                // and a single code with no match becomes empty. Integer.valueOf throws if f_dicno
                // is not numeric.
                if (origin.contains("&")) {
                    String[] split = origin.split("&");
                    for (String ids : split) {
                        if (TextUtils.isEmpty(field.f_dicno)) {
                            continue;
                        }
                        EnumDomain enumDomainByCodeAndDicno = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(field.f_dicno), ids);
                        if (enumDomainByCodeAndDicno != null) {
                            result += (enumDomainByCodeAndDicno.f_name + "&");
                        }

                    }
                } else {
                    if (TextUtils.isEmpty(field.f_dicno)) {
                        result = origin;
                    } else {
                        EnumDomain enumDomainByCodeAndDicno = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(field.f_dicno), origin);
                        if (enumDomainByCodeAndDicno != null) {
                            result = enumDomainByCodeAndDicno.f_name;
                        } else {
                            result = "";
                        }
                    }
                }
            }
        }

        // Every matched name in the multi-code branch appends "&", so one trailing separator is
        // stripped here; "a&b&" becomes "a&b".
        if (result.endsWith("&")) {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    /**
     * 根据字段对象获取对应的view
     *
     * @param field
     * @return
     */
    private View getViewByField(TaskField field) {

        // The scan matches fields by f_fieldname rather than by object, so it is linear in the
        // number of mapped views. Because initView maps every field name that putOriginValues
        // stores, each key of orginValues finds a view here once initView has run.
        if (viewTaskFieldMap.size() == 0 || field == null) {
            return null;
        }

        Set<View> views = viewTaskFieldMap.keySet();

        for (View view : views) {
            if (field.f_fieldname.equals(viewTaskFieldMap.get(view).f_fieldname)) {
                return view;
            }
        }

        return null;
    }

    /**
     * 初始化点击事件
     */
    private void initClick() {

        // Only the dmlx and ydpd views open the chooser. The szzrq and sz enum views have no click
        // handler here and are filled by initData or refreshYdInfo.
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
        // isChange is set before the signature screen opens, so leaving the page counts as changed
        // even if no signature comes back. The field name is passed under the same "f_fieldName"
        // key that SignResultReceiver reads back, so the result can be matched to its field.
        iv_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                TaskField field = viewTaskFieldMap.get(iv_sign);
                if (field == null) {
                    return;
                }

                isChange = true;
                Intent intent = new Intent(getActivity(), SignActivity.class);
                intent.putExtra("f_fieldName", field.f_fieldname);
                startActivity(intent);

            }
        });

        btn_tomedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens if no listener was set through setOnTakeMediaClickListner.
                if (onTakeMediaClickListner != null) {
                    onTakeMediaClickListner.toTakeMedia();
                }
            }
        });

    }

    /**
     * 数据初始化
     */
    private void initData() {

        // Each key is a snapshotted field, but the text comes from its current value. This matters
        // after initDatas: the snapshot and the value agree then, yet a field edited through
        // setValue shows the edit.
        Set<TaskField> keySet = orginValues.keySet();

        for (TaskField tf : keySet) {

            View view = getViewByField(tf);

            if (isTextType(tf.f_fieldname)) {

                TextView About = (TextView) view;
                String result = null;
                if (tf.getValue() != null) {
                    result = String.valueOf(tf.getValue());
                }

                About.setText(result);

            } else if (isEnumType(tf.f_fieldname)) {

                String result = "";
                if (tf.getValue() == null) {
                    result = "";
                } else {
                    result = String.valueOf(tf.getValue());
                }

                result = getShowText(tf, result);

                TextView About = (TextView) view;
                if (TextUtils.isEmpty(result)) {
                    result = "";
                }

                About.setText(result);
            } else if (isIntType(tf.f_fieldname)) {

                // The integer display matches the snapshot normalisation: "12" shows as "12",
                // while "0", an empty value or a non-integer such as "1.5" shows as empty.
                String result = null;

                if (tf.getValue() != null) {
                    result = String.valueOf(tf.getValue());
                }
                if (TextUtils.isEmpty(result)) {
                    ((TextView) view).setText("");
                } else {
                    try {
                        Integer integer = Integer.valueOf(result);
                        if (integer == 0) {
                            ((TextView) view).setText("");
                        } else {
                            ((TextView) view).setText("" + integer);
                        }
                    } catch (Exception e) {
                        ((TextView) view).setText("");
                    }
                }

            } else if (isSignType(tf.f_fieldname)) {

                // The value must be a String holding Base64 image bytes; it is decoded and drawn
                // into iv_sign. A null or empty value leaves the current image in place.
                Object value = tf.getValue();
                if (value != null) {
                    String sign = (String) value;

                    if (!TextUtils.isEmpty(sign)) {
                        iv_sign.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(sign), 0, Base64Codec.decode(sign).length));
                    }
                }

            } else if (isTimeType(tf.f_fieldname)) {

                String time = null;
                if (tf.getValue() != null) {
                    time = String.valueOf(tf.getValue());
                }
                // A result of 0 shows empty text; any other value is formatted with SDF_CJSJ.
                long l = 0;
                if (!TextUtils.isEmpty(time)) {
                    l = StringUtil.getLong(time, 0);
                }
                if (l!=0) {
                    ((TextView) view).setText(SDF_CJSJ.format(new Date(l)));
                } else {
                    ((TextView) view).setText("");
                }
            }

        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        tv_ydbh = rootView.findViewById(R.id.tv_ydbh);
        notnull_ydbh = rootView.findViewById(R.id.notnull_ydbh);
        tv_label_ydbh = rootView.findViewById(R.id.tv_label_ydbh);

        tv_xzqdm = rootView.findViewById(R.id.tv_xzqdm);
        notnull_xzqdm = rootView.findViewById(R.id.notnull_xzqdm);
        tv_label_xzqdm = rootView.findViewById(R.id.tv_label_xzqdm);

        tv_xzqmc = rootView.findViewById(R.id.tv_xzqmc);
        notnull_xzqmc = rootView.findViewById(R.id.notnull_xzqmc);
        tv_label_xzqmc = rootView.findViewById(R.id.tv_label_xzqmc);

        tv_zlwz = rootView.findViewById(R.id.tv_zlwz);
        notnull_zlwz = rootView.findViewById(R.id.notnull_zlwz);
        tv_label_zlwz = rootView.findViewById(R.id.tv_label_zlwz);

        // The szzrq view is bound to the layout id tv_zrq; the other ids follow their field names.
        tv_szzrq = rootView.findViewById(R.id.tv_zrq);
        notnull_szzrq = rootView.findViewById(R.id.notnull_szzrq);
        tv_label_szzrq = rootView.findViewById(R.id.tv_label_szzrq);

        tv_sz = rootView.findViewById(R.id.tv_sz);
        notnull_sz = rootView.findViewById(R.id.notnull_sz);
        tv_label_sz = rootView.findViewById(R.id.tv_label_sz);

        tv_dmlx = rootView.findViewById(R.id.tv_dmlx);
        notnull_dmlx = rootView.findViewById(R.id.notnull_dmlx);
        tv_label_dmlx = rootView.findViewById(R.id.tv_label_dmlx);

        et_ydhb = rootView.findViewById(R.id.et_ydhb);
        notnull_ydhb = rootView.findViewById(R.id.notnull_ydhb);
        tv_label_ydhb = rootView.findViewById(R.id.tv_label_ydhb);

        tv_ydpd = rootView.findViewById(R.id.tv_ydpd);
        notnull_ydpd = rootView.findViewById(R.id.notnull_ydpd);
        tv_label_ydpd = rootView.findViewById(R.id.tv_label_ydpd);

        tv_cjsj = rootView.findViewById(R.id.tv_cjsj);
        notnull_cjsj = rootView.findViewById(R.id.notnull_cjsj);
        tv_label_cjsj = rootView.findViewById(R.id.tv_label_cjsj);

        et_dcdw = rootView.findViewById(R.id.et_dcdw);
        notnull_dcdw = rootView.findViewById(R.id.notnull_dcdw);
        tv_label_dcdw = rootView.findViewById(R.id.tv_label_dcdw);

        et_dcry = rootView.findViewById(R.id.et_dcry);
        notnull_dcry = rootView.findViewById(R.id.notnull_dcry);
        tv_label_dcry = rootView.findViewById(R.id.tv_label_dcry);

        iv_sign = rootView.findViewById(R.id.sign_img);
        notnull_wyqm = rootView.findViewById(R.id.notnull_wyqm);
        tv_label_wyqm = rootView.findViewById(R.id.tv_label_wyqm);

        btn_tomedia = rootView.findViewById(R.id.tv_tomedia);

        // initDatas calls this method again, so the map is cleared first. Without the clear,
        // entries from the previous record's TaskField objects would stay and be written to by
        // save.
        viewTaskFieldMap.clear();

        // Only fields that putOriginValues snapshotted get a view. Each name maps to exactly one
        // view, and names that are not listed here get none.
        for (TaskField tf : orginValues.keySet()) {


            if (F_YDBH.equals(tf.f_fieldname)) {
                viewTaskFieldMap.put(tv_ydbh, tf);
            } else if (F_XZQDM.equals(tf.f_fieldname)) {
                viewTaskFieldMap.put(tv_xzqdm, tf);
            } else if (F_XZQMC.equals(tf.f_fieldname)) {
                viewTaskFieldMap.put(tv_xzqmc, tf);
            } else if (F_ZLWZ.equals(tf.f_fieldname)) {
                viewTaskFieldMap.put(tv_zlwz, tf);
            } else if (F_SZZRQ.equals(tf.f_fieldname)) {
                viewTaskFieldMap.put(tv_szzrq, tf);
            } else if (F_SZ.equals(tf.f_fieldname)) {
                viewTaskFieldMap.put(tv_sz, tf);
            } else if (F_DMLX.equals(tf.f_fieldname)) {
                viewTaskFieldMap.put(tv_dmlx, tf);
            } else if (F_YDHB.equals(tf.f_fieldname)) {
                viewTaskFieldMap.put(et_ydhb, tf);
            } else if (F_YDPD.equals(tf.f_fieldname)) {
                viewTaskFieldMap.put(tv_ydpd, tf);
            } else if (F_CJSJ.equals(tf.f_fieldname)) {
                viewTaskFieldMap.put(tv_cjsj, tf);
            } else if (F_DCDW.equals(tf.f_fieldname)) {
                viewTaskFieldMap.put(et_dcdw, tf);
            } else if (F_DCRY.equals(tf.f_fieldname)) {
                viewTaskFieldMap.put(et_dcry, tf);
            } else if (F_WYQM.equals(tf.f_fieldname)) {
                viewTaskFieldMap.put(iv_sign, tf);
            }

        }

    }

    /**
     * 判断字段是否为某个特定的文本type
     *
     * @param type
     * @return
     */
    private boolean isTextType(String type) {

        // The five kind helpers are disjoint, so each field name belongs to at most one kind. The
        // else-if chains in putOriginValues and initData therefore take one branch per field.
        if (type == null) {
            return false;
        }

        switch (type) {
            case F_YDBH:
                return true;
            //行政区代码
            case F_XZQDM:
                return true;
            //行政区名称
            case F_XZQMC:
                return true;
            case F_ZLWZ:
                return true;
            case F_DCDW:
                return true;
            case F_DCRY:
                return true;

        }

        return false;
    }

    /**
     * 判断字段是否为某个特定的整数type
     *
     * @param type
     * @return
     */
    private boolean isIntType(String type) {

        if (type == null) {
            return false;
        }

        switch (type) {
            case F_YDHB:
                return true;
        }

        return false;
    }


    /**
     * 判断字段是否为某个特定的枚举type
     *
     * @param type
     * @return
     */
    private boolean isEnumType(String type) {

        if (type == null) {
            return false;
        }

        switch (type) {
            case F_SZZRQ:
                return true;
            case F_SZ:
                return true;
            case F_DMLX:
                return true;
            case F_YDPD:
                return true;
        }

        return false;
    }

    /**
     * 判断字段是否为某个特定的签名type
     *
     * @param type
     * @return
     */
    private boolean isSignType(String type) {

        if (type == null) {
            return false;
        }

        switch (type) {
            case F_WYQM:
                return true;

        }

        return false;
    }

    /**
     * 判断字段是否为某个特定的时间type
     *
     * @param type
     * @return
     */
    private boolean isTimeType(String type) {

        if (type == null) {
            return false;
        }

        switch (type) {
            case F_CJSJ:
                return true;

        }

        return false;
    }

    /**
     * 点击文本
     *
     * @param btn
     */
    private void onChooseTextClicked(TextView btn) {

        // The field's f_dicno must be numeric. putOriginValues assigns it for dmlx and ydpd, the
        // only views wired to this method.
        TaskField taskField = viewTaskFieldMap.get(btn);
        if (taskField == null) {
            return;
        }

        List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno), 0);
        // 构造选择的数据集合
        List<SelectBean> selectBeans = domainsToSelectBeen(enumDomains, taskField);

        // The dialog is shown first, and its title, options and listener are set on the open
        // dialog.
        GwBottomChoseDialog bottomChoseDialog = new GwBottomChoseDialog(getActivity(), taskField);
        bottomChoseDialog.show();
        bottomChoseDialog.setTitle("请选择");
        bottomChoseDialog.setDatas(selectBeans);
        bottomChoseDialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener<SelectBean>() {
            @Override
            public void onChose(TaskField oField, SelectBean selectBean) {

                // selectBean.id is the domain's f_id as text, built in domainsToSelectBeen, so
                // parsing it finds the domain again. The field stores that domain's f_code, while
                // the view shows its name. Each choice replaces the whole stored value with one
                // code.
                EnumDomain enumDomainByFid = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));

                taskField.setValue(enumDomainByFid.f_code);
                isChange = true;
                btn.setText(selectBean.name);
            }
        });

    }

    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> enumDomains, TaskField taskField) {

        // Returns null when the dictionary has no domains, and otherwise one bean per domain.
        List<SelectBean> result = null;

        if (CollectionUtil.isNotEmpty(enumDomains)) {
            result = new ArrayList<>();
            // A value containing "&" is split, and every domain whose code is among the parts is
            // preselected; "2&5" marks the domains coded 2 and 5. Otherwise the whole value must
            // equal the code. A null value becomes the text "null" here.
            String ff = String.valueOf(taskField.getValue());
            String[] split = null;
            if (ff.contains("&")) {
                split = ff.split("&");
            }

            for (EnumDomain domain : enumDomains) {

                SelectBean selectBean;
                if (split != null) {

                    boolean isSelected = false;
                    for (String value : split) {
                        if (value.equals(domain.f_code)) {
                            isSelected = true;
                            break;
                        }
                    }
                    selectBean = new SelectBean(String.valueOf(domain.f_id), domain.f_name, isSelected);
                } else {
                    boolean isSelected = String.valueOf(taskField.getValue()).equals(domain.f_code);
                    selectBean = new SelectBean(String.valueOf(domain.f_id), domain.f_name, isSelected);
                }
                result.add(selectBean);
            }
        }

        return result;
    }

    /**
     * 储存原始数据
     *
     * @param t
     */
    private void putOriginValues(ConfigTaskTuban t) {
        // The snapshot is cleared so that reloading through initDatas drops the fields of the
        // previous record.
        orginValues.clear();
        if (t != null) {

            if (CollectionUtil.isNotEmpty(t.getTaskFields())) {
                for (TaskField dm : t.getTaskFields()) {

                    // Fixed dictionary numbers are assigned to the four enum fields, overwriting
                    // whatever f_dicno the record carried. Both getShowText and the chooser read
                    // these numbers.
                    if (F_SZZRQ.equals(dm.f_fieldname)) {
                        dm.f_dicno = "10021";
                    }

                    if (F_SZ.equals(dm.f_fieldname)) {
                        dm.f_dicno = "10016";
                    }

                    if (F_DMLX.equals(dm.f_fieldname)) {
                        dm.f_dicno = "10018";
                    }

                    if (F_YDPD.equals(dm.f_fieldname)) {
                        dm.f_dicno = "10014";
                    }

                    switch (dm.f_fieldname) {
                        case F_ISMYCREATE:
                            if (dm.getValue() != null) {
                                isMyCreate = (int) dm.getValue();
                            }
                            break;
                    }


                    // Fields of no known kind are not snapshotted, so they get no view and
                    // checkChange does not compare them.
                    if (isTextType(dm.f_fieldname)) {
                        orginValues.put(dm, dm.getValue());
                    } else if (isSignType(dm.f_fieldname)) {
                        orginValues.put(dm, dm.getValue());
                    } else if (isTimeType(dm.f_fieldname)) {
                        orginValues.put(dm, dm.getValue());
                    } else if (isEnumType(dm.f_fieldname)) {
                        orginValues.put(dm, dm.getValue());
                    } else if (isIntType(dm.f_fieldname)) {


                        // Integer values are normalised the same way initData shows them. "7" is
                        // stored as Integer 7, while "0", empty or unparsable values are stored as
                        // null. This lets checkChange compare them with the Integer or null that
                        // save writes back.
                        String result = null;

                        if (dm.getValue() != null) {
                            result = String.valueOf(dm.getValue());
                        }
                        if (TextUtils.isEmpty(result)) {
                            orginValues.put(dm, null);
                        } else {

                            try {
                                Integer integer = Integer.valueOf(result);
                                if (integer == 0) {
                                    orginValues.put(dm, null);
                                } else {
                                    orginValues.put(dm, integer);
                                }
                            } catch (Exception e) {
                                orginValues.put(dm, null);
                            }
                        }
                    }


                    Log.i("haha", "ConfigGdzldjJbxxFragment: "+ dm.f_fieldname + ", " + dm.getValue());
                }
            }
        }
    }

    /**
     * 检查是否有过修改
     *
     * @return
     */
    @Override
    public boolean checkChange() {

        // After an enum choice or a signature, the answer is true without comparing any values.
        if (isChange) {
            return true;
        }

        // The current text of text and integer views is first written into their TaskFields,
        // exactly as save does, so calling this method also applies pending edits to the record.
        // Enum, signature and time values change only through setValue in the handlers.
        if (viewTaskFieldMap != null && viewTaskFieldMap.size() > 0) {

            Set<View> views = viewTaskFieldMap.keySet();

            for (View v : views) {
                TaskField taskField = viewTaskFieldMap.get(v);
                if (taskField == null) {
                    continue;
                }

                if (isTextType(taskField.f_fieldname) && !isEnumType(taskField.f_fieldname)) {
                    taskField.setValue(((TextView) v).getText().toString().trim());
                } else if (isIntType(taskField.f_fieldname)) {

                    String s = ((TextView) v).getText().toString().trim();

                    if (TextUtils.isEmpty(s)) {
                        taskField.setValue(null);
                    } else {
                        taskField.setValue(StringUtil.getInt(s, 0));
                    }
                }

            }
        }

        if (orginValues.size() > 0) {

            Set<TaskField> tfs = orginValues.keySet();

            for (TaskField f : tfs) {
                Log.i("haha", "checkChange: "+ f.f_fieldname +", " + f.getValue() + ", " + orginValues.get(f));
                // A snapshot of null counts as unchanged when the current value is null or "". A
                // null on only one side counts as a change. Otherwise equals decides, so "abc"
                // equals "abc", and Integer 7 equals the Integer 7 that save writes for the text
                // "7".
                if ((f.getValue() == null || "".equals(f.getValue())) && orginValues.get(f) == null) {
                    continue;
                } else if (f.getValue() == null && orginValues.get(f) != null) {
                    return true;
                } else if (orginValues.get(f) == null && f.getValue() != null) {
                    return true;
                } else if (f.getValue() != null && orginValues.get(f) != null) {
                    if (!orginValues.get(f).equals(f.getValue())) {
                        return true;
                    }
                }
            }

        }

        return false;
    }

    @Override
    public void setOriginPrj(TaskPrj prj) {

    }

    /**
     * 更新界面数据
     *
     * @param tuban
     */
    public void initDatas(ConfigTaskTuban tuban) {
        // Reloads a new record into a view that already exists, repeating the
        // constructor-then-onCreateView order. rootView must already be inflated, and isChange
        // keeps its previous value.
        this.tuban = tuban;
        putOriginValues(tuban);
        initView();
        initData();
    }


    private SignResultReceiver signResultReciver;

    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";

    /**
     * 初始化广播
     */
    private void registReciver() {
        // On API 33 and above the platform overload is used; below that, ContextCompat is used.
        // Both pass the not-exported flag, so only broadcasts sent from within this app are
        // delivered.
        signResultReciver = new SignResultReceiver();
        IntentFilter filter = new IntentFilter(ACTIVITY_SIGN_ACTIION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(signResultReciver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(getActivity(), signResultReciver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * 刷新显示的信息
     *
     * @param ydbh
     * @param xzqdm
     * @param xzqmc
     * @param zlwz
     * @param szzrq
     * @param sz
     */
    public void refreshYdInfo(String ydbh, String xzqdm, String xzqmc, String zlwz, String szzrq, String sz) {

        // These values are written to the views only. The text fields reach their TaskFields on
        // the next save or checkChange, and the szzrq and sz field values themselves are not
        // changed here.
        tv_ydbh.setText(ydbh);
        tv_xzqdm.setText(xzqdm);
        tv_xzqmc.setText(xzqmc);
        tv_zlwz.setText(zlwz);

        // A mapped szzrq or sz value is treated as a dictionary code and shown by name. Without a
        // field entry, the raw text is shown.
        TaskField taskField = viewTaskFieldMap.get(tv_szzrq);
        if (taskField == null) {
            tv_szzrq.setText(szzrq);
        } else {
            String text = getShowText(taskField, szzrq);
            if (TextUtils.isEmpty(text)) {
                text = "";
            }
            tv_szzrq.setText(text);
        }

        TaskField taskField1 = viewTaskFieldMap.get(tv_sz);
        if (taskField1 == null) {
            tv_sz.setText(sz);
        } else {
            String text = getShowText(taskField1, sz);
            if (TextUtils.isEmpty(text)) {
                text = "";
            }
            tv_sz.setText(text);
        }
    }

    @Override
    public void save(TaskPrj prj) {

        // Only text and integer views are read back. For an integer view, empty text stores null
        // and "15" stores 15 through StringUtil.getInt with a default of 0.
        if (viewTaskFieldMap != null && viewTaskFieldMap.size() > 0) {

            Set<View> views = viewTaskFieldMap.keySet();

            for (View v : views) {
                TaskField taskField = viewTaskFieldMap.get(v);
                if (taskField == null) {
                    continue;
                }

                if (isTextType(taskField.f_fieldname) && !isEnumType(taskField.f_fieldname)) {
                    taskField.setValue(((TextView) v).getText().toString().trim());
                } else if (isIntType(taskField.f_fieldname)) {

                    String s = ((TextView) v).getText().toString().trim();

                    if (TextUtils.isEmpty(s)) {
                        taskField.setValue(null);
                    } else {
                        taskField.setValue(StringUtil.getInt(s, 0));
                    }
                }


            }
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * 签名广播
     */
    class SignResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The returned signature is stored on the first field of the record whose name matches
            // the "f_fieldName" extra. These are the same TaskField objects held in orginValues,
            // so checkChange sees the new value. An empty signature is still stored, but the image
            // is left as it was.
            if (intent != null) {
                String sign = intent.getStringExtra("sign");
                String fieldname = intent.getStringExtra("f_fieldName");

                if (tuban == null || TextUtils.isEmpty(fieldname)) {
                    return;
                }
                for (TaskField tf : tuban.getTaskFields()) {
                    if (tf.f_fieldname.equals(fieldname)) {
                        tf.setValue(sign);
                        isChange = true;
                        if (!TextUtils.isEmpty(sign) && iv_sign != null) {
                            iv_sign.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(sign), 0, Base64Codec.decode(sign).length));
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Each onCreateView registers a new receiver, so unregistering it here keeps at most one
        // receiver live for this fragment.
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    /**
     * The listener type is declared on ConfigGdzldjTrxxFragment, and the media button in initClick
     * only forwards its click to it.
     */
    private ConfigGdzldjTrxxFragment.OnTakeMediaClickListner onTakeMediaClickListner;
    public void setOnTakeMediaClickListner(ConfigGdzldjTrxxFragment.OnTakeMediaClickListner onTakeMediaClickListner) {
        this.onTakeMediaClickListner = onTakeMediaClickListner;
    }

}
