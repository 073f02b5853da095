/*
 * Builds and caches the app's pages and panels lazily, one instance per field, and keeps a stack
 * of open BaseLayout pages. Each getter creates its object on first call from the stored Context
 * and container plus a reference to this registry, then returns that same object on every later
 * call. The registry only creates the pages list; its entries come from callers that hold it
 * through getPages, and getTopPage and isTopPageVisible read the last element as the top. The
 * short alias getters at the end return the same cached objects as the getters they call.
 */
package com.garralin.cloudquery_leader;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader.cloud.CloudAdvQueryMgr;
import com.garralin.cloudquery_leader.cloud.CloudAnalyseDetailMgrNew;
import com.garralin.cloudquery_leader.cloud.CloudHistoryImgMgr;
import com.garralin.cloudquery_leader.cloud.CloudServiceDetailChartMgr;
import com.garralin.cloudquery_leader.cloud.CloudServiceDetailMgr2;
import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.cloud.CloudVipDetailNewMgr2;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr3;
import com.garralin.cloudquery_leader.configtask.ui.ConfigGdzldjPlotAreaMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigGzlqPlotScreenShotMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskAutoListMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskListMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskPlotAreaMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskPlotMultiMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanMapMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigZjdCompPlotAreaMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigZjdPlotAreaMgr;
import com.garralin.cloudquery_leader.configtask.ui.ShotScreenMg;
import com.garralin.cloudquery_leader.dailytask.CloudTaskGroupListMgr;
import com.garralin.cloudquery_leader.dailytask.CloudTaskListMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskListAllMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskListMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskListSettingMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskLoadMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjAddMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjListMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskTbListMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskTbMapMgr;
import com.garralin.cloudquery_leader.dailytask.TaskGroupListMgr;
import com.garralin.cloudquery_leader.dailytask._3DTitleShowMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.PlotAreaMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.QuickSnapMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapGropsListMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapStepMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapToTaskMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapToTaskPrjListMgr;
import com.garralin.cloudquery_leader.gaodePoi.GPoiResultListMgr;
import com.garralin.cloudquery_leader.gaodePoi.PoiSearchLayout;
import com.garralin.cloudquery_leader.mgr.GeometrySplitMgr;
import com.garralin.cloudquery_leader.mgr.GridInspectionListMgr;
import com.garralin.cloudquery_leader.mgr.PlatformMgr;
import com.garralin.cloudquery_leader.mgr.UserMgr;
import com.garralin.cloudquery_leader.patrol.PatrolQuickSnapMgr;
import com.garralin.cloudquery_leader.patrol.PatrolTaskListMgr;
import com.garralin.cloudquery_leader.watch.ChanelSearchResultListMgr;
import com.garralin.cloudquery_leader.watch.ChannelSearchPanel;
import com.garralin.cloudquery_leader.watch.WatchMapPanel;
import com.garralin.cloudquery_leader.watch.WatchUserListPage;
import com.garralin.cloudquery_leader.wyjz.ChoicePage;
import com.garralin.cloudquery_leader.wyjz.MissionDetailMgr;
import com.garralin.cloudquery_leader.wyjz.OutdoorTaskLayout;

import app.interestpoint.ChooseGroupView;
import app.interestpoint.InterestPointDetailPage;
import app.interestpoint.NewInterestPointPage;
import app.interestpoint.AddInterestView;

import app.interest.view.InterestPointLayout;

import java.util.ArrayList;
import java.util.List;

import app.configtask.list.ApproveDetailLayout;
import app.configtask.list.ApproveRecordPage;
import app.configtask.list.PatrolApproveLayout;
import app.configtask.list.PatrolTrackLayer;

import ui.pathplan.PathPlanLayout;

public class MgrRegistry
{

	/**
	 * Stack of open pages with the last element on top; created empty in the constructor, never
	 * replaced, and handed out live by getPages, so a reference taken earlier stays the same list.
	 */
	private List<BaseLayout> pages;
	private GridInspectionListMgr gridInspectionListMgr;
	private ChooseGroupView taskListPanel;
	
