/*
 * A form fragment that shows one TaskJflzFw record and lets the user edit it with pickers, yes/no
 * image pairs and text fields. onCreateView binds the views in initView. It then fills them from
 * the record in initDatas, which ends with initJslx to choose which rows show, and wires the click
 * handlers in initClick. Picker labels come from PubDef tables and are turned back into codes by
 * getCodeFromStr; yes/no pairs use 2 for yes and 1 for no. checkChange compares the form with the
 * record, save copies it into a Gallery, and a child RealPhotoFragment holds the photos.
 */
package com.garralin.cloudquery_leader.dailytask.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.SignActivity2;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.util.DateTimePickDialogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ActionSheetDialog;
import com.garralin.cloudquery_leader.widget.scroll.ContentScrollView;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.base64.Base64Codec;

/**
 * Implements the BaseWithAudioFragment hooks save, checkChange, setOrginGallery, addAudio and
 * checkChangeWithoutAudio. Most fields are views bound once in initView. The click handlers, save
 * and checkChange read those views, so any view they use must be bound there before onCreateView
 * returns. State outside the views is kept in a few places: the yes/no flags, newSign, originSign
 * and m_kgsj, and the record in taskLzgdTb.
 */
public class JFLZWyxxFzFragment extends BaseWithAudioFragment {
    private ViewGroup rootView;
    private ScrollLayout scrollLayout;
    private SurveyApp mApp;
    private ActionSheetDialog dialog;

    private ContentScrollView scrollView;
    private View view_other_info;

    private View view_sxxx;
    private FrameLayout photoFl;

    private View view_zdxx;
    private View view_fw_zz_cy_gg;
    private View view_zt_zz_cy_gg;

    private TextView btnSxxx;
    private TextView btnSdzp;

    private TextView zdbhTv;
    private TextView zdmjTv;

    private View view_bh;

    //房屋编号
    private TextView tvFwbh;
    private TextView tvSjbh;
    private TextView sjbhTv;

    private TextView jslxTv;
    private TextView fwmjEt;
    private TextView fwxsTv;
    private TextView fwlbTv;
    private TextView fwzlTv;
    private TextView tdqdfsTv;
    //开工时间
    private TextView kgsjTv;
    private TextView sfczTv;
    private TextView jfyyTv;
    private ImageView sfyhyzYesIv;
    private ImageView sfyhyzNoIv;
    private View view_fwxs;
    private View view_fwlb;
    private View view_fwxx_sffhyhyz;
    private View view_jfyy;
    //是否为扶贫项目:1:否;2：是
    private ImageView sffpxmYesIv;
    private ImageView sffpxmNoIv;

    private View dwmcView;
    private EditText dwmcEt;
    private EditText jsdwmcEt;
    private TextView jsdwxzTv;

    private View sfbccmView;
    private TextView tv_sfzbccm;
    private View sfView;
    private TextView tv_sf;

    private View view_jsdwxz;
    private TextView cxghqkTv;
    private TextView tdghqkTv;
    private EditText et_cgbdqgdmj;
    private EditText hsjgEt;

    private View view_cgbdqgdmj;

    private EditText zytdmjEt;
    private EditText zygdmjEt;
    //是否涉诉
    private ImageView sfssYesIv;
    private ImageView sfssNoIv;
    //备注
    private EditText descEt;
    private ImageView signIv;
    private ImageView signIcon;
    private TextView signName;
    private RelativeLayout signP;
    private RelativeLayout signView;
    //调查人签字
    public final int REQUEST_SIGN_FZ = 2;

    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result_JFLZWyxxFzFragment";

    //项目名称
    private View xmmcView;
    //建设主体名称
    private View jsztmcView;
    private View zzJsztView;
    private TextView tvJsztLeft;
    private View sffpxmView;
    private View sfymqyqView;
    private View bmmcView;
    private View sfyncpxgView;
    private View lyqkView;
    private View sfcsView;
    private View yhdzyyView;
    private View grsfzhView;
    private TextView mark_grxm;
    private TextView tvJbxx;
    private View viewJflzJbxx;
    private EditText xmmcEt;
    private EditText jsztmcEt;
    private View grxmView;
    private EditText grxmEt;
    private EditText grsfzhEt;
    private ImageView sfsjbmymqyqYesIv;
    private ImageView sfsjbmymqyqNoIv;
    private TextView bmmcTv;
    private ImageView ybcncpdscxgYesIv;
    private ImageView ybcncpdscxgNoIv;
    private TextView lyqkTv;
    private TextView glxxTv;
    private View detailGlxx;
    private TextView yhdzyyTv;
    private EditText zyyjjbntmjEt;
    private TextView zygdlxTv;
    private TextView ydsxqkTv;
    private TextView myhfhgydsxyyTv;
    private ImageView fysfslYesIv;
    private ImageView fysfslNoIv;
    private ImageView sfbxzcfYesIv;
    private ImageView sfbxzcfNoIv;

    private TextView qtTv;
    private View qtView;

    private View jbxxTileView;
    private View glxxTitleView;
    private View qtTilteView;
    private View divider_jbxx;
    private View divider_glxx;
    private View divider_qt;
    private StringBuffer error = new StringBuffer();
    private TaskJflzPrj taskPrj;

    /**
     * Passed unchanged to the RealPhotoFragment built in initDatas; no other method in this class
     * reads it.
     */
    private boolean mIsOnlinePreview;
    /**
     * These three flags repeat the selected state of their yes/no image pairs. save and
     * checkChange read the flags, not isSelected, for sffpxm, sfss and sffhyhyzzc. Any code that
     * selects one of those images must also set the matching flag, or the saved value will differ
     * from what the screen shows.
     */
    private boolean isfpxm = false;
    private boolean isSfss = false;
    private boolean isYhyz=false;

    /**
     * Leaves mApp, scrollLayout, taskPrj and taskLzgdTb null. In that case initDatas skips the
     * whole record-filling block and builds the photo fragment with a null record.
     */
    public JFLZWyxxFzFragment() {
    }

    /**
     * Only stores references, because no view exists yet and all view work waits for onCreateView.
     * prj is kept in taskPrj. taskLzgdTb is the record shown and compared. isOnlinePreview is
     * passed on to the photo fragment.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public JFLZWyxxFzFragment(SurveyApp app, ScrollLayout scrollLayout, TaskJflzPrj prj, TaskJflzFw taskLzgdTb, boolean isOnlinePreview) {
        this.mApp = app;
        this.scrollLayout = scrollLayout;
        this.taskPrj = prj;
        this.taskLzgdTb = taskLzgdTb;
        mIsOnlinePreview = isOnlinePreview;
    }

    /**
     * The record the form is filled from in initDatas and compared against in checkChange. Some
     * writes reach it directly rather than through save: onActivityResult stores a new signature,
     * initFwlx sets sffhyhyzzc to "0", and checkChange rewrites stored 0 answers to 1.
     */
    private TaskJflzFw taskLzgdTb;

    public TaskJflzFw getTaskLzgdTb() {
        return taskLzgdTb;
    }

