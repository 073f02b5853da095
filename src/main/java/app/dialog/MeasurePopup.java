/*
 * Shows a full-screen popup where two sets of survey data, the zd section and the fw section, are
 * entered for one ConfigTaskTuban, and saves each set as JSON in the task's f_zdkzxx and f_fwkzxx
 * fields. The constructor inflates the layout and wires the click handlers. setTask must then run,
 * because it stores the task, the mode flags and the data manager and calls bindData, which
 * creates the adapters, restores the saved JSON and loads local scan media. The Save button runs
 * saveAll, which writes both JSON values into the task, persists it through the data manager and
 * then calls MeasureListener.onSave. Signatures and scan images come back through the public
 * methods the host calls; fieldValues is the cache they share, and its "f_id" entry keys every
 * database update and media query.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base64.Base64Codec;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.configtask.adapter.JzdMeasureAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.OnlineScanImgAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.ScanImgAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:测绘
 */

public class MeasurePopup extends PopupWindow implements View.OnClickListener {
    /**
     * Sent to SignActivity as the "REQUESTCODE" extra in onClick, and matched again in
     * onSignResult to decide which signature field and image receive the result.
     */
    private static int QLR_SIGN_REQUEST = 111;
    private static int DCR_SIGN_REQUEST = 112;

    /**
     * Used to inflate the layout, build layout managers, start SignActivity and show toasts; the
     * popup keeps it for its whole life.
     */
    private Context context;

    /**
     * Anchor view for the fwjg SelectPopup, which is shown at the bottom of this parent.
     */
    private ViewGroup parentView;
    /**
     * Root of the inflated layout; every view field below is looked up inside it by initViews.
     */
    private ViewGroup contentView;

    /*******  标题  ********/
    private View titleBack;
    private TextView titleTv;
    private TextView titleRightTv;

    private TextView zdTitleTv;
    private TextView fwTitleTv;
    /*******  地籍板块  ********/
    private LinearLayout zdEditLayout;
    private LinearLayout zdZsbhLayout;
    private TextView zdZsbhTv;
    private EditText zdZsbhEt;
    private TextView zdMjNameTv;
    private EditText zdMjEt;
    private EditText zdCzmjEt;
    private EditText zdQsxzEt;
    private EditText zdSzdEt;
    private EditText zdSzxEt;
    private EditText zdSznEt;
    private EditText zdSzbEt;
    private EditText zdKzsmEt;
    private TextView zdJzdgsTv;
    private EditText zdGsEt;
    private TextView zdDwTv;
    private RecyclerView zdRecycler;

    private TextView zdScanTv;
    private TextView zdAddScan;
    private RecyclerView zdScanRv;

    /*******  房屋板块  ********/
    private LinearLayout fwEditLayout;
    private LinearLayout fwZsbhLayout;
    private TextView fwZsbhTv;
    private EditText fwZsbhEt;
    private TextView fwMjNameTv;
    private EditText fwMjEt;
    private TextView fwJzdgsTv;
    private EditText fwGsEt;
    private TextView fwDwTv;
    private RecyclerView fwRecycler;

    private TextView fwScanTv;
    private TextView fwAddScan;
    private RecyclerView fwScanRv;

    private View fwjgView;
    private TextView fwjgNameTv;
    private TextView fwjgTv;
    private View csView;
    private TextView csNameTv;

    private TextView szcsNameTv;
    private EditText szcsEt;
    private EditText csEt;
    private EditText fwCzmjEt;
    private EditText fwYtEt;
    private EditText fwXzEt;
    private EditText fwJzxgEt;
    private EditText fwKzsmEt;
    private RecyclerView zdOnlineScanRv;
    private RecyclerView fwOnlineScanRv;
    /***************   签名  **********************/
    private LinearLayout signLayout;
    private TextView qlrSignTv;
    private ImageView qlrSignIv;
    private TextView dcrSignTv;

    private ImageView dcrSignIv;

    /**
     * The task being edited. It is set by setTask, and its TaskField list is both read (bindData)
     * and written (save methods, onSignResult) in place.
     */
    private ConfigTaskTuban task;
    /**
     * Cache keyed by field name, filled by bindData from the task's f_id, f_qlrqm, f_dcrqm,
     * f_zdkzxx and f_fwkzxx fields and refreshed whenever one of those is written. "f_id" doubles
     * as the where-argument for updateData and as the gallery id for media queries.
     */
    private Map<String, String> fieldValues = new HashMap<>();
    /**
     * Chooses the register labels over the survey labels, shows or hides the zsbh rows and point
     * grids, and in the save methods enables saving zsbh and generating default points.
     */
    private boolean isRegister;
    /**
     * Only decides which of the two sections is open when bindData finishes; the tab clicks in
     * onClick switch it afterwards without touching this flag.
     */
    private boolean isZdMode;//宗地模式

    /**
     * Adapters holding the per-segment boundary measurements; their getMetas map is what the save
     * methods turn into JZDMeasuerBean lists.
     */
    private JzdMeasureAdapter zdMeasureAdapter;
    private JzdMeasureAdapter fwMeasureAdapter;

    /**
     * Adapters for locally stored scan images; they are created in bindData and refilled later by
     * setScanImages.
     */
    private ScanImgAdapter zdScanAdapter;
    private ScanImgAdapter fwScanAdapter;

    /**
     * Supplied by setTask; used for updateData on save and for selectMedias when loading scans.
     * bindData and setOnlineScans skip the media queries when it is null.
     */
    private ConfigTaskDataManager dataManager;
    private MeasureListener listener;

    /**
     * Read only inside initViews to pick the layout, so it has to be assigned before initViews
     * runs.
     */
    private int layoutType = 0;//0.默认布局  1.草测绘图

    //登记资料
    private String zdAreaLabel = "宗地面积(平方米):";
    private String fwAreaLabel = "房屋面积(平方米):";
    private String zdAreaHint = "请录入测绘宗地信息";
    private String fwAreaHint = "请录入测绘房屋信息";
    private String zdBoundaryLabel = "宗地界址点(个):";
    private String fwBoundaryLabel = "房屋界址点(个):";

    //勘丈信息
    private String zdSurveyAreaLabel = "宗地勘丈面积(平方米):";
    private String fwSurveyAreaLabel = "房屋勘丈面积(平方米):";
    private String zdSurveyAreaHint = "请录入勘丈测绘宗地信息";
    private String fwSurveyAreaHint = "请录入勘丈测绘房屋信息";
    private String zdSurveyBoundaryLabel = "宗地勘丈界址点(个):";
    private String fwSurveyBoundaryLabel = "房屋勘丈界址点(个):";

