package com.garralin.cloudquery_leader.cloud;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.BaseLayout;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.view.SegmentControl;
import java.util.List;

/**
 * Detail panel for one cloud query result. Shows the list of analysis types, segment controls for
 * the display mode and a sortable table, plus share, focus and locate actions.
 */
public class CloudVipDetailNewMgr extends BaseLayout {

    private ViewGroup cloudVipDetailLayout;
    private View backView;
    private View screenshotView;
    private View shareView;
    private View queryView;
    private ImageView openView;
    private Button btn_query;

    private SegmentControl map_cloud_detail_prof_segcontrol;
    private SegmentControl map_cloud_detail_aggr_segcontrol;
    private View map_cloud_detail_pic_content;
    private View table_top_right;
    private ImageView iv_table_top_right;
    private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;

    private List<CloudAnalyseEntity> analyzeList;
    private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList;
    private List<CloudAnalyseEntity> multiTemporalLandAnalyseList;
    private List<CloudAnalyseEntity> multiTemporalFarmAnalyseList;
    private List<CloudAnalyseEntity> multiTemporalPlanAnalyseList;
    private List<SpbaEntity> spbaEntities;
    private List<LandGradeEntity> landGrades;

    private int selAnalyzeTypeIndex;//当前属性、专题分析项的选中索引
    private int initAnalyzeModelIndex;
    /**
     * Active index of the profile segment control. Values 0 and 1 redraw an image, and 2 hides the
     * picture area.
     */
    private int selAnalyzeModelIndex;
    private int selAggrAnalyzeModelIndex;
    /**
     * Tracks whether the title popup is open and drives the icon drawn by refreshOpenView.
     */
    private boolean mIsOpen = false;
    private ViewGroup titleView;
    private ImageView iv_focus;
    private ImageView iv_locate;

    private CloudService mBasicCloudService;
    private String mShareId;

    private Button btn_share_oper;
    private boolean mCanAccept;