    /**
     * The order matters. initView must bind every view before initDatas writes into them.
     * initClick runs last, so its handlers attach to views that are already filled. The
     * TextWatchers and focus listeners added in initView are already active while initDatas sets
     * text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prj_jflz_wyxx_fz2, container, false);
        initView();
        initDatas();

        initClick();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
    }

    /**
     * Photo child fragment. initDatas creates a new one on each call, and the photo delegate
     * methods at the bottom of the class forward to it.
     */
    private RealPhotoFragment fragment;
    /**
     * Fills every view from taskLzgdTb. Each picker TextView gets the PubDef label for the stored
     * code, and each yes/no pair is selected from a 2-or-other value. The method ends by calling
     * initJslx, which sets row visibility from the values just written. setOrginGallery calls it
     * again for a new record. With a null record only the photo fragment, the section labels and
     * the collapsed sections are set up.
     */
    private void initDatas() {
        // The last argument is true only when the record is non-null and getTjState() returns 2; a
        // null record passes false.
        fragment = new RealPhotoFragment(mApp, scrollLayout, taskLzgdTb, mIsOnlinePreview, PhotoFragFromTag.FROM_LZGD_TASK, taskLzgdTb != null && taskLzgdTb.getTjState() == 2);
        // replace swaps out any photo fragment left from an earlier initDatas call, so a second
        // call does not stack two fragments in the container.
        getChildFragmentManager().beginTransaction().replace(R.id.frame_photo_container_jflx, fragment).commit();

        // All three section toggles start with the 展开 label. The bodies viewJflzJbxx and
        // detailGlxx are hidden at the end of this method to match it, while qtView's visibility
        // is set by initJslx.
        tvJbxx.setText("展开");
        glxxTv.setText("展开");
        qtTv.setText("展开");
        if (null != taskLzgdTb) {
            // Stored strings are passed through StringUtil.getStringIgnoreCase with the "null"
            // marker and a fallback before display. checkChange normalizes the stored side the
            // same way, so an untouched field compares equal.
            tvFwbh.setText(StringUtil.getStringIgnoreCase(taskLzgdTb.getTbbh(), "null", ""));
            tvSjbh.setText(StringUtil.getStringIgnoreCase(taskLzgdTb.getSjbh(), "null", ""));
            jslxTv.setText(PubDef.JflzJslx.getStrFromCode(taskLzgdTb.getJslx()));
            zdbhTv.setText(taskLzgdTb.getTbbh());
            zdmjTv.setText(String.valueOf(taskLzgdTb.getFwmj()));
            // zdmjTv gets the raw value, for example "12.5", while fwmjEt gets it formatted with
            // two decimals and a unit: 12.5 becomes "12.50m²". A value of 0 or less leaves fwmjEt
            // empty instead of showing "0.00m²".
            if (taskLzgdTb.getFwmj() > 0) {
                NumberFormat format = new DecimalFormat("##0.00");
                fwmjEt.setText(format.format(taskLzgdTb.getFwmj()) + "m²");
            } else {
                fwmjEt.setText("");
            }
            // Stored codes are turned into ints by StringUtil.getInt with 0 as fallback and then
            // looked up in the PubDef table. save reverses this with getCodeFromStr on the same
            // table, so a label must map back to exactly the code it came from.
            fwlbTv.setText(PubDef.JflzFwlb.getStrFromCode(StringUtil.getInt(taskLzgdTb.getFwlb(), 0)));

            // Only a stored 2 selects Yes. Any other value, including 0 for an unanswered record,
            // selects No and clears isfpxm.
            if (2 == taskLzgdTb.getSffpxm()) {
                isfpxm = true;
                sffpxmYesIv.setSelected(true);
                sffpxmNoIv.setSelected(false);
            } else {
                isfpxm = false;
                sffpxmYesIv.setSelected(false);
                sffpxmNoIv.setSelected(true);
            }
            tdqdfsTv.setText(PubDef.JflzTdqdfs.getStrFromCode(StringUtil.getInt(taskLzgdTb.getTdqdfs(), 0)));
            sfczTv.setText(PubDef.JflzSfcz.getStrFromCode(StringUtil.getInt(taskLzgdTb.getSfcz(), 0)));
            jsdwxzTv.setText(PubDef.LzgdJsztXz.getStrFromCode(StringUtil.getInt(taskLzgdTb.getJszt_xz(), 0)));
            // The areas are turned into strings by concatenation, so a stored 100.0 shows as
            // "100.0". checkChange builds the stored side in the same form, so an unedited field
            // compares equal to the record.
            zytdmjEt.setText(StringUtil.getStringIgnoreCase("" + taskLzgdTb.getQztdmj(), "null", ""));
            zygdmjEt.setText(StringUtil.getStringIgnoreCase("" + taskLzgdTb.getZygdmj(), "null", ""));
            cxghqkTv.setText(PubDef.JflzCxghqk.getStrFromCode(StringUtil.getInt(taskLzgdTb.getFhcxghqk(), 0)));
            tdghqkTv.setText(PubDef.JflzZtghqk.getStrFromCode(StringUtil.getInt(taskLzgdTb.getFhtdlyztghqk(), 0)));
            fwxsTv.setText(PubDef.JflzFwxs.getStrFromCode(StringUtil.getInt(taskLzgdTb.getFwxs(), 0)));
            jfyyTv.setText(PubDef.JflzJfyy.getStrFromCode(StringUtil.getInt(taskLzgdTb.getJfyy(), 0)));
            tv_sfzbccm.setText(PubDef.JflzSfbccm.getStrFromCode(taskLzgdTb.getJszt_sfbccm()));
            tv_sf.setText(PubDef.JflzSf.getStrFromCode(StringUtil.getInt(taskLzgdTb.getJszt_zzmm(), 0)));
            // Unlike the other text fields, this one falls back to "0" rather than an empty
            // string.
            et_cgbdqgdmj.setText(StringUtil.getStringIgnoreCase(taskLzgdTb.getCgbdqfddzjdmj() + "", "null", "0"));
            jsdwmcEt.setText(StringUtil.getStringIgnoreCase(taskLzgdTb.getDwmc() + "", "null", ""));
            descEt.setText(taskLzgdTb.getBcsm());
            // The signature is held as a Base64 string. It is decoded into bytes and then into a
            // bitmap; an absent or empty signature shows the placeholder image sign_view_img
            // instead.
            if (taskLzgdTb.getSign() != null && !taskLzgdTb.getSign().equals("")) {
                signIv.setImageBitmap(BitmapFactory.decodeByteArray(
                        Base64Codec.decode(taskLzgdTb.getSign()), 0,
                        Base64Codec.decode(taskLzgdTb.getSign()).length));
            } else {
                signIv.setImageResource(R.mipmap.sign_view_img);
            }
            // m_kgsj keeps the stored value as it is, for checkChange to compare against. For
            // display it is parsed as a long timestamp and formatted with sdf as yyyy-MM-dd.
            m_kgsj = taskLzgdTb.getKgsj();
            try {
                if (!TextUtils.isEmpty(m_kgsj)) {
                    kgsjTv.setText(TimeUtil.stampToDate(Long.parseLong(m_kgsj), sdf));
                } else {
                    kgsjTv.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (2 == taskLzgdTb.getSfss()) {
                isSfss = true;
                sfssYesIv.setSelected(true);
                sfssNoIv.setSelected(false);
            } else {
                isSfss = false;
                sfssYesIv.setSelected(false);
                sfssNoIv.setSelected(true);
            }
            // sffhyhyzzc is a String, so it is compared with "2" rather than the int 2. yhdzyyView
            // is shown for any value other than "2". initJslx, called below, may hide it again
            // depending on jslx and the fwxs label.
            if ("2".equals(taskLzgdTb.getSffhyhyzzc())) {
                isYhyz = true;
                sfyhyzYesIv.setSelected(true);
                sfyhyzNoIv.setSelected(false);
                yhdzyyView.setVisibility(View.GONE);
            } else {
                isYhyz = false;
                sfyhyzYesIv.setSelected(false);
                sfyhyzNoIv.setSelected(true);
                yhdzyyView.setVisibility(View.VISIBLE);
            }

            xmmcEt.setText(taskLzgdTb.getXmmc());
            bmmcTv.setText(PubDef.JflzBmmc.getStrFromCode(StringUtil.getInt(taskLzgdTb.getBmmc(), 0)));
            zyyjjbntmjEt.setText(taskLzgdTb.getZyyjjbntmj() + "");
            yhdzyyTv.setText(PubDef.JflzYhdzyy.getStrFromCode(taskLzgdTb.getYhdzyy()));
            zygdlxTv.setText(PubDef.JflzZygdlx.getStrFromCode(taskLzgdTb.getZygdlx()));
            ydsxqkTv.setText(PubDef.JflzYdsx.getStrFromCode(taskLzgdTb.getYdsxqk()));
            myhfhgydsxyyTv.setText(PubDef.JflzMyhfhgydsx.getStrFromCode(taskLzgdTb.getMyhfhgydsxyy()));
            lyqkTv.setText(PubDef.JflzLyqk.getStrFromCode(StringUtil.getInt(taskLzgdTb.getLyqk(), 0)));
            // The next four yes/no pairs have no boolean flag. Their state lives only in the
            // images' selected state, which save and checkChange read back. A stored 2 selects
            // Yes; anything else selects No.
            if (taskLzgdTb.getFysfsl() == 2) {
                fysfslYesIv.setSelected(true);
                fysfslNoIv.setSelected(false);
            } else {
                fysfslNoIv.setSelected(true);
                fysfslYesIv.setSelected(false);
            }
            if (taskLzgdTb.getSfsjbmymqyq() == 2) {
                sfsjbmymqyqYesIv.setSelected(true);
                sfsjbmymqyqNoIv.setSelected(false);
            } else {
                sfsjbmymqyqNoIv.setSelected(true);
                sfsjbmymqyqYesIv.setSelected(false);
            }
            // Shown here unconditionally. initJslx below hides it for jslx 1. For jslx 2 or 3 it
            // follows the sfsjbmymqyq Yes image selected just above. For any other jslx it stays
            // visible.
            bmmcView.setVisibility(View.VISIBLE);
            if (taskLzgdTb.getYbcncpdscxg() == 2) {
                ybcncpdscxgYesIv.setSelected(true);
                ybcncpdscxgNoIv.setSelected(false);
            } else {
                ybcncpdscxgNoIv.setSelected(true);
                ybcncpdscxgYesIv.setSelected(false);
            }
            if (taskLzgdTb.getSfbxzcf() == 2) {
                sfbxzcfYesIv.setSelected(true);
                sfbxzcfNoIv.setSelected(false);
            } else {
                sfbxzcfNoIv.setSelected(true);
                sfbxzcfYesIv.setSelected(false);
            }

            grxmEt.setText(taskLzgdTb.getGrxm());
            grsfzhEt.setText(taskLzgdTb.getGrsfzh());
            jsztmcEt.setText(taskLzgdTb.getJsztmc());
            // Must run after all the fields above are set. Its jslx 1 branch calls initFwlx, which
            // reads fwxsTv's text, and its jslx 2 and 3 branches read sfsjbmymqyqYesIv's
            // selection. Calling it earlier would base row visibility on stale values.
            initJslx(taskLzgdTb.getJslx());
            // Baseline for the signature check in checkChange; only newSign, set by
            // onActivityResult, can differ from it.
            originSign = taskLzgdTb.getSign();
        }
        // Both detail sections start collapsed, matching the 展开 labels set at the top of this
        // method.
        viewJflzJbxx.setVisibility(View.GONE);
        detailGlxx.setVisibility(View.GONE);
    }


    /**
     * Copies the form into gallery when it is a TaskJflzFw; any other Gallery is left untouched.
     * Most fields are written every time. A few are written only under conditions: the signature,
     * kgsj, the two areas and the ID number. When a condition fails, the target keeps its previous
     * value. The method returns true in every case.
     */
    @Override
    public boolean save(Gallery gallery) {
        // Every picker label is converted back with getCodeFromStr of the same PubDef table that
        // initDatas used to produce it. An empty label therefore becomes whatever code that table
        // gives for an empty string.
        if (gallery instanceof TaskJflzFw) {
            ((TaskJflzFw) gallery).setBcsm(descEt.getText().toString().trim());
            ((TaskJflzFw) gallery).setJslx(PubDef.JflzJslx.getCodeFromStr(jslxTv.getText().toString().trim()));
            ((TaskJflzFw) gallery).setFwxs(PubDef.JflzFwxs.getCodeFromStr(fwxsTv.getText().toString().trim()));
            ((TaskJflzFw) gallery).setFwlb(PubDef.JflzFwlb.getCodeFromStr(fwlbTv.getText().toString().trim()));
            ((TaskJflzFw) gallery).setJfyy(PubDef.JflzJfyy.getCodeFromStr(jfyyTv.getText().toString().trim()));
            // The value depends on the row's visibility. Visible means the user was asked, so the
            // flag gives "2" or "1"; hidden gives "0". checkChange applies the same rule when
            // comparing.
            if (view_fwxx_sffhyhyz.getVisibility() == View.VISIBLE) {
                ((TaskJflzFw) gallery).setSffhyhyzzc(isYhyz ? "2" : "1");
            } else {
                ((TaskJflzFw) gallery).setSffhyhyzzc("0");
            }
            ((TaskJflzFw) gallery).setDwmc(jsdwmcEt.getText().toString().trim());
            ((TaskJflzFw) gallery).setJszt_xz(PubDef.LzgdJsztXz.getCodeFromStr(jsdwxzTv.getText().toString().trim()));
            ((TaskJflzFw) gallery).setJszt_sfbccm(StringUtil.getInt(PubDef.JflzSfbccm.getCodeFromStr(tv_sfzbccm.getText().toString().trim()), 0));
            ((TaskJflzFw) gallery).setJszt_zzmm(PubDef.JflzSf.getCodeFromStr(tv_sf.getText().toString().trim()));
            ((TaskJflzFw) gallery).setCgbdqfddzjdmj(StringUtil.getDouble(et_cgbdqgdmj.getText().toString().trim(), 0));
            ((TaskJflzFw) gallery).setSffpxm(isfpxm ? 2 : 1);
            ((TaskJflzFw) gallery).setTdqdfs(PubDef.JflzTdqdfs.getCodeFromStr(tdqdfsTv.getText().toString().trim()));
            // newSign is set only by onActivityResult, so the stored signature is replaced only
            // when a new one was captured while this fragment instance existed.
            if (null != newSign) {
                ((TaskJflzFw) gallery).setSign(newSign);
            }
            try {
                // An empty date leaves kgsj unchanged, and a ParseException is printed and also
                // leaves it unchanged. A valid date is stored as the timestamp string that
                // TimeUtil.dateToStampStr returns.
                if (!TextUtils.isEmpty(kgsjTv.getText().toString().trim())) {
                    ((TaskJflzFw) gallery).setKgsj(TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd"));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ((TaskJflzFw) gallery).setSfcz(PubDef.JflzSfcz.getCodeFromStr(sfczTv.getText().toString().trim()));
            // StringUtil.getDouble is given 0 as fallback, so an empty field takes part in the
            // comparison below as 0.
            double zytdmj = StringUtil.getDouble(zytdmjEt.getText().toString().trim(), 0);
            double zygdmj = StringUtil.getDouble(zygdmjEt.getText().toString().trim(), 0);
            // Both areas are written only when the first is at least the second. With 100 and 30
            // both are stored. With 20 and 30 neither is stored and the target keeps its old
            // values. With both fields empty, 0 and 0 are stored. The focus listeners in initView
            // show a toast for the case this check skips.
            if (zytdmj >= zygdmj) {
                ((TaskJflzFw) gallery).setQztdmj(zytdmj);
                ((TaskJflzFw) gallery).setZygdmj(zygdmj);
            }
            ((TaskJflzFw) gallery).setFhcxghqk(PubDef.JflzCxghqk.getCodeFromStr(cxghqkTv.getText().toString().trim()));
            ((TaskJflzFw) gallery).setFhtdlyztghqk(PubDef.JflzZtghqk.getCodeFromStr(tdghqkTv.getText().toString().trim()));
            ((TaskJflzFw) gallery).setSfss(isSfss ? 2 : 1);
            ((TaskJflzFw) gallery).setXmmc(StringUtil.getString(xmmcEt.getText().toString(), ""));
            ((TaskJflzFw) gallery).setBmmc(PubDef.JflzBmmc.getCodeFromStr(bmmcTv.getText().toString()));
            ((TaskJflzFw) gallery).setZyyjjbntmj(StringUtil.getDouble(zyyjjbntmjEt.getText().toString(), 0));
            ((TaskJflzFw) gallery).setYhdzyy(StringUtil.getInt(PubDef.JflzYhdzyy.getCodeFromStr(yhdzyyTv.getText().toString()), 0));
            ((TaskJflzFw) gallery).setZygdlx(StringUtil.getInt(PubDef.JflzZygdlx.getCodeFromStr(zygdlxTv.getText().toString()), 0));
            ((TaskJflzFw) gallery).setYdsxqk(StringUtil.getInt(PubDef.JflzYdsx.getCodeFromStr(ydsxqkTv.getText().toString()), 0));
            ((TaskJflzFw) gallery).setMyhfhgydsxyy(StringUtil.getInt(PubDef.JflzMyhfhgydsx.getCodeFromStr(myhfhgydsxyyTv.getText().toString()), 0));
            ((TaskJflzFw) gallery).setFysfsl(fysfslYesIv.isSelected() ? 2 : fysfslNoIv.isSelected() ? 1 : 0);
            ((TaskJflzFw) gallery).setSfsjbmymqyq(sfsjbmymqyqYesIv.isSelected() ? 2 : sfsjbmymqyqNoIv.isSelected() ? 1 : 0);
            ((TaskJflzFw) gallery).setLyqk(StringUtil.getString(PubDef.JflzLyqk.getCodeFromStr(lyqkTv.getText().toString()), "0"));
            ((TaskJflzFw) gallery).setYbcncpdscxg(ybcncpdscxgYesIv.isSelected() ? 2 : ybcncpdscxgNoIv.isSelected() ? 1 : 0);
            ((TaskJflzFw) gallery).setSfbxzcf(sfbxzcfYesIv.isSelected() ? 2 : sfbxzcfNoIv.isSelected() ? 1 : 0);
            ((TaskJflzFw) gallery).setGrxm(StringUtil.getString(grxmEt.getText().toString(), ""));
            // The ID number is written only when it matches personIdValidation or is empty. A
            // malformed entry leaves the stored number unchanged rather than saving partial input.
            if (null != grsfzhEt) {
                String grSfzhCon = grsfzhEt.getText().toString();
                if (personIdValidation(grSfzhCon) || TextUtils.isEmpty(grSfzhCon)) {
                    ((TaskJflzFw) gallery).setGrsfzh(grSfzhCon);
                }
            }
            ((TaskJflzFw) gallery).setJsztmc(StringUtil.getString(jsztmcEt.getText().toString(), ""));

        }
        // No field blocks saving, so the result is true in every case, including for a gallery
        // that is not a TaskJflzFw.
        return true;
    }

    /**
     * Compares the form with taskLzgdTb field by field and returns true at the first difference.
     * Each picker label is turned back into its code and compared with the stored value; each text
     * field is compared after trimming. Some checks write to the record before comparing, as noted
     * below, so a call can change taskLzgdTb even when it returns false.
     */
    @Override
    public boolean checkChange() {
        // jslx is compared as an int, unlike most picker fields below, which are compared as
        // strings.
        if (taskLzgdTb.getJslx() != PubDef.JflzJslx.getCodeFromStr(jslxTv.getText().toString().trim())) {
            return true;
        }
        if (!descEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getBcsm(), "null", ""))) {
            return true;
        }
        // A signature counts as changed only when one was captured in this fragment and differs
        // from the one loaded by initDatas. Clearing the form does not reset newSign, so it does
        // not count here.
        if (!TextUtils.isEmpty(newSign) && !newSign.equals(originSign)) {
            return true;
        }
        // An empty date is not treated as a change. A filled date is converted the same way save
        // does it and compared with m_kgsj, the raw stored value. A ParseException is printed and
        // the check then falls through to the next field.
        try {
            if (!TextUtils.isEmpty(kgsjTv.getText().toString().trim())) {
                if (!TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd").equals(m_kgsj)) {
                    return true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Picker checks compare the code for the current label with the stored value as strings.
        // The stored side is normalized through getStringIgnoreCase, with a fallback that differs
        // per field ("0" here, "" for fwxs, sfcz and fhtdlyztghqk).
        if (!PubDef.LzgdJsztXz.getCodeFromStr(jsdwxzTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_xz(), "null", "0"))) {
            return true;
        }
        if (!PubDef.JflzFwlb.getCodeFromStr(fwlbTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFwlb(), "null", "0"))) {
            return true;
        }

        if (!PubDef.JflzFwxs.getCodeFromStr(fwxsTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFwxs(), "null", ""))) {
            return true;
        }
        if (!PubDef.JflzJfyy.getCodeFromStr(jfyyTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJfyy(), "null", "0"))) {
            return true;
        }
        // Mirrors save. A visible row compares "2"/"1" from isYhyz against the stored value with
        // fallback "1". A hidden row expects "0", the value initFwlx and save write for it.
        if (view_fwxx_sffhyhyz.getVisibility() == View.VISIBLE) {
            String yhyz=isYhyz ? "2" : "1";
            if (!yhyz.equals(StringUtil.getString(taskLzgdTb.getSffhyhyzzc(), "null", "1"))) {
                return true;
            }
        } else {
            if (!"0".equals(StringUtil.getString(taskLzgdTb.getSffhyhyzzc(), "null", "0"))) {
                return true;
            }
        }
        if (!jsdwmcEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getDwmc(), "null", ""))) {
            return true;
        }
        if (!PubDef.JflzSfbccm.getCodeFromStr(tv_sfzbccm.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_sfbccm() + "", "null", "0"))) {
            return true;
        }
        if (!PubDef.JflzSf.getCodeFromStr(tv_sf.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_zzmm(), "null", "0"))) {
            return true;
        }
        // The text is compared with the stored double turned into a string. An untouched field
        // matches, because initDatas wrote that same string form, for example "0.0". Typing "0"
        // over it compares "0" with "0.0" and counts as a change.
        if (!et_cgbdqgdmj.getText().toString().trim().equals(taskLzgdTb.getCgbdqfddzjdmj() + "")) {
            return true;
        }
        // A stored 0 is first rewritten to 1 on the record. Since initDatas selects No for an
        // unanswered record, this makes an untouched form compare equal. The same rewrite is
        // repeated below for sfss and the four image-only pairs.
        if (taskLzgdTb.getSffpxm() == 0) {
            taskLzgdTb.setSffpxm(1);
        }
        int isPfxm = isfpxm ? 2 : 1;
        if (isPfxm != taskLzgdTb.getSffpxm()) {
            return true;
        }
        if (!PubDef.JflzTdqdfs.getCodeFromStr(tdqdfsTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getTdqdfs(), "null", "0"))) {
            return true;
        }
        if (!PubDef.JflzSfcz.getCodeFromStr(sfczTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSfcz(), "null", ""))) {
            return true;
        }
        // Like cgbdqfddzjdmj, the areas are compared in the string form initDatas produced from
        // the stored doubles. Editing "100.0" to "100" therefore counts as a change.
        if (!zytdmjEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getQztdmj() + "", "null", ""))) {
            return true;
        }
        if (!zygdmjEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getZygdmj() + "", "null", ""))) {
            return true;
        }
        if (!PubDef.JflzCxghqk.getCodeFromStr(cxghqkTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFhcxghqk(), "null", "0"))) {
            return true;
        }
        if (!PubDef.JflzZtghqk.getCodeFromStr(tdghqkTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFhtdlyztghqk(), "null", ""))) {
            return true;
        }
        if (!PubDef.JflzCxghqk.getCodeFromStr(cxghqkTv.getText().toString().trim()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFhcxghqk(), "null", "0"))) {
            return true;
        }
        if (taskLzgdTb.getSfss() == 0) {
            taskLzgdTb.setSfss(1);
        }
        int isss = isSfss ? 2 : 1;
        if (isss != taskLzgdTb.getSfss()) {
            return true;
        }
        if (!xmmcEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getXmmc() + "", "null", ""))) {
            return true;
        }
        if (!PubDef.JflzBmmc.getCodeFromStr(bmmcTv.getText().toString()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getBmmc(), "null", "0"))) {
            return true;
        }

        if (!zyyjjbntmjEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getZyyjjbntmj() + "", "null", ""))) {
            return true;
        }
        // These four pickers store int codes, so the label's code is parsed with StringUtil.getInt
        // using 0 as fallback and compared numerically. An empty label compares equal to a stored
        // 0.
        int yhdzyyTvInt = StringUtil.getInt(PubDef.JflzYhdzyy.getCodeFromStr(yhdzyyTv.getText().toString().trim()), 0);
        if (yhdzyyTvInt != taskLzgdTb.getYhdzyy()) {
            return true;
        }
        int zygdlxTvInt = StringUtil.getInt(PubDef.JflzZygdlx.getCodeFromStr(zygdlxTv.getText().toString()), 0);
        if (zygdlxTvInt != taskLzgdTb.getZygdlx()) {
            return true;
        }
        int ydsxqkTvInt = StringUtil.getInt(PubDef.JflzYdsx.getCodeFromStr(ydsxqkTv.getText().toString()), 0);
        if (ydsxqkTvInt != taskLzgdTb.getYdsxqk()) {
            return true;
        }
        int myhfhgydsxyyTvInt = StringUtil.getInt(PubDef.JflzMyhfhgydsx.getCodeFromStr(myhfhgydsxyyTv.getText().toString()), 0);
        if (myhfhgydsxyyTvInt != taskLzgdTb.getMyhfhgydsxyy()) {
            return true;
        }
        if (!PubDef.JflzLyqk.getCodeFromStr(lyqkTv.getText().toString()).equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getLyqk(), "null", "0"))) {
            return true;
        }
        if (taskLzgdTb.getFysfsl() == 0) {
            taskLzgdTb.setFysfsl(1);
        }
        // The pair counts as changed only when a selected image disagrees with the stored value.
        // With neither image selected, which the click handlers, initDatas and clearData never
        // leave, no difference is reported.
        if ((fysfslYesIv.isSelected() && taskLzgdTb.getFysfsl() != 2)
                || (fysfslNoIv.isSelected() && taskLzgdTb.getFysfsl() != 1)) {
            return true;
        }
        if (taskLzgdTb.getSfsjbmymqyq() == 0) {
            taskLzgdTb.setSfsjbmymqyq(1);
        }
        if ((sfsjbmymqyqYesIv.isSelected() && taskLzgdTb.getSfsjbmymqyq() != 2)
                || (sfsjbmymqyqNoIv.isSelected() && taskLzgdTb.getSfsjbmymqyq() != 1)) {
            return true;
        }
        if (taskLzgdTb.getYbcncpdscxg() == 0) {
            taskLzgdTb.setYbcncpdscxg(1);
        }
        if ((ybcncpdscxgYesIv.isSelected() && taskLzgdTb.getYbcncpdscxg() != 2)
                || (ybcncpdscxgNoIv.isSelected() && taskLzgdTb.getYbcncpdscxg() != 1)) {
            return true;
        }

        if (taskLzgdTb.getSfbxzcf() == 0) {
            taskLzgdTb.setSfbxzcf(1);
        }
        if ((sfbxzcfYesIv.isSelected() && taskLzgdTb.getSfbxzcf() != 2)
                || (sfbxzcfNoIv.isSelected() && taskLzgdTb.getSfbxzcf() != 1)) {
            return true;
        }

        if (!grxmEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getGrxm() + "", "null", ""))) {
            return true;
        }
        // An edited ID number counts as a change only when it is valid or empty, the same
        // condition under which save would write it. A malformed entry is therefore not reported
        // as unsaved.
        if (!grsfzhEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getGrsfzh() + "", "null", ""))) {
            String grSfzhCon = grsfzhEt.getText().toString();
            if (personIdValidation(grSfzhCon) || TextUtils.isEmpty(grSfzhCon)) {
                return true;
            }
        }
        if (!jsztmcEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJsztmc() + "", "null", ""))){
            return true;
        }
        // Reached only when every check above found the form equal to the record.
        return false;
    }

    /**
     * Ignores null and any Gallery that is not a TaskJflzFw. Otherwise it swaps the record and
     * reruns initDatas, which refills every view, resets originSign and replaces the photo
     * fragment.
     */
    @Override
    public void setOrginGallery(Gallery gallery) {
        if (null != gallery && gallery instanceof TaskJflzFw) {
            this.taskLzgdTb = (TaskJflzFw) gallery;
            initDatas();
        }
    }

    /**
     * Shows or hides rows for jslx codes 1, 2 and 3, with a fourth layout for any other value.
     * Branches 1, 2 and 3 also rebind myhfhgydsxyyTv's picker to the reason list for that code.
     * Each branch sets only the rows it lists, so rows it leaves alone keep the visibility they
     * had before.
     */
    private void initJslx(int jslx) {

        // jslx 1 hides the rows specific to jslx 2 and 3 and shows fwxs, jfyy, sfcs and cgbdqgdmj.
        // The personal and unit rows are left to initFwlx, which decides them from the fwxs label.
        if (jslx == 1) {
            view_fwxs.setVisibility(View.VISIBLE);
            // Called before the GONE calls below; none of them touch the rows initFwlx sets, so
            // its choices survive.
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
            // The picker is rebuilt on each tap from PubDef.JflzMyhfhgydsx.getList(1). A later
            // initJslx with code 2 or 3 replaces this listener with one using that code's list.
            myhfhgydsxyyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择没有合法合规用地手续原因");
                    for (int i = 0; i < PubDef.JflzMyhfhgydsx.getList(1).size(); i++) {
                        dialog.addItem(PubDef.JflzMyhfhgydsx.getStrFromCode(PubDef.JflzMyhfhgydsx.getList(1).get(i)), PubDef.JflzMyhfhgydsx.getList(1).get(i),
                                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        myhfhgydsxyyTv.setText(item.text);
                                    }
                                });
                    }
                    dialog.show();
                }
            });
        } else if (jslx == 3) {
            // jslx 3 shows the same rows as jslx 2, except that sfyncpxgView is shown and lyqkView
            // hidden; jslx 2 does the reverse. Both hide the personal and yhyz rows that initFwlx
            // manages for jslx 1.
            xmmcView.setVisibility(View.VISIBLE);
            view_fwlb.setVisibility(View.VISIBLE);
            jsztmcView.setVisibility(View.VISIBLE);
            view_jsdwxz.setVisibility(View.VISIBLE);
            sffpxmView.setVisibility(View.VISIBLE);
            sfymqyqView.setVisibility(View.VISIBLE);
            //选中“是”时显示部门名称
            if (sfsjbmymqyqYesIv.isSelected()) {
                bmmcView.setVisibility(View.VISIBLE);
            } else {
                bmmcView.setVisibility(View.GONE);
            }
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
            // Same picker as in the jslx 1 branch, but built from getList(3).
            myhfhgydsxyyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择没有合法合规用地手续原因");
                    for (int i = 0; i < PubDef.JflzMyhfhgydsx.getList(3).size(); i++) {
                        dialog.addItem(PubDef.JflzMyhfhgydsx.getStrFromCode(PubDef.JflzMyhfhgydsx.getList(3).get(i)), PubDef.JflzMyhfhgydsx.getList(3).get(i),
                                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        myhfhgydsxyyTv.setText(item.text);
                                    }
                                });
                    }
                    dialog.show();
                }
            });
        } else if (jslx == 2) {
            // jslx 2 layout: lyqkView is shown instead of sfyncpxgView, and bmmcView again follows
            // the sfsjbmymqyq Yes image.
            xmmcView.setVisibility(View.VISIBLE);
            view_fwlb.setVisibility(View.VISIBLE);
            jsztmcView.setVisibility(View.VISIBLE);
            view_jsdwxz.setVisibility(View.VISIBLE);
            sffpxmView.setVisibility(View.VISIBLE);
            sfymqyqView.setVisibility(View.VISIBLE);
            //选中“是”时显示部门名称
            if (sfsjbmymqyqYesIv.isSelected()) {
                bmmcView.setVisibility(View.VISIBLE);
            } else {
                bmmcView.setVisibility(View.GONE);
            }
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
            // Same picker as in the other branches, but built from getList(2).
            myhfhgydsxyyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                    dialog.setTitle("选择没有合法合规用地手续原因");
                    for (int i = 0; i < PubDef.JflzMyhfhgydsx.getList(2).size(); i++) {
                        dialog.addItem(PubDef.JflzMyhfhgydsx.getStrFromCode(PubDef.JflzMyhfhgydsx.getList(2).get(i)), PubDef.JflzMyhfhgydsx.getList(2).get(i),
                                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        myhfhgydsxyyTv.setText(item.text);
                                    }
                                });
                    }
                    dialog.show();
                }
            });
        } else {
            // Any other jslx, including a label that maps to no known code, shows only fwxs and
            // jfyy from this group and hides the section titles, dividers and qtView. No
            // myhfhgydsxyyTv listener is set here, so whichever an earlier branch installed stays.
            view_fwxs.setVisibility(View.VISIBLE);
            view_fwlb.setVisibility(View.GONE);
            view_fwxx_sffhyhyz.setVisibility(View.GONE);
            view_jfyy.setVisibility(View.VISIBLE);
            view_jsdwxz.setVisibility(View.GONE);

            jbxxTileView.setVisibility(View.GONE);
            glxxTitleView.setVisibility(View.GONE);
            qtTilteView.setVisibility(View.GONE);
            qtView.setVisibility(View.GONE);
            divider_jbxx.setVisibility(View.GONE);
            divider_glxx.setVisibility(View.GONE);
            divider_qt.setVisibility(View.GONE);
        }

    }

    /**
     * Installs every click handler. Picker handlers build a new ActionSheetDialog on each tap and
     * store it in the shared dialog field; each item writes its label back into the tapped
     * TextView. Yes/no handlers select one image and deselect the other. Some handlers also change
     * row visibility or call initJslx or initFwlx.
     */
    private void initClick() {
        // Opens SignActivity2. The result comes back to onActivityResult under REQUEST_SIGN_FZ.
        signIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        SignActivity2.class);
                startActivityForResult(intent, REQUEST_SIGN_FZ);

            }
        });

        // The two tab buttons switch between the form in view_sxxx and the photo container,
        // recoloring themselves to mark the active one.
        btnSxxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_sxxx.setVisibility(View.VISIBLE);
                photoFl.setVisibility(View.GONE);
                btnSxxx.setTextColor(getActivity().getResources().getColor(R.color.blue4));
                btnSdzp.setTextColor(getActivity().getResources().getColor(R.color.black4));

                // Resets the scroll position so the newly shown pane starts at its top.
                scrollView.scrollTo(0,0);
            }
        });
        btnSdzp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_sxxx.setVisibility(View.GONE);
                photoFl.setVisibility(View.VISIBLE);
                btnSxxx.setTextColor(getActivity().getResources().getColor(R.color.black4));
                btnSdzp.setTextColor(getActivity().getResources().getColor(R.color.blue4));

                scrollView.scrollTo(0,0);
            }
        });

        // Offers the jslx choices for picking.
        jslxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设类型");
                for (int i = 0; i < PubDef.JflzJslx.getList().size(); i++) {
                    // Only the first three entries of PubDef.JflzJslx.getList() are offered; any
                    // further entries are skipped.
                    if (i < 3) {
                        dialog.addItem(PubDef.JflzJslx.getStrFromCode(PubDef.JflzJslx.getList().get(i)), PubDef.JflzJslx.getList().get(i),
                                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        jslxTv.setText(item.text);
                                        // initJslx runs before clearData. Row visibility is
                                        // therefore decided from the values present before the
                                        // reset, for example the old fwxs label when the new code
                                        // is 1. clearData then empties the fields without changing
                                        // visibility.
                                        initJslx(item.code);
                                        clearData();
                                    }
                                });
                    }
                }
                dialog.show();
            }
        });
        // The fwlb options depend on the current jslx label: the list for code 3, the list for
        // code 2, and nothing otherwise.
        fwlbTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择房屋用途");
                List<Integer> listFw = null;
                if (jslxTv.getText().toString().equals(PubDef.JflzJslx.getStrFromCode(3))) {
                    listFw = PubDef.JflzFwlb.getChanYeList();
                } else if (jslxTv.getText().toString().equals(PubDef.JflzJslx.getStrFromCode(2))) {
                    listFw = PubDef.JflzFwlb.getGgfwList();
                }
                // For jslx 1 or an unknown label there is no list, so the handler returns before
                // showing the dialog it already created.
                if (null == listFw) {
                    return;
                }
                for (int i = 0; i < listFw.size(); i++) {
                    dialog.addItem(PubDef.JflzFwlb.getStrFromCode(listFw.get(i)), listFw.get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    fwlbTv.setText(item.text);
                                }
                            });
                }
                dialog.show();
            }
        });
        //是否为扶贫项目
        sffpxmYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isfpxm is set along with the images because save and checkChange read the flag,
                // not the images.
                isfpxm = true;
                sffpxmYesIv.setSelected(true);
                sffpxmNoIv.setSelected(false);
            }
        });
        sffpxmNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isfpxm = false;
                sffpxmYesIv.setSelected(false);
                sffpxmNoIv.setSelected(true);
            }
        });

        // Builds the tdqdfs options from one of three PubDef lists, chosen by the jslx label for
        // code 1, 3 or 2. Any other label shows nothing.
        tdqdfsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择土地来源");
                List<Integer> list = null;
                if (PubDef.JflzJslx.getStrFromCode(1).equals(jslxTv.getText().toString())) {
                    list = PubDef.JflzTdqdfs.getZhuZhaiList();
                } else if (PubDef.JflzJslx.getStrFromCode(3).equals(jslxTv.getText().toString())) {
                    list = PubDef.JflzTdqdfs.getChanYeList();
                } else if (PubDef.JflzJslx.getStrFromCode(2).equals(jslxTv.getText().toString())) {
                    list = PubDef.JflzTdqdfs.getGgfwList();
                }
                if (null == list) {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    dialog.addItem(PubDef.JflzTdqdfs.getStrFromCode(list.get(i)), list.get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    tdqdfsTv.setText(item.text);
                                }
                            });
                }
                dialog.show();
            }
        });
        // Hands kgsjTv to DateTimePickDialogUtil, seeded with the current time. save later parses
        // the text back with the yyyy-MM-dd pattern, so the picker must write dates in that form.
        kgsjTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        getActivity(), TimeUtil.stampToDate(System.currentTimeMillis()));
                dateTimePicKDialog.dateTimePicKDialog(kgsjTv, System.currentTimeMillis());
            }
        });
        sfczTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择出售情况");
                for (int i = 0; i < PubDef.JflzSfcz.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzSfcz.getStrFromCode(PubDef.JflzSfcz.getList().get(i)), PubDef.JflzSfcz.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    sfczTv.setText(item.text);
                                }
                            });
                }
                dialog.show();
            }
        });
        jfyyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建房原因");
                for (int i = 0; i < PubDef.JflzJfyy.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzJfyy.getStrFromCode(PubDef.JflzJfyy.getList().get(i)), PubDef.JflzJfyy.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    jfyyTv.setText(item.text);
                                }
                            });
                }
                dialog.show();
            }
        });
        fwxsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择房屋类型");
                for (int i = 0; i < PubDef.JflzFwxs.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzFwxs.getStrFromCode(PubDef.JflzFwxs.getList().get(i)), PubDef.JflzFwxs.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    fwxsTv.setText(item.text);
                                    // A new fwxs label immediately reruns initFwlx. That can
                                    // switch between the unit and personal rows and clear the
                                    // fields of the side being hidden.
                                    initFwlx(fwxsTv.getText().toString());
                                }
                            });
                }
                dialog.show();
            }
        });
        // Choosing Yes hides the yhdzyy row, matching initDatas, which hides it for a stored "2".
        sfyhyzYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isYhyz = true;
                sfyhyzYesIv.setSelected(true);
                sfyhyzNoIv.setSelected(false);
                yhdzyyView.setVisibility(View.GONE);
            }
        });
        sfyhyzNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isYhyz = false;
                sfyhyzYesIv.setSelected(false);
                sfyhyzNoIv.setSelected(true);
                yhdzyyView.setVisibility(View.VISIBLE);
            }
        });
        tv_sf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择个人身份");
                for (int i = 0; i < PubDef.JflzSf.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzSf.getStrFromCode(PubDef.JflzSf.getList().get(i)), PubDef.JflzSf.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    tv_sf.setText(item.text);
                                }
                            });
                }
                dialog.show();
            }
        });
        tv_sfzbccm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择是否本村村民");
                for (int i = 0; i < PubDef.JflzSfbccm.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzSfbccm.getStrFromCode(PubDef.JflzSfbccm.getList().get(i)), PubDef.JflzSfbccm.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    tv_sfzbccm.setText(item.text);
                                }
                            });
                }
                dialog.show();
            }
        });
        // Like the fwlb picker, the jsdwxz options exist only for jslx codes 3 and 2; otherwise
        // nothing is shown.
        jsdwxzTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设主体性质");
                List<Integer> listFw = null;
                if (PubDef.JflzJslx.getStrFromCode(3).equals(jslxTv.getText().toString())) {
                    listFw = PubDef.LzgdJsztXz.getChanYeList();
                } else if (PubDef.JflzJslx.getStrFromCode(2).equals(jslxTv.getText().toString())) {
                    listFw = PubDef.LzgdJsztXz.getGgfwList();
                }
                if (null == listFw) {
                    return;
                }
                for (int i = 0; i < listFw.size(); i++) {
                    dialog.addItem(PubDef.LzgdJsztXz.getStrFromCode(listFw.get(i)), listFw.get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    jsdwxzTv.setText(item.text);
                                }
                            });
                }
                dialog.show();
            }
        });
        cxghqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择是否符合城乡(村庄)规划");
                for (int i = 0; i < PubDef.JflzCxghqk.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzCxghqk.getStrFromCode(PubDef.JflzCxghqk.getList().get(i)), PubDef.JflzCxghqk.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    cxghqkTv.setText(item.text);
                                }
                            });
                }
                dialog.show();
            }
        });
        tdghqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择是否符合土地利用总体规划");
                for (int i = 0; i < PubDef.JflzZtghqk.getList().size(); i++) {
                    dialog.addItem(PubDef.JflzZtghqk.getStrFromCode(PubDef.JflzZtghqk.getList().get(i)), PubDef.JflzZtghqk.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    tdghqkTv.setText(item.text);
                                }
                            });
                }
                dialog.show();
            }
        });

        //是否涉诉
        sfssYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Yes shows the bmmc row and No hides it. initJslx follows the same rule when it lays out
        // jslx 2 and 3.
        sfsjbmymqyqYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sfsjbmymqyqYesIv.setSelected(true);
                sfsjbmymqyqNoIv.setSelected(false);
                bmmcView.setVisibility(View.VISIBLE);
            }
        });
        sfsjbmymqyqNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sfsjbmymqyqYesIv.setSelected(false);
                sfsjbmymqyqNoIv.setSelected(true);
                bmmcView.setVisibility(View.GONE);
            }
        });

        // These pairs have no flag. save maps Yes to 2, No to 1 and neither to 0 by reading
        // isSelected directly.
        ybcncpdscxgYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ybcncpdscxgYesIv.setSelected(true);
                ybcncpdscxgNoIv.setSelected(false);
            }
        });
        ybcncpdscxgNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ybcncpdscxgYesIv.setSelected(false);
                ybcncpdscxgNoIv.setSelected(true);
            }
        });

        // Reads the public list field of PubDef.JflzLyqk directly rather than through a getList
        // call. The yhdzyy, zygdlx, ydsx and bmmc pickers below do the same with their own tables.
        lyqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择利用情况");
                for (int i = 0; i < PubDef.JflzLyqk.list.size(); i++) {
                    dialog.addItem(PubDef.JflzLyqk.getStrFromCode(PubDef.JflzLyqk.list.get(i)), PubDef.JflzLyqk.list.get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    lyqkTv.setText(item.text);
                                }
                            });
                }
                dialog.show();
            }
        });
        yhdzyyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择一户多宅原因");
                for (int i = 0; i < PubDef.JflzYhdzyy.list.size(); i++) {
                    dialog.addItem(PubDef.JflzYhdzyy.getStrFromCode(PubDef.JflzYhdzyy.list.get(i)), PubDef.JflzYhdzyy.list.get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    yhdzyyTv.setText(item.text);
                                }
                            });
                }
                dialog.show();
            }
        });
        zygdlxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择占用耕地的类型");
                for (int i = 0; i < PubDef.JflzZygdlx.list.size(); i++) {
                    dialog.addItem(PubDef.JflzZygdlx.getStrFromCode(PubDef.JflzZygdlx.list.get(i)), PubDef.JflzZygdlx.list.get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    zygdlxTv.setText(item.text);
                                }
                            });
                }
                dialog.show();
            }
        });
        ydsxqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("请选择用地手续情况");
                for (int i = 0; i < PubDef.JflzYdsx.list.size(); i++) {
                    dialog.addItem(PubDef.JflzYdsx.getStrFromCode(PubDef.JflzYdsx.list.get(i)), PubDef.JflzYdsx.list.get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    ydsxqkTv.setText(item.text);
                                }
                            });
                }
                dialog.show();
            }
        });

        sfbxzcfYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sfbxzcfYesIv.setSelected(true);
                sfbxzcfNoIv.setSelected(false);
            }
        });
        sfbxzcfNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sfbxzcfYesIv.setSelected(false);
                sfbxzcfNoIv.setSelected(true);
            }
        });
        fysfslYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fysfslYesIv.setSelected(true);
                fysfslNoIv.setSelected(false);
            }
        });
        fysfslNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fysfslYesIv.setSelected(false);
                fysfslNoIv.setSelected(true);
            }
        });

        // Each section toggle flips its body between VISIBLE and GONE and swaps the label between
        // 展开 and 收起.
        tvJbxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewJflzJbxx.getVisibility() == View.VISIBLE) {
                    viewJflzJbxx.setVisibility(View.GONE);
                    tvJbxx.setText("展开");
                } else {
                    viewJflzJbxx.setVisibility(View.VISIBLE);
                    // Expanding reruns initFwlx to refresh the personal and unit rows. Because
                    // initFwlx also clears the fields it hides, any text in those hidden fields is
                    // discarded at this point.
                    initFwlx(fwxsTv.getText().toString());
                    tvJbxx.setText("收起");
                }
            }
        });

        glxxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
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
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true).setCanceledOnTouchOutside(true);
                dialog.setTitle("选择部门名称");
                for (int i = 0; i < PubDef.JflzBmmc.list.size(); i++) {
                    dialog.addItem(PubDef.JflzBmmc.getStrFromCode(PubDef.JflzBmmc.list.get(i)), PubDef.JflzBmmc.list.get(i),
                            ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    bmmcTv.setText(item.text);
                                }
                            });

                }
                dialog.show();
            }
        });
    }

    /**
     * Lays out the personal and unit rows below fwxs, which matter only when jslx is code 1. There
     * are three outcomes for code 1: an empty label hides both groups, the label for fwxs code 2
     * shows the unit rows, and any other label shows the personal rows. Each hidden group has its
     * fields cleared, and sffhyhyzzc is set to "0" on the record whenever the yhyz row is hidden.
     */
    private void initFwlx(String fwlxText) {
        // jslx is read from jslxTv's label, not the record, so this follows the user's latest
        // pick.
        if (null != jslxTv.getText() && PubDef.JflzJslx.getCodeFromStr(jslxTv.getText().toString().trim()) == 1) {
            // With no fwxs chosen, every dependent row is hidden and emptied, and the method
            // returns early.
            if (TextUtils.isEmpty(fwlxText)) {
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
                // Writes straight into taskLzgdTb, not only into the form. checkChange then
                // compares a hidden yhyz row against this "0".
                taskLzgdTb.setSffhyhyzzc("0");
                yhdzyyView.setVisibility(View.GONE);
                return;
            }
            zzJsztView.setVisibility(View.VISIBLE);
            // The label for fwxs code 2 selects the unit layout: project and unit-name rows are
            // shown, and the personal rows are hidden and cleared.
            if (PubDef.JflzFwxs.getStrFromCode(2).equals(fwlxText)){
                tvJsztLeft.setVisibility(View.GONE);
                xmmcView.setVisibility(View.VISIBLE);
                dwmcView.setVisibility(View.VISIBLE);
                grsfzhView.setVisibility(View.GONE);
                grxmView.setVisibility(View.GONE);
                sfView.setVisibility(View.GONE);
                sfbccmView.setVisibility(View.GONE);
                view_fwxx_sffhyhyz.setVisibility(View.GONE);

                mark_grxm.setText("");
                grsfzhEt.setText("");
                grxmEt.setText("");
                tv_sf.setText("");
                tv_sfzbccm.setText("");
                taskLzgdTb.setSffhyhyzzc("0");
                yhdzyyView.setVisibility(View.GONE);
            }else{
                // Any other non-empty label selects the personal layout. xmmc and dwmc are
                // cleared, the personal rows and the yhyz row are shown, and mark_grxm gets "*".
                tvJsztLeft.setVisibility(View.VISIBLE);
                xmmcView.setVisibility(View.GONE);
                dwmcView.setVisibility(View.GONE);
                xmmcEt.setText("");
                jsdwmcEt.setText("");
                grsfzhView.setVisibility(View.VISIBLE);
                grxmView.setVisibility(View.VISIBLE);
                mark_grxm.setText("*");
                sfView.setVisibility(View.VISIBLE);
                sfbccmView.setVisibility(View.VISIBLE);
                view_fwxx_sffhyhyz.setVisibility(View.VISIBLE);
                yhdzyyView.setVisibility(View.VISIBLE);
            }
        } else {
            // For any jslx other than 1, both groups are hidden and their fields cleared, and the
            // record's sffhyhyzzc is set to "0".
            zzJsztView.setVisibility(View.GONE);
            dwmcView.setVisibility(View.GONE);
            grsfzhView.setVisibility(View.GONE);
            grxmView.setVisibility(View.GONE);
            sfView.setVisibility(View.GONE);
            sfbccmView.setVisibility(View.GONE);
            view_fwxx_sffhyhyz.setVisibility(View.GONE);
            yhdzyyView.setVisibility(View.GONE);

            jsdwmcEt.setText("");
            mark_grxm.setText("");
            grsfzhEt.setText("");
            grxmEt.setText("");
            tv_sf.setText("");
            tv_sfzbccm.setText("");
            taskLzgdTb.setSffhyhyzzc("0");
            yhdzyyView.setVisibility(View.GONE);
        }

    }

    /**
     * Resets the fields tied to jslx after a new jslx is picked. Texts are emptied, flags are
     * cleared and every yes/no pair is set to No. jslxTv itself is not touched.
     */
    private void clearData() {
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
        // Unlike the other pickers, this one resets to the label for code 1 rather than to empty
        // text.
        tv_sfzbccm.setText(PubDef.JflzSfbccm.getStrFromCode(1));
        tv_sf.setText("");
        et_cgbdqgdmj.setText("");
        descEt.setText("");
        // Only the displayed image is reset. newSign and the record's signature keep their values,
        // so save still writes a signature captured earlier.
        signIv.setImageResource(R.mipmap.sign_view_img);
        kgsjTv.setText("");
        isSfss = false;
        sfssYesIv.setSelected(false);
        sfssNoIv.setSelected(true);
        isYhyz=false;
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

    /**
     * zdmjTv always gets the unit appended, so an empty mj shows just "m²". fwmjEt is updated only
     * for non-empty input; for example "35.6" shows "35.6m²".
     */
    public void setMj(String mj) {
        zdmjTv.setText(mj + "m²");
        if (!TextUtils.isEmpty(mj)) {
            fwmjEt.setText(StringUtil.getStringIgnoreCase(mj, "null", "") + "m²");
        }
    }

    /**
     * onKeyBoardLister is the callback for keyboard visibility. keyboardLayoutListener keeps a
     * reference to the layout listener so onDestroyView can remove it.
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Stores the callback that the layout listener from initView calls on each layout pass; until
     * it is set, those passes report nothing.
     */
    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    /**
     * Binds every view field from rootView and adds the listeners that belong to the fields
     * themselves: decimal trimming, area and ID checks on focus loss, length hints, and keyboard
     * detection. It must run before initDatas, which writes into these views.
     */
    private void initView() {
        scrollView = (ContentScrollView) rootView.findViewById(R.id.scroll_view);
        view_other_info = rootView.findViewById(R.id.view_other_info);

        view_sxxx = rootView.findViewById(R.id.view_sxxx);
        photoFl = rootView.findViewById(R.id.frame_photo_container_jflx);

        view_zdxx = rootView.findViewById(R.id.view_zdxx);
        view_fw_zz_cy_gg = rootView.findViewById(R.id.view_fw_zz_cy_gg);
        view_zt_zz_cy_gg = rootView.findViewById(R.id.view_zt_zz_cy_gg);

        btnSxxx = rootView.findViewById(R.id.tv_sxxx);
        btnSdzp = rootView.findViewById(R.id.tv_sdzp);

        zdbhTv = rootView.findViewById(R.id.tv_zdbh);
        zdmjTv = rootView.findViewById(R.id.tv_zdmj);
        view_bh = rootView.findViewById(R.id.view_bh);
        // view_bh is forced visible here, independent of jslx or any later layout change.
        view_bh.setVisibility(View.VISIBLE);
        tvFwbh = rootView.findViewById(R.id.tvFwbh);
        tvSjbh = rootView.findViewById(R.id.tvSjbh);

        jslxTv = (TextView) rootView.findViewById(R.id.tv_jslx);
        fwmjEt = (TextView) rootView.findViewById(R.id.et_fwmj);
        fwxsTv = (TextView) rootView.findViewById(R.id.tv_fwxs);
        fwlbTv = (TextView) rootView.findViewById(R.id.tv_fwlb);
        tdqdfsTv = (TextView) rootView.findViewById(R.id.tv_tdqdfs);
        kgsjTv = (TextView) rootView.findViewById(R.id.tv_kgsj);

        sfczTv = (TextView) rootView.findViewById(R.id.tv_sfcz);

        jfyyTv = (TextView) rootView.findViewById(R.id.tv_jfyy);

        sfyhyzYesIv = (ImageView) rootView.findViewById(R.id.iv_fwxx_sfyhyz_yes);
        sfyhyzNoIv = (ImageView) rootView.findViewById(R.id.iv_fwxx_sfyhyz_no);

        view_fwxs = rootView.findViewById(R.id.view_fwxs);
        view_fwlb = rootView.findViewById(R.id.view_fwlb);
        view_fwxx_sffhyhyz = rootView.findViewById(R.id.view_sffhyhyz);
        view_jfyy = rootView.findViewById(R.id.view_jfyy);



        sffpxmYesIv = (ImageView) rootView.findViewById(R.id.iv_sffpxm_yes);
        sffpxmNoIv = (ImageView) rootView.findViewById(R.id.iv_sffpxm_no);

        dwmcView = rootView.findViewById(R.id.view_dwmc);
        jsdwmcEt = rootView.findViewById(R.id.et_dwmc);
        jsdwxzTv = rootView.findViewById(R.id.tv_jsdwxz);

        sfbccmView = rootView.findViewById(R.id.view_sfbccm);
        tv_sfzbccm = rootView.findViewById(R.id.tv_sfzbccm);
        sfView = rootView.findViewById(R.id.view_sf);
        tv_sf = rootView.findViewById(R.id.tv_sf);

        view_jsdwxz = rootView.findViewById(R.id.view_jsdwxz);
        cxghqkTv = (TextView) rootView.findViewById(R.id.tv_cxghqk);
        tdghqkTv = (TextView) rootView.findViewById(R.id.tv_tdghqk);
        et_cgbdqgdmj = (EditText) rootView.findViewById(R.id.et_cgbdqgdmj);

        // Keeps at most two digits after the decimal point. Typing "12.345" gives length 6 with
        // the dot at 2, so 3 fraction digits exceed 2 and the character at index 5 is deleted,
        // leaving "12.34". The deletion fires this watcher again, so a pasted "12.3456" is trimmed
        // one digit per pass.
        et_cgbdqgdmj.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String contents = editable.toString();
                int len = contents.length();
                int posDot = contents.indexOf(".");
                // No dot (-1) or a leading dot (0) skips trimming, so ".123" is left as typed.
                if (posDot <= 0) return;
                if (len - posDot - 1 > 2) {
                    //小数点后超过两位时删除第三位小数
                    editable.delete(posDot + 3, posDot + 4);
                }
            }
        });

        view_cgbdqgdmj = rootView.findViewById(R.id.view_cgbdqgdmj);
        zytdmjEt = rootView.findViewById(R.id.et_zytdmj);
        zygdmjEt = rootView.findViewById(R.id.et_zygdmj);
        sfssYesIv = rootView.findViewById(R.id.iv_sfss_yes);
        sfssNoIv = rootView.findViewById(R.id.iv_sfss_no);
        descEt = rootView.findViewById(R.id.et_desc);

        signIv = rootView.findViewById(R.id.sign_img);

        xmmcView = rootView.findViewById(R.id.view_xmmc);
        jsztmcView = rootView.findViewById(R.id.view_jsztmc);
        zzJsztView = rootView.findViewById(R.id.view_zz_jszt);
        tvJsztLeft= rootView.findViewById(R.id.tv_jszt_left);
        sffpxmView = rootView.findViewById(R.id.view_sffpxm);
        sfymqyqView = rootView.findViewById(R.id.view_sfymqyq);
        bmmcView = rootView.findViewById(R.id.view_bmmc);
        sfyncpxgView = rootView.findViewById(R.id.view_sfyncpxg);
        lyqkView = rootView.findViewById(R.id.view_lyqk);
        sfcsView = rootView.findViewById(R.id.view_sfcs);
        yhdzyyView = rootView.findViewById(R.id.view_yhdzyy);
        grsfzhView = rootView.findViewById(R.id.view_grsfzh);
        mark_grxm = rootView.findViewById(R.id.mark_grxm);
        tvJbxx = rootView.findViewById(R.id.tv_jbxx);
        viewJflzJbxx = (LinearLayout) rootView.findViewById(R.id.view_jflz_jbxx);
        xmmcEt = rootView.findViewById(R.id.et_xmmc);
        jsztmcEt = rootView.findViewById(R.id.et_jsztmc);
        grxmView = rootView.findViewById(R.id.view_grxm);
        grxmEt = rootView.findViewById(R.id.et_grxm);
        grsfzhEt = rootView.findViewById(R.id.et_grsfzh);
        sfsjbmymqyqYesIv = rootView.findViewById(R.id.iv_sfymqyq_yes);
        sfsjbmymqyqNoIv = rootView.findViewById(R.id.iv_sfymqyq_no);
        bmmcTv = rootView.findViewById(R.id.tv_bmmc);
        ybcncpdscxgYesIv = rootView.findViewById(R.id.iv_sfyncpxg_yes);
        ybcncpdscxgNoIv = rootView.findViewById(R.id.iv_sfyncpxg_no);
        lyqkTv = rootView.findViewById(R.id.tv_lyqk);
        glxxTv = rootView.findViewById(R.id.tv_glxx);
        detailGlxx = (LinearLayout) rootView.findViewById(R.id.view_jflz_glxx);
        yhdzyyTv = rootView.findViewById(R.id.tv_yhdzyy);
        zyyjjbntmjEt = rootView.findViewById(R.id.et_zyyjjbntmj);
        // Same two-decimal trimming as et_cgbdqgdmj above.
        zyyjjbntmjEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String contents = editable.toString();
                int len = contents.length();
                int posDot = contents.indexOf(".");
                if (posDot <= 0) return;
                if (len - posDot - 1 > 2) {
                    //小数点后超过两位时删除第三位小数
                    editable.delete(posDot + 3, posDot + 4);
                }
            }
        });
        zygdlxTv = rootView.findViewById(R.id.tv_zygdlx);
        ydsxqkTv = rootView.findViewById(R.id.tv_ydsxqk);
        myhfhgydsxyyTv = rootView.findViewById(R.id.tv_myhfhgydsxyy);
        sfbxzcfYesIv = rootView.findViewById(R.id.iv_sfbxzcf_yes);
        sfbxzcfNoIv = rootView.findViewById(R.id.iv_sfbxzcf_no);
        fysfslYesIv = rootView.findViewById(R.id.iv_fysfsl_yes);
        fysfslNoIv = rootView.findViewById(R.id.iv_fysfsl_no);
        qtTv = rootView.findViewById(R.id.tv_qt);
        qtView = rootView.findViewById(R.id.fz2_qt_view);

        jbxxTileView = rootView.findViewById(R.id.fz2_jbxx_title_view);
        glxxTitleView = rootView.findViewById(R.id.fz2_glxx_title_view);
        qtTilteView = rootView.findViewById(R.id.fz2_qt_title_view);
        divider_jbxx = rootView.findViewById(R.id.divider_jbxx);
        divider_glxx = rootView.findViewById(R.id.divider_glxx);
        divider_qt = rootView.findViewById(R.id.divider_qt);

        // Same two-decimal trimming for both area fields.
        zytdmjEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String contents = editable.toString();
                int len = contents.length();
                int posDot = contents.indexOf(".");
                if (posDot <= 0) return;
                if (len - posDot - 1 > 2) {
                    //小数点后超过两位时删除第三位小数
                    editable.delete(posDot + 3, posDot + 4);
                }
            }
        });

        zygdmjEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String contents = editable.toString();
                int len = contents.length();
                int posDot = contents.indexOf(".");
                if (posDot <= 0) return;
                if (len - posDot - 1 > 2) {
                    //小数点后超过两位时删除第三位小数
                    editable.delete(posDot + 3, posDot + 4);
                }
            }
        });

        // On losing focus, warns when the first area is smaller than the second. An empty second
        // area counts as 0 here. The warning does not block input; save simply skips writing both
        // areas in that case.
        zytdmjEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (null != zytdmjEt.getText() && !TextUtils.isEmpty(zytdmjEt.getText().toString())) {
                        double zytdmj = StringUtil.getDouble(zytdmjEt.getText().toString(), 0);
                        double zygdmj = 0;
                        if (null != zygdmjEt.getText() && !TextUtils.isEmpty(zygdmjEt.getText().toString())) {
                            zygdmj = StringUtil.getDouble(zygdmjEt.getText().toString(), 0);
                        }
                        if (zytdmj < zygdmj) {
                            ToastUtil.showMsgInCenterLong(getActivity(), "总占地面积要大于占用耕地面积");
                        }
                    }
                }
            }
        });
        // Warns only when both areas are filled. For example, 50 for zytdmj and 80 for zygdmj
        // shows the toast once focus leaves zygdmjEt.
        zygdmjEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (null != zygdmjEt.getText() && !TextUtils.isEmpty(zygdmjEt.getText().toString())) {
                        double zygdmj = StringUtil.getDouble(zygdmjEt.getText().toString(), 0);
                        if (null != zytdmjEt.getText() && !TextUtils.isEmpty(zytdmjEt.getText().toString())) {
                            double zytdmj = StringUtil.getDouble(zytdmjEt.getText().toString(), 0);
                            if (zytdmj < zygdmj) {
                                ToastUtil.showMsgInCenterLong(getActivity(), "总占地面积要大于占用耕地面积");
                            }
                        }
                    }
                }
            }
        });

        // The hint fires only when the length lands exactly on 50. Pasting a longer text at once,
        // or typing beyond 50, does not show it again.
        grxmEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 50) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "个人姓名最多输入50字");
                }
            }
        });

        // Only digits and X or x can be typed. Where an X is allowed is left to
        // personIdValidation.
        grsfzhEt.setKeyListener(DigitsKeyListener.getInstance("1234567890Xx"));
        // On losing focus, a non-empty ID that fails personIdValidation only shows a toast. save
        // then keeps the old stored number instead of writing the bad one.
        grsfzhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (null != grsfzhEt.getText() && !TextUtils.isEmpty(grsfzhEt.getText().toString())) {
                        if (!personIdValidation(grsfzhEt.getText().toString())) {
                            Toast.makeText(getActivity(), "请输入正确的身份证号码!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        // Caps input at 18 characters, the length of the longer ID form that personIdValidation
        // accepts.
        InputFilter[] filters = {new InputFilter.LengthFilter(18)};
        grsfzhEt.setFilters(filters);
        // The three 255-character hints, like the 50-character one above, trigger only at exactly
        // that length.
        jsdwmcEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 255) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "单位名称最多输入255字");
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
            public void afterTextChanged(Editable s) {
                if (s.length() == 255) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "项目名称最多输入255字");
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
            public void afterTextChanged(Editable s) {
                if (s.length() == 255) {
                    ToastUtil.showMsgInCenterLong(getActivity(), "建设主体名称最多输入255字");
                }
            }
        });
        // Registered on descEt's tree observer, the listener runs on every global layout pass. It
        // estimates whether the soft keyboard is open and passes the result to onKeyBoardLister.
        descEt.getViewTreeObserver().addOnGlobalLayoutListener(
                keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                        // The keyboard counts as open when the hidden part of the screen exceeds a
                        // third of its height. With height 2000 and a visible bottom of 1200 the
                        // difference is 800 > 666, so it is open. A bottom of 1900 gives 100, so
                        // it is not.
                        int heightDifference = screenHeight - r.bottom;
                        boolean isKeyboardShowing = heightDifference > screenHeight / 3;
                        if (onKeyBoardLister != null) {
                            onKeyBoardLister.showBaord(isKeyboardShowing);
                        }
                    }
                });
        setEditTextFocusChange();
    }

    private void setEditTextFocusChange() {
    }

    /**
     * 校验18位或15位身份证号码的格式（地区码、出生日期、顺序号及末位0-9或X）。
     */
    public boolean personIdValidation(String idNum) {
        // The first branch takes 18 characters: a nonzero digit and five more, a century of 18, 19
        // or 20–39, two year digits, a month 01–12, a day, three digits and a final 0–9 or X/x.
        // The second branch takes 15 characters, with a two-digit year and two digits before the
        // final character. matches requires the whole string to fit one branch.
        String regularExpression = "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|" +
                "(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|" +
                "(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]$)";
        return idNum.matches(regularExpression);
    }


    /**
     * A static formatter shared by all instances, used by initDatas to show kgsj. save and
     * checkChange parse with the same pattern, passed as a string.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * newSign holds a signature captured by SignActivity2. originSign is the signature loaded by
     * initDatas. m_kgsj is the raw stored kgsj; checkChange compares the form against originSign
     * and m_kgsj.
     */
    private String newSign, originSign, m_kgsj;

    /**
     * Handles only a successful result for REQUEST_SIGN_FZ that carries data. The Base64 string in
     * the "sign" extra is stored in newSign, written onto taskLzgdTb and decoded into signIv. With
     * no record loaded, newSign is still set but nothing is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SIGN_FZ) {
                if (data != null) {
                    newSign = data.getStringExtra("sign");
                    if (taskLzgdTb != null) {
                        taskLzgdTb.setSign(newSign);
                        if (signIv != null) {
                            signIv.setImageBitmap(BitmapFactory.decodeByteArray(
                                    Base64Codec.decode(newSign), 0,
                                    Base64Codec.decode(newSign).length));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void addAudio(Media audio) {

    }

    /**
     * Reports no change in every case; the form comparison is done by checkChange.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        return false;
    }

    /**
     * The photo methods forward to the child RealPhotoFragment that initDatas created; the three
     * action methods do nothing when it is null.
     */
    public void onSavePhotoClick() {
        if (null != fragment)
            fragment.onSavePhotoClick();
    }

    /**
     * Requires initDatas to have run, since it reads the photo fragment without a null check.
     */
    public boolean checkPhotoChange() {
        return fragment.checkChange();
    }

    public void onDelPhotoClick() {
        if (null != fragment)
            fragment.onDelPhotoClick();
    }

    public void onBackPhotoClick() {
        if (null != fragment)
            fragment.onBackPhotoClick();
    }

    /**
     * Switches panes like the two tab buttons, but leaves their text colors unchanged.
     */
    public void setInfoVisible(boolean isVisible) {
        if (isVisible) {
            view_sxxx.setVisibility(View.VISIBLE);
            photoFl.setVisibility(View.GONE);
        } else {
            view_sxxx.setVisibility(View.GONE);
            photoFl.setVisibility(View.VISIBLE);
        }
        scrollView.scrollTo(0,0);
    }

    /**
     * Replaces the record without refreshing any view. setOrginGallery is the method that reloads
     * the form from a new record.
     */
    public void setTaskLzgdTb(TaskJflzFw taskLzgdTb) {
        this.taskLzgdTb = taskLzgdTb;
    }
}
