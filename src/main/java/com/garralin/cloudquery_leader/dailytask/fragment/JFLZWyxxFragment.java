/*
 * Presents one TaskJflzFw record of a TaskJflzPrj as an editable form, together with an optional
 * list of sub-records and a result picker. onCreateView runs three steps in order. initView binds
 * the widgets and attaches input limits. initDatas chooses layout sections from the project's mpjg
 * and sffz values and fills the widgets by turning stored codes into labels through PubDef
 * lookups. initClick then wires the action-sheet pickers and the yes/no icon pairs. The form's
 * state lives in widget text, icon selection and a few boolean flags: checkChange reads it back
 * into codes and compares it with the record, and save writes it into the Gallery it is handed.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.SignActivity2;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskJflzAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.DateTimePickDialogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ActionSheetDialog;

import app.base64.Base64Codec;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the BaseWithAudioFragment hooks checkChange, save, setOrginGallery and
 * setOnKeyBoardLister. A signature comes back from SignActivity2 as Base64 text, and taps on
 * sub-record rows are passed to a ClickFzListener.
 */
public class JFLZWyxxFragment extends BaseWithAudioFragment {
    private ViewGroup rootView;

    /**
     * view_lzgd_main holds the single-record form. initDatas, setFz and setMpjg swap it with
     * lzgdFzView, the sub-record list; view_bh is hidden in initView.
     */
    private View view_lzgd_main,view_fw_zz_cy_gg,view_fw_ssny_lsyd,view_zt_zz_cy_gg,view_bh,view_zz_syztxx;
    private TextView tvFwbh,tvSjbh;
    private TextView jslxTv,fwlbTv,fwxsTv,tdqdfsTv,cxghqkTv,tdghqkTv,zygdlxTv,ydsxqkTv,myhfhgydsxyyTv,sfczTv,jfyyTv,kgsjTv;//建设类型、房屋用途、房屋类型、土地来源、城乡规划情况、土地规划情况、占用耕地类型、用地手续情况、没有合法合规用地手续原因、出售情况、建房原因、开工时间
    private TextView tv_sf,tv_sfzbccm,jsdwxzTv,yhdzyyTv,lyqkTv,bmmcTv;//个人身份、是否本村村民、建设主体性质、一户多宅原因、利用情况、部门名称
    private TextView tvJbxx,glxxTv,qtTv;
    private ImageView signIv,signIcon;
    private TextView signName;
    private ImageView sfssYesIv,sfssNoIv;
    private ImageView sfyhyzYesIv,sfyhyzNoIv,fysfslYesIv,fysfslNoIv;
    private ImageView sfsjbmymqyqNoIv,sfsjbmymqyqYesIv;
    private ImageView ybcncpdscxgYesIv,ybcncpdscxgNoIv;
    private ImageView sfbxzcfYesIv,sfbxzcfNoIv, sffpxmYesIv,sffpxmNoIv;
    /**
     * save and checkChange read view_fwxx_sffhyhyz's visibility. While it is shown, sffhyhyzzc is
     * written as "2" or "1" from isYhyz; while it is hidden, it is written as "0".
     */
    private View view_fwxx_sffhyhyz,yhdzyyView;
    private View view_fwxs, view_jsdwxz,sfymqyqView,lyqkView,sfyncpxgView,sfcsView,bmmcView,fzQtView,sffpxmView;
    private View view_fwlb,view_jfyy,jsztmcView,zzJsztView,xmmcView,sfView,sfbccmView,dwmcView,grxmView,grsfzhView,view_cgbdqgdmj,view_other_info;
    /**
     * initFwlx sets mark_grxm to "*" only when it reveals the personal-subject rows, and blanks it
     * in every other outcome.
     */
    private TextView mark_grxm,tvJsztLeft;
    private RelativeLayout signView,signP;
    private View qtTilteView,jbxxTileView, glxxTitleView,viewResult,divider_jbxx,divider_glxx,divider_qt;
    private View viewJflzJbxx,qtView,detailGlxx,view_wyjl_qm;
    /**
     * lzgdFzView wraps the sub-record RecyclerView and its empty placeholder ll_fz_none.
     */
    private View lzgdFzView,tdzyxxView,fwqtxxView;
    private TextView tvResult;

    /**
     * This field shares its type's name. In expressions such as TaskJflzFw.getSign() the
     * identifier resolves to this field, while in casts and declarations it names the class. It is
     * the record bound to the form and is replaced by setOrginGallery. initFwlx, checkChange and
     * setFz call it directly, so it must be bound before they run.
     */
    private TaskJflzFw TaskJflzFw;
    /**
     * The project the record belongs to. initDatas reads mpjg, type, sffz, result and area from
     * it. initJslx's default branch and setMpjg(true) read it directly, so those paths need it
     * non-null.
     */
    private TaskJflzPrj taskPrj;
    /**
     * fwmjEt is declared as a TextView and only displays the area text written by initDatas or
     * setMj.
     */
    private TextView fwmjEt,fwzlTv,sjbhTv;
    private EditText descEt,hsjgEt,jsdwmcEt,jsztmcEt,xmmcEt,zyyjjbntmjEt,grsfzhEt,grxmEt;
    private EditText et_cgbdqgdmj;
    private EditText zygdmjEt,zytdmjEt;//占用耕地面积、总占地面积

    /**
     * The selected result code. initDatas loads it from taskPrj.getResult() with 0 as the
     * fallback, and the result sheet overwrites it with the chosen item's code, 1 to 5. getResult
     * and checkChange read it.
     */
    private int mResult;
    /**
     * Rebuilt on every initDatas call. Each SelectBean's isSelect flag is set once from mResult at
     * build time and is not updated when the user picks another item.
     */
    private List<SelectBean> resultSelectList = new ArrayList<>();
    private StringBuffer error = new StringBuffer();

    private TaskJflzAdapter TaskJflzAdapter;
    private RecyclerView lzgdRecyclerview;
    private View ll_fz_none;

    /**
     * Request code passed to startActivityForResult for SignActivity2 and matched again in
     * onActivityResult.
     */
    public final int REQUEST_SIGN = 1;
    /**
     * Shared by every picker. Each click builds a new ActionSheetDialog and stores it here, so the
     * field only refers to the last dialog opened.
     */
    private ActionSheetDialog dialog;
    /**
     * isfpxm, isSfss and isYhyz mirror which icon of their yes/no pair is selected. save writes
     * true as 2 and false as 1, and initDatas sets each flag true only when the stored value is 2
     * (or "2" for sffhyhyzzc).
     */
    private boolean isfpxm = false;
    private boolean isSfss = false;
    private boolean isYhyz = false;
    private boolean isSfjyfw = false;
    private boolean isJszt_syzt_sfyz = false;
    private boolean isJszt_sfbccm = false;
    private boolean isSyzt_bccm = false;
    /**
     * originSign is the record's signature, captured at the end of initDatas; newSign is the
     * Base64 text returned by SignActivity2. checkChange treats the signature as changed only when
     * newSign is non-empty and differs from originSign.
     */
    private String originSign;
    private String newSign;
    /**
     * Static, so a single formatter is shared by all instances of this fragment. initDatas uses it
     * to render the kgsj timestamp as yyyy-MM-dd.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Kept in a field so onDestroyView can detach it from the window's ViewTreeObserver.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    /**
     * The raw kgsj string from the record, parsed as epoch milliseconds. checkChange compares the
     * stamp rebuilt from the shown date against it.
     */
    private String m_kgsj;
    private boolean mIsOnlinePreview;

    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result_JFLZWyxxFragment";

    /**
     * Callback for taps on a row of the sub-record list. initDatas forwards adapter clicks to it,
     * and while it is null those taps are dropped.
     */
    public interface ClickFzListener{
        void onClickFz(TaskJflzFw TaskJflzFw);
    }

    private ClickFzListener clickFzListener;

    public void setClickFzListener(ClickFzListener clickFzListener) {
        this.clickFzListener = clickFzListener;
    }

    /**
     * Leaves taskPrj, the record and lzgdTbList null, so initDatas skips its taskPrj and record
     * blocks.
     */
    public JFLZWyxxFragment() {
    }