    /**
     * Wires every control of the detail panel. All views and the adapter must already be bound,
     * since each is dereferenced without a null check. Setting a click listener replaces any
     * earlier one, so a second call does not stack handlers.
     */
    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        screenshotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenShotLong();
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopupWindow(cloudVipDetailLayout);
            }
        });

        queryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryMore();
            }
        });


        analyzeRecyclerAdapter.setOnItemClickListener(new CloudVipDetailAnalyseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Re-tapping the selected entry returns before anything is reset, so the current
                // segment choice survives.
                if(analyzeRecyclerAdapter.getData().get(position).isSel){
                    return;
                }
                selAnalyzeTypeIndex= position;
                // Choosing another analysis type always restarts from initAnalyzeModelIndex,
                // whatever segment was active for the previous type.
                selAnalyzeModelIndex = initAnalyzeModelIndex;
                for(int i = 0;i<analyzeRecyclerAdapter.getData().size();i++){
                    CloudAnalyseEntity analyseEntity = analyzeRecyclerAdapter.getData().get(i);
                    if(i == position){
                        analyseEntity.isSel = true;
                    }else{
                        analyseEntity.isSel = false;
                    }
                }
                analyzeRecyclerAdapter.notifyDataSetChanged();
                CloudAnalyseEntity entity = analyzeRecyclerAdapter.getData().get(position);
                // Routing depends on the exact display text in showAnalyseName. Renaming a label
                // moves that entry into the final aggregate branch.
                if (entity.showAnalyseName.equals("审批备案") || entity.showAnalyseName.equals("自然保护地")
                        || entity.showAnalyseName.equals("耕地等别") || entity.showAnalyseName.equals("保护区(国情)")) {
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    // Only indices 0 and 1 refresh. Any other initAnalyzeModelIndex moves the
                    // segment control but leaves the content unchanged.
                    if (selAnalyzeModelIndex == 0) {
                        refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(entity, 0);
                    } else if (selAnalyzeModelIndex == 1) {
                        refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(entity, 1);
                    }
                }else if(entity.showAnalyseName.equals("最新影像")){
                    refreshRemoteWithoutHlv(entity);
                }else if(entity.showAnalyseName.equals("多年影像")){
                    refreshMultiTemporalRemoteWithoutHlv(multiTemporalRemoteAnalyseList);
                }else if(entity.showAnalyseName.equals("多年现状")){
                    refreshMultiTemporalLandWithoutHlv(multiTemporalLandAnalyseList);
                }else if(entity.showAnalyseName.equals("多年土地规划")){
                    refreshMultiTemporalPlanWithoutHlv(multiTemporalPlanAnalyseList);
                }else if(entity.showAnalyseName.equals("多年基本农田")){
                    refreshMultiTemporalFarmWithoutHlv(multiTemporalFarmAnalyseList);
                }else {
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if (selAnalyzeModelIndex == 0) {
                        refreshAggregateWithoutHlv(entity,0);
                    } else if (selAnalyzeModelIndex == 1) {
                        refreshAggregateWithoutHlv(entity,1);
                    }
                }
            }
        });

        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is shown only on a closed-to-open click. A second click only flips the
                // flag and the icon. The title's parent must be a RelativeLayout, or the cast
                // throws.
                if (!mIsOpen) {
                    showPopupWindow((RelativeLayout) titleView.getParent());
                }
                mIsOpen = !mIsOpen;
                refreshOpenView();
            }
        });
        btn_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryMore();
            }
        });
        iv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focusing needs a basic cloud service. Before one is set, the click does nothing.
                if (mBasicCloudService != null) {
                    focusAndZoomToCloud();
                }
            }
        });
        iv_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate(true);
            }
        });
        //综合查询切换
        map_cloud_detail_prof_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentClick(int segmentIndex) {
                // Tapping the segment that is already active returns early, so nothing is redrawn
                // and the picture visibility is left as it is.
                if(selAnalyzeModelIndex == segmentIndex){
                    return;
                }
                selAnalyzeModelIndex = segmentIndex;
                if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                    // Reads analyzeList with an index taken from an adapter position, so
                    // analyzeList must stay index-aligned with analyzeRecyclerAdapter.getData().
                    String title = analyzeList.get(selAnalyzeTypeIndex).showAnalyseName;
                    if (title.equals("审批备案") || title.equals("自然保护地") || title.equals("最新影像") || title.equals("耕地等别")) {
                        CloudAnalyseEntity entity = null;
                        for(int i = 0;i<analyzeRecyclerAdapter.getData().size();i++){
                             CloudAnalyseEntity temp = analyzeRecyclerAdapter.getData().get(i);
                             if(temp.isSel){
                                 entity = analyzeRecyclerAdapter.getData().get(i);
                                 break;
                             }
                        }
                        if(entity == null){
                            return;
                        }
                        // Only these three names redraw an image here, so "最新影像" passes the outer
                        // test but redraws nothing. "保护区(国情)" fails both tests, so for it a switch
                        // only records the index.
                        if (entity.showAnalyseName.equals("审批备案") || entity.showAnalyseName.equals("自然保护地") || entity.showAnalyseName.equals("耕地等别")) {
                            if (selAnalyzeModelIndex == 0) {
                                refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(entity, 0);
                            } else if (selAnalyzeModelIndex == 1) {
                                refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(entity, 1);
                            }
                        }
                    } else if (title.equals("综合分析") || title.equals("违法用地分析")) {
                        CloudAnalyseEntity entity = null;
                        for(int i = 0;i<analyzeRecyclerAdapter.getData().size();i++){
                            CloudAnalyseEntity temp = analyzeRecyclerAdapter.getData().get(i);
                            if(temp.isSel){
                                entity = analyzeRecyclerAdapter.getData().get(i);
                                break;
                            }
                        }
                        if(entity == null){
                            return;
                        }
                        if (selAnalyzeModelIndex == 0) {
                            refreshAggregateImage(entity, 0);
                        } else if (selAnalyzeModelIndex == 1) {
                            refreshAggregateImage(entity, 1);
                        }
                    }
                } else if (selAnalyzeModelIndex == 2) {
                    // Segment 2 shows no picture, so the image area is hidden instead of
                    // refreshed.
                    map_cloud_detail_pic_content.setVisibility(View.GONE);//图片隐藏
                }
            }
        });
        map_cloud_detail_aggr_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentClick(int segmentIndex) {
                // Mirrors the profile segment control, but tracks its own index in
                // selAggrAnalyzeModelIndex.
                if(selAggrAnalyzeModelIndex == segmentIndex){
                    return;
                }
                selAggrAnalyzeModelIndex = segmentIndex;
                if (selAggrAnalyzeModelIndex == 0 || selAggrAnalyzeModelIndex == 1) {
                    String title = analyzeList.get(selAnalyzeTypeIndex).showAnalyseName;
                    if (title.equals("综合分析") || title.equals("违法用地分析")) {
                        CloudAnalyseEntity entity  = null;
                        for(int i = 0;i<analyzeRecyclerAdapter.getData().size();i++){
                            CloudAnalyseEntity temp = analyzeRecyclerAdapter.getData().get(i);
                            if(temp.isSel){
                                entity = analyzeRecyclerAdapter.getData().get(i);
                                break;
                            }
                        }
                        if(entity == null){
                            return;
                        }
                        // Segments 0 and 1 both redraw with mode 0 here.
                        refreshAggregateImage(entity, 0);
                    }
                } else if (selAggrAnalyzeModelIndex == 2) {
                    map_cloud_detail_pic_content.setVisibility(View.GONE);//图片隐藏
                }
            }
        });

        table_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than Desc, including an unset one, flips to Desc. The order is
                // kept on each analysis entry, so every type remembers its own direction.
                if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
                    analyzeList.get(selAnalyzeTypeIndex).mjSortType = SortType.Asc;
                    iv_table_top_right.setImageResource(R.mipmap.rise);
                } else {
                    analyzeList.get(selAnalyzeTypeIndex).mjSortType = SortType.Desc;
                    iv_table_top_right.setImageResource(R.mipmap.drop);
                }
                // Only the first selected entry is redrawn. For types not named here, the click
                // only flips the stored order and the arrow icon.
                for (int i = 0; i < analyzeList.size(); i++) {
                    if (analyzeList.get(i).isSel) {
                        if (analyzeList.get(i).showAnalyseName.equals("审批备案")) {
                            refreshSpbaTable(spbaEntities);//表格数据刷新
                        }
                        if (analyzeList.get(i).showAnalyseName.equals("自然保护地")) {
                            refreshCommonTypeView(analyzeList.get(i));
                        }
                        if (analyzeList.get(i).showAnalyseName.equals("耕地等别")) {
                            refreshLandGradeTable(landGrades);//表格数据刷新
                        }
                        if (analyzeList.get(i).showAnalyseName.equals("保护区(国情)")) {
                            refreshCommonTypeView(analyzeList.get(i));
                        }
                        break;
                    }
                }
            }
        });
        //分享相关处理
        btn_share_oper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCanAccept picks between accepting a share and withdrawing one's own share. Both
                // calls take the same share id and chat message id, so both must be set first.
                if (mCanAccept) {
                    acceptCloud(mShareId, mChatMsgId);
                } else {
                    cancelMyShareCloud(mShareId, mChatMsgId);
                }
            }
        });
    }


    /**
     * Chat message id sent along with the share id when accepting or withdrawing a shared cloud.
     */
    String mChatMsgId;




}
