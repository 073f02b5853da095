/*
 * Edits one TaskLzgdTb record through a form tab and a photo tab, the latter a RealPhotoFragment
 * child placed in frame_photo_container. onCreateView registers a broadcast receiver for signature
 * results, binds every widget in initView, copies the record into them in initDatas, and then
 * attaches the listeners in initClick; initDatas turns stored codes into display text through
 * PubDef lookups. Picker dialogs and yes/no image pairs change only widget text and the boolean
 * flags, while setJslxView decides which groups are visible for a jslx code. checkChange compares
 * the widgets with the record, and save maps their text back to codes and writes it into the
 * record it is given. setOrginGallery swaps in another record and refills everything.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.util.DateTimePickDialogUtil;
import com.garralin.cloudquery_leader.util.PhoneNumUtil;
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
import java.util.Locale;

import app.base64.Base64Codec;

/**
 * Fills the BaseWithAudioFragment hooks for a record that carries no audio:
 * checkChangeWithoutAudio returns false and addAudio ignores its argument. checkChange, save,
 * setOrginGallery and setOnKeyBoardLister carry the real behaviour, and the hosting code reaches
 * the photo tab only through the forwarding methods and checkPhotoChange.
 */
public class LZGDWyxxFzFragment extends BaseWithAudioFragment {

    /**
     * btnSxxx and btnSdzp act as tabs. Each click shows one of view_sxxx and photoFl and hides the
     * other, and it tints the pressed button blue4 and the other one black4. setInfoVisible
     * switches the same two views without changing the tint.
     */
    private TextView btnSxxx;// 属性信息 切换
    private TextView btnSdzp;// 实地照片 切换

    /**
     * Serves both as the extra handed to SignActivity under the key "sign" and as the only action
     * in SignResultReceiver's IntentFilter. A signature broadcast therefore reaches this fragment
     * only if it is sent with this exact action string.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result_LZGDWyxxFzFragment";
    // 地块基本信息
    private View view_other_info;
    /**
     * Created anew on every initDatas call, including each call made through setOrginGallery, and
     * placed in frame_photo_container with replace, so the previous photo fragment is dropped. It
     * is null until onCreateView has run; the three forwarding methods check for that, but
     * checkPhotoChange does not.
     */
    private RealPhotoFragment fragment;

    private View view_sxxx;
    private FrameLayout photoFl;
    private View view_zdxx;//宗地信息

    // 基本信息
    private TextView jslxTv;//建设类型

    private View view_fw_zz_cy_gg;//住宅 厂院 公共服务类用地 view
    private TextView tdlyTv;//土地来源
    private TextView jfyyTv;//建房原因
    private EditText fwjsyjEt;//房屋建设依据
    private EditText xmjszgbmEt;//项目建设主管部门
    private EditText fwjzmjEt;//房屋建筑面积
    private EditText csEt;//层数
    private TextView jszkTv;//建设状况
    private TextView kgsjTv;//开工时间
    private TextView jgsjTv;//竣工时间
    private EditText fwjtytEt;//房屋具体用途

    private View view_fw_ssny_lsyd;//实施农业 临时用地 view

    private View view_zt_zz_cy_gg;//住宅 厂院 公共服务类用地 主体 view
    private View view_zz_syztxx;//住宅 使用主体信息 view
    private View view_fqqtxx_zz; //住宅 房屋其他信息 view
    private View view_fqqtxx_cy_gg; //厂院 公共服务类用地 房屋其他信息 view
    private View view_jszt_syzt_sfyz;    //建设主体-使用主体 是否一致 view
    private View view_jy;//交易
    private View view_jy1;
    private View view_jszt;//建设主体信息
    /**
     * Collapsible body opened by fwqtxxTv. In initView, view_fqqtxx_zz, view_fqqtxx_cy_gg and the
     * tdly, jfyy, date and area widgets are looked up inside it. Each setJslxView call hides it
     * and resets its label to "展开".
     */
    private View fwqtxxView;//房屋其他信息view
    private RelativeLayout signView;
    private RelativeLayout signP;
    private TextView signName;

    private TextView fwlbTv;//房屋类别
    private TextView fwmjTv;//房屋面积
    private TextView zdbhTv;//宗地编号
    private TextView zdmjTv;//宗地面积
    private ImageView sfjyfwYesIv;//是否界定房屋 是
    private ImageView sfjyfwNoIv;//是否界定房屋 否
    private ImageView signIcon;

    private TextView fwsyqkTv;//房屋使用情况
    private EditText wysmEt;//房屋空置情况描述
    private EditText jsztEt;//建设主体
    private ImageView sfJsztSyztYesIv;//建设主体 使用主体 是否一致 yes
    private ImageView sfJsztSyztNoIv;//建设主体 使用主体 是否一致 no
    private TextView fwqtxxTv;//房屋其他信息展开 按钮
    private TextView jsztxxTv;//建设主体信息
    private TextView jsztTitleTv;//建设主体 title
    private TextView syztxxTV;
    private EditText descEt;
    private ImageView signIv;

    /**
     * Base64 text of the signature received in this session. It is null until a broadcast arrives,
     * and setOrginGallery resets it to null. checkChange counts it as a change only when it is
     * non-empty and differs from the record's sign.
     */
    private String newSign;
    private String originSign;
    /**
     * Record shown by the form: initDatas reads it, checkChange compares against it, and the sign
     * receiver redraws the preview only when it is non-null. save writes into the Gallery it is
     * passed, which need not be this object.
     */
    private TaskLzgdTb taskLzgdTb;
    private EditText jsztFrdbsfzhEt;//建设主体-法人代表身份证号
    private EditText jsztFrdbEt;//建设主体-法人代表
    private EditText jsztJszjlyEt;//建设主体-建设证件来源
    private EditText jsztTyshxydmEt;//建设主体-统一社会信用代码
    private TextView jsztXzEt;//建设主体-性质
    private TextView jsztZzmmTv;//建设主体-政治面貌
    private EditText jsztSjhEt;//建设主体-手机号
    private EditText jsztZyEt;//建设主体-职业
    private EditText jsztMzEt;//建设主体-民族
    private EditText jsztSfzhEt;//建设主体-身份证号
    private ImageView sfJsztBccmYesIv;
    private ImageView sfJsztBccmNoIv;
    private TextView syztQdfwfsEt;//使用主体-取得房屋方式
    private TextView syztZzmmTv;//使用主体-政治面貌
    private EditText syztSjhEt;//使用主体-手机号
    private EditText syztZyEt;//使用主体-职业
    private EditText syztMzEt;//使用主体-民族
    private EditText syztSfzhEt;//使用主体-身份证号
    private ImageView sfSyztBccmYesIv;
    private ImageView sfSyztBccmNoIv;
    private EditText syztEt;//使用主体
    private EditText syztJsztGxEt;//使用主体 与 建设主体关系
    private View syztxxView;
    private View jsztxxView;//建设主体信息 view
    private View jsztxxCyGgfwView;//建设主体信息 厂院 公共服务类用地view
    /**
     * These four flags mirror which image of each yes/no pair is selected. initDatas loads them
     * from the record, and the click handlers flip them together with setSelected. checkChange
     * compares them with the record's getters, and save copies them back.
     */
    private boolean isSfjyfw = false;//是否界定房屋 false :否 true 是
    private boolean isJszt_syzt_sfyz = false;//是否建设主体-使用主体一致
    private boolean isJszt_sfbccm = false;
    private boolean isSyzt_bccm = false;

