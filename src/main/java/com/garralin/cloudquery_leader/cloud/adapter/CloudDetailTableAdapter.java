/*
 * Shows one table page per analysis entry in a ViewPager, listing the rows one kind of land,
 * reserve or hazard analysis returned for a single cloud query. The constructor and updateData
 * call getValueDetails, which asks CloudDbManager to fill one field list per kind, chosen by the
 * entry's analyseName. instantiateItem inflates a page, wraps it in CloudDetailViewHolder, sets
 * the title and total, and calls refreshView. refreshView uses the same name to pick a refresh
 * method that relabels the header, sorts that kind's list in place and hands it to a list adapter.
 * Tapping the area header flips the entry's mjSortType and reruns refreshView on that page.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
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
 * 分析结果
 */
public class CloudDetailTableAdapter extends PagerAdapter {
    /**
     * One pager page per entry. Each entry's analyseName picks the data list and layout. Its
     * mjSortType is changed in place by header taps, and instantiateItem reads it back, so the
     * chosen order holds when a page is destroyed and built again.
     */
    private List<CloudAnalyseEntity> analyseTypes;//分析类型
    /**
     * Passed to every CloudDbManager fetch in getValueDetails and replaced by updateData.
     */
    private String cloudId;//云查询空间表id
    /**
     * Shown as the page total by instantiateItem. refreshPrimeFarmView also subtracts the loaded
     * farmland rows from it to size the row that is missing.
     */
    private double cloudMj;//云查询面积
    /**
     * Read only in instantiateItem, where CloudUtil combines it with the analysis name to build
     * the result line.
     */
    private List<CloudNode> cloudNodeList;//云查询树节点信息

    /**
     * Each list below holds the rows of one analysis kind. getValueDetails appends to it and
     * clears it when a fetch fails. The matching refresh method then sorts it in place and gives
     * that same list to a new list adapter, so the order it leaves persists between refreshes.
     */
    private List<LandTypeEntity> landTypeEntities = new ArrayList<>();
    private List<OwnershipEntity> ownershipEntities = new ArrayList<>();
    private List<ValueEntity> planValues = new ArrayList<>();
    private List<SpbaEntity> spbaEntities = new ArrayList<>();
    /**
     * Shares ValueEntity rows and the adapter class with planValues. refreshPrimeFarmView may add
     * synthesized rows to it, and those rows stay for later refreshes.
     */
    private List<ValueEntity> farmValues = new ArrayList<>();
    private List<ZrbhqEntity> zrbhqValues = new ArrayList<>();
    /**
     * Sorted by area for the main table. refreshLandGradeLabel reads it to build a separate
     * grade-ordered copy.
     */
    private List<LandGradeEntity> landGradeValues = new ArrayList<>();
    /**
     * The only list whose rows are counted rather than measured: refreshDzyhView sorts and sums
     * their count field.
     */
    private List<DzyhEntity> dzyhEntities = new ArrayList<>();
    private List<DzfxEntity> dzfxEntities = new ArrayList<>();
    private List<KqspEntity> kqspEntities = new ArrayList<>();
    private List<SthxEntity> sthxEntities = new ArrayList<>();
    private List<GjzrbhqEntity> gjzrbhqEntities = new ArrayList<>();
    private List<GqzrbhqEntity> gqzrbhqEntities = new ArrayList<>();
    private List<GjfjqEntity> gjfjqEntities = new ArrayList<>();
    private List<GjgyEntity> gjgyEntities = new ArrayList<>();
    /**
     * Null until instantiateItem first runs, then set from the pager container and kept. It is
     * used to inflate pages and is the argument handed to CloudDbManager.getInstance in
     * getValueDetails.
     */
    private Context mContext;

    /**
     * Stores the query and loads every analysis list at once, so the lists are filled before the
     * pager asks for any page.
     */
    public CloudDetailTableAdapter(List<CloudAnalyseEntity> analyseTypes, String cloudId, double cloudMj,
                                   List<CloudNode> cloudNodeList) {
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudId;
        this.cloudMj = cloudMj;
        this.cloudNodeList = cloudNodeList;
        getValueDetails(analyseTypes, cloudId);
    }

    /**
     * Flips the area sort: Desc becomes Asc and Asc becomes Desc. None, or any other value, maps
     * to None.
     */
    private SortType changeMjSortType(SortType currentType) {
        SortType sortType = SortType.None;

        switch (currentType) {
            case Desc:
                sortType = SortType.Asc;
                break;
            case Asc:
                sortType = SortType.Desc;
                break;
            default:
                break;
        }

        return sortType;
    }

