/*
 * Runs a two-step user registration screen. Step one takes a login name and a password; step two
 * takes the user category, the administrative level and region, the institution, the role, the
 * phone number, a verification code and the real name. Institutions are looked up in an overlay
 * panel backed by paged server searches, and a second search mode picks a parent institution when
 * the user types a new institution name. Server calls run on background threads and report back
 * through messageHandler with message codes 1 to 4. Child picker screens return through
 * onActivityResult with request codes 11, 12, 111 and 222. Shared fields such as searchMode,
 * pageIndex, rootRegion and registerInfo carry state from the panels and pickers to the final
 * submitRegistration call.
 */
package com.garralin.cloudquery_leader.regist.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.RoleEntity;
import com.garralin.cloudquery_leader.app.RoleIdDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.regist.DepBean;
import com.garralin.cloudquery_leader.regist.RegionBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.PhoneNumUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.AreaSelectDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.TypeSelectDialog;
import com.garralin.cloudquery_leader.view.WebViewDialog;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;

import app.dialog.TypeSelectDialog2;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

import app.recycler.ItemClickListener;
import app.recycler.ItemViewHolder;
import app.recycler.LoadMoreAdapter;

/**
 * Implements OnClickListener only for the views that initViews wires to this; the other controls
 * get their own anonymous listeners, which hold most of the screen's behaviour.
 */
public class RegistActivity extends BaseActivity implements OnClickListener {

    private LinearLayout chooseAreaLayout;
    private LinearLayout areaLayout;
    private LinearLayout deviceLayout;
    private LinearLayout institutionLayout;
    private LinearLayout institutionParentLayout;
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private TextView areaText;
    private TextView deviceText;
    private LinearLayout firstChooseLayout;
    private LinearLayout secondChooseLayout;
    private LinearLayout thirdChooseLayout;
    private FrameLayout rootView;
    private LinearLayout registTypeLayout;
    private TextView registTypeText;
    private TypeSelectDialog2 actionSheetDialog;
    private LinearLayout publicInstitutionLayout;
    private GwEditText publicInstitutionInput;
    private TextView userTypeText;
    private LinearLayout userTypeLayout;
    private TextView liaisonText;
    private LinearLayout liaisonLayout;
    private LinearLayout liaisonParentLayout;
    private LinearLayout districtLayout;
    private LinearLayout districtParentLayout;
    private TextView districtText;
    private EditText realNameInput;
    private EditText infoInput;
    private GwEditText verifyCodeInput;
    private Button verifyCodeButton;
    private TypeSelectDialog deviceTypeDialog;
    private LinearLayout provinceLayout;
    private LinearLayout provinceParentLayout;
    private LinearLayout provinceGroupLayout;
    private TextView provinceText;
    private LinearLayout workTypeLayout;
    private LinearLayout workTypeParentLayout;
    private TextView workTypeText;
    private LinearLayout regionNameLayout;
    private TextView regionNameText;
    private TextView regionTitleText;

    /**
     * Holds 1 while a non-public user category is chosen and 2 after a category whose label
     * contains 公众 (public). checkInfo and submitRegistration branch on it to decide which fields
     * are checked and which role and region values are sent.
     */
    protected int accountType = 1;
    private TextView institutionText;
    private ImageView institutionIcon;
    /**
     * Search box of the institution panel. Its watcher restarts the query from page one on every
     * change, including programmatic setText calls.
     */
    private GwEditText searchInput;
    private TypeSelectDialog pendingDialog;
    private RecyclerView searchResultList;
    /**
     * Role names for the chosen registration type, built by getRoleNamesByTag. They are passed to
     * the organization-type request, and a successful request then uses them as the values of the
     * user-category dialog.
     */
    private List<String> roleNamesForType = new ArrayList<>();
    private List<String> publicRoleNames = new ArrayList<>();
    private LinearLayout villageLayout;
    private TextView villageNameText;
    private View searchBackView;
    private TextView searchConfirmText;

    private com.wenld.multitypeadapter.CommonAdapter<DepBean> depAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    private View suggestPanel;
    /**
     * One-based page number of the current institution query. Each new search resets it to 1, and
     * loadMoreOrganizations increments it before it requests the next page.
     */
    private int pageIndex;
    /**
     * Holds 1 while the user searches for their own institution and 2 while they pick a parent
     * institution for a new one. Item clicks, paging, the back key and the panel's back arrow all
     * branch on it.
     */
    private int searchMode = 1;
    private View inputDepHint;
    private View searchRootView;
    private View inputRootView;
    private TextView inputCancelText;
    private TextView inputConfirmText;
    private EditText inputDepInput;
    private View searchEmptyView;
    private LinearLayout parentDepParentLayout;
    private TextView parentDepText;
    private List<String> regionLevelValues = new ArrayList<>();
    private List<String> regionLevelLabels = new ArrayList<>();
    private List<String> liaisonRoleValues = new ArrayList<>();//用户角色，选择联络员等
    private List<String> liaisonRoleLabels = new ArrayList<>();
    private List<String> pendingRoleNames = new ArrayList<>();
    private List<String> pendingTagNames = new ArrayList<>();
    private View inputDepNameView;
    private TextView parentTipsText;

    private RegionBean rootRegion;//选择的行政区
    /**
     * Set once a page returns fewer than 15 items, which stops further load-more requests until
     * switchSearchMode, searchOrganizations or the institution row resets it.
     */
    private boolean noMoreData = false;
    private Button registerButton;
    private Button cancelButton;
    /**
     * Parent institution picked in search mode 2. submitRegistration sends it as parentDepNo only
     * when no existing institution id was selected, which is the new-institution case.
     */
    private DepBean selectedParentDep = null;

    /**
     * Backing list shared with depAdapter. Each page received in message 2 is appended to it, and
     * it is cleared whenever the panel closes, an item is chosen or a new search starts.
     */
    private List<DepBean> depList = new ArrayList<>();
    private List<String> roleTagValues = new ArrayList<>();

    private List<String> registTypeLabels = new ArrayList<>();
    private int deviceType = 1;
    List<String> deviceTypeNames = new ArrayList<>();

    List<String> provinceNames = new ArrayList<>();
    List<String> cityNames = new ArrayList<>();
    List<PubDef.CountyInfo> countyList = new ArrayList<>();
    private List<String> pendingNames = new ArrayList<>();
    private List<RoleEntity> roleEntities = new ArrayList<>();
    private String workTypeCode;
    private String provinceChoiceCode;
    /**
     * Written on background threads and read on the UI thread. It holds the result of whichever
     * ran last: the registration call or the organization-type fetch.
     */
    private boolean registerSuccess = false;
    /**
     * The same buffer is passed to every server call on this screen to receive failure text, which
     * the UI thread later shows in toasts.
     */
    private StringBuffer errorMessage = new StringBuffer();
    /**
     * Timestamp used by onClick to swallow taps that come within 2000 ms of it.
     */
    private long lastClickTime = 0;
    private EditText phoneInput;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private Button nextButton;

    private AreaSelectDialog regionPickerDialog;
    private String selectedRegionCode;// 选择的地区code
    private String selectedProvince, selectedCity;
    private PubDef.CountyInfo selectedCounty;

    /**
     * Request body for registration. institutionId is set or cleared as soon as an institution is
     * picked or typed; submitRegistration fills every other field just before sending.
     */
    PubDef.RegisterInfo registerInfo = new PubDef.RegisterInfo();
    /**
     * Set when the institution name was typed rather than picked from the list. checkInfo then
     * requires a role other than 普通用户 (ordinary user).
     */
    private boolean isNewInstitution; // 输入的单位是否为新增单位
    private View stepOneView;
    private View stepTwoView;
    private View accountInfoTab;
    private View baseInfoTab;
    private ImageView accountInfoIcon;
    private TextView accountInfoLabel;
    private ImageView baseInfoIcon;
    private TextView baseInfoLabel;

    // 乡镇村多选结果
    private List<RegionBean> selectedRegions;

    private String[] userTypeNames = {PubDef.UserType.getStrFromCode(1), PubDef.UserType.getStrFromCode(2)};