	/**
	 * Set once in the constructor and passed unchanged to every page's constructor, so all pages
	 * share one context and one parent container.
	 */
	private Context context;
	private ViewGroup container;
	private _3DTitleShowMgr titleShowMgr;
	private MissionDetailMgr missionDetailMgr;
	private PatrolQuickSnapMgr patrolQuickSnapMgr;
	private QuickSnapMgr quickSnapMgr;
	private PatrolTrackLayer holder;
	private PlotAreaMgr plotAreaMgr;
	private SnapStepMgr snapStepMgr;
	private AddInterestView taskPanel;
	private TaskGroupListMgr taskGroupListMgr;
	private SnapGropsListMgr snapGroupsListMgr;
	private SnapToTaskMgr snapToTaskMgr;
	private SnapToTaskPrjListMgr snapToTaskPrjListMgr;
	private ChoicePage choicePage;
	private PlatformMgr platformMgr;
	private NewCloudMgr3 newCloudMgr3;
	private CloudServicesMgr cloudServicesMgr;
	private CloudAdvQueryMgr cloudAdvQueryMgr;
	private CloudVipDetailNewMgr2 cloudVipDetailNewMgr2;
	private CloudServiceDetailChartMgr cloudServiceDetailChartMgr;
	private CloudHistoryImgMgr cloudHistoryImgMgr;
	private CloudServiceDetailMgr2 cloudServiceDetailMgr2;
	private OutdoorTaskLayout outdoorTaskLayout;
	private ShotScreenMg shotScreenMgr;
	private GeometrySplitMgr geometrySplitMgr;
	private CloudAnalyseDetailMgrNew cloudAnalyseDetailMgrNew;
	/**
	 * Holds the NewInterestPointPage that getTaskDrawMgr creates; no other field has this type.
	 */
	private NewInterestPointPage taskDrawMgr2;
	private PathPlanLayout pathPlanLayout;
	private ApproveRecordPage approveRecordPage;
	/**
	 * Cached by getTaskSyncMgr; getConfigTaskListMgr caches a second ConfigTaskListMgr in
	 * configTaskListMgr, so state kept in one page object is not seen through the other.
	 */
	private ConfigTaskListMgr configTaskListLayout;
	private ApproveDetailLayout approveDetailLayout;
	private PatrolApproveLayout patrolApproveLayout;
	private ChannelSearchPanel channelSearchPanel;
	private WatchUserListPage watchUserListPage;
	private ChanelSearchResultListMgr chanelSearchResultListMgr;
	private GPoiResultListMgr gPoiResultListMgr;
	private ConfigGdzldjPlotAreaMgr configGdzldjPlotAreaMgr;
	private PoiSearchLayout poiSearchLayout;
	private ConfigGzlqPlotScreenShotMgr configGzlqPlotScreenShotMgr;
	private ConfigTaskAutoListMgr configTaskAutoListMgr;
	private ConfigTaskListMgr configTaskListMgr;
	private ConfigTaskPlotAreaMgr configTaskPlotAreaMgr;
	private ConfigZjdPlotAreaMgr configZjdPlotAreaMgr;
	private ConfigTaskPlotMultiMgr configTaskPlotMultiMgr;
	/**
	 * Backs getConfigTaskTubanDetailMgr and every plot detail alias at the end of the class that
	 * returns this type.
	 */
	private ConfigTaskTubanDetailMgr configTaskTubanDetailMgr;
	private ConfigTaskTubanMapMgr configTaskTubanMapMgr;
	/**
	 * Field names are crossed with the getters: this field backs getConfigTaskTubanNewDetailMgr2
	 * and the getNewDetail aliases, while the next one backs getConfigTaskTubanNewDetailMgr.
	 */
	private ConfigTaskTubanNewDetailMgr configTaskTubanNewDetailMgr;
	/**
	 * Filled by getConfigTaskTubanNewDetailMgr; once both getters have run, two separate
	 * ConfigTaskTubanNewDetailMgr objects exist.
	 */
	private ConfigTaskTubanNewDetailMgr configTaskTubanNewDetailMgr2;
	private UserMgr userMgr;
	/**
	 * Holds a WatchMapPanel for getCloudDrawPanel, a different object and type from the
	 * InterestPointLayout that getCloudDraw returns.
	 */
	private WatchMapPanel cloudDrawPanel;
	private DailyTaskListMgr dailyTaskListMgr;
	private CloudTaskListMgr cloudTaskListMgr;
	private DailyTaskListSettingMgr dailyTaskListSettingMgr;
	private DailyTaskListAllMgr dailyTaskListAllMgr;
	private DailyTaskPrjListMgr dailyTaskPrjListMgr;
	private DailyTaskTbListMgr dailyTaskTbListMgr;
	private DailyTaskLoadMgr dailyTaskLoadMgr;
	private DailyTaskPrjAddMgr dailyTaskPrjAddMgr;
	private DailyTaskPrjTbDetailMgr dailyTaskPrjTbDetailMgr;
	private DailyTaskTbMapMgr dailyTaskTbMapMgr;
	private CloudTaskGroupListMgr cloudTaskGroupListMgr;
	private SnapDetailMgr snapDetailMgr;
	/**
	 * Only stores its arguments and makes the empty page stack; no page is built here, so each
	 * page's construction waits until its getter is first called.
	 */
	public MgrRegistry(Context context, ViewGroup container)
	{
		this.context = context;
		this.container = container;
		pages = new ArrayList<BaseLayout>();
	}
	
