/*
 * Builds and drives an Android form for one TaskLzgdTb record of a TaskLzgdPrj project. The form
 * covers construction type, house details, builder and user details, a description, a drawn
 * signature and a picked result code. onCreateView registers the signature receiver, binds the
 * views, loads the record through initDatas and then wires the handlers in initClick. Pickers
 * write PubDef labels into TextViews, and checkChange and save map those labels back to codes, so
 * a label must match PubDef exactly to round-trip. Yes/no answers live in boolean fields kept in
 * step with paired icons. Which sections show follows the project's mpjg and sffz and the
 * construction-type code.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskLzgdAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.DateTimePickDialogUtil;
import com.garralin.cloudquery_leader.util.PhoneNumUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ActionSheetDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.base64.Base64Codec;

/**
 * Form fragment built on BaseWithAudioFragment. It fills the base hooks checkChange, save,
 * setOrginGallery and setOnKeyBoardLister, while the two audio hooks do nothing here.
 */
public class LZGDWyxxFragment extends BaseWithAudioFragment {
    /**
     * Root of the inflated layout. Every lookup in initView goes through it or through a container
     * found in it, so it must be set before initView runs.
     */
    private ViewGroup rootView;
    //建设类型
    private TextView jslxTv;
    //是否具有房屋所有权证
    private ImageView sfjyfwYesIv, sfjyfwNoIv;
    //房屋类别
    private TextView fwlbTv;
    //房屋面积
    private TextView fwmjTv;
    //房屋其他信息
    private TextView fwqtxxTv;
    //界址描述
    private EditText wysmEt;
    //建设主体
    private EditText jsztEt;
    //户单位是否与使用主体为同一主体
    private ImageView sfJsztSyztYesIv, sfJsztSyztNoIv;
    //建设主体信息
    private TextView jsztxxTv;
    /**
     * Label above the builder field. The type picker sets it to the household wording when the
     * label equals type code 1's label, and to the unit wording for any other type.
     */
    private TextView jsztTitleTv;
    //使用主体信息
    private TextView syztxxTV;
    //描述
    private EditText descEt;
    //签名
    private ImageView signIv;
    private ImageView signIcon;
    private TextView signName;
    private RelativeLayout signP;
    private RelativeLayout signView;
    //房屋其他信息
    private View fwqtxxView;
    //土地来源
    private TextView tdlyTv;
    //建房原因
    private TextView jfyyTv;
    //房屋建设依据
    private EditText fwjsyjEt;
    //项目建设相关部门
    private EditText xmjszgbmEt;
    //房屋竣工面积
    private EditText fwjzmjEt;
    //层数
    private EditText csEt;
    //建设状况
    private TextView jszkTv;
    //开工时间
    private TextView kgsjTv;
    //竣工时间
    private TextView jgsjTv;
    //房屋使用情况
    private TextView fwsyqkTv;
    //房屋计划用途
    private EditText fwjtytEt;
    //建设主体信息
    private View jsztxxView;
    //建设主体是否必填
    private ImageView sfJsztBccmYesIv, sfJsztBccmNoIv;
    //建设主体身份证号
    private EditText jsztSfzhEt;
    private EditText jsztMzEt;
    //建设主体职业
    private EditText jsztZyEt;
    //建设主体手机号
    private EditText jsztSjhEt;
    //建设主体政治面貌
    private TextView jsztZzmmTv;
    //建设主体性质
    private TextView jsztXzEt;
    //建设主体统一社会信用代码
    private EditText jsztTyshxydmEt;
    //建设主体经济来源
    private EditText jsztJszjlyEt;
    //建设主体法人代表
    private EditText jsztFrdbEt;
    //建设主体法人代表身份证
    private EditText jsztFrdbsfzhEt;
    //非企业单位和个人性质布局
    private View view_fqqtxx_zz;
    /**
     * Shown by setJslxView for construction types 2 and 3, while view_fqqtxx_zz is shown for type
     * 1. Both sit inside fwqtxxView, so they are seen only while that section is expanded.
     */
    private View view_fqqtxx_cy_gg;
    //企业单位和个人性质布局
    private View jsztxxCyGgfwView;
    //使用主体信息布局
    private View syztxxView;
    //使用主体
    private EditText syztEt;
    //控件显示隐藏
    private View view_fw_zz_cy_gg;
    /**
     * Type-dependent blocks toggled by setJslxView. view_fw_ssny_lsyd shows only for types 4 and
     * 5, view_zz_syztxx and view_jszt_syzt_sfyz are shown only on the type 1 path, and view_jszt
     * shows for any nonzero type.
     */
    private View view_fw_ssny_lsyd;
    private View view_zt_zz_cy_gg;
    private View view_zz_syztxx;
    private View view_jszt;
/**
 * Main form body. initDatas, setMpjg and setFz show it only on the branch where the project's sffz
 * is not 1.
 */
private View view_lzgd_main;
    //手动选择判定结果
    private TextView tvResult;

    /**
     * Yes/no answers backed by icon pairs. Each starts false, initDatas copies it from the record,
     * and the yes/no click handlers flip it together with the icons' selected state. save and
     * checkChange read these booleans, never the icons.
     */
    private boolean isJszt_syzt_sfyz = false;
    private boolean isJszt_sfbccm = false;
    private boolean isSyzt_bccm = false;
    private boolean isSfjyfw = false;
    // 实体政治面貌
    private TextView syztZzmmTv;
    // 实体是否必填
    private ImageView sfSyztBccmYesIv, sfSyztBccmNoIv;
    private EditText syztSfzhEt;
    private EditText syztMzEt;
    private EditText syztZyEt;
    private EditText syztSjhEt;

    private EditText syztJsztGxEt;

    // 取得房屋的方式
    private TextView syztQdfwfsEt;
    /**
     * Row holding the same-entity yes/no icons; setJslxView shows it only for construction type 1.
     */
    private View view_jszt_syzt_sfyz;

    /**
     * Last picker opened. Every picker click builds a new ActionSheetDialog and overwrites this
     * field, so only the most recent dialog is referenced.
     */
    private ActionSheetDialog dialog;

    /**
     * Created and registered in onCreateView and unregistered in onDestroyView, so its lifetime
     * follows the fragment's view rather than the fragment.
     */
    private SignResultReceiver signResultReciver;
    /**
     * Static, so one formatter is shared by every instance of this fragment. It is used only in
     * initDatas, to render the stored start and completion stamps as year-month-day text in the
     * default locale.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());//开工建设、竣工时间日期格式化

    private View view_other_info;
    /**
     * Raw start and completion stamp strings as loaded from the record. checkChange converts the
     * shown dates back to stamps and compares them with these strings, so a date re-picked to the
     * same day counts as unchanged when the conversion yields the same string.
     */
    private String m_kgsj, m_jgsj;

    private StringBuffer error = new StringBuffer();
    /**
     * Action name used in two places: as the only action in the receiver's IntentFilter, and as
     * the "sign" extra that the signature click hands to SignActivity. Both uses read this one
     * constant, so they stay equal.
     */
    public final static String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result_LZGDWyxxFragment";

    /**
     * Project and record to show. Both come from the constructor, and setOrginGallery can replace
     * the record later. taskPrj decides section visibility and the result code, and taskLzgdTb
     * fills the form fields.
     */
    private TaskLzgdPrj taskPrj;
    private TaskLzgdTb taskLzgdTb;

    private View lzgdFzView;
    private RecyclerView lzgdRecyclerview;
    private TaskLzgdAdapter taskLzgdAdapter;
    /**
     * Sub-record list held by reference and given to the adapter, so code that changes it should
     * then call refreshLzgdTbList. Its size decides whether the list or the empty placeholder
     * shows.
     */
    private List<TaskLzgdTb> lzgdTbList;

    /**
     * Keyboard callback set through setOnKeyBoardLister. It may stay null, in which case the
     * layout listener computes visibility and then discards it.
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Kept so onDestroyView can remove the global layout listener that initView installs.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * Placeholder shown instead of the RecyclerView whenever lzgdTbList is empty.
     */
    private View ll_fz_none;
    private String originSign;
    /**
     * Base64 signature text delivered by SignResultReceiver. It stays null until a signature
     * arrives, and save writes it only when it is non-null, so a session without signing keeps the
     * stored signature.
     */
    private String newSign;

    /**
     * Rows shown only while the certificate answer is no. initView shows them first, and initDatas
     * or the yes/no icons then set them.
     */
    private View view_jy,view_jy1;

    private boolean mIsOnlinePreview;

