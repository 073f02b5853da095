/*
 * Represents one analysis type attached to a cloud service. It is built from a CloudQueryItem
 * whose exchange text and display name it copies, and it adds a state, an image list and an area
 * sort order.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import com.garralin.cloudquery_leader.app.SortType;

import java.util.ArrayList;
import java.util.List;

public class CloudAnalyseEntity {

    public String analyseName="";
    public String showAnalyseName="";
    public boolean isSel=false;
    /**
     * The default -1 equals CloudAnalyzeState.None, meaning no state yet.
     */
    public int state=-1;//服务状态
    public String cloudId="";
    public List<ImageEntity> imageList=new ArrayList<>();

    public SortType mjSortType=SortType.Desc; //面积排序方式，默认降序

    public int mode;
    public CloudQueryItem cloudQueryItem;

    public CloudAnalyseEntity(CloudQueryItem cloudQueryItem) {
        this(cloudQueryItem,false);
    }

    /**
     * The names are copied once here, so later changes to the item's exchange text are not
     * reflected. A null item gives empty names, and an item whose setExchangetext has not run
     * gives a null analyseName.
     */
    public CloudAnalyseEntity(CloudQueryItem cloudQueryItem,boolean isSel) {
        this.cloudQueryItem=cloudQueryItem;
        this.analyseName=cloudQueryItem!=null?cloudQueryItem.getExchangeText():"";
        this.showAnalyseName=cloudQueryItem!=null?cloudQueryItem.getDisplayname():"";
        this.isSel=isSel;
    }
}
