/*
 * Builds one ViewPager page per analysis entity and fills it with that analysis's result table for
 * one cloud record. An entity with more than four vector fields gets a sideways-scrolling
 * RecyclerView table with a header row; any other entity gets a header-and-list layout, filled by
 * the refresh method chosen from its analyseName. Four kinds of analysis are loaded ahead of time
 * into shared lists by getValueDetails, which runs from the constructor and from updateData. The
 * other kinds are queried from CloudDbManager each time their page is built. Load errors are
 * collected in errorBuffer and shown once, as a toast, when the next page is built. Tapping a
 * page's right header cell changes the entity's mjSortType and rebuilds that page's list in the
 * new order.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.OwnershipEntity;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves pages by position in analyseTypes. Each page is the inflated root view, which is added to
 * the container and also used as the page key.
 */
public class ComonCloudDetailTableRecyAdapterNew extends PagerAdapter {
    /**
     * Gives one page per entry. A header click changes an entry's mjSortType in place, so the
     * chosen order stays with the entity.
     */
    private List<CloudAnalyseEntity> analyseTypes;
    private String cloudId;
    private String tag;
    /**
     * Passed unchanged to each CloudVerticalTableRowAdapter built for a vertical page.
     */
    private int tableWidth;
    private List<CloudNode> cloudNodeList;
    /**
     * Taken from the first container seen in instantiateItem. It is still null when the
     * constructor calls getValueDetails.
     */
    private Context mContext;

    /**
     * Shown, formatted, in each horizontal page's total cell. The farm and Spba views also use it
     * as the whole when they derive a remainder row.
     */
    private double cloudMj;

    /**
     * These four lists are filled by getValueDetails and shared by every page of the matching
     * kind. The refresh methods sort them in place, and the farm and Spba views also add rows to
     * them, so those changes carry over to later refreshes.
     */
    private List<OwnershipEntity> ownershipEntities = new ArrayList<>();
    private List<ValueEntity> farmValues = new ArrayList<>();
    private List<LandGradeEntity> landGradeValues = new ArrayList<>();
    private List<SpbaEntity> spbaEntities = new ArrayList<>();
    /**
     * Holds one message per failed load, each followed by a newline. It is emptied at the start of
     * each getValueDetails call and again after its toast is shown.
     */
    private StringBuffer errorBuffer = new StringBuffer();

    /**
     * Stores the inputs, then loads the four shared lists at once, before any page exists.
     */
    public ComonCloudDetailTableRecyAdapterNew(List<CloudAnalyseEntity> analyseTypes, String cloudId, double cloudMj, String tag, List<CloudNode> cloudNodeList, int tableWidth) {
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudId;
        this.cloudMj = cloudMj;
        this.tag = tag;
        this.cloudNodeList = cloudNodeList;
        this.tableWidth = tableWidth;

        getValueDetails(analyseTypes, this.cloudId);
    }

    /**
     * Holds the views of the vertical layout: an expand control, a result title, an empty-state
     * view and the table RecyclerView.
     */
    class VerticalHolder {
        private View expandView;
        private TextView resultText;
        private View noneView;
        private RecyclerView contentRecycler;