    /**
     * Maps a sort state to the header icon: None to sort, Desc to drop, Asc to rise. Any other
     * value keeps the sort icon set as the starting value.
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
            default:
                break;
        }

        return resId;
    }

    /**
     * Loads rows for each entry into the list of its kind. sb collects the message of one failed
     * fetch, and sbResult gathers those messages one per line and logs them.
     */
    private void getValueDetails(List<CloudAnalyseEntity> analyseTypes, String cloudId) {
        // Gathers one line per failed fetch and is logged once at the end. A failure in one kind
        // therefore does not stop the later entries from loading.
        StringBuffer sbResult = new StringBuffer();
        // A null or empty entry list loads nothing and logs nothing.
        if (analyseTypes != null && analyseTypes.size() > 0) {
            for (CloudAnalyseEntity entity : analyseTypes) {
                // A fresh buffer per entry, so each failure line carries only that fetch's
                // message.
                StringBuffer sb = new StringBuffer();
                boolean bl;
                // The first seven kinds match analyseName exactly and the rest by contains. The
                // chain stops at the first match, so an exact '自然保护区分析' lands here, while
                // '国家自然保护区分析' fails this equals test and reaches its own contains branch below. A
                // name matching no branch loads nothing.
                if (entity.analyseName.equals("地类分析")) {
                    // The fetch appends rows into the passed list. The code treats a false result
                    // as failure, with the message left in sb.
                    bl = CloudDbManager.getInstance(mContext).getCloudLandTypeValueDetailFromCloud(entity.cloudQueryItem, cloudId, landTypeEntities, sb);
                    if (!bl) {
                        sbResult.append(sb);
                        sbResult.append("\n");
                        // Emptied on failure, so this kind's page renders no rows at all instead
                        // of whatever the list held.
                        landTypeEntities.clear();
                    }

                } else if (entity.analyseName.equals("权属分析")) {
                    // Same pattern as above: fill the list, and on a false result log the message
                    // and empty the list.
                    bl = CloudDbManager.getInstance(mContext).getCloudOwnerValueDetailFromCloud(entity.cloudQueryItem, cloudId, ownershipEntities, sb);
                    if (!bl) {
                        sbResult.append(sb);
                        sbResult.append("\n");
                        ownershipEntities.clear();
                    }
                } else if (entity.analyseName.equals("基本农田分析")) {
                    // Rows go into farmValues. refreshPrimeFarmView later pads them against
                    // cloudMj so both farmland rows exist.
                    bl = CloudDbManager.getInstance(mContext).getCloudFarmValueFromCloud(entity.cloudQueryItem, cloudId, farmValues, sb);
                    if (!bl) {
                        sbResult.append(sb);
                        sbResult.append("\n");
                        farmValues.clear();
                    }
                } else if (entity.analyseName.equals("规划分析")) {
                    // Plan rows share the ValueEntity type with the farmland rows but go into
                    // their own list.
                    bl = CloudDbManager.getInstance(mContext).getCloudPlanValueFromCloud(entity.cloudQueryItem, cloudId, planValues, sb);
                    if (!bl) {
                        sbResult.append(sb);
                        sbResult.append("\n");
                        planValues.clear();
                    }
                } else if (entity.analyseName.equals("审批备案分析")) {
                    // Matched here by equals. refreshView tests the same text with contains.
                    bl = CloudDbManager.getInstance(mContext).getCloudSpbaValueDetailFromCloud(entity.cloudQueryItem, cloudId, spbaEntities, sb);
                    if (!bl) {
                        sbResult.append(sb);
                        sbResult.append("\n");
                        spbaEntities.clear();
                    }
                } else if (entity.analyseName.equals("自然保护区分析")) {
                    // Exact match keeps this branch from catching the two reserve kinds whose
                    // names contain this text.
                    bl = CloudDbManager.getInstance(mContext).getCloudZrbhqValueDetailFromCloud(entity.cloudQueryItem, cloudId, zrbhqValues, sb);
                    if (!bl) {
                        sbResult.append(sb);
                        sbResult.append("\n");
                        zrbhqValues.clear();
                    }
                } else if (entity.analyseName.equals("耕地等别分析")) {
                    // Grade rows. Both the main table and the grade-label list are built from this
                    // one list.
                    bl = CloudDbManager.getInstance(mContext).getCloudLandGradeValueDetailFromCloud(entity.cloudQueryItem, cloudId, landGradeValues, sb);
                    if (!bl) {
                        sbResult.append(sb);
                        sbResult.append("\n");
                        landGradeValues.clear();
                    }
                } else if (entity.analyseName.contains("地灾隐患分析")) {
                    // From here on names are matched by contains, so any analyseName with this
                    // text inside selects the hazard-point list.
                    bl = CloudDbManager.getInstance(mContext).getCloudDzyhValueDetailFromCloud(entity.cloudQueryItem, cloudId, dzyhEntities, sb);
                    if (!bl) {
                        sbResult.append(sb);
                        sbResult.append("\n");
                        dzyhEntities.clear();
                    }
                } else if (entity.analyseName.contains("地灾风险等级分析")) {
                    // Risk-grade rows, kept apart from the hazard-point rows above.
                    bl = CloudDbManager.getInstance(mContext).getCloudDzfxValueDetailFromCloud(entity.cloudQueryItem, cloudId, dzfxEntities, sb);
                    if (!bl) {
                        sbResult.append(sb);
                        sbResult.append("\n");
                        dzfxEntities.clear();
                    }
                } else if (entity.analyseName.contains("生态红线分析")) {
                    // Red-line rows. Any name containing this text selects this list.
                    bl = CloudDbManager.getInstance(mContext).getCloudSthxValueDetailFromCloud(entity.cloudQueryItem, cloudId, sthxEntities, sb);
                    if (!bl) {
                        sbResult.append(sb);
                        sbResult.append("\n");
                        sthxEntities.clear();
                    }
                } else if (entity.analyseName.contains("国家自然保护区分析")) {
                    // '国家自然保护区分析' and '国情自然保护区分析' differ by one character, so each contains test
                    // selects only its own kind.
                    bl = CloudDbManager.getInstance(mContext).getCloudGjzrbhqValueDetailFromCloud(entity.cloudQueryItem, cloudId, gjzrbhqEntities, sb);
                    if (!bl) {
                        sbResult.append(sb);
                        sbResult.append("\n");
                        gjzrbhqEntities.clear();
                    }
                } else if (entity.analyseName.contains("国情自然保护区分析")) {
                    // Fills gqzrbhqEntities. A failure empties only this list.
                    bl = CloudDbManager.getInstance(mContext).getCloudGqzrbhqValueDetailFromCloud(entity.cloudQueryItem, cloudId, gqzrbhqEntities, sb);
                    if (!bl) {
                        sbResult.append(sb);
                        sbResult.append("\n");
                        gqzrbhqEntities.clear();
                    }
                } else if (entity.analyseName.contains("国家风景区分析")) {
                    // Scenic-area rows. The failure handling matches the other branches.
                    bl = CloudDbManager.getInstance(mContext).getCloudGjfjqValueDetailFromCloud(entity.cloudQueryItem, cloudId, gjfjqEntities, sb);
                    if (!bl) {
                        sbResult.append(sb);
                        sbResult.append("\n");
                        gjfjqEntities.clear();
                    }
                } else if (entity.analyseName.contains("国家公园分析")) {
                    // Last branch. A name that reaches here without matching is ignored.
                    bl = CloudDbManager.getInstance(mContext).getCloudGjgyValueDetailFromCloud(entity.cloudQueryItem, cloudId, gjgyEntities, sb);
                    if (!bl) {
                        sbResult.append(sb);
                        sbResult.append("\n");
                        gjgyEntities.clear();
                    }
                }
            }


        }
        // Logged only when at least one fetch failed, with one message per line.
        if (sbResult.length() > 0) {
            Log.w("CloudDetailTableAdapter", sbResult.toString());
        }
    }

