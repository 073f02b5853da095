/*
 * Shows a titled list of task layer entries as a dialog and hands the tapped entry to a registered
 * listener. Each row's label comes from a lookup chosen by the entry's business id: a gallery
 * record, a project built by TaskDao, or a config-driven task table read through
 * ParserConfigTaskManager. Call setOnChoiceDialogListener before the user can tap a row, because
 * the click handler invokes the listener directly. setWH and setWidth size the window as a
 * fraction of the display, so the constructor's context must be an Activity.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.LayerTaskUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.List;
import java.util.Map;

import app.db2.TaskDao;

public class TaskTbClickSelectDialog extends Dialog {

    private Context context;
    private List<LayerTaskUtil.TaskLayerJsonBean> m_listJsonBean;
    private OnChoiceDialogListener onDialogListener;

    public TaskTbClickSelectDialog(Context context, List<LayerTaskUtil.TaskLayerJsonBean> listJsonBean) {
        super(context);
        // Window features must be requested before content is set, and the constructor runs before
        // onCreate's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        // The list is kept by reference, and row i of the list view maps to index i of this list.
        m_listJsonBean = listJsonBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_overlay);
        TextView tv = (TextView) findViewById(R.id.dlg_logoff_btn_cancel);
        tv.setText("请选择");
        ListView lv = findViewById(R.id.lv);
        LayerTaskAdapter pilesAdapter = new LayerTaskAdapter();
        lv.setAdapter(pilesAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the callback runs, so the listener may open other
                // UI without this dialog on top.
                dismiss();
                // Position equals the list index because the adapter's getCount reads the same
                // list.
                onDialogListener.choice(m_listJsonBean.get(position));
            }
        });
    }

    public void setOnChoiceDialogListener(OnChoiceDialogListener onChoiceDialogListener) {
        this.onDialogListener = onChoiceDialogListener;
    }

    public interface OnChoiceDialogListener {
        void choice(LayerTaskUtil.TaskLayerJsonBean item);
    }

    /**
     * 设置dialog的宽高
     * @param widthPercent
     * @param heightPercent
     */
    public void setWH(Double widthPercent, Double heightPercent){
        // Only works after the dialog has a window; the context cast throws if the dialog was
        // built with a non-Activity context.
        Window window = getWindow();
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // The result is truncated to int, for example a 1920 px display height and heightPercent
        // 0.6 give 1152 px.
        params.height = (int) (display.getHeight() * heightPercent);
        params.width = (int) (display.getWidth() * widthPercent);
        window.setAttributes(params);
    }

    /**
     * 设置dialog的宽度
     */
    public void setWidth(Double widthPercent){
        // Changes only the width, and the height keeps whatever the window attributes already
        // hold.
        Window window = getWindow();
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (display.getWidth() * widthPercent);
        window.setAttributes(params);
    }

    /**
     * getItem and getItemId return placeholders, so every lookup, including the click handler,
     * indexes m_listJsonBean directly.
     */
    private class LayerTaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list shows an empty dialog instead of failing.
            return m_listJsonBean == null ? 0 : m_listJsonBean.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Buffer passed as an out-parameter to the DAO lookups below.
            StringBuffer sb = new StringBuffer();
            // A fresh row is inflated on every call and convertView is ignored, so the text
            // settings below are applied each time.
            View view = LayoutInflater.from(context).inflate(R.layout.item_areasel, null);
            TextView tv = view.findViewById(R.id.item_areasel_tv);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextSize(18);
            // Cleared first so every early return below leaves a blank row.
            tv.setText("");
            LayerTaskUtil.TaskLayerJsonBean taskLayerJsonBean = m_listJsonBean.get(position);

            String tbbh = "";
            // Business id "1" takes its label from the gallery record filled by getBizGallery, and
            // a false result leaves the row blank.
            if ("1".equals(taskLayerJsonBean.getBizId())) {
                Gallery gallery = new Gallery();
                if (!TaskDao.getInstance(context)
                        .getBizGallery(taskLayerJsonBean.getBizId(), taskLayerJsonBean.getPrjId(), taskLayerJsonBean.getGalleryId(), gallery, sb)) {
                    return view;
                }
                tbbh = gallery.getTbbh();
            } else {
                // Other ids build a project, and the label is then chosen by the project's own
                // bizId.
                TaskPrj taskPrj = TaskDao.getInstance(context).createTaskPrj(taskLayerJsonBean.getBizId(), taskLayerJsonBean.getPrjId(), sb);
                if (taskPrj != null && taskPrj.getBizId() != null) {
                    // The casts depend on createTaskPrj returning the subclass that matches each
                    // bizId.
                    if ("5".equals(taskPrj.getBizId())) {
                        tbbh = ((TaskXfjbPrj) taskPrj).getCode();
                    } else if ("6".equals(taskPrj.getBizId())) {
                        TaskDczfPrj taskXfjbPrj = (TaskDczfPrj) taskPrj;
                        // Uses the project name when it is non-empty, otherwise the address; a
                        // null result becomes "".
                        tbbh = StringUtil.getString(!TextUtils.isEmpty(taskXfjbPrj.getPrjName()) ? taskXfjbPrj.getPrjName() : taskXfjbPrj.getAddress(), "");
                    } else if ("-7".equals(taskPrj.getBizId())) {
                        tbbh = ((TaskLzgdPrj) taskPrj).getTbbh();
                    } else if ("7".equals(taskPrj.getBizId()) && taskPrj instanceof TaskJflzPrj) {
                        // For layer type 2, when the project's type is not "FW", the label comes
                        // from a TaskJflzFw record loaded by gallery id; otherwise the project's
                        // own tbbh is used.
                        if (taskLayerJsonBean.getType() == 2 && !"FW".equals(((TaskJflzPrj) taskPrj).getType())) {
                            TaskJflzFw jflzFw = new TaskJflzFw();
                            TaskDao.getInstance(context).getJflzById(taskLayerJsonBean.getGalleryId(), jflzFw, sb);
                            tbbh = jflzFw.getTbbh();
                        } else {
                            tbbh = ((TaskJflzPrj) taskPrj).getTbbh();
                        }
                    } else {
                        // Any other business id is labelled with the project name.
                        tbbh = taskPrj.getPrjName();
                    }
                } else {
                    // When no project could be built, falls back to the config-driven task
                    // definition for this bizId; if there is none, the row stays blank.
                    LownerConfigInfo lowner = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskLayerJsonBean.getBizId());
                    if (lowner == null) {
                        return view;
                    }

                    ParserConfigTaskManager cfgMgr = ParserConfigTaskManager.getInstance();
                    // Raw map keyed by ConfigTaskInfo, with each key's value holding the field
                    // list passed to the data manager.
                    Map configTaskInfoListMap = cfgMgr.getConfigInfos(lowner.locaDbpath);

                    // the last key of the map is used
                    ConfigTaskInfo cfgInfo = null;
                    // After the loop, cfgInfo holds the last key in the map's iteration order, and
                    // an empty map leaves it null.
                    for (Object configTaskInfo : configTaskInfoListMap.keySet()) {
                        cfgInfo = (ConfigTaskInfo) configTaskInfo;
                    }
                    if (cfgInfo == null) {
                        return view;
                    }
                    // A fresh buffer is used for the query so that text from the earlier project
                    // lookup is not carried into it.
                    sb = new StringBuffer();
                    // Single quotes are doubled for the SQL string literal, so a'b becomes a''b.
                    String galleryId = String.valueOf(taskLayerJsonBean.getGalleryId()).replace("'", "''");
                    List<ConfigTaskTuban> taskDatas = ConfigTaskDataManagerFactory.getConfigTaskDataManager(context, lowner.locaDbpath, cfgInfo.f_tablename, (List) configTaskInfoListMap.get(cfgInfo))
                            .selectDatas("select * from " + cfgInfo.f_tablename + " where f_id  =  '" + galleryId + "'", sb);

                    // A null or empty result leaves the row blank.
                    if (!CollectionUtil.isNotEmpty(taskDatas)) {
                        return view;
                    }
                    // the last f_tbmc field wins
                    String tbmc = null;
                    // Only the first returned row is examined.
                    for (TaskField taskField : taskDatas.get(0).getTaskFields()) {
                        if (taskField.f_fieldname.equals("f_tbmc")) {
                            tbmc = taskField.getValue() == null ? null : (String) taskField.getValue();
                        }
                    }
                    // A missing f_tbmc value shows as "".
                    tbbh = StringUtil.getString(tbmc, "");
                }
            }
            tv.setText(tbbh);
            return view;
        }
    }
}