    /**
     * initViews must run first, because bindListeners attaches handlers to views that initViews
     * looks up; nothing is bound to data until setTask is called.
     */
    public MeasurePopup(Context context, ViewGroup parentView){
        super(context);
        this.context = context;
        this.parentView = parentView;
        initViews();
        bindListeners();
        initFwjgOptions();
    }

    /**
     * layoutType is assigned before initViews because initViews inflates a different layout when
     * it equals 1.
     */
    public MeasurePopup(Context context, ViewGroup parentView, int layoutType){
        super(context);
        this.context = context;
        this.layoutType = layoutType;
        this.parentView = parentView;
        initViews();
        bindListeners();
        initFwjgOptions();
    }

    /**
     * Every click goes through this class's onClick, which tells the views apart by id. The save
     * text is shown and set here rather than in the layout.
     */
    private void bindListeners() {
        titleBack.setOnClickListener(this);
        zdTitleTv.setOnClickListener(this);
        fwTitleTv.setOnClickListener(this);
        qlrSignTv.setOnClickListener(this);
        dcrSignTv.setOnClickListener(this);
        dcrSignIv.setOnClickListener(this);
        qlrSignIv.setOnClickListener(this);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("保存");
        titleRightTv.setOnClickListener(this);

        zdAddScan.setOnClickListener(this);
        fwAddScan.setOnClickListener(this);
    }

