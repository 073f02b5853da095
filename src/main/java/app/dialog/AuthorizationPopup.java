/*
 * Shows a full-screen popup that takes a JSON object holding an app's name, icon URL, app key and
 * machine code, and asks the user whether to authorize that app. On confirm it calls the
 * application's survey logic on a worker thread to get an authorization code. On success it
 * switches the popup to a result state that shows the code with a copy action; on failure it shows
 * a toast. The constructor builds the views, then wires the clicks, then reads the arguments, in
 * that order. codeBuffer and errorMsg are written on the worker thread and read afterwards on the
 * UI thread.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private ViewGroup contentRoot;
    private JSONObject params;

    private String appName;
    private String appIconUrl;
    private String appKey;
    private String machineCode;
    /**
     * Passed to oauthApp, which writes the failure reason into it; the UI-thread callback appends
     * its text to the failure toast.
     */
    private StringBuffer errorMsg = new StringBuffer();

    private View titleBack; //返回
    private TextView titleText;//标题文字

    private ImageView appIconView; //应用程序图标
    private ImageView authRightView; //授权图标
    private TextView tipsText;//提示文字
    private TextView nameText;//应用程序名字

    private View bottomBar;     //命令栏
    private Button cancelButton;    //取消按钮
    private Button confirmButton;   //确定按钮

    private TextView codeText;//授权码
    private TextView copyText;//复制授权码

    /**
     * Holds the code returned by oauthApp; showCode displays it and the copy action reads it, and
     * an empty buffer means no code has been obtained.
     */
    private StringBuffer codeBuffer = new StringBuffer();
    /**
     * Created on the first authorize call and reused by later calls.
     */
    private ProgressDialog progressDialog;

    public AuthorizationPopup(Context context, JSONObject argobj) {
        super(context);
        this.context = context;
        this.params = argobj;

        // initViews must run first because bindListeners and parseArgs dereference the view fields
        // it assigns; parseArgs may also disable confirmButton, which therefore has to exist
        // already.
        initViews();
        bindListeners();
        parseArgs();
    }

    // 授权码授权
    private void authorize() {
        if (progressDialog == null)
            progressDialog = ProgressDilogUtil.getProgressDialog(context);

        progressDialog.setTitle("请稍候...");
        progressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Emptied before each request, so an empty buffer after the call means this
                // attempt produced no code, whatever an earlier attempt returned.
                codeBuffer.setLength(0);
                // Runs off the UI thread; the cast requires the application context to be a
                // SurveyApp, otherwise it throws ClassCastException inside the worker.
                final boolean ok = ((SurveyApp)context.getApplicationContext()).getSurveyLogic().oauthApp(codeBuffer, appKey, machineCode, errorMsg);

                // The dialog, the views and the toast are touched only here, back on the UI
                // thread.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is checked first because it may already be gone by
                        // the time the result arrives.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        // A true result with an empty code still counts as a failure, so showCode
                        // never displays a blank code.
                        if (ok && codeBuffer.length() > 0) {
                            showCode();
                        }
                        else {
                            ToastUtil.showMsgInCenterLong(context, "授权失败：" + errorMsg.toString());
                        }
                    }
                });
            }
        });
    }

    //绑定监听事件
    private void bindListeners() {
        // Only the back, cancel, confirm and copy ids have cases in onClick; clicks on the other
        // views registered here match no case and do nothing.
        titleBack.setOnClickListener(this);
        appIconView.setOnClickListener(this);
        authRightView.setOnClickListener(this);
        tipsText.setOnClickListener(this);
        nameText.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        codeText.setOnClickListener(this);
        copyText.setOnClickListener(this);
    }

    //解析传递的参数
    private void parseArgs() {
        // Each getString throws on a missing key, so reading stops at the first gap; for example,
        // JSON without "machinecode" sets the first three fields, leaves machineCode null, shows
        // the toast and disables confirm, so authorize cannot run.
        try {
            appName = params.getString("appname");
            appIconUrl = params.getString("appIcon");
            appKey = params.getString("appkey");
            machineCode = params.getString("machinecode");
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showMsgInCenterLong(context, "解析二维码失败：" + e.getMessage());
            confirmButton.setEnabled(false);
            return;
        }

        // A null or empty icon URL skips Glide and leaves the layout's own image in place.
        if (!TextUtils.isEmpty(appIconUrl))
            Glide.with(context).load(appIconUrl).into(appIconView);

        tipsText.setText("是否授权登录？");
        nameText.setText("【" + appName + "】");
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentRoot = (ViewGroup) inflater.inflate(R.layout.pop_authorization_layout, null);

        titleBack = contentRoot.findViewById(R.id.title_back);
        titleText = contentRoot.findViewById(R.id.title_tv);
        titleText.setText("扫码授权");

        appIconView = contentRoot.findViewById(R.id.iv_icon);
        authRightView = contentRoot.findViewById(R.id.iv_auth_right);
        tipsText = contentRoot.findViewById(R.id.tv_tips);
        nameText = contentRoot.findViewById(R.id.tv_name);
        bottomBar = contentRoot.findViewById(R.id.view_bottom_btn);
        cancelButton = contentRoot.findViewById(R.id.btn_cancel);
        confirmButton = contentRoot.findViewById(R.id.btn_confirm);

        codeText = contentRoot.findViewById(R.id.tv_code);
        copyText = contentRoot.findViewById(R.id.tv_copy);

        // Fills the whole window with a half-transparent black background; being focusable, the
        // popup receives key events and touches while it is shown.
        setContentView(contentRoot);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    // 显示授权码界面
    private void showCode() {
        // Switches from the question state to the result state; hiding the bottom bar also removes
        // the confirm button, so no second request can be started.
        authRightView.setVisibility(View.VISIBLE);
        tipsText.setText("请将下面的“激活码”输入");
        bottomBar.setVisibility(View.GONE);

        codeText.setVisibility(View.VISIBLE);
        codeText.setText(codeBuffer.toString());
        copyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
            case R.id.title_back:
                dismiss();
                break;

            case R.id.btn_confirm:
                authorize();
                break;

            case R.id.tv_copy:
                String code = codeBuffer.toString();
                // With no code yet, the copy action does nothing and shows no toast.
                if (!TextUtils.isEmpty(code)) {
                    ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip is created with a null label and the code as its plain text.
                    ClipData clip = ClipData.newPlainText(null, code);
                    clipboard.setPrimaryClip(clip);
                    ToastUtil.showMsg(context, "已复制到粘贴板");
                }
                break;
        }
    }
}