	/**
	 * Same lazy pattern as each getter below: the first call builds the object, stores it and
	 * returns it, and later calls return the stored one. If the constructor throws, the field
	 * stays null and the next call tries again. The field is assigned only after the constructor
	 * returns, so a call to this same getter from inside that constructor would see null and build
	 * a second instance.
	 */
	public GridInspectionListMgr getGridInspectionList(){
		if(gridInspectionListMgr==null){
			gridInspectionListMgr = new GridInspectionListMgr(context, container, this);
		}
		return gridInspectionListMgr;
	}
	
	/**
	 * Declared next to its getter instead of with the fields above; it follows the same
	 * cache-on-first-call rule.
	 */
	private InterestPointDetailPage interestPointDetailPage;
	public InterestPointDetailPage getInterestPointDetailPage(){
		if(interestPointDetailPage==null){
			interestPointDetailPage = new InterestPointDetailPage(context, container, this);
		}
		return interestPointDetailPage;
	}
	
	private InterestPointLayout interestPointLayout;
	/**
	 * Returns the InterestPointLayout cached in interestPointLayout, not the WatchMapPanel from
	 * getCloudDrawPanel.
	 */
	public InterestPointLayout getCloudDraw(){
		if(interestPointLayout==null){
			interestPointLayout = new InterestPointLayout(context, container, this);
		}
		return interestPointLayout;
	}
	
	public MissionDetailMgr getMissionDetail()
	{
		if (missionDetailMgr == null)
		{
			missionDetailMgr = new MissionDetailMgr(context, container, this);
		}
		return missionDetailMgr;
	}
	
	public NewCloudMgr3 getNewCloudMgr(){
		if(newCloudMgr3==null){
			newCloudMgr3 = new NewCloudMgr3(context, container, this);
		}
		return newCloudMgr3;
	}
	
	/**
	 * Each call after the first returns the one NewInterestPointPage kept in taskDrawMgr2.
	 */
	public NewInterestPointPage getTaskDrawMgr(){
		if(taskDrawMgr2==null){
			taskDrawMgr2 = new NewInterestPointPage(context, container, this);
		}
		return taskDrawMgr2;
	}
	/**
	 * Returns the cached PathPlanLayout, the only object of that type this registry makes.
	 */
	public PathPlanLayout getTaskGroupDetail(){
		if(pathPlanLayout==null){
			pathPlanLayout = new PathPlanLayout(context, container, this);
		}
		return pathPlanLayout;
	}
	/**
	 * Returns the single ApproveDetailLayout; getMediaPanel and getApproveDetailLayout delegate
	 * here, so all three give the same object.
	 */
	public ApproveDetailLayout getTaskPlotMgr(){
		if(approveDetailLayout==null){
			approveDetailLayout = new ApproveDetailLayout(context, container, this);
		}
		return approveDetailLayout;
	}
	
	/**
	 * Returns the single PatrolApproveLayout; getApproveListLayout delegates here and returns the
	 * same object.
	 */
	public PatrolApproveLayout getTaskDrawOverlay(){
		if(patrolApproveLayout==null){
			patrolApproveLayout = new PatrolApproveLayout(context, container, this);
		}
		return patrolApproveLayout;
	}
	
	public ApproveRecordPage getApproveRecordPage(){
		if(approveRecordPage==null){
			approveRecordPage = new ApproveRecordPage(context, container, this);
		}
		return approveRecordPage;
	}
	
	/**
	 * Despite the getter name, this returns a task list page (ConfigTaskListMgr) of its own.
	 */
	public ConfigTaskListMgr getTaskSyncMgr(){
		if(configTaskListLayout==null){
			configTaskListLayout = new ConfigTaskListMgr(context, container, this);
		}
		return configTaskListLayout;
	}
	