        public VerticalHolder(View view) {
            this.expandView = view.findViewById(R.id.cloud_detail_table_expand);
            this.resultText = view.findViewById(R.id.cloud_detail_table_result);
            this.noneView = view.findViewById(R.id.cloud_detail_table_none);
            this.contentRecycler = view.findViewById(R.id.cloud_detail_table_content_recycler);
            // A horizontal LinearLayoutManager lets the row adapter scroll its columns sideways.
            this.contentRecycler.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /**
     * Holds the views of the header-and-list layout: up to four header cells, where the right one
     * carries the sort icon, three dividers, a total row, the main ListView and a second ListView
     * used only by the land-grade view.
     */
    class HorizontalRowHolder {
        private View expandView;
        private TextView resultText;
        private TextView topLeftText;
        private TextView topMidText;
        private TextView topThirdText;
        private TextView topRightText;
        private View topRightLayout;
        private ImageView topRightIcon;
        private View dividerFirst;
        private View dividerSecond;
        private View dividerThird;//现在有四列需要显示

        private final View totalLayout;
        private TextView totalText;
        private TextView areasText;
        private ListView contentList;
        private ListView gddbList;//只有耕地类型的涉及，其他类型没有

        public HorizontalRowHolder(View view) {
            this.expandView = view.findViewById(R.id.cloud_detail_table_expand);
            this.resultText = view.findViewById(R.id.cloud_detail_table_result);
            // The draw and cal text views are hidden here once and not kept, so no refresh method
            // can show them again.
            TextView draw = view.findViewById(R.id.cloud_detail_table_mj_draw);
            draw.setVisibility(View.GONE);
            TextView cal = view.findViewById(R.id.cloud_detail_table_mj_cal);
            cal.setVisibility(View.GONE);

            this.topLeftText = view.findViewById(R.id.cloud_detail_table_top_left);
            this.topMidText = view.findViewById(R.id.cloud_detail_table_top_mid);
            this.topThirdText = view.findViewById(R.id.cloud_detail_table_top_third);
            this.topRightText = view.findViewById(R.id.cloud_detail_table_top_right_tv);
            this.topRightLayout = view.findViewById(R.id.cloud_detail_table_top_right);
            this.topRightIcon = view.findViewById(R.id.cloud_detail_table_top_right_iv);
            this.dividerFirst = view.findViewById(R.id.cloud_detail_table_top_divider_first);
            this.dividerSecond = view.findViewById(R.id.cloud_detail_table_top_divider_second);
            this.dividerThird = view.findViewById(R.id.cloud_detail_table_top_divider_third);

            this.totalLayout = view.findViewById(R.id.ll_cloud_detail_table_total);
            // This only sets the starting state. Each refresh method later shows or hides
            // totalLayout according to the vector table's isSummery flag.
            this.totalLayout.setVisibility(View.VISIBLE);

            View below = view.findViewById(R.id.cloud_detail_total_below_line);
            below.setVisibility(View.VISIBLE);

            //需要进行合计的字段 合计数据，换到下面
            this.totalText = view.findViewById(R.id.cloud_detail_table_total);
            this.areasText = view.findViewById(R.id.cloud_detail_table_areas);
            //每列数据
            this.contentList = view.findViewById(R.id.cloud_detail_table_content_lv);
            //耕地等别数据
            this.gddbList = view.findViewById(R.id.cloud_detail_table_content_gddb_lv);
        }
    }

    /**
     * Receives expand clicks from vertical pages. While it is null, those clicks do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The callback gets the entity and the full row list of that page, including the header row
     * inserted at index 0.
     */
    public interface OnItemClickListener {
        void expand(CloudAnalyseEntity entity, List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean>> contents);
    }

    @Override
    public int getCount() {
        // With a null list there are no pages, so instantiateItem is never reached.
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page's root view as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Only the first container supplies the context, and every later inflation and toast uses
        // it.
        if (mContext == null) {
            mContext = container.getContext();
        }
        // A failed load of the four lists is told once, when pages are built after it.
        if (errorBuffer.length() > 0) {
            Toast.makeText(mContext, errorBuffer.toString(), Toast.LENGTH_SHORT).show();
            // Emptying the buffer makes sure the same load error is toasted only once, not on
            // every page.
            errorBuffer.setLength(0);
        }

        // Five or more vector fields give the vertical table. Four or fewer, or a null field list
        // (counted as 0), give the horizontal layout.
        if (needVerticleStyle(analyseTypes.get(position))) {
            return getVerticalView(container, position);
        } else {
            return getHorizontalView(container, position);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view that instantiateItem added to this container, so the cast and
        // removal match.
        container.removeView((View) object);
    }

    private View getVerticalView(ViewGroup container, int position) {
        // Inflating with a null parent leaves the view unattached. It is added to the container
        // manually at the end.
        View view = LayoutInflater.from(mContext).inflate(R.layout.cloud_service_comon_detail_table_vertical, null);
        VerticalHolder holder = new VerticalHolder(view);

        holder.resultText.setText(CloudUtil.getShowAnalyseResultStr(analyseTypes.get(position).analyseName, tag, cloudNodeList));
        CloudAnalyseEntity entity = analyseTypes.get(position);
        // These defaults assume no data and no expand control. The branches below switch on only
        // what applies.
        holder.expandView.setVisibility(View.GONE);
        holder.noneView.setVisibility(View.GONE);
        holder.contentRecycler.setVisibility(View.VISIBLE);
        //获取各行数据
        List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean>> contents = new ArrayList<>();
        StringBuffer buffer = new StringBuffer();
        // Fills contents with one field list per row. On failure the message is toasted, but any
        // rows already added are still shown.
        if (!CloudDbManager.getInstance(mContext).getFullCommonValueByCloudQueryItem(this.cloudId, contents, entity.cloudQueryItem, buffer)) {
            Toast.makeText(mContext, buffer.toString(), Toast.LENGTH_SHORT).show();
        }
        if (CollectionUtil.isNotEmpty(contents)) {
            //加入标题栏
            List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields1 = getVectorFields(entity);
            if (CollectionUtil.isNotEmpty(fields1)) {
                List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> headFields = new ArrayList<>();
                for (int i = 0; i < fields1.size(); i++) {
                    CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean f = fields1.get(i).copy();
                    f.setType("VARCHAR");
                    f.setValue(fields1.get(i).getDisplay());
                    headFields.add(f);
                }
                // The header goes first, and only when there are data rows. An empty result
                // therefore shows the none view and no header.
                contents.add(0, headFields);
            }

            CloudVerticalTableRowAdapter verticalTableRowAdapter = new CloudVerticalTableRowAdapter(contents, this.tableWidth);
            holder.contentRecycler.setAdapter(verticalTableRowAdapter);

            // needVerticleStyle sends only entities with more than four fields here, and
            // needExpand applies the same test to the same list. So when rows exist, the expand
            // control is shown.
            if (needExpand(entity)) {
                holder.expandView.setVisibility(View.VISIBLE);
            }
            // The listener captures this page's entity and its row list, header included.
            holder.expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.expand(entity, contents);
                    }
                }
            });
        } else {
            //无数据
            holder.noneView.setVisibility(View.VISIBLE);
            // The none view takes the table's place.
            holder.contentRecycler.setVisibility(View.GONE);
        }

