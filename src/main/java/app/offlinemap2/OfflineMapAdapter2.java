/*
 * Feeds an expandable list in which each group is one administrative set from adminSets and each
 * child is one of that set's SelfCity entries. Group and child rows inflate the same item layout
 * and cache their widgets in a ViewHolder kept in the view tag, so each bind must set the
 * visibility and text again. Per-city download state and map sizes come from OfflineMapStatusUtil
 * using the shared OfflineMapUtil, and group rows add up sizes and combine states across their
 * cities. Taps go to two optional listeners; setAdminSets and setCheckMode refresh the list, while
 * setShowStatus does not.
 */
package app.offlinemap2;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.offline.OfflineMapActivity;
import com.garralin.cloudquery_leader.util.OfflineMapUtil;

import app.offlinemap.OfflineMapStatusUtil;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.SelfMapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description : 用于离线地图显示列表的Adapter
 */
public class OfflineMapAdapter2 extends BaseExpandableListAdapter {

	/**
	 * Passed as the map type to getSelfCitiesState; in this adapter VMAP goes with the image-map
	 * widgets (vmapIcon, vmapSizeText) and IMAP with the vector-map widgets.
	 */
	private static final int VMAP = 2;
	private static final int IMAP = 1;

	public static interface CheckListener {
	}

	/**
	 * Optional; receives download-icon and row taps, and each call site checks it for null first.
	 */
	private OfflineMapActivity.OnMapItemClickListener actionListener;
	/**
	 * Optional; receives check-icon taps for both group and child rows.
	 */
	private OfflineMapActivity.OnMapSelectListener checkListener;
	/**
	 * Kept as the caller's list reference; group indexes into it line up with the positions the
	 * list view passes in.
	 */
	private List<SelfMapAdminSet> adminSets;
	/**
	 * Read only by getGroupView; when false, group rows hide the status text, the see-map link and
	 * the download icon.
	 */
	private boolean showStatus = false;
	private OfflineMapUtil offlineMapUtil;
	/**
	 * When true, both row kinds show the check icon in place of leftView.
	 */
	private boolean checkMode = false;

	/**
	 * Neither listener is set here, so taps do nothing until the setters are called.
	 */
	public OfflineMapAdapter2(List<SelfMapAdminSet> adminSets, OfflineMapUtil offlineMapUtil) {
		this.adminSets = adminSets;
		this.offlineMapUtil = offlineMapUtil;
	}

	public void setCheckListener(OfflineMapActivity.OnMapSelectListener l) {
		this.checkListener = l;
	}

	public void setActionListener(OfflineMapActivity.OnMapItemClickListener l) {
		this.actionListener = l;
	}

	/**
	 * Replaces the list and calls notifyDataSetChanged so that visible rows are bound again from
	 * the new data.
	 */
	public void setAdminSets(List<SelfMapAdminSet> adminSets) {
		this.adminSets = adminSets;
		this.notifyDataSetChanged();  //动态更新列表
	}

	/**
	 * Does not refresh the list, so the change shows only when group rows are next bound.
	 */
	public void setShowStatus(boolean showStatus) {
		this.showStatus = showStatus;
	}

	/**
	 * One holder type serves both row kinds because both inflate item_offlinemap; the widget
	 * lookups happen once per inflated view.
	 */
	class ViewHolder {
		LinearLayout itemLayout;
		View leftView;
		ImageView checkIcon;
		TextView areaNameText;
		ImageView arIcon;
		ImageView vmapIcon;
		TextView vmapSizeText;
		ImageView imapIcon;
		TextView imapSizeText;
		TextView downloadStatusText;
		ImageView downloadIcon;
		View dividerView;
		private TextView seeMapText;

		public ViewHolder(View itemView) {
			itemLayout = (LinearLayout) itemView.findViewById(R.id.offlinemap_item);
			leftView = itemView.findViewById(R.id.offlinemap_left_view);
			checkIcon = (ImageView) itemView.findViewById(R.id.offlinemap_iv_check);
			areaNameText = (TextView) itemView.findViewById(R.id.offlinemap_tv_area_name);
			arIcon = (ImageView) itemView.findViewById(R.id.offlinemap_iv_ar);
			vmapIcon = (ImageView) itemView.findViewById(R.id.offlinemap_iv_vmap);
			vmapSizeText = (TextView) itemView.findViewById(R.id.offlinemap_tv_vmap);
			imapIcon = (ImageView) itemView.findViewById(R.id.offlinemap_iv_imap);
			imapSizeText = (TextView) itemView.findViewById(R.id.offlinemap_tv_imap);
			downloadStatusText = (TextView) itemView.findViewById(R.id.offlinemap_tv_download_status);
			downloadIcon = (ImageView) itemView.findViewById(R.id.offlinemap_iv_download);
			dividerView = itemView.findViewById(R.id.offlinemap_divider);
			seeMapText = (TextView)itemView.findViewById(R.id.offlinemap_tv_see_map);
		}
	}


