/*
 * Renders a ViewPager of result tables, one page per CloudAnalyseEntity, for a single cloud query
 * identified by cloudId with total area cloudMj. getValueDetails runs from the constructor and
 * from updateData, and asks CloudDbManager to fill per-analysis entity lists that the dedicated
 * renderers later sort and hand to row adapters. instantiateItem inflates a page, wraps it in
 * DetailTableHolder, and lets refreshView pick a renderer by analyseName. Ownership,
 * approval-filing, basic-farmland and land-grade names use the preloaded lists. Every other name
 * goes to refreshCommonTypeView, which queries its rows on each render from the item's
 * vector-table field definitions. Tapping the area header flips the entity's mjSortType and
 * re-renders that page in place, so renderers run repeatedly on the same views and lists.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds state shared by every page. The analyse list and cloud totals are read by instantiateItem
 * and the renderers. The typed entity lists are fields rather than per-page data, so two pages of
 * the same analysis kind would sort and extend the same list.
 */
public class ComonCloudDetailTableAdapter extends PagerAdapter {
    /**
     * One page per entry. Each entry's mjSortType is changed in place by the header click, so the
     * chosen order survives re-rendering. The reference passed in is stored as is, so the caller's
     * list sees the change too.
     */
    private List<CloudAnalyseEntity> analyseTypes;
    /**
     * Identifies the cloud query whose stored results CloudDbManager looks up, both in
     * getValueDetails and in refreshCommonTypeView.
     */
    private String cloudId;
    /**
     * Total area of the queried shape. instantiateItem shows it, formatted, as the default total,
     * and the approval-filing and basic-farmland renderers subtract row sums from it to build
     * complement rows.
     */
    private double cloudMj;
    /**
     * These lists start empty and are never reassigned, so renderers can sort and iterate them
     * even when getValueDetails loaded nothing. CloudDbManager fills them in getValueDetails, and
     * each list is emptied there when its loader returns false.
     */
    private List<LandTypeEntity> landTypeEntities = new ArrayList<>();
    private List<OwnershipEntity> ownershipEntities = new ArrayList<>();
    private List<ValueEntity> planValues = new ArrayList<>();
    /**
     * Besides the loaded rows, refreshSpbaView appends synthetic filed and unfiled rows to this
     * list, and they stay in it for later renders.
     */
    private List<SpbaEntity> spbaEntities = new ArrayList<>();
    /**
     * refreshPrimeFarmView adds derived farmland or non-farmland rows to this list when it holds
     * zero rows, or one row with a recognised name.
     */
    private List<ValueEntity> farmValues = new ArrayList<>();
    private List<ZrbhqEntity> zrbhqValues = new ArrayList<>();
    /**
     * Read twice per land-grade render: once as the table rows, and once, filtered and re-sorted
     * in a copy, for the grade label list.
     */
    private List<LandGradeEntity> landGradeValues = new ArrayList<>();
    private List<DzyhEntity> dzyhEntities = new ArrayList<>();
    private List<DzfxEntity> dzfxEntities = new ArrayList<>();
    private List<KqspEntity> kqspEntities = new ArrayList<>();
    private List<SthxEntity> sthxEntities = new ArrayList<>();
    private List<GjzrbhqEntity> gjzrbhqEntities = new ArrayList<>();
    private List<GqzrbhqEntity> gqzrbhqEntities = new ArrayList<>();
    private List<GjfjqEntity> gjfjqEntities = new ArrayList<>();
    private List<GjgyEntity> gjgyEntities = new ArrayList<>();
    private List<CqJsydgyEntity> cqJsydgyEntities = new ArrayList<>();
    private List<CqJsydpzEntity> cqJsydpzEntities = new ArrayList<>();
    private List<CqtdcbEntity> cqtdcbEntities = new ArrayList<>();
    /**
     * Passed to CloudUtil.getShowAnalyseResultStr together with the analyse name to build each
     * page's title text.
     */
    private List<CloudNode> cloudNodeList;
    /**
     * Null until the first instantiateItem call, which takes it from the pager container.
     * CloudDbManager, ToastUtil and LayoutInflater all receive this value.
     */
    private Context mContext;

    /**
     * Caches the views of one inflated page so renderers can rewrite headers, visibility and
     * adapters without repeated lookups. One holder exists per instantiated page, and that page's
     * click listener captures it.
     */
    class DetailTableHolder {
        private TextView resultText;
        private TextView topLeftText;
        private TextView topMidText;
        private TextView topThirdText;
        private TextView topRightText;
        private View topRightView;
        private ImageView sortIcon;

        /**
         * Separators between header cells. Renderers toggle them in step with the cells so a
         * hidden column does not leave a stray line.
         */
        private View dividerFirst;
        private View dividerSecond;
        private View dividerThird;
        /**
         * Label cell of the total row. Its LinearLayout weight is set to the number of columns
         * before the value column (1, 2 or 3) so it lines up under those columns.
         */
        private TextView totalText;
        /**
         * Main table rows. Each render replaces its adapter with a new one built over the current
         * list.
         */
        private ListView contentList;

        /**
         * Container of the total row. It is shown by default in the constructor, then shown or
         * hidden per render from the vector table's summary flag.
         */
        private final View totalLayout;
        //总面积
        private TextView areasText;
        //耕地等别
        private ListView gddbList;

        /**
         * Resolves every view from the inflated page. The drawn and calculated area labels are
         * looked up only to be hidden. The total row and its underline are forced visible here,
         * and renderers later decide the total row's final visibility.
         */
        public DetailTableHolder(View convertView) {
            resultText = (TextView) convertView.findViewById(R.id.cloud_detail_table_result);
            TextView mjDraw = (TextView) convertView.findViewById(R.id.cloud_detail_table_mj_draw);
            TextView mjCal = (TextView) convertView.findViewById(R.id.cloud_detail_table_mj_cal);
            mjDraw.setVisibility(View.GONE);
            mjCal.setVisibility(View.GONE);

            topLeftText = (TextView) convertView.findViewById(R.id.cloud_detail_table_top_left);
            topMidText = (TextView) convertView.findViewById(R.id.cloud_detail_table_top_mid);
            topThirdText = (TextView) convertView.findViewById(R.id.cloud_detail_table_top_third);
            topRightText = (TextView) convertView.findViewById(R.id.cloud_detail_table_top_right_tv);
            topRightView = (View) convertView.findViewById(R.id.cloud_detail_table_top_right);
            sortIcon = (ImageView) convertView.findViewById(R.id.cloud_detail_table_top_right_iv);

            dividerFirst = (View) convertView.findViewById(R.id.cloud_detail_table_top_divider_first);
            dividerSecond = (View) convertView.findViewById(R.id.cloud_detail_table_top_divider_second);
            dividerThird = (View) convertView.findViewById(R.id.cloud_detail_table_top_divider_third);
            totalLayout = convertView.findViewById(R.id.ll_cloud_detail_table_total);
            totalLayout.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.cloud_detail_total_below_line).setVisibility(View.VISIBLE);
            totalText = (TextView) convertView.findViewById(R.id.cloud_detail_table_total);

