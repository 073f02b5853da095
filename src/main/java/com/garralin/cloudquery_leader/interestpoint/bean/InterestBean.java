/*
 * Holds a named group of points together with its point list, as a Serializable object so it can
 * be passed whole between components. InterestPointBean is a static nested class, so each point
 * serializes without a reference to an enclosing group. Each point carries a name, city,
 * coordinates, icon index, deletion flag, id and an isSelect flag. All members are plain getters
 * and setters with no validation.
 */
package com.garralin.cloudquery_leader.interestpoint.bean;

import java.io.Serializable;
import java.util.List;

public class InterestBean implements Serializable {

	private String groupId;
	private String creatGroupTime;
	private String groupName;
	private int icon;
	/**
	 * Kept as a plain int; this class gives no meaning to its values, and an unset flag reads as
	 * 0.
	 */
	private int isDel;
	/**
	 * The getter returns this list object itself, so edits by callers change the group; it is null
	 * until setIntPoints runs.
	 */
	private List<InterestPointBean> intPoints;

	public String getCreatGroupTime(){
		return creatGroupTime;
	}

	public void setCreatGroupTime(String creatGroupTime){
		this.creatGroupTime = creatGroupTime;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public List<InterestPointBean> getIntPoints() {
		return intPoints;
	}

	public void setIntPoints(List<InterestPointBean> intPoints) {
		this.intPoints = intPoints;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public static class InterestPointBean implements Serializable{

		private String creatTime;
		private String name;
		private String city;
		private String cityName;
		/**
		 * Stored as given with no range check; unset coordinates read as 0.0.
		 */
		private double lat;
		private double lon;
		private String groupName;
		private int drawbleIndex;
		private int isDel;
		private String pointId;
		/**
		 * A plain field, so it is written along with the other fields when the point is
		 * serialized.
		 */
		private boolean isSelect;

		public boolean isSelect() {
			return isSelect;
		}

		public void setSelect(boolean select) {
			isSelect = select;
		}

		public String getCreatTime() {
			return creatTime;
		}

		public void setCreatTime(String creatTime) {
			this.creatTime = creatTime;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getCityName() {
			return cityName;
		}

		public void setCityName(String cityName) {
			this.cityName = cityName;
		}

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLon() {
			return lon;
		}

		public void setLon(double lon) {
			this.lon = lon;
		}

		public String getGroupName() {
			return groupName;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public int getDrawbleIndex() {
			return drawbleIndex;
		}

		public void setDrawbleIndex(int drawbleIndex) {
			this.drawbleIndex = drawbleIndex;
		}

		public int getIsDel() {
			return isDel;
		}

		public void setIsDel(int isDel) {
			this.isDel = isDel;
		}

		public String getPointId() {
			return pointId;
		}

		public void setPointId(String pointId) {
			this.pointId = pointId;
		}
	}
}