    /**
     * Unwinds the institution panel one layer per press. Parent search goes back to name entry,
     * name entry is cancelled, and the plain search view closes the panel. The screen finishes
     * only when the panel is already hidden.
     */
    @Override
    public void onBackPressed() {
        //返回时，退回到上一级
        if (suggestPanel.getVisibility() == View.VISIBLE) {
            // In parent-search mode the user came from the name-entry view, so it is restored and
            // the keyboard is reopened on the name field.
            if (searchMode == 2) {
                // 选中上级单位再点返回时，退回输入名称
                switchSearchMode(1);
                searchRootView.setVisibility(View.GONE);
                inputRootView.setVisibility(View.VISIBLE);
                showSoftInputFromWindow(inputDepInput);
            } else if (inputRootView.getVisibility() == View.VISIBLE) {
                // 取消编辑上级单位
                inputCancelText.callOnClick();
            } else {
                //还原
                searchInput.setText("");
                // Results are dropped so the panel opens empty the next time; the adapter is
                // checked because the list may still be empty.
                if (depList.size() > 0 && depAdapter != null) {
                    depList.clear();
                    depAdapter.setItems(depList);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                suggestPanel.setVisibility(View.GONE);
                setTitleVisiable(View.VISIBLE);
            }
        } else {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        // A tap within 2000 ms of lastClickTime is ignored, and the window is restarted from that
        // tap.
        if (System.currentTimeMillis() - lastClickTime <= 2000) {
            lastClickTime = System.currentTimeMillis();
            return;
        }
        boolean ret;
        switch (v.getId()) {
            case R.id.activity_regist_btn_regist: // 注册
                // Disabled before validation so a second tap cannot submit twice. It is re-enabled
                // here if validation fails, or by messageHandler once the server answers.
                registerButton.setEnabled(false);
                ret = checkInfo();
                if (ret) {
                    submitRegistration();
                } else {
                    registerButton.setEnabled(true);
                }
                break;
            case R.id.activity_regist_btn_cancel: // 取消
                finish();
                break;
            case R.id.activity_regist_choose_first: // 选择省
                showPopWindow(firstChooseLayout);
                break;
            case R.id.activity_regist_choose_second: // 选择市
                String province = firstText.getText().toString();
                // "请选择" is the placeholder that means nothing is selected yet, so the city list
                // needs a real province first. The county case below applies the same rule to the
                // city.
                if (province == null || "".equals(province) || "请选择".equals(province)) {
                    ToastUtil.showMsg(this, "请先选择省");
                    return;
                }
                showPopWindow(secondChooseLayout);
                break;
            case R.id.activity_regist_choose_third: // 选择县
                String city = secondText.getText().toString();
                if (city == null || "".equals(city) || "请选择".equals(city)) {
                    ToastUtil.showMsg(this, "请先选择市");
                    return;
                }
                showPopWindow(thirdChooseLayout);
                break;
            case R.id.activity_regist_ll_area: // 选择区域
                showRegionPicker();
                break;
            case R.id.activity_regist_ll_device: // 选择设备类型
                showDeviceTypePicker();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No view field is bound until the privacy statement is accepted and onOk calls initViews.
        // Code that touches views must not run before that, and refusing the statement closes the
        // screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        rootView = (FrameLayout) findViewById(android.R.id.content);
        final WebViewDialog dialog = new WebViewDialog(this);
        // The dialog cannot be cancelled or dismissed from outside, so only its accept and refuse
        // callbacks decide whether the form ever appears.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        WebViewDialog.WebDialogListener listener = new WebViewDialog.WebDialogListener() {
            @Override
            public void onOk() {
                dialog.dismiss();
                initViews();
            }

            @Override
            public void onRefuse() {
                dialog.dismiss();
                finish();
            }
        };
        dialog.show();
        dialog.loadWebPage("file:///android_asset/html/demo/隐私声明.html", listener);
    }

    /**
     * Mode 1 shows the new-name entry and hides the parent tips; mode 2 does the reverse. Any mode
     * resets paging. Clearing searchInput at the end fires its watcher, which starts a fresh
     * page-one query in the new mode.
     */
    private void switchSearchMode(int mode) {
        searchMode = mode;
        if (searchMode == 1) {
            parentTipsText.setVisibility(View.GONE);
            inputDepNameView.setVisibility(View.VISIBLE);
        } else if (searchMode == 2) {
            parentTipsText.setVisibility(View.VISIBLE);
            inputDepNameView.setVisibility(View.GONE);
        }
        pageIndex = 1;
        noMoreData = false;
        loadMoreAdapter.setLoadMore(true);
        searchInput.setText("");
    }

    private void loadMoreOrganizations() { // 加载更多组织机构（适用于地区和上级）
        // Once a short page has arrived, the load-more footer is turned off and no request is
        // sent.
        if (noMoreData) {
            loadMoreAdapter.setLoadMore(false);
            return;
        }
        // Incremented before the request, so the first load-more after page 1 asks for page 2.
        pageIndex++;
        String keywords = "";
        if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
            keywords = searchInput.getText().toString().trim();
        }
        if (searchMode == 1) { // 地区机构
            // At the 国家级 (national) level no region is picked, so region code "1" is sent, the
            // same value submitRegistration uses for the nationwide region. Every other level
            // needs rootRegion, which the region picker sets.
            if ("国家级".equals(districtText.getText().toString().trim())) {
                loadOrganizationsByRegion("1", pageIndex, 15, keywords);
            } else {
                loadOrganizationsByRegion(rootRegion.getId(), pageIndex, 15, keywords);
            }
        } else if (searchMode == 2) {// 上级单位
            if ("国家级".equals(districtText.getText().toString().trim())) {
                loadLikelyParentOrgs("1", pageIndex, 15, "");
            } else {
                loadLikelyParentOrgs(rootRegion.getId(), pageIndex, 15, "");
            }
        }
    }

    // 按输入的关键字从第一页重新搜索单位
    private void searchOrganizations(String keyword) {
        noMoreData = false;
        loadMoreAdapter.setLoadMore(true);
        // Old results are dropped and the empty view is shown until the first page of the new
        // query arrives through message 2.
        if (depList.size() > 0 && depAdapter != null) {
            depList.clear();
            depAdapter.setItems(depList);
            loadMoreAdapter.notifyDataSetChanged();
            searchResultList.setVisibility(View.GONE);
            searchEmptyView.setVisibility(View.VISIBLE);
        }
        pageIndex = 1;
        // A null keyword becomes "", so the server call always receives a non-null keyword string.
        String keywords = TextUtils.isEmpty(keyword) ? "" : keyword;
        if (searchMode == 1) {
            if ("国家级".equals(districtText.getText().toString().trim())) {
                loadOrganizationsByRegion("1", pageIndex, 15, keywords);
            } else {
                loadOrganizationsByRegion(rootRegion.getId(), pageIndex, 15, keywords);
            }
        } else if (searchMode == 2) {
            if ("国家级".equals(districtText.getText().toString().trim())) {
                loadLikelyParentOrgs("1", pageIndex, 15, keywords);
            } else {
                loadLikelyParentOrgs(rootRegion.getId(), pageIndex, 15, keywords);
            }
        }
    }

    /**
     * Binds every view and installs all listeners. It runs only after the privacy statement is
     * accepted, and it must run before any other method that touches a view field.
     */
    private void initViews() {
        setTitle("用户注册");
        setTitleTextColor(Color.WHITE);
        setBackTextColor(Color.WHITE);
        setTitleBackground(0xff2f86fa);
        setBackImageResource(R.drawable.back_white);
        setDividerVisibility(View.GONE);

        app = (SurveyApp) getApplication();

        stepOneView = findViewById(R.id.view_step1);
        stepTwoView = findViewById(R.id.view_step2);
        accountInfoTab = findViewById(R.id.view_account_info);
        baseInfoTab = findViewById(R.id.view_base_info);
        accountInfoIcon = findViewById(R.id.iv_account_info);
        accountInfoLabel = findViewById(R.id.tv_account_info);
        baseInfoIcon = findViewById(R.id.iv_base_info);
        baseInfoLabel = findViewById(R.id.tv_base_info);
        usernameInput = findViewById(R.id.activity_regist_et_username);
        passwordInput = findViewById(R.id.activity_regist_et_pwd);
        confirmPasswordInput = findViewById(R.id.activity_regist_et_repwd);
        nextButton = findViewById(R.id.activity_regist_btn_next);

        realNameInput = (EditText) findViewById(R.id.activity_regist_et_rname);
        phoneInput = (EditText) findViewById(R.id.activity_regist_et_tel);// 手机号码输入框
        infoInput = (EditText) findViewById(R.id.activity_regist_et_info); // 注册说明
        institutionText = (TextView) findViewById(R.id.activity_regist_tv_institution);
        institutionIcon = (ImageView) findViewById(R.id.activity_regist_iv_institution);

        regionNameLayout = (LinearLayout) findViewById(R.id.ly_regionName);
        regionTitleText = (TextView) findViewById(R.id.activity_regist_tv_region_title);
        regionNameText = (TextView) findViewById(R.id.activity_regist_tv_region_name);
        villageLayout = (LinearLayout) findViewById(R.id.ly_villageName);
        villageNameText = (TextView) findViewById(R.id.activity_regist_tv_village_name);

        provinceParentLayout = (LinearLayout) findViewById(R.id.choose_pro_parent);
        firstChooseLayout = (LinearLayout) findViewById(R.id.activity_regist_choose_first);
        secondChooseLayout = (LinearLayout) findViewById(R.id.activity_regist_choose_second);
        thirdChooseLayout = (LinearLayout) findViewById(R.id.activity_regist_choose_third);
        chooseAreaLayout = (LinearLayout) findViewById(R.id.activity_regist_choose_area);
        areaLayout = (LinearLayout) findViewById(R.id.activity_regist_ll_area);
        deviceLayout = (LinearLayout) findViewById(R.id.activity_regist_ll_device);
        institutionLayout = (LinearLayout) findViewById(R.id.activity_regist_institution);
        institutionParentLayout = (LinearLayout) findViewById(R.id.layout_institution_parent);

        firstText = (TextView) findViewById(R.id.activity_regist_tv_first);
        secondText = (TextView) findViewById(R.id.activity_regist_tv_second);
        thirdText = (TextView) findViewById(R.id.activity_regist_tv_third);
        areaText = (TextView) findViewById(R.id.activity_regist_tv_area);
        deviceText = (TextView) findViewById(R.id.activity_regist_tv_device);

        registTypeLayout = (LinearLayout) findViewById(R.id.regist_type_info);
        registTypeText = (TextView) findViewById(R.id.activity_regist_tv_info);

        publicInstitutionLayout = (LinearLayout) findViewById(R.id.activity_regist_institution_public);
        publicInstitutionInput = (GwEditText) findViewById(R.id.activity_regist_et_institution);

        userTypeLayout = (LinearLayout) findViewById(R.id.chosse_user_type);
        userTypeText = (TextView) findViewById(R.id.chosse_user_type_tv);

        districtParentLayout = (LinearLayout) findViewById(R.id.choose_district_parent);
        districtLayout = (LinearLayout) findViewById(R.id.choose_district);
        districtText = (TextView) findViewById(R.id.tv_choose_district);

        liaisonParentLayout = (LinearLayout) findViewById(R.id.is_liaisons_parent);
        liaisonLayout = (LinearLayout) findViewById(R.id.is_liaisons);
        liaisonText = (TextView) findViewById(R.id.tv_is_liaisons);

        provinceGroupLayout = (LinearLayout) findViewById(R.id.chosse_province_parent);
        provinceLayout = (LinearLayout) findViewById(R.id.chosse_province);
        provinceText = (TextView) findViewById(R.id.chosse_province_tv);

        workTypeParentLayout = (LinearLayout) findViewById(R.id.chosse_work_type_parent);
        workTypeLayout = (LinearLayout) findViewById(R.id.chosse_work_type);
        workTypeText = (TextView) findViewById(R.id.chosse_work_type_tv);

        registerButton = (Button) findViewById(R.id.activity_regist_btn_regist);
        cancelButton = (Button) findViewById(R.id.activity_regist_btn_cancel);

        suggestPanel = findViewById(R.id.ly_dep_suggest);
        searchBackView = findViewById(R.id.searchtitle_iv_back);
        searchInput = (GwEditText) findViewById(R.id.searchtitle_et_search);
        searchInput.setHint("搜索单位");
        searchConfirmText = (TextView) findViewById(R.id.searchtitle_tv_confirm);
        searchConfirmText.setText("确定");
        searchConfirmText.setVisibility(View.GONE);

        searchResultList = (RecyclerView) findViewById(R.id.search_result);
        searchResultList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        inputDepHint = findViewById(R.id.tv_ple_input_dep);

        searchRootView = findViewById(R.id.ly_search_rootview);
        inputRootView = findViewById(R.id.ly_input_rootview);
        inputCancelText = (TextView) findViewById(R.id.tv_input_cancel);
        inputConfirmText = (TextView) findViewById(R.id.tv_input_confirm);
        inputDepInput = (EditText) findViewById(R.id.et_input_dep);
        searchEmptyView = findViewById(R.id.ly_search_empty);

        parentDepParentLayout = (LinearLayout) findViewById(R.id.layout_parent_dep_parent);
        parentDepText = (TextView) findViewById(R.id.activity_regist_et_parent_dep);

        inputDepNameView = findViewById(R.id.ly_input_dep_name);
        parentTipsText = (TextView) findViewById(R.id.tv_choose_parent_tips);

        verifyCodeInput = (GwEditText) findViewById(R.id.activity_regist_verify_code);
        verifyCodeButton = (Button) findViewById(R.id.activity_regist_btn_get_verify_code);

        // The area text is greyed while it still shows the "请选择" placeholder and drawn in the
        // normal colour once it holds a real value.
        if (areaText.getText().toString().trim().equals("请选择")) {
            areaText.setTextColor(getResources().getColor(R.color.gray_divider_color));
        } else {
            areaText.setTextColor(getResources().getColor(R.color.normal_text_color));
        }
        deviceText.setText(PubDef.DeviceTypeDef.DeviceTypeCodeToStr(2));

        firstChooseLayout.setOnClickListener(this);
        secondChooseLayout.setOnClickListener(this);
        thirdChooseLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        deviceLayout.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Seeds the province cascade from whatever the layout shows, so picking only a city later
        // keeps that province text.
        selectedProvince = firstText.getText().toString().trim();

        // Device names for codes 1 to 3 in order. A popup position p maps back to deviceType p +
        // 1.
        for (int i = 0; i < 3; i++)// 显示三个设备类型
        {
            deviceTypeNames.add(PubDef.DeviceTypeDef.DeviceTypeCodeToStr(i + 1));
        }

        // Builds the tag list and the level and role value lists that later feed the selection
        // dialogs.
        loadRoleTags();
        initRegionLevels();
        initLiaisonRoles();

        noopInit();

        // The account-info tab goes back to step one only while step two is showing, and it swaps
        // the highlighted icon and colour to this tab.
        accountInfoTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stepTwoView.getVisibility() == View.VISIBLE) {
                    stepOneView.setVisibility(View.VISIBLE);
                    stepTwoView.setVisibility(View.GONE);
                    accountInfoIcon.setImageResource(R.drawable.icon_accout_info_sel);
                    accountInfoLabel.setTextColor(Color.parseColor("#2F86FA"));

                    baseInfoIcon.setImageResource(R.drawable.icon_base_info);
                    baseInfoLabel.setTextColor(Color.parseColor("#999999"));
                }
            }
        });

        baseInfoTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The base-info tab can only move forward through the next button, so step-one
                // validation cannot be skipped by tapping the tab.
                if (nextButton.getVisibility() == View.VISIBLE) {
                    nextButton.callOnClick();
                }
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Step two is reached only after the login name and password checks pass. The
                // login name is then copied into the real-name field as an editable starting
                // value.
                if (!validateAccountFields()) {
                    return;
                }

                realNameInput.setText(usernameInput.getText().toString().trim());

                stepOneView.setVisibility(View.GONE);
                stepTwoView.setVisibility(View.VISIBLE);
                accountInfoIcon.setImageResource(R.drawable.icon_accout_info);
                accountInfoLabel.setTextColor(Color.parseColor("#999999"));

                baseInfoIcon.setImageResource(R.drawable.icon_base_info_sel);
                baseInfoLabel.setTextColor(Color.parseColor("#2F86FA"));
            }
        });

        registTypeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                actionSheetDialog = new TypeSelectDialog2(RegistActivity.this,
                        R.style.ActionSheetDialogStyle);
                actionSheetDialog.setData(-1, registTypeLabels, roleTagValues);
                actionSheetDialog.setListener(new TypeSelectDialog2.TypeSelectListener() {
                    @Override
                    public void onItemSelected(int i, String s) {
                        registTypeText.setText(s);
                        // The label of user type code 1 shows the province group; every other
                        // label shows the work-type group instead.
                        if (s.equals(PubDef.UserType.getStrFromCode(1))) {
                            provinceGroupLayout.setVisibility(View.VISIBLE);
                            workTypeParentLayout.setVisibility(View.GONE);
                        } else {
                            provinceGroupLayout.setVisibility(View.GONE);
                            workTypeParentLayout.setVisibility(View.VISIBLE);
                        }

                        // An empty label gives null here, and any earlier category choice,
                        // province choice or work-type choice is cleared so that values from a
                        // different type are not kept.
                        roleNamesForType = getRoleNamesByTag(s);//根据tag过滤role角色信息

                        //重置
                        provinceChoiceCode = null;
                        workTypeCode = null;
                        userTypeText.setText("");
                        provinceText.setText("");
                        workTypeText.setText("");
                    }

                    @Override
                    public void onConfirm(List<String> selectedList) {

                    }
                });
            }
        });

        userTypeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The category list needs a server call, so the dialog is never opened offline.
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                } else {

                    // The progress dialog is created on first use and reused for later fetches.
                    if (progressDialog == null) {
                        progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                        progressDialog.setTitle("请稍等");
                    }
                    progressDialog.show();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // The organization-type result is stored in the shared registerSuccess
                            // field and read back on the UI thread just below.
                            registerSuccess = app.getSurveyLogic().getOrganizationType(roleNamesForType, errorMessage);

                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != progressDialog && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    if (registerSuccess) {
                                        actionSheetDialog = new TypeSelectDialog2(RegistActivity.this,
                                                R.style.ActionSheetDialogStyle);
                                        // Shows publicRoleNames as labels and roleNamesForType as
                                        // values.
                                        actionSheetDialog.setData(-1, publicRoleNames, roleNamesForType);
                                        actionSheetDialog.setListener(new TypeSelectDialog2.TypeSelectListener() {
                                            @Override
                                            public void onItemSelected(int i, String s) {
                                                // A choice whose text contains 公众 (public) switches
                                                // to the public form. The level is fixed at 县级
                                                // (county), the region row becomes a
                                                // province/city/county picker, the village row
                                                // appears, and the institution becomes free text.
                                                if (!TextUtils.isEmpty(s) && s.contains("公众")) {
                                                    accountType = 2;
                                                    districtParentLayout.setVisibility(View.GONE);
                                                    regionNameLayout.setVisibility(View.VISIBLE);
                                                    villageLayout.setVisibility(View.VISIBLE);
                                                    liaisonParentLayout.setVisibility(View.GONE);
                                                    institutionParentLayout.setVisibility(View.GONE);
                                                    publicInstitutionLayout.setVisibility(View.VISIBLE);
                                                    districtText.setText("县级");
                                                    institutionText.setText("");
                                                    regionNameText.setText("");
                                                    regionTitleText.setText("省 市 县");
                                                    regionNameText.setHint("请选择省市县政区");
                                                    institutionText.setText("");
                                                    noopInit();
                                                } else {
                                                    accountType = 1;
                                                    // The village row is visible only in the public
                                                    // form, so the forced 县级 level is cleared only when
                                                    // switching back from that form.
                                                    if (villageLayout.getVisibility() == View.VISIBLE) {
                                                        districtText.setText("");
                                                    }
                                                    districtParentLayout.setVisibility(View.VISIBLE);
                                                    villageLayout.setVisibility(View.GONE);
                                                    liaisonParentLayout.setVisibility(View.VISIBLE);
                                                    institutionParentLayout.setVisibility(View.VISIBLE);
                                                    publicInstitutionLayout.setVisibility(View.GONE);
                                                    institutionText.setText("");
                                                    regionNameText.setText("");
                                                    regionTitleText.setText("行 政 区");
                                                    regionNameText.setHint("请选择行政区");
                                                    // The region row returns only when a non-national
                                                    // level is already chosen; at the national level no
                                                    // region is needed.
                                                    if (!TextUtils.isEmpty(districtText.getText().toString().trim()) && !"国家级".equals(districtText.getText().toString().trim())) {
                                                        regionNameLayout.setVisibility(View.VISIBLE);
                                                    } else {
                                                        regionNameLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                                userTypeText.setText(s);
                                                //重置归属单位
                                                institutionText.setText("");
                                            }

                                            @Override
                                            public void onConfirm(List<String> selectedList) {

                                            }


                                        });
                                        actionSheetDialog.show();
                                        actionSheetDialog.setTitle("用户类别");
                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext, errorMessage.toString());
                                    }
                                }
                            });

                        }
                    });
                }
            }
        });

        provinceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request 11 opens the province picker in type "1" and passes the current code.
                // The result comes back as "name#…" and only the part before "#" is displayed.
                Intent intent = new Intent(RegistActivity.this, ChoiceProvinceActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("choice", provinceChoiceCode);
                startActivityForResult(intent, 11);
            }
        });

        districtLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                actionSheetDialog = new TypeSelectDialog2(RegistActivity.this,
                        R.style.ActionSheetDialogStyle);
                actionSheetDialog.setData(-1, regionLevelLabels, regionLevelValues);
                actionSheetDialog.setListener(new TypeSelectDialog2.TypeSelectListener() {
                    @Override
                    public void onItemSelected(int i, String s) {
                        // A new level invalidates the region and the institution picked for the
                        // old level, so both are cleared.
                        districtText.setText(s);

                        institutionText.setText("");
                        regionNameText.setText("");
                        institutionText.setText("");
                        // 更新上级行政区选择
                        if ("国家级".equals(s)) {
                            regionNameLayout.setVisibility(View.GONE);
                        } else {
                            regionNameLayout.setVisibility(View.VISIBLE);
                        }
                        if ("省级".equals(s)) {

                        } else {

                        }

                    }

                    @Override
                    public void onConfirm(List<String> selectedList) {

                    }

                });
                actionSheetDialog.show();
                actionSheetDialog.setTitle("行政级别");
            }
        });

        regionNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // Maps the level to the picker's maxLevel: 省级 (province) gives 1, 市级 (city) gives
                // 2, 县级 (county) gives 3 and 乡级 (township) gives 4. Any other level sends no
                // maxLevel, and the result returns as request 111.
                String level = districtText.getText().toString().trim();
                if (!TextUtils.isEmpty(level)) {
                    Intent intent = new Intent(m_Activity, RegionSelectActivity.class);
                    if ("省级".equals(level)) {
                        intent.putExtra("maxLevel", 1);
                    } else if ("市级".equals(level)) {
                        intent.putExtra("maxLevel", 2);
                    } else if ("县级".equals(level)) {
                        intent.putExtra("maxLevel", 3);
                    } else if ("乡级".equals(level)) {
                        intent.putExtra("maxLevel", 4);
                    }
                    startActivityForResult(intent, 111);
                } else {
                    ToastUtil.showMsgInCenterShort(mContext, "请先选择行政级别!");
                }
            }
        });

        villageNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // Village choices are made under the chosen province/city/county region, so
                // rootRegion must already be set by request 111.
                if (rootRegion == null || TextUtils.isEmpty(rootRegion.getId())) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先选择省市县政区");
                    return;
                }
                // Opens the multi-select picker down to maxLevel 5 under rootRegion, and returns a
                // list as request 222.
                Intent intent = new Intent(m_Activity, RegionMultiSelectActivity.class);
                intent.putExtra("maxLevel", 5);
                intent.putExtra("rootRegion", rootRegion);
                startActivityForResult(intent, 222);
            }
        });

        liaisonLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                actionSheetDialog = new TypeSelectDialog2(RegistActivity.this,
                        R.style.ActionSheetDialogStyle);
                // The role dialog lists the four liaisonRoleValues. The chosen text is later
                // mapped to a role id unless it is 普通用户.
                actionSheetDialog.setData(-1, liaisonRoleLabels, liaisonRoleValues);
                actionSheetDialog.setListener(new TypeSelectDialog2.TypeSelectListener() {
                    @Override
                    public void onItemSelected(int i, String s) {
                        liaisonText.setText(s);
                    }

                    @Override
                    public void onConfirm(List<String> selectedList) {

                    }

                });
                actionSheetDialog.show();
                actionSheetDialog.setTitle("选择用户角色");
            }
        });

        workTypeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request 12 opens the same picker in type "2" for work types with an empty "data"
                // list. The result uses the same "name#…" format as the province choice.
                Intent intent = new Intent(RegistActivity.this, ChoiceProvinceActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("choice", workTypeCode);
                ArrayList<String> nodeNames = new ArrayList<>();
                Bundle arg = new Bundle();
                arg.putSerializable("data", nodeNames);
                intent.putExtras(arg);
                startActivityForResult(intent, 12);
            }
        });

        // Opens the institution panel and loads page one of the institutions for the chosen level
        // and region. It needs a network connection, a user category, and either the national
        // level or a named region.
        institutionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                String userType = userTypeText.getText().toString().trim();
                if (TextUtils.isEmpty(userType)) {
                    ToastUtil.showMsg(mContext, "请先选择用户类别！");
                    return;
                }
                if ("国家级".equals(districtText.getText().toString().trim()) ||
                        (rootRegion != null && !TextUtils.isEmpty(rootRegion.getName()))) {
                    suggestPanel.setVisibility(View.VISIBLE);

                    // At the county level the entry for typing a new institution name is hidden,
                    // so only listed institutions can be picked there.
                    if ("县级".equals(districtText.getText().toString().trim())) {
                        inputDepNameView.setVisibility(View.GONE);
                    } else {
                        inputDepNameView.setVisibility(View.VISIBLE);
                    }

                    setTitleVisiable(View.GONE);
                    showSoftInputFromWindow(searchInput);

                    if (depList.size() > 0 && depAdapter != null) {
                        depList.clear();
                        depAdapter.setItems(depList);
                        loadMoreAdapter.notifyDataSetChanged();
                        searchResultList.setVisibility(View.GONE);
                        searchEmptyView.setVisibility(View.VISIBLE);
                    }
                    // Paging is reset before the first request, so later load-more calls continue
                    // from page 1.
                    pageIndex = 1;
                    noMoreData = false;
                    loadMoreAdapter.setLoadMore(true);
                    if ("国家级".equals(districtText.getText().toString().trim())) {
                        loadOrganizationsByRegion("1", pageIndex, 15, "");
                    } else {
                        loadOrganizationsByRegion(rootRegion.getId(), pageIndex, 15, "");
                    }
                } else {
                    ToastUtil.showMsg(mContext, "请先选择行政区！");
                }
            }
        });

        searchBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the back key, except that it also hides the keyboard when the panel
                // closes.
                if (searchMode == 2) {

                    switchSearchMode(1);
                    searchRootView.setVisibility(View.GONE);
                    inputRootView.setVisibility(View.VISIBLE);
                    showSoftInputFromWindow(inputDepInput);
                } else {
                    //还原
                    searchInput.setText("");
                    if (depList.size() > 0 && depAdapter != null) {
                        depList.clear();
                        depAdapter.setItems(depList);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    suggestPanel.setVisibility(View.GONE);
                    setTitleVisiable(View.VISIBLE);
                }
            }
        });

        initSearchAdapter();

        // Every edit, including programmatic clears, restarts the search from page one on a new
        // background thread.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                searchOrganizations(editable.toString());
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action hides the keyboard and re-runs the same query;
                // returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

                    searchOrganizations(searchInput.getText().toString());
                    return true;
                }
                return false;
            }
        });

        searchConfirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the typed search text as a new institution with an empty id, then closes
                // the panel just as picking a listed item does.
                if (searchInput.getText().toString().trim() == null || searchInput.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, "请输入单位名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                isNewInstitution = true;
                institutionText.setText(searchInput.getText().toString().trim());
                registerInfo.institutionId = "";

                searchInput.setText("");
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                if (depList.size() > 0 && depAdapter != null) {
                    depList.clear();
                    depAdapter.setItems(depList);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                suggestPanel.setVisibility(View.GONE);
                setTitleVisiable(View.VISIBLE);
            }
        });

        // Switches from the result list to the view where a new institution name and its parent
        // are entered.
        inputDepHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                searchRootView.setVisibility(View.GONE);
                inputRootView.setVisibility(View.VISIBLE);
                showSoftInputFromWindow(inputDepInput);
            }
        });

        inputCancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling returns to mode 1 and clears the typed name and the shown parent. The
                // switch also clears the search box, which refreshes the list.
                switchSearchMode(1);
                parentDepText.setText("");
                inputDepInput.setText("");

                searchRootView.setVisibility(View.VISIBLE);
                inputRootView.setVisibility(View.GONE);

                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
            }
        });

        inputConfirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new institution needs both a name and a chosen parent (主管单位) before the server
                // is asked whether the name already exists.
                if (TextUtils.isEmpty(inputDepInput.getText().toString().trim())) {
                    ToastUtil.showMsgInCenterShort(mContext, "请输入单位名称！");
                    return;
                }
                if (TextUtils.isEmpty(parentDepText.getText().toString().trim())) {
                    ToastUtil.showMsgInCenterShort(mContext, "请选择主管单位！");
                    return;
                }

                String url = null;
                // The existence check is scoped to the region: "1" at the national level,
                // otherwise rootRegion's id, and without a region nothing is sent.
                if ("国家级".equals(districtText.getText().toString().trim())) {
                    url = "/organization/getOrgInRegion.action?orgName=" + inputDepInput.getText().toString().trim() + "&regionCode=1";
                } else if (rootRegion != null) {
                    url = "/organization/getOrgInRegion.action?orgName=" + inputDepInput.getText().toString().trim() + "&regionCode=" + rootRegion.getId();
                } else {
                    Toast.makeText(mContext, "无行政区信息!", Toast.LENGTH_SHORT).show();
                    return;
                }

                OkhttpUtils.getInstance().requestString(app.getSurveyLogic().getUrlPrefix(), url)
                        .compose(RxJavaUtil.<String>transformerToMain())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String result) throws Exception {
                                try {
                                    // An empty response means no institution of that name exists
                                    // in the region, so the typed name is accepted as a new
                                    // institution with an empty id and the panel closes.
                                    if (result == null || result.equals("")) {
                                        //表示单位不存在，作为新单位填入
                                        switchSearchMode(1);
                                        isNewInstitution = true;
                                        institutionText.setText(inputDepInput.getText().toString().trim());
                                        registerInfo.institutionId = "";
                                        inputCancelText.callOnClick();
                                        searchInput.setText("");
                                        if (depList.size() > 0 && depAdapter != null) {
                                            depList.clear();
                                            depAdapter.setItems(depList);
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                        suggestPanel.setVisibility(View.GONE);
                                        setTitleVisiable(View.VISIBLE);
                                        return;
                                    }
                                    JSONObject jsonObject = new JSONObject(result);
                                    // An empty "data" field is treated the same as an empty
                                    // response: the name is new.
                                    String list = jsonObject.getString("data");
                                    if (list == null || list.equals("")) {
                                        switchSearchMode(1);
                                        isNewInstitution = true;
                                        institutionText.setText(inputDepInput.getText().toString().trim());
                                        registerInfo.institutionId = "";
                                        inputCancelText.callOnClick();
                                        searchInput.setText("");
                                        if (depList.size() > 0 && depAdapter != null) {
                                            depList.clear();
                                            depAdapter.setItems(depList);
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                        suggestPanel.setVisibility(View.GONE);
                                        setTitleVisiable(View.VISIBLE);
                                        return;
                                    }
                                    //表示单位已存在，需要选择更换一个单位名称
                                    if (rootView != null) {
                                        TSnackbar.make(rootView, "您输入的单位已存在，请在列表中选择！", 0, 0)
                                                .setMinHeight(0, DensityUtil.dip2px(mContext, 50.0F))
                                                .setPromptThemBackground(Prompt.WARNING)
                                                .show();
                                    } else {
                                        ToastUtil.showMsgInCenterShort(mContext, "您输入的单位已存在，请在列表中选择！");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

        parentDepText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the parent field switches to mode 2 and shows the result list, which now
                // lists candidate parent institutions.
                switchSearchMode(2);
                searchRootView.setVisibility(View.VISIBLE);
                inputRootView.setVisibility(View.GONE);

                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
            }
        });

        verifyCodeButton.setOnClickListener(new OnClickListener() { // 获取验证码

            @Override
            public void onClick(View v) {
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // The phone number must be non-empty and pass PhoneNumUtil.isMobileNO before any
                // code is requested.
                if (phoneInput.getText().toString().trim().equals("")) {// 用户没填写手机号码
                    ToastUtil.showMsg(RegistActivity.this, "请先输入手机号码！");
                    phoneInput.requestFocus();
                    return;
                }
                if (!PhoneNumUtil.isMobileNO(phoneInput.getText().toString().trim())) {
                    ToastUtil.showMsg(RegistActivity.this, "手机号码不合法！");
                    return;
                }
                // The button stays disabled until message 3 reports a failure or the 60-second
                // countdown after message 4 ends.
                verifyCodeButton.setEnabled(false); // 先让它失效一会儿
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The request runs off the UI thread; message 3 reports failure with text
                        // in errorMessage, and message 4 reports that the code was sent.
                        if (!app.getSurveyLogic().getRegisterVerifyCode(phoneInput.getText().toString().trim(), errorMessage)) {
                            messageHandler.sendEmptyMessage(3);
                        } else {
                            messageHandler.sendEmptyMessage(4);
                        }
                    }
                }).start();
            }
        });

        // The password field rejects typed spaces, so its trimmed text matches what the user sees.
        applyNoSpaceFilter(passwordInput);

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Checked when focus leaves a non-empty field. Both checks can fire: "abc" is too
                // short and also has no digit, so the same toast appears twice.
                if (!b && !TextUtils.isEmpty(passwordInput.getText())) {
                    if (passwordInput.length() < 8 || passwordInput.length() > 16) {
                        ToastUtil.showMsgInCenterShort(mContext, "密码请设置8-16位的数字和字母组合！");
                    }
                    if (!isPasswordValid(passwordInput.getText().toString().trim())) {
                        ToastUtil.showMsgInCenterShort(mContext, "密码请设置8-16位的数字和字母组合！");
                    }
                }
            }
        });

        confirmPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The mismatch warning appears when the confirm field loses focus; checkInfo
                // repeats the check on submit.
                if (!b && !TextUtils.isEmpty(confirmPasswordInput.getText())) {
                    if (!passwordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
                        ToastUtil.showMsgInCenterShort(mContext, "密码和确认密码不一致！");
                    }
                }
            }
        });
    }

    /**
     * Fetches one page of institutions in the region for the chosen user category. Only a
     * successful call posts message 2, which carries the page under "DepBeanList". Offline, or
     * with no category, nothing is requested and a toast explains why.
     */
    private void loadOrganizationsByRegion(String regionId, int pageNo, int pageSize, String keyword) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        final String userType = userTypeText.getText().toString().trim();
        if (TextUtils.isEmpty(userType)) {
            ToastUtil.showMsg(mContext, "请先选择用户类别！");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<DepBean> outList = new ArrayList<>();
                boolean ret = app.getSurveyLogic().getOrganizationByRegionCode(userType,
                        regionId, pageNo, pageSize, keyword, outList, errorMessage);
                if (ret) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putSerializable("DepBeanList", outList);
                    msg.setData(b);
                    msg.what = 2;
                    messageHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Same shape as loadOrganizationsByRegion but queries likely parent institutions. Both feed
     * message 2, so pages from either mode land in the same depList.
     */
    private void loadLikelyParentOrgs(String regionId, int pageNo, int pageSize, String keyword) {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        final String userType = userTypeText.getText().toString().trim();
        if (TextUtils.isEmpty(userType)) {
            ToastUtil.showMsg(mContext, "请先选择用户类别！");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<DepBean> outList = new ArrayList<>();
                boolean ret = app.getSurveyLogic().getLikelyParentOrg(userType, regionId, pageNo, pageSize, keyword, outList, errorMessage);
                if (ret) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putSerializable("DepBeanList", outList);
                    msg.setData(b);
                    msg.what = 2;
                    messageHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Created with the looper of the thread that constructs the activity, so every message is
     * handled on the UI thread. Worker threads post results here instead of touching views.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                // Message 1 carries the registration result in registerSuccess. The register
                // button is re-enabled in both outcomes.
                registerButton.setEnabled(true);
                if (registerSuccess) {
                    ToastUtil.showMsg(RegistActivity.this, "正在审核中，请等待。。。");
                    // On success the login name and password go into the private "user"
                    // preferences with isRegist set to true, and then the screen closes.
                    SharedPreferences shp = getSharedPreferences("user", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor shpEdit = shp.edit();
                    shpEdit.putString("loginname", usernameInput.getText().toString().trim());
                    shpEdit.putString("username", usernameInput.getText().toString().trim());
                    shpEdit.putString("password", passwordInput.getText().toString().trim());
                    shpEdit.putBoolean("isRegist", true);
                    shpEdit.commit();
                    finish();
                } else {
                    ToastUtil.showMsg(RegistActivity.this, "注册失败！----" + errorMessage);
                }
            } else if (2 == msg.what) { // 获取组织机构列表
                // Message 2 appends a page to depList, ends the loading footer, and switches
                // between the list and the empty view.
                List<DepBean> infos = (List<DepBean>) msg.getData().getSerializable("DepBeanList");
                depList.addAll(infos);
                depAdapter.setItems(depList);
                loadMoreAdapter.loadingComplete();
                loadMoreAdapter.notifyDataSetChanged();

                if (depList.size() == 0) {
                    searchResultList.setVisibility(View.GONE);
                    searchEmptyView.setVisibility(View.VISIBLE);
                } else {
                    searchResultList.setVisibility(View.VISIBLE);
                    searchEmptyView.setVisibility(View.GONE);
                }
                // Any page shorter than 15 items ends paging: a page of 7 stops loading, while a
                // full page of 15 allows one more request, and an empty page after it then stops.
                if (infos.size() != 15) {//没有更多的数据了，停止上拉加载
                    noMoreData = true;
                    loadMoreAdapter.setLoadMore(false);
                }
            } else if (3 == msg.what) { // 获取验证码失败
                ToastUtil.showMsgInCenterLong(mContext, errorMessage.toString());
                verifyCodeButton.setEnabled(true);
            } else if (4 == msg.what) { // 获取验证码成功
                ToastUtil.showMsgInCenterLong(mContext, "已发送");
                // After message 4 the button counts down 60 seconds in one-second ticks, showing
                // for example "已发送(59s)". When it finishes, the button is enabled again with its
                // normal background and text.
                new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        verifyCodeButton.setBackgroundResource(R.color.gray7);
                        verifyCodeButton.setText("已发送(" + millisUntilFinished / 1000 + "s)");
                    }

                    @Override
                    public void onFinish() {
                        verifyCodeButton.setEnabled(true);
                        verifyCodeButton.setBackgroundResource(R.drawable.button_blue_bg_selector);
                        verifyCodeButton.setText("获取验证码");
                    }
                }.start();
            }
        }
    };

    /**
     * Builds registerInfo from the form and sends it on a background thread; message 1 reports the
     * result. It assumes checkInfo has passed, which ensures rootRegion is set for every level
     * that reads it.
     */
    private void submitRegistration() {
        if (!ConnectUtil.isNetworkConnected(this)) {
            ToastUtil.showMsg(this, "当前网络连接不可用，请打开网络后再重试！");
            registerButton.setEnabled(true);
            return;
        }
        registerButton.setEnabled(false);
        StringBuffer roleIdStr = new StringBuffer();
        // The level decides the first role id and the region. Every non-national level reads
        // rootRegion, and 国家级 sends region "1" named 全国 (nationwide).
        if (accountType == 1) {
            String district = districtText.getText().toString().trim();
            if ("省级".equals(district)) {
                roleIdStr.append("10003");
                roleIdStr.append(",");
                registerInfo.regionCode = rootRegion.getId();
            } else if ("市级".equals(district)) {
                roleIdStr.append("10018");
                roleIdStr.append(",");
                registerInfo.regionCode = rootRegion.getId();
            } else if ("县级".equals(district)) {
                roleIdStr.append("10019");
                roleIdStr.append(",");
                registerInfo.regionCode = rootRegion.getId();
            } else if ("乡级".equals(district)) {
                roleIdStr.append("10017");
                roleIdStr.append(",");
                registerInfo.regionCode = rootRegion.getId();
            } else if ("国家级".equals(district)) {
                roleIdStr.append("10012");
                roleIdStr.append(",");
                registerInfo.regionCode = "1";
                registerInfo.regionName = "全国";
            }

            // Any role other than 普通用户 adds its id from RoleIdDef, so one account can carry two
            // role ids.
            if (!"普通用户".equals(liaisonText.getText().toString().trim())) {
                roleIdStr.append(RoleIdDef.getRoleIdFromName(liaisonText.getText().toString().trim()));
                roleIdStr.append(",");
            }

            // Each id was followed by a comma, so the last comma is removed: 县级 with 联络员 gives
            // "10019," then the liaison id and a comma, which becomes "10019,<id>".
            if (roleIdStr.length() > 0) {
                roleIdStr.deleteCharAt(roleIdStr.length() - 1);
            }
            registerInfo.institution = institutionText.getText().toString().trim(); // 归属单位
            // parentDepNo is sent only for a typed new institution (empty id) whose parent was
            // chosen in mode 2.
            if (TextUtils.isEmpty(registerInfo.institutionId) && selectedParentDep != null) {
                registerInfo.parentDepNo = selectedParentDep.getId(); // 上级组织机构id
            }
        } else if (accountType == 2) {//公众用户
            // Public users always get the single role id 10007, and their region comes from the
            // province/city/county picker.
            roleIdStr.append("10007");
            registerInfo.regionCode = rootRegion.getId();

            registerInfo.institution = publicInstitutionInput.getText().toString().trim();
            if (CollectionUtil.isNotEmpty(selectedRegions)) {
                StringBuilder regionIds = new StringBuilder();
                for (RegionBean region : selectedRegions) {
                    regionIds.append(region.getId()).append(",");
                }
                // The trailing comma is removed only when something precedes it: one region with
                // id "5" gives "5," and then "5"; two regions give "a,b".
                if (regionIds.length() > 1) {
                    regionIds.deleteCharAt(regionIds.length() - 1);
                }
                registerInfo.bizRegion = regionIds.toString();
            }
        }

        registerInfo.roleId = roleIdStr.toString(); // 用户角色的id字符串(角色可以有多个)
        registerInfo.loginName = usernameInput.getText().toString().trim(); // 登录用户名
        registerInfo.password = passwordInput.getText().toString().trim(); // 密码

        registerInfo.phonemobile = phoneInput.getText().toString().trim(); // 手机号码
        registerInfo.vertify = verifyCodeInput.getText().toString().trim();
        registerInfo.rname = realNameInput.getText().toString().trim(); // 真实姓名

        // The shared registerSuccess flag is written here and read in message 1, which is sent
        // only after the call returns.
        new Thread() {
            @Override
            public void run() {

                registerSuccess = app.getSurveyLogic().register(registerInfo, errorMessage);
                messageHandler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * Checks the form in a fixed order and stops at the first problem with a toast; it returns
     * true only when everything passes. The fields checked first depend on accountType, and the
     * account, phone, name and code checks apply to both forms.
     */
    private boolean checkInfo() {
        if (accountType == 1) {
            if (TextUtils.isEmpty(userTypeText.getText().toString().trim())) {
                ToastUtil.showMsg(this, "用户类别不能为空！");
                return false;
            }

            if (TextUtils.isEmpty(districtText.getText().toString().trim())) {
                ToastUtil.showMsg(this, "行政级别不能为空！");
                return false;
            }

            // The region name is required only while its row is visible, which excludes the
            // national level.
            if (regionNameLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(regionNameText.getText().toString().trim())) {
                ToastUtil.showMsg(this, "行政区名称不能为空！");
                return false;
            }

            if (institutionText.getText().toString().trim().equals("")) {
                ToastUtil.showMsg(this, "工作单位不能为空");
                return false;
            }

            if (TextUtils.isEmpty(liaisonText.getText().toString().trim())) {
                ToastUtil.showMsg(this, "用户角色不能为空！");
                return false;
            }

            // A typed new institution is rejected for 普通用户; the dialog asks the user to choose 联络员
            // (liaison), the role that may add institutions.
            if (isNewInstitution && liaisonText.getText().toString().trim().equals("普通用户")) {
                AlertDialog tipDialog = new AlertDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage("只有联络员才能新增单位哦！\n(请选择【联络员】）")
                        .create();
                tipDialog.show();
                return false;
            }
        } else if (accountType == 2) {//公众用户
            if (TextUtils.isEmpty(userTypeText.getText().toString().trim())) {
                ToastUtil.showMsg(this, "用户类别不能为空！");
                return false;
            }
            if (regionNameLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(regionNameText.getText().toString().trim())) {
                ToastUtil.showMsg(this, "省市县名称不能为空！");
                return false;
            }
            // In the public form the village and free-text institution rows are visible, so both
            // must be filled.
            if (villageLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(villageNameText.getText().toString().trim())) {
                ToastUtil.showMsg(this, "乡镇村名称不能为空！");
                return false;
            }
            if (publicInstitutionLayout.getVisibility() == View.VISIBLE &&
                    TextUtils.isEmpty(publicInstitutionInput.getText().toString().trim())) {
                ToastUtil.showMsg(this, "所属单位不能为空！");
                return false;
            }
        }

        if (usernameInput.getText().toString().trim().equals("")) {
            ToastUtil.showMsg(this, "用户名不能为空！");
            usernameInput.requestFocus();
            return false;
        }
        if (passwordInput.getText().toString().trim().equals("")) {
            ToastUtil.showMsg(this, "密码不能为空！");
            passwordInput.requestFocus();
            return false;
        }
        // The length limits are 8 to 16 characters; "abc1234" with 7 characters is rejected before
        // the letter-and-digit check.
        if (passwordInput.length() < 8 || passwordInput.length() > 16) {
            ToastUtil.showMsg(this, "请设置8-16位的数字和字母组合！");
            passwordInput.requestFocus();
            return false;
        }
        if (!isPasswordValid(passwordInput.getText().toString().trim())) {
            ToastUtil.showMsg(this, "请设置8-16位的数字和字母组合！");
            passwordInput.requestFocus();
            return false;
        }
        if (confirmPasswordInput.getText().toString().trim().equals("")) {
            ToastUtil.showMsg(this, "确认密码不能为空！");
            confirmPasswordInput.requestFocus();
            return false;
        }
        if (!passwordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
            ToastUtil.showMsg(this, "密码和确认密码不一致！");
            return false;
        }
        if (phoneInput.getText().toString().trim().equals("")) {// 用户没填写手机号码
            ToastUtil.showMsg(this, "手机号码不能为空");
            phoneInput.requestFocus();
            return false;
        }
        if (realNameInput.getText().toString().trim().equals("")) {
            ToastUtil.showMsg(this, "真实姓名不能为空");
            realNameInput.requestFocus();
            return false;
        }
        // The phone number format is checked only after the real name, so an empty real name is
        // reported first.
        if (!PhoneNumUtil.isMobileNO(phoneInput.getText().toString().trim())) {
            ToastUtil.showMsg(this, "手机号码不合法！");
            return false;
        }
        if (verifyCodeInput.getText().toString().trim().equals("")) {
            ToastUtil.showMsg(this, "验证码不能为空");
            verifyCodeInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Step-one subset of checkInfo: the login name, the password length and content, and the
     * confirmation match. It returns true only when all of them pass.
     */
    private boolean validateAccountFields() {
        if (usernameInput.getText().toString().trim().equals("")) {
            ToastUtil.showMsg(this, "用户名不能为空！");
            usernameInput.requestFocus();
            return false;
        }
        if (passwordInput.getText().toString().trim().equals("")) {
            ToastUtil.showMsg(this, "密码不能为空！");
            passwordInput.requestFocus();
            return false;
        }
        if (passwordInput.length() < 8 || passwordInput.length() > 16) {
            ToastUtil.showMsg(this, "请设置8-16位的数字和字母组合！");
            passwordInput.requestFocus();
            return false;
        }
        if (!isPasswordValid(passwordInput.getText().toString().trim())) {
            ToastUtil.showMsg(this, "请设置8-16位的数字和字母组合！");
            passwordInput.requestFocus();
            return false;
        }
        if (confirmPasswordInput.getText().toString().trim().equals("")) {
            ToastUtil.showMsg(this, "确认密码不能为空！");
            confirmPasswordInput.requestFocus();
            return false;
        }
        if (!passwordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
            ToastUtil.showMsg(this, "密码和确认密码不一致！");
            return false;
        }
        return true;
    }

    /**
     * Requires at least one digit, at least one letter, and nothing but ASCII letters and digits:
     * "abc12345" passes, "12345678" fails with no letter, and "abc_1234" fails the pattern.
     * Letters outside ASCII count for hasLetter but still fail the pattern, and the length is
     * checked by the callers.
     */
    public boolean isPasswordValid(String password) {
        boolean hasDigit = false;
        boolean hasLetter = false;
        for (int i = 0; i < password.length(); i++) {
            if (Character.isDigit(password.charAt(i))) {
                hasDigit = true;
            } else if (Character.isLetter(password.charAt(i))) {
                hasLetter = true;
            }
        }
        return (hasDigit && hasLetter && password.matches("^[a-zA-Z0-9]+$"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled picker leaves every field as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {// 返回省数据
                provinceChoiceCode = data.getStringExtra("province");
                // Both picker results come as "name#…" strings. The whole string is kept as the
                // code and the part before the first "#" is shown, so "X#Y" displays "X".
                String name = provinceChoiceCode.split("#")[0];
                provinceText.setText(name);
            } else if (requestCode == 12) {// 返回工作类型
                workTypeCode = data.getStringExtra("work");
                String type = workTypeCode.split("#")[0];
                workTypeText.setText(type);
            } else if (requestCode == 111) {// 返回行政区
                Bundle extras = data.getExtras();
                // rootRegion is the chosen region. When the picker also returns a path of more
                // than one region, the names are joined with "-" (A, B, C gives "A-B-C");
                // otherwise only the chosen region's name is shown.
                rootRegion = (RegionBean) extras.getSerializable("region");
                List<RegionBean> regions = (List<RegionBean>) extras.getSerializable("regionList");

                if (regions != null && regions.size() > 1) {
                    StringBuilder result = new StringBuilder();
                    for (RegionBean region : regions) {
                        result.append(region.getName()).append("-");
                    }
                    result.deleteCharAt(result.length() - 1);
                    regionNameText.setText(result.toString());
                } else {
                    regionNameText.setText(rootRegion.getName());
                }

                // The institution and village choices belong to the previous region, so both are
                // cleared along with selectedRegions.
                institutionText.setText("");
                villageNameText.setText("");
                if (selectedRegions != null && selectedRegions.size() > 0) {
                    selectedRegions.clear();
                }
            } else if (requestCode == 222) {//行政区下的乡镇村多选
                Bundle extras = data.getExtras();
                // Names are joined with the full-width "；" and the last separator is removed, so A
                // and B display as "A；B". An empty or missing list clears the text.
                selectedRegions = (List<RegionBean>) extras.getSerializable("regionList");
                if (selectedRegions != null && selectedRegions.size() > 0) {
                    StringBuilder result = new StringBuilder();
                    for (RegionBean region : selectedRegions) {
                        result.append(region.getName()).append("；");
                    }
                    result.deleteCharAt(result.length() - 1);
                    villageNameText.setText(result.toString());
                } else {
                    villageNameText.setText("");
                }
            }
        }
    }

    /**
     * Builds the institution list adapter over depList, showing each item's name and code, wraps
     * it in a load-more adapter, and attaches the wrapper to the result list. The item click
     * depends on searchMode.
     */
    private void initSearchAdapter() { // 初始化搜索（单位）适配器
        depAdapter = new com.wenld.multitypeadapter.CommonAdapter<DepBean>(mContext, DepBean.class, R.layout.suggust_dep_item) {
            @Override
            protected void convert(ItemViewHolder holder, final DepBean o, int position) {
                TextView dep_name = (TextView) holder.getView(R.id.tv_sug_name);
                dep_name.setText(o.getName());
                TextView dep_code = (TextView) holder.getView(R.id.tv_sug_code);
                dep_code.setText(o.getCode());
            }
        };
        depAdapter.setItems(depList);
        depAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, Object o, int position) {
                // In mode 1 the clicked item becomes the user's institution with its server id,
                // isNewInstitution is cleared, and the panel closes.
                if (searchMode == 1) {
                    isNewInstitution = false;
                    institutionText.setText(((DepBean) o).getName());
                    registerInfo.institutionId = ((DepBean) o).getId();
                    searchInput.setText("");
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    if (depList.size() > 0 && depAdapter != null) {
                        depList.clear();
                        depAdapter.setItems(depList);
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                    suggestPanel.setVisibility(View.GONE);
                    setTitleVisiable(View.VISIBLE);
                } else if (searchMode == 2) {
                    // In mode 2 the clicked item becomes the parent of the typed new institution,
                    // and the name-entry view comes back with the keyboard.
                    selectedParentDep = (DepBean) o;
                    parentDepText.setText(selectedParentDep.getName());

                    searchRootView.setVisibility(View.GONE);
                    inputRootView.setVisibility(View.VISIBLE);
                    showSoftInputFromWindow(inputDepInput);
                }
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, Object o, int position) {
                return false;
            }
        });
        // The wrapper shows the loading row and calls loadMoreOrganizations when more items are
        // wanted, until setLoadMore(false) turns this off.
        loadMoreAdapter = new LoadMoreAdapter(depAdapter);
        loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreOrganizations();
            }
        });
        searchResultList.setAdapter(loadMoreAdapter);
    }

    private void loadRoleTags() {
        // Collects each distinct non-null tag from roleEntities in first-seen order; entries that
        // are null or have a null tag are skipped.
        roleTagValues.clear();

        for (RoleEntity role : roleEntities) {
            if (role != null && role.tag != null && !roleTagValues.contains(role.tag)) {
                roleTagValues.add(role.tag);
            }
        }
    }

    private void initRegionLevels() {
        regionLevelValues.add("国家级");
        regionLevelValues.add("省级");
        regionLevelValues.add("市级");
        regionLevelValues.add("县级");
    }

    private void initLiaisonRoles() {
        // These labels are matched by text elsewhere: 普通用户 adds no extra role id and blocks new
        // institutions, and the others are mapped through RoleIdDef.
        liaisonRoleValues.add("普通用户");
        liaisonRoleValues.add("联络员");
        liaisonRoleValues.add("田长");
        liaisonRoleValues.add("田管员");
    }

    //根据tag过滤role角色信息
    private List<String> getRoleNamesByTag(String tag) {
        // Returns null for an empty tag, otherwise the non-null names of roles whose tag matches
        // exactly: roles (X,a), (Y,b) and (X,c) with tag X give [a, c].
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (RoleEntity role : roleEntities) {
            if (role != null && role.tag != null && role.tag.equals(tag) && role.name != null) {
                names.add(role.name);
            }
        }

        return names;
    }

    @Override
    protected void onDestroy() {
        // Dialogs still showing when the activity is destroyed would leak their windows, so both
        // cached dialogs are dismissed first.
        if (null != pendingDialog) {
            pendingDialog.dismiss();
        }
        if (null != deviceTypeDialog) {
            deviceTypeDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 禁止EditText输入空格
     */
    public void applyNoSpaceFilter(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only an insertion that is exactly one space is dropped by returning "";
                // returning null keeps any other input, including pasted text that contains
                // spaces.
                if (source.equals(" ")) {//输入空格字符串输出为空，不可输入成功。
                    return "";
                }
                return null;
            }
        }});
    }

    /**
     * Shows a drop-down list under the given row: provinces from the local database, cities of the
     * shown province, counties of the shown province and city, or the device names. If the lookup
     * fails, the list is empty.
     */
    public void showPopWindow(final View view) {

        LayoutInflater inflater = LayoutInflater.from(this);
        String[] array = null;
        View popView = inflater.inflate(R.layout.pop_window, null);
        final ListView listView = (ListView) popView.findViewById(R.id.pop_listview);


        StringBuffer provinceError = new StringBuffer();
        if (view == firstChooseLayout) {
            boolean ret = UserDbManager.getInstance(m_Activity).getListProvince(provinceNames, provinceError);
            if (ret && provinceNames != null) {
                array = new String[provinceNames.size()];
                provinceNames.toArray(array);
            }
        } else if (view == secondChooseLayout) {
            boolean ret = UserDbManager.getInstance(m_Activity).getListCityByProvince(firstText.getText().toString().trim(),
                    cityNames, provinceError);
            if (ret && cityNames != null) {
                array = new String[cityNames.size()];
                cityNames.toArray(array);
            }
        } else if (view == thirdChooseLayout) {
            boolean ret = UserDbManager.getInstance(m_Activity).getListCountyByCity(firstText.getText().toString().trim(),
                    secondText.getText().toString().trim(), countyList, provinceError);
            if (ret && countyList != null) {
                array = new String[countyList.size()];
                for (int i = 0; i < countyList.size(); i++) {
                    array[i] = countyList.get(i).name;
                }
            }
        } else if (view == deviceLayout) {
            array = new String[deviceTypeNames.size()];
            for (int i = 0; i < deviceTypeNames.size(); i++) {
                array[i] = deviceTypeNames.get(i);
            }
        }
        // A failed lookup or an unknown anchor view leaves array null, so an empty list is shown
        // instead.
        if (array == null) {
            array = new String[0];
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.pop_item, R.id.item_tv, array);
        listView.setAdapter(adapter);

        // The popup takes the anchor row's width, and it is focusable so that touches outside
        // dismiss it.
        final PopupWindow popupWindow = new PopupWindow(popView, view.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Captured so the click handler reads the same entries the list shows.
        final String[] items = array;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Device rows map position p to deviceType p + 1 and return without touching the
                // province, city and county text.
                if (view == deviceLayout) {
                    deviceText.setText(deviceTypeNames.get(position));
                    deviceType = position + 1;
                    popupWindow.dismiss();
                    return;
                }
                // Picking a province clears the city and county, and picking a city clears the
                // county, so the lower levels always belong to the upper choice. All three texts
                // are then redrawn from the selection fields.
                if (view == firstChooseLayout) {
                    selectedProvince = items[position];
                    selectedCity = "";
                    selectedCounty = null;
                } else if (view == secondChooseLayout) {
                    selectedCity = items[position];
                    selectedCounty = null;
                } else if (view == thirdChooseLayout) {
                    selectedCounty = countyList.get(position);
                }
                firstText.setText(selectedProvince);
                secondText.setText(selectedCity);
                if (selectedCounty == null) {
                    thirdText.setText("");
                } else {
                    thirdText.setText(selectedCounty.name);
                }

                popupWindow.dismiss();
            }
        });

        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.areaselect_ll_bg));
        PopupWindowUtil.showAsDropDown(popupWindow, view);
    }

    public void showSoftInputFromWindow(EditText editText) {
        // The field is made focusable and focused before the keyboard is requested, because the
        // input method attaches to the focused view.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    private void showRegionPicker() {
        // A new dialog is built on every call. The chosen names are concatenated without
        // separators, province A, city B and county C giving "ABC", and the region code is kept in
        // selectedRegionCode.
        regionPickerDialog = new AreaSelectDialog(this, (SurveyApp) getApplication());
        regionPickerDialog.setListener(new AreaSelectDialog.OnAreaSelectedListener() {
            @Override
            public void onAreaSelected(String province, String city, String county, String code) {
                selectedRegionCode = code;
                areaText.setText(province + city + county);
                areaText.setTextColor(getResources().getColor(R.color.normal_text_color));
                regionPickerDialog.dismiss();
            }
        });
        regionPickerDialog.show();
    }

    private void showDeviceTypePicker() {
        // The dialog is created once with code 2 preselected and reused afterwards. The selected
        // type is offset by one before it is stored, matching the popup's position + 1 mapping.
        if (deviceTypeDialog == null) {
            deviceTypeDialog = new TypeSelectDialog(this);
            deviceTypeDialog.setSelection(2, PubDef.DeviceTypeDef.DeviceTypeCodeToStr(2));
            deviceTypeDialog.setOnSelectListener(new TypeSelectDialog.OnSelectListener() {
                @Override
                public void onSelect(int type, String name) {
                    deviceType = type + 1;
                    deviceText.setText(name);
                }
            });
        }
        deviceTypeDialog.show();
    }

    private void noopInit() {

    }
}
