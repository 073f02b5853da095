package com.garralin.cloudquery_leader.configtask.db;

import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;

import java.util.List;

/**
 * @classname RegionMultiDao 基础地名规则库接口
 */
public interface RegionMultiDao {

	/**
	 * 根据行政区代码查询行政区名称
	 * @param regionCode 行政区代码
	 * @return 行政区名称
	 */
	String getRegionNameByCode(String regionCode, StringBuffer message);

	/**
	 * 根据地名编码查询父节点的编码
	 * @param pname_code 地名编码
	 * @return 父节点的编码
	 */
	String getPCode(String pname_code, StringBuffer message);

	/**
	 * 根据行政区代码查询行政区实体
	 * @param regionCode 行政区代码
	 * @return 行政区实体
	 */
	RegionEntity getRegionByCode(String regionCode, StringBuffer message);

	/**
	 * 根据父级地名编码查询其下子级地名实体
	 * @param pcode 父级地名编码
	 * @return 子级地名集合
	 */
	List<RegionEntity> getRegionListByPCode(String pcode, StringBuffer message);
}