            areasText = (TextView) convertView.findViewById(R.id.cloud_detail_table_areas);

            contentList = (ListView) convertView.findViewById(R.id.cloud_detail_table_content_lv);

            gddbList = (ListView) convertView.findViewById(R.id.cloud_detail_table_content_gddb_lv);
        }
    }

    /**
     * Toggles between Desc and Asc. None is not handled by the switch and maps to None, so an
     * entry whose state is None keeps the None icon on every tap.
     */
    private SortType changeMjSortType(SortType sortType) {
        SortType sortTypeS = SortType.None;
        switch (sortType) {
            case Desc:
                sortTypeS = SortType.Asc;
                break;
            case Asc:
                sortTypeS = SortType.Desc;
                break;
        }
        return sortTypeS;
    }

    /**
     * Maps a sort state to the header icon: sort for None, drop for Desc, rise for Asc. The
     * initial assignment also covers any state the switch does not list.
     */
    private int getMjSortTypeResId(SortType sortType) {
        int resId = R.mipmap.sort;
        switch (sortType) {
            case None:
                resId = R.mipmap.sort;
                break;
            case Desc:
                resId = R.mipmap.drop;
                break;
            case Asc:
                resId = R.mipmap.rise;
                break;
        }
        return resId;
    }

    /**
     * Loads the typed result lists for each analysis. Each branch passes its field list and a
     * fresh StringBuffer to a CloudDbManager loader. A true result keeps the filled list and moves
     * on. A false result appends the buffer text to sqlBuffer and clears the list, so the renderer
     * shows no rows. Names that match no branch load nothing here.
     */
    private void getValueDetails(List<CloudAnalyseEntity> analyseTypes, String cloudId) {
        // Null or empty input leaves every list exactly as it was.
        if (analyseTypes == null || analyseTypes.size() <= 0) {
            return;
        }
        StringBuffer sqlBuffer = new StringBuffer();
        for (CloudAnalyseEntity analyseEntity : analyseTypes) {

            StringBuffer detalSql = new StringBuffer();
            // The first seven names are matched exactly and the rest with contains, and a name is
            // handled by the first branch it satisfies. For example, 国家自然保护区分析 does not equal
            // 自然保护区分析, so it falls through to its own contains branch further down.
            if (analyseEntity.analyseName.equals("地类分析")) {
                // The loader receives analyseEntity.cloudQueryItem and cloudId and writes into the
                // shared field list, which the matching renderer later reads.
                if (CloudDbManager.getInstance(mContext).getCloudLandTypeValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, landTypeEntities, detalSql)) {
                    continue;
                }
                sqlBuffer.append(detalSql).append("\n");
                // Clearing after a false result leaves this analysis with an empty table rather
                // than with whatever the list held.
                landTypeEntities.clear();
            } else if (analyseEntity.analyseName.equals("权属分析")) {
                if (CloudDbManager.getInstance(mContext).getCloudOwnerValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, ownershipEntities, detalSql)) {
                    continue;
                }
                sqlBuffer.append(detalSql).append("\n");
                ownershipEntities.clear();
            } else if (analyseEntity.analyseName.equals("基本农田分析")) {
                if (CloudDbManager.getInstance(mContext).getCloudFarmValueFromCloud(analyseEntity.cloudQueryItem, cloudId, farmValues, detalSql)) {
                    continue;
                }
                sqlBuffer.append(detalSql).append("\n");
                farmValues.clear();
            } else if (analyseEntity.analyseName.equals("规划分析")) {
                if (CloudDbManager.getInstance(mContext).getCloudPlanValueFromCloud(analyseEntity.cloudQueryItem, cloudId, planValues, detalSql)) {
                    continue;
                }
                sqlBuffer.append(detalSql).append("\n");
                planValues.clear();
            } else if (analyseEntity.analyseName.equals("审批备案分析")) {
                if (CloudDbManager.getInstance(mContext).getCloudSpbaValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, spbaEntities, detalSql)) {
                    continue;
                }
                sqlBuffer.append(detalSql).append("\n");
                spbaEntities.clear();
            } else if (analyseEntity.analyseName.equals("自然保护区分析")) {
                if (CloudDbManager.getInstance(mContext).getCloudZrbhqValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, zrbhqValues, detalSql)) {
                    continue;
                }
                sqlBuffer.append(detalSql).append("\n");
                zrbhqValues.clear();
            } else if (analyseEntity.analyseName.equals("耕地等别分析")) {
                if (CloudDbManager.getInstance(mContext).getCloudLandGradeValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, landGradeValues, detalSql)) {
                    continue;
                }
                sqlBuffer.append(detalSql).append("\n");
                landGradeValues.clear();
            } else if (analyseEntity.analyseName.contains("地灾隐患分析")) {
                if (CloudDbManager.getInstance(mContext).getCloudDzyhValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, dzyhEntities, detalSql)) {
                    continue;
                }
                sqlBuffer.append(detalSql).append("\n");
                dzyhEntities.clear();
            } else if (analyseEntity.analyseName.contains("地灾风险等级分析")) {
                if (CloudDbManager.getInstance(mContext).getCloudDzfxValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, dzfxEntities, detalSql)) {
                    continue;
                }
                sqlBuffer.append(detalSql).append("\n");
                dzfxEntities.clear();
            } else if (analyseEntity.analyseName.contains("生态红线分析")) {
                if (CloudDbManager.getInstance(mContext).getCloudSthxValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, sthxEntities, detalSql)) {
                    continue;
                }
                sqlBuffer.append(detalSql).append("\n");
                sthxEntities.clear();
            } else if (analyseEntity.analyseName.contains("国家自然保护区分析")) {
                if (CloudDbManager.getInstance(mContext).getCloudGjzrbhqValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, gjzrbhqEntities, detalSql)) {
                    continue;
                }
                sqlBuffer.append(detalSql).append("\n");
                gjzrbhqEntities.clear();
            } else if (analyseEntity.analyseName.contains("国情自然保护区分析")) {
                if (CloudDbManager.getInstance(mContext).getCloudGqzrbhqValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, gqzrbhqEntities, detalSql)) {
                    continue;
                }
                sqlBuffer.append(detalSql).append("\n");
                gqzrbhqEntities.clear();
            } else if (analyseEntity.analyseName.contains("国家风景区分析")) {
                if (CloudDbManager.getInstance(mContext).getCloudGjfjqValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, gjfjqEntities, detalSql)) {
                    continue;
                }
                sqlBuffer.append(detalSql).append("\n");
                gjfjqEntities.clear();
            } else if (analyseEntity.analyseName.contains("国家公园分析")) {
                if (CloudDbManager.getInstance(mContext).getCloudGjgyValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, gjgyEntities, detalSql)) {
                    continue;
                }
                sqlBuffer.append(detalSql).append("\n");
                gjgyEntities.clear();
            } else if (analyseEntity.analyseName.contains("建设用地供应")) {
                if (CloudDbManager.getInstance(mContext).getCloudCqJsydgyValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, cqJsydgyEntities, detalSql)) {
                    continue;
                }
                sqlBuffer.append(detalSql).append("\n");
                cqJsydgyEntities.clear();
            } else if (analyseEntity.analyseName.contains("建设用地批准")) {
                if (CloudDbManager.getInstance(mContext).getCloudCqJsydpzValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, cqJsydpzEntities, detalSql)) {
                    continue;
                }
                sqlBuffer.append(detalSql).append("\n");
                cqJsydpzEntities.clear();
            } else if (analyseEntity.analyseName.contains("土地储备分析")) {
                if (CloudDbManager.getInstance(mContext).getCloudCqtdcbValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, cqtdcbEntities, detalSql)) {
                    continue;
                }
                sqlBuffer.append(detalSql).append("\n");
                cqtdcbEntities.clear();
            }
        }
    }

    /**
     * Replaces the page list and cloud totals, reloads the typed lists and tells the pager the
     * count may have changed. PagerAdapter's default getItemPosition returns POSITION_UNCHANGED,
     * so pages already instantiated keep their current views until they are destroyed and
     * recreated.
     */
    public void updateData(List<CloudAnalyseEntity> analyseTypes, String cloudId, double mj) {
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudId;
        cloudMj = mj;
        getValueDetails(analyseTypes, cloudId);
        notifyDataSetChanged();
    }

    /**
     * Stores the inputs by reference and loads the typed lists straight away, so they are filled
     * before the pager asks for its first page.
     */
    public ComonCloudDetailTableAdapter(List<CloudAnalyseEntity> analyseTypes, String cloudId, double cloudMj, List<CloudNode> cloudNodeList) {
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudId;
        this.cloudMj = cloudMj;
        this.cloudNodeList = cloudNodeList;
        getValueDetails(analyseTypes, cloudId);
    }

    /**
     * Builds a table whose columns come from the item's vector-table field definitions rather than
     * fixed labels. The last field is treated as the value column for sorting and totals, and the
     * earlier fields become leading header cells. Rows are fetched again from CloudDbManager on
     * every call, so a sort tap re-queries rather than re-sorting a cached list.
     */
    private void refreshCommonTypeView(final CloudAnalyseEntity analyseEntity, final DetailTableHolder holder) {
        CloudQueryItem.TableContentBean tableContentApp = analyseEntity.cloudQueryItem.getTableContentApp();
        // Without table content or a vector table, the page keeps whatever headers and adapter it
        // already had.
        if (tableContentApp == null) {
            return;
        }
        if(tableContentApp.getVectorTable() == null)
            return;
        final List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = tableContentApp.getVectorTable().getFields();
        // Only 2, 3 or 4 fields lay out headers. Any other count leaves the header cells and
        // total-row weight as they were, and the sort below then keeps the query order.
        final int fieldCount = fields.size();
        // Two fields: the first goes in the middle cell and the second above the value column.
        // Total label weight 1 covers the single leading column.
        if (fieldCount == 2) {
            holder.topLeftText.setVisibility(View.GONE);
            holder.topMidText.setVisibility(View.VISIBLE);
            holder.topRightView.setVisibility(View.VISIBLE);

            holder.dividerFirst.setVisibility(View.GONE);
            holder.dividerSecond.setVisibility(View.VISIBLE);
            holder.topMidText.setText(fields.get(0).getDisplay());
            holder.topRightText.setText(fields.get(1).getDisplay());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
            params.weight = 1f;
            holder.totalText.setLayoutParams(params);
        } else if (fieldCount == 3) {
            holder.topLeftText.setVisibility(View.VISIBLE);
            holder.topMidText.setVisibility(View.VISIBLE);
            holder.topRightView.setVisibility(View.VISIBLE);

            holder.dividerFirst.setVisibility(View.VISIBLE);
            holder.dividerSecond.setVisibility(View.VISIBLE);

            holder.topLeftText.setText(fields.get(0).getDisplay());
            holder.topMidText.setText(fields.get(1).getDisplay());
            holder.topRightText.setText(fields.get(2).getDisplay());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
            params.weight = 2f;
            holder.totalText.setLayoutParams(params);
        } else if (fieldCount == 4) {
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
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
            params.weight = 3f;
            holder.totalText.setLayoutParams(params);
        }

        // Common tables never use the grade label list.
        holder.gddbList.setVisibility(View.GONE);

        List<CommonValue> valueList = new ArrayList<>();
        StringBuffer buffer = new StringBuffer();
        // On failure, the loader's message in buffer is toasted and the table is shown empty
        // rather than with partial rows.
        if (!CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(cloudId, valueList, analyseEntity.cloudQueryItem, buffer)) {
            valueList.clear();
            ToastUtil.showMsg(mContext, buffer.toString());
        }
        // The value column is parsed as a double. Asc gives ascending order; Desc and None both
        // give descending order here. A value that does not parse counts as 0.
        Collections.sort(valueList, new Comparator<CommonValue>() {
            @Override
            public int compare(final CommonValue f1, final CommonValue f2) {
                String value1;
                String value2;
                // Picks each row's last-column value to match the field count resolved above. For
                // an unsupported count, every pair compares equal and the stable Collections.sort
                // keeps the query order.
                switch (fieldCount) {
                    case 2:
                        value1 = f1.getFieldValue2().getValue();
                        value2 = f2.getFieldValue2().getValue();
                        break;
                    case 3:
                        value1 = f1.getFieldValue3().getValue();
                        value2 = f2.getFieldValue3().getValue();
                        break;
                    case 4:
                        value1 = f1.getFieldValue4().getValue();
                        value2 = f2.getFieldValue4().getValue();
                        break;
                    default:
                        return 0;
                }
                double d1 = StringUtil.getDouble(value1, 0);
                double d2 = StringUtil.getDouble(value2, 0);
                if (analyseEntity.mjSortType == SortType.Asc) {
                    return Double.compare(d1, d2);
                } else {
                    return Double.compare(d2, d1);
                }
            }
        });

        // The vector table's isSummery flag decides whether the total row is shown at all.
        if(tableContentApp.getVectorTable().isSummery()){
            holder.totalLayout.setVisibility(View.VISIBLE);

            // The loop can only set calAreas at its last index, so this is true exactly when the
            // final field's type string is int.
            boolean calAreas = false;
            for (int i = 0; i < fields.size(); i++) {
                if ( i == fieldCount - 1 && fields.get(i).getType().equals("int")) {
                    calAreas = true;
                    break;
                }
            }

            // 末列为整数时求和
            if (calAreas) {
                // Sums the last column as whole numbers; for example, values 3, 5 and 12 give 20.
                // Each value goes through Integer.parseInt, so a blank or decimal string throws
                // NumberFormatException out of this render.
                long areasTemp = 0;
                for (CommonValue value : valueList) {
                    CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean bean = null;
                    if (fieldCount == 2) {
                        bean = value.getFieldValue2();
                    } else if (fieldCount == 3) {
                        bean = value.getFieldValue3();
                    } else if (fieldCount == 4) {
                        bean = value.getFieldValue4();
                    } else {
                        continue;
                    }
                    areasTemp += (long) (Integer.parseInt(bean.getValue()));
                }
                // Overwrites the formatted cloudMj that instantiateItem put here. When calAreas is
                // false, that cloud area stays as the total.
                holder.areasText.setText(areasTemp + "");
            }
        }else {
            holder.totalLayout.setVisibility(View.GONE);
        }

        // A new adapter over this call's freshly sorted list replaces the previous one on every
        // render.
        BaseAdapter adapter = new CloudServiceDetailCommonAnalyzeAdapter(valueList);
        holder.contentList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * Fixed two-column layout (land class name, area in mu) over landTypeEntities. Rows are sorted
     * by mj in descending order only for Desc; Asc and None both sort ascending. This differs from
     * refreshCommonTypeView, where None sorts descending. The other fixed-column renderers below
     * follow the same Desc-versus-other rule.
     */
    private void refreshLandTypeView(final CloudAnalyseEntity analyseEntity, final DetailTableHolder holder) {
        holder.topMidText.setText("地类名称");
        holder.topRightText.setText("面积(亩)");

        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbList.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        params.weight = 1f;
        holder.totalText.setLayoutParams(params);

        // 排序
        Collections.sort(landTypeEntities, new Comparator<LandTypeEntity>() {
            @Override
            public int compare(LandTypeEntity o1, LandTypeEntity o2) {
                return analyseEntity.mjSortType == SortType.Desc ? (o1.mj > o2.mj ? -1 : (o1.mj < o2.mj ? 1 : 0)) : (o1.mj > o2.mj ? 1 : (o1.mj < o2.mj ? -1 : 0));
            }
        });

        double areasTemp = 0;
        for (LandTypeEntity landTypeEntity : landTypeEntities) {
            areasTemp += landTypeEntity.mj;
        }
        CloudServiceDetailLandAnalyzeAdapter adapter = new CloudServiceDetailLandAnalyzeAdapter(landTypeEntities);
        holder.contentList.setAdapter(adapter);
        // The total row is shown only when the whole chain down to the vector table exists and its
        // summary flag is set; any null link hides it.
        if (analyseEntity == null || analyseEntity.cloudQueryItem == null || analyseEntity.cloudQueryItem.getTableContentApp() == null || analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() == null || !analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.GONE);
        } else {
            holder.totalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two-column table of owning unit and area over ownershipEntities as loaded by
     * getValueDetails. The label sits in the left cell with the middle cell hidden, unlike the
     * land-type layout, which uses the middle cell. Ordering by mj follows the Desc-versus-other
     * rule.
     */
    private void refreshOwnershipView(final CloudAnalyseEntity analyseEntity, final DetailTableHolder holder) {
        holder.topLeftText.setText("权属单位");
        holder.topRightText.setText("面积(亩)");

        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.GONE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbList.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        params.weight = 1f;
        holder.totalText.setLayoutParams(params);
        // 排序
        Collections.sort(ownershipEntities, new Comparator<OwnershipEntity>() {
            @Override
            public int compare(OwnershipEntity o1, OwnershipEntity o2) {
                return analyseEntity.mjSortType == SortType.Desc ? (o1.mj > o2.mj ? -1 : (o1.mj < o2.mj ? 1 : 0)) : (o1.mj > o2.mj ? 1 : (o1.mj < o2.mj ? -1 : 0));
            }
        });
        double areasTemp = 0;
        for (OwnershipEntity landTypeEntity : ownershipEntities) {
            areasTemp += landTypeEntity.mj;
        }

        // The list is handed to the row adapter after sorting, so the adapter receives the already
        // ordered rows.
        CloudServiceDetailOwnerAnalyzeAdapter2 adapter = new CloudServiceDetailOwnerAnalyzeAdapter2(ownershipEntities);
        holder.contentList.setAdapter(adapter);
        if (analyseEntity == null || analyseEntity.cloudQueryItem == null || analyseEntity.cloudQueryItem.getTableContentApp() == null || analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() == null || !analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.GONE);
        } else {
            holder.totalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two-column type and area table over planValues, ordered by value with the Desc-versus-other
     * rule.
     */
    private void refreshPlanView(final CloudAnalyseEntity analyseEntity, final DetailTableHolder holder) {
        holder.topMidText.setText("类型");
        holder.topRightText.setText("面积(亩)");
        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);
        holder.gddbList.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        params.weight = 1f;
        holder.totalText.setLayoutParams(params);

        double areasTemp = 0;
        for (ValueEntity valueEntity : planValues) {
            areasTemp += valueEntity.value;
        }
        // 排序
        Collections.sort(planValues, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity o1, ValueEntity o2) {
                return analyseEntity.mjSortType == SortType.Desc ? (o1.value > o2.value ? -1 : (o1.value < o2.value ? 1 : 0)) : (o1.value > o2.value ? 1 : (o1.value < o2.value ? -1 : 0));
            }
        });
        CloudServiceDetailPlanFarmAnalyzeAdapter adapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(planValues);
        holder.contentList.setAdapter(adapter);

        if (analyseEntity == null || analyseEntity.cloudQueryItem == null || analyseEntity.cloudQueryItem.getTableContentApp() == null || analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() == null || !analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.GONE);
        } else {
            holder.totalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Approval-time and area table over spbaEntities, padded so the rows account for the whole
     * cloud area. Synthetic rows are added to the field list itself, so they persist into later
     * renders of the page.
     */
    private void refreshSpbaView(final CloudAnalyseEntity analyseEntity, final DetailTableHolder holder) {
        holder.topLeftText.setText("审批时间");
        holder.topRightText.setText("面积(亩)");

        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.GONE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbList.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        params.weight = 1f;
        holder.totalText.setLayoutParams(params);

        double areasTemp = 0;
        for (SpbaEntity spbaEntity : spbaEntities) {
            areasTemp += spbaEntity.approvalMj;
        }

        // The negated test also catches a zero sum from an empty list, adding a zero-area 已备案 row.
        // After this step the table always has at least one row.
        if (!(areasTemp > 0)) {
            SpbaEntity yetBa = new SpbaEntity();
            yetBa.licenseNumber = "已备案";
            yetBa.approvalTime = "已备案";
            yetBa.approvalMj = 0;
            spbaEntities.add(yetBa);
        }
        // The remainder is shown as a 无备案信息 row only when it is positive and does not format to
        // 0.0. Example: cloudMj 10.0 with rows 3.0 and 4.5 adds a 2.5 row. On the next render the
        // rows sum to 10.0, the remainder is 0 and nothing is added again. With a positive
        // cloudMj, an empty list gains a 0 已备案 row and a full-area 无备案信息 row, likewise only once.
        if (cloudMj - areasTemp > 0 && !Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudMj - areasTemp).equals("0.0")) {
            SpbaEntity unKnownBa = new SpbaEntity();
            unKnownBa.licenseNumber = "无备案信息";
            unKnownBa.approvalTime = "无备案信息";
            unKnownBa.approvalMj = cloudMj - areasTemp;
            spbaEntities.add(unKnownBa);
        }

        // 排序
        Collections.sort(spbaEntities, new Comparator<SpbaEntity>() {
            @Override
            public int compare(SpbaEntity o1, SpbaEntity o2) {
                // Synthetic rows take part in the ordering, so the 无备案信息 remainder row can land
                // anywhere in the table.
                return analyseEntity.mjSortType == SortType.Desc ? (o1.approvalMj > o2.approvalMj ? -1 : (o1.approvalMj < o2.approvalMj ? 1 : 0)) : (o1.approvalMj > o2.approvalMj ? 1 : (o1.approvalMj < o2.approvalMj ? -1 : 0));
            }
        });
        CloudServiceDetailSpbaAnalyzeAdapter adapter = new CloudServiceDetailSpbaAnalyzeAdapter(spbaEntities);
        holder.contentList.setAdapter(adapter);

        if (analyseEntity == null || analyseEntity.cloudQueryItem == null || analyseEntity.cloudQueryItem.getTableContentApp() == null || analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() == null || !analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.GONE);
        } else {
            holder.totalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Three-column type, name and area table over zrbhqValues, ordered by value with the
     * Desc-versus-other rule. Weight 2 aligns the total label under the two text columns.
     */
    private void refreshZrbhqView(final CloudAnalyseEntity analyseEntity, final DetailTableHolder holder) {
        holder.topLeftText.setText("类型");
        holder.topMidText.setText("名称");
        holder.topRightText.setText("面积(亩)");

        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.dividerFirst.setVisibility(View.VISIBLE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbList.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        params.weight = 2f;
        holder.totalText.setLayoutParams(params);


        double areasTemp = 0;
        for (ZrbhqEntity value : zrbhqValues) {
            areasTemp += value.value;
        }
        // 排序
        Collections.sort(zrbhqValues, new Comparator<ZrbhqEntity>() {
            @Override
            public int compare(ZrbhqEntity o1, ZrbhqEntity o2) {
                return analyseEntity.mjSortType == SortType.Desc ? (o1.value > o2.value ? -1 : (o1.value < o2.value ? 1 : 0)) : (o1.value > o2.value ? 1 : (o1.value < o2.value ? -1 : 0));
            }
        });

        CloudServiceDetailZrbhqAnalyzeAdapter adapter = new CloudServiceDetailZrbhqAnalyzeAdapter(zrbhqValues);
        holder.contentList.setAdapter(adapter);
        if (analyseEntity == null || analyseEntity.cloudQueryItem == null || analyseEntity.cloudQueryItem.getTableContentApp() == null || analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() == null || !analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.GONE);
        } else {
            holder.totalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two-category farmland versus non-farmland table. When only one category came back, the other
     * is derived from cloudMj. When none came back, the whole cloud is treated as non-farmland.
     */
    private void refreshPrimeFarmView(final CloudAnalyseEntity analyseEntity, final DetailTableHolder holder) {
        holder.topMidText.setText("类型");
        holder.topRightText.setText("面积(亩)");

        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbList.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        params.weight = 1f;
        holder.totalText.setLayoutParams(params);


        // Sum of the loaded rows before any derived row is added. The complement below is cloudMj
        // minus this sum.
        double totalTemp = 0;
        for (ValueEntity value : farmValues) {
            totalTemp += value.value;
        }
        //补充两项数据
        if (farmValues.size() == 1) {
            // The added row is the category not named by the single row. Example: cloudMj 12 with
            // a 基本农田 row of 5 and persent 0.4 adds 非基本农田 with 7 and persent 0.6. A single row with
            // any other name gets no partner.
            switch (farmValues.get(0).name) {
                case "基本农田":
                    ValueEntity jbntEntity = new ValueEntity();
                    jbntEntity.name = "非基本农田";
                    jbntEntity.isSel = false;
                    jbntEntity.value = cloudMj - totalTemp;
                    jbntEntity.persent = 1 - farmValues.get(0).persent;
                    // A negative difference means the loaded area exceeds cloudMj. The derived row
                    // is then set to 0 area and 0 share instead of a negative value.
                    if (jbntEntity.value < 0) {
                        jbntEntity.value = 0;
                        jbntEntity.persent = 0;
                    }
                    farmValues.add(jbntEntity);
                    break;
                case "非基本农田":
                    ValueEntity jbntEntity2 = new ValueEntity();
                    jbntEntity2.name = "基本农田";
                    jbntEntity2.isSel = false;
                    jbntEntity2.value = cloudMj - totalTemp;
                    jbntEntity2.persent = 1 - farmValues.get(0).persent;
                    if (jbntEntity2.value < 0) {
                        jbntEntity2.value = 0;
                        jbntEntity2.persent = 0;
                    }
                    farmValues.add(jbntEntity2);
                    break;
            }
        }else if(farmValues.size() == 0){
            ValueEntity nojbntEntity = new ValueEntity();
            nojbntEntity.name = "非基本农田";
            nojbntEntity.isSel = false;
            nojbntEntity.value = cloudMj;
            nojbntEntity.persent = 1;
            farmValues.add(nojbntEntity);

            ValueEntity jbntEntity = new ValueEntity();
            jbntEntity.name = "基本农田";
            jbntEntity.isSel = false;
            jbntEntity.value = 0;
            jbntEntity.persent = 0;
            farmValues.add(jbntEntity);
        }
        // 排序
        Collections.sort(farmValues, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity o1, ValueEntity o2) {
                return analyseEntity.mjSortType == SortType.Desc ? (o1.value > o2.value ? -1 : (o1.value < o2.value ? 1 : 0)) : (o1.value > o2.value ? 1 : (o1.value < o2.value ? -1 : 0));
            }
        });

        CloudServiceDetailPlanFarmAnalyzeAdapter adapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(farmValues);
        holder.contentList.setAdapter(adapter);
        if (analyseEntity == null || analyseEntity.cloudQueryItem == null || analyseEntity.cloudQueryItem.getTableContentApp() == null || analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() == null || !analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery())    {
            holder.totalLayout.setVisibility(View.GONE);
        } else {
            holder.totalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the grade label list from land-grade rows other than 非耕地, ordered by grade number
     * ascending, and hides the list when no such rows remain. It works on its own copy, so the
     * main table's order is untouched.
     */
    private void refreshLandGradeLabel(final List<LandGradeEntity> analyseEntity, final DetailTableHolder holder) {
        List<LandGradeEntity> cutData = new ArrayList<>();
        for (LandGradeEntity entity : analyseEntity) {
            if (!entity.landGrade.equals("非耕地")) {
                cutData.add(entity);
            }
        }
        if (CollectionUtil.isEmpty(cutData)) {
            holder.gddbList.setVisibility(View.GONE);
        } else {
            holder.gddbList.setVisibility(View.VISIBLE);

            Collections.sort(cutData, new Comparator<LandGradeEntity>() {
                @Override
                public int compare(LandGradeEntity o1, LandGradeEntity o2) {
                    // The grade number is the text before the first 等, read with StringUtil.getInt
                    // and a fallback of 0; a label without 等 ranks as 0. Numeric comparison puts
                    // 2等 before 11等, which a plain string sort would reverse.
                    String grade1 = StringUtil.getString(o1.landGrade, "");
                    int grade1i = 0;
                    if (!TextUtils.isEmpty(grade1)) {
                        int index = grade1.indexOf("等");
                        if (index >= 0) {
                            grade1i = StringUtil.getInt(grade1.substring(0, index), 0);
                        }
                    }
                    String grade2 = StringUtil.getString(o2.landGrade, "");
                    int grade2i = 0;
                    if (!TextUtils.isEmpty(grade2)) {
                        int index = grade2.indexOf("等");
                        if (index >= 0) {
                            grade2i = StringUtil.getInt(grade2.substring(0, index), 0);
                        }
                    }
                    // Negative when o1 has the lower grade number, so lower grades come first.
                    return grade1i - grade2i;
                }
            });
            CloudServiceDetailLandGradeLabelAdapter adapter = new CloudServiceDetailLandGradeLabelAdapter(cutData);
            holder.gddbList.setAdapter(adapter);
        }
    }

    /**
     * Grade and area table over landGradeValues, ordered by value with the Desc-versus-other rule,
     * plus the grade label list. It does not reset gddbList itself; refreshLandGradeLabel decides
     * that list's visibility.
     */
    private void refreshLandGradeView(final CloudAnalyseEntity analyseEntity, final DetailTableHolder holder) {
        holder.topLeftText.setText("耕地等别");
        holder.topRightText.setText("面积(亩)");

        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.GONE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        params.weight = 1f;
        holder.totalText.setLayoutParams(params);


        double areasTemp = 0;
        for (LandGradeEntity value : landGradeValues) {
            areasTemp += value.value;
        }
        // 排序
        Collections.sort(landGradeValues, new Comparator<LandGradeEntity>() {
            @Override
            public int compare(LandGradeEntity o1, LandGradeEntity o2) {
                return analyseEntity.mjSortType == SortType.Desc ? (o1.value > o2.value ? -1 : (o1.value < o2.value ? 1 : 0)) : (o1.value > o2.value ? 1 : (o1.value < o2.value ? -1 : 0));
            }
        });

        CloudServiceDetailLandGradeAnalyzeAdapter adapter = new CloudServiceDetailLandGradeAnalyzeAdapter(landGradeValues);
        holder.contentList.setAdapter(adapter);

        // Runs after the table sort, but the label method copies the rows before its own sort, so
        // the two lists can show different orders.
        refreshLandGradeLabel(landGradeValues, holder);

        if (analyseEntity == null || analyseEntity.cloudQueryItem == null || analyseEntity.cloudQueryItem.getTableContentApp() == null || analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() == null || !analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.GONE);
        } else {
            holder.totalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two-column hazard-risk zoning and area table over dzfxEntities, ordered by mj with the
     * Desc-versus-other rule.
     */
    private void refreshdzfxView(final CloudAnalyseEntity analyseEntity, final DetailTableHolder holder) {
        holder.topMidText.setText("地灾等级分区");
        holder.topRightText.setText("面积(亩)");

        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbList.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        params.weight = 1f;
        holder.totalText.setLayoutParams(params);

        // 排序
        Collections.sort(dzfxEntities, new Comparator<DzfxEntity>() {
            @Override
            public int compare(DzfxEntity o1, DzfxEntity o2) {
                return analyseEntity.mjSortType == SortType.Desc ? (o1.mj > o2.mj ? -1 : (o1.mj < o2.mj ? 1 : 0)) : (o1.mj > o2.mj ? 1 : (o1.mj < o2.mj ? -1 : 0));
            }
        });
        for (DzfxEntity landTypeEntity : dzfxEntities) {
        }

        CloudServiceDetailDzfxAdapter adapter = new CloudServiceDetailDzfxAdapter(dzfxEntities);
        holder.contentList.setAdapter(adapter);
        if (analyseEntity == null || analyseEntity.cloudQueryItem == null || analyseEntity.cloudQueryItem.getTableContentApp() == null || analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() == null || !analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.GONE);
        } else {
            holder.totalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Three-column name, hazard type and count table over dzyhEntities, ordered by count rather
     * than area.
     */
    private void refreshDzyhView(final CloudAnalyseEntity analyseEntity, final DetailTableHolder holder) {
        holder.topLeftText.setText("名称");
        holder.topMidText.setText("灾害类型");
        holder.topRightText.setText("个数");

        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.dividerFirst.setVisibility(View.VISIBLE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbList.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        params.weight = 2f;
        holder.totalText.setLayoutParams(params);

        // 排序
        Collections.sort(dzyhEntities, new Comparator<DzyhEntity>() {
            @Override
            public int compare(DzyhEntity o1, DzyhEntity o2) {
                return analyseEntity.mjSortType == SortType.Desc ? (o1.count > o2.count ? -1 : (o1.count < o2.count ? 1 : 0)) : (o1.count > o2.count ? 1 : (o1.count < o2.count ? -1 : 0));
            }
        });

        // The total is the number of hazard points; for example, counts 2 and 3 show 5. It
        // replaces the cloud area that instantiateItem put in areasText.
        int areasTemp = 0;
        for (DzyhEntity landTypeEntity : dzyhEntities) {
            areasTemp += landTypeEntity.count;
        }
        holder.areasText.setText(String.valueOf(areasTemp));
        CloudServiceDetailDzyhAdapter adapter = new CloudServiceDetailDzyhAdapter(dzyhEntities);
        holder.contentList.setAdapter(adapter);
        if (analyseEntity == null || analyseEntity.cloudQueryItem == null || analyseEntity.cloudQueryItem.getTableContentApp() == null || analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() == null || !analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.GONE);
        } else {
            holder.totalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Three-column red-line name, type and area table over sthxEntities, ordered by mj. Weight 2
     * spans the two text columns.
     */
    private void refreshSthxView(final CloudAnalyseEntity analyseEntity, final DetailTableHolder holder) {
        holder.topLeftText.setText("红线命名");
        holder.topMidText.setText("红线类型");
        holder.topRightText.setText("面积(亩)");

        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.dividerFirst.setVisibility(View.VISIBLE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbList.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        params.weight = 2f;
        holder.totalText.setLayoutParams(params);

        // 排序
        Collections.sort(sthxEntities, new Comparator<SthxEntity>() {
            @Override
            public int compare(SthxEntity o1, SthxEntity o2) {
                return analyseEntity.mjSortType == SortType.Desc ? (o1.mj > o2.mj ? -1 : (o1.mj < o2.mj ? 1 : 0)) : (o1.mj > o2.mj ? 1 : (o1.mj < o2.mj ? -1 : 0));
            }
        });
        for (SthxEntity landTypeEntity : sthxEntities) {
        }

        CloudServiceDetailSthxAdapter adapter = new CloudServiceDetailSthxAdapter(sthxEntities);
        holder.contentList.setAdapter(adapter);
        if (analyseEntity == null || analyseEntity.cloudQueryItem == null || analyseEntity.cloudQueryItem.getTableContentApp() == null || analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() == null || !analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.GONE);
        } else {
            holder.totalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Three-column reserve name, type and area table over gjzrbhqEntities. Its column order
     * differs from refreshGqzrbhqView, which puts type before name.
     */
    private void refreshGjzrbhqView(final CloudAnalyseEntity analyseEntity, final DetailTableHolder holder) {
        holder.topLeftText.setText("保护区名称");
        holder.topMidText.setText("类型");
        holder.topRightText.setText("面积(亩)");

        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.dividerFirst.setVisibility(View.VISIBLE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbList.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        params.weight = 2f;
        holder.totalText.setLayoutParams(params);

        // 排序
        Collections.sort(gjzrbhqEntities, new Comparator<GjzrbhqEntity>() {
            @Override
            public int compare(GjzrbhqEntity o1, GjzrbhqEntity o2) {
                return analyseEntity.mjSortType == SortType.Desc ? (o1.mj > o2.mj ? -1 : (o1.mj < o2.mj ? 1 : 0)) : (o1.mj > o2.mj ? 1 : (o1.mj < o2.mj ? -1 : 0));
            }
        });
        for (GjzrbhqEntity landTypeEntity : gjzrbhqEntities) {
        }

        CloudServiceDetailGjzrbhqAdapter adapter = new CloudServiceDetailGjzrbhqAdapter(gjzrbhqEntities);
        holder.contentList.setAdapter(adapter);
        if (analyseEntity == null || analyseEntity.cloudQueryItem == null || analyseEntity.cloudQueryItem.getTableContentApp() == null || analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() == null || !analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.GONE);
        } else {
            holder.totalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Three-column type, name and area table over gqzrbhqEntities, ordered by mj with the
     * Desc-versus-other rule.
     */
    private void refreshGqzrbhqView(final CloudAnalyseEntity analyseEntity, final DetailTableHolder holder) {
        holder.topLeftText.setText("类型");
        holder.topMidText.setText("名称");
        holder.topRightText.setText("面积(亩)");

        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.dividerFirst.setVisibility(View.VISIBLE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbList.setVisibility(View.GONE);

        // Hidden up front, but the summary check at the end of the method sets the final
        // visibility.
        holder.totalLayout.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        params.weight = 2f;
        holder.totalText.setLayoutParams(params);

        // 排序
        Collections.sort(gqzrbhqEntities, new Comparator<GqzrbhqEntity>() {
            @Override
            public int compare(GqzrbhqEntity o1, GqzrbhqEntity o2) {
                return analyseEntity.mjSortType == SortType.Desc ? (o1.mj > o2.mj ? -1 : (o1.mj < o2.mj ? 1 : 0)) : (o1.mj > o2.mj ? 1 : (o1.mj < o2.mj ? -1 : 0));
            }
        });
        for (GqzrbhqEntity landTypeEntity : gqzrbhqEntities) {
        }

        CloudServiceDetailGqzrbhqAdapter adapter = new CloudServiceDetailGqzrbhqAdapter(gqzrbhqEntities);
        holder.contentList.setAdapter(adapter);
        if (analyseEntity == null || analyseEntity.cloudQueryItem == null || analyseEntity.cloudQueryItem.getTableContentApp() == null || analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() == null || !analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.GONE);
        } else {
            holder.totalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two-column scenic-area name and area table over gjfjqEntities, ordered by mj.
     */
    private void refreshGjfjqView(final CloudAnalyseEntity analyseEntity, final DetailTableHolder holder) {
        holder.topMidText.setText("景区名称");
        holder.topRightText.setText("面积(亩)");

        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbList.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        params.weight = 1f;
        holder.totalText.setLayoutParams(params);

        // 排序
        Collections.sort(gjfjqEntities, new Comparator<GjfjqEntity>() {
            @Override
            public int compare(GjfjqEntity o1, GjfjqEntity o2) {
                return analyseEntity.mjSortType == SortType.Desc ? (o1.mj > o2.mj ? -1 : (o1.mj < o2.mj ? 1 : 0)) : (o1.mj > o2.mj ? 1 : (o1.mj < o2.mj ? -1 : 0));
            }
        });
        for (GjfjqEntity landTypeEntity : gjfjqEntities) {
        }

        CloudServiceDetailGjfjqAdapter adapter = new CloudServiceDetailGjfjqAdapter(gjfjqEntities);
        holder.contentList.setAdapter(adapter);
        if (analyseEntity == null || analyseEntity.cloudQueryItem == null || analyseEntity.cloudQueryItem.getTableContentApp() == null || analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() == null || !analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.GONE);
        } else {
            holder.totalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two-column park name and area table over gjgyEntities, ordered by mj.
     */
    private void refreshGjgyView(final CloudAnalyseEntity analyseEntity, final DetailTableHolder holder) {
        holder.topMidText.setText("公园名称");
        holder.topRightText.setText("面积(亩)");

        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbList.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        params.weight = 1f;
        holder.totalText.setLayoutParams(params);

        // 排序
        Collections.sort(gjgyEntities, new Comparator<GjgyEntity>() {
            @Override
            public int compare(GjgyEntity o1, GjgyEntity o2) {
                return analyseEntity.mjSortType == SortType.Desc ? (o1.mj > o2.mj ? -1 : (o1.mj < o2.mj ? 1 : 0)) : (o1.mj > o2.mj ? 1 : (o1.mj < o2.mj ? -1 : 0));
            }
        });
        for (GjgyEntity landTypeEntity : gjgyEntities) {
        }

        CloudServiceDetailGjgyAdapter adapter = new CloudServiceDetailGjgyAdapter(gjgyEntities);
        holder.contentList.setAdapter(adapter);
        if (analyseEntity == null || analyseEntity.cloudQueryItem == null || analyseEntity.cloudQueryItem.getTableContentApp() == null || analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() == null || !analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.GONE);
        } else {
            holder.totalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Routes a page to its renderer by analyseName. Only 权属分析, 审批备案分析, 基本农田分析 and 耕地等别分析 get
     * dedicated renderers; every other branch, like the final else, calls refreshCommonTypeView.
     */
    private void refreshView(final CloudAnalyseEntity analyseEntity, final DetailTableHolder holder) {
        // The third header cell and divider are reset before every render because the same holder
        // is reused on each sort tap, and only a four-field common table turns them back on.
        holder.topThirdText.setVisibility(View.GONE);
        holder.dividerThird.setVisibility(View.GONE);

        // Exact matches and contains checks are mixed, and the first satisfied branch wins. The
        // approval-filing branch uses contains, whereas getValueDetails fills spbaEntities only
        // for an exact name, so a longer name reaches refreshSpbaView with the list as it was.
        // 自然保护区分析 is an exact match, so 国家自然保护区分析 and 国情自然保护区分析 still reach their own branches.
        if (analyseEntity.analyseName.equals("地类分析")) {
            //地类分析
            refreshCommonTypeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.equals("权属分析")) {
            //权属分析
            refreshOwnershipView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.equals("规划分析")) {
            //规划分析
            refreshCommonTypeView(analyseEntity, holder);
        }  else if (analyseEntity.analyseName.contains("审批备案分析")) {
            //审批备案分析
            refreshSpbaView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.equals("基本农田分析")) {
            //基本农田
            refreshPrimeFarmView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.equals("自然保护区分析")) {
            //自然保护区
            refreshCommonTypeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.equals("耕地等别分析")) {
            //耕地等别
            refreshLandGradeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("地灾隐患分析")) {
            //地灾隐患
            refreshCommonTypeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("地灾风险等级分析")) {
            //地灾风险等级
            refreshCommonTypeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("生态红线分析")) {
            //生态红线
            refreshCommonTypeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("国家自然保护区分析")) {
            //国家自然保护区
            refreshCommonTypeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("国情自然保护区分析")) {
            //国情自然保护区
            refreshCommonTypeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("国家风景区分析")) {
            //国家风景区
            refreshCommonTypeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("国家公园分析")) {
            //国家公园
            refreshCommonTypeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("建设用地供应")) {
            //建设用地供应
            refreshCommonTypeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("建设用地批准")) {
            //建设用地批准
            refreshCommonTypeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("土地储备分析")) {
            //土地储备
            refreshCommonTypeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("自然保护地(地方报备)分析")) {
            //自然保护地(地方报备)
            refreshCommonTypeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("自然保护地_水(涉密)分析")) {
            //自然保护地_水(涉密)
            refreshCommonTypeView(analyseEntity, holder);
        } else {
            // Names not listed, including any new analysis, fall back to the field-driven common
            // table.
            refreshCommonTypeView(analyseEntity, holder);
        }
    }

    /**
     * The object passed in is the root View returned by instantiateItem, so it can be removed from
     * the container directly.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    /**
     * A null list yields zero pages rather than an exception.
     */
    @Override
    public int getCount() {
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    /**
     * Builds a new page for the entry at position. It inflates the layout, binds a holder, sets
     * the title, sort icon and default total, renders the table and wires the sort header. The
     * page's root View is both added to the container and returned as its key.
     */
    @Override
    public Object instantiateItem(ViewGroup viewGroup, final int position) {
        // The context is taken from the pager container once and kept for all later database,
        // toast and inflater calls.
        if (mContext == null) {
            mContext = viewGroup.getContext();
        }
        // Inflated with a null parent and attached to the container through addView below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.cloud_service_comon_detail_table, null);
        final DetailTableHolder holder = new DetailTableHolder(view);

        // 设置标题
        holder.resultText.setText(CloudUtil.getShowAnalyseResultStr(analyseTypes.get(position).analyseName, cloudNodeList));

        // 面积排序
        holder.sortIcon.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));
        // The default total text is the whole cloud area. Renderers that compute their own total,
        // such as the integer-sum common table and the hazard-count table, overwrite it.
        holder.areasText.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudMj));
        refreshView(analyseTypes.get(position), holder);

        // Each tap flips the entry's sort state, updates the icon and re-renders into the same
        // holder. position is captured at creation and the list is read at tap time, so after
        // updateData a tap addresses whichever entry now sits at that index.
        holder.topRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyseTypes.get(position).mjSortType = changeMjSortType(analyseTypes.get(position).mjSortType);
                holder.sortIcon.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));

                refreshView(analyseTypes.get(position), holder);
            }
        });

        viewGroup.addView(view);
        return view;
    }

    /**
     * Identity comparison works because instantiateItem returns the page View itself as the key.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == (View) o;
    }

}
