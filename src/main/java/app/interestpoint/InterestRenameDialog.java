/*
 * Shows a full-screen overlay inside a host ViewGroup that lets the user rename either an interest
 * group or a single interest point, chosen by the mode passed to open. open stores the mode and
 * target beans, inflates and attaches the layout through show2 and initView, sets the title and
 * hint, and raises the soft keyboard. Tapping OK checks the input and sends a rename request with
 * OkhttpUtils; on the main thread the same rename is applied to InterestDb and
 * com.interest.data_change is broadcast. dismiss detaches the view, cancels pending requests and
 * hides the keyboard, so open must run again before the overlay is reused.
 */
package app.interestpoint;

import io.reactivex.functions.Consumer;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.FilterUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import app.interest.InterestDb;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 编辑界面
 */

public class InterestRenameDialog {
    /**
     * Mode values compared in the OK handler and in open; any other value leaves the title unset
     * and makes OK do nothing.
     */
    public static int MODE_GROUP = 1;
    public static int MODE_POINT = 2;

    private ViewGroup container;
    private Context context;
    private View rootView;


    private EditText nameEdit;
    private TextView titleView;
    private TextView okView;
    private TextView cancelView;
    private ProgressDialog progressDialog;
    private SurveyApp app;
    /**
     * Filled by InterestDb when a local rename fails and shown in a toast; this class only passes
     * it along and does not reset it between attempts.
     */
    private StringBuffer errorMessage = new StringBuffer();


    private int mode = MODE_GROUP;
    private InterestBean group;
    private InterestBean.InterestPointBean point;
    /**
     * Holds the subscriptions of pending rename requests; once dismiss disposes it, anything added
     * is disposed at once, so open replaces it each time.
     */
    private CompositeDisposable disposables = new CompositeDisposable();


    /**
     * The context must be an Activity whose application is a SurveyApp, or the casts here and in
     * dismiss throw ClassCastException.
     */
    public InterestRenameDialog(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        this.app = (SurveyApp) (((Activity) context).getApplication());
    }