    /**
     * 房屋控制信息保存
     */
    private void saveFwKzxx(){
        // metas holds each segment name and the text typed for it. When it is empty, the points
        // saved earlier in f_fwkzxx are reused; otherwise each typed value becomes a new bean.
        Map<JZDMeasuerBean, String> metas = fwMeasureAdapter.getMetas();
        List<JZDMeasuerBean> fwDatas = new ArrayList<>();
        if(metas == null || metas.size() == 0){
            // Any failure while reading the stored JSON, whether a parse error or a missing bean,
            // is caught here and leaves fwDatas empty.
            try{
                //取之前的值
                String fwKzxx = fieldValues.get("f_fwkzxx");
                KZInfoBean fwkzInfoBean = JSON.parseObject(fwKzxx, KZInfoBean.class);
                if (fwkzInfoBean.getBeen() != null) {
                    fwDatas = fwkzInfoBean.getBeen();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            // Key order of the map is not relied on, since the list is sorted by
            // SurveyBeanComparator before it is stored.
            for(JZDMeasuerBean jzdMeasuerBean : metas.keySet()){
                String value = metas.get(jzdMeasuerBean);
                try {
                    // A value that Double.parseDouble rejects, such as "" or "abc", is logged and
                    // that segment is dropped from the saved list.
                    double doubleValue = Double.parseDouble(value);
                    JZDMeasuerBean bean1 = new JZDMeasuerBean(jzdMeasuerBean.getName(), doubleValue);
                    fwDatas.add(bean1);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        KZInfoBean bean = new KZInfoBean();
        if(isRegister){
            // The certificate number is written only in register mode, so in survey mode the saved
            // JSON carries no zsbh.
            String zsbh = fwZsbhEt.getText()!=null?fwZsbhEt.getText().toString():null;
            bean.setZsbh(zsbh);

            //如果有界址点个数，默认有界址点
            if(!TextUtils.isEmpty(fwGsEt.getText())){
                int gs = Integer.parseInt(fwGsEt.getText().toString());
                if(gs>0&&fwDatas.size()==0){
                    for(int i=0;i<gs;i++){
                        JZDMeasuerBean bean1 = null;
                        //最后一个点
                        if(i+1==gs){
                            bean1 = new JZDMeasuerBean("F"+(i+1)+"F"+1+"(米)",0);
                        }else{
                            bean1 = new JZDMeasuerBean("F"+(i+1)+"F"+(i+2)+"(米)",0);
                        }
                        fwDatas.add(bean1);
                    }
                }
            }
        }
        //面积
        String mj = fwMjEt.getText()!=null?fwMjEt.getText().toString():"0";
        bean.setMj(mj);
        //界址点个数
        String gs = fwGsEt.getText()!=null?fwGsEt.getText().toString():"0";
        bean.setGs(gs);
        //层数
        String cs = csEt.getText()!=null?csEt.getText().toString():"0";
        bean.setCs(cs);
        String szcs = szcsEt.getText()!=null?szcsEt.getText().toString():"0";
        bean.setSzcs(szcs);
        String czmj = fwCzmjEt.getText()!=null?fwCzmjEt.getText().toString():"0";
        bean.setCzmj(czmj);
        //房屋用途
        String fwyt = fwYtEt.getText()!=null?fwYtEt.getText().toString():"";
        bean.setFwyt(fwyt);
        //房屋性质
        String fwxz = fwXzEt.getText()!=null?fwXzEt.getText().toString():"";
        bean.setFwxz(fwxz);
        String jzjg = fwJzxgEt.getText()!=null?fwJzxgEt.getText().toString():"0";
        bean.setJzxg(jzjg);
        //控制说明
        String kzsm = fwKzsmEt.getText()!=null?fwKzsmEt.getText().toString():"0";
        bean.setKzsm(kzsm);
        //房屋结构
        String fwjg = StringUtil.getStringIgnoreCase(fwjgId,"null","");
        bean.setFwjg(fwjg);

        // The order comes from the leading letter and first point number of each name; see
        // SurveyBeanComparator.
        if(CollectionUtil.isNotEmpty(fwDatas)){
            Collections.sort(fwDatas, new SurveyBeanComparator());
        }
        //界址点
        bean.setBeen(fwDatas);

        // The serialized bean replaces the f_fwkzxx field value and its copy in fieldValues. That
        // keeps a later save, which falls back to fieldValues, in step with what was written.
        String fwkzxx = JSON.toJSONString(bean);
        Log.i("MeasurePopup-->",fwkzxx);
        if(!TextUtils.isEmpty(fwkzxx) && task!=null){
            for(TaskField taskField : task.getTaskFields()){
                if(taskField.f_fieldname.equals("f_fwkzxx")){
                    //房屋测绘信息
                    taskField.setValue(fwkzxx);
                    fieldValues.put("f_fwkzxx", (String)taskField.getValue());
                    break;
                }
            }
            // The whole task is persisted with f_id as the key. This runs whenever the JSON is
            // non-empty and task is set, even if no f_fwkzxx field was found.
            dataManager.updateData(task,"f_id=?", new String[]{fieldValues.get("f_id")});
        }
    }

    /**
     * The zd section is saved before the fw section, and each save calls updateData, so one press
     * writes the task twice. The result is always true, so onClick always goes on to notify the
     * listener.
     */
    private boolean saveAll() {
        saveZdKzxx();
        saveFwKzxx();
        return true;
    }

    /**
     * 宗地控制信息保存
     */
    private void saveZdKzxx() {
        // Works like saveFwKzxx, but for the zd section: it reads the zd views and f_zdkzxx and
        // names generated points with the letter "T".
        Map<JZDMeasuerBean, String> metas = zdMeasureAdapter.getMetas();
        List<JZDMeasuerBean> zdDatas = new ArrayList<>();

        // With no typed values, the points stored earlier in f_zdkzxx are kept, so saving without
        // opening the point grid does not wipe them.
        if(metas == null || metas.size() == 0){
            try{
                //取之前的值
                String zdKzxx = fieldValues.get("f_zdkzxx");
                KZInfoBean kzInfoBean = JSON.parseObject(zdKzxx, KZInfoBean.class);
                if (kzInfoBean.getBeen() != null) {
                    zdDatas = kzInfoBean.getBeen();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            for(JZDMeasuerBean jzdMeasuerBean : metas.keySet()){
                String value = metas.get(jzdMeasuerBean);
                try {
                    // Values that fail to parse as a double are logged and the segment is left
                    // out.
                    double doubleValue = Double.parseDouble(value);
                    JZDMeasuerBean bean = new JZDMeasuerBean(jzdMeasuerBean.getName(), doubleValue);
                    zdDatas.add(bean);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        KZInfoBean bean = new KZInfoBean();
        if(isRegister){
            String zsbh = zdZsbhEt.getText()!=null?zdZsbhEt.getText().toString():null;
            bean.setZsbh(zsbh);
            //如果有界址点个数，默认有界址点
            if(!TextUtils.isEmpty(zdGsEt.getText())){
                int gs = Integer.parseInt(zdGsEt.getText().toString());
                // For a count of 4 with no points collected, this produces "T1T2(米)", "T2T3(米)",
                // "T3T4(米)" and "T4T1(米)", all with value 0.
                if(gs>0&&zdDatas.size()==0){
                    for(int i=0;i<gs;i++){
                        JZDMeasuerBean bean1 = null;
                        //最后一个点
                        if(i+1==gs){
                            bean1 = new JZDMeasuerBean("T"+(i+1)+"T"+1+"(米)",0);
                        }else{
                            bean1 = new JZDMeasuerBean("T"+(i+1)+"T"+(i+2)+"(米)",0);
                        }
                        zdDatas.add(bean1);
                    }
                }
            }
        }
        //面积
        String mj = zdMjEt.getText() != null ? zdMjEt.getText().toString() : "0";
        bean.setMj(mj);
        //界址点个数
        String gs = zdGsEt.getText() != null ? zdGsEt.getText().toString() : "0";
        bean.setGs(gs);
        String czmj = zdCzmjEt.getText() != null ? zdCzmjEt.getText().toString() : "0";
        bean.setCzmj(czmj);
        //宗地权属性质
        String zdqsxz = zdQsxzEt.getText() != null ? zdQsxzEt.getText().toString() : "";
        bean.setZdqsxz(zdqsxz);
        String zdszd = zdSzdEt.getText() != null ? zdSzdEt.getText().toString() : "";
        bean.setZdszd(zdszd);
        String zdszx = zdSzxEt.getText() != null ? zdSzxEt.getText().toString() : "";
        bean.setZdszx(zdszx);
        String zdszn = zdSznEt.getText() != null ? zdSznEt.getText().toString() : "";
        bean.setZdszn(zdszn);
        String zdszb = zdSzbEt.getText() != null ? zdSzbEt.getText().toString() : "";
        bean.setZdszb(zdszb);
        //控制说明
        String kzsm = zdKzsmEt.getText() != null ? zdKzsmEt.getText().toString() : "";
        bean.setKzsm(kzsm);

        // Sorted so that the stored order follows the point numbers; for example, T10T11 comes
        // after T9T10 rather than after T1T2.
        if(CollectionUtil.isNotEmpty(zdDatas)){
            Collections.sort(zdDatas, new SurveyBeanComparator());
        }
        //界址点
        bean.setBeen(zdDatas);

        // The JSON goes into the f_zdkzxx task field and fieldValues, and the task is then written
        // with f_id as the key.
        String zdkzxx = JSON.toJSONString(bean);
        Log.i("MeasurePopup-->",zdkzxx);
        if(!TextUtils.isEmpty(zdkzxx) && task!=null){
            for(TaskField taskField : task.getTaskFields()){
                if(taskField.f_fieldname.equals("f_zdkzxx")){
                    //宗地测绘信息
                    taskField.setValue(zdkzxx);
                    fieldValues.put("f_zdkzxx", (String)taskField.getValue());
                    break;
                }
            }
            dataManager.updateData(task, "f_id=?", new String[]{fieldValues.get("f_id")});
        }
    }

    /**
     * Inflates the plot layout when layoutType is 1 and the default layout otherwise. It then
     * fetches every view by id and sets up the window as a focusable full-screen popup with a
     * tinted background.
     */
    private void initViews() {

        // Inflated with a null parent, so the root's own layout params are not applied; the
        // popup's width and height set below decide its size.
        contentView = (ViewGroup) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate( this.layoutType == 1?R.layout.pop_config_zjd_plot_measure_layout:R.layout.pop_config_zjd_measure_layout, null);

        titleBack =  contentView.findViewById(R.id.title_back);
        titleTv = (TextView) contentView.findViewById(R.id.title_tv);
        titleRightTv =  contentView.findViewById(R.id.title_right_tv);

        zdTitleTv = (TextView) contentView.findViewById(R.id.zdtitleTv);
        fwTitleTv = (TextView) contentView.findViewById(R.id.fwtitleTv);

        //宗地
        zdEditLayout = (LinearLayout) contentView.findViewById(R.id.editl1);
        zdZsbhLayout = (LinearLayout) contentView.findViewById(R.id.zsbhl);
        zdZsbhTv = (TextView) contentView.findViewById(R.id.zsbhTv);
        zdZsbhEt = (EditText) contentView.findViewById(R.id.zsbhEt);
        zdMjNameTv = (TextView) contentView.findViewById(R.id.mjNameTV);
        zdMjEt = (EditText) contentView.findViewById(R.id.mjEt);
        zdCzmjEt = (EditText) contentView.findViewById(R.id.zdczmjEt);
        zdQsxzEt = (EditText) contentView.findViewById(R.id.zdqsxzEt);
        zdSzdEt = (EditText) contentView.findViewById(R.id.zdszdEt);
        zdSzxEt = (EditText) contentView.findViewById(R.id.zdszxEt);
        zdSznEt = (EditText) contentView.findViewById(R.id.zdsznEt);
        zdSzbEt = (EditText) contentView.findViewById(R.id.zdszbEt);
        zdKzsmEt = (EditText) contentView.findViewById(R.id.kzsmEt);
        zdJzdgsTv = (TextView) contentView.findViewById(R.id.jzdgsTV);
        zdGsEt = (EditText) contentView.findViewById(R.id.gsEt);
        zdDwTv = (TextView) contentView.findViewById(R.id.dwTv);
        zdRecycler = (RecyclerView) contentView.findViewById(R.id.reycler);

        zdScanTv = (TextView) contentView.findViewById(R.id.scanTv);
        zdAddScan = (TextView) contentView.findViewById(R.id.addScan);
        zdScanRv = (RecyclerView) contentView.findViewById(R.id.scanRecycler);

        //房屋
        fwEditLayout = (LinearLayout) contentView.findViewById(R.id.editl12);
        fwZsbhLayout = (LinearLayout) contentView.findViewById(R.id.zsbhl1);
        fwZsbhTv = (TextView) contentView.findViewById(R.id.zsbhTv1);
        fwZsbhEt = (EditText) contentView.findViewById(R.id.zsbhEt1);
        fwMjNameTv = (TextView) contentView.findViewById(R.id.mjNameTV1);
        fwMjEt = (EditText) contentView.findViewById(R.id.mjEt1);
        fwJzdgsTv = (TextView) contentView.findViewById(R.id.jzdgsTV1);
        fwGsEt = (EditText) contentView.findViewById(R.id.gsEt1);
        fwDwTv = (TextView) contentView.findViewById(R.id.dwTv1);
        fwRecycler = (RecyclerView) contentView.findViewById(R.id.reycler1);

        fwScanTv = (TextView) contentView.findViewById(R.id.scanTv1);
        fwAddScan = (TextView) contentView.findViewById(R.id.addScan1);
        fwScanRv = (RecyclerView) contentView.findViewById(R.id.scanRecycler1);

        fwjgView = (View) contentView.findViewById(R.id.view_fwjg);
        fwjgNameTv = (TextView) contentView.findViewById(R.id.name_fwjg);
        fwjgTv = (TextView) contentView.findViewById(R.id.tv_fwjg);
        csView = (View) contentView.findViewById(R.id.view_cs);
        csNameTv = (TextView) contentView.findViewById(R.id.name_cs);
        szcsNameTv= (TextView) contentView.findViewById(R.id.name_szcs);
        szcsEt = (EditText) contentView.findViewById(R.id.et_szcs);
        csEt = (EditText) contentView.findViewById(R.id.et_cs);
        fwCzmjEt = (EditText) contentView.findViewById(R.id.fwczmjEt);
        fwYtEt = (EditText) contentView.findViewById(R.id.fwytEt);
        fwXzEt = (EditText) contentView.findViewById(R.id.fwxzEt);
        fwJzxgEt = (EditText) contentView.findViewById(R.id.jzxgEt);
        fwKzsmEt = (EditText) contentView.findViewById(R.id.kzsmEt1);

        zdOnlineScanRv = (RecyclerView) contentView.findViewById(R.id.onlinescan);
        fwOnlineScanRv = (RecyclerView) contentView.findViewById(R.id.onlinescan1);

        signLayout = (LinearLayout) contentView.findViewById(R.id.sign);
        qlrSignTv = (TextView) contentView.findViewById(R.id.qlrSignTv);
        qlrSignIv = (ImageView) contentView.findViewById(R.id.qlrSignIv);
        dcrSignTv = (TextView) contentView.findViewById(R.id.dcrSignTv);
        dcrSignIv = (ImageView) contentView.findViewById(R.id.dcrSignIv);

        // 设置弹窗正文
        this.setContentView(contentView);

        // 设置弹窗宽度和高度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Both dimensions match the parent, so the popup covers the whole screen.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置弹窗可获取焦点
        this.setFocusable(true);

        // 设置弹窗半透明背景
        ColorDrawable cd = new ColorDrawable(0x80000000);
        this.setBackgroundDrawable(cd);
    }

    /**
     * Runs from setTask. It sets the mode labels, attaches input watchers, creates the point and
     * scan adapters, restores the saved JSON into the fields, loads local scan media and opens the
     * starting section. The adapters must exist before the stored values are set, because setting
     * a count box fires its watcher, which writes to the adapter.
     */
    private void bindData() {
        // Register mode shows the zsbh rows and hides both point grids; survey mode hides zsbh and
        // shows the grids.
        if (isRegister) {
            zdZsbhLayout.setVisibility(View.VISIBLE);
            fwZsbhLayout.setVisibility(View.VISIBLE);
            titleTv.setText("登记资料填写（证书信息）");
            zdTitleTv.setText("宗地登记资料");
            fwTitleTv.setText("房屋登记资料");

            zdMjNameTv.setText(zdAreaLabel);
            zdMjEt.setHint(zdAreaHint);
            zdJzdgsTv.setText(zdBoundaryLabel);

            fwMjNameTv.setText(fwAreaLabel);
            fwMjEt.setHint(fwAreaHint);
            fwJzdgsTv.setText(fwBoundaryLabel);

            zdRecycler.setVisibility(View.GONE);
            fwRecycler.setVisibility(View.GONE);
        }else{
            zdZsbhLayout.setVisibility(View.GONE);
            fwZsbhLayout.setVisibility(View.GONE);
            titleTv.setText("勘丈信息填写");
            zdTitleTv.setText("宗地勘丈信息");
            fwTitleTv.setText("房屋勘丈信息");

            zdMjNameTv.setText(zdSurveyAreaLabel);
            zdMjEt.setHint(zdSurveyAreaHint);
            zdJzdgsTv.setText(zdSurveyBoundaryLabel);

            fwMjNameTv.setText(fwSurveyAreaLabel);
            fwMjEt.setHint(fwSurveyAreaHint);
            fwJzdgsTv.setText(fwSurveyBoundaryLabel);
            zdRecycler.setVisibility(View.VISIBLE);
            fwRecycler.setVisibility(View.VISIBLE);
        }

        //面积
        zdMjEt.addTextChangedListener(new DecimalTextWatcher(zdMjEt));
        fwMjEt.addTextChangedListener(new DecimalTextWatcher(fwMjEt));
        zdCzmjEt.addTextChangedListener(new DecimalTextWatcher(zdCzmjEt));
        fwCzmjEt.addTextChangedListener(new DecimalTextWatcher(fwCzmjEt));

        //界址点
        zdGsEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String toString = s.toString();
                try {
                    int num = Integer.parseInt(toString);
                    // Counts of 1 or 2 leave the grid and label as they were. Text that
                    // Integer.parseInt rejects, including the empty string, throws and is
                    // swallowed below with the same effect.
                    if (num > 2) {
                        StringBuffer stringBuffer = new StringBuffer().append("(T1-T" + num);
                        List<JZDMeasuerBean> zdDatas = new ArrayList<>();
                        for (int i = 0; i < num; i++) {
                            JZDMeasuerBean bean = null;
                            //最后一个点
                            if(i+1==num){
                                bean = new JZDMeasuerBean("T"+(i+1)+"T"+1+"(米):",0);
                            }else{
                                bean = new JZDMeasuerBean("T"+(i+1)+"T"+(i+2)+"(米):",0);
                            }
                            zdDatas.add(bean);
                        }
                        stringBuffer = stringBuffer.append(")");
                        zdDwTv.setText(stringBuffer.toString());
                        zdMeasureAdapter.setDatas(zdDatas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        zdGsEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checked only when focus leaves the box. A count below 3 clears the box, shows
                // the toast, resets the unit label to "(个)" and empties the grid. Clearing the box
                // re-runs the watcher above with "", which fails to parse and changes nothing.
                if (!hasFocus) {
                    if(zdGsEt.getText()!=null&&!TextUtils.isEmpty(zdGsEt.getText().toString())){
                        int num = StringUtil.getInt(zdGsEt.getText().toString(), 0);
                        if(num<3){
                            zdGsEt.setText("");
                            ToastUtil.showMsgInCenterLong(context,"界址点个数不能小于3");
                            zdDwTv.setText("(个)");
                            List<JZDMeasuerBean> zdDatas = new ArrayList<>();
                            zdMeasureAdapter.setDatas(zdDatas);
                        }
                    }
                }
            }
        });

        fwGsEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String toString = s.toString();
                try {
                    int num = Integer.parseInt(toString);
                    if (num > 2) {
                        StringBuffer stringBuffer = new StringBuffer().append("(F1-F" + num);

                        List<JZDMeasuerBean> fwDatas = new ArrayList<>();
                        for (int i = 0; i < num; i++) {
                            JZDMeasuerBean bean = null;
                            //最后一个点
                            if(i+1==num){
                                bean = new JZDMeasuerBean("F"+(i+1)+"F"+1+"(米)",0);
                            }else{
                                bean = new JZDMeasuerBean("F"+(i+1)+"F"+(i+2)+"(米)",0);
                            }
                            fwDatas.add(bean);
                        }
                        stringBuffer = stringBuffer.append(")");
                        fwDwTv.setText(stringBuffer.toString());
                        fwMeasureAdapter.setDatas(fwDatas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        fwGsEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same minimum-of-3 check as the zd count box, applied to the fw grid and label.
                if (!hasFocus) {
                    if(fwGsEt.getText()!=null&&!TextUtils.isEmpty(fwGsEt.getText().toString())){
                        int num = StringUtil.getInt(fwGsEt.getText().toString(), 0);
                        if(num<3){
                            fwGsEt.setText("");
                            ToastUtil.showMsgInCenterLong(context,"界址点个数不能小于3");
                            fwDwTv.setText("(个)");
                            List<JZDMeasuerBean> fwDatas = new ArrayList<>();
                            fwMeasureAdapter.setDatas(fwDatas);
                        }
                    }
                }
            }
        });


        //房屋结构
        fwjgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shared option list. A choice stores the option id in fwjgId, which
                // saveFwKzxx writes, and shows its name; the isSelect flags of the options are set
                // only in bindData.
                SelectPopup popup = new SelectPopup(context, null, 0, fwjgOptions);
                popup.setOnSelectListener(new SelectPopup.OnSelectListener() {
                    @Override
                    public void onSelect(TaskField taskField, SelectBean bean) {
                        fwjgId = bean.id;
                        fwjgTv.setText(bean.name);
                    }
                });
                popup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });

        //宗地
        zdRecycler.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));
        zdMeasureAdapter = new JzdMeasureAdapter();
        zdRecycler.setAdapter(zdMeasureAdapter);

        //房屋
        fwRecycler.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));
        fwMeasureAdapter = new JzdMeasureAdapter();
        fwRecycler.setAdapter(fwMeasureAdapter);

        //赋值
        if (task != null) {
            // Only these five field names are copied into the cache; each value is cast to String,
            // so a field holding another type would throw here.
            for (TaskField taskField : task.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_id")) {
                    fieldValues.put("f_id", (String) taskField.getValue());
                } else if (taskField.f_fieldname.equals("f_qlrqm")) {
                    fieldValues.put("f_qlrqm", (String) taskField.getValue());
                }else if (taskField.f_fieldname.equals("f_dcrqm")) {
                    fieldValues.put("f_dcrqm", (String) taskField.getValue());
                }else if (taskField.f_fieldname.equals("f_zdkzxx")){
                    fieldValues.put("f_zdkzxx", (String) taskField.getValue());
                }else if (taskField.f_fieldname.equals("f_fwkzxx")){
                    fieldValues.put("f_fwkzxx", (String) taskField.getValue());
                }
            }
            // A stored signature is Base64 text. It is decoded to bytes and then to a bitmap, and
            // the image replaces the tap-to-sign text.
            if (!TextUtils.isEmpty(fieldValues.get("f_dcrqm")) && dcrSignIv!=null) {
                String sign = fieldValues.get("f_dcrqm");
                dcrSignTv.setVisibility(View.GONE);
                dcrSignIv.setVisibility(View.VISIBLE);
                dcrSignIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(sign), 0, Base64Codec.decode(sign).length));
            }
            if (!TextUtils.isEmpty(fieldValues.get("f_qlrqm")) && qlrSignIv!=null) {
                String sign = fieldValues.get("f_qlrqm");
                qlrSignTv.setVisibility(View.GONE);
                qlrSignIv.setVisibility(View.VISIBLE);
                qlrSignIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(sign), 0, Base64Codec.decode(sign).length));
            }
            // Restores the zd section from its stored JSON. Setting the count text fires the count
            // watcher and fills the grid with zero-valued defaults, so the stored points must be
            // set afterwards, as happens below.
            if(!TextUtils.isEmpty(fieldValues.get("f_zdkzxx"))){
                String zdkzxxJson = fieldValues.get("f_zdkzxx");
                try {
                    KZInfoBean zdKzxxBean = JSON.parseObject(zdkzxxJson, KZInfoBean.class);
                    if (zdKzxxBean != null) {
                        //证书编号
                        if(isRegister){
                            // zsbh is filled only in register mode, matching the save side, which
                            // writes it only then.
                            zdZsbhEt.setText(zdKzxxBean.getZsbh());
                        }
                        //面积
                        zdMjEt.setText(zdKzxxBean.getMj());
                        //界址点个数
                        zdGsEt.setText(zdKzxxBean.getGs());
                        zdCzmjEt.setText(zdKzxxBean.getCzmj());
                        //宗地权属性质
                        zdQsxzEt.setText(zdKzxxBean.getZdqsxz());
                        zdSzdEt.setText(zdKzxxBean.getZdszd());
                        zdSzxEt.setText(zdKzxxBean.getZdszx());
                        zdSznEt.setText(zdKzxxBean.getZdszn());
                        zdSzbEt.setText(zdKzxxBean.getZdszb());
                        //控制说明
                        zdKzsmEt.setText(zdKzxxBean.getKzsm());
                        //界址点
                        List<JZDMeasuerBean> zdDatas = zdKzxxBean.getBeen();
                        // Sorted by SurveyBeanComparator before display, so the grid lists
                        // segments by point number whatever order the JSON had.
                        if (zdDatas != null) {
                            Collections.sort(zdDatas, new SurveyBeanComparator());
                        }
                        zdMeasureAdapter.setDatas(zdDatas);
                    }
                } catch (Exception e) {
                    // A parse or binding failure is shown to the user as a short toast carrying
                    // the exception message; the fields set before the failure keep their new
                    // text.
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            // Restores the fw section in the same order: the count first, then the stored points,
            // so the points override the defaults the count watcher writes.
            if(!TextUtils.isEmpty(fieldValues.get("f_fwkzxx"))){
                String fwkzxxJson = fieldValues.get("f_fwkzxx");
                try {
                    KZInfoBean fwkzxxBean = JSON.parseObject(fwkzxxJson, KZInfoBean.class);
                    if (fwkzxxBean != null) {
                        //证书编号
                        if(isRegister){
                            fwZsbhEt.setText(fwkzxxBean.getZsbh());
                        }
                        //面积
                        fwMjEt.setText(fwkzxxBean.getMj());
                        //界址点个数
                        fwGsEt.setText(fwkzxxBean.getGs());
                        //房屋结构
                        fwjgId = fwkzxxBean.getFwjg();
                        // Marks the option whose id matches the stored fwjg as selected and shows
                        // its name; all others are cleared. If no fwjg is stored, no option
                        // matches and the label keeps its layout text.
                        for (SelectBean bean : fwjgOptions) {
                            if(bean.id.equals(fwjgId)){
                                bean.isSelect = true;
                                fwjgTv.setText(bean.name);
                            }else{
                                bean.isSelect = false;
                            }
                        }
                        //层数
                        csEt.setText(fwkzxxBean.getCs());
                        szcsEt.setText(fwkzxxBean.getSzcs());
                        fwCzmjEt.setText(fwkzxxBean.getCzmj());
                        //房屋用途
                        fwYtEt.setText(fwkzxxBean.getFwyt());
                        //房屋性质
                        fwXzEt.setText(fwkzxxBean.getFwxz());
                        fwJzxgEt.setText(fwkzxxBean.getJzxg());
                        //控制说明
                        fwKzsmEt.setText(fwkzxxBean.getKzsm());
                        //界址点
                        List<JZDMeasuerBean> fwDatas = fwkzxxBean.getBeen();
                        if (fwDatas != null) {
                            Collections.sort(fwDatas, new SurveyBeanComparator());
                        }
                        fwMeasureAdapter.setDatas(fwDatas);

                    }
                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }

        //宗地图扫描件

        zdScanRv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        zdScanAdapter = new ScanImgAdapter(false);
        zdScanRv.setAdapter(zdScanAdapter);

        //房屋图扫描件
        fwScanRv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        fwScanAdapter = new ScanImgAdapter(false);
        fwScanRv.setAdapter(fwScanAdapter);

        // Local media are selected by the task's f_id as the gallery id: type 202 feeds the zd
        // list and type 203 the fw list, newest first. Each label gets the count appended when the
        // list is non-empty.
        if (dataManager != null) {
            String galleryId = fieldValues.get("f_id");

            //scan
            List<Media> zdList = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", new String[]{galleryId,String.valueOf(202)}, "order by f_time desc", null, new StringBuffer());

            String zdScanLabel;
            if (isRegister) {
                zdScanLabel = "宗地图扫描件(张):";
            } else {
                zdScanLabel = "宗地草图照片(张):";
            }
            if (CollectionUtil.isNotEmpty(zdList)) {
                zdScanTv.setText(zdScanLabel + zdList.size());
                zdScanAdapter.setDatas(zdList);
            } else {
                zdScanTv.setText(zdScanLabel);
            }
            List<Media> fwList = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", new String[]{galleryId,String.valueOf(203)}, "order by f_time desc", null, new StringBuffer());
            String fwScanLabel;
            if(isRegister){
                fwScanLabel = "房屋图扫描件(张):";
            }else{
                fwScanLabel = "房屋草图照片(张):";
            }
            if (CollectionUtil.isNotEmpty(fwList)) {
                fwScanTv.setText(fwScanLabel + fwList.size());
                fwScanAdapter.setDatas(fwList);
            } else {
                fwScanTv.setText(fwScanLabel);
            }
        }
        // Scan taps are forwarded to the host with section 0 for zd and 1 for fw; isON false marks
        // these as local images.
        zdScanAdapter.setChoseScanListener(new ScanImgAdapter.ChoseScanListener() {
            @Override
            public void onChoseScan() {
                if (listener != null) {
                    listener.onSelectScan(0);
                }
            }

            @Override
            public void onShowImg(List<Media> datas, int position) {
                if (listener != null) {
                    listener.onShowImgs(datas, position,0, false);
                }
            }
        });

        fwScanAdapter.setChoseScanListener(new ScanImgAdapter.ChoseScanListener() {
            @Override
            public void onChoseScan() {
                if (listener != null) {
                    listener.onSelectScan(1);
                }
            }

            @Override
            public void onShowImg(List<Media> datas, int position) {
                if (listener != null) {
                    listener.onShowImgs(datas, position,1, false);
                }
            }
        });
        // Opens the section chosen by isZdMode and marks its tab as selected; onClick reads that
        // selection to ignore taps on the tab that is already open.
        if (isZdMode) {
            zdEditLayout.setVisibility(View.VISIBLE);
            fwEditLayout.setVisibility(View.GONE);

            zdTitleTv.setSelected(true);
            fwTitleTv.setSelected(false);

        } else {
            zdEditLayout.setVisibility(View.GONE);
            fwEditLayout.setVisibility(View.VISIBLE);

            zdTitleTv.setSelected(false);
            fwTitleTv.setSelected(true);
        }
    }

    /**
     * Option id of the chosen fwjg. It is null until a choice is made or restored, and saveFwKzxx
     * passes it through StringUtil.getStringIgnoreCase before storing it.
     */
    private String fwjgId;
    private List<SelectBean> fwjgOptions = new ArrayList<>();
    /**
     * Nine fixed options with ids "1" to "9". They are built in both constructors so the list
     * exists before bindData matches a stored id against it.
     */
    private void initFwjgOptions() {
        fwjgOptions.clear();
        fwjgOptions.add(new SelectBean("1","钢筋混凝土  ",false));
        fwjgOptions.add(new SelectBean("2","混合",false));
        fwjgOptions.add(new SelectBean("3","砖木",false));
        fwjgOptions.add(new SelectBean("4","砖混",false));
        fwjgOptions.add(new SelectBean("5","土木",false));
        fwjgOptions.add(new SelectBean("6","土石",false));
        fwjgOptions.add(new SelectBean("7","砖",false));
        fwjgOptions.add(new SelectBean("8","土",false));
        fwjgOptions.add(new SelectBean("9","其他",false));
    }

    /**
     * Routes every click by view id. Back closes the popup; save runs saveAll and then onSave; the
     * two tabs swap the visible section; the add-scan texts ask the host for images of section 0
     * or 1; the signature views start SignActivity.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        int sign_request_code = 0;
        switch (v.getId()){
            case R.id.title_back:
                this.dismiss();
                break;
            case R.id.title_right_tv:
                if(saveAll()){
                    if(listener!=null){
                        listener.onSave();
                    }
                }
                break;
            case R.id.zdtitleTv:
                // Returning early when the tab is already selected skips the redundant layout
                // swap.
                if(zdTitleTv.isSelected()){
                    return;
                }
                zdTitleTv.setSelected(true);
                fwTitleTv.setSelected(false);
                zdEditLayout.setVisibility(View.VISIBLE);
                fwEditLayout.setVisibility(View.GONE);

                break;
            case R.id.fwtitleTv:
                if(fwTitleTv.isSelected()){
                    return;
                }
                zdTitleTv.setSelected(false);
                fwTitleTv.setSelected(true);
                zdEditLayout.setVisibility(View.GONE);
                fwEditLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.addScan:
                if(listener!=null){
                    listener.onSelectScan(0);
                }
                break;
            case R.id.addScan1:
                if(listener!=null){
                    listener.onSelectScan(1);
                }
                break;
            case R.id.qlrSignTv:
            case R.id.qlrSignIv:
                intent = new Intent(context, SignActivity.class);
                sign_request_code = QLR_SIGN_REQUEST;
                break;
            case R.id.dcrSignTv:
            case R.id.dcrSignIv:
                intent = new Intent(context, SignActivity.class);
                sign_request_code = DCR_SIGN_REQUEST;
                break;

        }
        // Only the signature cases set an intent. The request code travels as the "REQUESTCODE"
        // extra, and the host passes the signed image back through onSignResult with that code.
        if(intent!=null){
            intent.putExtra("REQUESTCODE", sign_request_code);
            context.startActivity(intent);
        }
    }

    /**
     * Must be called before the popup is used, because bindData creates the adapters and fills
     * fieldValues that setScanImages, setOnlineScans and the save methods rely on.
     */
    public void setTask(ConfigTaskTuban task,boolean isRegister,boolean isZdMode,ConfigTaskDataManager dataManager) {

        this.task = task;
        this.isRegister = isRegister;
        this.isZdMode = isZdMode;
        this.dataManager = dataManager;
        bindData();
    }

    /**
     * Replaces the local scan list of one section: stypeType 0 means zd, any other value means fw.
     * The label is rebuilt with the new count, so datas must not be null.
     */
    public void setScanImages(int stypeType, List<Media> datas) {
        if (stypeType == 0) {
            zdScanAdapter.setDatas(datas);
            String zdScanLabel;
            if (isRegister) {
                zdScanLabel = "宗地图扫描件(张):";
            } else {
                zdScanLabel = "宗地草图照片(张):";
            }
            zdScanTv.setText(zdScanLabel+datas.size());
        } else {
            fwScanAdapter.setDatas(datas);
            String fwScanLabel;
            if (isRegister) {
                fwScanLabel = "房屋图扫描件(张):";
            } else {
                fwScanLabel = "房屋草图照片(张):";
            }
            fwScanTv.setText(fwScanLabel+datas.size());
        }
    }

    /**
     * Shows server-side scans that are not already stored locally. Each remote media item of type
     * 202 or 203 is compared by id with the local list of the same type and kept only when absent.
     * For example, remote ids A and B of type 202 with B stored locally leave only A in the zd
     * online list.
     */
    public void setOnlineScans(List<Media> mediaList) {
        List<Media> zdmediaList = null;
        List<Media> fwmediaList = null;
        //查找本地已添加的,排除即可
        if(dataManager!=null){
            String galleryId = fieldValues.get("f_id");
            //scan
            zdmediaList = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", new String[]{galleryId,String.valueOf(202)}, "order by f_time desc", null, new StringBuffer());
            fwmediaList = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", new String[]{galleryId,String.valueOf(203)}, "order by f_time desc", null, new StringBuffer());
        }

        // An empty or null mediaList changes nothing, so any online lists shown earlier stay on
        // screen.
        if (CollectionUtil.isNotEmpty(mediaList)) {
            List<Media> zdMedias = new ArrayList<>();
            List<Media> fwMedias = new ArrayList<>();
            for(Media media:mediaList){
                // Media of any other type are ignored.
                if(media.getTypeType() == 202){
                    //是否已在本地存在
                    boolean isContain = false;
                    if(CollectionUtil.isNotEmpty(zdmediaList)){
                        for(Media med:zdmediaList){
                            if(med.getId().equals(media.getId())){
                                isContain = true;
                                break;
                            }
                        }
                    }
                    if(!isContain){
                        zdMedias.add(media);
                    }
                }else if(media.getTypeType() == 203){
                    //是否已在本地存在
                    boolean isContain = false;
                    if(CollectionUtil.isNotEmpty(fwmediaList)){
                        for(Media med:fwmediaList){
                            if(med.getId().equals(media.getId())){
                                isContain = true;
                                break;
                            }
                        }
                    }
                    if(!isContain){
                        fwMedias.add(media);
                    }
                }

            }
            // A new adapter is created on each call, replacing whatever the list showed before.
            if(zdOnlineScanRv!=null){
                zdOnlineScanRv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                OnlineScanImgAdapter zdOnlineAdapter = new OnlineScanImgAdapter();
                zdOnlineScanRv.setAdapter(zdOnlineAdapter);
                zdOnlineAdapter.setDatas(zdMedias);
                zdOnlineAdapter.setChoseScanListener(new OnlineScanImgAdapter.ChoseScanListener() {
                    @Override
                    public void onChoseScan() {

                    }

                    @Override
                    public void onShowImg(List<Media> datas, int position) {
                        // Online images are forwarded with isON true so the host can tell them
                        // from local scans, with 0 for zd and 1 for fw.
                        listener.onShowImgs(datas, position,0, true);
                    }
                });

            }
            if(fwOnlineScanRv!=null){
                fwOnlineScanRv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                OnlineScanImgAdapter fwOnlineAdapter = new OnlineScanImgAdapter();
                fwOnlineScanRv.setAdapter(fwOnlineAdapter);
                fwOnlineAdapter.setDatas(fwMedias);
                fwOnlineAdapter.setChoseScanListener(new OnlineScanImgAdapter.ChoseScanListener() {
                    @Override
                    public void onChoseScan() {

                    }

                    @Override
                    public void onShowImg(List<Media> datas, int position) {
                        listener.onShowImgs(datas, position,1, true);
                    }
                });
            }

        }
    }

    public void setListener(MeasureListener listener) {
        this.listener = listener;

    }

    /**
     * Takes the Base64 image returned for a signature request. Empty text and unknown codes are
     * ignored. The value is stored in the matching task field and in fieldValues but not written
     * to the database here; only the save methods call updateData.
     */
    public void onSignResult(int request_code,String bitmap64) {
        if (!TextUtils.isEmpty(bitmap64)) {
            if (request_code == DCR_SIGN_REQUEST) {
                if(task==null){
                    return;
                }
                for (TaskField taskField : task.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_dcrqm")) {
                        taskField.setValue(bitmap64);
                        fieldValues.put("f_dcrqm", bitmap64);
                        break;
                    }
                }
                if(dcrSignIv==null){
                    return ;
                }
                dcrSignIv.setVisibility(View.VISIBLE);
                dcrSignTv.setVisibility(View.GONE);

                // Base64 text is decoded to bytes and then to a bitmap, and the image replaces the
                // tap-to-sign text.
                dcrSignIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(bitmap64), 0, Base64Codec.decode(bitmap64).length));

            } else if (request_code == QLR_SIGN_REQUEST) {
                if(task==null){
                    return;
                }
                for (TaskField taskField : task.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_qlrqm")) {
                        taskField.setValue(bitmap64);
                        fieldValues.put("f_qlrqm", bitmap64);
                        break;
                    }
                }
                if(qlrSignIv==null){
                    return ;
                }
                qlrSignIv.setVisibility(View.VISIBLE);
                qlrSignTv.setVisibility(View.GONE);
                qlrSignIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(bitmap64), 0, Base64Codec.decode(bitmap64).length));
            }
        }

    }

    /**
     * Callbacks to the host. type is 0 for the zd section and 1 for the fw section, and isON is
     * true only for images from setOnlineScans.
     */
    public interface MeasureListener{
        void onSelectScan(int type);
        void onShowImgs(List<Media> datas, int position, int type, boolean isON);
        void onSave();
    }

    /**
     * Keeps a numeric box to at most maxDecimals decimal places, adds a 0 before a leading point
     * and blocks a leading 0 followed by another digit. Each correction calls setText, which runs
     * this watcher again on the corrected text; that text already meets the rules, so the second
     * pass changes nothing.
     */
    private class DecimalTextWatcher implements TextWatcher {
        private EditText edt;
        private int maxDecimals = 2; // 最多保留几位小数

        public DecimalTextWatcher(EditText edt) {
            this.edt = edt;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 删除“.”后面超过规定位数的数字
            if (s.toString().contains(".")
                    && s.length() - 1 - s.toString().indexOf(".") > maxDecimals) {
                s = s.toString().subSequence(0,
                        s.toString().indexOf(".") + maxDecimals + 1);
                edt.setText(s);
                edt.setSelection(s.length());
            }
            // 以小数点开头时前面补0
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                edt.setText(s);
                edt.setSelection(2);
            }
            // 如果第一个数字为0，第二个不为点，就不允许输入
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    edt.setText(s.subSequence(0, 1));
                    edt.setSelection(1);
                    return;
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Orders by the leading letter, then by the number of the first point in the name; e.g.
     * "T2T3(米)" sorts before "T12T13(米)". Collections.sort is stable, so equal entries keep
     * their current order.
     */
    public static class SurveyBeanComparator implements Comparator<JZDMeasuerBean> {

        @Override
        public int compare(JZDMeasuerBean measureBean1, JZDMeasuerBean measureBean2) {
            if (measureBean1.getName().equals(measureBean2.getName())) {
                return 0;
            } else {
                String name1 = measureBean1.getName();
                String name2 = measureBean2.getName();
                int c = (name1.isEmpty() ? 0 : name1.charAt(0)) - (name2.isEmpty() ? 0 : name2.charAt(0));
                return c != 0 ? c : Integer.compare(firstIndex(name1), firstIndex(name2));
            }
        }

        /**
         * Reads the digits that directly follow the first character and stops at the first
         * non-digit. "T12T13(米)" gives 12 and "F3F1(米)" gives 3, so the closing segment F3F1 sorts
         * after F2F3. A name with no digit there gives 0.
         */
        private int firstIndex(String name) {
            int n = 0;
            for (int i = 1; i < name.length() && Character.isDigit(name.charAt(i)); i++) {
                n = n * 10 + (name.charAt(i) - '0');
            }
            return n;
        }

    }
}
