/*
 * Shows the results of a land query as paged tables, one page per analysis entry, each with a
 * header row, a sortable area column, an optional total row and a list of rows. Construction and
 * updateData run getValueDetails, which asks CloudDbManager to fill one adapter-held list per
 * known analysis. For each page, instantiateItem inflates the table layout, wraps it in a
 * CloudDetailTableHolder and calls refreshView. refreshView picks a refresh method by analysis
 * name, and that method sets the header, sorts the rows and attaches a row adapter. Tapping the
 * area header flips the entry's mjSortType and refreshes the same holder again.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.CqJsydgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.CqJsydpzEntity;
import com.garralin.cloudquery_leader.cloud.bean.CqtdcbEntity;
import com.garralin.cloudquery_leader.cloud.bean.DzfxEntity;
import com.garralin.cloudquery_leader.cloud.bean.DzyhEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjfjqEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.KqspEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.OwnershipEntity;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.cloud.bean.SthxEntity;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Pages are keyed by their own inflated root view: instantiateItem returns that view and
 * isViewFromObject compares by identity. The per-analysis lists below are fields of the adapter
 * rather than of a page, so every page that shows the same analysis works on one shared list.
 */
public class ComonCloudDetailTableRecyAdapter extends PagerAdapter {
    private Context mContext;

    /**
     * Each entry becomes one page, in list order. The header click writes the new sort order back
     * into the entry itself, so a page that the pager destroys and re-creates comes back with the
     * order the user last chose.
     */
    private List<CloudAnalyseEntity> analyseTypes;
    private String cloudId;
    /**
     * Total area of the queried shape. instantiateItem shows it, formatted, as the default total.
     * The farm and approval tables use it as the whole from which they derive their filler rows.
     */
    private double cloudMj;
    /**
     * Passed with each entry's analysis name to CloudUtil.getShowAnalyseResultStr to build the
     * result line at the top of a page.
     */
    private List<CloudNode> cloudNodeList;
    private String tag;
    private int tableWidth;

    /**
     * The lists from here down are filled by getValueDetails and then sorted, and in some cases
     * appended to, in place by the refresh methods. Each list starts empty, so an analysis whose
     * fetch was never run or that failed renders as an empty table.
     */
    private List<LandTypeEntity> landTypeEntities = new ArrayList<>();//地类分析详细内容
    private List<OwnershipEntity> ownershipEntities = new ArrayList<>();//权属分析详细内容
    private List<ValueEntity> planValues=new ArrayList<>();//规划分析详细内容
    private List<SpbaEntity> spbaEntities=new ArrayList<>();//审批备案分析详细内容
    private List<ValueEntity> farmValues=new ArrayList<>();//基本农田分析详细内容
    private List<ZrbhqEntity> zrbhqValues=new ArrayList<>();//自然保护区分析详细内容
    private List<LandGradeEntity> landGradeValues=new ArrayList<>();//耕地等别分析详细内容
    private List<DzyhEntity> dzyhEntities=new ArrayList<>();//地灾隐患分析详细内容
    private List<DzfxEntity> dzfxEntities=new ArrayList<>();//地灾风险等级分析详细内容
    private List<KqspEntity> kqspEntities=new ArrayList<>();
    private List<SthxEntity> sthxEntities=new ArrayList<>();//生态红线分析详细内容
    private List<GjzrbhqEntity> gjzrbhqEntities=new ArrayList<>();//国家自然保护区分析详细内容
    private List<GqzrbhqEntity> gqzrbhqEntities=new ArrayList<>();//国情自然保护区分析详细内容
    private List<GjfjqEntity> gjfjqEntities=new ArrayList<>();//国家风景区分析详细内容
    private List<GjgyEntity> gjgyEntities=new ArrayList<>();//国家公园分析详细内容
    private List<CqJsydgyEntity> cqJsydgyEntities=new ArrayList<>();//建设用地供应分析详细内容
    private List<CqJsydpzEntity> cqJsydpzEntities=new ArrayList<>();//建设用地批准分析详细内容
    private List<CqtdcbEntity> cqtdcbEntities=new ArrayList<>();//土地储备分析详细内容

    /**
     * Stores the query state and fetches all detail rows at once, so the lists are already filled
     * when the pager first asks for a page; tag and tableWidth stay at their defaults with this
     * constructor.
     */
    public ComonCloudDetailTableRecyAdapter(List<CloudAnalyseEntity> analyseTypes, String cloudId, double cloudMj, List<CloudNode> cloudNodeList) {
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudId;
        this.cloudMj = cloudMj;
        this.cloudNodeList = cloudNodeList;

        //获取服务详细内容
        getValueDetails(analyseTypes, cloudId);
    }

    /**
     * Same as the four-argument constructor, but also keeps a tag and a table width.
     */
    public ComonCloudDetailTableRecyAdapter(List<CloudAnalyseEntity> analyseTypes, String cloudId, double cloudMj, String tag, List<CloudNode> cloudNodeList,int tableWidth) {
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudId;
        this.cloudMj = cloudMj;
        this.tag = tag;
        this.cloudNodeList = cloudNodeList;
        this.tableWidth=tableWidth;

        //获取服务详细内容
        getValueDetails(analyseTypes, cloudId);
    }

    /**
     * Maps Desc to Asc and Asc to Desc; any other value, None included, gives None because result
     * starts as None and the switch has no other branch.
     */
    private SortType changeMjSortType(SortType mjSortType) {
        SortType result = SortType.None;
        switch (mjSortType) {
            case Desc:
                result = SortType.Asc;
                break;
            case Asc:
                result = SortType.Desc;
        }

        return result;
    }

    /**
     * Picks the header icon for a sort order: drop for Desc, rise for Asc, and the neutral sort
     * icon for None or anything else through the default branch.
     */
    private int getMjSortTypeResId(SortType mjSortType) {
        int result = R.mipmap.sort;
        switch (mjSortType) {
            case Desc:
                result = R.mipmap.drop;
                break;
            case Asc:
                result = R.mipmap.rise;
                break;
            default:
                result = R.mipmap.sort;
                break;
        }

        return result;
    }

