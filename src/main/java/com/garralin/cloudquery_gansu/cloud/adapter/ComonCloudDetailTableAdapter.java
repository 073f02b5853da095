/*
 * Builds one ViewPager page per CloudAnalyseEntity. Each page is a table of result rows, with an
 * optional total line, for one analysis of the cloud named by cloudId. The constructor and
 * updateData call getValueDetails, which asks CloudDbManager to fill one member list per
 * recognised analyseName. All pages share those lists, and the renderers sort them in place and
 * sometimes append rows to them. instantiateItem inflates a page, wraps it in
 * CommonDetailViewHolder and passes it to refreshView, which sends four names to dedicated
 * renderers and every other name to refreshCommonTypeView. Tapping the right-hand header flips the
 * entry's mjSortType and runs refreshView again on the same holder.
 */
package com.garralin.cloudquery_gansu.cloud.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_gansu.app.SortType;
import com.garralin.cloudquery_gansu.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_gansu.cloud.bean.CloudNode;
import com.garralin.cloudquery_gansu.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_gansu.cloud.bean.CommonValue;
import com.garralin.cloudquery_gansu.cloud.bean.Constant;
import com.garralin.cloudquery_gansu.cloud.bean.DzfxEntity;
import com.garralin.cloudquery_gansu.cloud.bean.DzyhEntity;
import com.garralin.cloudquery_gansu.cloud.bean.GjfjqEntity;
import com.garralin.cloudquery_gansu.cloud.bean.GjgyEntity;
import com.garralin.cloudquery_gansu.cloud.bean.GjzrbhqEntity;
import com.garralin.cloudquery_gansu.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_gansu.cloud.bean.KqspEntity;
import com.garralin.cloudquery_gansu.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_gansu.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_gansu.cloud.bean.OwnershipEntity;
import com.garralin.cloudquery_gansu.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_gansu.cloud.bean.SthxEntity;
import com.garralin.cloudquery_gansu.cloud.bean.ValueEntity;
import com.garralin.cloudquery_gansu.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_gansu.cloud.db.CloudDbManager;
import com.garralin.cloudquery_gansu.cloud.util.CloudUtil;
import com.garralin.cloudquery_gansu.util.CollectionUtil;
import com.garralin.cloudquery_gansu.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * PagerAdapter whose page keys are the inflated views themselves. getCount follows analyseTypes.
 * cloudMj is both the starting total text of each page and the whole area from which the remainder
 * rows are derived.
 */
public class ComonCloudDetailTableAdapter extends PagerAdapter {
    /**
     * Assigned only in instantiateItem, from the first container seen. Every
     * CloudDbManager.getInstance call and every Toast in this class passes this field.
     */
    private Context mContext;
    /**
     * One entry per page, indexed by pager position. The header click writes each entry's
     * mjSortType back into this list, so a page built again later keeps the chosen order.
     */
    private List<CloudAnalyseEntity> analyseTypes;
    /**
     * The member lists from here down are filled by getValueDetails and read by the renderers.
     * They are not copied per page, so when one renderer sorts or appends rows, any later refresh
     * sees the change.
     */
    private List<LandTypeEntity> landTypeEntities = new ArrayList<>();
    private List<OwnershipEntity> ownershipEntities = new ArrayList<>();//权属
    private List<ValueEntity> planValues = new ArrayList<>();//规划
    private List<SpbaEntity> spbaEntities = new ArrayList<>();//审批备案
    private List<ValueEntity> farmValues = new ArrayList<>();//基本农田
    private List<ZrbhqEntity> zrbhqValues = new ArrayList<>();//自然保护区
    private List<LandGradeEntity> landGradeValues = new ArrayList<>();//耕地等别
    private List<DzyhEntity> dzyhEntities = new ArrayList<>();//地灾隐患
    private List<DzfxEntity> dzfxEntities = new ArrayList<>();//地灾风险
    private List<KqspEntity> kqspEntities = new ArrayList<>();
    private List<SthxEntity> sthxEntities = new ArrayList<>();//生态红线
    private List<GjzrbhqEntity> gjzrbhqEntities = new ArrayList<>();
    private List<GqzrbhqEntity> gqzrbhqEntities = new ArrayList<>();
    private List<GjfjqEntity> gjfjqEntities = new ArrayList<>();
    private List<GjgyEntity> gjgyEntities = new ArrayList<>();
    /**
     * Identifier passed to every CloudDbManager lookup: the bulk loads in getValueDetails and the
     * fetch that refreshCommonTypeView makes on each refresh.
     */
    private String cloudId;
    /**
     * Whole area of the cloud. Renderers subtract the summed row areas from it to build remainder
     * rows, and instantiateItem formats it into areasText.
     */
    private double cloudMj;
    /**
     * Read only in instantiateItem, where it feeds CloudUtil to build each page's result text.
     * updateData does not replace it.
     */
    private List<CloudNode> cloudNodeList;
    public ComonCloudDetailTableAdapter(List<CloudAnalyseEntity> analyseTypes, String cloudId, double cloudMj, List<CloudNode> cloudNodeList) {
        // The caller's list is stored as given, so the sort types that clicks write into its
        // entries are visible to the caller too.
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudId;
        this.cloudMj = cloudMj;
        this.cloudNodeList = cloudNodeList;
        // Loading happens here, before any page exists, so the lists are already filled when
        // instantiateItem first runs.
        getValueDetails(analyseTypes, cloudId);
    }

    /**
     * Toggle used by the header click: Asc becomes Desc, Desc becomes Asc, and None maps to
     * itself. An entry that starts at None therefore never leaves it by tapping. The comparators
     * in refreshCommonTypeView treat None like Desc, and the dedicated renderers treat it like
     * Asc.
     */
    private SortType changeMjSortType(SortType sortType) {
        switch (sortType) {
            case Asc:
                return SortType.Desc;
            case Desc:
                return SortType.Asc;
            case None:
                return SortType.None;
        }
        // Reached only for a constant the switch does not list. A null sortType throws
        // NullPointerException at the switch before this line.
        return SortType.None;
    }

    /**
     * Picks the header sort icon: rise for Asc, drop for Desc, and the neutral sort icon for None
     * or any constant not listed.
     */
    private int getMjSortTypeResId(SortType sortType) {
        int res = R.mipmap.sort;
        switch (sortType) {
            case Asc:
                res = R.mipmap.rise;
                break;
            case Desc:
                res = R.mipmap.drop;
                break;
            case None:
                res = R.mipmap.sort;
                break;
        }
        return res;
    }