    /**
     * Sends the rename to the server first, with the point id and new name as query parameters,
     * and touches the local database only after the request succeeds.
     */
    private void renamePoint(InterestBean.InterestPointBean point, String pointName) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage("请稍后...");
        progressDialog.show();
        String url="";
        if(point.getGroupName()!=null&&!point.getGroupName().equals("")){
            //分组收藏点
            url="/interestPoint/updateInterestPoint.action";
        }else{
            //未分组收藏点
            url="/interestPoint/updateInterestPoint.action";
        }
        // Uri.encode keeps spaces and non-ASCII names valid in the query; for example id 7 and
        // name "A B" append ?id=7&name=A%20B to the path.
        url=url +"?id=" + point.getPointId()
                +"&name="+Uri.encode(pointName);
        // 切到主线程并订阅
        Disposable disposable = OkhttpUtils.getInstance().requestString(app.getSurveyLogic().getUrlPrefix(), url)
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String jsonObject) throws Exception {
                        // The isShowing check avoids dismissing a progress dialog that is already
                        // closed.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // The server reply is not read; reaching this callback is enough to apply
                        // the rename locally, and InterestDb reports a local failure through
                        // errorMessage.
                        boolean result = InterestDb.getInstance(context).renamePoint(point,nameEdit.getText().toString(),errorMessage);

                        if (!result) {
                            Toast.makeText(context, errorMessage.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "重命名成功！",Toast.LENGTH_SHORT).show();
                            dismiss();
                            // Lets receivers registered for this action reload their interest
                            // data; the point case sends no extras.
                            Intent intent = new Intent("com.interest.data_change");
                            context.sendBroadcast(intent);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Some throwables carry no message, so the fallback to toString keeps the
                        // contains check below from running on null.
                        String errorStr = throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
                        // Failure text containing Bad Request is shown as an illegal-character
                        // hint; any other failure text is shown as it is.
                        if (errorStr.contains("Bad Request")) {
                            Toast.makeText(context, "输入了非法字符！请修改!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Tracking the request lets dismiss cancel it, so its callbacks do not run after the
        // overlay is gone.
        disposables.add(disposable);
    }

    /**
     * Runs once per inflation from initView; because dismiss discards rootView, each reopen gets a
     * new view and new listeners.
     */
    private void setListeners() {
        rootView.findViewById(R.id.back_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Returning true consumes every touch that reaches the overlay, so it is not passed on to
        // the views of the container underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group mode checks the group before the text and point mode checks the text
                // first; either way nothing is sent until both are present.
                if (mode == MODE_GROUP) {
                    if (group == null) {
                        Toast.makeText(context, "组信息为空！",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (nameEdit.getText() == null || nameEdit.getText().toString().equals("")) {
                        Toast.makeText(context, "请输入分组名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(context);
                    }
                    progressDialog.setMessage("请稍后...");
                    progressDialog.show();
                    // For example group id 3 and name "Home" give
                    // renameInterestGroup.action?groupId=3&groupName=Home.
                    String url = "/interestPoint/renameInterestGroup.action" + "?groupId=" + group.getGroupId()+"&groupName="+Uri.encode(nameEdit.getText().toString());
                    // 切到主线程并订阅
                    Disposable disposable = OkhttpUtils.getInstance().requestString(app.getSurveyLogic().getUrlPrefix(), url)
                            .compose(RxJavaUtil.transformerToMain())
                            .subscribe(new Consumer<String>() {
                                @Override
                                public void accept(String jsonObject) throws Exception {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // The name is read from the field again when the reply
                                    // arrives, so the text present at that moment is what gets
                                    // stored locally.
                                    String newName=nameEdit.getText().toString();
                                    boolean result = InterestDb.getInstance(context).renameGroup(group, newName,errorMessage);

                                    if (!result) {
                                        Toast.makeText(context, errorMessage.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, "重命名成功！",Toast.LENGTH_SHORT).show();
                                        dismiss();
                                        Intent intent = new Intent("com.interest.data_change");
                                        // The group broadcast carries the new group name under the
                                        // extra renameGroupName.
                                        intent.putExtra("renameGroupName",newName);
                                        context.sendBroadcast(intent);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    String errorStr = throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
                                    if (errorStr.contains("Bad Request")) {
                                        Toast.makeText(context, "输入了非法字符！请修改!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    disposables.add(disposable);
                } else if (mode == MODE_POINT) {
                    if (nameEdit.getText() == null || nameEdit.getText().toString().equals("")) {
                        Toast.makeText(context, "请输入收藏点名称", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (point == null) {
                        Toast.makeText(context, "无收藏点信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The point path follows the same request, local update and broadcast
                    // sequence, kept in renamePoint.
                    renamePoint(point, nameEdit.getText().toString());
                }
            }
        });
    }


    private void initView() {
        // Inflated without a parent because show2 attaches it with full-size layout params.
        rootView = LayoutInflater.from(context).inflate(R.layout.add_new_group_layout, null);
        cancelView = rootView.findViewById(R.id.cancel);
        titleView = rootView.findViewById(R.id.title_name);
        okView = rootView.findViewById(R.id.ok);
        nameEdit = (EditText) rootView.findViewById(R.id.edit_et);

        // The pattern lists the allowed characters: ASCII letters, digits, underscore, hyphen, CJK
        // ideographs and punctuation; FilterUtil decides how rejected input is handled.
        nameEdit.setFilters(new InputFilter[]{FilterUtil.getInputFilter(context,"输入了非法字符", "[A-Za-z0-9_\\-\\u4e00-\\u9fa5\\p{P}]+")});
        setListeners();
    }


    /**
     * Attaches the overlay to the container, inflating it first when dismiss has cleared it; if it
     * is already attached it is only made visible again.
     */
    protected void show2() {
        //判断是否添加
        boolean view_added = ViewUtil.checkViewAdded(container, rootView);
        if (!view_added) {
            if (rootView==null){
                initView();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(rootView, lp);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removing and nulling rootView makes the next open inflate a new view, and disposing the
     * composite cancels pending requests so their callbacks cannot update the database or show
     * toasts after closing; calling it twice does nothing more because of the null and disposed
     * checks.
     */
    public void dismiss() {
        if (rootView != null) {
            container.removeView(rootView);
            rootView = null;
        }
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);

    }

    /**
     * After dismiss rootView is null, so this returns false until open attaches the overlay again.
     */
    public boolean isShowing() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * 注意，接收前必须调用以下open函数，不然无法正确显示
     */
    public void open(int type, InterestBean group, InterestBean.InterestPointBean point) {
        // State is set before show2 because titleView and nameEdit exist only after show2 has
        // inflated the layout.
        this.mode = type;
        this.group = group;
        this.point = point;

        show2();

        // 显示不同的ui
        if (mode == MODE_GROUP) {
            titleView.setText("分组重命名");
            // The current name becomes only the hint, so the field starts empty and OK needs a
            // newly typed name.
            nameEdit.setHint(group == null ? "" : group.getGroupName());
        } else if (mode == MODE_POINT) {
            titleView.setText("收藏点重命名");
            nameEdit.setHint(point == null ? "" : point.getName());
        }
        // A fresh composite is needed because dismiss leaves the previous one disposed, and a
        // disposed composite would cancel new requests as soon as they are added.
        disposables = new CompositeDisposable();

        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        // Focus is requested before showSoftInput, which opens the keyboard only for a view that
        // has focus.
        nameEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameEdit, 0);
    }
}