        container.addView(view);
        return view;
    }

    private View getHorizontalView(ViewGroup container, int position) {
        // Same unattached inflation as the vertical page. The view is added to the container
        // before it is returned.
        View view = LayoutInflater.from(mContext).inflate(R.layout.cloud_service_comon_detail_table, null);
        HorizontalRowHolder holder = new HorizontalRowHolder(view);
        holder.resultText.setText(CloudUtil.getShowAnalyseResultStr(analyseTypes.get(position).analyseName, tag, cloudNodeList));

        // The icon reflects the entity's current mjSortType, so a rebuilt page keeps the order
        // chosen earlier.
        holder.topRightIcon.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));
        // This is the default total text. refreshCommonTypeView replaces it with an integer sum
        // when its last column is int-typed.
        holder.areasText.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudMj));
        refreshView(analyseTypes.get(position), holder);

        // Ascending and descending swap on each click. An entity whose mjSortType is any other
        // value stays at None, because changeMjSortType maps every other value to None.
        holder.topRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured position is used to read analyseTypes at click time. The new order
                // is written back to the entity, then the icon and list are rebuilt.
                analyseTypes.get(position).mjSortType = changeMjSortType(analyseTypes.get(position).mjSortType);
                holder.topRightIcon.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));
                refreshView(analyseTypes.get(position), holder);
            }
        });

        container.addView(view);
        return view;
    }


    /**
     * Replaces the entities, cloudId and cloudMj, reloads the four shared lists for the new
     * entities, then tells the pager the data changed.
     */
    public void updateData(List<CloudAnalyseEntity> cloudAnalyseEntityList, String cloudId, double cloudMj) {
        this.analyseTypes = cloudAnalyseEntityList;
        this.cloudId = cloudId;
        this.cloudMj = cloudMj;
        this.getValueDetails(cloudAnalyseEntityList, cloudId);
        this.notifyDataSetChanged();
    }

    /**
     * For each entity whose name exactly matches one of the four preloaded kinds, calls the
     * matching CloudDbManager loader with its cloudQueryItem and cloudId, which fills that kind's
     * shared list. Entities with any other name are skipped here and queried when their page is
     * built.
     */
    private void getValueDetails(List<CloudAnalyseEntity> list, String cloudId) {
        // Clearing first means only this load's failures reach the next toast.
        errorBuffer.setLength(0);
        if (list != null && list.size() > 0) {
            for (CloudAnalyseEntity entity : list) {
                // A new buffer for each entity keeps each loader's message separate before it is
                // appended.
                StringBuffer buffer = new StringBuffer();
                if (entity.analyseName.equals("权属分析")) {
                    boolean success = CloudDbManager.getInstance(mContext).getCloudOwnerValueDetailFromCloud(entity.cloudQueryItem, cloudId, this.ownershipEntities, buffer);
                    if (!success) {
                        errorBuffer.append(buffer);
                        errorBuffer.append("\n");
                        // A failed load leaves that kind's list empty, so its page shows none of a
                        // partial result.
                        this.ownershipEntities.clear();
                    }
                    continue;
                }

                if (entity.analyseName.equals("基本农田分析")) {
                    boolean success = CloudDbManager.getInstance(mContext).getCloudFarmValueFromCloud(entity.cloudQueryItem, cloudId, farmValues, buffer);
                    if (!success) {
                        errorBuffer.append(buffer);
                        errorBuffer.append("\n");
                        farmValues.clear();
                    }
                    continue;
                }

                if (entity.analyseName.equals("审批备案分析")) {
                    boolean success = CloudDbManager.getInstance(mContext).getCloudSpbaValueDetailFromCloud(entity.cloudQueryItem, cloudId, spbaEntities, buffer);
                    if (!success) {
                        errorBuffer.append(buffer);
                        errorBuffer.append("\n");
                        spbaEntities.clear();
                    }
                    continue;
                }

                if (entity.analyseName.equals("耕地等别分析")) {
                    boolean success = CloudDbManager.getInstance(mContext).getCloudLandGradeValueDetailFromCloud(entity.cloudQueryItem, cloudId, landGradeValues, buffer);
                    if (!success) {
                        errorBuffer.append(buffer);
                        errorBuffer.append("\n");
                        landGradeValues.clear();
                    }
                    continue;
                }
            }
        }
    }

    /**
     * Returns true when the vector table has more than four fields. A null field list gives false.
     */
    private boolean needExpand(CloudAnalyseEntity entity) {
        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = getVectorFields(entity);
        if (fields == null) {
            return false;
        }
        // This reaches the same list that getVectorFields returned, through the same chain, which
        // the null check above has already proved non-null.
        int size = entity.cloudQueryItem.getTableContentApp().getVectorTable().getFields().size();

        return size > 4;
    }

    /**
     * Returns null when the entity, its cloudQueryItem, its TableContentApp or its VectorTable is
     * missing. The field list itself can still be null.
     */
    private List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> getVectorFields(CloudAnalyseEntity entity) {
        if (entity != null && entity.cloudQueryItem != null
                && entity.cloudQueryItem.getTableContentApp() != null
                && entity.cloudQueryItem.getTableContentApp().getVectorTable() != null) {
            return entity.cloudQueryItem.getTableContentApp().getVectorTable().getFields();
        }

        return null;
    }

    /**
     * A null field list counts as zero fields, so the entity takes the horizontal layout.
     */
    private boolean needVerticleStyle(CloudAnalyseEntity entity) {
        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = getVectorFields(entity);
        int fieldNum = fields == null ? 0 : fields.size();
        return fieldNum > 4;
    }

    private void refreshView(final CloudAnalyseEntity analyseEntity, HorizontalRowHolder holder) {
        // The third header cell and divider are hidden before dispatch. Only refreshCommonTypeView
        // with four or more fields shows them again.
        holder.topThirdText.setVisibility(View.GONE);
        holder.dividerThird.setVisibility(View.GONE);
        // Four names have dedicated views. Every other name, including all those listed below and
        // the final else, uses refreshCommonTypeView.
        if (analyseEntity.analyseName.equals("地类分析")) {
            refreshCommonTypeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.equals("权属分析")) {
            refreshOwnershipView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.equals("规划分析")) {
            refreshCommonTypeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("审批备案分析")) {
            refreshSpbaView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.equals("基本农田分析")) {
            refreshPrimeFarmView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.equals("自然保护区分析")) {
            refreshCommonTypeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.equals("耕地等别分析")) {
            refreshLandGradeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("地灾隐患分析")
                || analyseEntity.analyseName.contains("地灾风险等级分析")
                || analyseEntity.analyseName.contains("生态红线分析")
                || analyseEntity.analyseName.contains("国家自然保护区分析")
                || analyseEntity.analyseName.contains("国情自然保护区分析")
                || analyseEntity.analyseName.contains("国家风景区分析")
                || analyseEntity.analyseName.contains("国家公园分析")
                || analyseEntity.analyseName.contains("建设用地供应")
                || analyseEntity.analyseName.contains("建设用地批准")
                || analyseEntity.analyseName.contains("土地储备分析")
                || analyseEntity.analyseName.contains("自然保护地(地方报备)分析")
        ) {
            refreshCommonTypeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("自然保护地_水(涉密)分析")) {
            refreshCommonTypeView(analyseEntity, holder);
        } else {
            refreshCommonTypeView(analyseEntity, holder);
        }
    }


    /**
     * Desc becomes Asc and Asc becomes Desc; None stays None. mjSortType must not be null, because
     * switching on a null enum throws NullPointerException.
     */
    private SortType changeMjSortType(SortType sortType) {
        switch (sortType) {
            case Desc:
                return SortType.Asc;
            case Asc:
                return SortType.Desc;
            default:
                return SortType.None;

        }
    }

    /**
     * 刷新通用分析结果
     */
    private void refreshCommonTypeView(final CloudAnalyseEntity analyseEntity, final HorizontalRowHolder holder) {
        // With no TableContentApp, VectorTable or field list, the method returns early. The header
        // and list then keep whatever state they already had.
        CloudQueryItem.TableContentBean tab = analyseEntity.cloudQueryItem.getTableContentApp();
        if (tab == null) {
            return;
        }

        if (tab.getVectorTable() == null || tab.getVectorTable().getFields() == null) {
            return;
        }

        final List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = tab.getVectorTable().getFields();

        //默认可以排序
        final int fieldCount = fields.size();
        // The header layout depends on the field count. With 2 fields, field 0 goes in the mid
        // cell and field 1 in the right cell; with 3 fields, the left, mid and right cells are
        // used; with 4 or more, all four cells are used. totalText's weight equals the number of
        // visible cells before the right one: 1, 2 or 3.
        if (fieldCount == 2) {
            holder.topLeftText.setVisibility(View.GONE);
            holder.topMidText.setVisibility(View.VISIBLE);
            holder.topRightLayout.setVisibility(View.VISIBLE);
            holder.dividerFirst.setVisibility(View.GONE);
            holder.dividerSecond.setVisibility(View.VISIBLE);

            // Indexes are written as n - 1, so field n of the header maps to list index n - 1.
            holder.topMidText.setText(fields.get(1 - 1).getDisplay());
            holder.topRightText.setText(fields.get(2 - 1).getDisplay());

            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
            params1.weight = 1.0f;
            holder.totalText.setLayoutParams(params1);
        } else {
            if (fieldCount == 3) {
                holder.topLeftText.setVisibility(View.VISIBLE);
                holder.topMidText.setVisibility(View.VISIBLE);
                holder.topRightLayout.setVisibility(View.VISIBLE);
                holder.dividerFirst.setVisibility(View.VISIBLE);
                holder.dividerSecond.setVisibility(View.VISIBLE);

                holder.topLeftText.setText(fields.get(1 - 1).getDisplay());
                holder.topMidText.setText(fields.get(2 - 1).getDisplay());
                holder.topRightText.setText(fields.get(3 - 1).getDisplay());

                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
                params2.weight = 2.0f;
                holder.totalText.setLayoutParams(params2);
            } else if (fieldCount >= 4) {
                holder.topLeftText.setVisibility(View.VISIBLE);
                holder.topMidText.setVisibility(View.VISIBLE);
                holder.topThirdText.setVisibility(View.VISIBLE);
                holder.topRightLayout.setVisibility(View.VISIBLE);
                holder.dividerFirst.setVisibility(View.VISIBLE);
                holder.dividerSecond.setVisibility(View.VISIBLE);
                holder.dividerThird.setVisibility(View.VISIBLE);

                holder.topLeftText.setText(fields.get(1 - 1).getDisplay());
                holder.topMidText.setText(fields.get(2 - 1).getDisplay());
                holder.topThirdText.setText(fields.get(3 - 1).getDisplay());
                //如果字段大于4个，且面积列在第四列之后时
                //要取面积列显示在右侧表头
                CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean mjField = fields.get(3);
                // The right header normally shows field 3. With more than four fields, the first
                // field whose display starts with "面积" replaces it, but only if that field's index
                // is above 3. With six fields and a match at index 5, the header shows field 5; a
                // match at index 2, or none (-1), keeps field 3.
                if (fieldCount > 4) {
                    int mjIole = -1;
                    for (int i = 0; i < fields.size(); i++) {
                        //查找面积列
                        if (fields.get(i).getDisplay().startsWith("面积")) {
                            mjIole = i;
                            break;
                        }
                    }
                    if (mjIole > 3) {
                        mjField = fields.get(mjIole);
                    }
                }
                // Only the header text changes. The sort and the total below still read
                // FieldValue4 when there are four or more fields.
                holder.topRightText.setText(mjField.getDisplay());

                // Three visible cells precede the right one here, so the total label spans weight
                // 3.
                LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
                params3.weight = 3.0f;
                holder.totalText.setLayoutParams(params3);
            }
        }

        // The land-grade label list is used only by the land-grade view.
        holder.gddbList.setVisibility(View.GONE);
        //刷新结果列表
        final List<CommonValue> commonValues = new ArrayList<>();
        // On a failed query the message is toasted, but the rows already loaded are still sorted
        // and shown.
        StringBuffer buffer = new StringBuffer();
        if (!CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(this.cloudId, commonValues, analyseEntity.cloudQueryItem, buffer)) {
            Toast.makeText(mContext, buffer.toString(), Toast.LENGTH_SHORT).show();
        }

        // 排序方式
        Collections.sort(commonValues, new Comparator<CommonValue>() {
            // Compares the column that the right header shows for 2, 3 or 4 fields (FieldValue2, 3
            // or 4), parsed with StringUtil.getDouble with NaN as the fallback. Asc sorts
            // ascending, and every other sort type, None included, sorts descending.
            // Double.compare ranks NaN above every number, so unparsable values come last when
            // ascending and first when descending. With fewer than two fields every pair compares
            // as 0.
            @Override
            public int compare(CommonValue o1, CommonValue o2) {
                int result = 0;
                if (fieldCount == 2) {
                    SortType sortType = analyseEntity.mjSortType;
                    String value1 = o1.getFieldValue2().getValue();
                    String value2 = o2.getFieldValue2().getValue();
                    try {
                        if (sortType == SortType.Asc) {
                            result = Double.compare(StringUtil.getDouble(value1, Double.NaN), StringUtil.getDouble(value2, Double.NaN));
                        } else {
                            result = Double.compare(StringUtil.getDouble(value2, Double.NaN), StringUtil.getDouble(value1, Double.NaN));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (fieldCount == 3) {
                    SortType sortType = analyseEntity.mjSortType;
                    String value1 = o1.getFieldValue3().getValue();
                    String value2 = o2.getFieldValue3().getValue();
                    try {
                        if (sortType == SortType.Asc) {
                            result = Double.compare(StringUtil.getDouble(value1, Double.NaN), StringUtil.getDouble(value2, Double.NaN));
                        } else {
                            result = Double.compare(StringUtil.getDouble(value2, Double.NaN), StringUtil.getDouble(value1, Double.NaN));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (fieldCount >= 4) {
                    SortType sortType = analyseEntity.mjSortType;
                    String value1 = o1.getFieldValue4().getValue();
                    String value2 = o2.getFieldValue4().getValue();
                    try {
                        if (sortType == SortType.Asc) {
                            result = Double.compare(StringUtil.getDouble(value1, Double.NaN), StringUtil.getDouble(value2, Double.NaN));
                        } else {
                            result = Double.compare(StringUtil.getDouble(value2, Double.NaN), StringUtil.getDouble(value1, Double.NaN));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return result;
            }
        });

        // isSummery controls whether the total row is shown. The sum is taken only when the last
        // field's type equals "int".
        if (tab.getVectorTable().isSummery()) {
            //最后一列为整数时显示其合计
            holder.totalLayout.setVisibility(View.VISIBLE);

            boolean needHeJi = false;
            for (int i = 0; i < fields.size(); i++) {
                if (i == fieldCount - 1 && fields.get(i).getType().equals("int")) {
                    needHeJi = true;
                }
            }

            if (needHeJi) {
                // The sum reads the same column the comparator uses, with 0 for any value getInt
                // cannot parse. For example, "12", "30" and "x" give 42. With fewer than two
                // fields every row is skipped.
                long total = 0;
                for (CommonValue value : commonValues) {
                    CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean = null;
                    if (fieldCount == 2) {
                        fieldsBean = value.getFieldValue2();
                    } else if (fieldCount == 3) {
                        fieldsBean = value.getFieldValue3();
                    } else if (fieldCount >= 4) {
                        fieldsBean = value.getFieldValue4();
                    } else {
                        continue;
                    }
                    int mj = StringUtil.getInt(fieldsBean.getValue(), 0);
                    total += mj;
                }
                // This replaces the formatted cloudMj set in getHorizontalView. A non-int last
                // column leaves that text unchanged.
                holder.areasText.setText("" + total);
            }
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }

        // A new adapter is built on every refresh, so each header click swaps in a list holding
        // the newly sorted rows.
        CloudServiceDetailCommonAnalyzeAdapter adapter = new CloudServiceDetailCommonAnalyzeAdapter(commonValues);
        holder.contentList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * 耕地等别
     */
    private void refreshLandGradeView(final CloudAnalyseEntity analyseEntity, HorizontalRowHolder holder) {
        // Land-grade pages use two fixed headers, left and right, and a weight of 1 for the total
        // label.
        holder.topLeftText.setText("耕地等别");
        holder.topRightText.setText("面积(亩)");

        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.GONE);
        holder.topRightLayout.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        params3.weight = 1.0f;
        holder.totalText.setLayoutParams(params3);

        // Sums the loaded values before sorting. This loop does not change the list or the view.
        double total = 0;
        for (LandGradeEntity value : this.landGradeValues) {
            total += value.value;
        }
        //按面积排序，升降序由 mjSortType 决定
        Collections.sort(landGradeValues, new Comparator<LandGradeEntity>() {
            // Sorts the shared landGradeValues in place: Desc sorts descending, and any other sort
            // type, None included, sorts ascending. The order therefore carries over to later
            // refreshes.
            @Override
            public int compare(LandGradeEntity o1, LandGradeEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.value > o2.value) {
                        return -1;
                    } else if (o1.value < o2.value) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                if (o1.value > o2.value) {
                    return 1;
                } else if (o1.value < o2.value) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        CloudServiceDetailLandGradeAnalyzeAdapter adapter = new CloudServiceDetailLandGradeAnalyzeAdapter(landGradeValues);
        holder.contentList.setAdapter(adapter);

        // The label list is built from the list just sorted, but applies its own grade order.
        refreshLandGradeLabel(landGradeValues, holder);

        // Each link is null-checked before reading isSummery. Any missing link hides the total
        // row.
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null &&
                analyseEntity.cloudQueryItem.getTableContentApp() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新耕地等别中的标签
     */
    private void refreshLandGradeLabel(List<LandGradeEntity> datas, HorizontalRowHolder holder) {
        // Rows whose landGrade equals "非耕地" are left out of the labels. landGrade must not be null
        // here, because equals is called on it.
        List<LandGradeEntity> landTypeDb = new ArrayList<>();
        for (LandGradeEntity entity : datas) {
            if (entity.landGrade.equals("非耕地")) {
                continue;
            }
            landTypeDb.add(entity);
        }


        // 是否有等别
        if (CollectionUtil.isEmpty(landTypeDb)) {
            // When nothing remains after the filter, the label list is hidden.
            holder.gddbList.setVisibility(View.GONE);
        } else {
            holder.gddbList.setVisibility(View.VISIBLE);

            Collections.sort(landTypeDb, new Comparator<LandGradeEntity>() {
                @Override
                public int compare(LandGradeEntity o1, LandGradeEntity o2) {
                    // Each grade sorts by the integer before its first "等", read with a fallback
                    // of 0. "3等" gives 3 and "12等" gives 12, so "3等" comes before "12等" even
                    // though a text sort would put it after. Grades with no "等", or with a
                    // non-numeric prefix, count as 0 and come first.
                    String str1 = StringUtil.getString(o1.landGrade, "");
                    int i1 = 0;
                    if (!TextUtils.isEmpty(str1)) {
                        int a = str1.indexOf("等");
                        if (a >= 0) {
                            i1 = StringUtil.getInt(str1.substring(0, a), 0);
                        }
                    }

                    String str2 = StringUtil.getString(o2.landGrade, "");
                    int i2 = 0;
                    if (!TextUtils.isEmpty(str2)) {
                        int a = str2.indexOf("等");
                        if (a >= 0) {
                            i2 = StringUtil.getInt(str2.substring(0, a), 0);
                        }
                    }

                    // Subtraction is enough here because the grades are small parsed integers.
                    return i1 - i2;
                }
            });

            CloudServiceDetailLandGradeLabelAdapter adapter = new CloudServiceDetailLandGradeLabelAdapter(landTypeDb);
            holder.gddbList.setAdapter(adapter);
        }
    }


    /**
     * 权属 view
     */
    private void refreshOwnershipView(final CloudAnalyseEntity analyseEntity, HorizontalRowHolder holder) {
        // Ownership pages use a fixed left and right header, with the mid cell and first divider
        // hidden.
        holder.topLeftText.setText("权属单位");
        holder.topRightText.setText("面积(亩)");

        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.GONE);
        holder.topRightLayout.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbList.setVisibility(View.GONE);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        params3.weight = 1.0f;
        holder.totalText.setLayoutParams(params3);


        //按面积排序，升降序由 mjSortType 决定
        Collections.sort(ownershipEntities, new Comparator<OwnershipEntity>() {
            // Sorts the shared ownershipEntities in place by mj: Desc sorts descending, and any
            // other sort type sorts ascending.
            @Override
            public int compare(OwnershipEntity o1, OwnershipEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                if (o1.mj > o2.mj) {
                    return 1;
                } else if (o1.mj < o2.mj) {
                    return -1;
                } else {
                    return 0;
                }
            }

        });
        // Sums mj over the sorted rows. This does not change the list or the view.
        double total = 0;
        for (OwnershipEntity value : this.ownershipEntities) {
            total += value.mj;
        }
        // The adapter gets the shared list itself, now in the new order.
        CloudServiceDetailOwnerAnalyzeAdapter2 adapter = new CloudServiceDetailOwnerAnalyzeAdapter2(ownershipEntities);
        holder.contentList.setAdapter(adapter);

        if (analyseEntity != null && analyseEntity.cloudQueryItem != null &&
                analyseEntity.cloudQueryItem.getTableContentApp() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 基本农田 view
     */
    private void refreshPrimeFarmView(final CloudAnalyseEntity analyseEntity, HorizontalRowHolder holder) {
        // The farm page shows its type in the mid cell, with the left cell and first divider
        // hidden.
        holder.topMidText.setText("类型");
        holder.topRightText.setText("面积(亩)");

        holder.topLeftText.setVisibility(View.GONE);
        holder.topMidText.setVisibility(View.VISIBLE);
        holder.topRightLayout.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbList.setVisibility(View.GONE);

        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        params3.weight = 1.0f;
        holder.totalText.setLayoutParams(params3);

        // The sum of loaded values is used to derive the missing complement row.
        double total = 0;

        for (ValueEntity value : farmValues) {
            total += value.value;
        }

        // A single row gets its complement added. For cloudMj 10 and a "基本农田" row of 7.5 with
        // persent 0.75, a "非基本农田" row of 2.5 with persent 0.25 is added. Any other row name gets
        // no complement.
        if (farmValues.size() == 1) {

            String category = farmValues.get(0).name;
            //地类类型有两个，补齐另一种
            switch (category) {
                case "基本农田":
                    ValueEntity unFarmValue = new ValueEntity();
                    unFarmValue.name = "非基本农田";
                    unFarmValue.isSel = false;

                    unFarmValue.value = cloudMj - total;
                    unFarmValue.persent = 1 - farmValues.get(0).persent;

                    // When the loaded value exceeds cloudMj, for example 12 against 10, the
                    // complement is clamped to value 0 and persent 0.
                    if (unFarmValue.value < 0) {
                        unFarmValue.value = 0;
                        unFarmValue.persent = 0;
                    }

                    // The list now holds two rows, so later refreshes skip this step and only
                    // re-sort.
                    farmValues.add(unFarmValue);
                    break;
                case "非基本农田":

                    ValueEntity farmValue = new ValueEntity();
                    farmValue.name = "基本农田";
                    farmValue.isSel = false;

                    farmValue.value = cloudMj - total;
                    farmValue.persent = 1 - farmValues.get(0).persent;

                    if (farmValue.value < 0) {
                        farmValue.value = 0;
                        farmValue.persent = 0;
                    }

                    farmValues.add(farmValue);
                    break;
                default:
                    break;
            }
        } else if (farmValues.size() == 0) {
            //空的 补齐两种类型
            ValueEntity unFarmValue = new ValueEntity();
            // With no rows, all of cloudMj is treated as "非基本农田" with persent 1.0, and a zero
            // "基本农田" row is added next to it.
            unFarmValue.name = "非基本农田";
            unFarmValue.isSel = false;

            unFarmValue.value = cloudMj;
            unFarmValue.persent = 1.0;
            farmValues.add(unFarmValue);

            ValueEntity farmValue = new ValueEntity();
            farmValue.name = "基本农田";
            farmValue.isSel = false;

            farmValue.value = 0;
            farmValue.persent = 0;
            farmValues.add(farmValue);
        }

        // Same ordering rule as the other fixed views: Desc sorts descending by value, and any
        // other sort type sorts ascending.
        Collections.sort(farmValues, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity o1, ValueEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.value > o2.value) {
                        return -1;
                    } else if (o1.value < o2.value) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                if (o1.value > o2.value) {
                    return 1;
                } else if (o1.value < o2.value) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        CloudServiceDetailPlanFarmAnalyzeAdapter adapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(farmValues);
        holder.contentList.setAdapter(adapter);

        if (analyseEntity != null && analyseEntity.cloudQueryItem != null &&
                analyseEntity.cloudQueryItem.getTableContentApp() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 审批备案 view
     */
    private void refreshSpbaView(final CloudAnalyseEntity analyseEntity, HorizontalRowHolder holder) {
        // Spba pages show the approval number on the left and the right header as the sort cell.
        holder.topLeftText.setText("批准文号");
        holder.topRightText.setText("面积(亩)");

        holder.topLeftText.setVisibility(View.VISIBLE);
        holder.topMidText.setVisibility(View.GONE);
        holder.topRightLayout.setVisibility(View.VISIBLE);
        holder.dividerFirst.setVisibility(View.GONE);
        holder.dividerSecond.setVisibility(View.VISIBLE);

        holder.gddbList.setVisibility(View.GONE);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) holder.totalText.getLayoutParams();
        params3.weight = 1.0f;
        holder.totalText.setLayoutParams(params3);


        // Sums approvalMj over the loaded rows, including rows added by earlier refreshes.
        double total = 0;

        for (SpbaEntity spbaEntity : spbaEntities) {
            total += spbaEntity.approvalMj;
        }

        // When the sum is not positive, a placeholder row "已备案" with 0 is appended.
        if (total > 0) {

        } else {
            //面积总和为0时补一条面积为0的记录
            SpbaEntity spba = new SpbaEntity();
            spba.licenseNumber = "已备案";
            spba.approvalTime = "已备案";
            spba.approvalMj = 0.0;
            spbaEntities.add(spba);
        }

        //如果面积总和不相同 要填补一个
        //使这里显示的面积总和和图斑面积相同
        if (cloudMj - total > 0) {
            // A positive remainder of cloudMj minus the sum adds a "无备案信息" row that holds it. For
            // cloudMj 10 and a sum of 7.2, the row is 2.8. No row is added when the remainder
            // formats to exactly "0.0" with DF_CLOUD_RESULT_DISPLAY. Once added, the row counts
            // toward the next refresh's sum, so that sum equals cloudMj and no second remainder
            // row is added.
            if (!Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudMj - total).equals("0.0")) {
                SpbaEntity spba = new SpbaEntity();
                spba.licenseNumber = "无备案信息";
                spba.approvalTime = "无备案信息";
                spba.approvalMj = cloudMj - total;

                spbaEntities.add(spba);
            }
        }

        // Desc sorts approvalMj descending, and any other sort type sorts ascending, in place in
        // the shared list.
        Collections.sort(spbaEntities, new Comparator<SpbaEntity>() {
            @Override
            public int compare(SpbaEntity o1, SpbaEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.approvalMj > o2.approvalMj) {
                        return -1;
                    } else if (o1.approvalMj < o2.approvalMj) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                if (o1.approvalMj > o2.approvalMj) {
                    return 1;
                } else if (o1.approvalMj < o2.approvalMj) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // The adapter shows the shared list, including any rows added above.
        CloudServiceDetailSpbaAnalyzeAdapter adapter = new CloudServiceDetailSpbaAnalyzeAdapter(spbaEntities);
        holder.contentList.setAdapter(adapter);

        if (analyseEntity != null && analyseEntity.cloudQueryItem != null &&
                analyseEntity.cloudQueryItem.getTableContentApp() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            holder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the sort state to the header icon: rise for Asc, drop for Desc, and sort for every
     * other value.
     */
    private int getMjSortTypeResId(SortType mjSortType) {
        int resId = 0;

        // Although default is written first, Java still matches the Asc and Desc labels before
        // falling back to it. A null mjSortType throws NullPointerException.
        switch (mjSortType) {
            default:
                resId = R.mipmap.sort;
                break;
            case Asc:
                resId = R.mipmap.rise;
                break;
            case Desc:
                resId = R.mipmap.drop;
                break;
        }
        return resId;
    }

}