	/**
	 * Returns null when there are no sets or the group has no cities; otherwise it indexes
	 * directly, so an out-of-range childPosition throws.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (CollectionUtil.isEmpty(adminSets)) {
			return null;
		}
		ArrayList<SelfCity> cities = adminSets.get(groupPosition).getSelfCities();
		if (CollectionUtil.isEmpty(cities)) {
			return null;
		} else {
			return cities.get(childPosition);
		}
	}

	/**
	 * The id is the position inside the group, so children in different groups share ids.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_offlinemap, parent, false);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		// Reset on every bind because a reused row may carry the white background that
		// getChildView does not set.
		viewHolder.itemLayout.setBackgroundResource(R.color.main_background);  //背景颜色
		viewHolder.leftView.setBackgroundResource(R.color.main_background);

		// Reads the list directly, without the empty checks done in getChild.
		final SelfCity selfCity = adminSets.get(groupPosition).getSelfCities().get(childPosition);
		TOfflineMapManager.City city = selfCity.getCity();
		// 地区名
		viewHolder.areaNameText.setText(city.getName());
		//地图下载状态
		int cityState = OfflineMapStatusUtil.getCityState(city, offlineMapUtil);
		// State -1 hides all status widgets and marks the city NOTCHECKABLE; 0 shows only the
		// download icon; any other state shows its text and colour, and 3 is also NOTCHECKABLE.
		// The check status is written into the SelfCity model, and no branch here sets it back.
		if (cityState == -1) {
			selfCity.setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECKABLE);
			viewHolder.downloadStatusText.setVisibility(View.GONE);
			viewHolder.seeMapText.setVisibility(View.GONE);
			viewHolder.downloadIcon.setVisibility(View.GONE);
		} else if (cityState == 0) {
			viewHolder.downloadStatusText.setVisibility(View.GONE);
			viewHolder.seeMapText.setVisibility(View.GONE);
			viewHolder.downloadIcon.setVisibility(View.VISIBLE);
		} else {
			if (cityState == 3) {
				selfCity.setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECKABLE);
			}
			viewHolder.downloadStatusText.setVisibility(View.VISIBLE);
			viewHolder.seeMapText.setVisibility(View.VISIBLE);
			viewHolder.downloadIcon.setVisibility(View.GONE);
			viewHolder.downloadStatusText.setText(OfflineMapStatusUtil.getStateText(cityState));
			viewHolder.downloadStatusText.setTextColor(OfflineMapStatusUtil.getStateColor(cityState));
		}
		//判断等待下载列表中是否有该地图
		if (OfflineMapActivity.pendingDownloads != null) {
			// Runs after the state block, so a city waiting in pendingDownloads shows "等待中" in
			// blue instead. A match needs the entry's key 0 to be a String equal to the city name.
			if (OfflineMapActivity.pendingDownloads.size() > 0) {
				for (Map<Integer, Object> info : OfflineMapActivity.pendingDownloads) {
					if (((String) info.get(0)).equals(city.getName())) {
						//将状态改为等待中
						viewHolder.downloadStatusText.setVisibility(View.VISIBLE);
						viewHolder.downloadIcon.setVisibility(View.GONE);
						viewHolder.downloadStatusText.setText("等待中");
						viewHolder.downloadStatusText.setTextColor(0xFF3186FD);
					}
				}
			}
		}

		// 影像地图类型
		if (OfflineMapStatusUtil.hasImageMap(city)) {
			TOfflineMapInfo image = OfflineMapStatusUtil.getImageInfo(city, offlineMapUtil);
			// Bytes are divided by 1024*1024 as whole numbers; for example 5,767,168 bytes gives
			// "影像地图5M", and anything under 1 MiB shows 0M.
			viewHolder.vmapSizeText.setText(
					"影像地图"
							+ (image.getSize() / (1024 * 1024))
							+ "M");
			viewHolder.vmapIcon.setImageResource(OfflineMapStatusUtil.getStateIcon(image.getState()));
			Log.i("offlinemap--msg",city+"info.getState()="+image.getState());
		} else {
			viewHolder.vmapSizeText.setText("无影像地图");
			viewHolder.vmapIcon.setImageResource(R.drawable.circle_gray);
		}
		// 矢量地图类型
		if (OfflineMapStatusUtil.hasVectorMap(city)) {
			TOfflineMapInfo vector = OfflineMapStatusUtil.getVectorInfo(city, offlineMapUtil);
			viewHolder.imapSizeText.setText(
					"矢量地图"
							+ (vector.getSize() / (1024 * 1024))
							+ "M");
			viewHolder.imapIcon.setImageResource(OfflineMapStatusUtil.getStateIcon(vector.getState()));
			// Runs after the state block, so the vector map's state has the final say on whether
			// the see-map link is shown.
			if (vector.getState() == 3) {
				viewHolder.seeMapText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.seeMapText.setVisibility(View.GONE);
			}
		} else {
			viewHolder.imapSizeText.setText("无矢量地图");
			viewHolder.imapIcon.setImageResource(R.drawable.circle_gray);
		}

		viewHolder.downloadIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					// A tap on the download icon is sent as onCityLongClicked for this city.
					actionListener.onCityLongClicked(city);
				}
			}
		});

		// Setting any listener makes the link clickable, so taps on it are consumed and do not
		// reach itemLayout's handler.
		viewHolder.seeMapText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击查看地图时不做处理
			}
		});

		//是否可以删除或下载进行多选
		if (checkMode) {
			viewHolder.checkIcon.setVisibility(View.VISIBLE);
			viewHolder.leftView.setVisibility(View.GONE);
			viewHolder.checkIcon.setImageResource(OfflineMapStatusUtil.getCheckIcon(selfCity.getCheckStatus()));
		} else {
			viewHolder.checkIcon.setVisibility(View.GONE);
			viewHolder.leftView.setVisibility(View.VISIBLE);
		}

		viewHolder.checkIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkListener != null) {
					// Looks the city up by the captured positions at tap time, so it reports
					// whatever entry holds that position then.
					checkListener.onSelfCitySelected(adminSets.get(groupPosition).getSelfCities().get(childPosition));
				}
			}
		});

		viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					// A tap anywhere else on the row is reported as onCityClicked.
					actionListener.onCityClicked(city);
				}
			}
		});

		//子项隐藏展开箭头
		viewHolder.arIcon.setVisibility(View.GONE);
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Mirrors getChild: both an empty set list and a group with no cities count as zero
		// children.
		if (CollectionUtil.isEmpty(adminSets)) {
			return 0;
		}
		ArrayList<SelfCity> cities = adminSets.get(groupPosition).getSelfCities();
		if (CollectionUtil.isEmpty(cities)) {
			return 0;
		} else {
			return cities.size();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return CollectionUtil.isEmpty(adminSets) ?
				null :
				adminSets.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// An empty or null-like adminSets gives zero groups, so getGroupView's null return is
		// reached only if the list empties between count and bind.
		return CollectionUtil.isEmpty(adminSets) ?
				0 :
				adminSets.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are positions, matching the hasStableIds contract only while the list order
		// stays fixed.
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		if (CollectionUtil.isEmpty(adminSets)) {
			return null;
		}

		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_offlinemap, parent, false);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		// Names and totals come from the online admin set whose name matches. The check status
		// still comes from the entry in adminSets. If no name matches, the adminSets entry is used.
		List<SelfMapAdminSet> onLineAdminSets = OfflineMapUtil.getOnLineSelfMapAdminSets();
		SelfMapAdminSet adminSet = null;

		for (SelfMapAdminSet tmp : onLineAdminSets) {
			// The first online set with an equal name is used.
			if (tmp.getName().equals(adminSets.get(groupPosition).getName())) {
				adminSet = tmp;
				break;
			}
		}

		if (adminSet == null) {
			adminSet = adminSets.get(groupPosition);
		}

		// 地区名
		viewHolder.areaNameText.setText(adminSet.getName());
		// 地区层级颜色
		viewHolder.itemLayout.setBackgroundResource(com.garroto.vmssdk.R.color.white);
		viewHolder.leftView.setBackgroundResource(com.garroto.vmssdk.R.color.white);

		// The arrow points up when the group is open and down when it is closed.
		viewHolder.arIcon.setImageResource(isExpanded ? R.drawable.icon_ar_up : R.drawable.icon_ar_down);

		// Only the last group, and only while it is collapsed, hides its divider.
		if (groupPosition == (adminSets.size() - 1) && !isExpanded) {
			viewHolder.dividerView.setVisibility(View.GONE);
		} else {
			viewHolder.dividerView.setVisibility(View.VISIBLE);
		}

		// 如果没有城市，则矢量地图和影像地图的大小计算为空
		ArrayList<SelfCity> selfCities = adminSet.getSelfCities();
		if (CollectionUtil.isEmpty(selfCities)) {
			viewHolder.vmapSizeText.setText("无影像地图");
			viewHolder.vmapIcon.setImageResource(R.drawable.circle_gray);
			viewHolder.imapSizeText.setText("无矢量地图");
			viewHolder.imapIcon.setImageResource(R.drawable.circle_gray);
			viewHolder.downloadStatusText.setVisibility(View.GONE);
			viewHolder.seeMapText.setVisibility(View.GONE);
			viewHolder.downloadIcon.setVisibility(View.GONE);
		} else {
			// Sums in long across cities and skips cities without info; for example image maps of
			// 3 MiB and 2.5 MiB total 5.5 MiB and show "影像地图5M".
			long vmapSize = 0L, imapSize = 0L;
			for (SelfCity selfCity : selfCities) {
				TOfflineMapInfo vmap = OfflineMapStatusUtil.getImageInfo(selfCity.getCity(), offlineMapUtil);
				TOfflineMapInfo imap = OfflineMapStatusUtil.getVectorInfo(selfCity.getCity(), offlineMapUtil);
				if (vmap != null) vmapSize += vmap.getSize();
				if (imap != null) imapSize += imap.getSize();
			}
			//影像地图
			if (vmapSize == 0L) {
				viewHolder.vmapSizeText.setText("无影像地图");
				viewHolder.vmapIcon.setImageResource(R.drawable.circle_gray);
			} else {
				viewHolder.vmapSizeText.setText("影像地图" + (vmapSize / (1024 * 1024)) + "M");
			}
			//矢量地图
			if (imapSize == 0L) {
				viewHolder.imapSizeText.setText("无矢量地图");
				viewHolder.imapIcon.setImageResource(R.drawable.circle_gray);
			} else {
				viewHolder.imapSizeText.setText("矢量地图" + (imapSize / (1024 * 1024)) + "M");
			}
			// These state icons replace the gray icons set just above, so the gray icon stays only
			// when the set has no cities.
			int vmapState = OfflineMapStatusUtil.getSelfCitiesState(adminSet, VMAP, offlineMapUtil);
			int imapState = OfflineMapStatusUtil.getSelfCitiesState(adminSet, IMAP, offlineMapUtil);
			viewHolder.vmapIcon.setImageResource(OfflineMapStatusUtil.getStateIcon(vmapState));
			viewHolder.imapIcon.setImageResource(OfflineMapStatusUtil.getStateIcon(imapState));
			if (showStatus) {
				// The combined state -1 hides every status widget, 0 shows only the download icon,
				// and any other value shows its text and colour.
				int temp = OfflineMapStatusUtil.combineValidStates(vmapState, imapState);
				if (temp != -1) {
					if (temp != 0) {
						viewHolder.downloadIcon.setVisibility(View.GONE);
						viewHolder.downloadStatusText.setVisibility(View.VISIBLE);
						viewHolder.downloadStatusText.setText(OfflineMapStatusUtil.getStateText(temp));
						viewHolder.downloadStatusText.setTextColor(OfflineMapStatusUtil.getStateColor(temp));
					} else {
						viewHolder.downloadStatusText.setVisibility(View.GONE);
						viewHolder.seeMapText.setVisibility(View.GONE);
						viewHolder.downloadIcon.setVisibility(View.VISIBLE);
					}
				} else {
					viewHolder.downloadStatusText.setVisibility(View.GONE);
					viewHolder.seeMapText.setVisibility(View.GONE);
					viewHolder.downloadIcon.setVisibility(View.GONE);
				}
			} else {
				viewHolder.downloadStatusText.setVisibility(View.GONE);
				viewHolder.seeMapText.setVisibility(View.GONE);
				viewHolder.downloadIcon.setVisibility(View.GONE);
			}
		}

		// A final copy lets the anonymous listener capture the set chosen above.
		final SelfMapAdminSet adminSet1 = adminSet;
		viewHolder.downloadIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					// Passes the matched online set when there is one, not necessarily the
					// adminSets entry.
					actionListener.onMapAdminSetClicked(adminSet1);
				}
			}
		});
		//是否可以删除或下载进行多选
		if (checkMode) {
			viewHolder.checkIcon.setVisibility(View.VISIBLE);
			viewHolder.leftView.setVisibility(View.GONE);
			// The check state always comes from the adminSets entry, even when names and totals
			// come from the online set.
			viewHolder.checkIcon.setImageResource(OfflineMapStatusUtil.getCheckIcon(adminSets.get(groupPosition).getCheckStatus()));
		} else {
			viewHolder.checkIcon.setVisibility(View.GONE);
			viewHolder.leftView.setVisibility(View.VISIBLE);
		}

		viewHolder.checkIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkListener != null) {
					// Reports the adminSets entry at the captured position, read at tap time.
					checkListener.onMapAdminSetSelected(adminSets.get(groupPosition));
				}
			}
		});

		return view;
	}

	public void setCheckMode(boolean checkMode) {
		this.checkMode = checkMode;
		// Refreshes so that every visible row switches between the check icon and leftView.
		this.notifyDataSetChanged();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets taps on child rows reach the list's child-click handling.
		return true;
	}
}