    /**
     * Reused slot: every picker click replaces it with a new ActionSheetDialog, so it refers only
     * to the list opened most recently.
     */
    private ActionSheetDialog dialog;
    private StringBuffer error = new StringBuffer();

    /**
     * Raw start and completion stamps as loaded from the record. checkChange converts the shown
     * dates back with dateToStampStr and compares the resulting strings with these exactly, so a
     * change is reported whenever the round trip gives different text.
     */
    private String m_kgsj;
    private String m_jgsj;
    /**
     * Set by setOnKeyBoardLister and may stay null. While it is null, keyboard layout changes are
     * still measured but not reported.
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private ContentScrollView scrollView;
    /**
     * Static, so every instance shares one formatter in the device default locale. initDatas uses
     * it to render the stored stamps as yyyy-MM-dd.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private SignResultReceiver signResultReciver;

    /**
     * Inner, non-static receiver, so it can write the fragment's newSign and signIv directly. It
     * is registered in registReciver and unregistered in onDestroyView, so it hears broadcasts
     * only while the view exists.
     */
    class SignResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // newSign is set before the record check, so a signature that arrives while
                // taskLzgdTb is null is still kept for save. Only the preview depends on the
                // record and on signIv.
                newSign = intent.getStringExtra("sign");
                // The signature is held in newSign until save() writes it into the record.
                if (taskLzgdTb != null) {
                    if (signIv != null) {
                        // The Base64 text is decoded to bytes and the whole array is handed to
                        // BitmapFactory. The result replaces the placeholder or the stored
                        // signature that initDatas put in the preview.
                        signIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(newSign),
                                0, Base64Codec.decode(newSign).length));
                    }
                }
            }

        }

    }

    /**
     * mApp, scrollLayout, taskLzgdTb and mIsOnlinePreview are handed to the RealPhotoFragment in
     * initDatas. With the no-argument constructor they all stay at their defaults, and initDatas
     * skips the form fill because taskLzgdTb is null.
     */
    private SurveyApp mApp;
    private Context mContext;
    private ViewGroup rootView;
    private ScrollLayout scrollLayout;
    private TaskLzgdPrj taskPrj;
    private boolean mIsOnlinePreview;

    public LZGDWyxxFzFragment() {

    }

    /**
     * Keeps the collaborators for later use and touches no views, because views are created only
     * in onCreateView. The lint suppression covers passing state through a non-default fragment
     * constructor.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public LZGDWyxxFzFragment(SurveyApp app, Context context, ScrollLayout mScrollLayout, TaskLzgdPrj task,
                              TaskLzgdTb landObj, boolean mIsOnlinePreview) {
        mApp = app;
        mContext = context;
        scrollLayout = mScrollLayout;
        taskPrj = task;
        taskLzgdTb = landObj;
        this.mIsOnlinePreview = mIsOnlinePreview;
    }

    /**
     * Same as the constructor above but without a Context, so mContext stays null.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public LZGDWyxxFzFragment(SurveyApp app, ScrollLayout mScrollLayout, TaskLzgdPrj task, TaskLzgdTb landObj,
                              boolean mIsOnlinePreview) {
        mApp = app;
        scrollLayout = mScrollLayout;
        taskPrj = task;
        taskLzgdTb = landObj;
        this.mIsOnlinePreview = mIsOnlinePreview;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // root itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prj_lzgd_wyxx_fz, container, false);
        // Order matters: initView must bind every field before initDatas writes into them and
        // before initClick attaches listeners. The receiver registered first is released in
        // onDestroyView, so each view creation pairs with one registration.
        registReciver();
        initView();
        initDatas();
        initClick();
        return rootView;
    }

    /**
     * Most pickers follow one pattern. Each builds a cancelable ActionSheetDialog, adds PubDef
     * entries as display text plus code, and on selection writes only item.text into its TextView.
     * The code is dropped at that point; save and checkChange recover it from the text with
     * getCodeFromStr, so the text is the only record of the choice until save.
     */
    private void initClick() {
        // 属性信息按钮
        btnSxxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏 拍照界面
                view_sxxx.setVisibility(View.VISIBLE);
                photoFl.setVisibility(View.GONE);
                // 按钮 变色处理 属性信息
                btnSxxx.setTextColor(getActivity().getResources().getColor(R.color.blue4));
                btnSdzp.setTextColor(getActivity().getResources().getColor(R.color.black4));
            }
        });
        // 实地照片按钮
        btnSdzp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //显示拍照信息,隐藏文本信息
                view_sxxx.setVisibility(View.GONE);
                photoFl.setVisibility(View.VISIBLE);
                btnSxxx.setTextColor(getActivity().getResources().getColor(R.color.black4));
                btnSdzp.setTextColor(getActivity().getResources().getColor(R.color.blue4));
            }
        });

        /**
         *
         * 建设类型选择
         * */
        jslxTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unlike the other pickers, choosing a jslx also reshapes the form. This dialog
                // lists every LzgdJslx entry with no filter.
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设类型");
                for (int i = 0; i < PubDef.LzgdJslx.getList().size(); i++) {
                    dialog.addItem(
                            PubDef.LzgdJslx.getStrFromCode(PubDef.LzgdJslx.getList().get(i)),
                            PubDef.LzgdJslx.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.ItemClickListener() {

                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    jslxTv.setText(item.text);
                                    // fwlb is cleared because the fwlb list offered below depends
                                    // on the jslx text. setJslxView then resets visibility and
                                    // collapses every section for the new code.
                                    fwlbTv.setText("");
                                    setJslxView(item.code);
                                    // The title is chosen by comparing text, not item.code. Only
                                    // the label of LzgdJslx code 1 gives the 户主 wording; every
                                    // other type gets 单位.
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

        /**
         *
         * 是否界定房屋选择
         * */
        sfjyfwYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes hides view_jy and view_jy1, and No shows them. initDatas applies the same
                // rule from the stored value, and initView starts both visible.
                isSfjyfw = true;
                sfjyfwYesIv.setSelected(true);
                sfjyfwNoIv.setSelected(false);
                view_jy.setVisibility(View.GONE);
                view_jy1.setVisibility(View.GONE);
            }
        });

        sfjyfwNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSfjyfw = false;
                sfjyfwYesIv.setSelected(false);
                sfjyfwNoIv.setSelected(true);
                view_jy.setVisibility(View.VISIBLE);
                view_jy1.setVisibility(View.VISIBLE);
            }
        });

        /**
         * 房屋类别选择
         * */
        fwlbTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择房屋类型");
                for (int i = 0; i < PubDef.LzgdFwlb.getList().size(); i++) {
                    // The ternary picks a slice of the LzgdFwlb list from the jslx text. Because
                    // && binds tighter than ?:, the last branch is the range test. With 10
                    // entries, code 1's label offers indices 0 and 1, code 2's label offers 6 to
                    // 9, and any other text, an empty one included, offers 2 to 5.
                    if (jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(1))
                            ? (i < 2) :
                            jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(2))
                                    ? i >= PubDef.LzgdFwlb.getList().size() - 4 : i >= 2
                                    && i < PubDef.LzgdFwlb.getList().size() - 4) {
                        dialog.addItem(
                                PubDef.LzgdFwlb.getStrFromCode(PubDef.LzgdFwlb.getList().get(i)),
                                PubDef.LzgdFwlb.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.ItemClickListener() {

                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        fwlbTv.setText(item.text);
                                    }
                                });
                    }
                }
                dialog.show();
            }
        });

        /**
         * 房屋其他信息展开
         * */
        fwqtxxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text doubles as the expanded state, with "展开" meaning collapsed.
                // setJslxView resets the label and hides the body together, which keeps the two in
                // step.
                if (fwqtxxTv.getText().toString().equals("展开")) {
                    fwqtxxTv.setText("收起");
                    fwqtxxView.setVisibility(View.VISIBLE);
                } else {
                    fwqtxxTv.setText("展开");
                    fwqtxxView.setVisibility(View.GONE);
                }
            }
        });

        /**
         *
         * 建设主体 使用主体 是否一致选择
         * */
        sfJsztSyztYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes hides view_zz_syztxx and No shows it. The row holding these images is
                // visible only for jslx code 1, where setJslxView applies the same rule from the
                // flag.
                isJszt_syzt_sfyz = true;
                sfJsztSyztYesIv.setSelected(true);
                sfJsztSyztNoIv.setSelected(false);
                view_zz_syztxx.setVisibility(View.GONE);
            }
        });

        sfJsztSyztNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isJszt_syzt_sfyz = false;
                sfJsztSyztYesIv.setSelected(false);
                sfJsztSyztNoIv.setSelected(true);
                view_zz_syztxx.setVisibility(View.VISIBLE);
            }
        });

        /**
         * 建设主体信息展开收起
         * */
        jsztxxTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Which body opens depends on whether the jslxTv text equals the literal "住宅类". On
                // a match jsztxxView toggles; any other text, empty included, toggles
                // jsztxxCyGgfwView. Collapsing hides the body chosen by the current text.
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
            public void onClick(View view) {
                if (syztxxTV.getText().toString().equals("展开")) {
                    syztxxTV.setText("收起");
                    syztxxView.setVisibility(View.VISIBLE);
                } else {
                    syztxxTV.setText("展开");
                    syztxxView.setVisibility(View.GONE);
                }
            }
        });

        /**
         * 签字
         * */
        signIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The signature does not come back as an activity result. SignActivity receives
                // the broadcast action under "sign", and SignResultReceiver picks up the outcome.
                Intent intent = new Intent(getActivity(), SignActivity.class);
                intent.putExtra("sign", ACTIVITY_SIGN_ACTIION);
                startActivity(intent);
            }
        });

        /**
         * 土地来源dialog
         * */
        tdlyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择土地来源");
                for (int i = 0; i < PubDef.LzgdTdly.getList().size(); i++) {
                    // Filters LzgdTdly by jslx: code 1's label keeps indices 0 to 4, and any other
                    // text keeps the last three. With 8 entries that means 0 to 4 versus 5 to 7.
                    // Changing the jslx does not clear tdlyTv.
                    if (jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(1))
                            ? (i <= 4)
                            : (i >= PubDef.LzgdTdly.getList().size() - 3)) {
                        dialog.addItem(
                                PubDef.LzgdTdly.getStrFromCode(PubDef.LzgdTdly.getList().get(i)),
                                PubDef.LzgdTdly.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.ItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        tdlyTv.setText(item.text);
                                    }

                                });
                    }
                }
                dialog.show();
            }
        });

        /**
         *
         * 建房原因
         * */
        jfyyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建房原因");
                for (int i = 0; i < PubDef.LzgdJfyy.getList().size(); i++) {
                    // For code 1's label, indices 4 to 7 are skipped; every other jslx text sees
                    // the whole LzgdJfyy list. With 10 entries, code 1 shows 0 to 3, 8 and 9.
                    if (!jslxTv.getText().toString().trim().equals(PubDef.LzgdJslx.getStrFromCode(1))
                            || i <= 3 || i >= 8) {
                        dialog.addItem(
                                PubDef.LzgdJfyy.getStrFromCode(PubDef.LzgdJfyy.getList().get(i)),
                                PubDef.LzgdJfyy.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.ItemClickListener() {

                                    @Override
                                    public void onItemClick(ActionSheetDialog.SheetItem item) {
                                        jfyyTv.setText(item.text);
                                    }
                                });
                    }
                }
                dialog.show();
            }
        });

        /**
         * 建设状况选择
         * */
        jszkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设状况");
                for (int i = 0; i < PubDef.LzgdJszk.getList().size(); i++) {
                    dialog.addItem(PubDef.LzgdJszk
                                    .getStrFromCode(PubDef.LzgdJszk.getList().get(i)),
                            PubDef.LzgdJszk.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    jszkTv.setText(item.text);
                                    // jgsjTv is cleared because a completion date may be picked
                                    // only while jszk holds code 3's label. save then writes an
                                    // empty jgsj.
                                    jgsjTv.setText("");
                                }
                            });
                }
                dialog.show();
            }
        });

        /**
         * 开工时间
         * */
        kgsjTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the picker at the current time and writes the chosen date into kgsjTv. The
                // start-before-completion check runs only when the jgsj dialog closes.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(),
                        TimeUtil.stampToDate(System.currentTimeMillis()));
                dateTimePicKDialog.dateTimePicKDialog(kgsjTv, System.currentTimeMillis());
            }
        });

        /**
         * 竣工时间
         * */

        jgsjTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the label of LzgdJszk code 3 unlocks this picker. Any other jszk, including
                // none, shows a toast instead.
                if (PubDef.LzgdJszk.getStrFromCode(3)
                        .equals(jszkTv.getText().toString().trim())) {
                    DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(),
                            TimeUtil.stampToDate(System.currentTimeMillis()));
                    dateTimePicKDialog.dateTimePicKDialog(jgsjTv).setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // Runs once the jgsj dialog closes, and only when both dates are
                            // filled. Each date is turned into a stamp string and parsed as a
                            // double, and the completion date is cleared when it is earlier. A
                            // start of 2020-05-02 with a completion of 2020-05-01 is rejected,
                            // while equal dates pass.
                            if (!TextUtils.isEmpty(jgsjTv.getText().toString().trim())
                                    && !TextUtils.isEmpty(kgsjTv.getText().toString().trim())) {
                                try {
                                    double kg = Double
                                            .parseDouble(TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd"));
                                    double jg = Double
                                            .parseDouble(TimeUtil.dateToStampStr(jgsjTv.getText().toString().trim(), "yyyy-MM-dd"));
                                    if (kg > jg) {
                                        Toast.makeText(getActivity(), "竣工时间不能小于开工时间！",
                                                Toast.LENGTH_SHORT).show();
                                        jgsjTv.setText("");
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "只有建设情况为竣工才能选择竣工时间",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        /**
         * 房屋使用情况
         * */
        fwsyqkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择房屋使用情况");
                for (int i = 0; i < PubDef.LzgdFwsyqk.getList().size(); i++) {
                    dialog.addItem(
                            PubDef.LzgdFwsyqk.getStrFromCode(PubDef.LzgdFwsyqk.getList().get(i)),
                            PubDef.LzgdFwsyqk.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.ItemClickListener() {

                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    fwsyqkTv.setText(item.text);
                                }
                            });
                }
                dialog.show();
            }
        });

        sfJsztBccmYesIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two bccm pairs only flip their flag and their selection state. Unlike the
                // other yes/no pairs, they change no visibility.
                isJszt_sfbccm = true;
                sfJsztBccmYesIv.setSelected(true);
                sfJsztBccmNoIv.setSelected(false);
            }
        });

        sfJsztBccmNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isJszt_sfbccm = false;
                sfJsztBccmYesIv.setSelected(false);
                sfJsztBccmNoIv.setSelected(true);
            }
        });

        /**
         * 建设主体-政治面貌
         * */
        jsztZzmmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设主体政治面貌");
                for (int i = 0; i < PubDef.LzgdZzmm.getList().size(); i++) {
                    dialog.addItem(
                            PubDef.LzgdZzmm.getStrFromCode(PubDef.LzgdZzmm.getList().get(i)),
                            PubDef.LzgdZzmm.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    jsztZzmmTv.setText(item.text);
                                }
                            });
                }
                dialog.show();
            }
        });
        /**
         * 建设主体-性质
         * */
        jsztXzEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设主体性质");
                for (int i = 0; i < PubDef.LzgdJsztXz.getList().size(); i++) {
                    dialog.addItem(PubDef.LzgdJsztXz
                                    .getStrFromCode(PubDef.LzgdJsztXz.getList().get(i)),
                            PubDef.LzgdJsztXz.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.ItemClickListener() {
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
            public void onClick(View view) {
                isSyzt_bccm = true;
                sfSyztBccmYesIv.setSelected(true);
                sfSyztBccmNoIv.setSelected(false);
            }
        });

        sfSyztBccmNoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSyzt_bccm = false;
                sfSyztBccmYesIv.setSelected(false);
                sfSyztBccmNoIv.setSelected(true);
            }
        });

        /**
         * 使用主体-政治面貌
         * */
        syztZzmmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择建设主体政治面貌");
                for (int i = 0; i < PubDef.LzgdZzmm.getList().size(); i++) {
                    dialog.addItem(
                            PubDef.LzgdZzmm.getStrFromCode(PubDef.LzgdZzmm.getList().get(i)),
                            PubDef.LzgdZzmm.getList().get(i), ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    syztZzmmTv.setText(item.text);
                                }
                            });
                }
                dialog.show();
            }
        });

        /**
         * 使用主体-取得房屋方式
         * */
        syztQdfwfsEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = new ActionSheetDialog(getActivity()).create().setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择使用主体取得房屋方式");
                for (int i = 0; i < PubDef.LzgdSyztqdfwfs.getList().size(); i++) {
                    dialog.addItem(PubDef.LzgdSyztqdfwfs
                                    .getStrFromCode(PubDef.LzgdSyztqdfwfs.getList().get(i)),
                            PubDef.LzgdSyztqdfwfs.getList().get(i),
                            ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.ItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog.SheetItem item) {
                                    syztQdfwfsEt.setText(item.text);
                                }
                            });
                }
                dialog.show();
            }
        });
    }

    private void initDatas() {

        // Each call builds a fresh RealPhotoFragment for the current record and replaces whatever
        // the container held. commit() is asynchronous, so the new fragment's view is not ready
        // when this method returns.
        fragment = new RealPhotoFragment(mApp, scrollLayout, taskLzgdTb, mIsOnlinePreview, PhotoFragFromTag.FROM_LZGD_TASK);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.frame_photo_container, fragment).commit();
        // A null record leaves every widget with its layout defaults and every flag false.
        if (taskLzgdTb != null) {
            jslxTv.setText(PubDef.LzgdJslx.getStrFromCode(taskLzgdTb.getJslx()));
            // isJszt_syzt_sfyz must be set before setJslxView, because case 1 reads the flag to
            // decide whether view_zz_syztxx is shown.
            isJszt_syzt_sfyz = taskLzgdTb.isJszt_syzt_sfyz();
            setJslxView(taskLzgdTb.getJslx());

            isSfjyfw = taskLzgdTb.isSfjyfw();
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

            // Coded fields are stored as numeric strings and shown through getStrFromCode. An
            // empty value blanks the widget. A non-numeric one makes Integer.parseInt throw
            // NumberFormatException, which nothing in initDatas catches.
            if (!TextUtils.isEmpty(taskLzgdTb.getFwlb())) {
                fwlbTv.setText(PubDef.LzgdFwlb.getStrFromCode(Integer.parseInt(taskLzgdTb.getFwlb())));
            } else {
                fwlbTv.setText("");
            }
            zdbhTv.setText(taskLzgdTb.getTbbh());
            zdmjTv.setText(taskLzgdTb.getTbmj());
            // fwmj prefers tbmj1, falls back to tbmj, and stays blank when neither parses to a
            // positive number; "null" text is normalised first. "##0.00" keeps two decimals, so
            // 12.5 shows as 12.50m² and 3 as 3.00m².
            NumberFormat fnum = new DecimalFormat("##0.00");
            if (!TextUtils.isEmpty(taskLzgdTb.getTbmj1())
                    && StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdTb.getTbmj1(), "null", ""), 0) > 0) {
                double mj1 = StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdTb.getTbmj1(), "null", ""), 0);
                fwmjTv.setText(fnum.format(mj1) + "m\u00B2");
            } else {
                if (!TextUtils.isEmpty(taskLzgdTb.getTbmj()) && StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdTb.getTbmj(), "null", ""), 0) > 0) {
                    double mj1 = StringUtil.getDouble(StringUtil.getStringIgnoreCase(taskLzgdTb.getTbmj(), "null", ""), 0);
                    fwmjTv.setText(fnum.format(mj1) + "m\u00B2");
                } else {
                    fwmjTv.setText("");
                }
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
            // A null or empty sign shows the placeholder image; otherwise the Base64 text is
            // decoded into the preview. newSign is not touched here.
            if (taskLzgdTb.getSign() == null || taskLzgdTb.getSign().equals("")) {
                signIv.setImageResource(R.mipmap.sign_view_img);
            } else {
                signIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(taskLzgdTb.getSign()),
                        0, Base64Codec.decode(taskLzgdTb.getSign()).length));
            }

            if (!TextUtils.isEmpty(taskLzgdTb.getTdly())) {
                tdlyTv.setText(PubDef.LzgdTdly.getStrFromCode(Integer.parseInt(taskLzgdTb.getTdly())));
            } else {
                tdlyTv.setText("");
            }

            if (!TextUtils.isEmpty(taskLzgdTb.getJfyy())) {
                jfyyTv.setText(PubDef.LzgdJfyy.getStrFromCode(Integer.parseInt(taskLzgdTb.getJfyy())));
            } else {
                jfyyTv.setText("");
            }

            fwjsyjEt.setText(taskLzgdTb.getFwjsyj());
            xmjszgbmEt.setText(taskLzgdTb.getXmjszgbm());
            fwjzmjEt.setText(String.valueOf(taskLzgdTb.getFwjzmj()));
            csEt.setText(String.valueOf(taskLzgdTb.getCs()));

            if (!TextUtils.isEmpty(taskLzgdTb.getJszk())) {
                jszkTv.setText(PubDef.LzgdJszk.getStrFromCode(Integer.parseInt(taskLzgdTb.getJszk())));
            } else {
                jszkTv.setText("");
            }

            m_kgsj = taskLzgdTb.getKgsj();
            m_jgsj = taskLzgdTb.getJgsj();
            // The stamps are numeric strings parsed as long. One catch covers both dates, so if
            // kgsj fails to parse, the jgsj line is skipped and jgsjTv keeps whatever text it had.
            try {
                if (!TextUtils.isEmpty(m_kgsj)) {
                    kgsjTv.setText(TimeUtil.stampToDate(Long.parseLong(m_kgsj), sdf));
                } else {
                    kgsjTv.setText("");
                }
                if (!TextUtils.isEmpty(m_jgsj)) {
                    jgsjTv.setText(TimeUtil.stampToDate(Long.parseLong(m_jgsj), sdf));
                } else {
                    jgsjTv.setText("");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }



            if (!TextUtils.isEmpty(taskLzgdTb.getFwsyqk())) {
                fwsyqkTv.setText(PubDef.LzgdFwsyqk
                        .getStrFromCode(Integer.parseInt(taskLzgdTb.getFwsyqk())));
            } else {
                fwsyqkTv.setText("");
            }

            fwjtytEt.setText(taskLzgdTb.getFwjtyt());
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
                jsztZzmmTv.setText(PubDef.LzgdZzmm
                        .getStrFromCode(Integer.parseInt(taskLzgdTb.getJszt_zzmm())));
            } else {
                jsztZzmmTv.setText("");
            }
            if (!TextUtils.isEmpty(taskLzgdTb.getJszt_xz())) {
                jsztXzEt.setText(PubDef.LzgdJsztXz
                        .getStrFromCode(Integer.parseInt(taskLzgdTb.getJszt_xz())));
            } else {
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
                syztZzmmTv.setText(PubDef.LzgdZzmm
                        .getStrFromCode(Integer.parseInt(taskLzgdTb.getSyzt_zzmm())));
            } else {
                syztZzmmTv.setText("");
            }
            if (!TextUtils.isEmpty(taskLzgdTb.getSyzt_qdfwfs())) {
                syztQdfwfsEt.setText(PubDef.LzgdSyztqdfwfs
                        .getStrFromCode(Integer.parseInt(taskLzgdTb.getSyzt_qdfwfs())));
            } else {
                syztQdfwfsEt.setText("");
            }
            syztJsztGxEt.setText(taskLzgdTb.getSyzt_jszt_gx());

        }
    }

    private void initView() {
        scrollView = (ContentScrollView) rootView.findViewById(R.id.scroll_view);
        view_other_info = rootView.findViewById(R.id.view_other_info);
        view_sxxx = rootView.findViewById(R.id.view_sxxx);
        photoFl = (FrameLayout) rootView.findViewById(R.id.frame_photo_container);

        view_zdxx = rootView.findViewById(R.id.view_zdxx);
        view_fw_zz_cy_gg = rootView.findViewById(R.id.view_fw_zz_cy_gg);
        view_fw_ssny_lsyd = rootView.findViewById(R.id.view_fw_ssny_lsyd);
        view_zt_zz_cy_gg = rootView.findViewById(R.id.view_zt_zz_cy_gg);
        view_zz_syztxx = rootView.findViewById(R.id.view_zz_syztxx);
        view_jszt_syzt_sfyz = rootView.findViewById(R.id.view_jszt_syzt_sfyz);
        view_jy1 = rootView.findViewById(R.id.view_jy1);
        view_jy = rootView.findViewById(R.id.view_jy);
        // Both start visible; initDatas then hides them when the record's isSfjyfw is true.
        view_jy.setVisibility(View.VISIBLE);
        view_jy1.setVisibility(View.VISIBLE);
        view_jszt = rootView.findViewById(R.id.view_jszt);
        btnSxxx = (TextView) rootView.findViewById(R.id.tv_sxxx);
        btnSdzp = (TextView) rootView.findViewById(R.id.tv_sdzp);
        zdbhTv = (TextView) rootView.findViewById(R.id.tv_zdbh);
        zdmjTv = (TextView) rootView.findViewById(R.id.tv_zdmj);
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

        // From here on, lookups search inside their section containers, so an id that also appears
        // elsewhere resolves to the view inside that container.
        fwqtxxView = rootView.findViewById(R.id.view_lzgd_fwqtxx);//其他信息
        view_fqqtxx_zz = fwqtxxView.findViewById(R.id.view_fqqtxx_zz);//住宅其他信息
        view_fqqtxx_cy_gg = fwqtxxView.findViewById(R.id.view_fqqtxx_cy_gg);//厂院 公共服务类用地

        tdlyTv = (TextView) fwqtxxView.findViewById(R.id.tv_tdly);
        jfyyTv = (TextView) fwqtxxView.findViewById(R.id.tv_jfyy);
        fwjsyjEt = (EditText) fwqtxxView.findViewById(R.id.et_fwjsyj);
        xmjszgbmEt = (EditText) fwqtxxView.findViewById(R.id.et_xmjszgbm);
        fwjzmjEt = (EditText) fwqtxxView.findViewById(R.id.et_fwjzmj);
        // Keeps at most two decimals by deleting the third decimal digit on each pass; each
        // deletion re-enters afterTextChanged until no more than two remain. Pasting 1.23456 goes
        // to 1.2356, then 1.236, then 1.23. Text with no dot, or with the dot first as in .567, is
        // left alone.
        fwjzmjEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                if (posDot <= 0) return;
                if (temp.length() - posDot - 1 > 2) {//保留两位小数
                    s.delete(posDot + 3, posDot + 4);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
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
        // Measures the visible window frame on every layout pass of the tree. The keyboard counts
        // as shown when the strip hidden below the frame is taller than a third of the root
        // height. With a root 1920 high, a frame bottom of 1100 leaves 820 > 640, so true; a
        // bottom of 1800 leaves 120, so false. The result is reported on each pass, even when it
        // has not changed.
        descEt.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                boolean visible = heightDifference > screenHeight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(visible);
                }
            }
        });

        // Installs the focus-loss checks. They only warn, and save separately decides whether a
        // typed ID or phone number is stored.
        setEditTextFocusChange();

    }

    /**
     * Registers on the activity context with RECEIVER_NOT_EXPORTED, so other apps cannot deliver
     * to it. onDestroyView unregisters it, and each onCreateView stores a new receiver in
     * signResultReciver.
     */
    private void registReciver() {
        signResultReciver = new SignResultReceiver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver,
                new IntentFilter(LZGDWyxxFzFragment.ACTIVITY_SIGN_ACTIION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // EditText 失去焦点的监听
    private void setEditTextFocusChange() {

        // 建设主体-身份证号
        jsztSfzhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each check runs only when focus leaves its field and skips empty text. An
                // invalid value just triggers a toast and stays in the field.
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(jsztSfzhEt.getText().toString())
                            && !personIdValidation(jsztSfzhEt.getText().toString())) {
                        ToastUtil.showMsg(getActivity(), "身份证格式不正确");
                    }
                }
            }
        });

        // 建设主体-法人代表身份证号
        jsztFrdbsfzhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(jsztFrdbsfzhEt.getText().toString())
                            && !personIdValidation(jsztFrdbsfzhEt.getText().toString())) {
                        ToastUtil.showMsg(getActivity(), "身份证格式不正确");
                    }
                }

            }
        });
        // 使用主体-身份证号
        syztSfzhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(syztSfzhEt.getText().toString())
                            && !personIdValidation(syztSfzhEt.getText().toString())) {
                        ToastUtil.showMsg(getActivity(), "身份证格式不正确");
                    }
                }
            }
        });
        // 建设主体-手机号
        jsztSjhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Phone checks use PhoneNumUtil.isMobileNO and, like the ID checks, only warn.
                    if ((!TextUtils.isEmpty(jsztSjhEt.getText().toString())
                            && !PhoneNumUtil.isMobileNO(jsztSjhEt.getText().toString()))) {
                        ToastUtil.showMsg(getActivity(), "手机号格式不正确");
                    }
                }
            }
        });

        // 使用主体-手机号
        syztSjhEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if ((!TextUtils.isEmpty(syztSjhEt.getText().toString())
                            && !PhoneNumUtil.isMobileNO(syztSjhEt.getText().toString()))) {
                        ToastUtil.showMsg(getActivity(), "手机号格式不正确");
                    }
                }
            }
        });

    }

    /**
     * 界面配置
     **/
    private void setJslxView(int jslx) {
        // Every call first hides each type-specific group and collapsible body and resets the
        // three labels to "展开". The result therefore depends only on jslx and isJszt_syzt_sfyz,
        // not on what was shown before. view_other_info is made visible on every call.
        view_other_info.setVisibility(View.VISIBLE);
        view_fw_zz_cy_gg.setVisibility(View.GONE);
        view_fw_ssny_lsyd.setVisibility(View.GONE);
        view_zt_zz_cy_gg.setVisibility(View.GONE);
        view_zz_syztxx.setVisibility(View.GONE);
        view_fqqtxx_zz.setVisibility(View.GONE);
        view_fqqtxx_cy_gg.setVisibility(View.GONE);
        view_jszt_syzt_sfyz.setVisibility(View.GONE);
        fwqtxxView.setVisibility(View.GONE);
        jsztxxView.setVisibility(View.GONE);
        jsztxxCyGgfwView.setVisibility(View.GONE);
        syztxxView.setVisibility(View.GONE);

        view_jszt.setVisibility(View.GONE);
        fwqtxxTv.setText("展开");
        syztxxTV.setText("展开");
        jsztxxTv.setText("展开");

        // Code 0 shows nothing extra, and 1 adds the residential groups and the sfyz row. Codes 2
        // and 3 share one set, and 4 and 5 show only view_fw_ssny_lsyd. Codes outside 0 to 5 match
        // no case.
        switch (jslx) {
            case 0:
                break;
            case 1://住宅
                view_fw_zz_cy_gg.setVisibility(View.VISIBLE);
                view_zt_zz_cy_gg.setVisibility(View.VISIBLE);
                if (isJszt_syzt_sfyz) {
                    view_zz_syztxx.setVisibility(View.GONE);
                } else {
                    view_zz_syztxx.setVisibility(View.VISIBLE);
                }
                view_fqqtxx_zz.setVisibility(View.VISIBLE);
                view_jszt_syzt_sfyz.setVisibility(View.VISIBLE);

                break;
            case 2: //厂院
            case 3: //公共服务类用地
                view_fw_zz_cy_gg.setVisibility(View.VISIBLE);
                view_zt_zz_cy_gg.setVisibility(View.VISIBLE);
                view_fqqtxx_cy_gg.setVisibility(View.VISIBLE);
                break;
            case 4://实施农业
            case 5://临时用地
                view_fw_ssny_lsyd.setVisibility(View.VISIBLE);
                break;
        }

        // view_jszt appears for any non-zero code, including codes the switch does not list.
        if (jslx != 0) {
            view_jszt.setVisibility(View.VISIBLE);

        }
    }

    // 证件号码验证 【身份证】
    public boolean personIdValidation(String text) {
        // Checks the pattern only. The 18-digit form needs a 6-digit area starting 1 to 9, a year
        // beginning 18, 19 or 20 to 39, a month from 01 to 12, a day from 01 to 31, three digits,
        // and a final digit or X/x. The 15-digit form uses a two-digit year and has two digits
        // before the last character. Days are not tied to the month.
        String regx = "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)" + "|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]$)";
        return text.matches(regx);
    }

    /**
     * The three photo actions forward to the child fragment and do nothing before initDatas has
     * created it.
     */
    public void onBackPhotoClick() {
        if (fragment != null) {
            fragment.onBackPhotoClick();
        }
    }

    public void onSavePhotoClick() {
        if (fragment != null) {
            fragment.onSavePhotoClick();
        }
    }

    public void onDelPhotoClick() {
        if (fragment != null) {
            fragment.onDelPhotoClick();
        }
    }

    /**
     * Precondition: initDatas must have run, since fragment is used here without a null check.
     * Photo changes are kept apart from checkChange, which covers only the form.
     */
    public boolean checkPhotoChange() {
        return fragment.checkChange();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases what onCreateView set up: the keyboard layout listener and the sign receiver.
        // getActivity() must still be attached at this point.
        if (keyboardLayoutListener != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        if (signResultReciver != null) {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        // Can be set before or after the view exists, because the layout listener reads the field
        // on each pass.
        this.onKeyBoardLister = onKeyBoardLister;
    }


    /**
     * Returns true at the first widget that differs from the record, treating stored "null" text
     * as empty. The photo tab is not consulted here; checkPhotoChange covers it. As in save, an
     * ID or phone number that fails validation is not stored, so it counts as no change.
     */
    @Override
    public boolean checkChange() {
        // Checks run in field order and return at the first difference. Text fields are trimmed
        // before comparing, which matches what save stores.
        if (!zdmjTv.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getTbmj(),
                "null", "")))
            return true;
        // jslx is compared as an int code recovered from the label, so only a different code
        // counts, not a different spelling around it.
        if (taskLzgdTb.getJslx() != PubDef.LzgdJslx
                .getCodeFromStr(jslxTv.getText().toString().trim()))
            return true;
        if (taskLzgdTb.isSfjyfw() != isSfjyfw)
            return true;
        // fwlb, tdly and jfyy codes are converted with String.valueOf before comparing with the
        // stored string. The jszk, fwsyqk, zzmm, xz and qdfwfs lookups are compared with equals
        // directly.
        if (!String.valueOf(PubDef.LzgdFwlb.getCodeFromStr(fwlbTv.getText().toString().trim()))
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFwlb(), "null", "")))
            return true;
        if (!wysmEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getWysm(),
                "null", "")))
            return true;
        if (!jsztEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt(),
                "null", "")))
            return true;
        if (taskLzgdTb.isJszt_syzt_sfyz() != isJszt_syzt_sfyz)
            return true;

        if (!descEt.getText().toString().trim().equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getDesc(),
                "null", "")))
            return true;
        // A signature counts only if one arrived in this session and differs from the stored text;
        // the preview image itself is never compared.
        if (!TextUtils.isEmpty(newSign)) {
            if (!newSign.equals(taskLzgdTb.getSign()))
                return true;
        }
        if (!String.valueOf(PubDef.LzgdTdly.getCodeFromStr(tdlyTv.getText().toString().trim()))
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getTdly(), "null", "")))
            return true;

        if (!String.valueOf(PubDef.LzgdJfyy.getCodeFromStr(jfyyTv.getText().toString().trim())).equals(
                StringUtil.getStringIgnoreCase(taskLzgdTb.getJfyy(), "null", "")))
            return true;
        if (!fwjsyjEt.getText().toString().trim()
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFwjsyj(), "null", "")))
            return true;
        if (!xmjszgbmEt.getText().toString().trim()
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getXmjszgbm(), "null", "")))
            return true;
        // Empty area and floor fields count as unchanged, matching save, which keeps the old
        // values for them.
        if (!TextUtils.isEmpty(fwjzmjEt.getText().toString().trim())) {
            if (StringUtil.getDouble(fwjzmjEt.getText().toString().trim(), taskLzgdTb.getFwjzmj()) != taskLzgdTb.getFwjzmj())
                return true;
        }
        // cs text that is not an integer makes Integer.parseInt throw NumberFormatException out of
        // checkChange.
        if (!TextUtils.isEmpty(csEt.getText().toString().trim())) {
            if (Integer.parseInt(csEt.getText().toString().trim()) != taskLzgdTb.getCs())
                return true;
        }
        if (!PubDef.LzgdJszk.getCodeFromStr(jszkTv.getText().toString().trim())
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszk(), "null", "")))
            return true;
        // An empty date counts as unchanged. A ParseException is printed and ends only the date
        // checks, so the remaining fields are still compared; if the start date fails, the
        // completion date is not checked.
        try {
            if (!TextUtils.isEmpty(kgsjTv.getText().toString().trim())) {
                if (!TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd")
                        .equals(m_kgsj))
                    return true;
            }
            if (!TextUtils.isEmpty(jgsjTv.getText().toString().trim())) {
                if (!TimeUtil.dateToStampStr(jgsjTv.getText().toString().trim(), "yyyy-MM-dd")
                        .equals(m_jgsj))
                    return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (!PubDef.LzgdFwsyqk.getCodeFromStr(fwsyqkTv.getText().toString().trim())
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFwsyqk(), "null", "")))
            return true;

        if (!fwjtytEt.getText().toString().trim()
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getFwjtyt(), "null", "")))
            return true;
        if (taskLzgdTb.isJszt_sfbccm() != isJszt_sfbccm)
            return true;
        // Example: a stored ID with the field cleared returns true here, while a field holding 123
        // does not, unless some other field differs.
        if (!jsztSfzhEt.getText().toString().trim()
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_sfzh(), "null", ""))
                && (TextUtils.isEmpty(jsztSfzhEt.getText().toString().trim()) || personIdValidation(jsztSfzhEt.getText().toString().trim())))
            return true;
        if (!jsztMzEt.getText().toString().trim()
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_mz(), "null", "")))
            return true;

        if (!jsztZyEt.getText().toString().trim()
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_zy(), "null", "")))
            return true;
        if (!jsztSjhEt.getText().toString().trim()
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_sjh(), "null", ""))
                && (TextUtils.isEmpty(jsztSjhEt.getText().toString().trim()) || PhoneNumUtil.isMobileNO(jsztSjhEt.getText().toString().trim())))
            return true;
        if (!PubDef.LzgdZzmm.getCodeFromStr(jsztZzmmTv.getText().toString().trim())
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_zzmm(), "null", "")))
            return true;
        if (!PubDef.LzgdJsztXz.getCodeFromStr(jsztXzEt.getText().toString().trim())
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_xz(), "null", "")))
            return true;
        if (!jsztTyshxydmEt.getText().toString().trim()
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_tyshxydm(), "null", "")))
            return true;
        if (!jsztJszjlyEt.getText().toString().trim()
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_jszjly(), "null", "")))
            return true;
        if (!jsztFrdbEt.getText().toString().trim()
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_frdb(), "null", "")))
            return true;
        if (!jsztFrdbsfzhEt.getText().toString().trim()
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getJszt_frdbsfzh(), "null", ""))
                && (TextUtils.isEmpty(jsztFrdbsfzhEt.getText().toString().trim()) || personIdValidation(jsztFrdbsfzhEt.getText().toString().trim())))
            return true;
        if (!syztEt.getText().toString().trim()
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt(), "null", "")))
            return true;
        if (taskLzgdTb.isSyzt_bccm() != isSyzt_bccm)
            return true;
        if (!syztSfzhEt.getText().toString().trim()
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_sfzh(), "null", ""))
                && (TextUtils.isEmpty(syztSfzhEt.getText().toString().trim()) || personIdValidation(syztSfzhEt.getText().toString().trim())))
            return true;
        if (!syztMzEt.getText().toString().trim()
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_mz(), "null", "")))
            return true;
        if (!syztZyEt.getText().toString().trim()
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_zy(), "null", "")))
            return true;
        if (!syztSjhEt.getText().toString().trim()
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_sjh(), "null", ""))
                && (TextUtils.isEmpty(syztSjhEt.getText().toString().trim()) || PhoneNumUtil.isMobileNO(syztSjhEt.getText().toString().trim())))
            return true;
        if (!PubDef.LzgdZzmm.getCodeFromStr(syztZzmmTv.getText().toString().trim())
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_zzmm(), "null", "")))
            return true;
        if (!PubDef.LzgdSyztqdfwfs.getCodeFromStr(syztQdfwfsEt.getText().toString().trim())
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_qdfwfs(), "null", "")))
            return true;
        if (!syztJsztGxEt.getText().toString().trim()
                .equals(StringUtil.getStringIgnoreCase(taskLzgdTb.getSyzt_jszt_gx(), "null", "")))
            return true;
        // Reached only when every comparison above matched.
        return false;

    }


    @Override
    public boolean save(Gallery landObj) {
        // A null or non-TaskLzgdTb argument writes nothing, yet the method still returns true.
        TaskLzgdTb ltb = landObj instanceof TaskLzgdTb ? (TaskLzgdTb) landObj : null;
        if (ltb != null) {

            ltb.setTbmj(zdmjTv.getText().toString().trim());
            // Picker fields are saved as codes recovered from their display text with
            // getCodeFromStr; the plain text fields are trimmed first.
            ltb.setJslx(PubDef.LzgdJslx.getCodeFromStr(jslxTv.getText().toString().trim()));
            ltb.setSfjyfw(isSfjyfw);
            ltb.setFwlb(PubDef.LzgdFwlb.getCodeFromStr(fwlbTv.getText().toString().trim()));
            ltb.setWysm(wysmEt.getText().toString().trim());
            ltb.setJszt(jsztEt.getText().toString().trim());
            ltb.setJszt_syzt_sfyz(isJszt_syzt_sfyz);
            ltb.setDesc(descEt.getText().toString().trim());
            // A null newSign means no signature has arrived since the record was loaded, so the
            // stored sign is kept.
            if (newSign != null) {
                ltb.setSign(newSign);
            }

            ltb.setTdly(PubDef.LzgdTdly.getCodeFromStr(tdlyTv.getText().toString())); // 土地来源
            ltb.setJfyy(PubDef.LzgdJfyy.getCodeFromStr(jfyyTv.getText().toString()));     // 建房原因
            ltb.setFwjsyj(fwjsyjEt.getText().toString().trim());
            ltb.setXmjszgbm(xmjszgbmEt.getText().toString().trim());
            // Empty number fields and an empty start date leave the record's previous values in
            // place. An empty completion date, cleared when the build status changes, clears it.
            if (!TextUtils.isEmpty(fwjzmjEt.getText().toString().trim())) {
                ltb.setFwjzmj(StringUtil.getDouble(fwjzmjEt.getText().toString().trim(), ltb.getFwjzmj()));
            }
            if (!TextUtils.isEmpty(csEt.getText().toString().trim())) {
                ltb.setCs(Integer.parseInt(csEt.getText().toString().trim()));
            }
            ltb.setJszk(PubDef.LzgdJszk.getCodeFromStr(jszkTv.getText().toString()));
            // If the start date fails to parse, the completion step is skipped and both dates keep
            // their previous values.
            try {
                if (!TextUtils.isEmpty(kgsjTv.getText().toString().trim())) {
                    ltb.setKgsj(TimeUtil.dateToStampStr(kgsjTv.getText().toString().trim(), "yyyy-MM-dd")); // 开工时间
                }
                if (!TextUtils.isEmpty(jgsjTv.getText().toString().trim())) {
                    ltb.setJgsj(TimeUtil.dateToStampStr(jgsjTv.getText().toString().trim(), "yyyy-MM-dd")); // 竣工时间
                } else {
                    ltb.setJgsj("");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            ltb.setFwsyqk(PubDef.LzgdFwsyqk.getCodeFromStr(fwsyqkTv.getText().toString()));
            ltb.setFwjtyt(fwjtytEt.getText().toString().trim());
            ltb.setJszt_sfbccm(isJszt_sfbccm);
            // ID and phone values are written only when empty or when they pass validation. Invalid
            // input leaves the record's previous value, and the focus checks above only warn.
            if (TextUtils.isEmpty(jsztSfzhEt.getText().toString().trim()) || personIdValidation(jsztSfzhEt.getText().toString().trim())) {
                ltb.setJszt_sfzh(jsztSfzhEt.getText().toString().trim());
            }
            ltb.setJszt_mz(jsztMzEt.getText().toString().trim());
            ltb.setJszt_zy(jsztZyEt.getText().toString().trim());
            if (TextUtils.isEmpty(jsztSjhEt.getText().toString().trim()) || PhoneNumUtil.isMobileNO(jsztSjhEt.getText().toString().trim())) {
                ltb.setJszt_sjh(jsztSjhEt.getText().toString().trim());
            }
            ltb.setJszt_zzmm(PubDef.LzgdZzmm.getCodeFromStr(jsztZzmmTv.getText().toString()));
            ltb.setJszt_xz(PubDef.LzgdJsztXz.getCodeFromStr(jsztXzEt.getText().toString()));
            ltb.setJszt_tyshxydm(jsztTyshxydmEt.getText().toString().trim());
            ltb.setJszt_jszjly(jsztJszjlyEt.getText().toString().trim());
            ltb.setJszt_frdb(jsztFrdbEt.getText().toString().trim());
            if (TextUtils.isEmpty(jsztFrdbsfzhEt.getText().toString().trim()) || personIdValidation(jsztFrdbsfzhEt.getText().toString().trim())) {
                ltb.setJszt_frdbsfzh(jsztFrdbsfzhEt.getText().toString().trim());
            }
            ltb.setSyzt(syztEt.getText().toString().trim());
            ltb.setSyzt_bccm(isSyzt_bccm);
            if (TextUtils.isEmpty(syztSfzhEt.getText().toString().trim()) || personIdValidation(syztSfzhEt.getText().toString().trim())) {
                ltb.setSyzt_sfzh(syztSfzhEt.getText().toString().trim());
            }
            ltb.setSyzt_mz(syztMzEt.getText().toString().trim());
            ltb.setSyzt_zy(syztZyEt.getText().toString().trim());
            if (TextUtils.isEmpty(syztSjhEt.getText().toString().trim()) || PhoneNumUtil.isMobileNO(syztSjhEt.getText().toString().trim())) {
                ltb.setSyzt_sjh(syztSjhEt.getText().toString().trim());
            }
            ltb.setSyzt_zzmm(PubDef.LzgdZzmm.getCodeFromStr(syztZzmmTv.getText().toString()));
            ltb.setSyzt_qdfwfs(PubDef.LzgdSyztqdfwfs.getCodeFromStr(syztQdfwfsEt.getText().toString()));
            ltb.setSyzt_jszt_gx(syztJsztGxEt.getText().toString().trim());

        }

        // true is returned in every case, so callers cannot tell from it whether anything was
        // written.
        return true;
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        // Always false, because this form holds no audio that could differ.
        return false;
    }

    /**
     * Audio is ignored, and nothing is stored for it.
     */
    @Override
    public void addAudio(Media media) {
    }

    @Override
    public void setOrginGallery(Gallery landObj) {
        // Other Gallery types are ignored. A matching record replaces the current one, drops any
        // unsaved signature, and runs initDatas again. That refills every widget, reapplies
        // setJslxView and builds a new photo fragment, so the views must already be bound.
        if (landObj != null && landObj instanceof TaskLzgdTb) {
            taskLzgdTb = (TaskLzgdTb) landObj;
            newSign = null;
            initDatas();
        }
    }

    public void setMj(String mj) {
        // zdmjTv is what save stores as tbmj, so this changes the area written on the next save.
        // fwmj gets the raw text plus " m²" without the two-decimal formatting that initDatas
        // applies, and an empty mj leaves fwmj as it was.
        zdmjTv.setText(mj);
        if (!TextUtils.isEmpty(mj)) {
            fwmjTv.setText(StringUtil.getStringIgnoreCase(mj, "null", "") + " m\u00B2");
        }
    }


    public void setTaskLzgdTb(TaskLzgdTb taskLzgdTb) {
        // Swaps the record without refreshing the widgets or clearing newSign, unlike
        // setOrginGallery. checkChange then compares the current widgets against the new record.
        this.taskLzgdTb = taskLzgdTb;
    }

    public void setInfoVisible(boolean visible) {
        // Same switch as the tab buttons, but without retinting them; the scroll view is also
        // reset to the top.
        if (visible) {
            view_sxxx.setVisibility(View.VISIBLE);
            photoFl.setVisibility(View.GONE);
        } else {
            view_sxxx.setVisibility(View.GONE);
            photoFl.setVisibility(View.VISIBLE);
        }
        scrollView.scrollTo(0, 0);
    }

    public TaskLzgdTb getTaskLzgdTb() {
        return taskLzgdTb;
    }

}