    /**
     * Stores the arguments as given, so lzgdTbList is the caller's own list object. The caller
     * adds or removes sub-records in it and then calls refreshLzgdTbList to redraw.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public JFLZWyxxFragment(TaskJflzPrj taskPrj, TaskJflzFw jflzTask, List<com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw> lzgd, boolean isOnlinePreview) {

        this.taskPrj = taskPrj;
        this.TaskJflzFw = jflzTask;
        this.lzgdTbList=lzgd;
        this.mIsOnlinePreview = isOnlinePreview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initDatas writes into, and initClick attaches listeners to, the
        // widgets that initView binds, so initView must run first.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prj_jflz_wyxx, container, false);
        initView();
        initDatas();
        initClick();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes the keyboard listener registered in initView. That listener calls getActivity()
        // on every layout pass, so removing it stops later layout passes from reaching it once the
        // view is destroyed.
        super.onDestroyView();
        if (keyboardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
    }

    /**
     * The sub-records shown in lzgdRecyclerview; this is the same list object the constructor
     * received.
     */
    private List<TaskJflzFw> lzgdTbList;
    //初始化view
    private void initView() {
        // Binds every widget under rootView and installs the input rules. These are two-decimal
        // limits on four area fields, a total-versus-cultivated area warning, length warnings on
        // name fields, ID-number filtering and checking, and keyboard-visibility detection.
        lzgdFzView=rootView.findViewById(R.id.view_lzgd_fz);
        lzgdRecyclerview=lzgdFzView.findViewById(R.id.lzgd_recyclerview);
        // A vertical, non-reversed list, so sub-records appear top to bottom in lzgdTbList order.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lzgdRecyclerview.setLayoutManager(layoutManager);

        ll_fz_none=lzgdFzView.findViewById(R.id.ll_fz_none);
        view_wyjl_qm=rootView.findViewById(R.id.view_wyjl_qm);
        viewResult=rootView.findViewById(R.id.view_result);
        tvResult=rootView.findViewById(R.id.tv_result);

        view_lzgd_main=rootView.findViewById(R.id.view_lzgd_main);
        view_fw_zz_cy_gg=rootView.findViewById(R.id.view_fw_zz_cy_gg);
        view_fw_ssny_lsyd=rootView.findViewById(R.id.view_fw_ssny_lsyd);
        view_zt_zz_cy_gg=rootView.findViewById(R.id.view_zt_zz_cy_gg);
        view_bh=rootView.findViewById(R.id.view_bh);
        // The numbering row is hidden unconditionally, and nothing later in this class shows it
        // again.
        view_bh.setVisibility(View.GONE);
        tvFwbh=rootView.findViewById(R.id.tvFwbh);
        tvSjbh=rootView.findViewById(R.id.tvSjbh);
        jslxTv=rootView.findViewById(R.id.tv_jslx);
        fwmjEt=rootView.findViewById(R.id.et_fwmj);
        fwxsTv=rootView.findViewById(R.id.tv_fwxs);
        fwlbTv=rootView.findViewById(R.id.tv_fwlb);
        tdqdfsTv=rootView.findViewById(R.id.tv_tdqdfs);
        kgsjTv=rootView.findViewById(R.id.tv_kgsj);      // 开工时间
        sfczTv=rootView.findViewById(R.id.tv_sfcz);
        jfyyTv=rootView.findViewById(R.id.tv_jfyy);
       // 建房原因

        sfyhyzYesIv=rootView.findViewById(R.id.iv_fwxx_sfyhyz_yes);   //是否符合一户一宅
        sfyhyzNoIv=rootView.findViewById(R.id.iv_fwxx_sfyhyz_no);
        view_fwxs=rootView.findViewById(R.id.view_fwxs);
        view_fwlb=rootView.findViewById(R.id.view_fwlb);
        view_fwxx_sffhyhyz=rootView.findViewById(R.id.view_sffhyhyz);
        view_jfyy=rootView.findViewById(R.id.view_jfyy);

        sffpxmYesIv=rootView.findViewById(R.id.iv_sffpxm_yes); //是否扶贫项目
        sffpxmNoIv=rootView.findViewById(R.id.iv_sffpxm_no);
        dwmcView=rootView.findViewById(R.id.view_dwmc);
        jsdwmcEt=rootView.findViewById(R.id.et_dwmc);       //建设单位名称
        jsdwxzTv=rootView.findViewById(R.id.tv_jsdwxz);
        sfbccmView=rootView.findViewById(R.id.view_sfbccm);
        tv_sfzbccm=rootView.findViewById(R.id.tv_sfzbccm);         //本村村民
        sfView=rootView.findViewById(R.id.view_sf);
        tv_sf=rootView.findViewById(R.id.tv_sf);;   //身份

        view_jsdwxz=rootView.findViewById(R.id.view_jsdwxz);
        cxghqkTv=rootView.findViewById(R.id.tv_cxghqk);
        tdghqkTv=rootView.findViewById(R.id.tv_tdghqk);// 土地规划情况
        et_cgbdqgdmj=rootView.findViewById(R.id.et_cgbdqgdmj);
        // Keeps at most two digits after the decimal point. For "12.345", dotIndex is 2 and the
        // length is 6, so 6 - 2 - 1 = 3 > 2 and the character at index 5 is deleted, giving
        // "12.34". Editing inside afterTextChanged fires the watcher again, so a pasted longer
        // tail is trimmed one character per pass. Text that starts with "." has dotIndex 0 and is
        // left alone.
        et_cgbdqgdmj.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();
                final int dotIndex = string.indexOf(".");
                if (dotIndex > 0) {
                    final int len = string.length();
                    if (len - dotIndex - 1 > 2) {
                        editable.delete(dotIndex + 3, dotIndex + 4);
                    }
                }
            }
        });
        view_cgbdqgdmj=rootView.findViewById(R.id.view_cgbdqgdmj);
        zytdmjEt=rootView.findViewById(R.id.et_zytdmj);   // 总占地面积
        zygdmjEt=rootView.findViewById(R.id.et_zygdmj);   // 占用耕地面积
        sfssYesIv=rootView.findViewById(R.id.iv_sfss_yes);
        sfssNoIv=rootView.findViewById(R.id.iv_sfss_no);

        descEt=rootView.findViewById(R.id.et_desc1);

        signIv=rootView.findViewById(R.id.sign_img1);
        xmmcView=rootView.findViewById(R.id.view_xmmc);
        jsztmcView=rootView.findViewById(R.id.view_jsztmc);

        zzJsztView=rootView.findViewById(R.id.view_zz_jszt);
        tvJsztLeft=rootView.findViewById(R.id.tv_jszt_left);
        sffpxmView=rootView.findViewById(R.id.view_sffpxm);
        sfymqyqView=rootView.findViewById(R.id.view_sfymqyq);
        bmmcView=rootView.findViewById(R.id.view_bmmc);
        sfyncpxgView=rootView.findViewById(R.id.view_sfyncpxg);
        lyqkView=rootView.findViewById(R.id.view_lyqk);
        sfcsView=rootView.findViewById(R.id.view_sfcs);

        yhdzyyView=rootView.findViewById(R.id.view_yhdzyy);

        grsfzhView=rootView.findViewById(R.id.view_grsfzh);
        mark_grxm=rootView.findViewById(R.id.mark_grxm);
        tvJbxx=rootView.findViewById(R.id.tv_jbxx);
        viewJflzJbxx=(LinearLayout) rootView.findViewById(R.id.view_jflz_jbxx);

        xmmcEt=rootView.findViewById(R.id.et_xmmc);
        jsztmcEt=rootView.findViewById(R.id.et_jsztmc);
        grxmView=rootView.findViewById(R.id.view_grxm);
        grxmEt=rootView.findViewById(R.id.et_grxm);
        grsfzhEt=rootView.findViewById(R.id.et_grsfzh);

        sfsjbmymqyqYesIv=rootView.findViewById(R.id.iv_sfymqyq_yes);
        sfsjbmymqyqNoIv=rootView.findViewById(R.id.iv_sfymqyq_no);
        bmmcTv=rootView.findViewById(R.id.tv_bmmc);
        ybcncpdscxgYesIv=rootView.findViewById(R.id.iv_sfyncpxg_yes);
        ybcncpdscxgNoIv=rootView.findViewById(R.id.iv_sfyncpxg_no);
        lyqkTv=rootView.findViewById(R.id.tv_lyqk);
        glxxTv=rootView.findViewById(R.id.tv_glxx);
        detailGlxx=(LinearLayout) rootView.findViewById(R.id.view_jflz_glxx);

        yhdzyyTv=rootView.findViewById(R.id.tv_yhdzyy);
        zyyjjbntmjEt=rootView.findViewById(R.id.et_zyyjjbntmj);
        // Applies the same two-decimal rule as et_cgbdqgdmj, here to zyyjjbntmjEt.
        zyyjjbntmjEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();
                final int dotIndex = string.indexOf(".");
                if (dotIndex > 0) {
                    final int len = string.length();
                    if (len - dotIndex - 1 > 2) {
                        editable.delete(dotIndex + 3, dotIndex + 4);
                    }
                }
            }
        });
        zygdlxTv=rootView.findViewById(R.id.tv_zygdlx);
        ydsxqkTv=rootView.findViewById(R.id.tv_ydsxqk);
        myhfhgydsxyyTv=rootView.findViewById(R.id.tv_myhfhgydsxyy);
        sfbxzcfYesIv=rootView.findViewById(R.id.iv_sfbxzcf_yes);
        sfbxzcfNoIv=rootView.findViewById(R.id.iv_sfbxzcf_no);
        fysfslYesIv=rootView.findViewById(R.id.iv_fysfsl_yes);
        fysfslNoIv=rootView.findViewById(R.id.iv_fysfsl_no);
        qtTv=rootView.findViewById(R.id.tv_qt);

        fzQtView=rootView.findViewById(R.id.fz2_qt_view);
        fzQtView.setVisibility(View.GONE);
        qtView=rootView.findViewById(R.id.qt_view);
        jbxxTileView = rootView.findViewById(R.id.fz2_jbxx_title_view);
        glxxTitleView = rootView.findViewById(R.id.fz2_glxx_title_view);
        qtTilteView = rootView.findViewById(R.id.fz2_qt_title_view);
        divider_jbxx = rootView.findViewById(R.id.divider_jbxx);
        divider_glxx = rootView.findViewById(R.id.divider_glxx);
        divider_qt = rootView.findViewById(R.id.divider_qt);
        //面积最多保留两位小数
        zytdmjEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();
                final int dotIndex = string.indexOf(".");
                if (dotIndex > 0) {
                    final int len = string.length();
                    if (len - dotIndex - 1 > 2) {
                        editable.delete(dotIndex + 3, dotIndex + 4);
                    }
                }
            }
        });
        // Applies the same two-decimal rule to zygdmjEt, matching zytdmjEt above.
        zygdmjEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();
                final int dotIndex = string.indexOf(".");
                if (dotIndex > 0) {
                    final int len = string.length();
                    if (len - dotIndex - 1 > 2) {
                        editable.delete(dotIndex + 3, dotIndex + 4);
                    }
                }
            }
        });

        // When zytdmjEt loses focus with text in it, warns if its value is below zygdmjEt's, with
        // an empty zygdmjEt counting as 0. For example, 100 against 120 shows the toast, while 120
        // against 100 does not. Only a toast is shown and neither field changes; save applies the
        // same comparison again before writing the areas.
        zytdmjEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    if (zytdmjEt.getText()!=null && !TextUtils.isEmpty(zytdmjEt.getText().toString())){
                        double zydkje = StringUtil.getDouble(zytdmjEt.getText().toString(),0);

                        double zygdmj = 0;
                        if (zygdmjEt.getText()!=null && !TextUtils.isEmpty(zygdmjEt.getText().toString())){
                            zygdmj = StringUtil.getDouble(zygdmjEt.getText().toString(),0);
                        }

                        if (zydkje < zygdmj){
                            ToastUtil.showMsgInCenterLong(getActivity(),"总占地面积要大于占用耕地面积");
                        }
                    }
                }
            }
        });

        // Mirrors the check for zygdmjEt, but it only compares when zytdmjEt also has text. With
        // the total empty, no warning is given.
        zygdmjEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    if (zygdmjEt.getText()!=null && !TextUtils.isEmpty(zygdmjEt.getText().toString())){
                        double zygdmj = StringUtil.getDouble(zygdmjEt.getText().toString(),0);

                        double zydkje = 0;
                        if (zytdmjEt.getText()!=null && !TextUtils.isEmpty(zytdmjEt.getText().toString())){
                            zydkje = StringUtil.getDouble(zytdmjEt.getText().toString(),0);
                            if (zydkje < zygdmj){
                                ToastUtil.showMsgInCenterLong(getActivity(),"总占地面积要大于占用耕地面积");
                            }
                        }
                    }
                }
            }
        });

        // Warns only when the length is exactly 50. This watcher removes no characters and gives
        // no toast at 51 or more.
        grxmEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Editable editableText = editable;
                if(editableText.length() == 50){
                    ToastUtil.showMsgInCenterLong(getActivity(),"个人姓名最多输入50字");
                }
            }
        });

        // Limits keystrokes to digits and X/x. setKeyListener replaces the field's key listener,
        // so other characters cannot be typed.
        grsfzhEt.setKeyListener(DigitsKeyListener.getInstance("1234567890Xx"));

        // On focus loss, a non-empty ID that fails personIdValidation shows a toast. The text
        // stays in the field, and save will then skip writing it.
        grsfzhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b){
                    if (grsfzhEt.getText() != null && !TextUtils.isEmpty(grsfzhEt.getText().toString())){
                        if(!personIdValidation(grsfzhEt.getText().toString())){
                            Toast.makeText(getActivity(),"请输入正确的身份证号码!",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        //限制输入长度
        InputFilter[] filters = {new InputFilter.LengthFilter(18)};
        // setFilters replaces any filters already on grsfzhEt, leaving only this 18-character cap.
        // That is the length of the longer ID form accepted by personIdValidation.
        grsfzhEt.setFilters(filters);

        // Warns when the text reaches exactly 255 characters; xmmcEt and jsztmcEt below follow the
        // same pattern with their own messages.
        jsdwmcEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Editable editableText = editable;
                if(editableText.length() == 255){
                    ToastUtil.showMsgInCenterLong(getActivity(),"单位名称最多输入255字");
                }
            }
        });

        xmmcEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Editable editableText = editable;
                if(editableText.length() == 255){
                    ToastUtil.showMsgInCenterLong(getActivity(),"项目名称最多输入255字");
                }
            }
        });

        jsztmcEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Editable editableText = editable;
                if(editableText.length() == 255){
                    ToastUtil.showMsgInCenterLong(getActivity(),"建设主体名称最多输入255字");
                }
            }
        });

        // Estimates keyboard state on every global layout. The gap between the visible frame's
        // bottom and the root view's height is taken as the keyboard height, and a gap above a
        // third of the screen means the keyboard is shown. For example, a root height of 1920 and
        // r.bottom of 1100 give 820 > 640, so showBaord(true) is called. The assignment inside the
        // call stores the listener so onDestroyView can remove it.
        descEt.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                int hight = screenHeight - r.bottom;
                if(hight > screenHeight/3) {
                    if(onKeyBoardLister != null) {
                        onKeyBoardLister.showBaord(true);
                    }
                }
                else {
                    if(onKeyBoardLister != null)
                        onKeyBoardLister.showBaord(false);
                }
            }
        });

        setEditTextFocusChange();

    }

    //校验身份证号码
    public boolean personIdValidation(String str) {
        // Accepts two shapes. The 18-character form is six digits starting 1-9, a four-digit year
        // beginning 18, 19, 2 or 3, month 01-12, a day from 01 to 31, three digits, and a final
        // digit or X/x. The 15-character form has a two-digit year and two digits before the final
        // character. String.matches requires the whole string to match, only the pattern is
        // tested, and str must not be null.
        String idNum = "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]$)";
        return str.matches(idNum);
    }

    /**
     * Redraws the sub-record list after the caller has changed lzgdTbList. It then shows the list
     * when it has items and the ll_fz_none placeholder when it is empty; lzgdTbList must be
     * non-null.
     */
    public void refreshLzgdTbList(){
        if (TaskJflzAdapter!=null)
        TaskJflzAdapter.notifyDataSetChanged();
        if (lzgdTbList.size()>0){
            lzgdRecyclerview.setVisibility(View.VISIBLE);
            ll_fz_none.setVisibility(View.GONE);
        }else {
            lzgdRecyclerview.setVisibility(View.GONE);
            ll_fz_none.setVisibility(View.VISIBLE);
        }
    }

    //初始化信息
    private void initDatas() {

        // Fills the form from taskPrj and the bound record. setOrginGallery calls it again when
        // rebinding, so each step here overwrites earlier state rather than adding to it.
        if(taskPrj!=null) {
            // mpjg 1 or type "FW" selects the record form. sffz 1 shows the sub-record list and
            // hides both the single form and the sign section; any other sffz shows the single
            // form with its sign section. mpjg 2 hides both forms and shows the result row and
            // qtView, and other mpjg values leave these sections untouched.
            if (taskPrj.getMpjg()==1|| "FW".equals(taskPrj.getType())) {
                if(taskPrj.getSffz() == 1){//分幢
                    lzgdFzView.setVisibility(View.VISIBLE);
                    view_lzgd_main.setVisibility(View.GONE);

                    if (lzgdTbList.size() > 0){
                        lzgdRecyclerview.setVisibility(View.VISIBLE);
                        ll_fz_none.setVisibility(View.GONE);
                    }else {
                        lzgdRecyclerview.setVisibility(View.GONE);
                        ll_fz_none.setVisibility(View.VISIBLE);
                    }
                    view_wyjl_qm.setVisibility(View.GONE);
                }else {
                    lzgdFzView.setVisibility(View.GONE);
                    view_lzgd_main.setVisibility(View.VISIBLE);
                    view_wyjl_qm.setVisibility(View.VISIBLE);
                }

                viewResult.setVisibility(View.GONE);
            }else if (taskPrj.getMpjg()==2){
                lzgdFzView.setVisibility(View.GONE);
                view_lzgd_main.setVisibility(View.GONE);
                view_wyjl_qm.setVisibility(View.VISIBLE);
                viewResult.setVisibility(View.VISIBLE);
                qtView.setVisibility(View.VISIBLE);
            }

            // Each result code from 1 to 5 gets a label, and the loop writes the first label whose
            // id equals mResult. For example, getResult() "3" gives mResult 3, and tvResult shows
            // "已拆除". When mResult is 0 or outside 1-5, nothing matches and tvResult keeps its
            // text.
            mResult = StringUtil.getInt(taskPrj.getResult(), 0);
            resultSelectList.clear();
            resultSelectList.add(new SelectBean(1, "设施农用地", 1 == mResult));
            resultSelectList.add(new SelectBean(2, "临时用地", 2 == mResult));
            resultSelectList.add(new SelectBean(3, "已拆除", 3 == mResult));
            resultSelectList.add(new SelectBean(4, "伪变化", 4 == mResult));
            resultSelectList.add(new SelectBean(5, "其他", 5 == mResult));

            for (SelectBean r : resultSelectList) {
                if (r.isSelect) {
                    tvResult.setText(r.name);
                    break;
                }
            }
        }

        // A new adapter is created on every initDatas call. Row clicks pass the tapped sub-record
        // to clickFzListener.
        TaskJflzAdapter=new TaskJflzAdapter(lzgdTbList,getActivity());
        TaskJflzAdapter.setOnItemClickListener(new TaskJflzAdapter.ItemClickListener() {
            @Override
            public void onItemClick(TaskJflzFw TaskJflzFw) {
                if(clickFzListener != null)
                    clickFzListener.onClickFz(TaskJflzFw);
            }
        });
        lzgdRecyclerview.setAdapter(TaskJflzAdapter);

        // Each coded field is shown by mapping its stored code to a label through the matching
        // PubDef table. Codes stored as strings are read with StringUtil.getInt, with 0 as the
        // fallback.
        if(TaskJflzFw != null) {
            jslxTv.setText(PubDef.JflzJslx.getStrFromCode(TaskJflzFw.getJslx()));
            // The area text is the record's fwmj when above 0, otherwise the project's area when
            // it parses above 0, otherwise blank. "##0.00" always shows two decimals and at least
            // one integer digit, so 12.5 becomes "12.50m²" and 0.5 becomes "0.50m²".
            DecimalFormat df = new DecimalFormat("##0.00");
            fwmjEt.setText("");
            if(TaskJflzFw.getFwmj()>0){
                fwmjEt.setText(df.format(TaskJflzFw.getFwmj())+"m\u00B2");
            }else if (!TextUtils.isEmpty(taskPrj.getArea())){
                double area = StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskPrj.getArea(), "null", ""), 0);
                if (area>0)
                fwmjEt.setText(df.format(area)+"m\u00B2");
            }
            fwlbTv.setText(PubDef.JflzFwlb.getStrFromCode(StringUtil.getInt(TaskJflzFw.getFwlb(), 0)));
            // A stored 2 selects "yes"; every other value, 0 included, selects "no".
            if(2 == TaskJflzFw.getSffpxm())
            {
                isfpxm = true;
                sffpxmYesIv.setSelected(true);
                sffpxmNoIv.setSelected(false);
            }
            else
            {
                isfpxm = false;
                sffpxmYesIv.setSelected(false);
                sffpxmNoIv.setSelected(true);
            }
            tdqdfsTv.setText(PubDef.JflzTdqdfs.getStrFromCode(StringUtil.getInt(TaskJflzFw.getTdqdfs(), 0)));
            sfczTv.setText(PubDef.JflzSfcz.getStrFromCode(StringUtil.getInt(TaskJflzFw.getSfcz(), 0)));
            jsdwmcEt.setText(StringUtil.getStringIgnoreCase(TaskJflzFw.getDwmc(), "null", ""));
            jsdwxzTv.setText(PubDef.LzgdJsztXz.getStrFromCode(StringUtil.getInt(TaskJflzFw.getJszt_xz(), 0)));
            // String.valueOf here and value+"" in checkChange produce the same text, so an
            // unedited area field compares equal.
            zytdmjEt.setText(StringUtil.getStringIgnoreCase(String.valueOf(TaskJflzFw.getQztdmj()), "null", ""));
            zygdmjEt.setText(StringUtil.getStringIgnoreCase(String.valueOf(TaskJflzFw.getZygdmj()), "null", ""));
            cxghqkTv.setText(PubDef.JflzCxghqk.getStrFromCode(StringUtil.getInt(TaskJflzFw.getFhcxghqk(), 0)));
            tdghqkTv.setText(PubDef.JflzZtghqk.getStrFromCode(StringUtil.getInt(TaskJflzFw.getFhtdlyztghqk(), 0)));
            fwxsTv.setText(PubDef.JflzFwxs.getStrFromCode(StringUtil.getInt(TaskJflzFw.getFwxs(), 0)));

            jfyyTv.setText(PubDef.JflzJfyy.getStrFromCode(StringUtil.getInt(TaskJflzFw.getJfyy(), 0)));

            tv_sfzbccm.setText(PubDef.JflzSfbccm.getStrFromCode(TaskJflzFw.getJszt_sfbccm()));
            tv_sf.setText(PubDef.JflzSf.getStrFromCode(StringUtil.getInt(TaskJflzFw.getJszt_zzmm(), 0)));
            et_cgbdqgdmj.setText(StringUtil.getStringIgnoreCase(String.valueOf(TaskJflzFw.getCgbdqfddzjdmj()), "null", "0"));
            descEt.setText(TaskJflzFw.getBcsm());
            // A non-empty signature is Base64-decoded and drawn as a bitmap; a null or empty one
            // shows the placeholder image.
            if (TaskJflzFw.getSign() != null && !TaskJflzFw.getSign().equals("")) {
                byte[] decode = Base64Codec.decode(TaskJflzFw.getSign());
                Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                signIv.setImageBitmap(bitmap);
            }
            else{
                signIv.setImageResource(R.mipmap.sign_view_img);
            }
            if (TaskJflzFw.getSign() != null && !TaskJflzFw.getSign().equals("")) {
                byte[] decode = Base64Codec.decode(TaskJflzFw.getSign());
                Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                signIv.setImageBitmap(bitmap);
            }
            // kgsj holds epoch milliseconds as text and is shown as yyyy-MM-dd through sdf. A
            // non-numeric value throws inside the try; the exception is printed and kgsjTv keeps
            // its previous text. m_kgsj is set even when kgsj is empty.
            String kgsjStr=m_kgsj=TaskJflzFw.getKgsj();      // 开工时间
            try {
                if (!TextUtils.isEmpty(kgsjStr))
                    kgsjTv.setText(TimeUtil.stampToDate(Long.parseLong(m_kgsj),sdf));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(2 == TaskJflzFw.getSfss())
            {
                isSfss = true;
                sfssYesIv.setSelected(true);
                sfssNoIv.setSelected(false);
            }
            else
            {
                isSfss = false;
                sfssYesIv.setSelected(false);
                sfssNoIv.setSelected(true);
            }

            // sffhyhyzzc is compared as a String. "2" selects yes and hides the yhdzyy row, while
            // any other value selects no and shows it. initJslx below may still hide both rows.
            if("2".equals(TaskJflzFw.getSffhyhyzzc()))
            {
                isYhyz = true;
                sfyhyzYesIv.setSelected(true);
                sfyhyzNoIv.setSelected(false);
                yhdzyyView.setVisibility(View.GONE);
            }
            else
            {
                isYhyz = false;
                sfyhyzYesIv.setSelected(false);
                sfyhyzNoIv.setSelected(true);
                yhdzyyView.setVisibility(View.VISIBLE);
            }

            xmmcEt.setText(TaskJflzFw.getXmmc());
            bmmcTv.setText(PubDef.JflzBmmc.getStrFromCode(StringUtil.getInt(TaskJflzFw.getBmmc(), 0)));
            // checkChange compares against this same value+"" text, so an unedited field matches.
            zyyjjbntmjEt.setText(TaskJflzFw.getZyyjjbntmj() + "");
            yhdzyyTv.setText(PubDef.JflzYhdzyy.getStrFromCode(TaskJflzFw.getYhdzyy()));
            zygdlxTv.setText(PubDef.JflzZygdlx.getStrFromCode(TaskJflzFw.getZygdlx()));
            ydsxqkTv.setText(PubDef.JflzYdsx.getStrFromCode(TaskJflzFw.getYdsxqk()));
            myhfhgydsxyyTv.setText(PubDef.JflzMyhfhgydsx.getStrFromCode(TaskJflzFw.getMyhfhgydsxyy()));
            lyqkTv.setText(PubDef.JflzLyqk.getStrFromCode(StringUtil.getInt(TaskJflzFw.getLyqk(), 0)));

            // These four yes/no pairs have no boolean flag, so the icons' selected state is their
            // only record. save maps yes to 2, no to 1 and neither to 0.
            if(TaskJflzFw.getFysfsl() == 2)
            {
                fysfslYesIv.setSelected(true);
                fysfslNoIv.setSelected(false);
            }
            else
            {
                fysfslNoIv.setSelected(true);
                fysfslYesIv.setSelected(false);
            }

            // The bmmc row is shown only when sfsjbmymqyq is yes. For types 2 and 3, initJslx
            // re-reads sfsjbmymqyqYesIv to keep the row in step.
            if(TaskJflzFw.getSfsjbmymqyq() == 2)
            {
                sfsjbmymqyqYesIv.setSelected(true);
                sfsjbmymqyqNoIv.setSelected(false);
                bmmcView.setVisibility(View.VISIBLE);
            }
            else
            {
                sfsjbmymqyqNoIv.setSelected(true);
                sfsjbmymqyqYesIv.setSelected(false);
                bmmcView.setVisibility(View.GONE);
            }

            if(TaskJflzFw.getYbcncpdscxg() == 2)
            {
                ybcncpdscxgYesIv.setSelected(true);
                ybcncpdscxgNoIv.setSelected(false);
            }
            else
            {
                ybcncpdscxgNoIv.setSelected(true);
                ybcncpdscxgYesIv.setSelected(false);
            }

            if(TaskJflzFw.getSfbxzcf() == 2)
            {
                sfbxzcfYesIv.setSelected(true);
                sfbxzcfNoIv.setSelected(false);
            }
            else
            {
                sfbxzcfNoIv.setSelected(true);
                sfbxzcfYesIv.setSelected(false);
            }

            grxmEt.setText(TaskJflzFw.getGrxm());
            grsfzhEt.setText(TaskJflzFw.getGrsfzh());
            jsztmcEt.setText(TaskJflzFw.getJsztmc());

            // Runs after every widget is filled because it reads fwxsTv and sfsjbmymqyqYesIv. For
            // type 1 it calls initFwlx. When fwxs is empty, that call clears xmmc, dwmc, the
            // person fields and the identity labels and sets the record's sffhyhyzzc to "0". When
            // fwxs is the code-2 label, it clears the person fields the same way.
            initJslx(TaskJflzFw.getJslx());

            // Captured last, after any initFwlx effects, so checkChange can tell a fresh signature
            // from the one loaded here.
            this.originSign = TaskJflzFw.getSign();
        }
        // Both detail sections start collapsed whatever the data; tvJbxx and glxxTv expand them.
        viewJflzJbxx.setVisibility(View.GONE);
        detailGlxx.setVisibility(View.GONE);
    }

    //初始化建设类型
    private void initJslx(int jslxCode) {
        // Shows the rows that apply to the construction type code. Codes 1, 2 and 3 each get their
        // own row set, with 2 and 3 differing in lyqk versus sfyncpxg. Any other code gets a
        // reduced form without section titles.
        switch (jslxCode) {
            case 1:  //住宅
                view_fwxs.setVisibility(View.VISIBLE);
                // Case 1 leaves xmmcView, dwmcView and the person rows to initFwlx, which decides
                // them from fwxsTv's current text.
                initFwlx(fwxsTv.getText().toString());
                view_jfyy.setVisibility(View.VISIBLE);
                sfcsView.setVisibility(View.VISIBLE);

                view_fwlb.setVisibility(View.GONE);
                jsztmcView.setVisibility(View.GONE);
                view_jsdwxz.setVisibility(View.GONE);
                sffpxmView.setVisibility(View.GONE);
                sfymqyqView.setVisibility(View.GONE);
                bmmcView.setVisibility(View.GONE);
                lyqkView.setVisibility(View.GONE);
                sfyncpxgView.setVisibility(View.GONE);
                view_cgbdqgdmj.setVisibility(View.VISIBLE);
                jbxxTileView.setVisibility(View.VISIBLE);
                glxxTitleView.setVisibility(View.VISIBLE);
                qtTilteView.setVisibility(View.VISIBLE);
                qtView.setVisibility(View.VISIBLE);
                divider_jbxx.setVisibility(View.VISIBLE);
                divider_glxx.setVisibility(View.VISIBLE);
                divider_qt.setVisibility(View.VISIBLE);

                // Each of the three numbered cases replaces this click listener with one that
                // lists JflzMyhfhgydsx.getList(n) for its own code. The picker therefore offers
                // the reasons for the current type, and the default case leaves any earlier
                // listener in place.
                myhfhgydsxyyTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                        dialog.setTitle("选择没有合法合规用地手续原因");
                        for (int i = 0; i < PubDef.JflzMyhfhgydsx.getList(1).size(); i++) {
                            dialog.addItem(PubDef.JflzMyhfhgydsx.getStrFromCode(PubDef.JflzMyhfhgydsx.getList(1).get(i)), PubDef.JflzMyhfhgydsx.getList(1).get(i),ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.ItemClickListener() {
                                        @Override
                                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                                            myhfhgydsxyyTv.setText(item.text);
                                        }
                                    }

                            );
                        }
                        dialog.show();
                    }
                });

                break;
            case 2:  //公共服务
                xmmcView.setVisibility(View.VISIBLE);
                view_fwlb.setVisibility(View.VISIBLE);
                jsztmcView.setVisibility(View.VISIBLE);
                view_jsdwxz.setVisibility(View.VISIBLE);
                sffpxmView.setVisibility(View.VISIBLE);
                sfymqyqView.setVisibility(View.VISIBLE);
                // The bmmc row follows the sfsjbmymqyq yes icon rather than being forced, so a
                // loaded yes keeps the department row visible.
                if(sfsjbmymqyqYesIv.isSelected())
                    bmmcView.setVisibility(View.VISIBLE);
                else
                    bmmcView.setVisibility(View.GONE);
                lyqkView.setVisibility(View.VISIBLE);


                view_fwxs.setVisibility(View.GONE);
                zzJsztView.setVisibility(View.GONE);
                view_jfyy.setVisibility(View.GONE);
                sfcsView.setVisibility(View.GONE);
                sfyncpxgView.setVisibility(View.GONE);
                grsfzhView.setVisibility(View.GONE);
                view_fwxx_sffhyhyz.setVisibility(View.GONE);
                yhdzyyView.setVisibility(View.GONE);

                view_cgbdqgdmj.setVisibility(View.GONE);
                jbxxTileView.setVisibility(View.VISIBLE);
                glxxTitleView.setVisibility(View.VISIBLE);
                qtTilteView.setVisibility(View.VISIBLE);
                qtView.setVisibility(View.VISIBLE);
                divider_jbxx.setVisibility(View.VISIBLE);
                divider_glxx.setVisibility(View.VISIBLE);
                divider_qt.setVisibility(View.VISIBLE);

                myhfhgydsxyyTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                        dialog.setTitle("选择没有合法合规用地手续原因");
                        for (int i = 0; i < PubDef.JflzMyhfhgydsx.getList(2).size(); i++) {
                            dialog.addItem(PubDef.JflzMyhfhgydsx.getStrFromCode(PubDef.JflzMyhfhgydsx.getList(2).get(i)), PubDef.JflzMyhfhgydsx.getList(2).get(i),ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.ItemClickListener() {
                                        @Override
                                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                                            myhfhgydsxyyTv.setText(item.text);
                                        }
                                    }

                            );
                        }
                        dialog.show();
                    }
                });

                break;
            case 3:  //产业用房
                xmmcView.setVisibility(View.VISIBLE);
                view_fwlb.setVisibility(View.VISIBLE);
                jsztmcView.setVisibility(View.VISIBLE);
                view_jsdwxz.setVisibility(View.VISIBLE);
                sffpxmView.setVisibility(View.VISIBLE);
                sfymqyqView.setVisibility(View.VISIBLE);
                if(sfsjbmymqyqYesIv.isSelected())
                    bmmcView.setVisibility(View.VISIBLE);
                else
                    bmmcView.setVisibility(View.GONE);
                // Case 3 differs from case 2 only in showing sfyncpxgView and hiding lyqkView.
                sfyncpxgView.setVisibility(View.VISIBLE);


                view_fwxs.setVisibility(View.GONE);
                zzJsztView.setVisibility(View.GONE);
                view_jfyy.setVisibility(View.GONE);
                sfcsView.setVisibility(View.GONE);
                lyqkView.setVisibility(View.GONE);
                grsfzhView.setVisibility(View.GONE);
                view_fwxx_sffhyhyz.setVisibility(View.GONE);
                yhdzyyView.setVisibility(View.GONE);

                view_cgbdqgdmj.setVisibility(View.GONE);
                jbxxTileView.setVisibility(View.VISIBLE);
                glxxTitleView.setVisibility(View.VISIBLE);
                qtTilteView.setVisibility(View.VISIBLE);
                qtView.setVisibility(View.VISIBLE);
                divider_jbxx.setVisibility(View.VISIBLE);
                divider_glxx.setVisibility(View.VISIBLE);
                divider_qt.setVisibility(View.VISIBLE);

                myhfhgydsxyyTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                        dialog.setTitle("选择没有合法合规用地手续原因");
                        for (int i = 0; i < PubDef.JflzMyhfhgydsx.getList(3).size(); i++) {
                            dialog.addItem(PubDef.JflzMyhfhgydsx.getStrFromCode(PubDef.JflzMyhfhgydsx.getList(3).get(i)), PubDef.JflzMyhfhgydsx.getList(3).get(i),ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.ItemClickListener() {
                                        @Override
                                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                                            myhfhgydsxyyTv.setText(item.text);
                                        }
                                    }

                            );
                        }
                        dialog.show();
                    }
                });
                break;
            // Codes outside 1-3, including 0, hide the section titles and dividers. qtView shows
            // only for mpjg 2, which requires taskPrj to be non-null here.
            default:
                view_fwxs.setVisibility(View.VISIBLE);
                view_jfyy.setVisibility(View.VISIBLE);
                view_fwlb.setVisibility(View.GONE);
                view_fwxx_sffhyhyz.setVisibility(View.GONE);
                view_jsdwxz.setVisibility(View.GONE);

                jbxxTileView.setVisibility(View.GONE);
                glxxTitleView.setVisibility(View.GONE);
                qtTilteView.setVisibility(View.GONE);
                divider_jbxx.setVisibility(View.GONE);
                divider_glxx.setVisibility(View.GONE);
                divider_qt.setVisibility(View.GONE);
                if (taskPrj.getMpjg() == 2){
                    qtView.setVisibility(View.VISIBLE);
                }else {
                    qtView.setVisibility(View.GONE);
                }
                break;
        }
    }

    //初始化房屋类型
    private void initFwlx(String fwxxStr) {
        // Branches on jslxTv's label mapped back to a code, not on the record. For code 1, an
        // empty fwxs hides and clears all subject rows and returns. Any fwxs label other than the
        // code-2 label shows the person rows, marks grxm with "*", clears xmmc and dwmc, and
        // returns early, keeping the person values. The code-2 label instead shows xmmc and dwmc
        // and falls through to the shared clearing at the end.
        if (jslxTv.getText() != null && PubDef.JflzJslx.getCodeFromStr(jslxTv.getText().toString().trim()) == 1) //住宅
        {
            if (TextUtils.isEmpty(fwxxStr)) {
                zzJsztView.setVisibility(View.GONE);
                xmmcView.setVisibility(View.GONE);
                dwmcView.setVisibility(View.GONE);
                grsfzhView.setVisibility(View.GONE);
                grxmView.setVisibility(View.GONE);
                mark_grxm.setText("");
                sfView.setVisibility(View.GONE);
                sfbccmView.setVisibility(View.GONE);
                view_fwxx_sffhyhyz.setVisibility(View.GONE);
                yhdzyyView.setVisibility(View.GONE);
                xmmcEt.setText("");
                jsdwmcEt.setText("");
                mark_grxm.setText("");
                grsfzhEt.setText("");
                grxmEt.setText("");
                tv_sf.setText("");
                tv_sfzbccm.setText("");
                TaskJflzFw.setSffhyhyzzc("0");
                yhdzyyView.setVisibility(View.GONE);
                return;
            }
            zzJsztView.setVisibility(View.VISIBLE);

            if (!PubDef.JflzFwxs.getStrFromCode(2).equals(fwxxStr))
            {
                tvJsztLeft.setVisibility(View.VISIBLE);
                xmmcView.setVisibility(View.GONE);
                dwmcView.setVisibility(View.GONE);
                xmmcEt.setText("");
                jsdwmcEt.setText("");
                grsfzhView.setVisibility(View.VISIBLE);
                grxmView.setVisibility(View.VISIBLE);
                mark_grxm.setText("*");
                sfView.setVisibility(View.VISIBLE);//身份
                sfbccmView.setVisibility(View.VISIBLE);//本村村民
                view_fwxx_sffhyhyz.setVisibility(View.VISIBLE);
                yhdzyyView.setVisibility(View.VISIBLE);
                return;
            } else {
                tvJsztLeft.setVisibility(View.GONE);
                xmmcView.setVisibility(View.VISIBLE);
                dwmcView.setVisibility(View.VISIBLE);//单位名称
                grsfzhView.setVisibility(View.GONE);
                grxmView.setVisibility(View.GONE);
                sfView.setVisibility(View.GONE);//身份
                sfbccmView.setVisibility(View.GONE);
                view_fwxx_sffhyhyz.setVisibility(View.GONE);
            }
        } else {
            // For types other than 1, all subject rows are hidden and dwmc is cleared before the
            // shared clearing below.
            zzJsztView.setVisibility(View.GONE);
            dwmcView.setVisibility(View.GONE);//单位名称
            grsfzhView.setVisibility(View.GONE);
            grxmView.setVisibility(View.GONE);
            sfView.setVisibility(View.GONE);//身份
            sfbccmView.setVisibility(View.GONE);
            view_fwxx_sffhyhyz.setVisibility(View.GONE);
            yhdzyyView.setVisibility(View.GONE);
            jsdwmcEt.setText("");

        }
        // Reached for the code-2 label and for non-1 types. The person fields and identity labels
        // are blanked, and the bound record's sffhyhyzzc is set to "0", matching what save writes
        // while view_fwxx_sffhyhyz is hidden. The record must be non-null here.
        mark_grxm.setText("");
        grsfzhEt.setText("");
        grxmEt.setText("");
        tv_sf.setText("");
        tv_sfzbccm.setText("");
        TaskJflzFw.setSffhyhyzzc("0");
        yhdzyyView.setVisibility(View.GONE);
    }

    /**
     * Attaches every tap handler. Most pickers build a fresh ActionSheetDialog from a PubDef list
     * and write the chosen label into their TextView; save and checkChange later map that label
     * back to a code.
     */
    private void initClick(){
        //签名
        signIv.setOnClickListener(new View.OnClickListener() {
            // The signature screen's result comes back through onActivityResult under
            // REQUEST_SIGN.
            @Override
            public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SignActivity2.class);
                    startActivityForResult(intent, REQUEST_SIGN);

            }
        });

        //建设类型单击事件
        jslxTv.setOnClickListener(new View.OnClickListener() {
            // Only the first three entries of JflzJslx.getList() are offered. On a choice, the
            // label is set, initJslx rebuilds the rows for the new code, and clearData then blanks
            // the fields. initFwlx inside initJslx therefore sees the fwxs label from before the
            // reset, and the visibility it sets stays until fwxs is picked again.
            @Override
            public void onClick(View view) {
                    dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择建设类型");
                    for (int i = 0; i < PubDef.JflzJslx.getList().size(); i++) {
                        if (i < 3)//只显示前三项
                            dialog.addItem(PubDef.JflzJslx.getStrFromCode(PubDef.JflzJslx.getList().get(i)), PubDef.JflzJslx.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.ItemClickListener() {
                                        @Override
                                        public void onItemClick(ActionSheetDialog.SheetItem item) {
                                            jslxTv.setText(item.text);
                                            initJslx(item.code);
                                            clearData();
                                        }
                                    }

                            );
                    }
                    dialog.show();
            }
        });

        //房屋用途单击事件
        fwlbTv.setOnClickListener(new View.OnClickListener() {
            // Offers fwlb only for types 3 and 2, found by comparing jslxTv's label. For any other
            // type it returns before show, so the created dialog is never displayed.
            @Override
            public void onClick(View view) {
                    dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);

                    dialog.setTitle("选择房屋用途");

                    List<Integer> listType = null;
                    if (jslxTv.getText().toString().equals(PubDef.JflzJslx.getStrFromCode(3))) {  //产业用房
                        listType = PubDef.JflzFwlb.getChanYeList();
                    } else if (jslxTv.getText().toString().equals(PubDef.JflzJslx.getStrFromCode(2))) {   //公共服务
                        listType = PubDef.JflzFwlb.getGgfwList();
                    }
                    if (listType == null)
                        return;
                    for (int i = 0; i < listType.size(); i++) {
                        dialog.addItem(PubDef.JflzFwlb.getStrFromCode(listType.get(i)), listType.get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        fwlbTv.setText(item.text);
                                    }
                                }

                        );
                    }
                    dialog.show();
            }
        });

        // Each yes/no pair that has a flag sets the flag and swaps the icons; save turns the flag
        // into 2 or 1.
        sffpxmYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isfpxm = true;
                sffpxmYesIv.setSelected(true);
                sffpxmNoIv.setSelected(false);


            }
        });

        sffpxmNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isfpxm = false;
                sffpxmYesIv.setSelected(false);
                sffpxmNoIv.setSelected(true);


            }
        });

        //土地来源单击事件
        tdqdfsTv.setOnClickListener(new View.OnClickListener() {
            // Uses the same label-driven choice as fwlb, with a list for each of types 1, 3 and 2.
            // Without a list, no dialog appears.
            @Override
            public void onClick(View view) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择土地来源");
                List<Integer> listType = null;
                if (PubDef.JflzJslx.getStrFromCode(1).equals(jslxTv.getText().toString())) {  //住宅
                    listType = PubDef.JflzTdqdfs.getZhuZhaiList();
                } else if (PubDef.JflzJslx.getStrFromCode(3).equals(jslxTv.getText().toString())) {  //产业用地
                    listType = PubDef.JflzTdqdfs.getChanYeList();
                } else if (PubDef.JflzJslx.getStrFromCode(2).equals(jslxTv.getText().toString())) {  //公共服务
                    listType = PubDef.JflzTdqdfs.getGgfwList();
                }
                if (listType == null)
                    return;
                for (int i = 0; i < listType.size(); i++) {

                    dialog.addItem(PubDef.JflzTdqdfs.getStrFromCode(listType.get(i)), listType.get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    tdqdfsTv.setText(item.text);
                                }
                            }

                    );
                }
                dialog.show();
            }
        });

        //开工时间点击事件
        kgsjTv.setOnClickListener(new View.OnClickListener() {
            // Opens the date picker seeded with the current time and passes kgsjTv as the view it
            // writes into. save and checkChange parse that text as yyyy-MM-dd.
            @Override
            public void onClick(View v) {
                    DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(), TimeUtil.stampToDate(System.currentTimeMillis()));
                    dateTimePicKDialog.dateTimePicKDialog(kgsjTv, System.currentTimeMillis());
            }
        });

        //出售情况点击事件
        sfczTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择出售情况");

                    for (int i = 0; i < PubDef.JflzSfcz.getList().size(); i++) {
                        dialog.addItem(PubDef.JflzSfcz.getStrFromCode(PubDef.JflzSfcz.getList().get(i)), PubDef.JflzSfcz.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        sfczTv.setText(item.text);
                                    }
                                }
                        );
                    }
                    dialog.show();
            }
        });

        //建房原因点击事件
        jfyyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择建房原因");

                    for (int i = 0; i < PubDef.JflzJfyy.getList().size(); i++) {
                        dialog.addItem(PubDef.JflzJfyy.getStrFromCode(PubDef.JflzJfyy.getList().get(i)), PubDef.JflzJfyy.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        jfyyTv.setText(item.text);
                                    }
                                }
                        );
                    }
                    dialog.show();
            }
        });

        //房屋类型单击事件
        fwxsTv.setOnClickListener(new View.OnClickListener() {
            // Re-runs initFwlx after each choice, so picking fwxs can show, hide and clear the
            // subject rows as described there.
            @Override
            public void onClick(View view) {
                    dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择房屋类型");

                    for (int i = 0; i < PubDef.JflzFwxs.getList().size(); i++) {
                        dialog.addItem(PubDef.JflzFwxs.getStrFromCode(PubDef.JflzFwxs.getList().get(i)), PubDef.JflzFwxs.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        fwxsTv.setText(item.text);
                                            initFwlx(fwxsTv.getText().toString());
                                    }
                                }
                        );
                    }
                    dialog.show();
            }
        });

        //是否符合一户一宅政策

        sfyhyzYesIv.setOnClickListener(new View.OnClickListener() {
            // Yes hides the yhdzyy row and no shows it, keeping isYhyz in step for save and
            // checkChange.
            @Override
            public void onClick(View view) {
                isYhyz = true;
                sfyhyzYesIv.setSelected(true);
                sfyhyzNoIv.setSelected(false);
                yhdzyyView.setVisibility(View.GONE);
            }
        });

        sfyhyzNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isYhyz = false;
                sfyhyzYesIv.setSelected(false);
                sfyhyzNoIv.setSelected(true);
                yhdzyyView.setVisibility(View.VISIBLE);
            }
        });

        //个人身份点击事件
        tv_sf.setOnClickListener(new View.OnClickListener() {
            // The tv_sf and tv_sfzbccm pickers offer their full PubDef lists regardless of type.
            @Override
            public void onClick(View v) {
                    dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择个人身份");
                    for (int i = 0; i < PubDef.JflzSf.getList().size(); i++) {
                        dialog.addItem(PubDef.JflzSf.getStrFromCode(PubDef.JflzSf.getList().get(i)), PubDef.JflzSf.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        tv_sf.setText(item.text);
                                    }
                                }
                        );
                    }
                    dialog.show();
            }
        });

        //是否本村村民点击事件
        tv_sfzbccm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择是否本村村民");
                    for (int i = 0; i < PubDef.JflzSfbccm.getList().size(); i++) {
                        dialog.addItem(PubDef.JflzSfbccm.getStrFromCode(PubDef.JflzSfbccm.getList().get(i)), PubDef.JflzSfbccm.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        tv_sfzbccm.setText(item.text);
                                    }
                                }
                        );
                    }
                    dialog.show();
            }
        });

        //建设主体性质点击事件
        jsdwxzTv.setOnClickListener(new View.OnClickListener() {
            // Offers lists for types 3 and 2 only, read from jslxTv's label; other types return
            // without showing the dialog.
            @Override
            public void onClick(View view) {

                    dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择建设主体性质");

                    List<Integer> listType = null;
                    if (PubDef.JflzJslx.getStrFromCode(3).equals(jslxTv.getText().toString())) {  //产业用房
                        listType = PubDef.LzgdJsztXz.getChanYeList();
                    } else if (PubDef.JflzJslx.getStrFromCode(2).equals(jslxTv.getText().toString())) {  //公共服务
                        listType = PubDef.LzgdJsztXz.getGgfwList();
                    }
                    if (listType == null)
                        return;
                    for (int i = 0; i < listType.size(); i++) {
                        dialog.addItem(PubDef.LzgdJsztXz.getStrFromCode(listType.get(i)), listType.get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {

                                        jsdwxzTv.setText(item.text);

                                    }
                                }

                        );
                    }

                    dialog.show();
            }
        });

        //城乡规划情况点击事件
        cxghqkTv.setOnClickListener(new View.OnClickListener() {
            // The cxghqk and tdghqk pickers also offer their full lists regardless of type.
            @Override
            public void onClick(View view) {
                    dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择是否符合城乡(村庄)规划");

                    for (int i = 0; i < PubDef.JflzCxghqk.getList().size(); i++) {
                        dialog.addItem(PubDef.JflzCxghqk.getStrFromCode(PubDef.JflzCxghqk.getList().get(i)), PubDef.JflzCxghqk.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {

                                        cxghqkTv.setText(item.text);

                                    }
                                }
                        );
                    }
                    dialog.show();
            }
        });

        //土地规划情况点击事件
        tdghqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择是否符合土地利用总体规划");
                    for (int i = 0; i < PubDef.JflzZtghqk.getList().size(); i++) {
                        dialog.addItem(PubDef.JflzZtghqk.getStrFromCode(PubDef.JflzZtghqk.getList().get(i)), PubDef.JflzZtghqk.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {

                                        tdghqkTv.setText(item.text);

                                    }
                                }
                        );
                    }
                    dialog.show();
            }
        });

        // Follows the same flag-and-icons pattern, for sfss.
        sfssYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSfss = true;
                sfssYesIv.setSelected(true);
                sfssNoIv.setSelected(false);
            }
        });
        sfssNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSfss = false;
                sfssYesIv.setSelected(false);
                sfssNoIv.setSelected(true);
            }
        });

        // Lists the five result options. Choosing one stores its code in mResult, which getResult
        // exposes and checkChange compares with the project's saved result.
        viewResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择");
                for (int i = 0; i < resultSelectList.size(); i++) {
                    dialog.addItem(resultSelectList.get(i).name, resultSelectList.get(i).id, ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    mResult = item.code;
                                    tvResult.setText(item.text);
                                }
                            }
                    );
                }
                dialog.show();
            }
        });

        // Yes reveals the bmmc row and no hides it. bmmcTv keeps its text either way, and save
        // still writes its code.
        sfsjbmymqyqYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sfsjbmymqyqYesIv.setSelected(true);
                sfsjbmymqyqNoIv.setSelected(false);
                bmmcView.setVisibility(View.VISIBLE);
            }
        });

        sfsjbmymqyqNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sfsjbmymqyqYesIv.setSelected(false);
                sfsjbmymqyqNoIv.setSelected(true);
                bmmcView.setVisibility(View.GONE);
            }
        });

        // The ybcncpdscxg, sfbxzcf and fysfsl pairs only swap icon selection; save and checkChange
        // read the icons directly.
        ybcncpdscxgYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ybcncpdscxgYesIv.setSelected(true);
                ybcncpdscxgNoIv.setSelected(false);
            }
        });

        ybcncpdscxgNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ybcncpdscxgYesIv.setSelected(false);
                ybcncpdscxgNoIv.setSelected(true);
            }
        });

        //利用情况点击事件
        lyqkTv.setOnClickListener(new View.OnClickListener() {
            // The lyqk, yhdzyy, zygdlx, ydsxqk and bmmc pickers read their PubDef table's list
            // field rather than getList().
            @Override
            public void onClick(View view) {
                    dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择利用情况");
                    for (int i = 0; i < PubDef.JflzLyqk.list.size(); i++) {
                        dialog.addItem(PubDef.JflzLyqk.getStrFromCode(PubDef.JflzLyqk.list.get(i)), PubDef.JflzLyqk.list.get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {

                                        lyqkTv.setText(item.text);

                                    }
                                }
                        );
                    }
                    dialog.show();
            }
        });

        //一户多宅原因点击事件
        yhdzyyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择一户多宅原因");

                    for (int i = 0; i < PubDef.JflzYhdzyy.list.size(); i++) {
                        dialog.addItem(PubDef.JflzYhdzyy.getStrFromCode(PubDef.JflzYhdzyy.list.get(i)), PubDef.JflzYhdzyy.list.get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        yhdzyyTv.setText(item.text);
                                    }
                                }
                        );
                    }
                    dialog.show();
            }
        });

        //占用耕地类型点击事件
        zygdlxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择占用耕地的类型");

                    for (int i = 0; i < PubDef.JflzZygdlx.list.size(); i++) {
                        dialog.addItem(PubDef.JflzZygdlx.getStrFromCode(PubDef.JflzZygdlx.list.get(i)), PubDef.JflzZygdlx.list.get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        zygdlxTv.setText(item.text);
                                    }
                                }
                        );
                    }
                    dialog.show();
            }
        });

        //用地手续情况点击事件
        ydsxqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择用地手续情况");
                    for (int i = 0; i < PubDef.JflzYdsx.list.size(); i++) {
                        dialog.addItem(PubDef.JflzYdsx.getStrFromCode(PubDef.JflzYdsx.list.get(i)), PubDef.JflzYdsx.list.get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        ydsxqkTv.setText(item.text);
                                    }
                                }
                        );
                    }
                    dialog.show();
            }
        });

        sfbxzcfYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sfbxzcfYesIv.setSelected(true);
                sfbxzcfNoIv.setSelected(false);
            }
        });

        sfbxzcfNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sfbxzcfYesIv.setSelected(false);
                sfbxzcfNoIv.setSelected(true);
            }
        });

        fysfslYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fysfslYesIv.setSelected(true);
                fysfslNoIv.setSelected(false);
            }
        });

        fysfslNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fysfslYesIv.setSelected(false);
                fysfslNoIv.setSelected(true);
            }
        });

        // Expanding re-runs initFwlx, which in the code-2 and non-1 cases blanks the person fields
        // again and sets sffhyhyzzc to "0". Collapsing changes nothing else.
        tvJbxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewJflzJbxx.getVisibility() == View.VISIBLE) {
                    viewJflzJbxx.setVisibility(View.GONE);
                    tvJbxx.setText("展开");
                } else {
                    viewJflzJbxx.setVisibility(View.VISIBLE);
                    initFwlx(fwxsTv.getText().toString());
                    tvJbxx.setText("收起");
                }
            }
        });

        glxxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailGlxx.getVisibility() == View.VISIBLE) {
                    detailGlxx.setVisibility(View.GONE);
                    glxxTv.setText("展开");
                } else {
                    detailGlxx.setVisibility(View.VISIBLE);
                    glxxTv.setText("收起");
                }
            }
        });

        qtTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qtView.getVisibility() == View.VISIBLE) {
                    qtView.setVisibility(View.GONE);
                    qtTv.setText("展开");
                } else {
                    qtView.setVisibility(View.VISIBLE);
                    qtTv.setText("收起");
                }
            }
        });

        bmmcTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择部门名称");

                    for (int i = 0; i < PubDef.JflzBmmc.list.size(); i++) {
                        dialog.addItem(PubDef.JflzBmmc.getStrFromCode(PubDef.JflzBmmc.list.get(i)), PubDef.JflzBmmc.list.get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {

                                        bmmcTv.setText(item.text);

                                    }
                                }
                        );
                    }
                    dialog.show();
            }
        });
    }

    private void setEditTextFocusChange(){

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The signature arrives Base64-encoded in the "sign" extra.
        // newSign is kept even when no record is bound, and save applies it later.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SIGN && null != data) {

            newSign = data.getStringExtra("sign");
            if (null != TaskJflzFw) {
                TaskJflzFw.setSign(newSign);

                // signIv is null if the result arrives before onCreateView has bound the views;
                // the record still receives the new signature.
                if(signIv != null) {
                    byte[] decode = Base64Codec.decode(newSign);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    signIv.setImageBitmap(bitmap);
                }

            }
        }
    }

    /**
     * Resets the fields that depend on the construction type after a new type is picked. jslxTv,
     * mResult and the row visibility are left as they are, apart from hiding bmmcView, and
     * tv_sfzbccm is set to the code-1 label rather than blanked. Only the signature image is
     * reset: newSign and the record's sign are kept, so save still writes a signature taken
     * earlier.
     */
    private void clearData(){
        fwlbTv.setText("");
        isfpxm = false;
        sffpxmYesIv.setSelected(false);
        sffpxmNoIv.setSelected(true);
        tdqdfsTv.setText("");
        sfczTv.setText("");
        jsdwmcEt.setText("");
        jsdwxzTv.setText("");

        zytdmjEt.setText("");
        zygdmjEt.setText("");
        cxghqkTv.setText("");
        tdghqkTv.setText("");
        fwxsTv.setText("");
        sfyhyzYesIv.setSelected(false);
        sfyhyzNoIv.setSelected(true);
        jfyyTv.setText("");

        tv_sfzbccm.setText(PubDef.JflzSfbccm.getStrFromCode(1));
        tv_sf.setText("");

        et_cgbdqgdmj.setText("");

        descEt.setText("");
        signIv.setImageResource(R.mipmap.sign_view_img);
        kgsjTv.setText("");
        isSfss = false;
        sfssYesIv.setSelected(false);
        sfssNoIv.setSelected(true);
        isYhyz = false;
        sfyhyzYesIv.setSelected(false);
        sfyhyzNoIv.setSelected(true);
        xmmcEt.setText("");
        bmmcTv.setText("");
        zyyjjbntmjEt.setText("");
        yhdzyyTv.setText("");
        zygdlxTv.setText("");
        ydsxqkTv.setText("");
        myhfhgydsxyyTv.setText("");
        lyqkTv.setText("");
        fysfslNoIv.setSelected(true);
        fysfslYesIv.setSelected(false);
        sfsjbmymqyqNoIv.setSelected(true);
        sfsjbmymqyqYesIv.setSelected(false);
        bmmcView.setVisibility(View.GONE);
        ybcncpdscxgNoIv.setSelected(true);
        ybcncpdscxgYesIv.setSelected(false);
        sfbxzcfNoIv.setSelected(true);
        sfbxzcfYesIv.setSelected(false);
        grxmEt.setText("");
        grsfzhEt.setText("");
        jsztmcEt.setText("");
}


    @Override
    public void addAudio(Media media) {

    }

    @Override
    public boolean checkChangeWithoutAudio() {
            // Always reports no change; the field-by-field comparison lives in checkChange.
            return false;
    }

    @Override
    public boolean checkChange() {

        // Returns true at the first field whose widget value differs from the record, so later
        // comparisons run only if every earlier one matched. The type is compared as an int code
        // parsed from jslxTv's label.
        if(TaskJflzFw.getJslx()!=PubDef.JflzJslx.getCodeFromStr(jslxTv.getText().toString().trim())){
            return true;
        }

        if (!descEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getBcsm(), "null", ""))){
            return true;
        }

        // A reset signature image without a new signature does not count, because only a non-empty
        // newSign is compared.
        if (!TextUtils.isEmpty(newSign)  && !newSign.equals(originSign)) {
            return true;
        }

        // An empty date is skipped, so clearing kgsj is not reported. A shown date counts as
        // unchanged only when dateToStampStr for that day yields exactly the m_kgsj string. A
        // parse failure is printed and treated as no change.
        try {
            if(!TextUtils.isEmpty(kgsjTv.getText().toString().trim()))
                if (!(TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd").equals(m_kgsj)))
                    return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (!jsdwmcEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getDwmc(), "null", ""))){
            return true;
        }

        // Each coded check maps the shown label back with getCodeFromStr and compares that string
        // with the record's value. The record value is passed through
        // StringUtil.getStringIgnoreCase with the fallback given, "0" or "".
        if(!PubDef.LzgdJsztXz.getCodeFromStr(jsdwxzTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getJszt_xz(), "null", "0"))){
            return true;
        }

        if(!PubDef.JflzFwlb.getCodeFromStr(fwlbTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getFwlb(), "null", "0"))){
            return true;
        }

        if(!PubDef.JflzFwxs.getCodeFromStr(fwxsTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getFwxs(), "null", ""))){
            return true;
        }

        if(!PubDef.JflzJfyy.getCodeFromStr(jfyyTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getJfyy(), "null", "0"))){
            return true;
        }
        
        // Mirrors save. With the row shown, isYhyz maps to "2" or "1", and a missing record value
        // counts as "1". With the row hidden, any record value other than "0" counts as a change.
        // initFwlx writes "0" into the record whenever it hides the row, so hiding alone is not
        // reported.
        if(view_fwxx_sffhyhyz.getVisibility()==View.VISIBLE){
            String sffhyss = isYhyz?"2":"1"; //是否符合一户一宅政策
           String oldSffhyss =  StringUtil.getString(TaskJflzFw.getSffhyhyzzc(), "null", "1");
            if (!sffhyss.equals(oldSffhyss)){
                return true;
            }
        }else {
            if (!"0".equals(StringUtil.getString(TaskJflzFw.getSffhyhyzzc(), "null", "0")))return true;
        }

        if(!PubDef.JflzSfbccm.getCodeFromStr(tv_sfzbccm.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getJszt_sfbccm()+"", "null", "0"))){
            return true;
        }

        if(!PubDef.JflzSf.getCodeFromStr(tv_sf.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getJszt_zzmm(), "null", "0"))){
            return true;
        }

        // Compares the raw field text with the record value's +"" text, the same rendering
        // initDatas loaded.
        if(!et_cgbdqgdmj.getText().toString().trim().equals(TaskJflzFw.getCgbdqfddzjdmj()+"")){
            return true;
        }

        //是否扶贫项目
        if(0 == TaskJflzFw.getSffpxm())
            TaskJflzFw.setSffpxm(1);

        // checkChange writes 1 into the record when sffpxm is 0, so an unset value is treated as
        // no. The same normalization is applied to sfss, fysfsl, sfsjbmymqyq, ybcncpdscxg and
        // sfbxzcf below, so calling checkChange can modify the bound record. For example, a stored
        // 0 with the no icon selected gives 1 == 1, so no change.
        int isfpxm1 = isfpxm? 2: 1;
        if(isfpxm1 != TaskJflzFw.getSffpxm()) return true;

        if(!PubDef.JflzTdqdfs.getCodeFromStr(tdqdfsTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getTdqdfs(), "null", "0"))){
            return true;
        }

        if(!PubDef.JflzSfcz.getCodeFromStr(sfczTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getSfcz(), "null", ""))){
            return true;
        }

        if(!zytdmjEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getQztdmj()+"", "null", ""))){
            return true;
        }

        if(!zygdmjEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getZygdmj()+"", "null", ""))){
            return true;
        }

        if(!PubDef.JflzCxghqk.getCodeFromStr(cxghqkTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getFhcxghqk(), "null", "0"))){
            return true;
        }

        if(!PubDef.JflzZtghqk.getCodeFromStr(tdghqkTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getFhtdlyztghqk(), "null", ""))){
            return true;
        }

        if(!PubDef.JflzCxghqk.getCodeFromStr(cxghqkTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getFhcxghqk(), "null", "0"))){
            return true;
        }

        if(TaskJflzFw.getSfss() == 0)
            TaskJflzFw.setSfss(1);

        int isSfss1 = isSfss ? 2: 1;

        if(isSfss1 != TaskJflzFw.getSfss()) return true;

        // Compares the picked result with the project's saved result, both as ints with 0 as the
        // fallback.
        if (mResult != StringUtil.getInt(taskPrj.getResult(), 0)){
            return true;
        }

        if (!xmmcEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getXmmc()+"", "null", ""))) return true;

        //部门名称
        if (!PubDef.JflzBmmc.getCodeFromStr(bmmcTv.getText().toString()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getBmmc(), "null", "0")))
            return true;

        if (!zyyjjbntmjEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getZyyjjbntmj()+"", "null", ""))) return true;

        //一户多宅原因
        int tempYhdzyy = StringUtil.getInt(PubDef.JflzYhdzyy.getCodeFromStr(yhdzyyTv.getText().toString().trim()), 0);
        // These codes come from label lookups parsed with StringUtil.getInt, with 0 as the
        // fallback, and are compared with the record's int fields.
        if (tempYhdzyy != TaskJflzFw.getYhdzyy())   return true;

        int tempZygdlx = StringUtil.getInt(PubDef.JflzZygdlx.getCodeFromStr(zygdlxTv.getText().toString()), 0);
        if (tempZygdlx != TaskJflzFw.getZygdlx())   return true;

        int tempYdsxqk = StringUtil.getInt(PubDef.JflzYdsx.getCodeFromStr(ydsxqkTv.getText().toString()), 0);
        if (tempYdsxqk != TaskJflzFw.getYdsxqk())   return true;

        int tempMyhfhgydsxyy = StringUtil.getInt(PubDef.JflzMyhfhgydsx.getCodeFromStr(myhfhgydsxyyTv.getText().toString()), 0);
        if (tempMyhfhgydsxyy != TaskJflzFw.getMyhfhgydsxyy())    return true;

        if (!PubDef.JflzLyqk.getCodeFromStr(lyqkTv.getText().toString()).equals(StringUtil.getStringIgnoreCase(TaskJflzFw.getLyqk(), "null", "0")))    return true;

        if(TaskJflzFw.getFysfsl() == 0)
            TaskJflzFw.setFysfsl(1);
        // && binds tighter than ||, so this reads (yes && stored != 2) || (no && stored != 1).
        // With neither icon selected, no change is reported.
        if(fysfslYesIv.isSelected() && TaskJflzFw.getFysfsl() != 2 || fysfslNoIv.isSelected() && TaskJflzFw.getFysfsl() != 1)
            return true;

        if(TaskJflzFw.getSfsjbmymqyq() == 0)
            TaskJflzFw.setSfsjbmymqyq(1);
        if((sfsjbmymqyqYesIv.isSelected() && TaskJflzFw.getSfsjbmymqyq() != 2) || (sfsjbmymqyqNoIv.isSelected() && TaskJflzFw.getSfsjbmymqyq() != 1))
            return true;

        if(TaskJflzFw.getYbcncpdscxg() == 0)
            TaskJflzFw.setYbcncpdscxg(1);

        if(ybcncpdscxgYesIv.isSelected() && TaskJflzFw.getYbcncpdscxg() != 2 || ybcncpdscxgNoIv.isSelected() && TaskJflzFw.getYbcncpdscxg() != 1)
            return true;

        if(TaskJflzFw.getSfbxzcf() == 0)
            TaskJflzFw.setSfbxzcf(1);
        if(sfbxzcfYesIv.isSelected() && TaskJflzFw.getSfbxzcf() != 2 || sfbxzcfNoIv.isSelected() && TaskJflzFw.getSfbxzcf() != 1)
            return true;

        //个人姓名、个人身份证号
        if(!grxmEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(""+TaskJflzFw.getGrxm(), "null", "")))
            return true;

        // A changed ID counts only when the new text passes personIdValidation or is empty, the
        // same condition under which save writes it. The comparison trims the text, while the
        // validation uses it untrimmed.
        if(!grsfzhEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(""+TaskJflzFw.getGrsfzh(), "null", ""))){
            String grsfzhStr = grsfzhEt.getText().toString();
            if(personIdValidation(grsfzhStr) || TextUtils.isEmpty(grsfzhStr))
                return true;
        }

        //建设主体名称
        if(!jsztmcEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(""+TaskJflzFw.getJsztmc(), "null", ""))){
            return true;
        }

        return false;
    }

    @Override
    public boolean save(Gallery gallery) {
        // Writes the form into the Gallery it is given when that is a TaskJflzFw. The local
        // variable shadows the field, so the target may be a different object from the bound
        // record. The method returns true in every case, including when nothing was written; only
        // the area order and the ID pattern can hold a value back.
        if(gallery instanceof TaskJflzFw) {
            TaskJflzFw TaskJflzFw = (TaskJflzFw) gallery;

            TaskJflzFw.setBcsm(descEt.getText().toString().trim());
            // Labels are mapped back to codes with the same PubDef getCodeFromStr lookups that
            // checkChange uses, so a value saved here compares equal there.
            TaskJflzFw.setJslx(PubDef.JflzJslx.getCodeFromStr(jslxTv.getText().toString().trim()));
            TaskJflzFw.setFwxs(PubDef.JflzFwxs.getCodeFromStr(fwxsTv.getText().toString().trim()));
            TaskJflzFw.setFwlb(PubDef.JflzFwlb.getCodeFromStr(fwlbTv.getText().toString().trim()));
            TaskJflzFw.setJfyy(PubDef.JflzJfyy.getCodeFromStr(jfyyTv.getText().toString().trim()));

            // Applies the same visibility rule as checkChange: "2" or "1" from isYhyz while the
            // row is shown, "0" while it is hidden.
            if(view_fwxx_sffhyhyz.getVisibility()==View.VISIBLE){
                TaskJflzFw.setSffhyhyzzc(isYhyz?"2":"1");
            }else {
                TaskJflzFw.setSffhyhyzzc("0");
            }

            TaskJflzFw.setDwmc(jsdwmcEt.getText().toString().trim());

            TaskJflzFw.setJszt_xz(PubDef.LzgdJsztXz.getCodeFromStr(jsdwxzTv.getText().toString().trim()));
            TaskJflzFw.setJszt_sfbccm(StringUtil.getInt(PubDef.JflzSfbccm.getCodeFromStr(tv_sfzbccm.getText().toString().trim()), 0));
            TaskJflzFw.setJszt_zzmm(PubDef.JflzSf.getCodeFromStr(tv_sf.getText().toString().trim()));

            TaskJflzFw.setCgbdqfddzjdmj(StringUtil.getDouble(et_cgbdqgdmj.getText().toString().trim(), 0));

            int isfpxm1 = isfpxm? 2: 1;
            TaskJflzFw.setSffpxm(isfpxm1);
            TaskJflzFw.setTdqdfs(PubDef.JflzTdqdfs.getCodeFromStr(tdqdfsTv.getText().toString().trim()));

            // Without a new signature, the target keeps its own sign value.
            if(newSign!=null){
                TaskJflzFw.setSign(newSign);
            }

            // A blank date leaves the target's kgsj as it was, and so does a parse failure, which
            // is printed.
            try {
                if(!TextUtils.isEmpty(kgsjTv.getText().toString().trim()))
                    TaskJflzFw.setKgsj(TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            TaskJflzFw.setSfcz(PubDef.JflzSfcz.getCodeFromStr(sfczTv.getText().toString().trim()));

            double tempQztdmj = StringUtil.getDouble(zytdmjEt.getText().toString().trim(), 0);
            double tempZygdmj = StringUtil.getDouble(zygdmjEt.getText().toString().trim(), 0);

            // 总占地面积不小于占用耕地面积时才保存
            if(tempQztdmj >= tempZygdmj){
                // For example, a total of 100 and a cultivated area of 120 fail the test, so both
                // areas keep their previous values. Empty text counts as 0, so clearing both
                // fields writes 0 and 0.
                TaskJflzFw.setQztdmj(tempQztdmj);
                TaskJflzFw.setZygdmj(tempZygdmj);
            }

            TaskJflzFw.setFhcxghqk(PubDef.JflzCxghqk.getCodeFromStr(cxghqkTv.getText().toString().trim()));
            TaskJflzFw.setFhtdlyztghqk(PubDef.JflzZtghqk.getCodeFromStr(tdghqkTv.getText().toString().trim()));

            int isSfss1 = isSfss ? 2: 1;
            TaskJflzFw.setSfss(isSfss1);
            TaskJflzFw.setXmmc(StringUtil.getString(xmmcEt.getText().toString(), ""));
            //部门名称
            TaskJflzFw.setBmmc(PubDef.JflzBmmc.getCodeFromStr(bmmcTv.getText().toString()));
            TaskJflzFw.setZyyjjbntmj(StringUtil.getDouble(zyyjjbntmjEt.getText().toString(), 0));
            //一户多宅原因
            TaskJflzFw.setYhdzyy(StringUtil.getInt(PubDef.JflzYhdzyy.getCodeFromStr(yhdzyyTv.getText().toString()), 0));
            //占用耕地类型
            TaskJflzFw.setZygdlx(StringUtil.getInt(PubDef.JflzZygdlx.getCodeFromStr(zygdlxTv.getText().toString()), 0));
            //用地手续情况
            TaskJflzFw.setYdsxqk(StringUtil.getInt(PubDef.JflzYdsx.getCodeFromStr(ydsxqkTv.getText().toString()), 0));
            //没有合法合规用地手续原因
            TaskJflzFw.setMyhfhgydsxyy(StringUtil.getInt(PubDef.JflzMyhfhgydsx.getCodeFromStr(myhfhgydsxyyTv.getText().toString()), 0));

            // Maps yes to 2, no to 1 and neither selected to 0; the next three pairs use the same
            // mapping.
            int isfysfsl = fysfslYesIv.isSelected() ? 2 : (fysfslNoIv.isSelected() ? 1 : 0);

            TaskJflzFw.setFysfsl(isfysfsl);

            int isSfsjbmymqyq = sfsjbmymqyqYesIv.isSelected()? 2:(sfsjbmymqyqNoIv.isSelected() ? 1 : 0);
            TaskJflzFw.setSfsjbmymqyq(isSfsjbmymqyq);

            //利用情况
            TaskJflzFw.setLyqk(StringUtil.getString(PubDef.JflzLyqk.getCodeFromStr(lyqkTv.getText().toString()), "0"));

            int isybcncpdscxg = ybcncpdscxgYesIv.isSelected()? 2 : (ybcncpdscxgNoIv.isSelected() ? 1 : 0);
            TaskJflzFw.setYbcncpdscxg(isybcncpdscxg);

            int issfbxzcf = sfbxzcfYesIv.isSelected()?2:(sfbxzcfNoIv.isSelected() ? 1 : 0);
            TaskJflzFw.setSfbxzcf(issfbxzcf);

            //个人姓名、个人身份证号

            TaskJflzFw.setGrxm(StringUtil.getString(grxmEt.getText().toString(), ""));
            // An invalid non-empty ID is not written, so the target keeps its previous ID while
            // the field still shows the new text.
            if(grsfzhEt != null){
                String grsfzhStr = grsfzhEt.getText().toString();
                if(personIdValidation(grsfzhStr) || TextUtils.isEmpty(grsfzhStr))
                    TaskJflzFw.setGrsfzh(grsfzhStr);

            }
            //建设主体名称
            TaskJflzFw.setJsztmc(StringUtil.getString(jsztmcEt.getText().toString(), ""));

        }
        return true;
    }

    @Override
    public void setOrginGallery(Gallery gallery) {
        // Rebinds the form to another record and refills it through initDatas; other Gallery types
        // and null are ignored. The listeners from initClick stay in place, because initView and
        // initClick are not rerun.
        if(gallery != null && gallery instanceof TaskJflzFw) {
            this.TaskJflzFw = (TaskJflzFw)gallery;
            initDatas();
        }
    }


    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        // Stores the callback that the keyboard listener in initView notifies through showBaord.
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Appends the m² suffix to the given area text. Null or empty input leaves the shown area
     * unchanged.
     */
    public void setMj(String mj) {
        if(!TextUtils.isEmpty(mj)){
            fwmjEt.setText(StringUtil.getStringIgnoreCase(mj, "null", "") +"m\u00B2");
        }
    }



    /**
     * Applies the same sffz layout switch as initDatas and hides the result row. qtView is shown
     * unless the bound record's jslx is 0, so the record must be non-null.
     */
    public void setFz(boolean sffz) {
        if (sffz){
            lzgdFzView.setVisibility(View.VISIBLE);
            view_lzgd_main.setVisibility(View.GONE);

            if (lzgdTbList.size() > 0){
                lzgdRecyclerview.setVisibility(View.VISIBLE);
                ll_fz_none.setVisibility(View.GONE);
            }else {
                lzgdRecyclerview.setVisibility(View.GONE);
                ll_fz_none.setVisibility(View.VISIBLE);
            }
            view_wyjl_qm.setVisibility(View.GONE);

        }else {
            lzgdFzView.setVisibility(View.GONE);
            view_lzgd_main.setVisibility(View.VISIBLE);
            view_wyjl_qm.setVisibility(View.VISIBLE);
        }

        viewResult.setVisibility(View.GONE);
        if(TaskJflzFw.getJslx()==0){
            qtView.setVisibility(View.GONE);
        }else {
            qtView.setVisibility(View.VISIBLE);
        }


    }

    /**
     * true chooses the record layout, delegating to setFz with the project's sffz. false chooses
     * the result layout that initDatas uses for mpjg 2.
     */
    public void setMpjg(boolean fz) {
        if (fz){
            setFz(taskPrj.getSffz()==1);
        }else {
            lzgdFzView.setVisibility(View.GONE);
            view_lzgd_main.setVisibility(View.GONE);
            view_wyjl_qm.setVisibility(View.VISIBLE);
            qtView.setVisibility(View.VISIBLE);
            viewResult.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the code picked in the result sheet, 1 to 5, or the loaded project result, which is
     * 0 when it was missing.
     */
    public int getResult(){
        return mResult;
    }

    /**
     * One option in the result sheet. id is the code stored in mResult, name is the label, and
     * isSelect records whether it matched mResult when initDatas built the list. It is declared as
     * an inner class, so each instance holds a reference to this fragment.
     */
    public class SelectBean{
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
