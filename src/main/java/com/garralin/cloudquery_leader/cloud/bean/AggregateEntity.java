/*
 * Holds one aggregate analysis result for a service: its id, service id, analysis name and
 * content, and a two-level breakdown whose first level is contentDetails.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.util.ArrayList;
import java.util.List;

public class AggregateEntity {
	public String id="";
	public String cloudId="";//服务id
	public String analyzeName="";//分析类型名称
	public String content="";//分析类型内容
	public List<AggregateFirstEntity> contentDetails=new ArrayList<>();
}