    /**
     * Fetches the detail rows for each entry whose analyseName matches a branch. CloudDbManager
     * receives the matching member list to fill and a per-entry error buffer. The first seven
     * names must match exactly, and the later seven only need to be contained in the name. The
     * checks run top to bottom, so the first match wins. A name that matches no branch loads
     * nothing here. A null or empty analyseTypes leaves every list as it is.
     */
    private void getValueDetails(List<CloudAnalyseEntity> analyseTypes, String cloudId) {
        // Collects each failed load's message followed by a newline, so two failures give their
        // two messages on separate lines.
        StringBuffer error = new StringBuffer();
        if(analyseTypes!=null&&analyseTypes.size()>0) {
            for (CloudAnalyseEntity analyseEntity: analyseTypes) {
                // Each entry gets a new buffer, so one analysis's message is never mixed into the
                // next one's.
                StringBuffer sbError = new StringBuffer();

                if (analyseEntity.analyseName.equals("地类分析")) {
                    // A false result means the load failed. The list is then cleared so that
                    // partly filled rows never reach the renderers. Every branch below repeats
                    // this pattern with its own list.
                    boolean result = CloudDbManager.getInstance(mContext).getCloudLandTypeValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, landTypeEntities, sbError);
                    if (!result) {
                        error.append(sbError).append("\n");
                        landTypeEntities.clear();
                    }


                } else if (analyseEntity.analyseName.equals("权属分析")) {
                    // Fills ownershipEntities, the list that refreshOwnershipView sorts and shows.
                    boolean result = CloudDbManager.getInstance(mContext).getCloudOwnerValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, ownershipEntities, sbError);
                    if (!result) {
                        error.append(sbError).append("\n");
                        ownershipEntities.clear();
                    }


                } else if (analyseEntity.analyseName.equals("基本农田分析")) {
                    // Fills farmValues. refreshPrimeFarmView later pads this list to two
                    // complementary rows.
                    boolean result = CloudDbManager.getInstance(mContext).getCloudFarmValueFromCloud(analyseEntity.cloudQueryItem, cloudId, farmValues, sbError);
                    if (!result) {
                        error.append(sbError).append("\n");
                        farmValues.clear();
                    }


                } else if (analyseEntity.analyseName.equals("规划分析")) {
                    boolean result = CloudDbManager.getInstance(mContext).getCloudPlanValueFromCloud(analyseEntity.cloudQueryItem, cloudId, planValues, sbError);
                    if (!result) {
                        error.append(sbError).append("\n");
                        planValues.clear();
                    }


                } else if (analyseEntity.analyseName.equals("审批备案分析")) {
                    // Fills spbaEntities. refreshSpbaView later appends placeholder rows to it.
                    boolean result = CloudDbManager.getInstance(mContext).getCloudSpbaValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, spbaEntities, sbError);
                    if (!result) {
                        error.append(sbError).append("\n");
                        spbaEntities.clear();
                    }


                } else if (analyseEntity.analyseName.equals("自然保护区分析")) {
                    // The exact match here keeps names such as "国家自然保护区分析" and "国情自然保护区分析" out of
                    // this branch. They fall through to their own contains checks further down.
                    boolean result = CloudDbManager.getInstance(mContext).getCloudZrbhqValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, zrbhqValues, sbError);
                    if (!result) {
                        error.append(sbError).append("\n");
                        zrbhqValues.clear();
                    }


                } else if (analyseEntity.analyseName.equals("耕地等别分析")) {
                    // Fills landGradeValues, which feeds both the grade table and the label list
                    // built by refreshLandGradeLabel.
                    boolean result = CloudDbManager.getInstance(mContext).getCloudLandGradeValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, landGradeValues, sbError);
                    if (!result) {
                        error.append(sbError).append("\n");
                        landGradeValues.clear();
                    }


                } else if (analyseEntity.analyseName.contains("地灾隐患分析")) {
                    // From this branch on, a name only has to contain the phrase, so names with
                    // extra text before or after it still select the branch.
                    boolean result = CloudDbManager.getInstance(mContext).getCloudDzyhValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, dzyhEntities, sbError);
                    if (!result) {
                        error.append(sbError).append("\n");
                        dzyhEntities.clear();
                    }


                } else if (analyseEntity.analyseName.contains("地灾风险等级分析")) {
                    boolean result = CloudDbManager.getInstance(mContext).getCloudDzfxValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, dzfxEntities, sbError);
                    if (!result) {
                        error.append(sbError).append("\n");
                        dzfxEntities.clear();
                    }


                } else if (analyseEntity.analyseName.contains("生态红线分析")) {
                    boolean result = CloudDbManager.getInstance(mContext).getCloudSthxValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, sthxEntities, sbError);
                    if (!result) {
                        error.append(sbError).append("\n");
                        sthxEntities.clear();
                    }


                } else if (analyseEntity.analyseName.contains("国家自然保护区分析")) {
                    // Reached only by names containing this longer phrase, because the shorter
                    // "自然保护区分析" test above uses equals.
                    boolean result = CloudDbManager.getInstance(mContext).getCloudGjzrbhqValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, gjzrbhqEntities, sbError);
                    if (!result) {
                        error.append(sbError).append("\n");
                        gjzrbhqEntities.clear();
                    }


                } else if (analyseEntity.analyseName.contains("国情自然保护区分析")) {
                    boolean result = CloudDbManager.getInstance(mContext).getCloudGqzrbhqValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, gqzrbhqEntities, sbError);
                    if (!result) {
                        error.append(sbError).append("\n");
                        gqzrbhqEntities.clear();
                    }


                } else if (analyseEntity.analyseName.contains("国家风景区分析")) {
                    boolean result = CloudDbManager.getInstance(mContext).getCloudGjfjqValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, gjfjqEntities, sbError);
                    if (!result) {
                        error.append(sbError).append("\n");
                        gjfjqEntities.clear();
                    }


                } else if (analyseEntity.analyseName.contains("国家公园分析")) {
                    boolean result = CloudDbManager.getInstance(mContext).getCloudGjgyValueDetailFromCloud(analyseEntity.cloudQueryItem, cloudId, gjgyEntities, sbError);
                    if (!result) {
                        error.append(sbError).append("\n");
                        gjgyEntities.clear();
                    }
                }
            }
        }
    }

    /**
     * Generic renderer driven by the table's fields. The column count comes from the vector
     * table's field list, and the header is laid out for 2 to 5 columns. The rows are fetched from
     * CloudDbManager on each call instead of being taken from a member list. The last column is
     * numeric and drives the sort, the optional integer total and, for the "省级高级" tag, a remainder
     * row. With no table content or no vector table, the method returns without touching the
     * holder, so whatever an earlier refresh drew stays.
     */
    private void refreshCommonTypeView(CloudAnalyseEntity analyseEntity, CommonDetailViewHolder commonDetailViewHolder) {
        // The query item carries both the field layout and the lookup key used for the fetch
        // below.
        CloudQueryItem cloudQueryItem = analyseEntity.cloudQueryItem;
        CloudQueryItem.TableContentBean tableContentBean = cloudQueryItem.getTableContent();
        // Declared final so the anonymous comparator below can read it. It is set once, from
        // fields.size().
        final int fieldCount;
        if (tableContentBean!=null&&tableContentBean.getVectorTable() != null) {
            List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = tableContentBean.getVectorTable().getFields();
             // A null field list throws here. An empty list gives 0, which matches no header case
             // below, so the comparator keeps the fetched order.
             fieldCount = fields.size();

            //先处理表头
            if (fieldCount==2){
                commonDetailViewHolder.topLeft.setVisibility(View.GONE);
                commonDetailViewHolder.topMid.setVisibility(View.VISIBLE);
                commonDetailViewHolder.topRight.setVisibility(View.VISIBLE);
                commonDetailViewHolder.firstDivider.setVisibility(View.GONE);
                commonDetailViewHolder.secondDivider.setVisibility(View.VISIBLE);
                commonDetailViewHolder.topMid.setText(fields.get(0).getDisplay());
                commonDetailViewHolder.topRightText.setText(fields.get(1).getDisplay());
                // totalText's weight is fieldCount - 1, one unit per column before the last, so
                // the total label spans all label columns: 1 here, 2 for three fields, 3 for four
                // and 4 for five.
                LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) commonDetailViewHolder.totalText.getLayoutParams();
                totalParams.weight = 1.0f;
                commonDetailViewHolder.totalText.setLayoutParams(totalParams);
            }else if (fieldCount==3){
                commonDetailViewHolder.topLeft.setVisibility(View.VISIBLE);
                commonDetailViewHolder.topMid.setVisibility(View.VISIBLE);
                commonDetailViewHolder.topRight.setVisibility(View.VISIBLE);
                commonDetailViewHolder.firstDivider.setVisibility(View.VISIBLE);
                commonDetailViewHolder.secondDivider.setVisibility(View.VISIBLE);
                commonDetailViewHolder.topLeft.setText(fields.get(0).getDisplay());
                commonDetailViewHolder.topMid.setText(fields.get(1).getDisplay());
                commonDetailViewHolder.topRightText.setText(fields.get(2).getDisplay());
                LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) commonDetailViewHolder.totalText.getLayoutParams();
                totalParams.weight = 2.0f;
                commonDetailViewHolder.totalText.setLayoutParams(totalParams);
            }else if (fieldCount==4){
                commonDetailViewHolder.topLeft.setVisibility(View.VISIBLE);
                commonDetailViewHolder.topMid.setVisibility(View.VISIBLE);
                commonDetailViewHolder.topThird.setVisibility(View.VISIBLE);
                commonDetailViewHolder.topRight.setVisibility(View.VISIBLE);
                commonDetailViewHolder.firstDivider.setVisibility(View.VISIBLE);
                commonDetailViewHolder.secondDivider.setVisibility(View.VISIBLE);
                // thirdColumn is the same view as topThird, because both are looked up by the same
                // id. Making either one visible shows the third header.
                commonDetailViewHolder.thirdColumn.setVisibility(View.VISIBLE);
                commonDetailViewHolder.topLeft.setText(fields.get(0).getDisplay());
                commonDetailViewHolder.topMid.setText(fields.get(1).getDisplay());
                commonDetailViewHolder.topThird.setText(fields.get(2).getDisplay());
                commonDetailViewHolder.topRightText.setText(fields.get(3).getDisplay());
                LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) commonDetailViewHolder.totalText.getLayoutParams();
                totalParams.weight = 3.0f;
                commonDetailViewHolder.totalText.setLayoutParams(totalParams);
            }else if (fieldCount==5){
                commonDetailViewHolder.topLeft.setVisibility(View.VISIBLE);
                commonDetailViewHolder.topMid.setVisibility(View.VISIBLE);
                commonDetailViewHolder.topThird.setVisibility(View.VISIBLE);
                commonDetailViewHolder.topFour.setVisibility(View.VISIBLE);
                commonDetailViewHolder.topRight.setVisibility(View.VISIBLE);
                commonDetailViewHolder.firstDivider.setVisibility(View.VISIBLE);
                commonDetailViewHolder.secondDivider.setVisibility(View.VISIBLE);
                commonDetailViewHolder.thirdColumn.setVisibility(View.VISIBLE);
                // fourthColumn and topFour are likewise one view, found by the same id.
                commonDetailViewHolder.fourthColumn.setVisibility(View.VISIBLE);
                commonDetailViewHolder.topLeft.setText(fields.get(0).getDisplay());
                commonDetailViewHolder.topMid.setText(fields.get(1).getDisplay());
                commonDetailViewHolder.topThird.setText(fields.get(2).getDisplay());
                commonDetailViewHolder.topFour.setText(fields.get(3).getDisplay());
                commonDetailViewHolder.topRightText.setText(fields.get(4).getDisplay());
                LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) commonDetailViewHolder.totalText.getLayoutParams();
                totalParams.weight = 4.0f;
                commonDetailViewHolder.totalText.setLayoutParams(totalParams);
            }
            // Only the generic table is shown here. The grade label list is shown only by
            // refreshLandGradeView, through refreshLandGradeLabel.
            commonDetailViewHolder.gddbContentList.setVisibility(View.GONE);
            //再处理表内容
            List<CommonValue> commonValues = new ArrayList<>();

            StringBuffer sbError = new StringBuffer();
            // Fetched into a fresh list on every refresh, including each sort tap. On failure the
            // rows are dropped, the error text appears in a short toast, and the page continues
            // with an empty table.
            boolean fetched = CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(cloudId, commonValues, analyseEntity.cloudQueryItem, sbError);
            if (!fetched) {
                commonValues.clear();
                Toast.makeText(mContext, sbError.toString(), Toast.LENGTH_SHORT).show();
            }
            //处理数据，先排序
            Collections.sort(commonValues, new Comparator<CommonValue>() {
                @Override
                public int compare(CommonValue o1, CommonValue o2) {

                    // For 2 to 4 fields, a value that fails to parse counts as 0. Any field
                    // count outside 2 to 5 returns 0 for every pair and leaves
                    // the order as fetched.
                    if (fieldCount==2){
                        if (analyseEntity.mjSortType == SortType.Asc) {
                            String s1 = o1.getFieldValue2().getValue();
                            String s2 = o2.getFieldValue2().getValue();
                            try {
                                double d1 = StringUtil.getDouble(s1, 0);
                                double d2 = StringUtil.getDouble(s2, 0);
                                return Double.compare(d1, d2);
                            } catch (Exception exx) {
                                exx.printStackTrace();
                            }
                        } else {
                            String s1 = o1.getFieldValue2().getValue();
                            String s2 = o2.getFieldValue2().getValue();
                            try {
                                double d1 = StringUtil.getDouble(s1, 0);
                                double d2 = StringUtil.getDouble(s2, 0);
                                return Double.compare(d2, d1);
                            } catch (Exception exx) {
                                exx.printStackTrace();
                            }
                        }
                    }else if (fieldCount==3){
                        if (analyseEntity.mjSortType == SortType.Asc) {//正序
                            String s1 = o1.getFieldValue3().getValue();
                            String s2 = o2.getFieldValue3().getValue();
                            try {
                                double d1 = StringUtil.getDouble(s1, 0);
                                double d2 = StringUtil.getDouble(s2, 0);
                                return Double.compare(d1, d2);
                            } catch (Exception exx) {
                                exx.printStackTrace();
                            }
                        } else {
                            String s1 = o1.getFieldValue3().getValue();
                            String s2 = o2.getFieldValue3().getValue();
                            try {
                                double d1 = StringUtil.getDouble(s1, 0);
                                double d2 = StringUtil.getDouble(s2, 0);
                                return Double.compare(d2, d1);
                            } catch (Exception exx) {
                                exx.printStackTrace();
                            }
                        }
                    }else if (fieldCount==4){
                        if (analyseEntity.mjSortType == SortType.Asc) {
                            String s1 = o1.getFieldValue4().getValue();
                            String s2 = o2.getFieldValue4().getValue();
                            try {
                                double d1 = StringUtil.getDouble(s1, 0);
                                double d2 = StringUtil.getDouble(s2, 0);
                                return Double.compare(d1, d2);
                            } catch (Exception exx) {
                                exx.printStackTrace();
                            }
                        } else {
                            String s1 = o1.getFieldValue4().getValue();
                            String s2 = o2.getFieldValue4().getValue();
                            try {
                                double d1 = StringUtil.getDouble(s1, 0);
                                double d2 = StringUtil.getDouble(s2, 0);
                                return Double.compare(d2, d1);
                            } catch (Exception exx) {
                                exx.printStackTrace();
                            }
                        }
                    }else if (fieldCount==5){
                        // In the 2 to 4 cases a parse exception ends the comparison early. Here
                        // the exception is swallowed and the comparison still runs, with any of d1
                        // and d2 not yet assigned left at 0.
                        String s1 = o1.getFieldValue5().getValue();
                        String s2 = o2.getFieldValue5().getValue();
                        double d1=0,d2=0;
                        try {
                            d1 = StringUtil.getDouble(s1, 0);
                            d2 = StringUtil.getDouble(s2, 0);
                        } catch (Exception exx) {
                            exx.printStackTrace();
                        }
                        if (analyseEntity.mjSortType == SortType.Asc) {
                            return Double.compare(d1, d2);
                        } else {
                            return Double.compare(d2, d1);
                        }
                    }
                    return 0;
                }
            });

            // The total row appears only when the vector table is flagged as summarised. The total
            // is computed only when the last field's declared type is exactly "int". Otherwise
            // areasText keeps its previous text, which on a fresh page is the formatted cloudMj
            // from instantiateItem.
            if (tableContentBean.getVectorTable().isSummery()) {//有总计字段的显示
                commonDetailViewHolder.totalLayout.setVisibility(View.VISIBLE);
                boolean hasTotal = false;
                // The loop acts only at i == fieldCount - 1, so in effect it checks the type of
                // the last field. Example: with two fields of types varchar and int, hasTotal
                // becomes true; with int and varchar it stays false.
                for (int i = 0; i < fields.size(); i++) {
                    if (i == (fieldCount - 1) && fields.get(i).getType().equals("int")) {
                        hasTotal = true;
                        break;
                    }
                }
                if (hasTotal) {
                    // The last column is summed as a long using Integer.parseInt, so a value such
                    // as "2.5", an empty string or a null throws out of this method. This runs
                    // before the remainder row is added, so that row is never counted. Example:
                    // values "3" and "4" show 7.
                    long sum = 0;
                    for (CommonValue commonValue : commonValues) {
                        if (fieldCount==2){
                            sum += Integer.parseInt(commonValue.getFieldValue2().getValue());
                        }else if (fieldCount==3){
                            sum += Integer.parseInt(commonValue.getFieldValue3().getValue());
                        }else if (fieldCount==4){
                            sum += Integer.parseInt(commonValue.getFieldValue4().getValue());
                        }else if (fieldCount==5){
                            sum += Integer.parseInt(commonValue.getFieldValue5().getValue());
                        }

                    }
                    commonDetailViewHolder.areasText.setText(String.valueOf(sum));
                }
            } else {
                commonDetailViewHolder.totalLayout.setVisibility(View.GONE);
            }
            // For items tagged "省级高级", the last-column values are added up so that a remainder row
            // can cover the rest of cloudMj. unit ends up as the type of the last row's last
            // field, or "number" when there are no rows.
            if ("省级高级".equals(cloudQueryItem.getTag())) {
                double sumMj = 0;
                String unit = "number";
                for (CommonValue commonValue : commonValues) {
                    if (fieldCount==2){
                        sumMj += StringUtil.getDouble(commonValue.getFieldValue2().getValue(), 0);
                        unit = commonValue.getFieldValue2().getType();
                    }else if (fieldCount==3){
                        sumMj += StringUtil.getDouble(commonValue.getFieldValue3().getValue(), 0);
                        unit = commonValue.getFieldValue3().getType();
                    }else if (fieldCount==4){
                        sumMj += StringUtil.getDouble(commonValue.getFieldValue4().getValue(), 0);
                        unit = commonValue.getFieldValue4().getType();
                    }else if (fieldCount==5){
                        sumMj += StringUtil.getDouble(commonValue.getFieldValue5().getValue(), 0);
                        unit = commonValue.getFieldValue5().getType();
                    }

                }
                // The row is added only when the remainder is positive and does not format to
                // "0.0" with DF_CLOUD_RESULT_DISPLAY. Example: cloudMj 10.0 with rows 3.5 and 4.0
                // adds a row "无" with 2.5, while rows summing to 10.0 or more add nothing. It is
                // added after sorting, so it is always the last row.
                if ((cloudMj - sumMj) > 0 && !Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudMj - sumMj).equals("0.0")){//过滤0
                    // The new value is sized to fieldCount. Every slot between the first and the
                    // last gets an empty bean, and the last slot holds the remainder.
                    CommonValue commonValue = new CommonValue(fieldCount);
                    if (fieldCount==2){
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBeanNone = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                        fieldsBeanNone.setValue("无");
                        fieldsBeanNone.setType("varchar");
                        commonValue.setFieldValue1(fieldsBeanNone);
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                        // The stored value is the raw String.valueOf of the difference, not the
                        // formatted text. For example, 1.0 minus 0.7 is stored as
                        // "0.30000000000000004".
                        fieldsBean.setValue(String.valueOf(cloudMj - sumMj));
                        fieldsBean.setType(unit);
                        commonValue.setFieldValue2(fieldsBean);
                    }else if (fieldCount==3){
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBeanNone = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                        fieldsBeanNone.setValue("无");
                        fieldsBeanNone.setType("varchar");
                        commonValue.setFieldValue1(fieldsBeanNone);
                        commonValue.setFieldValue2(new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean());
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                        fieldsBean.setValue(String.valueOf(cloudMj - sumMj));
                        fieldsBean.setType(unit);
                        commonValue.setFieldValue3(fieldsBean);
                    }else if (fieldCount==4){
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBeanNone = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                        fieldsBeanNone.setValue("无");
                        fieldsBeanNone.setType("varchar");
                        commonValue.setFieldValue1(fieldsBeanNone);
                        commonValue.setFieldValue2(new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean());
                        commonValue.setFieldValue3(new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean());
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                        fieldsBean.setValue(String.valueOf(cloudMj - sumMj));
                        fieldsBean.setType(unit);
                        commonValue.setFieldValue4(fieldsBean);
                    }else if (fieldCount==5){
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBeanNone = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                        fieldsBeanNone.setValue("无");
                        fieldsBeanNone.setType("varchar");
                        commonValue.setFieldValue1(fieldsBeanNone);
                        commonValue.setFieldValue2(new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean());
                        commonValue.setFieldValue3(new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean());
                        commonValue.setFieldValue4(new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean());
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean = new CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean();
                        fieldsBean.setValue(String.valueOf(cloudMj - sumMj));
                        fieldsBean.setType(unit);
                        commonValue.setFieldValue5(fieldsBean);
                    }

                    // Added to the local list only. Unlike the member lists used by other
                    // renderers, nothing carries over to the next refresh.
                    commonValues.add(commonValue);
                }
            }
            //再者上表内容
            CloudServiceDetailCommonAnalyzeAdapter commonAnalyzeAdapter = new
                    CloudServiceDetailCommonAnalyzeAdapter(commonValues);
            // A new row adapter is built on every refresh, so the list shows the freshly fetched
            // and sorted rows.
            commonDetailViewHolder.contentList.setAdapter(commonAnalyzeAdapter);
            commonAnalyzeAdapter.notifyDataSetChanged();


        }
    }

    /**
     * Three-column renderer for the member list dzyhEntities. The list is sorted in place by the
     * integer count field. areasText is overwritten with the int sum of the counts whatever the
     * summary flag says; the flag only toggles totalLayout. Example: counts 2, 5 and 1 show 8.
     */
    private void refreshDzyhView(CloudAnalyseEntity analyseEntity, CommonDetailViewHolder commonDetailViewHolder) {
        //地灾隐患
        commonDetailViewHolder.topLeft.setText("名称");
        commonDetailViewHolder.topMid.setText("灾害类型");
        commonDetailViewHolder.topRightText.setText("个数");

        commonDetailViewHolder.topLeft.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topMid.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topRight.setVisibility(View.VISIBLE);
        commonDetailViewHolder.firstDivider.setVisibility(View.VISIBLE);
        commonDetailViewHolder.secondDivider.setVisibility(View.VISIBLE);
        commonDetailViewHolder.gddbContentList.setVisibility(View.GONE);
        // Weight 2 makes the total label span the two label columns, name and type.
        LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) commonDetailViewHolder.totalText.getLayoutParams();
        totalParams.weight = 2.0f;
        commonDetailViewHolder.totalText.setLayoutParams(totalParams);
        Collections.sort(dzyhEntities, new Comparator<DzyhEntity>() {
            @Override
            public int compare(DzyhEntity o1, DzyhEntity o2) {
                // Desc sorts from large to small, and Asc or None from small to large. The sort
                // changes the shared list, so the order stays until the next sort.
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.count > o2.count) {
                        return -1;
                    } else if (o1.count < o2.count) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.count > o2.count) {
                        return 1;
                    } else if (o1.count < o2.count) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        int sum = 0;
        for (DzyhEntity dzyhEntity : dzyhEntities) {
            sum += dzyhEntity.count;
        }
        commonDetailViewHolder.areasText.setText(String.valueOf(sum));
        CloudServiceDetailDzyhAdapter dzyhAdapter = new CloudServiceDetailDzyhAdapter(dzyhEntities);
        commonDetailViewHolder.contentList.setAdapter(dzyhAdapter);
        // These null checks guard only the summary test. The same condition decides totalLayout in
        // every dedicated renderer below.
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContent() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable().isSummery()) {//有总计字段的显示
            commonDetailViewHolder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            commonDetailViewHolder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Two-column renderer for gjfjqEntities, keyed by mj, with the left header hidden. Unlike
     * refreshDzyhView it never writes areasText, so the total text stays as instantiateItem or the
     * last refresh left it.
     */
    private void refreshGjfjqView(CloudAnalyseEntity analyseEntity, CommonDetailViewHolder commonDetailViewHolder) {
        commonDetailViewHolder.topLeft.setVisibility(View.GONE);
        commonDetailViewHolder.topMid.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topRight.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topMid.setText("景区名称");
        commonDetailViewHolder.topRightText.setText("面积(亩)");
        commonDetailViewHolder.firstDivider.setVisibility(View.GONE);
        commonDetailViewHolder.secondDivider.setVisibility(View.VISIBLE);
        commonDetailViewHolder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) commonDetailViewHolder.totalText.getLayoutParams();
        totalParams.weight = 1.0f;
        commonDetailViewHolder.totalText.setLayoutParams(totalParams);

        //处理数据，先排序
        Collections.sort(gjfjqEntities, new Comparator<GjfjqEntity>() {
            @Override
            public int compare(GjfjqEntity o1, GjfjqEntity o2) {
                // Only Desc reverses the order. The shared list is reordered in place.
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.mj > o2.mj) {
                        return 1;
                    } else if (o1.mj < o2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        double sumMj = 0;
        for (GjfjqEntity gjfjqEntity : gjfjqEntities) {
            sumMj += gjfjqEntity.mj;
        }
        CloudServiceDetailGjfjqAdapter gjfjqAdapter = new CloudServiceDetailGjfjqAdapter(gjfjqEntities);
        commonDetailViewHolder.contentList.setAdapter(gjfjqAdapter);
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContent() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable().isSummery()) {//有总计字段的显示
            commonDetailViewHolder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            commonDetailViewHolder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same layout and ordering as refreshGjfjqView, but over gjgyEntities, with its own header
     * text and row adapter.
     */
    private void refreshGjgyView(CloudAnalyseEntity analyseEntity, CommonDetailViewHolder commonDetailViewHolder) {
        commonDetailViewHolder.topLeft.setVisibility(View.GONE);
        commonDetailViewHolder.topMid.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topRight.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topMid.setText("公园名称");
        commonDetailViewHolder.topRightText.setText("面积(亩)");
        commonDetailViewHolder.firstDivider.setVisibility(View.GONE);
        commonDetailViewHolder.secondDivider.setVisibility(View.VISIBLE);
        commonDetailViewHolder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) commonDetailViewHolder.totalText.getLayoutParams();
        totalParams.weight = 1.0f;
        commonDetailViewHolder.totalText.setLayoutParams(totalParams);

        //处理数据，先排序
        Collections.sort(gjgyEntities, new Comparator<GjgyEntity>() {
            @Override
            public int compare(GjgyEntity o1, GjgyEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.mj > o2.mj) {
                        return 1;
                    } else if (o1.mj < o2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        double sumMj = 0;
        for (GjgyEntity gjgyEntity : gjgyEntities) {
            sumMj += gjgyEntity.mj;
        }
        CloudServiceDetailGjgyAdapter gjgyAdapter = new CloudServiceDetailGjgyAdapter(gjgyEntities);
        commonDetailViewHolder.contentList.setAdapter(gjgyAdapter);
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContent() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable().isSummery()) {//有总计字段的显示
            commonDetailViewHolder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            commonDetailViewHolder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Three-column renderer for gjzrbhqEntities, ordered by mj. totalText spans two columns to
     * match the two label headers.
     */
    private void refreshGjzrbhqView(CloudAnalyseEntity analyseEntity, CommonDetailViewHolder commonDetailViewHolder) {
        commonDetailViewHolder.topLeft.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topMid.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topRight.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topLeft.setText("保护区名称");
        commonDetailViewHolder.topMid.setText("类型");
        commonDetailViewHolder.topRightText.setText("面积(亩)");
        commonDetailViewHolder.firstDivider.setVisibility(View.VISIBLE);
        commonDetailViewHolder.secondDivider.setVisibility(View.VISIBLE);
        commonDetailViewHolder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) commonDetailViewHolder.totalText.getLayoutParams();
        totalParams.weight = 2.0f;
        commonDetailViewHolder.totalText.setLayoutParams(totalParams);

        //处理数据，先排序
        Collections.sort(gjzrbhqEntities, new Comparator<GjzrbhqEntity>() {
            @Override
            public int compare(GjzrbhqEntity o1, GjzrbhqEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.mj > o2.mj) {
                        return 1;
                    } else if (o1.mj < o2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        double sumMj = 0;
        for (GjzrbhqEntity gjzrbhqEntity : gjzrbhqEntities) {
            sumMj += gjzrbhqEntity.mj;
        }
        CloudServiceDetailGjzrbhqAdapter gjzrbhqAdapter = new CloudServiceDetailGjzrbhqAdapter(gjzrbhqEntities);
        commonDetailViewHolder.contentList.setAdapter(gjzrbhqAdapter);
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContent() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable().isSummery()) {//有总计字段的显示
            commonDetailViewHolder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            commonDetailViewHolder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Three-column renderer for gqzrbhqEntities. totalLayout is hidden first and then set again
     * from the summary flag at the end, so the flag alone decides it.
     */
    private void refreshGqzrbhqView(CloudAnalyseEntity analyseEntity, CommonDetailViewHolder commonDetailViewHolder) {
        commonDetailViewHolder.topLeft.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topMid.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topRight.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topLeft.setText("类型");
        commonDetailViewHolder.topMid.setText("名称");
        commonDetailViewHolder.topRightText.setText("面积(亩)");
        commonDetailViewHolder.firstDivider.setVisibility(View.VISIBLE);
        commonDetailViewHolder.secondDivider.setVisibility(View.VISIBLE);
        commonDetailViewHolder.gddbContentList.setVisibility(View.GONE);
        commonDetailViewHolder.totalLayout.setVisibility(View.GONE);

        LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) commonDetailViewHolder.totalText.getLayoutParams();
        totalParams.weight = 2.0f;
        commonDetailViewHolder.totalText.setLayoutParams(totalParams);

        //处理数据，先排序
        Collections.sort(gqzrbhqEntities, new Comparator<GqzrbhqEntity>() {
            @Override
            public int compare(GqzrbhqEntity o1, GqzrbhqEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.mj > o2.mj) {
                        return 1;
                    } else if (o1.mj < o2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        double sumMj = 0;
        for (GqzrbhqEntity gqzrbhqEntity : gqzrbhqEntities) {
            sumMj += gqzrbhqEntity.mj;
        }
        CloudServiceDetailGqzrbhqAdapter gqzrbhqAdapter = new CloudServiceDetailGqzrbhqAdapter(gqzrbhqEntities);
        commonDetailViewHolder.contentList.setAdapter(gqzrbhqAdapter);
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContent() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable().isSummery()) {//有总计字段的显示
            commonDetailViewHolder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            commonDetailViewHolder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the separate grade label list from a filtered copy of the given rows, so sorting here
     * leaves the table's order untouched. Rows whose landGrade is "非耕地" are dropped, and if none
     * remain the label list is hidden. The rest are sorted in ascending order of the integer
     * before the first "等": "2等" comes before "10等". A grade with no "等", such as the "无"
     * remainder row, counts as 0 and comes first.
     */
    private void refreshLandGradeLabel(List<LandGradeEntity> landGradeValues, CommonDetailViewHolder commonDetailViewHolder) {
        List<LandGradeEntity> list = new ArrayList<>();

        //去掉非耕地
        for (LandGradeEntity landGradeEntity : landGradeValues) {
            if (!landGradeEntity.landGrade.equals("非耕地")) {
                list.add(landGradeEntity);
            }
        }
        if (CollectionUtil.isEmpty(list)) {
            commonDetailViewHolder.gddbContentList.setVisibility(View.GONE);
        } else {
            commonDetailViewHolder.gddbContentList.setVisibility(View.VISIBLE);
            //排序
            Collections.sort(list, new Comparator<LandGradeEntity>() {
                @Override
                public int compare(LandGradeEntity o1, LandGradeEntity o2) {
                    String s1 = StringUtil.getString(o1.landGrade, "");
                    int i1 = 0;
                    if (!TextUtils.isEmpty(s1)) {
                        // Only the text before the first "等" is parsed. A grade text without it
                        // keeps i1 at 0.
                        int index = s1.indexOf("等");
                        if (index>=0){
                            i1 = StringUtil.getInt(s1.substring(0, index), 0);
                        }
                    }
                    String s2 = StringUtil.getString(o2.landGrade, "");
                    int i2 = 0;
                    if (!TextUtils.isEmpty(s2)) {
                        int index=s2.indexOf("等");
                        if (index>=0){
                            i2 = StringUtil.getInt(s2.substring(0, index), 0);
                        }
                    }
                    // The result is negative when o1's number is lower, so lower grade numbers
                    // come first. Example: 3 and 7 give -4.
                    return i1 - i2;
                }
            });
            CloudServiceDetailLandGradeLabelAdapter landGradeAdapter2 = new CloudServiceDetailLandGradeLabelAdapter(list);

            commonDetailViewHolder.gddbContentList.setAdapter(landGradeAdapter2);
        }

    }

    /**
     * Renderer for landGradeValues. The header shows grade and area, the rows are sorted by value,
     * and a "无" row takes any part of cloudMj the grades leave uncovered. refreshLandGradeLabel
     * then builds the label list from the same list.
     */
    private void refreshLandGradeView(CloudAnalyseEntity analyseEntity, CommonDetailViewHolder commonDetailViewHolder) {
        commonDetailViewHolder.topLeft.setText("耕地等别");
        commonDetailViewHolder.topRightText.setText("面积(亩)");

        commonDetailViewHolder.topLeft.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topMid.setVisibility(View.GONE);
        commonDetailViewHolder.topRight.setVisibility(View.VISIBLE);
        commonDetailViewHolder.firstDivider.setVisibility(View.GONE);
        commonDetailViewHolder.secondDivider.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) commonDetailViewHolder.totalText.getLayoutParams();
        totalParams.weight = 1.0f;
        commonDetailViewHolder.totalText.setLayoutParams(totalParams);
        // The sum is taken before sorting and before the remainder row is added. Because the list
        // is shared, a "无" row added on one refresh is counted on the next. Example: cloudMj 10
        // with grades summing to 7 adds "无" 3 once, and the next refresh sums to 10 and adds
        // nothing.
        double sumMj = 0;
        for (LandGradeEntity landGradeEntity : landGradeValues) {
            sumMj += landGradeEntity.value;
        }
        //处理数据，先排序
        Collections.sort(landGradeValues, new Comparator<LandGradeEntity>() {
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
                } else {
                    if (o1.value > o2.value) {
                        return 1;
                    } else if (o1.value < o2.value) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        // Appended after the sort, so on the first render the row sits last. Later refreshes sort
        // it together with the other rows.
        if ((cloudMj - sumMj) > 0 && !Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudMj - sumMj).equals("0.0")) {//过滤0
            LandGradeEntity landGradeEntity2 = new LandGradeEntity();
            landGradeEntity2.landGrade = "无";
            landGradeEntity2.value = cloudMj - sumMj;
            landGradeValues.add(landGradeEntity2);
        }
        // The table adapter wraps the shared list itself, so rows added here appear in it.
        CloudServiceDetailLandGradeAnalyzeAdapter landGradeAdapter = new
                CloudServiceDetailLandGradeAnalyzeAdapter(landGradeValues);
        commonDetailViewHolder.contentList.setAdapter(landGradeAdapter);

        // Runs after the remainder row is added, so the label list can include "无" as well.
        refreshLandGradeLabel(landGradeValues, commonDetailViewHolder);
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContent() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable().isSummery()) {//有总计字段的显示
            commonDetailViewHolder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            commonDetailViewHolder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Two-column renderer for landTypeEntities, sorted in place by mj. It fetches nothing and
     * never writes areasText.
     */
    private void refreshLandTypeView(CloudAnalyseEntity analyseEntity, CommonDetailViewHolder commonDetailViewHolder) {
        commonDetailViewHolder.topMid.setText("地类名称");
        commonDetailViewHolder.topRightText.setText("面积(亩)");

        commonDetailViewHolder.topLeft.setVisibility(View.GONE);
        commonDetailViewHolder.topMid.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topRight.setVisibility(View.VISIBLE);
        commonDetailViewHolder.firstDivider.setVisibility(View.GONE);
        commonDetailViewHolder.secondDivider.setVisibility(View.VISIBLE);
        commonDetailViewHolder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) commonDetailViewHolder.totalText.getLayoutParams();
        totalParams.weight = 1.0f;
        commonDetailViewHolder.totalText.setLayoutParams(totalParams);

        //处理数据，先排序
        Collections.sort(landTypeEntities, new Comparator<LandTypeEntity>() {
            @Override
            public int compare(LandTypeEntity o1, LandTypeEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.mj > o2.mj) {
                        return 1;
                    } else if (o1.mj < o2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        double sumMj = 0;
        for (LandTypeEntity landTypeEntity : landTypeEntities) {
            sumMj += landTypeEntity.mj;
        }
        CloudServiceDetailLandAnalyzeAdapter landTypeAdapter = new CloudServiceDetailLandAnalyzeAdapter
                (landTypeEntities);
        commonDetailViewHolder.contentList.setAdapter(landTypeAdapter);
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContent() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable().isSummery()) {//有总计字段的显示
            commonDetailViewHolder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            commonDetailViewHolder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Two-column renderer for ownershipEntities. The unit header goes in topLeft, topMid is
     * hidden, and the rows are sorted in place by mj.
     */
    private void refreshOwnershipView(CloudAnalyseEntity analyseEntity, CommonDetailViewHolder commonDetailViewHolder) {
        commonDetailViewHolder.topLeft.setText("权属单位");
        commonDetailViewHolder.topRightText.setText("面积(亩)");

        commonDetailViewHolder.topLeft.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topMid.setVisibility(View.GONE);
        commonDetailViewHolder.topRight.setVisibility(View.VISIBLE);
        commonDetailViewHolder.firstDivider.setVisibility(View.GONE);
        commonDetailViewHolder.secondDivider.setVisibility(View.VISIBLE);
        commonDetailViewHolder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) commonDetailViewHolder.totalText.getLayoutParams();
        totalParams.weight = 1.0f;
        commonDetailViewHolder.totalText.setLayoutParams(totalParams);
        //处理数据，先排序
        Collections.sort(ownershipEntities, new Comparator<OwnershipEntity>() {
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
                } else {
                    if (o1.mj > o2.mj) {
                        return 1;
                    } else if (o1.mj < o2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        double sumMj = 0;
        for (OwnershipEntity ownershipEntity : ownershipEntities) {
            sumMj += ownershipEntity.mj;
        }
        CloudServiceDetailOwnerAnalyzeAdapter2 ownerAnalyzeAdapter2 = new CloudServiceDetailOwnerAnalyzeAdapter2(ownershipEntities);

        commonDetailViewHolder.contentList.setAdapter(ownerAnalyzeAdapter2);
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContent() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable().isSummery()) {//有总计字段的显示
            commonDetailViewHolder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            commonDetailViewHolder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Two-column renderer for planValues, sorted in place by value. It uses the same row adapter
     * type as refreshPrimeFarmView.
     */
    private void refreshPlanView(CloudAnalyseEntity analyseEntity, CommonDetailViewHolder commonDetailViewHolder) {
        commonDetailViewHolder.topMid.setText("类型");
        commonDetailViewHolder.topRightText.setText("面积(亩)");

        commonDetailViewHolder.topLeft.setVisibility(View.GONE);
        commonDetailViewHolder.topMid.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topRight.setVisibility(View.VISIBLE);
        commonDetailViewHolder.firstDivider.setVisibility(View.GONE);
        commonDetailViewHolder.secondDivider.setVisibility(View.VISIBLE);
        commonDetailViewHolder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) commonDetailViewHolder.totalText.getLayoutParams();
        totalParams.weight = 1.0f;
        commonDetailViewHolder.totalText.setLayoutParams(totalParams);
        double sumMj = 0;
        for (ValueEntity planEntity : planValues) {
            sumMj += planEntity.value;
        }
        //处理数据，先排序
        Collections.sort(planValues, new Comparator<ValueEntity>() {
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
                } else {
                    if (o1.value > o2.value) {
                        return 1;
                    } else if (o1.value < o2.value) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        CloudServiceDetailPlanFarmAnalyzeAdapter planAnalyzeAdapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(planValues);
        commonDetailViewHolder.contentList.setAdapter(planAnalyzeAdapter);
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContent() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable().isSummery()) {//有总计字段的显示
            commonDetailViewHolder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            commonDetailViewHolder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Renderer for farmValues. It pads the list to two complementary rows, sorts them by value,
     * and shows them with the same row adapter as refreshPlanView.
     */
    private void refreshPrimeFarmView(CloudAnalyseEntity analyseEntity, CommonDetailViewHolder commonDetailViewHolder) {
        commonDetailViewHolder.topMid.setText("类型");
        commonDetailViewHolder.topRightText.setText("面积(亩)");

        commonDetailViewHolder.topLeft.setVisibility(View.GONE);
        commonDetailViewHolder.topMid.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topRight.setVisibility(View.VISIBLE);
        commonDetailViewHolder.firstDivider.setVisibility(View.GONE);
        commonDetailViewHolder.secondDivider.setVisibility(View.VISIBLE);
        commonDetailViewHolder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) commonDetailViewHolder.totalText.getLayoutParams();
        totalParams.weight = 1.0f;
        commonDetailViewHolder.totalText.setLayoutParams(totalParams);
        double sumMj = 0;
        for (ValueEntity primeFarmEntity : farmValues) {
            sumMj += primeFarmEntity.value;
        }

        // With one row named "非基本农田" or "基本农田", the opposite row is added with the leftover area
        // and the complementary share. Any other single name adds nothing, and a null name throws
        // at the switch. Example: cloudMj 20 with one "基本农田" row of 15 at persent 0.75 adds
        // "非基本农田" 5 at persent 0.25.
        if (farmValues.size() == 1) {
            switch (farmValues.get(0).name) {
                case "非基本农田": {
                    ValueEntity valueEntity2 = new ValueEntity();
                    valueEntity2.name = "基本农田";
                    valueEntity2.isSel = false;
                    valueEntity2.value = cloudMj - sumMj;
                    valueEntity2.persent = 1 - farmValues.get(0).persent;
                    // A row larger than cloudMj would leave a negative remainder. In that case
                    // both the value and the share are clamped to 0.
                    if (valueEntity2.value < 0) {
                        valueEntity2.value = 0;
                        valueEntity2.persent = 0;
                    }
                    farmValues.add(valueEntity2);

                }
                break;
                case "基本农田": {
                    ValueEntity valueEntity2 = new ValueEntity();
                    valueEntity2.name = "非基本农田";
                    valueEntity2.isSel = false;
                    valueEntity2.value = cloudMj - sumMj;
                    valueEntity2.persent = 1 - farmValues.get(0).persent;
                    if (valueEntity2.value < 0) {
                        valueEntity2.value = 0;
                        valueEntity2.persent = 0;
                    }
                    farmValues.add(valueEntity2);
                }
                break;

            }
        } else if (farmValues.size() == 0) {
            // With no rows at all, the whole of cloudMj is reported as "非基本农田" at share 1, next to
            // an empty "基本农田" row. Once padded, the shared list holds two rows, so later refreshes
            // skip both branches.
            ValueEntity valueEntity1 = new ValueEntity();
            valueEntity1.name = "非基本农田";
            valueEntity1.isSel = false;
            valueEntity1.value = cloudMj;
            valueEntity1.persent = 1;
            farmValues.add(valueEntity1);

            ValueEntity valueEntity2 = new ValueEntity();
            valueEntity2.name = "基本农田";
            valueEntity2.isSel = false;
            valueEntity2.value = 0;
            valueEntity2.persent = 0;

            farmValues.add(valueEntity2);
        }
        //处理数据，先排序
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
                } else {
                    if (o1.value > o2.value) {
                        return 1;
                    } else if (o1.value < o2.value) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        CloudServiceDetailPlanFarmAnalyzeAdapter planAnalyzeAdapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(farmValues);
        commonDetailViewHolder.contentList.setAdapter(planAnalyzeAdapter);
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContent() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable().isSummery()) {//有总计字段的显示
            commonDetailViewHolder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            commonDetailViewHolder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Two-column renderer for spbaEntities, keyed by approvalMj. Placeholder rows are added before
     * the sort. Both additions stay in the shared list and count toward the next refresh's sum.
     */
    private void refreshSpbaView(CloudAnalyseEntity analyseEntity, CommonDetailViewHolder commonDetailViewHolder) {
        commonDetailViewHolder.topLeft.setText("批准文号");
        commonDetailViewHolder.topRightText.setText("面积(亩)");

        commonDetailViewHolder.topLeft.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topMid.setVisibility(View.GONE);
        commonDetailViewHolder.topRight.setVisibility(View.VISIBLE);
        commonDetailViewHolder.firstDivider.setVisibility(View.GONE);
        commonDetailViewHolder.secondDivider.setVisibility(View.VISIBLE);
        commonDetailViewHolder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) commonDetailViewHolder.totalText.getLayoutParams();
        totalParams.weight = 1.0f;
        commonDetailViewHolder.totalText.setLayoutParams(totalParams);
        double sumMj = 0;
        for (SpbaEntity spbaEntity : spbaEntities) {
            sumMj += spbaEntity.approvalMj;
        }
        // !(sumMj > 0) is true for a zero, negative or NaN sum. A zero-area "已备案" row is then
        // added.
        if (!(sumMj > 0)) {
            SpbaEntity spbaEntity = new SpbaEntity();
            spbaEntity.licenseNumber = "已备案";
            spbaEntity.approvalMj = 0;
            spbaEntities.add(spbaEntity);
        }
        // Uncovered area becomes a "无备案信息" row. Example: no rows with cloudMj 5 give "已备案" 0 and
        // "无备案信息" 5, and the next refresh sums to 5 and adds neither.
        if ((cloudMj - sumMj) > 0 && !Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudMj - sumMj).equals("0.0")) {//过滤0
            SpbaEntity spbaEntity2 = new SpbaEntity();
            spbaEntity2.licenseNumber = "无备案信息";
            spbaEntity2.approvalMj = cloudMj - sumMj;
            spbaEntities.add(spbaEntity2);
        }
        //处理数据，先排序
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
                } else {
                    if (o1.approvalMj > o2.approvalMj) {
                        return 1;
                    } else if (o1.approvalMj < o2.approvalMj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }

            }
        });
        CloudServiceDetailSpbaAnalyzeAdapter spbaAnalyzeAdapter = new CloudServiceDetailSpbaAnalyzeAdapter
                (spbaEntities);
        commonDetailViewHolder.contentList.setAdapter(spbaAnalyzeAdapter);
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContent() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable().isSummery()) {//有总计字段的显示
            commonDetailViewHolder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            commonDetailViewHolder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Three-column renderer for sthxEntities, with name and type headers, sorted in place by mj.
     */
    private void refreshSthxView(CloudAnalyseEntity analyseEntity, CommonDetailViewHolder commonDetailViewHolder) {
        commonDetailViewHolder.topLeft.setText("红线命名");
        commonDetailViewHolder.topMid.setText("红线类型");
        commonDetailViewHolder.topRightText.setText("面积(亩)");

        commonDetailViewHolder.topLeft.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topMid.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topRight.setVisibility(View.VISIBLE);
        commonDetailViewHolder.firstDivider.setVisibility(View.VISIBLE);
        commonDetailViewHolder.secondDivider.setVisibility(View.VISIBLE);
        commonDetailViewHolder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) commonDetailViewHolder.totalText.getLayoutParams();
        totalParams.weight = 2.0f;
        commonDetailViewHolder.totalText.setLayoutParams(totalParams);
        //处理数据，先排序
        Collections.sort(sthxEntities, new Comparator<SthxEntity>() {
            @Override
            public int compare(SthxEntity o1, SthxEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.mj > o2.mj) {
                        return 1;
                    } else if (o1.mj < o2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        double sumMj = 0;
        for (SthxEntity sthxEntity : sthxEntities) {
            sumMj += sthxEntity.mj;
        }
        CloudServiceDetailSthxAdapter sthxAnalyzeAdapter = new CloudServiceDetailSthxAdapter(sthxEntities);
        commonDetailViewHolder.contentList.setAdapter(sthxAnalyzeAdapter);
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContent() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable().isSummery()) {//有总计字段的显示
            commonDetailViewHolder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            commonDetailViewHolder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the third and fourth header columns before dispatch. The holder is reused on every
     * sort tap, and only refreshCommonTypeView with four or five fields shows these columns again.
     * Only "权属分析", "审批备案分析" (matched by contains), "基本农田分析" and "耕地等别分析" reach dedicated
     * renderers. Every other name, listed below or not, goes to refreshCommonTypeView.
     */
    private void refreshView(CloudAnalyseEntity analyseEntity, CommonDetailViewHolder commonDetailViewHolder) {
        commonDetailViewHolder.topThird.setVisibility(View.GONE);
        commonDetailViewHolder.topFour.setVisibility(View.GONE);//全部设置隐藏，等根据返回的字段再显示
        commonDetailViewHolder.thirdColumn.setVisibility(View.GONE);
        commonDetailViewHolder.fourthColumn.setVisibility(View.GONE);
        if (analyseEntity.analyseName.equals("地类分析")) {
            refreshCommonTypeView(analyseEntity, commonDetailViewHolder);
        } else if (analyseEntity.analyseName.equals("权属分析")) {
            refreshOwnershipView(analyseEntity, commonDetailViewHolder);
        } else if (analyseEntity.analyseName.equals("规划分析")) {
            refreshCommonTypeView(analyseEntity, commonDetailViewHolder);
        } else if (analyseEntity.analyseName.contains("审批备案分析")) {
            refreshSpbaView(analyseEntity, commonDetailViewHolder);
        } else if (analyseEntity.analyseName.equals("基本农田分析")) {
            refreshPrimeFarmView(analyseEntity, commonDetailViewHolder);
        } else if (analyseEntity.analyseName.equals("自然保护区分析")) {
            refreshCommonTypeView(analyseEntity, commonDetailViewHolder);
        } else if (analyseEntity.analyseName.equals("耕地等别分析")) {
            refreshLandGradeView(analyseEntity, commonDetailViewHolder);
        } else if (analyseEntity.analyseName.contains("地灾隐患分析")) {
            refreshCommonTypeView(analyseEntity, commonDetailViewHolder);
        } else if (analyseEntity.analyseName.contains("地灾风险等级分析")) {
            refreshCommonTypeView(analyseEntity, commonDetailViewHolder);
        } else if (analyseEntity.analyseName.contains("生态红线分析")) {
            refreshCommonTypeView(analyseEntity, commonDetailViewHolder);
        } else if (analyseEntity.analyseName.contains("国家自然保护区分析")) {
            refreshCommonTypeView(analyseEntity, commonDetailViewHolder);
        } else if (analyseEntity.analyseName.contains("国情自然保护区分析")) {
            refreshCommonTypeView(analyseEntity, commonDetailViewHolder);
        } else if (analyseEntity.analyseName.contains("国家风景区分析")) {
            refreshCommonTypeView(analyseEntity, commonDetailViewHolder);
        } else if (analyseEntity.analyseName.contains("国家公园分析")) {
            refreshCommonTypeView(analyseEntity, commonDetailViewHolder);
        } else {
            refreshCommonTypeView(analyseEntity, commonDetailViewHolder);
        }
    }

    /**
     * Three-column renderer for zrbhqValues, with type and name headers, sorted in place by value.
     */
    private void refreshZrbhqView(CloudAnalyseEntity analyseEntity, CommonDetailViewHolder commonDetailViewHolder) {
        commonDetailViewHolder.topLeft.setText("类型");
        commonDetailViewHolder.topMid.setText("名称");
        commonDetailViewHolder.topRightText.setText("面积(亩)");

        commonDetailViewHolder.topLeft.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topMid.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topRight.setVisibility(View.VISIBLE);
        commonDetailViewHolder.firstDivider.setVisibility(View.VISIBLE);
        commonDetailViewHolder.secondDivider.setVisibility(View.VISIBLE);
        commonDetailViewHolder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) commonDetailViewHolder.totalText.getLayoutParams();
        totalParams.weight = 2.0f;
        commonDetailViewHolder.totalText.setLayoutParams(totalParams);
        double sumMj = 0;
        for (ZrbhqEntity zrbhqEntity : zrbhqValues) {
            sumMj += zrbhqEntity.value;
        }
        //处理数据，先排序
        Collections.sort(zrbhqValues, new Comparator<ZrbhqEntity>() {
            @Override
            public int compare(ZrbhqEntity o1, ZrbhqEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.value > o2.value) {
                        return -1;
                    } else if (o1.value < o2.value) {
                        return 1;
                    }
                    {
                        // This bare block runs whenever neither comparison above returned, so it
                        // acts as the equal case of the Desc branch.
                        return 0;
                    }
                } else {
                    if (o1.value > o2.value) {
                        return 1;
                    } else if (o1.value < o2.value) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        CloudServiceDetailZrbhqAnalyzeAdapter zrbhqAnalyzeAdapter = new CloudServiceDetailZrbhqAnalyzeAdapter(zrbhqValues);
        commonDetailViewHolder.contentList.setAdapter(zrbhqAnalyzeAdapter);
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContent() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable().isSummery()) {//有总计字段的显示
            commonDetailViewHolder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            commonDetailViewHolder.totalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Two-column renderer for dzfxEntities, with the zone header in topMid, sorted in place by mj.
     */
    private void refreshdzfxView(CloudAnalyseEntity analyseEntity, CommonDetailViewHolder commonDetailViewHolder) {
        commonDetailViewHolder.topMid.setText("地灾等级分区");
        commonDetailViewHolder.topRightText.setText("面积(亩)");

        commonDetailViewHolder.topLeft.setVisibility(View.GONE);
        commonDetailViewHolder.topMid.setVisibility(View.VISIBLE);
        commonDetailViewHolder.topRight.setVisibility(View.VISIBLE);
        commonDetailViewHolder.firstDivider.setVisibility(View.GONE);
        commonDetailViewHolder.secondDivider.setVisibility(View.VISIBLE);
        commonDetailViewHolder.gddbContentList.setVisibility(View.GONE);
        LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) commonDetailViewHolder.totalText.getLayoutParams();
        totalParams.weight = 1.0f;
        commonDetailViewHolder.totalText.setLayoutParams(totalParams);

        //处理数据，先排序
        Collections.sort(dzfxEntities, new Comparator<DzfxEntity>() {
            @Override
            public int compare(DzfxEntity o1, DzfxEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.mj > o2.mj) {
                        return 1;
                    } else if (o1.mj < o2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        double sumMj = 0;
        for (DzfxEntity dzfxEntity : dzfxEntities) {
            sumMj += dzfxEntity.mj;
        }
        CloudServiceDetailDzfxAdapter dzfxAdapter = new CloudServiceDetailDzfxAdapter(dzfxEntities);
        commonDetailViewHolder.contentList.setAdapter(dzfxAdapter);
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContent() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContent().getVectorTable().isSummery()) {//有总计字段的显示
            commonDetailViewHolder.totalLayout.setVisibility(View.VISIBLE);
        } else {
            commonDetailViewHolder.totalLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key passed in is the page view that instantiateItem returned, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The first container supplies the context. From then on, CloudDbManager and the
        // renderers' toast use it.
        if (mContext == null) {
            mContext = container.getContext();
        }

        // Inflated without a parent, so the root's XML layout parameters are not applied. addView
        // below attaches the page.
        View view = LayoutInflater.from(mContext).inflate(R.layout.cloud_service_comon_detail_table, null);
        final CommonDetailViewHolder commonDetailViewHolder = new CommonDetailViewHolder(view);
        // The result text comes from CloudUtil, using this entry's analyseName and the node list
        // given to the constructor.
        commonDetailViewHolder.result.setText(CloudUtil.getShowAnalyseResultStr(analyseTypes.get(position).analyseName,cloudNodeList));
        commonDetailViewHolder.topRightIcon.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));
        // The default total text is the formatted cloudMj. A renderer may overwrite it, for
        // example with an integer sum.
        commonDetailViewHolder.areasText.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudMj));
        refreshView(analyseTypes.get(position), commonDetailViewHolder);
        // position is the page index captured when the page was created. Each tap flips this
        // entry's sort type in analyseTypes, updates the icon and re-renders into the same holder.
        // For the generic table this also fetches the rows again.
        commonDetailViewHolder.topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyseTypes.get(position).mjSortType = changeMjSortType(analyseTypes.get(position).mjSortType);
                commonDetailViewHolder.topRightIcon.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));
                refreshView(analyseTypes.get(position), commonDetailViewHolder);
            }
        });
        // The view itself is returned as the page key, and isViewFromObject compares keys by
        // identity.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Replaces the entries, the id and the area but keeps cloudNodeList, then reloads. The member
     * lists are passed to getValueDetails as they are, without being emptied first.
     * getItemPosition is not overridden, and PagerAdapter's default reports every item unchanged,
     * so pages already built keep their content until the pager creates them again.
     */
    public void updateData(List<CloudAnalyseEntity> analyseTypes, String cloudId, double cloudMj) {
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudId;
        this.cloudMj = cloudMj;
        getValueDetails(analyseTypes, cloudId);
        notifyDataSetChanged();
    }

    /**
     * Looks up every cell of the page layout once. topThird and thirdColumn are found by the same
     * id, as are topFour and fourthColumn, so each pair is a single view.
     */
    class CommonDetailViewHolder {
        private final TextView result;
        private final TextView topLeft;
        private final TextView topMid;
        private final TextView topThird;
        private final TextView topFour;
        private final TextView topRightText;
        private final View topRight;
        private final ImageView topRightIcon;
        private final View firstDivider;
        private final View secondDivider;
        private final View thirdColumn;
        private final View fourthColumn;
        private final TextView totalText;
        private final TextView areasText;
        private final ListView contentList;
        private final ListView gddbContentList;
        private final View totalLayout;

        public CommonDetailViewHolder(final View view) {
            result = (TextView) view.findViewById(R.id.cloud_detail_table_result);
            // The two area texts are hidden on every page this adapter builds.
            TextView mj_draw = (TextView) view.findViewById(R.id.cloud_detail_table_mj_draw);
            TextView mj_cal = (TextView) view.findViewById(R.id.cloud_detail_table_mj_cal);
            mj_draw.setVisibility(View.GONE);
            mj_cal.setVisibility(View.GONE);
            topLeft = (TextView) view.findViewById(R.id.cloud_detail_table_top_left);
            topMid = (TextView) view.findViewById(R.id.cloud_detail_table_top_mid);
            topThird = (TextView) view.findViewById(R.id.cloud_detail_table_top_third);
            topFour = (TextView) view.findViewById(R.id.cloud_detail_table_top_four);
            topRightText = (TextView) view.findViewById(R.id.cloud_detail_table_top_right_tv);
            topRight = view.findViewById(R.id.cloud_detail_table_top_right);
            topRightIcon = (ImageView) view.findViewById(R.id.cloud_detail_table_top_right_iv);
            firstDivider = view.findViewById(R.id.cloud_detail_table_top_divider_first);
            secondDivider = view.findViewById(R.id.cloud_detail_table_top_divider_second);
            thirdColumn =  view.findViewById(R.id.cloud_detail_table_top_third);
            fourthColumn =  view.findViewById(R.id.cloud_detail_table_top_four);

            totalLayout = view.findViewById(R.id.ll_cloud_detail_table_total);
            // Starts visible. Each renderer decides it again from the summary flag, except
            // refreshCommonTypeView when there is no vector table.
            totalLayout.setVisibility(View.VISIBLE);
            // The separator line under the total row is made visible once here, and no renderer
            // changes it.
            view.findViewById(R.id.cloud_detail_total_below_line).setVisibility(View.VISIBLE); //显示分割线
            totalText = (TextView) view.findViewById(R.id.cloud_detail_table_total);
            areasText = (TextView) view.findViewById(R.id.cloud_detail_table_areas);
            // contentList shows the rows of every renderer. gddbContentList shows only the grade
            // labels from refreshLandGradeLabel, and the other renderers hide it.
            contentList = (ListView) view.findViewById(R.id.cloud_detail_table_content_lv);
            gddbContentList = (ListView) view.findViewById(R.id.cloud_detail_table_content_gddb_lv);
        }
    }
}