    /**
     * Hazard-point page: three columns (name, hazard type, count). Rows are sorted by the integer
     * count. The total cell shows the sum of counts instead of the area that instantiateItem put
     * there.
     */
    private void refreshDzyhView(final CloudAnalyseEntity analyse, CloudDetailViewHolder holder) {
        // The left and mid header texts are set only by the pages that show those columns. The
        // others hide the view without changing its text.
        holder.topLeftView.setText("名称");
        holder.topMidView.setText("灾害类型");
        holder.topRightTextView.setText("个数");
        holder.topLeftView.setVisibility(View.VISIBLE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.topDividerFirst.setVisibility(View.VISIBLE);
        holder.topDividerSecond.setVisibility(View.VISIBLE);
        // Every refresh method except the grade page hides the grade-label list here.
        holder.gddbListView.setVisibility(View.GONE);

        // Each refresh method sets the total label's weight to the number of header columns shown
        // before the right column: 2 when left and mid both show, 1 when only one does.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        lp.weight = 2;
        holder.totalView.setLayoutParams(lp);


        //排序
        Collections.sort(dzyhEntities, new Comparator<DzyhEntity>() {
            @Override
            public int compare(DzyhEntity o1, DzyhEntity o2) {
                // analyse is read on every comparison, so the order follows the entry's current
                // mjSortType. Desc puts larger counts first. Any other value, None included, sorts
                // ascending.
                if (analyse.mjSortType == SortType.Desc) {
                    // Explicit comparisons rather than o1.count - o2.count, so extreme counts
                    // cannot wrap around and invert the result.
                    int s1 = o1.count;
                    int s2 = o2.count;
                    if (s1 > s2) {
                        return -1;
                    } else if (s1 < s2) {
                        return 1;

                    } else {
                        // Equal counts return 0. Collections.sort is stable, so tied rows keep
                        // their loaded order.
                        return 0;
                    }
                } else {
                    int s1 = o1.count;
                    int s2 = o2.count;
                    if (s1 > s2) {
                        return 1;
                    } else if (s1 < s2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        // Total hazard count: rows with counts 3, 5 and 2 give 10.
        int persons = 0;
        for (DzyhEntity entity : dzyhEntities) {
            persons += entity.count;
        }

        // Replaces the formatted cloudMj that instantiateItem set, so this page's total is a
        // count, not an area.
        holder.areasView.setText(String.valueOf(persons));

        // A new adapter on each refresh, holding the list just sorted, makes the ListView redraw
        // in the new order.
        CloudServiceDetailDzyhAdapter adapter = new CloudServiceDetailDzyhAdapter(dzyhEntities);
        holder.contentListView.setAdapter(adapter);
    }

    /**
     * Scenic-area page: two columns (scenic-area name, area) with the left header hidden. Rows are
     * sorted by mj.
     */
    private void refreshGjfjqView(final CloudAnalyseEntity analyse, CloudDetailViewHolder holder) {
        holder.topMidView.setText("景区名称");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.GONE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        // Only the second divider stays, since the left column is hidden.
        holder.topDividerFirst.setVisibility(View.GONE);
        holder.topDividerSecond.setVisibility(View.VISIBLE);
        holder.gddbListView.setVisibility(View.GONE);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        lp.weight = 1;
        holder.totalView.setLayoutParams(lp);


        //排序
        Collections.sort(gjfjqEntities, new Comparator<GjfjqEntity>() {
            @Override
            public int compare(GjfjqEntity o1, GjfjqEntity o2) {
                // Desc puts larger mj first. Otherwise the order is ascending: areas 3.5 and 7
                // give -1 for (3.5, 7), so 3.5 comes first.
                if (analyse.mjSortType == SortType.Desc) {
                    double s1 = o1.mj;
                    double s2 = o2.mj;
                    if (s1 > s2) {
                        return -1;
                    } else if (s1 < s2) {
                        return 1;

                    } else {
                        return 0;
                    }
                } else {
                    double s1 = o1.mj;
                    double s2 = o2.mj;
                    if (s1 > s2) {
                        return 1;
                    } else if (s1 < s2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        //计算总和
        double totalMj = 0;
        for (GjfjqEntity entity : gjfjqEntities) {
            totalMj += entity.mj;
        }

        // The adapter receives the shared list itself, sorted in place above.
        CloudServiceDetailGjfjqAdapter adapter = new CloudServiceDetailGjfjqAdapter(gjfjqEntities);
        holder.contentListView.setAdapter(adapter);
    }

    /**
     * National-park page: same two-column layout as the scenic-area page (park name, area), with
     * rows sorted by mj.
     */
    private void refreshGjgyView(final CloudAnalyseEntity analyse, CloudDetailViewHolder holder) {
        holder.topMidView.setText("公园名称");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.GONE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        // Left column hidden, so only the divider before the area column shows.
        holder.topDividerFirst.setVisibility(View.GONE);
        holder.topDividerSecond.setVisibility(View.VISIBLE);
        holder.gddbListView.setVisibility(View.GONE);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        lp.weight = 1;
        holder.totalView.setLayoutParams(lp);


        //排序
        Collections.sort(gjgyEntities, new Comparator<GjgyEntity>() {
            @Override
            public int compare(GjgyEntity o1, GjgyEntity o2) {
                // Desc puts larger mj first. Any other state sorts ascending.
                if (analyse.mjSortType == SortType.Desc) {
                    double s1 = o1.mj;
                    double s2 = o2.mj;
                    if (s1 > s2) {
                        return -1;
                    } else if (s1 < s2) {
                        return 1;

                    } else {
                        return 0;
                    }
                } else {
                    double s1 = o1.mj;
                    double s2 = o2.mj;
                    if (s1 > s2) {
                        return 1;
                    } else if (s1 < s2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        //计算总和
        double totalMj = 0;
        for (GjgyEntity entity : gjgyEntities) {
            totalMj += entity.mj;
        }

        // Built again on each sort tap with the list in its new order.
        CloudServiceDetailGjgyAdapter adapter = new CloudServiceDetailGjgyAdapter(gjgyEntities);
        holder.contentListView.setAdapter(adapter);
    }

    /**
     * National nature-reserve page: three columns (reserve name, type, area). The total weight is
     * 2 and rows are sorted by mj.
     */
    private void refreshGjzrbhqView(final CloudAnalyseEntity analyse, CloudDetailViewHolder holder) {
        holder.topLeftView.setText("保护区名称");
        holder.topMidView.setText("类型");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.VISIBLE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        // Both dividers show, because all three columns are visible.
        holder.topDividerFirst.setVisibility(View.VISIBLE);
        holder.topDividerSecond.setVisibility(View.VISIBLE);
        holder.gddbListView.setVisibility(View.GONE);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        lp.weight = 2;
        holder.totalView.setLayoutParams(lp);


        //排序
        Collections.sort(gjzrbhqEntities, new Comparator<GjzrbhqEntity>() {
            @Override
            public int compare(GjzrbhqEntity o1, GjzrbhqEntity o2) {
                // Desc puts larger mj first. Asc and None both sort ascending.
                if (analyse.mjSortType == SortType.Desc) {
                    double s1 = o1.mj;
                    double s2 = o2.mj;
                    if (s1 > s2) {
                        return -1;
                    } else if (s1 < s2) {
                        return 1;

                    } else {
                        return 0;
                    }
                } else {
                    double s1 = o1.mj;
                    double s2 = o2.mj;
                    if (s1 > s2) {
                        return 1;
                    } else if (s1 < s2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });


        //计算总和
        double totalMj = 0;
        for (GjzrbhqEntity entity : gjzrbhqEntities) {
            totalMj += entity.mj;
        }

        // The shared list goes to the adapter in its new order.
        CloudServiceDetailGjzrbhqAdapter adapter = new CloudServiceDetailGjzrbhqAdapter(gjzrbhqEntities);
        holder.contentListView.setAdapter(adapter);
    }

    /**
     * Second reserve page: three columns in the order type, then name, the reverse of the national
     * reserve page. Rows are sorted by mj.
     */
    private void refreshGqzrbhqView(final CloudAnalyseEntity analyse, CloudDetailViewHolder holder) {
        holder.topLeftView.setText("类型");
        holder.topMidView.setText("名称");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.VISIBLE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.topDividerFirst.setVisibility(View.VISIBLE);
        holder.topDividerSecond.setVisibility(View.VISIBLE);
        holder.gddbListView.setVisibility(View.GONE);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        lp.weight = 2;
        holder.totalView.setLayoutParams(lp);


        //排序
        Collections.sort(gqzrbhqEntities, new Comparator<GqzrbhqEntity>() {
            @Override
            public int compare(GqzrbhqEntity o1, GqzrbhqEntity o2) {
                // Desc puts larger mj first. Otherwise the order is ascending.
                if (analyse.mjSortType == SortType.Desc) {
                    double s1 = o1.mj;
                    double s2 = o2.mj;
                    if (s1 > s2) {
                        return -1;
                    } else if (s1 < s2) {
                        return 1;

                    } else {
                        return 0;
                    }
                } else {
                    double s1 = o1.mj;
                    double s2 = o2.mj;
                    if (s1 > s2) {
                        return 1;
                    } else if (s1 < s2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        //计算总和
        double totalMj = 0;
        for (GqzrbhqEntity entity : gqzrbhqEntities) {
            totalMj += entity.mj;
        }

        // Adapter over the in-place sorted list.
        CloudServiceDetailGqzrbhqAdapter adapter = new CloudServiceDetailGqzrbhqAdapter(gqzrbhqEntities);
        holder.contentListView.setAdapter(adapter);
    }

    /**
     * Fills the side list gddbListView with the grade rows other than '非耕地', ordered by grade
     * number. If no row remains, it hides that list and returns before any adapter is set.
     */
    private void refreshLandGradeLabel(List<LandGradeEntity> values, CloudDetailViewHolder holder) {
        // A separate list, so sorting by grade here leaves landGradeValues in the area order
        // refreshLandGradeView just set.
        List<LandGradeEntity> validLabels = new ArrayList<>();
        for (LandGradeEntity item : values) {
            // Rows labelled exactly '非耕地' are left out of the side list but stay in the main
            // table.
            if (!item.landGrade.equals("非耕地"))
                validLabels.add(item);
        }
        if (CollectionUtil.isEmpty(validLabels)) {
            holder.gddbListView.setVisibility(View.GONE);
            return;
        }
        holder.gddbListView.setVisibility(View.VISIBLE);
        Collections.sort(validLabels, new Comparator<LandGradeEntity>() {
            @Override
            public int compare(LandGradeEntity o1, LandGradeEntity o2) {
                // The key is the integer before the first '等': '3等' gives 3 and '12等' gives 12, so
                // 3 sorts before 12, which plain string order would reverse. An empty label, or
                // one without '等', keeps the key at 0.
                int or1 = 0;
                String str = StringUtil.getString(o1.landGrade, "");
                if (!TextUtils.isEmpty(str)) {
                    int pos = str.indexOf("等");
                    if (pos >= 0) {
                        String strOr = str.substring(0, pos);
                        or1 = StringUtil.getInt(strOr, 0);
                    }
                }
                int or2 = 0;
                str = StringUtil.getString(o2.landGrade, "");
                if (!TextUtils.isEmpty(str)) {
                    int pos = str.indexOf("等");
                    if (pos >= 0) {
                        String strOr = str.substring(0, pos);
                        or2 = StringUtil.getInt(strOr, 0);
                    }
                }
                // Ascending by key: 3 - 12 = -9 puts '3等' ahead of '12等'.
                return or1 - or2;
            }
        });
        CloudServiceDetailLandGradeLabelAdapter adapter = new CloudServiceDetailLandGradeLabelAdapter(validLabels);
        holder.gddbListView.setAdapter(adapter);
    }

    //分析结果-单个云查询耕地分析
    private void refreshLandGradeView(final CloudAnalyseEntity analyse, CloudDetailViewHolder holder) {
        // Grade page: two columns (grade, area) with mid hidden. Unlike the other pages it leaves
        // gddbListView visibility to refreshLandGradeLabel, which it calls last.
        holder.topLeftView.setText("耕地等别");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.VISIBLE);
        holder.topMidView.setVisibility(View.GONE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.topDividerFirst.setVisibility(View.GONE);
        holder.topDividerSecond.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        lp.weight = 1;
        holder.totalView.setLayoutParams(lp);

        //计算总和
        double totalMj = 0;
        for (LandGradeEntity entity : landGradeValues) {
            totalMj += entity.value;
        }

        //排序
        Collections.sort(landGradeValues, new Comparator<LandGradeEntity>() {
            @Override
            public int compare(LandGradeEntity o1, LandGradeEntity o2) {
                // Sorted by value, not by grade. Desc puts the largest area first.
                if (analyse.mjSortType == SortType.Desc) {
                    double s1 = o1.value;
                    double s2 = o2.value;
                    if (s1 > s2) {
                        return -1;
                    } else if (s1 < s2) {
                        return 1;

                    } else {
                        return 0;
                    }
                } else {
                    double s1 = o1.value;
                    double s2 = o2.value;
                    if (s1 > s2) {
                        return 1;
                    } else if (s1 < s2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        // The main table shows grade rows in area order.
        CloudServiceDetailLandGradeAnalyzeAdapter adapter = new CloudServiceDetailLandGradeAnalyzeAdapter(landGradeValues);
        holder.contentListView.setAdapter(adapter);

        // Runs after the area sort. The label list copies those rows and sorts its copy by grade.
        refreshLandGradeLabel(landGradeValues, holder);
    }

    //分析结果（地类类型分析）
    private void refreshLandTypeView(final CloudAnalyseEntity analyse, CloudDetailViewHolder holder) {
        // Two columns (land-type name, area) with the left header hidden. Rows are sorted by mj.
        holder.topMidView.setText("地类名称");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.GONE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.topDividerFirst.setVisibility(View.GONE);
        holder.topDividerSecond.setVisibility(View.VISIBLE);
        holder.gddbListView.setVisibility(View.GONE);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        lp.weight = 1;
        holder.totalView.setLayoutParams(lp);


        //排序
        Collections.sort(landTypeEntities, new Comparator<LandTypeEntity>() {
            @Override
            public int compare(LandTypeEntity o1, LandTypeEntity o2) {
                // Desc puts larger mj first. Asc and None both sort ascending.
                if (analyse.mjSortType == SortType.Desc) {
                    double s1 = o1.mj;
                    double s2 = o2.mj;
                    if (s1 > s2) {
                        return -1;
                    } else if (s1 < s2) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    double s1 = o1.mj;
                    double s2 = o2.mj;
                    if (s1 > s2) {
                        return 1;
                    } else if (s1 < s2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });


        //计算总和
        double totalMj = 0;
        for (LandTypeEntity entity : landTypeEntities) {
            totalMj += entity.mj;
        }

        // Adapter over the shared land-type list in its current order.
        CloudServiceDetailLandAnalyzeAdapter adapter = new CloudServiceDetailLandAnalyzeAdapter(landTypeEntities);
        holder.contentListView.setAdapter(adapter);
    }

    //分析结果-权属分析
    private void refreshOwnershipView(final CloudAnalyseEntity analyse, CloudDetailViewHolder holder) {
        // Two columns (ownership unit, area) with mid hidden. Rows are sorted by mj.
        holder.topLeftView.setText("权属单位");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.VISIBLE);
        holder.topMidView.setVisibility(View.GONE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.topDividerFirst.setVisibility(View.GONE);
        holder.topDividerSecond.setVisibility(View.VISIBLE);

        holder.gddbListView.setVisibility(View.GONE);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        lp.weight = 1;
        holder.totalView.setLayoutParams(lp);

        //排序
        Collections.sort(ownershipEntities, new Comparator<OwnershipEntity>() {
            @Override
            public int compare(OwnershipEntity o1, OwnershipEntity o2) {
                // Desc puts larger mj first. Otherwise the order is ascending.
                if (analyse.mjSortType == SortType.Desc) {
                    double s1 = o1.mj;
                    double s2 = o2.mj;
                    if (s1 > s2) {
                        return -1;
                    } else if (s1 < s2) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    double s1 = o1.mj;
                    double s2 = o2.mj;
                    if (s1 > s2) {
                        return 1;
                    } else if (s1 < s2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        //计算总和
        double totalMj = 0;
        for (OwnershipEntity entity : ownershipEntities) {
            totalMj += entity.mj;
        }

        // New adapter on each refresh, over the list sorted above.
        CloudServiceDetailOwnerAnalyzeAdapter2 adapter = new CloudServiceDetailOwnerAnalyzeAdapter2(ownershipEntities);
        holder.contentListView.setAdapter(adapter);
    }

    //分析结果-规划分析
    private void refreshPlanView(final CloudAnalyseEntity analyse, CloudDetailViewHolder holder) {
        // Two columns (type, area) with the left header hidden. Rows are ValueEntity sorted by
        // value and shown with the same adapter class as the farmland page.
        holder.topMidView.setText("类型");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.GONE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.topDividerFirst.setVisibility(View.GONE);
        holder.topDividerSecond.setVisibility(View.VISIBLE);
        holder.gddbListView.setVisibility(View.GONE);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        lp.weight = 1;
        holder.totalView.setLayoutParams(lp);


        //计算总和
        double totalMj = 0;
        for (ValueEntity entity : planValues) {
            totalMj += entity.value;
        }

        //排序
        Collections.sort(planValues, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity o1, ValueEntity o2) {
                // Desc puts larger value first. Otherwise the order is ascending.
                if (analyse.mjSortType == SortType.Desc) {
                    double s1 = o1.value;
                    double s2 = o2.value;
                    if (s1 > s2) {
                        return -1;
                    } else if (s1 < s2) {
                        return 1;

                    } else {
                        return 0;
                    }
                } else {
                    double s1 = o1.value;
                    double s2 = o2.value;
                    if (s1 > s2) {
                        return 1;
                    } else if (s1 < s2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });


        // Same adapter class as refreshPrimeFarmView, since both lists hold ValueEntity rows.
        CloudServiceDetailPlanFarmAnalyzeAdapter adapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(planValues);
        holder.contentListView.setAdapter(adapter);
    }

    //分析结果-基本农田分析
    private void refreshPrimeFarmView(final CloudAnalyseEntity analyse, CloudDetailViewHolder holder) {
        // Two columns (type, area). Before sorting, the method makes sure both the farmland and
        // non-farmland rows exist, deriving the missing one from cloudMj.
        holder.topMidView.setText("类型");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.GONE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.topDividerFirst.setVisibility(View.GONE);
        holder.topDividerSecond.setVisibility(View.VISIBLE);
        holder.gddbListView.setVisibility(View.GONE);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        lp.weight = 1;
        holder.totalView.setLayoutParams(lp);

        //计算总和
        double totalMj = 0;
        // Sum of the loaded rows. In this method it only sizes the synthesized row below.
        for (ValueEntity entity : farmValues) {
            totalMj += entity.value;
        }
        // With one row, its complement is added. For cloudMj 100 and a single '基本农田' row of 30
        // with persent 0.3, a '非基本农田' row of 70 with 0.7 is added. A name matching neither case
        // adds nothing.
        if (farmValues.size() == 1) {
            String name = farmValues.get(0).name;
            switch (name) {
                case "非基本农田": {
                    ValueEntity valueEntity = new ValueEntity();
                    valueEntity.name = "基本农田";
                    valueEntity.isSel = false;
                    // The complement's area is what the query area leaves after the loaded rows,
                    // and its share is 1 minus the loaded share.
                    valueEntity.value = cloudMj - totalMj;
                    valueEntity.persent = 1 - farmValues.get(0).persent;
                    // If the loaded area exceeds cloudMj, say 105 against 100, the complement
                    // would be -5, so value and persent are both set to 0.
                    if (valueEntity.value < 0) {
                        valueEntity.value = 0;
                        valueEntity.persent = 0;
                    }
                    // Rows added here stay in farmValues. Later refreshes find two rows and add
                    // nothing more.
                    farmValues.add(valueEntity);
                }
                break;
                case "基本农田": {
                    ValueEntity valueEntity = new ValueEntity();
                    valueEntity.name = "非基本农田";
                    valueEntity.isSel = false;
                    valueEntity.value = cloudMj - totalMj;
                    valueEntity.persent = 1 - farmValues.get(0).persent;
                    if (valueEntity.value < 0) {
                        valueEntity.value = 0;
                        valueEntity.persent = 0;
                    }
                    farmValues.add(valueEntity);
                }
                break;
                default:
                    break;
            }
        } else if (farmValues.size() == 0) {
            {
                ValueEntity valueEntity = new ValueEntity();
                valueEntity.name = "非基本农田";
                valueEntity.isSel = false;
                valueEntity.value = cloudMj;
                valueEntity.persent = 1;
                farmValues.add(valueEntity);
            }

            {
                ValueEntity valueEntity = new ValueEntity();
                valueEntity.name = "基本农田";
                valueEntity.isSel = false;
                valueEntity.value = 0;
                valueEntity.persent = 0;
                farmValues.add(valueEntity);
            }
        }

        //排序
        Collections.sort(farmValues, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity o1, ValueEntity o2) {
                // Desc puts larger value first. Otherwise the order is ascending. Synthesized rows
                // sort like loaded ones.
                if (analyse.mjSortType == SortType.Desc) {
                    double s1 = o1.value;
                    double s2 = o2.value;
                    if (s1 > s2) {
                        return -1;
                    } else if (s1 < s2) {
                        return 1;

                    } else {
                        return 0;
                    }
                } else {
                    double s1 = o1.value;
                    double s2 = o2.value;
                    if (s1 > s2) {
                        return 1;
                    } else if (s1 < s2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        // Adapter over the list, including any rows added above.
        CloudServiceDetailPlanFarmAnalyzeAdapter adapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(farmValues);
        holder.contentListView.setAdapter(adapter);
    }


    //审批备案分析
    private void refreshSpbaView(final CloudAnalyseEntity analyse, CloudDetailViewHolder holder) {
        // Approval page: two columns (approval number, area) with mid hidden. Rows are sorted by
        // approvalMj.
        holder.topLeftView.setText("批准文号");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.VISIBLE);
        holder.topMidView.setVisibility(View.GONE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.topDividerFirst.setVisibility(View.GONE);
        holder.topDividerSecond.setVisibility(View.VISIBLE);
        holder.gddbListView.setVisibility(View.GONE);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        lp.weight = 1;
        holder.totalView.setLayoutParams(lp);

        //计算总和
        double totalMj = 0;
        for (SpbaEntity entity : spbaEntities) {
            totalMj += entity.approvalMj;
        }

        //排序
        Collections.sort(spbaEntities, new Comparator<SpbaEntity>() {
            @Override
            public int compare(SpbaEntity o1, SpbaEntity o2) {
                // Desc puts larger approvalMj first. Otherwise the order is ascending.
                if (analyse.mjSortType == SortType.Desc) {
                    double s1 = o1.approvalMj;
                    double s2 = o2.approvalMj;
                    if (s1 > s2) {
                        return -1;
                    } else if (s1 < s2) {
                        return 1;

                    } else {
                        return 0;
                    }
                } else {
                    double s1 = o1.approvalMj;
                    double s2 = o2.approvalMj;
                    if (s1 > s2) {
                        return 1;
                    } else if (s1 < s2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        // Adapter over the shared approval list in its new order.
        CloudServiceDetailSpbaAnalyzeAdapter adapter = new CloudServiceDetailSpbaAnalyzeAdapter(spbaEntities);
        holder.contentListView.setAdapter(adapter);
    }

    //分析结果-生态红线
    private void refreshSthxView(final CloudAnalyseEntity analyse, CloudDetailViewHolder holder) {
        // Red-line page: three columns (name, type, area) with weight 2. Rows are sorted by mj.
        holder.topLeftView.setText("红线命名");
        holder.topMidView.setText("红线类型");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.VISIBLE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.topDividerFirst.setVisibility(View.VISIBLE);
        holder.topDividerSecond.setVisibility(View.VISIBLE);
        holder.gddbListView.setVisibility(View.GONE);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        lp.weight = 2;
        holder.totalView.setLayoutParams(lp);


        //排序
        Collections.sort(sthxEntities, new Comparator<SthxEntity>() {
            @Override
            public int compare(SthxEntity o1, SthxEntity o2) {
                // Desc puts larger mj first. Asc and None both sort ascending.
                if (analyse.mjSortType == SortType.Desc) {
                    double s1 = o1.mj;
                    double s2 = o2.mj;
                    if (s1 > s2) {
                        return -1;
                    } else if (s1 < s2) {
                        return 1;

                    } else {
                        return 0;
                    }
                } else {
                    double s1 = o1.mj;
                    double s2 = o2.mj;
                    if (s1 > s2) {
                        return 1;
                    } else if (s1 < s2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        //计算总和
        double totalMj = 0;
        for (SthxEntity entity : sthxEntities) {
            totalMj += entity.mj;
        }

        // Adapter over the sorted red-line list.
        CloudServiceDetailSthxAdapter adapter = new CloudServiceDetailSthxAdapter(sthxEntities);
        holder.contentListView.setAdapter(adapter);
    }

    //分析结果-刷新view
    private void refreshView(CloudAnalyseEntity analyseEntity, CloudDetailViewHolder holder) {
        // Called from instantiateItem and from each sort tap. It uses the same name tests as
        // getValueDetails, except that '审批备案分析' is tested here with contains. A name matching none
        // leaves the page as instantiateItem set it.
        if (analyseEntity.analyseName.equals("地类分析")) {
            refreshLandTypeView(analyseEntity, holder);

        } else if (analyseEntity.analyseName.equals("权属分析")) {
            refreshOwnershipView(analyseEntity, holder);

        } else if (analyseEntity.analyseName.equals("规划分析")) {
            refreshPlanView(analyseEntity, holder);

        } else if (analyseEntity.analyseName.contains("审批备案分析")) {
            refreshSpbaView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.equals("基本农田分析")) {
            refreshPrimeFarmView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.equals("自然保护区分析")) {
            refreshZrbhqView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.equals("耕地等别分析")) {
            refreshLandGradeView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("地灾隐患分析")) {
            refreshDzyhView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("地灾风险等级分析")) {
            refreshdzfxView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("生态红线分析")) {
            refreshSthxView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("国家自然保护区分析")) {
            refreshGjzrbhqView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("国情自然保护区分析")) {
            refreshGqzrbhqView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("国家风景区分析")) {
            refreshGjfjqView(analyseEntity, holder);
        } else if (analyseEntity.analyseName.contains("国家公园分析")) {
            refreshGjgyView(analyseEntity, holder);
        }

    }

    //自然保护区分析结果-刷新view
    private void refreshZrbhqView(final CloudAnalyseEntity analyse, CloudDetailViewHolder holder) {
        // Nature-reserve page: three columns (name, functional zone, area) with weight 2. Rows are
        // sorted by the ZrbhqEntity value field.
        holder.topLeftView.setText("名称");
        holder.topMidView.setText("功能分区");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.VISIBLE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.topDividerFirst.setVisibility(View.VISIBLE);
        holder.topDividerSecond.setVisibility(View.VISIBLE);
        holder.gddbListView.setVisibility(View.GONE);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        lp.weight = 2;
        holder.totalView.setLayoutParams(lp);

        //计算总和
        double totalMj = 0;
        for (ZrbhqEntity entity : zrbhqValues) {
            totalMj += entity.value;
        }

        //排序
        Collections.sort(zrbhqValues, new Comparator<ZrbhqEntity>() {
            @Override
            public int compare(ZrbhqEntity o1, ZrbhqEntity o2) {
                // Desc puts larger value first. Otherwise the order is ascending.
                if (analyse.mjSortType == SortType.Desc) {
                    double s1 = o1.value;
                    double s2 = o2.value;
                    if (s1 > s2) {
                        return -1;
                    } else if (s1 < s2) {
                        return 1;

                    } else {
                        return 0;
                    }
                } else {
                    double s1 = o1.value;
                    double s2 = o2.value;
                    if (s1 > s2) {
                        return 1;
                    } else if (s1 < s2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        // Adapter over the shared reserve list in its current order.
        CloudServiceDetailZrbhqAnalyzeAdapter adapter = new CloudServiceDetailZrbhqAnalyzeAdapter(zrbhqValues);
        holder.contentListView.setAdapter(adapter);
    }

    //地灾风险等级分析
    private void refreshdzfxView(final CloudAnalyseEntity analyse, CloudDetailViewHolder holder) {
        // Risk-grade page: two columns (risk zone, area) with the left header hidden. Rows are
        // sorted by mj.
        holder.topMidView.setText("地灾等级分区");
        holder.topRightTextView.setText("面积(亩)");
        holder.topLeftView.setVisibility(View.GONE);
        holder.topMidView.setVisibility(View.VISIBLE);
        holder.topRightView.setVisibility(View.VISIBLE);

        holder.topDividerFirst.setVisibility(View.GONE);
        holder.topDividerSecond.setVisibility(View.VISIBLE);
        holder.gddbListView.setVisibility(View.GONE);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.totalView.getLayoutParams();
        lp.weight = 1;
        holder.totalView.setLayoutParams(lp);

        //排序
        Collections.sort(dzfxEntities, new Comparator<DzfxEntity>() {
            @Override
            public int compare(DzfxEntity o1, DzfxEntity o2) {
                // Desc puts larger mj first. Otherwise the order is ascending.
                if (analyse.mjSortType == SortType.Desc) {
                    double s1 = o1.mj;
                    double s2 = o2.mj;
                    if (s1 > s2) {
                        return -1;
                    } else if (s1 < s2) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    double s1 = o1.mj;
                    double s2 = o2.mj;
                    if (s1 > s2) {
                        return 1;
                    } else if (s1 < s2) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        //计算总和
        double totalMj = 0;
        for (DzfxEntity entity : dzfxEntities) {
            totalMj += entity.mj;
        }

        // Adapter over the sorted risk-grade list.
        CloudServiceDetailDzfxAdapter adapter = new CloudServiceDetailDzfxAdapter(dzfxEntities);
        holder.contentListView.setAdapter(adapter);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the itemView that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null entry list gives an empty pager instead of failing.
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Set once from the first container and reused for every later page.
        if (mContext == null) mContext = container.getContext();
        // A new page view is inflated on each call. Nothing is recycled, so each page gets its own
        // holder.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.cloud_service_detail_table, null);
        final CloudDetailViewHolder holder = new CloudDetailViewHolder(itemView);
        // The title line comes from CloudUtil, using the entry's analyseName and cloudNodeList.
        holder.resultView.setText(CloudUtil.getShowAnalyseResultStr(analyseTypes.get(position).analyseName, cloudNodeList));

        // The icon reflects the stored mjSortType, so a rebuilt page shows the order it was left
        // in.
        holder.topRightIconView.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));

        // The default total is the query area formatted by Constant.DF_CLOUD_RESULT_DISPLAY. This
        // must run before refreshView, because the hazard-point page overwrites it with a count.
        holder.areasView.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudMj));

        refreshView(analyseTypes.get(position), holder);

        //右面积排序
        holder.topRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position and holder are captured, so a tap changes only this page's entry. It
                // flips the sort, updates the icon, then rebuilds the table, which sorts the
                // shared list again.
                analyseTypes.get(position).mjSortType = changeMjSortType(analyseTypes.get(position).mjSortType);
                holder.topRightIconView.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));
                refreshView(analyseTypes.get(position), holder);
            }
        });

        // The view is added to the container and returned as the key that isViewFromObject and
        // destroyItem compare against.
        container.addView(itemView);
        return itemView;
    }

    /**
     * Swaps in a new set of entries, query id and area, reloads the lists through getValueDetails,
     * then notifies the pager.
     */
    public void updateData(List<CloudAnalyseEntity> analyseTypes, String cloudId, double cloudMj) {
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudId;
        this.cloudMj = cloudMj;
        getValueDetails(analyseTypes, cloudId);
        notifyDataSetChanged();
    }

    /**
     * Looks up one page's views once. The refresh methods relabel these views and show or hide
     * them on each call.
     */
    class CloudDetailViewHolder {
        private TextView resultView;//分析结果
        private TextView topLeftView;
        private TextView topMidView;
        private TextView topRightTextView;
        private View topRightView;
        private ImageView topRightIconView;

        private View topDividerFirst;
        private View topDividerSecond;
        private TextView totalView;
        private TextView areasView;
        private ListView contentListView, gddbListView;


        public CloudDetailViewHolder(View view) {
            resultView = (TextView) view.findViewById(R.id.cloud_detail_table_result);
            // The drawn and calculated area views are hidden when the holder is built, and nothing
            // here shows them again.
            TextView areaDrawView = (TextView) view.findViewById(R.id.cloud_detail_table_mj_draw);
            areaDrawView.setVisibility(View.GONE);
            TextView areaCalView = (TextView) view.findViewById(R.id.cloud_detail_table_mj_cal);
            areaCalView.setVisibility(View.GONE);

            topLeftView = (TextView) view.findViewById(R.id.cloud_detail_table_top_left);
            topMidView = (TextView) view.findViewById(R.id.cloud_detail_table_top_mid);
            topRightTextView = (TextView) view.findViewById(R.id.cloud_detail_table_top_right_tv);
            // The view that takes the sort tap. Every refresh method sets it visible.
            topRightView = (View) view.findViewById(R.id.cloud_detail_table_top_right);
            topRightIconView = (ImageView) view.findViewById(R.id.cloud_detail_table_top_right_iv);
            topDividerFirst = (View) view.findViewById(R.id.cloud_detail_table_top_divider_first);
            topDividerSecond = (View) view.findViewById(R.id.cloud_detail_table_top_divider_second);

            // The total row and the line below it are made visible here, so every page shows a
            // total.
            View viewTotal = view.findViewById(R.id.ll_cloud_detail_table_total);
            viewTotal.setVisibility(View.VISIBLE);
            View viewTotalBelow = view.findViewById(R.id.cloud_detail_total_below_line);
            viewTotalBelow.setVisibility(View.VISIBLE);
            totalView = (TextView) view.findViewById(R.id.cloud_detail_table_total);
            areasView = (TextView) view.findViewById(R.id.cloud_detail_table_areas);

            // contentListView holds the main rows. gddbListView is the grade-label list, which
            // only the grade page can show.
            contentListView = (ListView) view.findViewById(R.id.cloud_detail_table_content_lv);
            gddbListView = (ListView) view.findViewById(R.id.cloud_detail_table_content_gddb_lv);
        }
    }

}
