package com.garralin.cloudquery_leader.cloud.bean;

import com.garralin.mobile.vectorelements.VectorElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud service with extra fields. vipState uses the same codes as state, and 4 is the default.
 */
public class CloudService extends BaseCloudService {
	public String bh="";
	public String missionId="";
	public boolean isFavorite = false;
	public byte[] imageHDByte = null;
	/**
	 * Holds the high-precision services attached to this one.
	 */
	public List<BaseCloudService> vipCloudServiceList = new ArrayList<>();
	public boolean isSelected;
	public int vipState = 4; //高精度服务状态
	public VectorElement overlay;

	public int isCoorTrans;
	/** Kind of gallery the query came from; "2" is a special-topic gallery. */
	public String gallerytype = "";
}
