/*
 * Holds one row of the channel tree: an organisation node or a channel, with its depth, expand,
 * select and load flags, and online counts.
 */
package com.garroto.vmssdk.tieta;

import com.garroto.vmssdk.Model.Channel;
import com.garroto.vmssdk.Model.Node;

public class DataNode {

    public Node mNode;
    public Channel mChannel;
    public int size = -1;
    public boolean isExpand = false;
    public int level = 0;

    //  节点不展开预览的就是一个叶子
    public boolean isLeaf = false;
    public int onLine;
    public int totalCount;
    public boolean isSelect = false;
    public boolean isLoad = true;

}