    /**
     * Walks the analysis entries and, for each name it recognises, asks CloudDbManager to append
     * that analysis' rows for cloudId into the matching field list. Each call returns false on
     * failure and writes its reason into the buffer it is given. Names that match no branch are
     * skipped here; their pages get their data later, inside refreshCommonTypeView.
     */
    private void getValueDetails(List<CloudAnalyseEntity> analyseTypes,String cloudId) {
        // Collects one line per failed analysis, each reason followed by a newline.
        StringBuffer error=new StringBuffer();
        // A null or empty entry list fetches nothing and leaves every list as it was.
        if(analyseTypes!=null&&analyseTypes.size()>0){
            for (CloudAnalyseEntity cloudAnalyseEntity : analyseTypes) {
                // A fresh buffer per entry keeps one analysis' failure text apart from the next
                // before it is copied into error.
                StringBuffer error_new=new StringBuffer();
                //获取失败时记录错误并清空对应列表
                if (cloudAnalyseEntity.analyseName.equals("地类分析")) {
                    if(!CloudDbManager.getInstance(mContext).getCloudLandTypeValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudId,landTypeEntities,error_new)){
                        error.append(error_new);
                        error.append("\n");
                        // Clearing on failure drops any rows the call had already appended, so a
                        // failed analysis shows an empty table instead of partial data.
                        landTypeEntities.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.equals("权属分析")) {
                    if(!CloudDbManager.getInstance(mContext).getCloudOwnerValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudId,ownershipEntities,error_new)){
                        error.append(error_new);
                        error.append("\n");
                        ownershipEntities.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.equals("基本农田分析")){
                    if(!CloudDbManager.getInstance(mContext).getCloudFarmValueFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudId,farmValues,error_new)){
                        error.append(error_new);
                        error.append("\n");
                        farmValues.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.equals("规划分析")){
                    if(!CloudDbManager.getInstance(mContext).getCloudPlanValueFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudId,planValues,error_new)){
                        error.append(error_new);
                        error.append("\n");
                        planValues.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.equals("审批备案分析")){
                    if(!CloudDbManager.getInstance(mContext).getCloudSpbaValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudId,spbaEntities,error_new)){
                        error.append(error_new);
                        error.append("\n");
                        spbaEntities.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.equals("自然保护区分析")){
                    if(!CloudDbManager.getInstance(mContext).getCloudZrbhqValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudId,zrbhqValues,error_new)){
                        error.append(error_new);
                        error.append("\n");
                        zrbhqValues.clear();
                    }
                }  else if (cloudAnalyseEntity.analyseName.equals("耕地等别分析")){
                    if(!CloudDbManager.getInstance(mContext).getCloudLandGradeValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudId,landGradeValues,error_new)){
                        error.append(error_new);
                        error.append("\n");
                        landGradeValues.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.contains("地灾隐患分析")){
                    if (!CloudDbManager.getInstance(mContext).getCloudDzyhValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudId,dzyhEntities,error_new)){
                        error.append(error_new);
                        error.append("\n");
                        dzyhEntities.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.contains("地灾风险等级分析")){
                    if (!CloudDbManager.getInstance(mContext).getCloudDzfxValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudId,dzfxEntities,error_new)){
                        error.append(error_new);
                        error.append("\n");
                        dzfxEntities.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.contains("生态红线分析")){
                    if (!CloudDbManager.getInstance(mContext).getCloudSthxValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudId,sthxEntities,error_new)){
                        error.append(error_new);
                        error.append("\n");
                        sthxEntities.clear();
                    }
                } else if(cloudAnalyseEntity.analyseName.contains("国家自然保护区分析")){
                    if (!CloudDbManager.getInstance(mContext).getCloudGjzrbhqValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudId,gjzrbhqEntities,error_new)){
                        error.append(error_new);
                        error.append("\n");
                        gjzrbhqEntities.clear();
                    }
                } else if(cloudAnalyseEntity.analyseName.contains("国情自然保护区分析")){
                    if (!CloudDbManager.getInstance(mContext).getCloudGqzrbhqValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudId,gqzrbhqEntities,error_new)){
                        error.append(error_new);
                        error.append("\n");
                        gqzrbhqEntities.clear();
                    }
                } else if(cloudAnalyseEntity.analyseName.contains("国家风景区分析")){
                    if (!CloudDbManager.getInstance(mContext).getCloudGjfjqValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudId,gjfjqEntities,error_new)){
                        error.append(error_new);
                        error.append("\n");
                        gjfjqEntities.clear();
                    }
                } else if(cloudAnalyseEntity.analyseName.contains("国家公园分析")){
                    if (!CloudDbManager.getInstance(mContext).getCloudGjgyValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudId,gjgyEntities,error_new)){
                        error.append(error_new);
                        error.append("\n");
                        gjgyEntities.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.contains("建设用地供应")) {
                    if (!CloudDbManager.getInstance(mContext).getCloudCqJsydgyValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudId,cqJsydgyEntities,error_new)){
                        error.append(error_new);
                        error.append("\n");
                        cqJsydgyEntities.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.contains("建设用地批准")) {
                    if (!CloudDbManager.getInstance(mContext).getCloudCqJsydpzValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudId,cqJsydpzEntities,error_new)){
                        error.append(error_new);
                        error.append("\n");
                        cqJsydpzEntities.clear();
                    }
                } else if (cloudAnalyseEntity.analyseName.contains("土地储备分析")) {
                    if (!CloudDbManager.getInstance(mContext).getCloudCqtdcbValueDetailFromCloud(cloudAnalyseEntity.cloudQueryItem,cloudId,cqtdcbEntities,error_new)){
                        error.append(error_new);
                        error.append("\n");
                        cqtdcbEntities.clear();
                    }
                }
            }
        }
    }

    /**
     * Generic renderer used for most analyses. It builds the header from the table configuration
     * held in entity.cloudQueryItem and loads rows through getCommonValueByCloudQueryItem on every
     * call. It sorts the rows by the last column and, when the configuration asks for a summary
     * over an int last column, puts the sum in the total row. Because the rows are fetched again
     * on each call, a header click re-queries before it re-sorts.
     */
    private void refreshCommonTypeView(CloudAnalyseEntity entity, CloudDetailTableHolder holder) {
        // The extra note view is shown only when the display name is exactly 区片地价. Every other
        // name hides it, so a page that is refreshed again cannot keep a stale note.
        if("区片地价".equals(entity.showAnalyseName))
            holder.qpdjText.setVisibility(View.VISIBLE);
        else
            holder.qpdjText.setVisibility(View.GONE);
        // Without a table configuration the method stops before touching the header or the list.
        // The page then keeps whatever header, total and list the layout or an earlier refresh
        // left.
        CloudQueryItem.TableContentBean t = entity.cloudQueryItem.getTableContentApp();
        if (t == null) return;
        if (t == null || t.getVectorTable() == null) return;

        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = t.getVectorTable().getFields();

        // Only 2, 3 or 4 configured fields reshape the header; any other count leaves the header
        // views as they were, and the sort below treats all rows as equal.
        int fieldCount = fields.size();
        if(fieldCount==2){
            holder.topLeftText.setVisibility(View.GONE);
            holder.topMidText.setVisibility(View.VISIBLE);
            holder.topRightView.setVisibility(View.VISIBLE);
            holder.dividerFirst.setVisibility(View.GONE);
            holder.dividerSecond.setVisibility(View.VISIBLE);

            holder.topMidText.setText(fields.get(0).getDisplay());
            holder.topRightText.setText(fields.get(1).getDisplay());

            // The total label's weight is fieldCount minus one (1, 2 or 3), one unit per header
            // column before the last. The area value takes the last column, for example weight 2
            // for a three-field table.
            LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) holder.totalText.getLayoutParams());
            lp.weight = 1;
            holder.totalText.setLayoutParams(lp);
        }else if(fieldCount==3){
            holder.topLeftText.setVisibility(View.VISIBLE);
            holder.topMidText.setVisibility(View.VISIBLE);
            holder.topRightView.setVisibility(View.VISIBLE);
            holder.dividerFirst.setVisibility(View.VISIBLE);
            holder.dividerSecond.setVisibility(View.VISIBLE);

            holder.topLeftText.setText(fields.get(0).getDisplay());
            holder.topMidText.setText(fields.get(1).getDisplay());
            holder.topRightText.setText(fields.get(2).getDisplay());

            LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) holder.totalText.getLayoutParams());
            lp.weight = 2;
            holder.totalText.setLayoutParams(lp);
        }else if(fieldCount==4){
            holder.topLeftText.setVisibility(View.VISIBLE);
            holder.topMidText.setVisibility(View.VISIBLE);
            holder.topThirdText.setVisibility(View.VISIBLE);
            holder.topRightView.setVisibility(View.VISIBLE);
            holder.dividerFirst.setVisibility(View.VISIBLE);
            holder.dividerSecond.setVisibility(View.VISIBLE);
            holder.dividerThird.setVisibility(View.VISIBLE);

            holder.topLeftText.setText(fields.get(0).getDisplay());
            holder.topMidText.setText(fields.get(1).getDisplay());
            holder.topThirdText.setText(fields.get(2).getDisplay());
            holder.topRightText.setText(fields.get(3).getDisplay());

            LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) holder.totalText.getLayoutParams());
            lp.weight = 3;
            holder.totalText.setLayoutParams(lp);
        }
        // The grade label list belongs only to the land grade page, so every generic page hides
        // it.
        holder.gddbContentList.setVisibility(View.GONE);
        List<CommonValue> list = new ArrayList<>();
        StringBuffer error=new StringBuffer();
        // On failure the error text is shown as a short toast, and the method goes on with
        // whatever rows the call put into list, which may be none.
        if (!CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(cloudId, list, entity.cloudQueryItem,error)) {
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
        }

        //按最后一列的数值排序
        Collections.sort(list, new Comparator<CommonValue>() {
            @Override
            public int compare(CommonValue commonValue, CommonValue t1) {
                String value1;
                String value2;
                // The sort key is the field at position fieldCount, meaning the last configured
                // column: FieldValue2 for two fields, FieldValue3 for three, FieldValue4 for four.
                switch (fieldCount) {
                    case 2:
                        value1 = commonValue.getFieldValue2().getValue();
                        value2 = t1.getFieldValue2().getValue();
                        break;
                    case 3:
                        value1 = commonValue.getFieldValue3().getValue();
                        value2 = t1.getFieldValue3().getValue();
                        break;
                    case 4:
                        value1 = commonValue.getFieldValue4().getValue();
                        value2 = t1.getFieldValue4().getValue();
                        break;
                    default:
                        // With any other field count, every pair compares equal, so the rows keep
                        // the order in which they were fetched.
                        return 0;
                }
                try {//这里排序会出现数字转换异常，但是不确定会在哪个字段，所以添加try catch处理
                    // Asc sorts from small to large; Desc and None both sort from large to small.
                    // For example, values 3 and 12.5 come out as 3, 12.5 under Asc and as 12.5, 3
                    // otherwise. This differs from the entity-specific comparators below, where
                    // None means ascending.
                    return entity.mjSortType == SortType.Asc ? Double.compare(Double.parseDouble(value1), Double.parseDouble(value2))
                            : Double.compare(Double.parseDouble(value2), Double.parseDouble(value1));
                } catch (Exception e) {
                    // A value that does not parse as a number makes that pair compare equal, so
                    // the sort still finishes.
                    e.printStackTrace();
                }
                return 0;
            }
        });

        // isSummery in the table configuration decides whether the total row is shown at all.
        if(t.getVectorTable().isSummery()){
            holder.totalLayout.setVisibility(View.VISIBLE);
            boolean isIntType=false;

            //判断是否是int型
            for (int i=0;i<fields.size();i++){
                CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean field=fields.get(i);
                if(i==fieldCount-1&&field.getType().equals("int")){
                    isIntType=true;
                    break;
                }
            }

            if(isIntType){//int类型才汇总
                // The sum is held in a long. If the last column is not int, nothing is written
                // here and areasText keeps the formatted cloudMj that instantiateItem put there.
                long areas = 0;
                for (CommonValue value : list) {
                    CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean field;
                    if(fieldCount==2){
                        field=value.getFieldValue2();
                    }else if(fieldCount==3){
                        field=value.getFieldValue3();
                    }else if(fieldCount==4){
                        field=value.getFieldValue4();
                    }else{
                        continue;
                    }
                    // Every value in the last column must parse as a Java int for this sum; for
                    // example, rows with 12 and 30 show 42.
                    areas += Integer.parseInt(field.getValue());
                }

                holder.areasText.setText(areas + "");

            }
        }else{
            holder.totalLayout.setVisibility(View.GONE);
        }

        // A new row adapter is built from the freshly sorted list on every refresh, which is how a
        // sort change reaches the screen.
        CloudServiceDetailCommonAnalyzeAdapter adapter = new CloudServiceDetailCommonAnalyzeAdapter(list);
        holder.contentList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新地灾隐患
     *
     * @param entity
     * @param holder
     */
    private void refreshDzyhView(CloudAnalyseEntity entity, CloudDetailTableHolder holder) {
        // Three columns: name, hazard type and count. The total row shows the sum of the counts
        // rather than an area.
        holder.topLeftText.setText("名称");
        holder.topMidText.setText("灾害类型");
        holder.topRightText.setText("个数");
        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.VISIBLE);

        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) holder.totalText.getLayoutParams());
        lp.weight = 2;
        holder.totalText.setLayoutParams(lp);
        //根据个数排序
        Collections.sort(dzyhEntities, new Comparator<DzyhEntity>() {
            @Override
            public int compare(DzyhEntity o1, DzyhEntity o2) {

                // Desc orders from high to low; Asc and None order from low to high.
                return entity.mjSortType == SortType.Desc ?
                        o1.count > o2.count ? -1 : o1.count < o2.count ? 1 : 0
                        : o1.count > o2.count ? 1 : o1.count < o2.count ? -1 : 0;
            }
        });
        //循环计算总个数
        int sumMj = 0;
        // Summed as an int and written straight into areasText, which replaces the cloudMj default
        // set by instantiateItem.
        for (DzyhEntity entity1 : dzyhEntities) {
            sumMj += entity1.count;
        }
        // Written whether or not the total row ends up visible.
        holder.areasText.setText(String.valueOf(sumMj));
        //显示结果
        CloudServiceDetailDzyhAdapter adapter = new CloudServiceDetailDzyhAdapter(dzyhEntities);
        holder.contentList.setAdapter(adapter);

        // The total row is shown only if the whole chain from entity to vector table is non-null
        // and isSummery is true; any null along the chain hides it.
        if(entity!=null&&entity.cloudQueryItem!=null&&entity.cloudQueryItem.getTableContentApp()!=null
                &&entity.cloudQueryItem.getTableContentApp().getVectorTable()!=null&&entity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()){
            holder.totalLayout.setVisibility(View.VISIBLE);
        }else{
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新国家风景区
     *
     * @param entity
     * @param holder
     */
    private void refreshGjfjqView(CloudAnalyseEntity entity, CloudDetailTableHolder holder) {
        // Two-column layout: the left header is hidden along with its divider, leaving the middle
        // name column and the right area column.
        holder.topMidText.setText("景区名称");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) holder.totalText.getLayoutParams());
        lp.weight = 1;
        holder.totalText.setLayoutParams(lp);
        //根据面积排序
        Collections.sort(gjfjqEntities, new Comparator<GjfjqEntity>() {
            @Override
            public int compare(GjfjqEntity o1, GjfjqEntity o2) {

                // Same ordering rule as the other entity views: Desc puts the larger area first,
                // and any other order puts the smaller area first.
                return entity.mjSortType == SortType.Desc ?
                        o1.mj > o2.mj ? -1 : o1.mj < o2.mj ? 1 : 0
                        : o1.mj > o2.mj ? 1 : o1.mj < o2.mj ? -1 : 0;
            }
        });
        //循环计算总面积
        double sumMj = 0;
        for (GjfjqEntity entity1 : gjfjqEntities) {
            sumMj += entity1.mj;
        }
        //显示结果
        CloudServiceDetailGjfjqAdapter adapter = new CloudServiceDetailGjfjqAdapter(gjfjqEntities);
        holder.contentList.setAdapter(adapter);

        if(entity!=null&&entity.cloudQueryItem!=null&&entity.cloudQueryItem.getTableContentApp()!=null
                &&entity.cloudQueryItem.getTableContentApp().getVectorTable()!=null&&entity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()){
            holder.totalLayout.setVisibility(View.VISIBLE);
        }else{
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新国家公园
     *
     * @param entity
     * @param holder
     */
    private void refreshGjgyView(CloudAnalyseEntity entity, CloudDetailTableHolder holder) {
        // Same two-column shape as the scenic area view, with the park name in the middle column.
        holder.topMidText.setText("公园名称");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) holder.totalText.getLayoutParams());
        lp.weight = 1;
        holder.totalText.setLayoutParams(lp);
        //根据面积排序
        Collections.sort(gjgyEntities, new Comparator<GjgyEntity>() {
            @Override
            public int compare(GjgyEntity o1, GjgyEntity o2) {

                // Desc puts the larger area first; Asc and None put the smaller first.
                return entity.mjSortType == SortType.Desc ?
                        o1.mj > o2.mj ? -1 : o1.mj < o2.mj ? 1 : 0
                        : o1.mj > o2.mj ? 1 : o1.mj < o2.mj ? -1 : 0;
            }
        });
        //循环计算总面积
        double sumMj = 0;
        for (GjgyEntity entity1 : gjgyEntities) {
            sumMj += entity1.mj;
        }
        //显示结果
        CloudServiceDetailGjgyAdapter adapter = new CloudServiceDetailGjgyAdapter(gjgyEntities);
        holder.contentList.setAdapter(adapter);

        if(entity!=null&&entity.cloudQueryItem!=null&&entity.cloudQueryItem.getTableContentApp()!=null
                &&entity.cloudQueryItem.getTableContentApp().getVectorTable()!=null&&entity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()){
            holder.totalLayout.setVisibility(View.VISIBLE);
        }else{
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新国家保护区
     *
     * @param entity
     * @param holder
     */
    private void refreshGjzrbhqView(CloudAnalyseEntity entity, CloudDetailTableHolder holder) {
        // Three visible columns: reserve name, type and area, with both dividers shown.
        holder.topLeftText.setText("保护区名称");
        holder.topMidText.setText("类型");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.VISIBLE);

        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) holder.totalText.getLayoutParams());
        lp.weight = 2;
        holder.totalText.setLayoutParams(lp);
        //根据面积排序
        Collections.sort(gjzrbhqEntities, new Comparator<GjzrbhqEntity>() {
            @Override
            public int compare(GjzrbhqEntity o1, GjzrbhqEntity o2) {

                // Desc puts the larger area first; Asc and None put the smaller first.
                return entity.mjSortType == SortType.Desc ?
                        o1.mj > o2.mj ? -1 : o1.mj < o2.mj ? 1 : 0
                        : o1.mj > o2.mj ? 1 : o1.mj < o2.mj ? -1 : 0;
            }
        });
        //循环计算总面积
        double sumMj = 0;
        for (GjzrbhqEntity entity1 : gjzrbhqEntities) {
            sumMj += entity1.mj;
        }
        //显示结果
        CloudServiceDetailGjzrbhqAdapter adapter = new CloudServiceDetailGjzrbhqAdapter(gjzrbhqEntities);
        holder.contentList.setAdapter(adapter);

        if(entity!=null&&entity.cloudQueryItem!=null&&entity.cloudQueryItem.getTableContentApp()!=null
                &&entity.cloudQueryItem.getTableContentApp().getVectorTable()!=null&&entity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()){
            holder.totalLayout.setVisibility(View.VISIBLE);
        }else{
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新国情保护区
     *
     * @param entity
     * @param holder
     */
    private void refreshGqzrbhqView(CloudAnalyseEntity entity, CloudDetailTableHolder holder) {
        // Three columns, type then name then area, the same header order as the natural reserve
        // view.
        holder.topLeftText.setText("类型");
        holder.topMidText.setText("名称");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.VISIBLE);

        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbContentList.setVisibility(View.GONE);
        // Hidden here first and then set again by the summary check at the end of the method, so
        // the final visibility comes from that check.
        holder.totalLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) holder.totalText.getLayoutParams());
        lp.weight = 2;
        holder.totalText.setLayoutParams(lp);
        //根据面积排序
        Collections.sort(gqzrbhqEntities, new Comparator<GqzrbhqEntity>() {
            @Override
            public int compare(GqzrbhqEntity o1, GqzrbhqEntity o2) {

                return entity.mjSortType == SortType.Desc ?
                        o1.mj > o2.mj ? -1 : o1.mj < o2.mj ? 1 : 0
                        : o1.mj > o2.mj ? 1 : o1.mj < o2.mj ? -1 : 0;
            }
        });
        //循环计算总面积
        double sumMj = 0;
        for (GqzrbhqEntity entity1 : gqzrbhqEntities) {
            sumMj += entity1.mj;
        }
        //显示结果
        CloudServiceDetailGqzrbhqAdapter adapter = new CloudServiceDetailGqzrbhqAdapter(gqzrbhqEntities);
        holder.contentList.setAdapter(adapter);

        if(entity!=null&&entity.cloudQueryItem!=null&&entity.cloudQueryItem.getTableContentApp()!=null
                &&entity.cloudQueryItem.getTableContentApp().getVectorTable()!=null&&entity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()){
            holder.totalLayout.setVisibility(View.VISIBLE);
        }else{
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示耕地等别标签，不含非耕地
     */
    private void refreshLandGradeLabel(List<LandGradeEntity> list, CloudDetailTableHolder holder) {
        // Builds a separate filtered copy, so the main land grade list passed in, including the
        // non-farmland row, is neither filtered nor reordered by this method.
        List<LandGradeEntity> listNew = new ArrayList<>();
        for(LandGradeEntity entity:list) {
            // Rows whose grade is exactly 非耕地 are left out of the labels.
            if(!entity.landGrade.equals("非耕地"))
                listNew.add(entity);
        }
        // With nothing left after filtering, the label list is hidden and no adapter is set.
        if (CollectionUtil.isEmpty(listNew)) {
            holder.gddbContentList.setVisibility(View.GONE);
            return;
        } {
            // This block runs whenever the list is not empty, because the return above ends the
            // method in the empty case.
            holder.gddbContentList.setVisibility(View.VISIBLE);
        }
        //按等别数字排序
        Collections.sort(listNew, new Comparator<LandGradeEntity>() {
            @Override
            public int compare(LandGradeEntity o1, LandGradeEntity o2) {
                int grade1 = 0;
                int grade2 = 0;
                String name = StringUtil.getString(o1.landGrade, "");
                if (!TextUtils.isEmpty(name)) {
                    // The grade number is the text before the first 等. For example, 3等 gives 3. A
                    // name without 等, an empty name or a prefix that StringUtil.getInt cannot read
                    // gets the fallback 0 and sorts first.
                    int index = name.indexOf("等");
                    if (index >= 0) {
                        grade1 = StringUtil.getInt(name.substring(0, index), 0);
                    }
                }
                name = StringUtil.getString(o2.landGrade, "");
                if (!TextUtils.isEmpty(name)) {
                    int index = name.indexOf("等");
                    if (index >= 0) {
                        grade2 = StringUtil.getInt(name.substring(0, index), 0);
                    }
                }
                // The grades are small whole numbers, so a plain subtraction gives ascending
                // order. For example, 3等, 1等 and 2等 become 1等, 2等, 3等, whatever the table's sort
                // direction.
                return grade1 - grade2;
            }
        });
        CloudServiceDetailLandGradeLabelAdapter adapter = new CloudServiceDetailLandGradeLabelAdapter(listNew);
        holder.gddbContentList.setAdapter(adapter);

    }

    /**
     * 刷新耕地等别
     * @param entity
     * @param holder
     */
    private void refreshLandGradeView(CloudAnalyseEntity entity, CloudDetailTableHolder holder) {
        // Two columns, grade and area. Unlike the other views, this one does not hide the grade
        // label list itself; refreshLandGradeLabel decides that.
        holder.topLeftText.setText("耕地等别");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.GONE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) holder.totalText.getLayoutParams());
        lp.weight = 1;
        holder.totalText.setLayoutParams(lp);
        //循环计算总面积
        double sumMj = 0;
        for (LandGradeEntity entity1 : landGradeValues) {
            sumMj += entity1.value;
        }
        //根据面积排序
        Collections.sort(landGradeValues, new Comparator<LandGradeEntity>() {
            @Override
            public int compare(LandGradeEntity o1, LandGradeEntity o2) {

                // Sorts by value: Desc puts the larger value first; Asc and None put the smaller
                // first.
                return entity.mjSortType == SortType.Desc ?
                        o1.value > o2.value ? -1 : o1.value < o2.value ? 1 : 0
                        : o1.value > o2.value ? 1 : o1.value < o2.value ? -1 : 0;
            }
        });
        CloudServiceDetailLandGradeAnalyzeAdapter adapter = new CloudServiceDetailLandGradeAnalyzeAdapter(landGradeValues);
        holder.contentList.setAdapter(adapter);
        // Runs after the sort, but the labels are ordered by grade number and not by area, because
        // the label method sorts its own filtered copy.
        refreshLandGradeLabel(landGradeValues, holder);

        if(entity!=null&&entity.cloudQueryItem!=null&&entity.cloudQueryItem.getTableContentApp()!=null
                &&entity.cloudQueryItem.getTableContentApp().getVectorTable()!=null&&entity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()){
            holder.totalLayout.setVisibility(View.VISIBLE);
        }else{
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新地类分析 显示
     *
     * @param entity
     * @param holder
     */
    private void refreshLandTypeView(CloudAnalyseEntity entity, CloudDetailTableHolder holder) {

        // Two columns, land type name and area.
        holder.topMidText.setText("地类名称");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) holder.totalText.getLayoutParams());
        lp.weight = 1;
        holder.totalText.setLayoutParams(lp);
        //根据面积排序
        Collections.sort(landTypeEntities, new Comparator<LandTypeEntity>() {
            @Override
            public int compare(LandTypeEntity o1, LandTypeEntity o2) {

                // Desc puts the larger area first; Asc and None put the smaller first.
                return entity.mjSortType == SortType.Desc ?
                        o1.mj > o2.mj ? -1 : o1.mj < o2.mj ? 1 : 0
                        : o1.mj > o2.mj ? 1 : o1.mj < o2.mj ? -1 : 0;
            }
        });
        //循环计算总面积
        double sumMj = 0;
        for (LandTypeEntity entity1 : landTypeEntities) {
            sumMj += entity1.mj;
        }
        //显示结果
        CloudServiceDetailLandAnalyzeAdapter adapter = new CloudServiceDetailLandAnalyzeAdapter(landTypeEntities);
        holder.contentList.setAdapter(adapter);

        if(entity!=null&&entity.cloudQueryItem!=null&&entity.cloudQueryItem.getTableContentApp()!=null
                &&entity.cloudQueryItem.getTableContentApp().getVectorTable()!=null&&entity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()){
            holder.totalLayout.setVisibility(View.VISIBLE);
        }else{
            holder.totalLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 刷新自然保护区
     *
     * @param entity
     * @param holder
     */
    private void refreshZrbhqView(CloudAnalyseEntity entity, CloudDetailTableHolder holder) {
        // Three columns, type, name and area; the sort key is the value field.
        holder.topLeftText.setText("类型");
        holder.topMidText.setText("名称");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.VISIBLE);

        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) holder.totalText.getLayoutParams());
        lp.weight = 2;
        holder.totalText.setLayoutParams(lp);
        //循环计算总面积
        double sumMj = 0;
        for (ZrbhqEntity entity1 : zrbhqValues) {
            sumMj += entity1.value;

        }
        //根据面积排序
        Collections.sort(zrbhqValues, new Comparator<ZrbhqEntity>() {
            @Override
            public int compare(ZrbhqEntity o1, ZrbhqEntity o2) {

                return entity.mjSortType == SortType.Desc ?
                        o1.value > o2.value ? -1 : o1.value < o2.value ? 1 : 0
                        : o1.value > o2.value ? 1 : o1.value < o2.value ? -1 : 0;
            }
        });
        //显示结果
        CloudServiceDetailZrbhqAnalyzeAdapter adapter = new CloudServiceDetailZrbhqAnalyzeAdapter(zrbhqValues);
        holder.contentList.setAdapter(adapter);

        if(entity!=null&&entity.cloudQueryItem!=null&&entity.cloudQueryItem.getTableContentApp()!=null
                &&entity.cloudQueryItem.getTableContentApp().getVectorTable()!=null&&entity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()){
            holder.totalLayout.setVisibility(View.VISIBLE);
        }else{
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新地灾风险等级
     *
     * @param entity
     * @param holder
     */
    private void refreshdzfxView(CloudAnalyseEntity entity, CloudDetailTableHolder holder) {
        // Two columns, risk zone and area.
        holder.topMidText.setText("地灾等级分区");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);

        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) holder.totalText.getLayoutParams());
        lp.weight = 1;
        holder.totalText.setLayoutParams(lp);
        //根据面积排序
        Collections.sort(dzfxEntities, new Comparator<DzfxEntity>() {
            @Override
            public int compare(DzfxEntity o1, DzfxEntity o2) {

                return entity.mjSortType == SortType.Desc ?
                        o1.mj > o2.mj ? -1 : o1.mj < o2.mj ? 1 : 0
                        : o1.mj > o2.mj ? 1 : o1.mj < o2.mj ? -1 : 0;
            }
        });
        //循环计算总面积
        double sumMj = 0;
        for (DzfxEntity entity1 : dzfxEntities) {
            sumMj += entity1.mj;
        }
        //显示结果
        CloudServiceDetailDzfxAdapter adapter = new CloudServiceDetailDzfxAdapter(dzfxEntities);
        holder.contentList.setAdapter(adapter);

        if(entity!=null&&entity.cloudQueryItem!=null&&entity.cloudQueryItem.getTableContentApp()!=null
                &&entity.cloudQueryItem.getTableContentApp().getVectorTable()!=null&&entity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()){
            holder.totalLayout.setVisibility(View.VISIBLE);
        }else{
            holder.totalLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 刷新权属分析 显示
     *
     * @param entity
     * @param holder
     */
    private void refreshOwnershipView(CloudAnalyseEntity entity, CloudDetailTableHolder holder) {

        // Two columns on the left and right: the owner unit in the left column and area in the
        // right, with the middle column hidden.
        holder.topLeftText.setText("权属单位");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.GONE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) holder.totalText.getLayoutParams());
        lp.weight = 1;
        holder.totalText.setLayoutParams(lp);
        //根据面积排序
        Collections.sort(ownershipEntities, new Comparator<OwnershipEntity>() {
            @Override
            public int compare(OwnershipEntity o1, OwnershipEntity o2) {

                return entity.mjSortType == SortType.Desc ?
                        o1.mj > o2.mj ? -1 : o1.mj < o2.mj ? 1 : 0
                        : o1.mj > o2.mj ? 1 : o1.mj < o2.mj ? -1 : 0;
            }
        });
        //循环计算总面积
        double sumMj = 0;
        for (OwnershipEntity entity1 : ownershipEntities) {
            sumMj += entity1.mj;
        }
        //显示结果
        CloudServiceDetailOwnerAnalyzeAdapter2 adapter = new CloudServiceDetailOwnerAnalyzeAdapter2(ownershipEntities);
        holder.contentList.setAdapter(adapter);

        if(entity!=null&&entity.cloudQueryItem!=null&&entity.cloudQueryItem.getTableContentApp()!=null
                &&entity.cloudQueryItem.getTableContentApp().getVectorTable()!=null&&entity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()){
            holder.totalLayout.setVisibility(View.VISIBLE);
        }else{
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新生态红线区
     * @param entity
     * @param holder
     */
    private void refreshSthxView(CloudAnalyseEntity entity, CloudDetailTableHolder holder) {
        // Three columns, red line name, red line type and area.
        holder.topLeftText.setText("红线命名");
        holder.topMidText.setText("红线类型");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.VISIBLE);

        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) holder.totalText.getLayoutParams());
        lp.weight = 2;
        holder.totalText.setLayoutParams(lp);
        //根据面积排序
        Collections.sort(sthxEntities, new Comparator<SthxEntity>() {
            @Override
            public int compare(SthxEntity o1, SthxEntity o2) {

                return entity.mjSortType == SortType.Desc ?
                        o1.mj > o2.mj ? -1 : o1.mj < o2.mj ? 1 : 0
                        : o1.mj > o2.mj ? 1 : o1.mj < o2.mj ? -1 : 0;
            }
        });
        //循环计算总面积
        double sumMj = 0;
        for (SthxEntity entity1 : sthxEntities) {
            sumMj += entity1.mj;
        }
        //显示结果
        CloudServiceDetailSthxAdapter adapter = new CloudServiceDetailSthxAdapter(sthxEntities);
        holder.contentList.setAdapter(adapter);

        if(entity!=null&&entity.cloudQueryItem!=null&&entity.cloudQueryItem.getTableContentApp()!=null
                &&entity.cloudQueryItem.getTableContentApp().getVectorTable()!=null&&entity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()){
            holder.totalLayout.setVisibility(View.VISIBLE);
        }else{
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新基本农田分析 显示
     *
     * @param entity
     * @param holder
     */
    private void refreshPrimeFarmView(CloudAnalyseEntity entity, CloudDetailTableHolder holder) {

        // Two columns, type and area. The rows are the prime farmland and non-prime farmland
        // shares of the query area.
        holder.topMidText.setText("类型");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) holder.totalText.getLayoutParams());
        lp.weight = 1;
        holder.totalText.setLayoutParams(lp);
        //循环计算总面积
        double sumMj = 0;
        for (ValueEntity entity1 : farmValues) {
            sumMj += entity1.value;
        }
        //只有一类或没有数据时补齐另一类
        if (farmValues.size() == 1) {
            // With one row only, its complement is added so both categories appear. For example,
            // with cloudMj 10 and a single prime farmland row of 4 at share 0.4, a non-prime row
            // of 6 at share 0.6 is added. A single row with any other name is left alone.
            switch (farmValues.get(0).name) {
                case "基本农田":
                    ValueEntity temp = new ValueEntity();
                    temp.name = "非基本农田";
                    temp.isSel = false;
                    temp.value = cloudMj - sumMj;
                    temp.persent=1-farmValues.get(0).persent;
                    // If the existing rows add up to more than cloudMj, the complement would be
                    // negative, so it is clamped to 0 with share 0.
                    if(temp.value<0){
                        temp.value =0;
                        temp.persent=0;
                    }
                    farmValues.add(temp);
                    break;
                case "非基本农田":
                    ValueEntity temp2 = new ValueEntity();
                    temp2.name = "基本农田";
                    temp2.isSel = false;
                    temp2.value = cloudMj - sumMj;
                    temp2.persent=1-farmValues.get(0).persent;
                    if(temp2.value<0){
                        temp2.value =0;
                        temp2.persent=0;
                    }
                    farmValues.add(temp2);
                    break;
            }

        } else if (farmValues.size() == 0) {
            ValueEntity temp = new ValueEntity();
            temp.name = "非基本农田";
            temp.isSel = false;
            temp.value = cloudMj;
            temp.persent=1;
            farmValues.add(temp);
            ValueEntity temp2 = new ValueEntity();
            temp2.name = "基本农田";
            temp2.isSel = false;
            temp2.value = 0;
            temp2.persent=0;
            farmValues.add(temp2);
        }
        //根据面积排序
        Collections.sort(farmValues, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity o1, ValueEntity o2) {

                // Desc puts the larger value first; Asc and None put the smaller first.
                return entity.mjSortType == SortType.Desc ?
                        o1.value > o2.value ? -1 : o1.value < o2.value ? 1 : 0
                        : o1.value > o2.value ? 1 : o1.value < o2.value ? -1 : 0;
            }
        });
        //显示结果
        CloudServiceDetailPlanFarmAnalyzeAdapter adapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(farmValues);
        holder.contentList.setAdapter(adapter);

        if(entity!=null&&entity.cloudQueryItem!=null&&entity.cloudQueryItem.getTableContentApp()!=null
                &&entity.cloudQueryItem.getTableContentApp().getVectorTable()!=null&&entity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()){
            holder.totalLayout.setVisibility(View.VISIBLE);
        }else{
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新规划分析 显示
     *
     * @param entity
     * @param holder
     */
    private void refreshPlanView(CloudAnalyseEntity entity, CloudDetailTableHolder holder) {

        // Two columns, type and area. Like the farm view, this renders ValueEntity rows through
        // the same row adapter class.
        holder.topMidText.setText("类型");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) holder.totalText.getLayoutParams());
        lp.weight = 1;
        holder.totalText.setLayoutParams(lp);
        //循环计算总面积
        double sumMj = 0;
        for (ValueEntity entity1 : planValues) {
            sumMj += entity1.value;
        }
        //根据面积排序
        Collections.sort(planValues, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity o1, ValueEntity o2) {

                // Desc puts the larger value first; Asc and None put the smaller first.
                return entity.mjSortType == SortType.Desc ?
                        o1.value > o2.value ? -1 : o1.value < o2.value ? 1 : 0
                        : o1.value > o2.value ? 1 : o1.value < o2.value ? -1 : 0;
            }
        });
        //显示结果
        CloudServiceDetailPlanFarmAnalyzeAdapter adapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(planValues);
        holder.contentList.setAdapter(adapter);

        if(entity!=null&&entity.cloudQueryItem!=null&&entity.cloudQueryItem.getTableContentApp()!=null
                &&entity.cloudQueryItem.getTableContentApp().getVectorTable()!=null&&entity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()){
            holder.totalLayout.setVisibility(View.VISIBLE);
        }else{
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新审批备案分析 显示
     *
     * @param entity
     * @param holder
     */
    private void refreshSpbaView(CloudAnalyseEntity entity, CloudDetailTableHolder holder) {

        // Two columns, approval time and area. Filler rows describe the part of the query area
        // that the fetched approvals do not cover.
        holder.topLeftText.setText("审批时间");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.GONE);
        holder.topRightView.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) holder.totalText.getLayoutParams());
        lp.weight = 1;
        holder.totalText.setLayoutParams(lp);
        //循环计算总面积
        double sumMj = 0;
        for (SpbaEntity entity1 : spbaEntities) {
            sumMj += entity1.approvalMj;
        }
        // Written as not-greater-than rather than equals-zero, so a sum of 0 (an empty list
        // included) and a NaN sum both add the zero-area 已备案 row.
        if (!(sumMj > 0)) {
            SpbaEntity entity1 = new SpbaEntity();
            entity1.licenseNumber = "已备案";
            entity1.approvalTime = "已备案";
            entity1.approvalMj = 0;
            spbaEntities.add(entity1);
        }
        //剩余面积格式化后为0时不显示无备案信息
        if (cloudMj - sumMj > 0 && !Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudMj - sumMj).equals("0.0")) {
            SpbaEntity entity1 = new SpbaEntity();
            entity1.licenseNumber = "无备案信息";
            entity1.approvalTime = "无备案信息";
            // Holds the area the fetched approvals do not cover. For example, cloudMj 10 with
            // approvals of 3 and 4.5 adds a 无备案信息 row of 2.5. With no approvals at all, this row
            // carries the whole 10 next to the zero-area 已备案 row.
            entity1.approvalMj = cloudMj - sumMj;
            spbaEntities.add(entity1);
        }
        //根据面积排序
        Collections.sort(spbaEntities, new Comparator<SpbaEntity>() {
            @Override
            public int compare(SpbaEntity o1, SpbaEntity o2) {

                // Desc puts the larger approval area first; Asc and None put the smaller first, so
                // filler rows sort in with the real ones.
                return entity.mjSortType == SortType.Desc ?
                        o1.approvalMj > o2.approvalMj ? -1 : o1.approvalMj < o2.approvalMj ? 1 : 0
                        : o1.approvalMj > o2.approvalMj ? 1 : o1.approvalMj < o2.approvalMj ? -1 : 0;
            }
        });

        //显示结果
        CloudServiceDetailSpbaAnalyzeAdapter adapter = new CloudServiceDetailSpbaAnalyzeAdapter(spbaEntities);
        holder.contentList.setAdapter(adapter);

        if(entity!=null&&entity.cloudQueryItem!=null&&entity.cloudQueryItem.getTableContentApp()!=null
                &&entity.cloudQueryItem.getTableContentApp().getVectorTable()!=null&&entity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()){
            holder.totalLayout.setVisibility(View.VISIBLE);
        }else{
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point for drawing or redrawing a page from its analysis entry. Each branch below calls
     * one of five methods: ownership, approval, prime farmland and land grade have their own
     * views, and every other name goes to refreshCommonTypeView, as does the final else.
     */
    private void refreshView(CloudAnalyseEntity entity, CloudDetailTableHolder holder) {

        // Only the four-field generic header shows the third column. It is hidden first so that a
        // page drawn again after a refresh starts without it.
        holder.topThirdText.setVisibility(View.GONE);
        holder.dividerThird.setVisibility(View.GONE);

        // Branch order matters where matching is by substring; for example, the approval branch
        // matches any name that contains its key.
        if (entity.analyseName.equals("地类分析")) {
            refreshCommonTypeView(entity, holder);
        } else if (entity.analyseName.equals("权属分析")) {
            //刷新权属显示
            refreshOwnershipView(entity, holder);
        }else if (entity.analyseName.equals("规划分析")) {
            refreshCommonTypeView(entity, holder);
        }else if (entity.analyseName.contains("审批备案分析")) {
            refreshSpbaView(entity, holder);
        }else if (entity.analyseName.equals("基本农田分析")) {
            refreshPrimeFarmView(entity, holder);
        }else if (entity.analyseName.equals("自然保护区分析")) {
            refreshCommonTypeView(entity, holder);
        }else if (entity.analyseName.equals("耕地等别分析")) {
            refreshLandGradeView(entity, holder);
        }else if (entity.analyseName.contains("地灾隐患分析")) {
            refreshCommonTypeView(entity, holder);
        }else if (entity.analyseName.contains("地灾风险等级分析")) {
            refreshCommonTypeView(entity, holder);
        }else if (entity.analyseName.contains("生态红线分析")) {
            refreshCommonTypeView(entity, holder);
        }else if (entity.analyseName.contains("国家自然保护区分析")) {
            refreshCommonTypeView(entity, holder);
        }else if (entity.analyseName.contains("国情自然保护区分析")) {
            refreshCommonTypeView(entity, holder);
        }else if (entity.analyseName.contains("国家风景区分析")) {
            refreshCommonTypeView(entity, holder);
        }else if (entity.analyseName.contains("国家公园分析")) {
            refreshCommonTypeView(entity, holder);
        }else if (entity.analyseName.contains("建设用地供应")) {
            refreshCommonTypeView(entity, holder);
        }else if (entity.analyseName.contains("建设用地批准")) {
            refreshCommonTypeView(entity, holder);
        }else if (entity.analyseName.contains("土地储备分析")) {
            refreshCommonTypeView(entity, holder);
        }else if (entity.analyseName.contains("自然保护地(地方报备)分析")) {
            // Reserve variants with their own names get no dedicated list and go through the
            // generic renderer, like the else branch.
            refreshCommonTypeView(entity, holder);
        }else if (entity.analyseName.contains("自然保护地_水(涉密)分析")) {
            refreshCommonTypeView(entity, holder);
        }else{
            //默认 处理各种各样的分析数据
            refreshCommonTypeView(entity, holder);
        }
    }

    /**
     * Removes the view that instantiateItem returned as this page's key.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null entry list gives an empty pager instead of failing.
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The context is taken from the first container the pager supplies. Until then mContext is
        // null, including during the fetch run by the constructors.
        if (mContext == null) mContext = container.getContext();
        // Inflated without a parent, so the page root gets its layout parameters only when addView
        // below attaches it.
        View v = LayoutInflater.from(mContext).inflate(R.layout.cloud_service_comon_detail_table, null);

        final CloudDetailTableHolder holder = new CloudDetailTableHolder(v);
        // The per-page setup here runs before refreshView, so the refresh methods can overwrite
        // the defaults, as the hazard count view does with areasText.
        holder.resultText.setText(CloudUtil.getShowAnalyseResultStr(analyseTypes.get(position).analyseName, cloudNodeList));
        holder.topRightIcon.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));
        // Default total: the whole query area formatted for display. It stays unless the refresh
        // writes its own sum.
        holder.areasText.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudMj));

        refreshView(analyseTypes.get(position), holder);

        //设置 点击面积 排序
        holder.topRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured by the listener, so the click always acts on the entry this
                // page was built for. The new order is stored on the entry before the icon and the
                // table are redrawn.
                analyseTypes.get(position).mjSortType = changeMjSortType(analyseTypes.get(position).mjSortType);
                holder.topRightIcon.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));
                refreshView(analyseTypes.get(position), holder);
            }
        });

        // The view must be added to the container before it is returned, since the pager matches
        // pages through isViewFromObject.
        container.addView(v);
        return v;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // Identity check against the view returned by instantiateItem.
        return v == o;
    }

    /**
     * Replaces the query state and fetches details for the new entries into the existing lists,
     * then tells the pager the data changed so it reads getCount again.
     */
    public void updateData(List<CloudAnalyseEntity> newAnalysType,String newCloudId, double newMj) {
        this.analyseTypes = newAnalysType;
        this.cloudId = newCloudId;
        this.cloudMj = newMj;

        //获取服务详细内容
        getValueDetails(newAnalysType, newCloudId);

        notifyDataSetChanged();
    }

    /**
     * Looks up every view a table page needs, once, when the page is built. The refresh methods
     * only change text, visibility, weights and adapters on these references.
     */
    class CloudDetailTableHolder {
        private TextView resultText;

        private TextView topMidText;
        private TextView topLeftText;
        private TextView topRightText;
        private TextView topThirdText;
        private View topRightView;
        private ImageView topRightIcon;

        private View dividerFirst;
        private View dividerSecond;
        private View dividerThird;

        private final View totalLayout;
        private TextView totalText;
        private TextView areasText;

        private ListView gddbContentList;
        private ListView contentList;

        private TextView qpdjText;

        public CloudDetailTableHolder(View itemView) {
            resultText = itemView.findViewById(R.id.cloud_detail_table_result);

            // The drawn-area and calculated-area labels in this layout are hidden on every page
            // built by this adapter.
            TextView mjPaint = itemView.findViewById(R.id.cloud_detail_table_mj_draw);
            mjPaint.setVisibility(View.GONE);
            TextView mjCal = itemView.findViewById(R.id.cloud_detail_table_mj_cal);
            mjCal.setVisibility(View.GONE);

            topLeftText = itemView.findViewById(R.id.cloud_detail_table_top_left);
            topMidText = itemView.findViewById(R.id.cloud_detail_table_top_mid);
            topThirdText = itemView.findViewById(R.id.cloud_detail_table_top_third);
            topRightText = itemView.findViewById(R.id.cloud_detail_table_top_right_tv);
            topRightView = itemView.findViewById(R.id.cloud_detail_table_top_right);
            topRightIcon = itemView.findViewById(R.id.cloud_detail_table_top_right_iv);

            dividerFirst = itemView.findViewById(R.id.cloud_detail_table_top_divider_first);
            dividerSecond = itemView.findViewById(R.id.cloud_detail_table_top_divider_second);
            dividerThird = itemView.findViewById(R.id.cloud_detail_table_top_divider_third);

            totalLayout = itemView.findViewById(R.id.ll_cloud_detail_table_total);
            // Both the total row and its bottom line start visible. Each refresh method then
            // decides on the total row from the summary flag, and nothing here hides the line
            // again.
            totalLayout.setVisibility(View.VISIBLE);
            View totalbelowline = itemView.findViewById(R.id.cloud_detail_total_below_line);
            totalbelowline.setVisibility(View.VISIBLE);

            totalText = itemView.findViewById(R.id.cloud_detail_table_total);
            areasText = itemView.findViewById(R.id.cloud_detail_table_areas);


            contentList = itemView.findViewById(R.id.cloud_detail_table_content_lv);
            gddbContentList = itemView.findViewById(R.id.cloud_detail_table_content_gddb_lv);

            qpdjText = itemView.findViewById(R.id.cloud_detail_qpdj_tv);

        }
    }
}