	/**
	 * Caches a PatrolQuickSnapMgr, a separate object and type from the QuickSnapMgr that
	 * getQuickSnapMgr returns.
	 */
	public PatrolQuickSnapMgr getPatrolQuickSnapMgr(){
		if(patrolQuickSnapMgr==null){
			patrolQuickSnapMgr = new PatrolQuickSnapMgr(context, container, this);
		}
		return patrolQuickSnapMgr;
	}
	
	/**
	 * Declared beside its getter; cached in the same way as the fields above.
	 */
	private PatrolTaskListMgr patrolTaskListMgr;
	public PatrolTaskListMgr getPatrolTaskListMgr(){
		if(patrolTaskListMgr==null){
			patrolTaskListMgr = new PatrolTaskListMgr(context, container, this);
		}
		return patrolTaskListMgr;
	}
	
	
	public PlatformMgr getPlatformMgr()
	{
		if (platformMgr == null)
		{
			platformMgr = new PlatformMgr(context, container, this);
		}
		return platformMgr;
	}
	
	public PlotAreaMgr getPlotAreaMgr(){
		if(plotAreaMgr==null){
			plotAreaMgr = new PlotAreaMgr(context, container, this);
		}
		return plotAreaMgr;
	}
	
	/**
	 * Returns the SnapStepMgr kept in snapStepMgr; no other getter here returns that type.
	 */
	public SnapStepMgr getGalleryStepMgr(){
		if(snapStepMgr==null){
			snapStepMgr = new SnapStepMgr(context, container, this);
		}
		return snapStepMgr;
	}

	public QuickSnapMgr getQuickSnapMgr(){
		if(quickSnapMgr==null){
			quickSnapMgr = new QuickSnapMgr(context, container, this);
		}
		return quickSnapMgr;
	}
	
	public ShotScreenMg getShotScreenMgr(){
		if(shotScreenMgr==null){
			shotScreenMgr = new ShotScreenMg(context, container, this);
		}
		return shotScreenMgr;
	}
	
	/**
	 * getSnapPage and getSnapPageMgr delegate here, so all three return one SnapDetailMgr.
	 */
	public SnapDetailMgr getSnapDetailMgr(){
		if(snapDetailMgr==null){
			snapDetailMgr = new SnapDetailMgr(context, container, this);
		}
		return snapDetailMgr;
	}
	
	/**
	 * Returns the AddInterestView; getAddInterestView delegates here, while getTaskListPanel
	 * returns a different ChooseGroupView.
	 */
	public AddInterestView getTaskPanel(){
		if(taskPanel==null){
			taskPanel = new AddInterestView(context, container, this);
		}
		return taskPanel;
	}
	
	public SnapGropsListMgr getSnapGroupsListMgr()
	{
		if(snapGroupsListMgr ==null)
			snapGroupsListMgr = new SnapGropsListMgr(context, container, this);
		return snapGroupsListMgr;
	}
	
	
	public ChanelSearchResultListMgr getChanelSearchResultListMgr(){
		if(chanelSearchResultListMgr ==null)
			chanelSearchResultListMgr = new ChanelSearchResultListMgr(context, container, this);
		return chanelSearchResultListMgr;
	}
	
	public SnapToTaskMgr getSnapToTaskMgr()
	{
		if(snapToTaskMgr ==null)
			snapToTaskMgr = new SnapToTaskMgr(context, container, this);
		return snapToTaskMgr;
	}
	
	/**
	 * Reads and fills configTaskTubanNewDetailMgr2, so the object it returns differs from the one
	 * returned by getConfigTaskTubanNewDetailMgr2 and the getNewDetail aliases.
	 */
	public ConfigTaskTubanNewDetailMgr getConfigTaskTubanNewDetailMgr(){
		if(configTaskTubanNewDetailMgr2 ==null)
			configTaskTubanNewDetailMgr2 = new ConfigTaskTubanNewDetailMgr(context, container, this);
		return configTaskTubanNewDetailMgr2;
	}
	
	
	public SnapToTaskPrjListMgr getSnapToTaskPrjListMgr()
	{
		if(snapToTaskPrjListMgr ==null)
			snapToTaskPrjListMgr = new SnapToTaskPrjListMgr(context, container, this);
		return snapToTaskPrjListMgr;
	}
	