    /**
     * Signature area and the manual result picker row. The picker row is visible only on the mpjg
     * 2 branch of initDatas or after setMpjg(false).
     */
    private View view_wyjl_qm,viewResult;

    /**
     * Options for the manual result picker. initDatas fills it with ids 1 to 5, each with a flag
     * marking whether it equals mResult.
     */
    private List<SelectBean> resultSelectList = new ArrayList<>();
    /**
     * Set from the project result in initDatas, with 0 as the fallback passed to
     * StringUtil.getInt. It is changed only by the result picker, returned by getResult and
     * compared against the project in the last step of checkChange.
     */
    private int mResult;//结果 1：设施农用地，2：临时用地，3：已拆除：4：伪变化：5：其它

    /**
     * Leaves taskPrj, taskLzgdTb and lzgdTbList null, so initDatas skips both the project block
     * and the record block.
     */
    public LZGDWyxxFragment() {
    }

    /**
     * Keeps the given project, record and list as references, not copies. Later changes the caller
     * makes to the list are what the adapter shows after refreshLzgdTbList.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public LZGDWyxxFragment(TaskLzgdPrj prj, TaskLzgdTb tb, List<TaskLzgdTb> tbList,boolean isOnlinePreview) {
        this.taskPrj = prj;
        this.taskLzgdTb = tb;
        this.lzgdTbList = tbList;
        mIsOnlinePreview = isOnlinePreview;
    }

    /**
     * Runs setup in a fixed order: register the receiver, bind every view in initView, write
     * project and record into those views in initDatas, then attach handlers in initClick.
     * initDatas and initClick both dereference the fields that initView assigns, so initView must
     * come first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prj_lzgd_wyxx, container, false);
        registReciver();
        initView();
        initDatas();
        initClick();
        return rootView;
    }

    /**
     * Undoes the two registrations made while the view was created: the keyboard layout listener
     * and the signature receiver. Both calls use getActivity, so this relies on the fragment still
     * being attached when its view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    /**
     * Registers for ACTIVITY_SIGN_ACTIION only. RECEIVER_NOT_EXPORTED stops broadcasts sent by
     * other apps from reaching this receiver.
     */
    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Looks up every view, then installs the two-decimal watcher on the area field, the keyboard
     * listener and the focus validators. Fields in the other-info, builder and user sections are
     * found through their containers rather than the root.
     */
    private void initView() {
        lzgdFzView = rootView.findViewById(R.id.view_lzgd_fz);
        lzgdRecyclerview = lzgdFzView.findViewById(R.id.lzgd_recyclerview);
        lzgdRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        ll_fz_none = lzgdFzView.findViewById(R.id.ll_fz_none);
        view_wyjl_qm = rootView.findViewById(R.id.view_wyjl_qm);
        viewResult = rootView.findViewById(R.id.view_result);
        tvResult = rootView.findViewById(R.id.tv_result);
        view_lzgd_main = rootView.findViewById(R.id.view_lzgd_main);
        view_fw_zz_cy_gg = rootView.findViewById(R.id.view_fw_zz_cy_gg);
        view_fw_ssny_lsyd = rootView.findViewById(R.id.view_fw_ssny_lsyd);
        view_zt_zz_cy_gg = rootView.findViewById(R.id.view_zt_zz_cy_gg);
        view_zz_syztxx = rootView.findViewById(R.id.view_zz_syztxx);
        view_jszt = rootView.findViewById(R.id.view_jszt);
        view_jszt_syzt_sfyz = rootView.findViewById(R.id.view_jszt_syzt_sfyz);
        view_jy1 = rootView.findViewById(R.id.view_jy1);
        view_jy = rootView.findViewById(R.id.view_jy);
        // Starts with the no-certificate rows visible; initDatas hides them again when the loaded
        // record answers yes.
        view_jy.setVisibility(View.VISIBLE);
        view_jy1.setVisibility(View.VISIBLE);
        jslxTv = (TextView) rootView.findViewById(R.id.tv_jslx);
        sfjyfwYesIv = (ImageView) rootView.findViewById(R.id.iv_sfjyfw_yes);
        sfjyfwNoIv = (ImageView) rootView.findViewById(R.id.iv_sfjyfw_no);
        fwlbTv = (TextView) rootView.findViewById(R.id.tv_fwlb);
        fwmjTv = (TextView) rootView.findViewById(R.id.tv_fwmj);
        fwqtxxTv = (TextView) rootView.findViewById(R.id.tv_fwqtxx);
        wysmEt = (EditText) rootView.findViewById(R.id.et_wysm);
        jsztEt = (EditText) rootView.findViewById(R.id.et_jszt);
        sfJsztSyztYesIv = (ImageView) rootView.findViewById(R.id.iv_jszt_syzt_sfyz_yes);
        sfJsztSyztNoIv = (ImageView) rootView.findViewById(R.id.iv_jszt_syzt_sfyz_no);
        jsztxxTv = (TextView) rootView.findViewById(R.id.tv_jsztxx);
        jsztTitleTv = (TextView) rootView.findViewById(R.id.tv_jszt_title);
        syztxxTV = (TextView) rootView.findViewById(R.id.tv_syztxx);
        descEt = (EditText) rootView.findViewById(R.id.et_desc);
        signIv = (ImageView) rootView.findViewById(R.id.sign_img);


        fwqtxxView = rootView.findViewById(R.id.view_lzgd_fwqtxx);
        view_fqqtxx_zz = fwqtxxView.findViewById(R.id.view_fqqtxx_zz);
        view_fqqtxx_cy_gg = fwqtxxView.findViewById(R.id.view_fqqtxx_cy_gg);
        tdlyTv = (TextView) fwqtxxView.findViewById(R.id.tv_tdly);
        jfyyTv = (TextView) fwqtxxView.findViewById(R.id.tv_jfyy);
        fwjsyjEt = (EditText) fwqtxxView.findViewById(R.id.et_fwjsyj);
        xmjszgbmEt = (EditText) fwqtxxView.findViewById(R.id.et_xmjszgbm);
        fwjzmjEt = (EditText) fwqtxxView.findViewById(R.id.et_fwjzmj);
        fwjzmjEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 最多保留两位小数
                String s = editable.toString();
                // Trims the fraction to two digits by deleting the third decimal place. Example:
                // typing 5 into "12.34" gives "12.345"; posDot is 2 and 6 - 2 - 1 = 3 digits
                // follow, so index 5 is removed and "12.34" remains. The delete re-enters this
                // watcher, so pasting "1.23456" loses one digit per pass until "1.23" is left.
                int posDot = s.indexOf(".");
                // No dot gives -1 and a leading dot gives 0; both leave the text alone, so ".555"
                // is not trimmed.
                if (posDot <= 0) return;
                if (s.length() - posDot - 1 > 2) {
                    editable.delete(posDot + 3, posDot + 4);
                }

            }
        });
        csEt = (EditText) fwqtxxView.findViewById(R.id.et_cs);
        jszkTv = (TextView) fwqtxxView.findViewById(R.id.tv_jszk);
        kgsjTv = (TextView) fwqtxxView.findViewById(R.id.tv_kgsj);
        jgsjTv = (TextView) fwqtxxView.findViewById(R.id.tv_jgsj);
        fwsyqkTv = (TextView) fwqtxxView.findViewById(R.id.tv_fwsyqk);
        fwjtytEt = (EditText) fwqtxxView.findViewById(R.id.et_fwjtyt);

        jsztxxView = rootView.findViewById(R.id.view_lzgd_jsztxx);
        sfJsztBccmYesIv = (ImageView) jsztxxView.findViewById(R.id.iv_jszt_sfbccm_yes);
        sfJsztBccmNoIv = (ImageView) jsztxxView.findViewById(R.id.iv_jszt_sfbccm_no);
        jsztSfzhEt = (EditText) jsztxxView.findViewById(R.id.et_jszt_sfzh);
        jsztMzEt = (EditText) jsztxxView.findViewById(R.id.et_jszt_mz);
        jsztZyEt = (EditText) jsztxxView.findViewById(R.id.et_jszt_zy);
        jsztSjhEt = (EditText) jsztxxView.findViewById(R.id.et_jszt_sjh);
        jsztZzmmTv = (TextView) jsztxxView.findViewById(R.id.tv_jszt_zzmm);


        jsztxxCyGgfwView = rootView.findViewById(R.id.view_lzgd_jsztxx_cy_ggfw);
        jsztXzEt = (TextView) jsztxxCyGgfwView.findViewById(R.id.et_jszt_xz);
        jsztTyshxydmEt = (EditText) jsztxxCyGgfwView.findViewById(R.id.et_jszt_tyshxydm);
        jsztJszjlyEt = (EditText) jsztxxCyGgfwView.findViewById(R.id.et_jszt_jszjly);
        jsztFrdbEt = (EditText) jsztxxCyGgfwView.findViewById(R.id.et_jszt_frdb);
        jsztFrdbsfzhEt = (EditText) jsztxxCyGgfwView.findViewById(R.id.et_jszt_frdbsfzh);

        syztxxView = rootView.findViewById(R.id.view_lzgd_syztxx);
        syztEt = (EditText) syztxxView.findViewById(R.id.et_syzt);
        sfSyztBccmYesIv = (ImageView) syztxxView.findViewById(R.id.syzt_bccm_yes);
        sfSyztBccmNoIv = (ImageView) syztxxView.findViewById(R.id.syzt_bccm_no);
        syztSfzhEt = (EditText) syztxxView.findViewById(R.id.et_syzt_sfzh);
        syztMzEt = (EditText) syztxxView.findViewById(R.id.et_syzt_mz);
        syztZyEt = (EditText) syztxxView.findViewById(R.id.et_syzt_zy);
        syztSjhEt = (EditText) syztxxView.findViewById(R.id.et_syzt_sjh);
        syztZzmmTv = (TextView) syztxxView.findViewById(R.id.tv_syzt_zzmm);
        syztQdfwfsEt = (TextView) syztxxView.findViewById(R.id.et_syzt_qdfwfs);
        syztJsztGxEt = (EditText) syztxxView.findViewById(R.id.et_syzt_jszt_gx);

        // Treats the keyboard as shown when the part of the window below the visible frame is more
        // than a third of the root view height. Example: height 1920 and visible bottom 1100 give
        // a difference of 820, above 640, so showBaord(true) is called. It runs on every layout
        // pass, so the callback can receive the same value repeatedly.
        descEt.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView()
                        .getHeight();
                final int heightDifference = screenHeight - r.bottom;
                boolean visible = heightDifference > (screenHeight / 3);
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(visible);
                }
            }
        });
        setEditTextFocusChange();
    }

    /**
     * Attaches validators that run when a field loses focus with text in it. A failing value only
     * raises a toast and the text stays, but save later declines to store it.
     */
    private void setEditTextFocusChange() {
        //建设主体身份证
        jsztSfzhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks only on focus loss and only non-empty text, so clearing the field never
                // shows the warning.
                if (!hasFocus && !TextUtils.isEmpty(jsztSfzhEt.getText().toString())) {
                    if (!personIdValidation(jsztSfzhEt.getText().toString())) {
                        ToastUtil.showMsg(getActivity(), "身份证格式不正确");
                    }
                }
            }
        });
        //法人代表身份证
        jsztFrdbsfzhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !TextUtils.isEmpty(jsztFrdbsfzhEt.getText().toString())) {
                    if (!personIdValidation(jsztFrdbsfzhEt.getText().toString())) {
                        ToastUtil.showMsg(getActivity(), "身份证格式不正确");
                    }
                }
            }
        });
        //使用主体身份证
        syztSfzhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !TextUtils.isEmpty(syztSfzhEt.getText().toString())) {
                    if (!personIdValidation(syztSfzhEt.getText().toString())) {
                        ToastUtil.showMsg(getActivity(), "身份证格式不正确");
                    }
                }
            }
        });
        //建设主体手机号
        jsztSjhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !TextUtils.isEmpty(jsztSjhEt.getText().toString())) {
                    // PhoneNumUtil.isMobileNO decides the phone format here, as it does in
                    // checkChange and save.
                    if (!PhoneNumUtil.isMobileNO(jsztSjhEt.getText().toString())) {
                        ToastUtil.showMsg(getActivity(), "手机号格式不正确");
                    }
                }
            }
        });
        //使用主体手机号
        syztSjhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !TextUtils.isEmpty(syztSjhEt.getText().toString())) {
                    if (!PhoneNumUtil.isMobileNO(syztSjhEt.getText().toString())) {
                        ToastUtil.showMsg(getActivity(), "手机号格式不正确");
                    }
                }
            }
        });
    }

    /**
     * Checks only the layout of an identity number. The length picks the pattern: 18 characters
     * use reg1, 15 use reg2, and any other length returns false before matching. Both patterns
     * need a first digit from 1 to 9, a month from 01 to 12, a day from the set the day group
     * allows, and a last character that is a digit, X or x. reg1 also needs a four-digit year
     * beginning with 18, 19, 2 or 3. The text must not be null, since its length is read first.
     */
    public boolean personIdValidation(String text) {
        // The day group accepts 01–09, 11–19 and 21–29, plus exactly 10, 20, 30 and 31.
        String reg1 = "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)";
        String reg2  ="(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]$)";
        String reg3 = "";
        if (text.length() == 15) {
            reg3 = reg2;
        } else if (text.length() == 18) {
            reg3 = reg1;
        } else {
            return false;
        }
        return text.matches(reg3);
    }

    /**
     * Copies project and record state into the views. It runs from onCreateView and again from
     * setOrginGallery, so each call rebuilds the result options and the adapter and rewrites the
     * fields rather than merging. Labels come from stored codes through PubDef, so a non-empty
     * coded field must hold a numeric string for Integer.parseInt.
     */
    private void initDatas() {
        if (taskPrj != null) {
            // An mpjg of 1 or a type of "FW" takes this branch, so an "FW" project follows it
            // whatever its mpjg. Any mpjg other than 1 or 2 on a non-"FW" project leaves the
            // layout's own visibility untouched.
            if (taskPrj.getMpjg() == 1 || "FW".equals(taskPrj.getType())) {
                // With sffz 1, the sub-record list replaces the main form and the signature area,
                // and an empty list shows the placeholder instead. This path needs lzgdTbList to
                // be non-null.
                if (taskPrj.getSffz() == 1) {
                    lzgdFzView.setVisibility(View.VISIBLE);
                    view_lzgd_main.setVisibility(View.GONE);
                    if (lzgdTbList.size() > 0) {
                        lzgdRecyclerview.setVisibility(View.VISIBLE);
                        ll_fz_none.setVisibility(View.GONE);
                    } else {
                        lzgdRecyclerview.setVisibility(View.GONE);
                        ll_fz_none.setVisibility(View.VISIBLE);
                    }
                    view_wyjl_qm.setVisibility(View.GONE);
                } else {
                    lzgdFzView.setVisibility(View.GONE);
                    view_lzgd_main.setVisibility(View.VISIBLE);
                    view_wyjl_qm.setVisibility(View.VISIBLE);
                }
                // The manual result row is hidden on this branch; it belongs to the mpjg 2 case.
                viewResult.setVisibility(View.GONE);
            } else if(taskPrj.getMpjg()==2){
                lzgdFzView.setVisibility(View.GONE);
                view_lzgd_main.setVisibility(View.GONE);
                view_wyjl_qm.setVisibility(View.VISIBLE);
                viewResult.setVisibility(View.VISIBLE);
            }

            //1：设施农用地，2：临时用地，3：已拆除：4：伪变化：5：其它
            mResult = StringUtil.getInt(taskPrj.getResult() , 0);
            // Cleared first because initDatas can run again through setOrginGallery; without the
            // clear, the five options would be appended a second time.
            resultSelectList.clear();
            resultSelectList.add(new SelectBean(1, "设施农用地", 1 == mResult));
            resultSelectList.add(new SelectBean(2, "临时用地", 2 == mResult));
            resultSelectList.add(new SelectBean(3, "已拆除", 3 == mResult));
            resultSelectList.add(new SelectBean(4, "伪变化", 4 == mResult));
            resultSelectList.add(new SelectBean(5, "其他", 5 == mResult));

            // Shows the first option whose id matches mResult. If mResult is 0 or outside 1 to 5,
            // no option is marked and tvResult keeps whatever text it had.
            for (SelectBean selBean:resultSelectList){
                if (selBean.isSelect){
                    tvResult.setText(selBean.name);
                    break;
                }
            }


        }
        // A new adapter is made on each call and bound to the same list. Taps are passed on to
        // clickFzListener only if one is set; otherwise they do nothing.
        taskLzgdAdapter = new TaskLzgdAdapter(lzgdTbList, getActivity());
        taskLzgdAdapter.setOnItemClickListener(new TaskLzgdAdapter.ItemClickListener() {
            @Override
            public void onItemClick(TaskLzgdTb TaskLzgdTb) {
                if (clickFzListener != null) {
                    clickFzListener.onClickFz(TaskLzgdTb);
                }
            }
        });
        lzgdRecyclerview.setAdapter(taskLzgdAdapter);

        if (taskLzgdTb != null) {
            //建设类型
            jslxTv.setText(PubDef.LzgdJslx.getStrFromCode(taskLzgdTb.getJslx()));
            // Must be set before setJslxView, which reads it for type 1 to decide whether the user
            // block shows.
            isJszt_syzt_sfyz = taskLzgdTb.isJszt_syzt_sfyz();
            setJslxView(taskLzgdTb.getJslx());
            isSfjyfw = taskLzgdTb.isSfjyfw();
            // A yes answer hides the view_jy rows and a no answer shows them, matching what the
            // click handlers do.
            if (taskLzgdTb.isSfjyfw()) {
                sfjyfwYesIv.setSelected(true);
                sfjyfwNoIv.setSelected(false);
                view_jy.setVisibility(View.GONE);
                view_jy1.setVisibility(View.GONE);
            } else {
                sfjyfwYesIv.setSelected(false);
                sfjyfwNoIv.setSelected(true);
                view_jy.setVisibility(View.VISIBLE);
                view_jy1.setVisibility(View.VISIBLE);
            }
            // An empty category clears the label, so text from a previously loaded record does not
            // remain after a reload. A non-empty category must be a numeric code for
            // Integer.parseInt.
            if (!TextUtils.isEmpty(taskLzgdTb.getFwlb())) {
                fwlbTv.setText(PubDef.LzgdFwlb.getStrFromCode(Integer.parseInt(taskLzgdTb.getFwlb())));
            } else {
                fwlbTv.setText("");
            }
            // Prefers tbmj1 over tbmj and shows only a positive value, with two decimals and the
            // m² unit. Example: "123.456" shows as "123.46m²", and "0.5" as "0.50m²" because the
            // pattern keeps one integer digit. If neither value is positive, the label is cleared.
            DecimalFormat df = new DecimalFormat("##0.00");
            if (!TextUtils.isEmpty(taskLzgdTb.getTbmj1()) && StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdTb.getTbmj1(), "null", ""), 0) > 0) {
                fwmjTv.setText(df.format(StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdTb.getTbmj1(), "null", ""), 0)) + "m²");
            } else if (!TextUtils.isEmpty(taskLzgdTb.getTbmj()) && StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdTb.getTbmj(), "null", ""), 0) > 0) {
                fwmjTv.setText(df.format(StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdTb.getTbmj(), "null", ""), 0)) + "m²");
            } else {
                fwmjTv.setText( "");
            }
            wysmEt.setText(taskLzgdTb.getWysm());
            jsztEt.setText(taskLzgdTb.getJszt());
            if (taskLzgdTb.isJszt_syzt_sfyz()) {
                sfJsztSyztYesIv.setSelected(true);
                sfJsztSyztNoIv.setSelected(false);
            } else {
                sfJsztSyztYesIv.setSelected(false);
                sfJsztSyztNoIv.setSelected(true);
            }
            descEt.setText(taskLzgdTb.getDesc());
            if (taskLzgdTb.getSign() != null && !taskLzgdTb.getSign().equals("")) {
                // The signature is stored as Base64 image bytes and decoded into a bitmap here. A
                // null or empty value leaves the image view as it was.
                signIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(taskLzgdTb.getSign()), 0, Base64Codec.decode(taskLzgdTb.getSign()).length));
            }
            if (!TextUtils.isEmpty(taskLzgdTb.getTdly())) {
                tdlyTv.setText(PubDef.LzgdTdly.getStrFromCode(Integer.parseInt(taskLzgdTb.getTdly())));
            }
            if (!TextUtils.isEmpty(taskLzgdTb.getJfyy())) {
                jfyyTv.setText(PubDef.LzgdJfyy.getStrFromCode(Integer.parseInt(taskLzgdTb.getJfyy())));
            }
            fwjsyjEt.setText(taskLzgdTb.getFwjsyj());
            xmjszgbmEt.setText(taskLzgdTb.getXmjszgbm());
            // Both numbers are turned into text by concatenation, so a zero value still appears as
            // text in the field instead of leaving it empty.
            fwjzmjEt.setText(taskLzgdTb.getFwjzmj() + "");
            csEt.setText(taskLzgdTb.getCs() + "");
            if (!TextUtils.isEmpty(taskLzgdTb.getJszk())) {
                jszkTv.setText(PubDef.LzgdJszk.getStrFromCode(Integer.parseInt(taskLzgdTb.getJszk())));
            }

            // The raw stamps are kept for checkChange. Parsing sits in a try block, so a stamp
            // that fails to parse stops date display at that point while loading carries on with
            // the remaining fields.
            m_kgsj = taskLzgdTb.getKgsj();
            m_jgsj = taskLzgdTb.getJgsj();
            try {
                if (!TextUtils.isEmpty(m_kgsj)) {
                    kgsjTv.setText(TimeUtil.stampToDate(Long.parseLong(m_kgsj), sdf));
                }
                if (!TextUtils.isEmpty(m_jgsj)) {
                    jgsjTv.setText(TimeUtil.stampToDate(Long.parseLong(m_jgsj), sdf));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(taskLzgdTb.getFwsyqk())) {
                fwsyqkTv.setText(PubDef.LzgdFwsyqk.getStrFromCode(Integer.parseInt(taskLzgdTb.getFwsyqk())));
            }
            fwjtytEt.setText(taskLzgdTb.getFwjtyt());
            // The builder and user yes/no answers are restored into both the boolean fields and
            // the icon pairs. A later save therefore writes the loaded answer even if the user
            // never taps the icons.
            isJszt_sfbccm = taskLzgdTb.isJszt_sfbccm();
            if (taskLzgdTb.isJszt_sfbccm()) {
                sfJsztBccmYesIv.setSelected(true);
                sfJsztBccmNoIv.setSelected(false);
            } else {
                sfJsztBccmYesIv.setSelected(false);
                sfJsztBccmNoIv.setSelected(true);
            }
            jsztSfzhEt.setText(taskLzgdTb.getJszt_sfzh());
            jsztMzEt.setText(taskLzgdTb.getJszt_mz());
            jsztZyEt.setText(taskLzgdTb.getJszt_zy());
            jsztSjhEt.setText(taskLzgdTb.getJszt_sjh());
            if (!TextUtils.isEmpty(taskLzgdTb.getJszt_zzmm())) {
                jsztZzmmTv.setText(PubDef.LzgdZzmm.getStrFromCode(Integer.parseInt(taskLzgdTb.getJszt_zzmm())));
            }
            // Like the category and the acquisition method, an empty code clears this label. The
            // political-status, land-source and similar labels instead keep their previous text
            // when the code is empty.
            if (!TextUtils.isEmpty(taskLzgdTb.getJszt_xz())) {
                jsztXzEt.setText(PubDef.LzgdJsztXz.getStrFromCode(Integer.parseInt(taskLzgdTb.getJszt_xz())));
            } else{
                jsztXzEt.setText("");
            }
            jsztTyshxydmEt.setText(taskLzgdTb.getJszt_tyshxydm());
            jsztJszjlyEt.setText(taskLzgdTb.getJszt_jszjly());
            jsztFrdbEt.setText(taskLzgdTb.getJszt_frdb());
            jsztFrdbsfzhEt.setText(taskLzgdTb.getJszt_frdbsfzh());
            syztEt.setText(taskLzgdTb.getSyzt());
            isSyzt_bccm = taskLzgdTb.isSyzt_bccm();
            if (taskLzgdTb.isSyzt_bccm()) {
                sfSyztBccmYesIv.setSelected(true);
                sfSyztBccmNoIv.setSelected(false);
            } else {
                sfSyztBccmYesIv.setSelected(false);
                sfSyztBccmNoIv.setSelected(true);
            }
            syztSfzhEt.setText(taskLzgdTb.getSyzt_sfzh());
            syztMzEt.setText(taskLzgdTb.getSyzt_mz());
            syztZyEt.setText(taskLzgdTb.getSyzt_zy());
            syztSjhEt.setText(taskLzgdTb.getSyzt_sjh());
            if (!TextUtils.isEmpty(taskLzgdTb.getSyzt_zzmm())) {
                syztZzmmTv.setText(PubDef.LzgdZzmm.getStrFromCode(Integer.parseInt(taskLzgdTb.getSyzt_zzmm())));
            }
            if (!TextUtils.isEmpty(taskLzgdTb.getSyzt_qdfwfs())) {
                syztQdfwfsEt.setText(PubDef.LzgdSyztqdfwfs.getStrFromCode(Integer.parseInt(taskLzgdTb.getSyzt_qdfwfs())));
            } else{
                syztQdfwfsEt.setText("");
            }
            syztJsztGxEt.setText(taskLzgdTb.getSyzt_jszt_gx());
        }
    }

    //打开监听
    private void initClick() {

        // Each picker below builds a fresh cancelable ActionSheetDialog, adds PubDef entries as
        // label plus code, and writes the chosen label into its TextView. The code itself is not
        // kept, so save and checkChange recover it from the label text.
        jslxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity())
                        .create()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设类型");
                for (int i = 0; i < PubDef.LzgdJslx.getList().size(); i++) {
                    dialog.addItem(PubDef.LzgdJslx.getStrFromCode(PubDef.LzgdJslx.getList().get(i)), PubDef.LzgdJslx.getList().get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                            // Changing the type clears the house category, because the category
                            // picker offers a different slice of PubDef.LzgdFwlb for each type.
                            // setJslxView then rebuilds the sections and collapses them.
                            jslxTv.setText(item.text);
                            fwlbTv.setText("");
                            setJslxView(item.code);
                            // The title test compares the label just set with type code 1's label,
                            // so it must run after the setText above.
                            if (jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(1))) {
                                jsztTitleTv.setText("建设主体(户主):");
                            } else {
                                jsztTitleTv.setText("建设主体(单位):");
                            }

                        }
                    });
                }
                dialog.show();
            }
        });
        // The yes and no handlers keep isSfjyfw, the icon pair and the view_jy rows in step; save
        // reads only the boolean.
        sfjyfwYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSfjyfw = true;
                sfjyfwYesIv.setSelected(true);
                sfjyfwNoIv.setSelected(false);
                view_jy.setVisibility(View.GONE);
                view_jy1.setVisibility(View.GONE);
            }
        });
        sfjyfwNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSfjyfw = false;
                sfjyfwYesIv.setSelected(false);
                sfjyfwNoIv.setSelected(true);
                view_jy.setVisibility(View.VISIBLE);
                view_jy1.setVisibility(View.VISIBLE);

            }
        });
        // Offers a slice of the category list chosen by the current type label. Type 1 gets the
        // first two entries, type 2 the last four, and any other label, including an empty one,
        // the entries in between. Example with ten entries: indices 0–1, 6–9 or 2–5. The match is
        // on display text, so jslxTv must show PubDef's exact label.
        fwlbTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity())
                        .create()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择房屋类型");
                for (int i = 0; i < PubDef.LzgdFwlb.getList().size(); i++) {
                    if (jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(1))) {
                        if (i < 2) {
                            dialog.addItem(PubDef.LzgdFwlb.getStrFromCode(PubDef.LzgdFwlb.getList().get(i)), PubDef.LzgdFwlb.getList().get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    fwlbTv.setText(item.text);
                                }
                            });
                        }
                    } else if (jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(2))) {
                        if (i >= (PubDef.LzgdFwlb.getList().size() - 4)) {
                            dialog.addItem(PubDef.LzgdFwlb.getStrFromCode(PubDef.LzgdFwlb.getList().get(i)), PubDef.LzgdFwlb.getList().get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    fwlbTv.setText(item.text);
                                }
                            });
                        }
                    } else {
                        if (i >= 2 && i < (PubDef.LzgdFwlb.getList().size() - 4)) {
                            dialog.addItem(PubDef.LzgdFwlb.getStrFromCode(PubDef.LzgdFwlb.getList().get(i)), PubDef.LzgdFwlb.getList().get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    fwlbTv.setText(item.text);
                                }
                            });
                        }
                    }
                }
                dialog.show();
            }
        });
        // The button text is the state, with "展开" meaning collapsed. setJslxView resets this text
        // to "展开" and hides the section, keeping text and visibility in step.
        fwqtxxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fwqtxxTv.getText().toString().equals("展开")) {
                    fwqtxxTv.setText("收起");
                    fwqtxxView.setVisibility(View.VISIBLE);
                } else {
                    fwqtxxTv.setText("展开");
                    fwqtxxView.setVisibility(View.GONE);
                }
            }
        });
        // Same-entity yes hides view_zz_syztxx and no shows it, whatever the current type.
        // setJslxView ties this block to type 1 only when the type changes.
        sfJsztSyztYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isJszt_syzt_sfyz = true;
                sfJsztSyztYesIv.setSelected(true);
                sfJsztSyztNoIv.setSelected(false);

                view_zz_syztxx.setVisibility(View.GONE);

            }
        });
        sfJsztSyztNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isJszt_syzt_sfyz = false;
                sfJsztSyztYesIv.setSelected(false);
                sfJsztSyztNoIv.setSelected(true);
                view_zz_syztxx.setVisibility(View.VISIBLE);
            }
        });
        // Expands jsztxxView when the type label reads "住宅类" and jsztxxCyGgfwView otherwise, so
        // the label text alone picks the section. Collapsing uses the same test. If the type is
        // changed while a block is expanded, setJslxView hides both blocks.
        jsztxxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jsztxxTv.getText().toString().equals("展开")) {
                    jsztxxTv.setText("收起");
                    if ("住宅类".equals(jslxTv.getText().toString().trim())) {
                        jsztxxView.setVisibility(View.VISIBLE);
                    } else {
                        jsztxxCyGgfwView.setVisibility(View.VISIBLE);
                    }
                } else {
                    jsztxxTv.setText("展开");
                    if ("住宅类".equals(jslxTv.getText().toString().trim())) {
                        jsztxxView.setVisibility(View.GONE);
                    } else {
                        jsztxxCyGgfwView.setVisibility(View.GONE);
                    }
                }
            }
        });
        syztxxTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (syztxxTV.getText().toString().equals("展开")) {
                    syztxxTV.setText("收起");
                    syztxxView.setVisibility(View.VISIBLE);
                } else {
                    syztxxTV.setText("展开");
                    syztxxView.setVisibility(View.GONE);
                }
            }
        });
        // Starts SignActivity with this fragment's action name in the "sign" extra. The drawn
        // signature comes back through SignResultReceiver, not through an activity result.
        signIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//弹出个签名的界面
                Intent intent = new Intent(getActivity(), SignActivity.class);
                intent.putExtra("sign", ACTIVITY_SIGN_ACTIION);
                startActivity(intent);
            }
        });

        // Type 1 is offered the first five land-source entries, indices 0–4, and any other type
        // the last three. Example with eight entries: 0–4 or 5–7.
        tdlyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity())
                        .create()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择土地来源");
                for (int i = 0; i < PubDef.LzgdTdly.getList().size(); i++) {
                    if (jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(1))) {
                        if (i <= 4) {
                            dialog.addItem(PubDef.LzgdTdly.getStrFromCode(PubDef.LzgdTdly.getList().get(i)), PubDef.LzgdTdly.getList().get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    tdlyTv.setText(item.text);
                                }
                            });
                        }
                    } else {
                        if (i >= PubDef.LzgdTdly.getList().size() - 3) {
                            dialog.addItem(PubDef.LzgdTdly.getStrFromCode(PubDef.LzgdTdly.getList().get(i)), PubDef.LzgdTdly.getList().get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    tdlyTv.setText(item.text);
                                }
                            });
                        }
                    }
                }
                dialog.show();
            }
        });
        // For type 1, the entries at indices 4 to 7 are skipped; every other type sees the whole
        // list.
        jfyyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity())
                        .create()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建房原因");
                for (int i = 0; i < PubDef.LzgdJfyy.getList().size(); i++) {
                    if (jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(1))) {
                        if (i > 3 && i < 8) {
                            continue;
                        }
                    }
                    dialog.addItem(PubDef.LzgdJfyy.getStrFromCode(PubDef.LzgdJfyy.getList().get(i)), PubDef.LzgdJfyy.getList().get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                            jfyyTv.setText(item.text);
                        }
                    });
                }
                dialog.show();
            }
        });
        // Picking any status clears the completion date, because a completion date may only be
        // picked while the status equals code 3's label.
        jszkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity())
                        .create()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设状况");
                for (int i = 0; i < PubDef.LzgdJszk.getList().size(); i++) {
                    dialog.addItem(PubDef.LzgdJszk.getStrFromCode(PubDef.LzgdJszk.getList().get(i)), PubDef.LzgdJszk.getList().get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                            jszkTv.setText(item.text);
                            jgsjTv.setText("");
                        }
                    });
                }
                dialog.show();
            }
        });
        // Opens the date picker seeded with the current time and hands it kgsjTv, the view that
        // checkChange and save later read.
        kgsjTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(), TimeUtil.stampToDate(System.currentTimeMillis()));
                dateTimePicKDialog.dateTimePicKDialog(kgsjTv, System.currentTimeMillis());
            }
        });
        jgsjTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The completion date can be picked only while the status label equals code 3's
                // label; otherwise a toast explains why.
                if (PubDef.LzgdJszk.getStrFromCode(3).equals(jszkTv.getText().toString().trim())) {
                    DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(), TimeUtil.stampToDate(System.currentTimeMillis()));
                    dateTimePicKDialog.dateTimePicKDialog(jgsjTv).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Once the picker closes, both dates are converted back to stamps, and
                            // a start later than the end clears the completion date. Equal dates
                            // are allowed, and a ParseException only skips the comparison.
                            if (!TextUtils.isEmpty(jgsjTv.getText().toString().trim()) && !TextUtils.isEmpty(kgsjTv.getText().toString().trim())) {
                                try {
                                    double time1 = Double.parseDouble(TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd"));
                                    double time2 = Double.parseDouble(TimeUtil.dateToStampStr(jgsjTv.getText().toString().trim(), "yyyy-MM-dd"));
                                    if (time1 > time2) {
                                        Toast.makeText(getActivity(), "竣工时间不能小于开工时间！", Toast.LENGTH_SHORT).show();
                                        jgsjTv.setText("");
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "只有建设情况为竣工才能选择竣工时间！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        fwsyqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity())
                        .create()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择房屋使用情况");
                for (int i = 0; i < PubDef.LzgdFwsyqk.getList().size(); i++) {
                    dialog.addItem(PubDef.LzgdFwsyqk.getStrFromCode(PubDef.LzgdFwsyqk.getList().get(i)), PubDef.LzgdFwsyqk.getList().get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                            fwsyqkTv.setText(item.text);
                        }
                    });
                }
                dialog.show();
            }
        });
        // These yes/no pairs only store the answer and the icon state. Unlike the certificate and
        // same-entity pairs, they change no visibility.
        sfJsztBccmYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isJszt_sfbccm = true;
                sfJsztBccmYesIv.setSelected(true);
                sfJsztBccmNoIv.setSelected(false);
            }
        });
        sfJsztBccmNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isJszt_sfbccm = false;
                sfJsztBccmYesIv.setSelected(false);
                sfJsztBccmNoIv.setSelected(true);
            }
        });
        jsztZzmmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity())
                        .create()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设主体政治面貌");
                for (int i = 0; i < PubDef.LzgdZzmm.getList().size(); i++) {
                    dialog.addItem(PubDef.LzgdZzmm.getStrFromCode(PubDef.LzgdZzmm.getList().get(i)), PubDef.LzgdZzmm.getList().get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                            jsztZzmmTv.setText(item.text);
                        }
                    });
                }
                dialog.show();
            }
        });
        jsztXzEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity())
                        .create()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设主体性质");
                for (int i = 0; i < PubDef.LzgdJsztXz.getList().size(); i++) {
                    dialog.addItem(PubDef.LzgdJsztXz.getStrFromCode(PubDef.LzgdJsztXz.getList().get(i)), PubDef.LzgdJsztXz.getList().get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                            jsztXzEt.setText(item.text);
                        }
                    });
                }
                dialog.show();
            }
        });

        sfSyztBccmYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSyzt_bccm = true;
                sfSyztBccmYesIv.setSelected(true);
                sfSyztBccmNoIv.setSelected(false);
            }
        });
        sfSyztBccmNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSyzt_bccm = false;
                sfSyztBccmYesIv.setSelected(false);
                sfSyztBccmNoIv.setSelected(true);
            }
        });
        // 使用主体政治面貌
        syztZzmmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity())
                        .create()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设主体政治面貌");
                for (int i = 0; i < PubDef.LzgdZzmm.getList().size(); i++) {
                    dialog.addItem(PubDef.LzgdZzmm.getStrFromCode(PubDef.LzgdZzmm.getList().get(i)), PubDef.LzgdZzmm.getList().get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                            syztZzmmTv.setText(item.text);
                        }
                    });
                }
                dialog.show();
            }
        });
        // 取得房屋的方式
        syztQdfwfsEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity())
                        .create()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择使用主体取得房屋方式");
                for (int i = 0; i < PubDef.LzgdSyztqdfwfs.getList().size(); i++) {
                    dialog.addItem(PubDef.LzgdSyztqdfwfs.getStrFromCode(PubDef.LzgdSyztqdfwfs.getList().get(i)), PubDef.LzgdSyztqdfwfs.getList().get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                            syztQdfwfsEt.setText(item.text);
                        }
                    });
                }
                dialog.show();
            }
        });

        //手动选择判定结果
        viewResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity())
                        .create()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择");
                for (int i = 0; i < resultSelectList.size(); i++) {
                    dialog.addItem(resultSelectList.get(i).name, resultSelectList.get(i).id, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                            // mResult takes the chosen option's id, 1 to 5, and the row shows its
                            // name. This row is visible only on the mpjg 2 branch or after
                            // setMpjg(false).
                            mResult = item.code;
                            tvResult.setText(item.text);
                        }
                    });
                }
                dialog.show();
            }
        });

    }

    /**
     * Hides every type-dependent section, collapses the three expandable sections and sets their
     * buttons to "展开", then shows what the code needs. Code 0 leaves everything hidden, view_jszt
     * included. Code 1 adds view_fw_zz_cy_gg, view_zt_zz_cy_gg, view_fqqtxx_zz and the same-entity
     * row, plus view_zz_syztxx when isJszt_syzt_sfyz is false. Codes 2 and 3 add view_fw_zz_cy_gg,
     * view_zt_zz_cy_gg and view_fqqtxx_cy_gg, and 4 and 5 add only view_fw_ssny_lsyd. Any other
     * nonzero code shows view_jszt alone.
     */
    private void setJslxView(int type) {
        view_fw_zz_cy_gg.setVisibility(View.GONE);
        view_fw_ssny_lsyd.setVisibility(View.GONE);
        view_zt_zz_cy_gg.setVisibility(View.GONE);
        view_zz_syztxx.setVisibility(View.GONE);
        view_fqqtxx_zz.setVisibility(View.GONE);
        view_fqqtxx_cy_gg.setVisibility(View.GONE);
        view_jszt_syzt_sfyz.setVisibility(View.GONE);
        view_jszt.setVisibility(View.GONE);
        fwqtxxView.setVisibility(View.GONE);
        jsztxxView.setVisibility(View.GONE);
        jsztxxCyGgfwView.setVisibility(View.GONE);
        syztxxView.setVisibility(View.GONE);
        fwqtxxTv.setText("展开");
        syztxxTV.setText("展开");
        jsztxxTv.setText("展开");
        if (type != 0) {
            view_jszt.setVisibility(View.VISIBLE);
        }
        if (type == 1) {
            view_fw_zz_cy_gg.setVisibility(View.VISIBLE);
            view_zt_zz_cy_gg.setVisibility(View.VISIBLE);
            if (isJszt_syzt_sfyz) {
                view_zz_syztxx.setVisibility(View.GONE);
            } else {
                view_zz_syztxx.setVisibility(View.VISIBLE);
            }
            view_fqqtxx_zz.setVisibility(View.VISIBLE);
            view_jszt_syzt_sfyz.setVisibility(View.VISIBLE);
        } else if (type == 2 || type == 3) {
            view_fw_zz_cy_gg.setVisibility(View.VISIBLE);
            view_zt_zz_cy_gg.setVisibility(View.VISIBLE);
            view_fqqtxx_cy_gg.setVisibility(View.VISIBLE);
        } else if (type == 4 || type == 5) {
            view_fw_ssny_lsyd.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns true at the first field that differs from the loaded record, or when the result code
     * differs from the project's. Needs both taskLzgdTb and taskPrj to be non-null. Stored values
     * equal to "null" in any case count as empty. As in save, an ID or phone number that fails
     * validation is not stored, so it counts as no change.
     */
    @Override
    public boolean checkChange() {
        // Fields are checked in a fixed order and the first difference returns true. The type
        // compares codes, so an unchanged label maps back to the stored code.
        if (taskLzgdTb.getJslx() != PubDef.LzgdJslx.getCodeFromStr(jslxTv.getText().toString().trim())) {
            return true;
        } else if (taskLzgdTb.isSfjyfw() != isSfjyfw) {
            return true;
        } else if (!String.valueOf(PubDef.LzgdFwlb.getCodeFromStr(fwlbTv.getText().toString().trim())).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFwlb(), "null", ""))) {
            return true;
        } else if (!wysmEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getWysm(), "null", ""))) {
            return true;
        } else if (!jsztEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt(), "null", ""))) {
            return true;
        } else if (taskLzgdTb.isJszt_syzt_sfyz() != isJszt_syzt_sfyz) {
            return true;
        } else if (!descEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getDesc(), "null", ""))) {
            return true;
        } else if (!TextUtils.isEmpty(newSign) && !newSign.equals(taskLzgdTb.getSign())) {
            return true;
        } else if (!String.valueOf(PubDef.LzgdTdly.getCodeFromStr(tdlyTv.getText().toString().trim())).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getTdly(), "null", ""))) {
            return true;
        } else if (!String.valueOf(PubDef.LzgdJfyy.getCodeFromStr(jfyyTv.getText().toString().trim())).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJfyy(), "null", ""))) {
            return true;
        } else if (!fwjsyjEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFwjsyj(), "null", ""))) {
            return true;
        } else if (!xmjszgbmEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getXmjszgbm(), "null", ""))) {
            return true;
        } else if (!TextUtils.isEmpty(fwjzmjEt.getText().toString().trim()) && StringUtil.getDouble(fwjzmjEt.getText().toString().trim(), 0) != taskLzgdTb.getFwjzmj()) {
            return true;
        } else if (!TextUtils.isEmpty(csEt.getText().toString().trim()) && Integer.parseInt(csEt.getText().toString().trim()) != taskLzgdTb.getCs()) {
            return true;
        } else if (!(PubDef.LzgdJszk.getCodeFromStr(jszkTv.getText().toString().trim())).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszk(), "null", ""))) {
            return true;
        }

        // The shown dates are turned back into stamps and compared with the raw strings loaded in
        // initDatas, and an empty label counts as no change. A ParseException is logged and falls
        // through to the checks below.
        try {
            if (!TextUtils.isEmpty(kgsjTv.getText().toString().trim()) && !TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd").equals(m_kgsj)) {
                return true;
            } else if (!TextUtils.isEmpty(jgsjTv.getText().toString().trim()) && !TimeUtil.dateToStampStr(jgsjTv.getText().toString().trim(), "yyyy-MM-dd").equals(m_jgsj)) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (!(PubDef.LzgdFwsyqk.getCodeFromStr(fwsyqkTv.getText().toString().trim())).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFwsyqk(), "null", ""))) {
            return true;
        } else if (!fwjtytEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFwjtyt(), "null", ""))) {
            return true;
        } else if (taskLzgdTb.isJszt_sfbccm() != isJszt_sfbccm) {
            return true;
        } else if (!jsztSfzhEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_sfzh(), "null", ""))
                && (TextUtils.isEmpty(jsztSfzhEt.getText().toString().trim()) || personIdValidation(jsztSfzhEt.getText().toString().trim()))) {
            return true;
        } else if (!jsztMzEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_mz(), "null", ""))) {
            return true;
        } else if (!jsztZyEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_zy(), "null", ""))) {
            return true;
        } else if (!jsztSjhEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_sjh(), "null", ""))
                && (TextUtils.isEmpty(jsztSjhEt.getText().toString().trim()) || PhoneNumUtil.isMobileNO(jsztSjhEt.getText().toString().trim()))) {
            return true;
        } else if (!(PubDef.LzgdZzmm.getCodeFromStr(jsztZzmmTv.getText().toString().trim())).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_zzmm(), "null", ""))) {
            return true;
        } else if (!(PubDef.LzgdJsztXz.getCodeFromStr(jsztXzEt.getText().toString().trim())).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_xz(), "null", ""))) {
            return true;
        } else if (!jsztTyshxydmEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_tyshxydm(), "null", ""))) {
            return true;
        } else if (!jsztJszjlyEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_jszjly(), "null", ""))) {
            return true;
        } else if (!jsztFrdbEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_frdb(), "null", ""))) {
            return true;
        } else if (!jsztFrdbsfzhEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_frdbsfzh(), "null", ""))
                && (TextUtils.isEmpty(jsztFrdbsfzhEt.getText().toString().trim()) || personIdValidation(jsztFrdbsfzhEt.getText().toString().trim()))) {
            return true;
        } else if (!syztEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt(), "null", ""))) {
            return true;
        } else if (taskLzgdTb.isSyzt_bccm() != isSyzt_bccm) {
            return true;
        } else if (!syztSfzhEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_sfzh(), "null", ""))
                && (TextUtils.isEmpty(syztSfzhEt.getText().toString().trim()) || personIdValidation(syztSfzhEt.getText().toString().trim()))) {
            return true;
        } else if (!syztMzEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_mz(), "null", ""))) {
            return true;
        } else if (!syztZyEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_zy(), "null", ""))) {
            return true;
        } else if (!syztSjhEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_sjh(), "null", ""))
                && (TextUtils.isEmpty(syztSjhEt.getText().toString().trim()) || PhoneNumUtil.isMobileNO(syztSjhEt.getText().toString().trim()))) {
            return true;
        } else if (!(PubDef.LzgdZzmm.getCodeFromStr(syztZzmmTv.getText().toString().trim())).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_zzmm(), "null", ""))) {
            return true;
        } else if (!(PubDef.LzgdSyztqdfwfs.getCodeFromStr(syztQdfwfsEt.getText().toString().trim())).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_qdfwfs(), "null", ""))) {
            return true;
        } else if (!syztJsztGxEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_jszt_gx(), "null", ""))) {
            return true;
        }else{
            // With every field equal, the result code is compared with the project's, using the
            // same 0 fallback as initDatas.
            return mResult != StringUtil.getInt(taskPrj.getResult(), 0);
        }
    }

    /**
     * Reports no change without looking at any field; only checkChange compares the form with the
     * record.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        return false;
    }

    /**
     * Ignores the media passed in; nothing is stored.
     */
    @Override
    public void addAudio(Media media) {

    }

    /**
     * Copies the form into the given record when it is a TaskLzgdTb and does nothing otherwise,
     * returning true in both cases. Labels become codes through PubDef, and text fields are
     * trimmed. Some fields can keep the record's previous value: the signature, area, floor count,
     * start date, and any identity or phone number that fails validation. A date that fails to
     * parse also keeps its previous value.
     */
    @Override
    public boolean save(Gallery gallery) {
        if (gallery instanceof TaskLzgdTb) {
            TaskLzgdTb lzgdTb = (TaskLzgdTb) gallery;
            lzgdTb.setJslx(PubDef.LzgdJslx.getCodeFromStr(jslxTv.getText().toString().trim()));
            lzgdTb.setSfjyfw(isSfjyfw);
            lzgdTb.setFwlb(PubDef.LzgdFwlb.getCodeFromStr(fwlbTv.getText().toString().trim()));
            lzgdTb.setWysm(wysmEt.getText().toString().trim());
            lzgdTb.setJszt(jsztEt.getText().toString().trim());
            lzgdTb.setJszt_syzt_sfyz(isJszt_syzt_sfyz);
            lzgdTb.setDesc(descEt.getText().toString().trim());
            // A null newSign means no signature arrived this session, so the stored one is kept.
            if (newSign != null) {
                lzgdTb.setSign(newSign);
            }
            lzgdTb.setTdly(PubDef.LzgdTdly.getCodeFromStr(tdlyTv.getText().toString()));
            lzgdTb.setJfyy(PubDef.LzgdJfyy.getCodeFromStr(jfyyTv.getText().toString()));
            lzgdTb.setFwjsyj(fwjsyjEt.getText().toString().trim());
            lzgdTb.setXmjszgbm(xmjszgbmEt.getText().toString().trim());

            // An empty area or floor count leaves the stored number as it was. The area is read
            // with StringUtil.getDouble and the floor count is parsed directly as int.
            if (!TextUtils.isEmpty(fwjzmjEt.getText().toString().trim())) {
                lzgdTb.setFwjzmj(StringUtil.getDouble(fwjzmjEt.getText().toString().trim(), 0));
            }
            if (!TextUtils.isEmpty(csEt.getText().toString().trim())) {
                lzgdTb.setCs(Integer.parseInt(csEt.getText().toString().trim()));
            }
            lzgdTb.setJszk(PubDef.LzgdJszk.getCodeFromStr(jszkTv.getText().toString()));
            try {
                if (!TextUtils.isEmpty(kgsjTv.getText().toString().trim())) {
                    lzgdTb.setKgsj(TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd"));
                }
                // An empty completion date is written as an empty string, clearing it, while an
                // empty start date leaves the stored one. A ParseException on the start date also
                // skips the completion date, since both share one try.
                if (!TextUtils.isEmpty(jgsjTv.getText().toString().trim())) {
                    lzgdTb.setJgsj(TimeUtil.dateToStampStr(jgsjTv.getText().toString().trim(), "yyyy-MM-dd"));
                } else {
                    lzgdTb.setJgsj("");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            lzgdTb.setFwsyqk(PubDef.LzgdFwsyqk.getCodeFromStr(fwsyqkTv.getText().toString()));
            lzgdTb.setFwjtyt(fwjtytEt.getText().toString().trim());
            lzgdTb.setJszt_sfbccm(isJszt_sfbccm);
            // ID and phone fields are written only when empty or when they pass validation, so a
            // malformed entry keeps the value already in the record.
            if (TextUtils.isEmpty(jsztSfzhEt.getText().toString().trim()) || personIdValidation(jsztSfzhEt.getText().toString().trim())) {
                lzgdTb.setJszt_sfzh(jsztSfzhEt.getText().toString().trim());
            }
            lzgdTb.setJszt_mz(jsztMzEt.getText().toString().trim());
            lzgdTb.setJszt_zy(jsztZyEt.getText().toString().trim());
            if (TextUtils.isEmpty(jsztSjhEt.getText().toString().trim()) || PhoneNumUtil.isMobileNO(jsztSjhEt.getText().toString().trim())) {
                lzgdTb.setJszt_sjh(jsztSjhEt.getText().toString().trim());
            }
            lzgdTb.setJszt_zzmm(PubDef.LzgdZzmm.getCodeFromStr(jsztZzmmTv.getText().toString()));
            lzgdTb.setJszt_xz(PubDef.LzgdJsztXz.getCodeFromStr(jsztXzEt.getText().toString()));
            lzgdTb.setJszt_tyshxydm(jsztTyshxydmEt.getText().toString().trim());
            lzgdTb.setJszt_jszjly(jsztJszjlyEt.getText().toString().trim());
            lzgdTb.setJszt_frdb(jsztFrdbEt.getText().toString().trim());
            if (TextUtils.isEmpty(jsztFrdbsfzhEt.getText().toString().trim()) || personIdValidation(jsztFrdbsfzhEt.getText().toString().trim())) {
                lzgdTb.setJszt_frdbsfzh(jsztFrdbsfzhEt.getText().toString().trim());
            }
            lzgdTb.setSyzt(syztEt.getText().toString().trim());
            lzgdTb.setSyzt_bccm(isSyzt_bccm);
            if (TextUtils.isEmpty(syztSfzhEt.getText().toString().trim()) || personIdValidation(syztSfzhEt.getText().toString().trim())) {
                lzgdTb.setSyzt_sfzh(syztSfzhEt.getText().toString().trim());
            }
            lzgdTb.setSyzt_mz(syztMzEt.getText().toString().trim());
            lzgdTb.setSyzt_zy(syztZyEt.getText().toString().trim());
            if (TextUtils.isEmpty(syztSjhEt.getText().toString().trim()) || PhoneNumUtil.isMobileNO(syztSjhEt.getText().toString().trim())) {
                lzgdTb.setSyzt_sjh(syztSjhEt.getText().toString().trim());
            }
            lzgdTb.setSyzt_zzmm(PubDef.LzgdZzmm.getCodeFromStr(syztZzmmTv.getText().toString()));
            lzgdTb.setSyzt_qdfwfs(PubDef.LzgdSyztqdfwfs.getCodeFromStr(syztQdfwfsEt.getText().toString()));
            lzgdTb.setSyzt_jszt_gx(syztJsztGxEt.getText().toString().trim());
        }

        return true;
    }


    /**
     * Manual result code: the value loaded in initDatas, or 1 to 5 once picked. save does not
     * write it into the record, so it is read from here.
     */
    public int getResult() {
        return mResult;
    }



    /**
     * Receives the signature produced by SignActivity. It stores the image in newSign, then
     * redraws the preview.
     */
    class SignResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // newSign is set whenever an intent arrives, but the preview is redrawn only while a
            // record is loaded and the image view exists.
            if (intent != null) {
                newSign = intent.getStringExtra("sign");
                if (taskLzgdTb != null) {
                    if (signIv != null) {
                        signIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(newSign), 0, Base64Codec.decode(newSign).length));
                    }
                }
            }
        }
    }

    /**
     * Callback for taps on a sub-record in the list; the adapter's click listener set in initDatas
     * forwards each tap here.
     */
    public interface ClickFzListener {
        public void onClickFz(TaskLzgdTb TaskLzgdTb);
    }

    private ClickFzListener clickFzListener;

    /**
     * May be set before or after initDatas, because the adapter's listener reads this field at tap
     * time.
     */
    public void setClickFzListener(ClickFzListener clickFzListener) {
        this.clickFzListener = clickFzListener;
    }

    /**
     * Call after changing lzgdTbList. It notifies the adapter and recomputes whether the list or
     * the empty placeholder shows; the list must be non-null.
     */
    public void refreshLzgdTbList() {
        if (taskLzgdAdapter != null) {
            taskLzgdAdapter.notifyDataSetChanged();
        }

        if (lzgdTbList.size() > 0) {
            lzgdRecyclerview.setVisibility(View.VISIBLE);
            ll_fz_none.setVisibility(View.GONE);
        } else {
            lzgdRecyclerview.setVisibility(View.GONE);
            ll_fz_none.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true applies the project's sffz through setFz, and false gives the same layout as the mpjg 2
     * branch of initDatas. The true branch needs taskPrj to be set.
     */
    public void setMpjg(boolean result) {
        if (result) {//合格
            boolean isFz = taskPrj.getSffz() == 1? true: false;
            setFz(isFz);
        } else {//不合格
            lzgdFzView.setVisibility(View.GONE);
            view_lzgd_main.setVisibility(View.GONE);
            view_wyjl_qm.setVisibility(View.VISIBLE);
            viewResult.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Mirrors the mpjg 1 branch of initDatas. true shows the list or its placeholder and hides the
     * main form and signature area; false shows the main form and signature area. The result row
     * is hidden either way.
     */
    public void setFz(boolean isFz){
        if (isFz) {
            lzgdFzView.setVisibility(View.VISIBLE);
            view_lzgd_main.setVisibility(View.GONE);
            if (lzgdTbList.size() > 0) {
                lzgdRecyclerview.setVisibility(View.VISIBLE);
                ll_fz_none.setVisibility(View.GONE);
            } else {
                lzgdRecyclerview.setVisibility(View.GONE);
                ll_fz_none.setVisibility(View.VISIBLE);
            }
            view_wyjl_qm.setVisibility(View.GONE);

        } else {
            lzgdFzView.setVisibility(View.GONE);
            view_lzgd_main.setVisibility(View.VISIBLE);
            view_wyjl_qm.setVisibility(View.VISIBLE);
        }
        viewResult.setVisibility(View.GONE);
    }
    /**
     * Stores the callback that the keyboard layout listener calls; null turns the callback off.
     */
    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister keyBoardLister) {
        this.onKeyBoardLister = keyBoardLister;
    }

    /**
     * Replaces the loaded record and reruns initDatas, which rewrites the fields and rebuilds the
     * adapter and result options. A null or non-TaskLzgdTb value is ignored.
     */
    @Override
    public void setOrginGallery(Gallery gallery) {
        if (gallery != null && gallery instanceof TaskLzgdTb) {
            this.taskLzgdTb = (TaskLzgdTb) gallery;
            initDatas();
        }
    }

    /**
     * One option of the result picker. id is the result code and name its label, and isSelect
     * records whether it equalled mResult when the list was built; isSelect is used only to pick
     * the initial label.
     */
    public class SelectBean {
        public int id;
        public String name;
        public boolean isSelect;


        public SelectBean(int id, String name, boolean isSelect) {
            this.id = id;
            this.name = name;
            this.isSelect = isSelect;
        }
    }
}
