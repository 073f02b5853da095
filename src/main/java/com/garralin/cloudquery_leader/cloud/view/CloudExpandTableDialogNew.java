/*
 * Shows an analysis result in a dialog, with a header line that CloudUtil builds from the analysis
 * name, tag and node list, and a horizontally scrolling table whose rows come from valueList
 * through CloudVerticalTableRowAdapter. setWidth sets the window to widthPercent of the display
 * width, and onCreate uses the same fraction to cap the row width that the adapter gets.
 */
package com.garralin.cloudquery_leader.cloud.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVerticalTableRowAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;

import java.util.List;

public class CloudExpandTableDialogNew extends Dialog {

    private Context context;
    private CloudAnalyseEntity analyseEntity;
    private List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean>> valueList;
    private String tag;
    private TextView tvHeader;
    private RecyclerView recycler;
    private View rootView;
    private List<CloudNode> cloudNodeList;

    public CloudExpandTableDialogNew(Context context, CloudAnalyseEntity analyseEntity, List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean>> valueList,String tag,List<CloudNode> cloudNodeList) {
        super(context);
        this.context=context;
        this.analyseEntity=analyseEntity;
        this.valueList=valueList;
        this.tag=tag;
        this.cloudNodeList=cloudNodeList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_service_comon_detail_table_vertical);
        rootView= findViewById(R.id.rootview);
        // Replaces the layout's height so that the dialog's root wraps its content.
        rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        tvHeader = (TextView) findViewById(R.id.cloud_detail_table_result);
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        tvHeader.setText(CloudUtil.getShowAnalyseResultStr(analyseEntity.analyseName,tag,cloudNodeList));
        recycler = (RecyclerView) findViewById(R.id.cloud_detail_table_content_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        // The row width is 90% of the dialog width (screen width times widthPercent) minus what
        // dip2px returns for 16. For example, a 1000-pixel screen with a result of 48 gives
        // 1000*0.9*0.9-48 = 762.
        int maxWidth = (int) (DensityUtil.getScreenWidth(context)*widthPercent*0.9-DensityUtil.dip2px(context,16));
        recycler.setAdapter(new CloudVerticalTableRowAdapter(valueList,maxWidth));
    }

    /**
     * An instance field set at construction, so onCreate can read it even though it is declared
     * below; changing it affects both setWidth and the row width.
     */
    double widthPercent = 0.9;
    public void setWidth() {

        Window dialogWindow = this.getWindow();
        // The context passed in must be an Activity for this cast.
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay(); // 获取屏幕宽高

        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = (int) (display.getWidth() * widthPercent); // 宽度
        dialogWindow.setAttributes(lp);
    }
}