	/**
	 * Returns a ChoicePage; getWyjzMgr returns a separate OutdoorTaskLayout, and the two share no
	 * field.
	 */
	public ChoicePage getWyjzPanel(){
		if(choicePage==null)
		{
			choicePage = new ChoicePage(context, container, this);
			
		}
		return choicePage;
	}
	
	public TaskGroupListMgr getTaskGroupListMgr()
	{
		if(taskGroupListMgr==null)
		{
			taskGroupListMgr = new TaskGroupListMgr(context, container, this);
		}
		return taskGroupListMgr;
	}
	
	/**
	 * The taskListPanel field holds a ChooseGroupView. getTaskPanel caches a different AddInterestView
	 * instance.
	 */
	public ChooseGroupView getTaskListPanel(){
		if(taskListPanel==null){
			taskListPanel = new ChooseGroupView(context, container, this);
		}
		return taskListPanel ;
	}


	/**
	 * getDetailLayer delegates here, so both names return this one _3DTitleShowMgr.
	 */
	public _3DTitleShowMgr get3DTitleShowMgr()
	{
		if (titleShowMgr == null)
		{
			titleShowMgr = new _3DTitleShowMgr(context, container, this);
		}
		return titleShowMgr;
	}


	public CloudAdvQueryMgr getCloudAdvQueryMgr()
	{
		if(cloudAdvQueryMgr==null)
		{
			cloudAdvQueryMgr = new CloudAdvQueryMgr(context, container, this);
		}
		return cloudAdvQueryMgr;
	}


	/**
	 * Reads the end of pages as the top: with [A, B, C] the size is 3 and index 2 gives C. An
	 * empty list returns null, so callers must check before use, and getCurrentLayout passes that
	 * null through.
	 */
	public BaseLayout getTopPage()
	{
		if (pages.size() > 0)
		{
			return pages.get(pages.size() - 1);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Asks the top page for isVisible; an empty stack gives false instead of null, so this needs
	 * no null check, unlike getTopPage.
	 */
	public boolean isTopPageVisible(){
		if(pages.size()>0){
			return pages.get(pages.size()-1).isVisible();
		}
		return false;
	}

	public CloudAnalyseDetailMgrNew getCloudAnalyseDetailMgr()
	{
		if (cloudAnalyseDetailMgrNew == null)
		{
			cloudAnalyseDetailMgrNew = new CloudAnalyseDetailMgrNew(context, container, this);
		}
		return cloudAnalyseDetailMgrNew;
	}


	/**
	 * Returns the PatrolTrackLayer kept in the field named holder.
	 */
	public PatrolTrackLayer getHolder()
	{
		if(holder==null){
			holder =  new PatrolTrackLayer(context, container, this);
		}
		
		return holder;
	}

	/**
	 * Returns the list itself, not a copy: adds and removes by callers change what getTopPage and
	 * isTopPageVisible see. For their top-of-stack reading to hold, callers must keep the newest
	 * page last.
	 */
	public List<BaseLayout> getPages(){
		return pages;
	}


	public CloudHistoryImgMgr getCloudHistoryImgMgr()
	{
		if(cloudHistoryImgMgr==null)
		{
			cloudHistoryImgMgr = new CloudHistoryImgMgr(context, container, this);
		}
		return cloudHistoryImgMgr;
	}


	public CloudServiceDetailChartMgr getCloudServiceDetailChartMgr()
	{
		
		if(cloudServiceDetailChartMgr==null)
		{
			cloudServiceDetailChartMgr = new CloudServiceDetailChartMgr(context, container, this);
		}
		return cloudServiceDetailChartMgr;
	}
	public UserMgr getUserMgr(){
		if(userMgr==null)
		{
			userMgr = new UserMgr(context, container, this);
		}
		return userMgr;
	}

	/**
	 * Returns a CloudServiceDetailMgr2; no getter here builds any other service detail type.
	 */
	public CloudServiceDetailMgr2 getCloudServiceDetailMgr()
	{
		if(cloudServiceDetailMgr2==null)
			cloudServiceDetailMgr2 = new CloudServiceDetailMgr2(context, container, this);
		return cloudServiceDetailMgr2;
	}


	/**
	 * Returns a WatchMapPanel; despite the similar getter name, it shares nothing with
	 * getCloudDraw's InterestPointLayout.
	 */
	public WatchMapPanel getCloudDrawPanel()
	{
		if(cloudDrawPanel==null)
		{
			cloudDrawPanel = new WatchMapPanel(context, container, this);
		}
		return cloudDrawPanel;
	}


	public CloudServicesMgr getCloudServicesMgr()
	{
		if(cloudServicesMgr==null)
		{
			cloudServicesMgr = new CloudServicesMgr(context, container, this);
		}
		return cloudServicesMgr;
	}
	/**
	 * Returns the OutdoorTaskLayout, a separate object from getWyjzPanel's ChoicePage.
	 */
	public OutdoorTaskLayout getWyjzMgr(){
		if(outdoorTaskLayout==null)
			outdoorTaskLayout = new OutdoorTaskLayout(context, container, this);
		return outdoorTaskLayout;
	}


	public CloudTaskGroupListMgr getCloudTaskGroupListMgr()
	{
		if(cloudTaskGroupListMgr==null)
			cloudTaskGroupListMgr = new CloudTaskGroupListMgr(context, container, this);
		return cloudTaskGroupListMgr;
	}


	/**
	 * Returns a ChannelSearchPanel; getWatchListPanel gives a separate WatchUserListPage and
	 * getChanelSearchResultListMgr a separate result list.
	 */
	public ChannelSearchPanel getWatchPanel()
	{
		if(channelSearchPanel==null)
			channelSearchPanel = new ChannelSearchPanel(context, container, this);
		return channelSearchPanel;
	}


	public CloudTaskListMgr getCloudTaskListMgr()
	{
		if(cloudTaskListMgr==null)
			cloudTaskListMgr = new CloudTaskListMgr(context, container, this);
		return cloudTaskListMgr;
	}


	public WatchUserListPage getWatchListPanel()
	{
		if(watchUserListPage==null)
			watchUserListPage = new WatchUserListPage(context, container, this);
		return watchUserListPage;
	}
	/**
	 * getMultiYearCloudResultMgr delegates here, so both names return this one
	 * CloudVipDetailNewMgr2.
	 */
	public CloudVipDetailNewMgr2 getCloudVipDetailNewMgr()
	{
		if(cloudVipDetailNewMgr2==null)
			cloudVipDetailNewMgr2 = new CloudVipDetailNewMgr2(context, container, this);
		return cloudVipDetailNewMgr2;
	}


	public GPoiResultListMgr getGPoiResultListMgr()
	{
		if(gPoiResultListMgr==null)
			gPoiResultListMgr = new GPoiResultListMgr(context, container, this);
		return gPoiResultListMgr;
	}


	public ConfigGdzldjPlotAreaMgr getConfigGdzldjPlotAreaMgr()
	{
		if(configGdzldjPlotAreaMgr==null)
			configGdzldjPlotAreaMgr = new ConfigGdzldjPlotAreaMgr(context, container, this);
		return configGdzldjPlotAreaMgr;
	}


	/**
	 * Returns the PoiSearchLayout; the result list from getGPoiResultListMgr is a separate cached
	 * object.
	 */
	public PoiSearchLayout getGaodePoiPanel()
	{
		if(poiSearchLayout==null)
			poiSearchLayout = new PoiSearchLayout(context, container, this);
		return poiSearchLayout;
	}


	public ConfigGzlqPlotScreenShotMgr getConfigGzlqPlotScreenShotMgr()
	{
		if(configGzlqPlotScreenShotMgr==null)
			configGzlqPlotScreenShotMgr = new ConfigGzlqPlotScreenShotMgr(context, container, this);
		return configGzlqPlotScreenShotMgr;
	}


	public ConfigTaskAutoListMgr getConfigTaskAutoListMgr()
	{
		if(configTaskAutoListMgr==null)
			configTaskAutoListMgr = new ConfigTaskAutoListMgr(context, container, this);
		return configTaskAutoListMgr;
	}


	/**
	 * Fills configTaskListMgr, not configTaskListLayout, so the result is never the object
	 * getTaskSyncMgr returns.
	 */
	public ConfigTaskListMgr getConfigTaskListMgr()
	{
		if(configTaskListMgr==null)
			configTaskListMgr = new ConfigTaskListMgr(context, container, this);
		return configTaskListMgr;
	}


	public ConfigTaskPlotAreaMgr getConfigTaskPlotAreaMgr()
	{
		if(configTaskPlotAreaMgr==null)
			configTaskPlotAreaMgr = new ConfigTaskPlotAreaMgr(context, container, this);
		return configTaskPlotAreaMgr;
	}


	public ConfigTaskPlotMultiMgr getConfigTaskPlotMultiMgr()
	{
		if(configTaskPlotMultiMgr==null)
			configTaskPlotMultiMgr = new ConfigTaskPlotMultiMgr(context, container, this);
		return configTaskPlotMultiMgr;
	}


	public ConfigTaskTubanDetailMgr getConfigTaskTubanDetailMgr()
	{
		if(configTaskTubanDetailMgr==null)
			configTaskTubanDetailMgr = new ConfigTaskTubanDetailMgr(context, container, this);
		return configTaskTubanDetailMgr;
	}


	public ConfigTaskTubanMapMgr getConfigTaskTubanMapMgr()
	{
		if(configTaskTubanMapMgr==null)
			configTaskTubanMapMgr = new ConfigTaskTubanMapMgr(context, container, this);
		return configTaskTubanMapMgr;
	}


	/**
	 * Backed by configTaskTubanNewDetailMgr; each getNewDetail alias at the end calls this method.
	 */
	public ConfigTaskTubanNewDetailMgr getConfigTaskTubanNewDetailMgr2()
	{
		if(configTaskTubanNewDetailMgr==null)
			configTaskTubanNewDetailMgr = new ConfigTaskTubanNewDetailMgr(context, container, this);
		return configTaskTubanNewDetailMgr;
	}


	/**
	 * Builds a ConfigZjdCompPlotAreaMgr and stores it in a ConfigZjdPlotAreaMgr field, which
	 * compiles only because the former is a subtype; callers get the subtype's behavior through
	 * the base type. No getter here builds a plain ConfigZjdPlotAreaMgr.
	 */
	public ConfigZjdPlotAreaMgr getConfigZjdPlotAreaMgr()
	{
		if(configZjdPlotAreaMgr==null)
			configZjdPlotAreaMgr = new ConfigZjdCompPlotAreaMgr(context, container, this);
		return configZjdPlotAreaMgr;
	}


	public DailyTaskListAllMgr getDailyTaskListAllMgr()
	{
		if(dailyTaskListAllMgr==null)
			dailyTaskListAllMgr = new DailyTaskListAllMgr(context, container, this);
		return dailyTaskListAllMgr;
	}


	public DailyTaskListMgr getDailyTaskListMgr()
	{
		if(dailyTaskListMgr==null)
			dailyTaskListMgr = new DailyTaskListMgr(context, container, this);
		return dailyTaskListMgr;
	}
	
	/**
	 * The daily task getters from here down drop the Mgr suffix from their names but cache and
	 * return the same way as the getters above.
	 */
	public DailyTaskListSettingMgr getDailyTaskListSetting(){
		if(dailyTaskListSettingMgr==null){
			dailyTaskListSettingMgr = new DailyTaskListSettingMgr(context, container, this);
		}
		return dailyTaskListSettingMgr;
	}
	 public DailyTaskLoadMgr getDailyTaskLoad(){
		if(dailyTaskLoadMgr==null){
			dailyTaskLoadMgr = new DailyTaskLoadMgr(context, container, this);
		}
		return dailyTaskLoadMgr;
	}
	 
	 public DailyTaskPrjAddMgr getDailyTaskPrjAdd(){
		if(dailyTaskPrjAddMgr==null){
			dailyTaskPrjAddMgr = new DailyTaskPrjAddMgr(context, container, this);
		}
		return dailyTaskPrjAddMgr;
	}
	 
	 public DailyTaskPrjListMgr getDailyTaskPrjList(){
		if(dailyTaskPrjListMgr==null){
			dailyTaskPrjListMgr = new DailyTaskPrjListMgr(context, container, this);
		}
		return dailyTaskPrjListMgr;
	}
	 /**
	  * getTaskPage and getTaskPageMgr delegate here, so all three return one
	  * DailyTaskPrjTbDetailMgr.
	  */
	 public DailyTaskPrjTbDetailMgr getDailyTaskPrjTbDetail(){
		if(dailyTaskPrjTbDetailMgr==null){
			dailyTaskPrjTbDetailMgr = new DailyTaskPrjTbDetailMgr(context, container, this);
		}
		return dailyTaskPrjTbDetailMgr;
	}
	 public DailyTaskTbListMgr getDailyTaskTbList(){
		if(dailyTaskTbListMgr==null){
			dailyTaskTbListMgr = new DailyTaskTbListMgr(context, container, this);
		}
		return dailyTaskTbListMgr;
	}
	 public DailyTaskTbMapMgr getDailyTaskTbMap(){
		 if(dailyTaskTbMapMgr==null){
			 dailyTaskTbMapMgr = new DailyTaskTbMapMgr(context, container, this);
		 }
		 return dailyTaskTbMapMgr;
	 }
	 
	 /**
	  * Returns the GeometrySplitMgr, built on first call like the other pages.
	  */
	 public GeometrySplitMgr getGeometrySplit(){
		 if(geometrySplitMgr==null){
			 geometrySplitMgr = new GeometrySplitMgr(context, container, this);
		 }
		 return geometrySplitMgr;
	 }

	/*
	 * Names the pages' fragments and panels use for the pages above. The plot detail page
	 * they reach is the one the task list and the main screen open; the new-style one is
	 * getConfigTaskTubanNewDetailMgr2.
	 */
	public ConfigTaskTubanDetailMgr getDetailManager() { return getConfigTaskTubanDetailMgr(); }
	/**
	 * Like getDetailManager, this and the next three call getConfigTaskTubanDetailMgr, so all five
	 * return one cached ConfigTaskTubanDetailMgr and the first call through any of them builds it.
	 */
	public ConfigTaskTubanDetailMgr getDetailMgr() { return getConfigTaskTubanDetailMgr(); }
	public ConfigTaskTubanDetailMgr getDetailPage() { return getConfigTaskTubanDetailMgr(); }
	public ConfigTaskTubanDetailMgr getLayer() { return getConfigTaskTubanDetailMgr(); }
	public ConfigTaskTubanDetailMgr getMapControl() { return getConfigTaskTubanDetailMgr(); }
	/**
	 * These four go through getConfigTaskTubanNewDetailMgr2, so they share
	 * configTaskTubanNewDetailMgr and never return the object that getConfigTaskTubanNewDetailMgr
	 * returns.
	 */
	public ConfigTaskTubanNewDetailMgr getNewDetailManager() { return getConfigTaskTubanNewDetailMgr2(); }
	public ConfigTaskTubanNewDetailMgr getNewDetailMgr() { return getConfigTaskTubanNewDetailMgr2(); }
	public ConfigTaskTubanNewDetailMgr getNewDetailPage() { return getConfigTaskTubanNewDetailMgr2(); }
	public ConfigTaskTubanNewDetailMgr getNewDetailLayer() { return getConfigTaskTubanNewDetailMgr2(); }
	/**
	 * Both names return the DailyTaskPrjTbDetailMgr cached by getDailyTaskPrjTbDetail.
	 */
	public DailyTaskPrjTbDetailMgr getTaskPage() { return getDailyTaskPrjTbDetail(); }
	public DailyTaskPrjTbDetailMgr getTaskPageMgr() { return getDailyTaskPrjTbDetail(); }
	/**
	 * Both names return the SnapDetailMgr cached by getSnapDetailMgr.
	 */
	public SnapDetailMgr getSnapPage() { return getSnapDetailMgr(); }
	public SnapDetailMgr getSnapPageMgr() { return getSnapDetailMgr(); }
	/**
	 * Returns the _3DTitleShowMgr from get3DTitleShowMgr, not any of the plot detail pages above.
	 */
	public _3DTitleShowMgr getDetailLayer() { return get3DTitleShowMgr(); }
	/**
	 * This and the next alias both return the ApproveDetailLayout cached by getTaskPlotMgr.
	 */
	public ApproveDetailLayout getMediaPanel() { return getTaskPlotMgr(); }
	public ApproveDetailLayout getApproveDetailLayout() { return getTaskPlotMgr(); }
	/**
	 * Returns the PatrolApproveLayout cached by getTaskDrawOverlay.
	 */
	public PatrolApproveLayout getApproveListLayout() { return getTaskDrawOverlay(); }
	/**
	 * Returns the AddInterestView cached by getTaskPanel.
	 */
	public AddInterestView getAddInterestView() { return getTaskPanel(); }
	/**
	 * Returns null when the page stack is empty, exactly as getTopPage does.
	 */
	public BaseLayout getCurrentLayout() { return getTopPage(); }
	/**
	 * Returns the CloudVipDetailNewMgr2 cached by getCloudVipDetailNewMgr.
	 */
	public CloudVipDetailNewMgr2 getMultiYearCloudResultMgr() { return getCloudVipDetailNewMgr(); }
}
