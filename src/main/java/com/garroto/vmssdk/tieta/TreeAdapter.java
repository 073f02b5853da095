/*
 * Flattens an organization Node tree into DataNode rows that a RecyclerView shows as an indented,
 * expandable tree, with channels loaded on demand as leaf rows under an organization. dataAll
 * holds every known row (all organizations plus any channels loaded so far), orgNodeList holds
 * only organizations, and mDataNodeList holds the rows now visible. Expanding a row either inserts
 * its cached children from dataAll or hands the row to the loading listener, whose result arrives
 * through addData; collapsing removes all visible descendants. A leaf click either passes one
 * channel to the single-choose listener or toggles it in selectChannel, capped together with
 * playingChannel at 9. Organization rows query their online/total counts asynchronously and post
 * them back through the Handler.
 */
package com.garroto.vmssdk.tieta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garroto.vmssdk.Controller.QueryController;
import com.garroto.vmssdk.Model.Channel;
import com.garroto.vmssdk.Model.Node;
import com.garroto.vmssdk.Model.SearchCondition;
import com.garroto.vmssdk.R;
import com.garroto.vmssdk.listener.QueryChannelNumByOrgIndexListener;
import com.garroto.vmssdk.util.SDKError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TreeAdapter extends RecyclerView.Adapter<TreeAdapter.TreeHolder> {
    private Context mContext;

    private static final String TAG = TreeAdapter.class.getName();

    /**
     * Filled depth-first, so every organization comes before its own subtree.
     */
    private List<DataNode> orgNodeList = new ArrayList<DataNode>();// 所有组织
    /**
     * Rows currently shown; every position the RecyclerView uses indexes into this list.
     */
    private List<DataNode> mDataNodeList = new ArrayList<DataNode>();// 填充结点集合
    /**
     * Cache of every row known so far: all organizations from the constructor, followed by channel
     * rows in the order addData received them.
     */
    private List<DataNode> dataAll = new ArrayList<DataNode>();
    /**
     * Selected leaf rows in click order; getSelectChannel maps them to their channels.
     */
    private List<DataNode> selectChannel = new ArrayList<DataNode>();//点选通道选中的公共节点
    /**
     * Counts against the 9-channel cap, and addData uses it to flag already playing channels.
     */
    private List<Channel> playingChannel=new ArrayList<Channel>();//播放器中正在播放的通道
    /**
     * -1 means multi-select mode; any value of 0 or more makes a leaf click go to
     * onSingleChooseListener instead.
     */
    private int videoId=-1;
    /**
     * Together with isFront, lets offline channels be picked only when both are false.
     */
    private boolean isReal=true;
    private boolean isFront=false;
    private HashMap<Integer, Integer> integerHashMap = new HashMap<Integer, Integer>();
    private View.OnClickListener onSingleChooseListener;
    private View.OnClickListener onLoadingLisenter;


    /**
     * Starts with every organization visible, then trims to rows sharing the first row's parent
     * index, so deeper organizations start hidden but stay in dataAll for later expanding.
     */
    public TreeAdapter(Context cx, Node node) {
        setOrgNodeList(node);
        mDataNodeList.addAll(orgNodeList);
        mContext = cx;
        dataAll.addAll(mDataNodeList);
        removeNotFirst();
    }


    /**
     * Preorder walk: each node is added before its subnodes, one level deeper. For example, head
     * children A (with subnode A1) and B give A at level 1, A1 at 2, B at 1.
     */
    private void parseNode2DataNode(List<Node> list, int level) {
        for (int y = 0; y < list.size(); y++) {
            DataNode dataNode = new DataNode();
            dataNode.mNode = list.get(y);
            Log.e("所有节点设备名称",list.get(y).getName());
            dataNode.level = level;
            orgNodeList.add(dataNode);
            if (list.get(y).getSubNodes() != null && list.get(y).getSubNodes().size() > 0) {
                Log.e("子节点",list.get(y).getName());
                parseNode2DataNode(list.get(y).getSubNodes(), level + 1);
            }
        }
    }

    /**
     * The head itself is never a row; its children start at level 1, and a head without children
     * leaves the adapter empty.
     */
    private void setOrgNodeList(Node head) {
        if (head.getSubNodes() != null && head.getSubNodes().size() > 0) {
            parseNode2DataNode(head.getSubNodes(), 1);
        }
    }
    /**
     * 取出父节点为指定组织的所有组织节点
     *
     */
    private List<DataNode> addNodeInfo(int index) {
        List<DataNode> childDataNodeList = new ArrayList<DataNode>();
        for (int i = 0; i < orgNodeList.size(); i++) {
            if (orgNodeList.get(i).mNode.getParentIndex() == index) {
                childDataNodeList.add(orgNodeList.get(i));
            }
        }
        return childDataNodeList;
    }

    /**
     * Scans dataAll, so it returns direct child organizations plus any channel rows loaded earlier
     * for this parent, in dataAll order. Grandchildren are not included and stay hidden until
     * their own parent is expanded.
     */
    private List<DataNode> getChildNode(int pos) {
        int index = mDataNodeList.get(pos).mNode.getIndex();
        int size = dataAll.size();
        List<DataNode> childDataNodeList = new ArrayList<DataNode>();
        for (int i = 0; i < size; i++) {
            DataNode dataNode = dataAll.get(i);
            if (dataNode.mNode.getParentIndex() == index) {
                childDataNodeList.add(dataNode);
            }
        }
        return childDataNodeList;
    }

    /**
     * Each channel becomes a leaf row on a fresh Node that carries only the parent's index and
     * sits one level deeper. An empty list yields no rows.
     */
    private List<DataNode> parseChannel(List<Channel> s,DataNode parentNode) {
        List<DataNode> tree=new ArrayList<DataNode>();
        for (int i = 0; i < s.size(); i++) {
            DataNode node = new DataNode();
           node.mNode=new Node();
            node.mNode.setParentIndex(parentNode.mNode.getIndex());
            node.level = parentNode.level + 1;
            node.mChannel=s.get(i);
            node.isLeaf=true;
            tree.add(node);
        }
        return tree;
    }

    /**
     * 删除所有子节点
     *
     * @param pos 父节点所在位置
     */
    private void removeChildNode(int pos) {
        int index = mDataNodeList.get(pos).mNode.getIndex();
        List<Integer> indexList = new ArrayList<Integer>();
        // pos is not advanced after a removal because the next row shifts into the same slot.
        pos = pos + 1;
        indexList.add(index);
        while (pos < mDataNodeList.size()) {
            boolean isInclude = indexList.contains(mDataNodeList.get(pos).mNode.getParentIndex());
            if (isInclude) {
                if (!mDataNodeList.get(pos).isLeaf) {
                    indexList.add(mDataNodeList.get(pos).mNode.getIndex());
                    mDataNodeList.get(pos).isExpand = false;
                }
                mDataNodeList.remove(pos);
            } else {
                pos++;
            }
        }
    }

    /* 删除第一个根节点以外的其他根节点
    * */
    private void removeNotFirst(){
        int ParentIndex = 0;
            for(int i =0;i<mDataNodeList.size();i++){
                DataNode dataNode = mDataNodeList.get(i);
                if(i ==0){
                    ParentIndex = dataNode.mNode.getParentIndex();
                }else{
                    if (dataNode.mNode.getParentIndex() != ParentIndex) {
                        mDataNodeList.remove(i);
                        // Steps back so the row that shifted into slot i is checked too.
                        i--;
                    }
                }
            }
    }

    /**
     * 删除已经存在的通道
     *
     */
    private void removeHasExist(DataNode parentNode) {
        int index = parentNode.mNode.getIndex();
        int position=0;
        while(dataAll.get(position).mNode.getParentIndex()==index){
            if(dataAll.get(position).isLeaf){
                dataAll.remove(position);
            }
            else{
                break;
            }
            position++;
            if(position>=dataAll.size()){
                break;
            }
        }
    }

    /**
     * A null list is treated as empty. Playing channels are flagged first so their rows bind with
     * the playing icon. An unknown parent returns silently, as does a leaf parent.
     */
    public void addData(final List<Channel> channelList, DataNode parentNode) {
        Log.i(TAG, "添加数据.显示数据量:before" + mDataNodeList.size() );
        List<Channel> channels=channelList;
        if(channelList==null){
            channels=new ArrayList<Channel>();
        }
        setChannelPlaying(playingChannel,channels);
        int position = getNodePos(mDataNodeList,parentNode);
        if(position!=-1){
            DataNode parent = mDataNodeList.get(position);
            if (mDataNodeList.get(position).isLeaf) {
                Log.i(TAG, "添加数据错误,你点击了叶子节点");
                return;
            }
            parent.isExpand=true;
            // Storing the count, even 0, replaces the -1 that makes a click call the loading
            // listener, so later expands reuse the cached rows.
            parent.size=channels.size();
            List<DataNode> tree = parseChannel(channels,parent);
            dataAll.addAll(tree);
            List<DataNode> parentList=addNodeInfo(parent.mNode.getIndex());
            // Child organizations go first, so the parent's subtree shows organizations above
            // channels.
            tree.addAll(0,parentList);
            // 从父结点下面添加
            mDataNodeList.addAll(position + 1,tree);
            Log.i(TAG, "添加数据,数量" + tree.size());
            Log.i(TAG, "添加数据,总数量" + mDataNodeList.size());
        }else{
            // Parent not visible: the channels are only cached in dataAll and appear when the
            // parent is next expanded.
            int index=getNodePos(dataAll,parentNode);
            if(index==-1){
                return;
            }
            DataNode parent = dataAll.get(index);
            if (dataAll.get(index).isLeaf) {
                Log.i(TAG, "添加数据错误,你点击了叶子节点");
                return;
            }
            parent.size=channels.size();
            List<DataNode> tree = parseChannel(channels,parent);
            dataAll.addAll(tree);
        }
        notifyDataSetChanged();
    }

    /**
     * Matches on mNode.getIndex() and returns the first hit, or -1 if none.
     */
    private int getNodePos(List<DataNode> list,DataNode dataNode){
        int index=-1;
        int parentIndex = dataNode.mNode.getIndex();
        for(int i=0;i<list.size();i++){
            if(list.get(i).mNode.getIndex() == parentIndex){
                index=i;
                break;
            }
        }
        return index;
    }

    /**
     * Records the collapsed organization's name in ChannelTreeActivity.isSelectedNode before
     * removing its descendants.
     */
    public void collpose(int pos) {
        if (!mDataNodeList.get(pos).isLeaf) {
            mDataNodeList.get(pos).isExpand = false;
            ChannelTreeActivity.isSelectedNode  = mDataNodeList.get(pos).mNode.getName();
            Log.e("移除 子节点collpose",mDataNodeList.get(pos).mNode.getName()+"---");
            removeChildNode(pos);
            notifyDataSetChanged();
        }
    }
    /**
     * Expands from cached rows only; it never triggers loading.
     */
    public void arrow_gray_right(int pos) {
        if (!mDataNodeList.get(pos).isLeaf) {
            mDataNodeList.get(pos).isExpand = true;
            List<DataNode> tree = getChildNode(pos);
            // 从父结点下面添加
            mDataNodeList.addAll(pos + 1, tree);
            notifyDataSetChanged();
        }
    }
    class TreeHolder extends RecyclerView.ViewHolder  {
        LinearLayout parentLayout;
        TextView tvSpace;
        TextView tvName;
        TextView tvOnline;
        ImageView ivDirect;
        ImageView ivOrg;
        ImageView ivSelect;
     //   1  支持多播的设备
//2   球机常量
//3  枪机无线设备
        public TreeHolder(View itemView) {
            super(itemView);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.parentlayout);
            tvSpace = (TextView) itemView.findViewById(R.id.space);
            tvName = (TextView) itemView.findViewById(R.id.name);
            tvOnline=(TextView) itemView.findViewById(R.id.tv_online);
            ivDirect = (ImageView) itemView.findViewById(R.id.icon_direct);//子节点缩略图
            ivOrg = (ImageView) itemView.findViewById(R.id.icon_org);//父节点缩略图
            ivSelect=(ImageView) itemView.findViewById(R.id.icon_select);//非父,选择按钮
        }
    }


    @Override
    public TreeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View view = mLayoutInflater.inflate(R.layout.item_tree, parent, false);
        return new TreeHolder(view);
    }

    @Override
    public void onBindViewHolder(final TreeHolder viewHolder, int pos) {

        final DataNode dataNode = mDataNodeList.get(pos);
        // Indents five spaces per level.
        StringBuffer sb = getLevelSpace(dataNode.level);
        viewHolder.tvSpace.setText(sb);

            if (dataNode.isLeaf) {
                //叶子节点
                viewHolder.tvName.setText(dataNode.mChannel.getName());
                viewHolder.ivOrg.setVisibility(View.GONE);
                viewHolder.tvOnline.setVisibility(View.GONE);
                setChannelShow(viewHolder,dataNode.mChannel);
                viewHolder.ivSelect.setVisibility(View.VISIBLE);
                Log.i(TAG,"POSITION_ModeType="+dataNode.mChannel.getModelType());
                if(dataNode.isSelect){
                    viewHolder.ivSelect.setImageResource(R.mipmap.checkbox_selected);
                }else{
                    viewHolder.ivSelect.setImageResource(R.mipmap.uncheckbox_selected);
                }
            } else {
                //非叶子节点

                    if (dataNode.onLine==0) {

                        status(dataNode,dataNode.mNode,viewHolder,pos);

                    }else{
                        viewHolder.tvOnline.setText("(" + dataNode.onLine + "/" + dataNode.totalCount + ")");
                    }

                viewHolder.ivOrg.setVisibility(View.VISIBLE);
                viewHolder.tvOnline.setVisibility(View.VISIBLE);
                viewHolder.ivSelect.setVisibility(View.GONE);

                viewHolder.tvName.setText(dataNode.mNode.getName());
                if (dataNode.isExpand) {
                    viewHolder.ivDirect.setImageResource(R.mipmap.arrow_gray_down);
                } else {
                    viewHolder.ivDirect.setImageResource(R.mipmap.arrow_gray_right);
                }
                viewHolder.ivSelect.setVisibility(View.GONE);
            }

        // The listener captures this position, so it stays right only because each change to the
        // list calls notifyDataSetChanged.
        viewHolder.parentLayout.setOnClickListener(new OnItemClickListener(pos,viewHolder));


    }

    /**
     * Handles a click on one row: leaves are selected or chosen, organizations are expanded or
     * collapsed.
     */
    class OnItemClickListener implements View.OnClickListener {
        int pos;
        DataNode dataNode;
        TreeHolder treeHolder;
        public OnItemClickListener(int id,TreeHolder treeHolder) {
            this.pos=id;
            this.dataNode=mDataNodeList.get(id);
            this.treeHolder=treeHolder;
        }

        @Override
        public void onClick(View v) {
            if(dataNode.isLeaf){
                // -10 is the flag setChannelPlaying puts on channels already playing.
                if(dataNode.mChannel.getOnlineFlag()==-10){
                    Toast.makeText(mContext, "当前通道正在播放", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A channel is allowed when online (flag 1), or when isReal and isFront are both
                // false.
                if (!(dataNode.mChannel.getOnlineFlag()==1 || (!isReal&&!isFront))) {
                    Toast.makeText(mContext, "当前通道已经离线", Toast.LENGTH_SHORT).show();
                    return;
                }
                //单通道
                if(videoId>=0){
                    if(onSingleChooseListener!=null){
                        v.setTag(dataNode.mChannel);
                        onSingleChooseListener.onClick(v);
                    }
                    return;
                }

                dataNode.isSelect=!dataNode.isSelect;
                //多通道
                List<DataNode> selectlist=selectChannel;
                if(dataNode.isSelect){
                    // Selected plus playing may not pass 9. For example, with 3 playing and 6
                    // selected, 6 >= 9-3 rejects a 7th selection and the toggle is undone.
                    if(selectlist.size()>=9-playingChannel.size()){
                        dataNode.isSelect=false;
                        Toast.makeText(TreeAdapter.this.mContext, "最多播放9个通道", Toast.LENGTH_SHORT).show();
                       return;
                    }
                    selectChannel.add(dataNode);
                    Log.e("selectChannel",dataNode.mChannel.getPuid());
                    treeHolder.ivSelect.setImageResource(R.mipmap.checkbox_selected);

                }else{
                    selectlist.remove(dataNode);
                    treeHolder.ivSelect.setImageResource(R.mipmap.uncheckbox_selected);
                }
            }else {
                dataNode.isExpand=!dataNode.isExpand;
                if(dataNode.isExpand){
                     // size -1 means this organization's channels are not loaded. The listener
                     // gets the DataNode through the tag and is expected to deliver it to addData,
                     // which inserts the rows.
                     if(dataNode.size==-1){
                         v.setTag(dataNode);
                        if(onLoadingLisenter!=null) {
                            onLoadingLisenter.onClick(v);
                        }
                    }else{
                         treeHolder.ivDirect.setImageResource(R.mipmap.arrow_gray_down);
                         arrow_gray_right(pos);
                     }
                    ChannelTreeActivity.isExpand=true;
                }else{
                    treeHolder.ivDirect.setImageResource(R.mipmap.arrow_gray_right);
                    collpose(pos);
                    ChannelTreeActivity.isExpand=false;
                }
            }
        }
    }

    public void setViewId(int id){
        this.videoId=id;
    }
    public void setRealPlay(boolean b){
        this.isReal=b;
    }
    /**
     * Any nonzero value counts as true.
     */
    public void setFront(int front){
        this.isFront=front==0?false:true;
    }

    public void setOnSingleChooseListener(View.OnClickListener onSingleChooseListener) {
        this.onSingleChooseListener = onSingleChooseListener;
    }

    /**
     * Builds a new list on each call, in selection order.
     */
    public List<Channel> getSelectChannel() {
        List<Channel> selectList=new ArrayList<Channel>();
        for (DataNode node:selectChannel){
            selectList.add(node.mChannel);
        }
        return selectList;
    }

    @Override
    public int getItemCount() {
        return mDataNodeList.size();
    }

    private StringBuffer getLevelSpace(int level) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < level; i++) {
            sb.append("     ");
        }
        return sb;
    }
    public void setOnLoadingLisenter(View.OnClickListener onLoadingLisenter) {
        this.onLoadingLisenter = onLoadingLisenter;
    }

    /**
     * Picks the icon by model type (1, 2 or 3, as noted in TreeHolder): flag 1 gives the online
     * icon, -10 the plain playing icon, and anything else the offline one. Unknown types always
     * get the offline dome icon.
     */
    private void setChannelShow(TreeHolder viewHolder,Channel channel){
        switch (channel.getModelType()){
            case 1:
                //多播通道
                if(channel.getOnlineFlag()==1) {
                    viewHolder.ivDirect.setImageResource(R.mipmap.camera_gloabal_online);
                }else if(channel.getOnlineFlag()==-10){
                    viewHolder.ivDirect.setImageResource(R.mipmap.camera_gloabal);
                }else{
                    viewHolder.ivDirect.setImageResource(R.mipmap.camera_gloabal_offline);
                }
                break;

            case 2:
                //球机
                if(channel.getOnlineFlag()==1){
                    viewHolder.ivDirect.setImageResource(R.mipmap.camera_ball_online);
                }
                else if(channel.getOnlineFlag()==-10){
                    viewHolder.ivDirect.setImageResource(R.mipmap.camera_ball);
                }
                else{
                    viewHolder.ivDirect.setImageResource(R.mipmap.camera_ball_offline);
                }

                break;
            case 3:
                if(channel.getOnlineFlag()==1){
                    viewHolder.ivDirect.setImageResource(R.mipmap.camera_qiang_online);
                }else{
                    if(channel.getOnlineFlag()==-10){
                        viewHolder.ivDirect.setImageResource(R.mipmap.camera_qiang);
                    }else{
                        viewHolder.ivDirect.setImageResource(R.mipmap.camera_qiang_offline);
                    }

                }

                break;
            default:
                viewHolder.ivDirect.setImageResource(R.mipmap.camera_ball_offline);
        }
    }


    /**
     * Matches on both puid and index and changes the Channel objects in totalChannel in place. The
     * inner loop stops at the first match.
     */
    private void setChannelPlaying(List<Channel> playingChannel,List<Channel> totalChannel){
        for(Channel channel:totalChannel){
            for(Channel mChannel:playingChannel){
                if(channel.getPuid().equals(mChannel.getPuid())&&channel.getIndex()==mChannel.getIndex()){
                    channel.setOnlineFlag(-10);
                    break;
                }
            }
        }
    }

    /**
     * Stores the caller's list itself. Channels already loaded are not re-flagged; only later
     * addData calls and the selection cap see the new list.
     */
    public void setPlayingChannel(List<Channel> playingChannel) {
        this.playingChannel = playingChannel;
    }

    /**
     * One result buffer is passed to every count query. The Handler binds to the looper of the
     * thread that creates the adapter, so results are applied there.
     */
    int[] mStatus = new int[2];
    Handler handler = new Handler();

    // 得在线设备
    public void status(final DataNode dataNode, Node node,final TreeHolder viewHolder,int position) {


        SearchCondition searchCondition = new SearchCondition();
        searchCondition.setnOrgIndex(node.getIndex());//设置组织结构
        searchCondition.setSzModelType("Not_Alarm");
        searchCondition.setSzSearchName(node.getName());
        String[] nModelTypeName = {"DEC", "WDEC", "FA", "SMART"};
        searchCondition.setnModelTypeCount(4);
        searchCondition.setModelTypeName(nModelTypeName);

        QueryController.queryChannelNumByOrgIndex(searchCondition, mStatus, new QueryChannelNumByOrgIndexListener() {
            @Override
            public int[] onlineAndTotalCount(int responseCode, final int[] status) {
                if (responseCode == SDKError.OK.code()) {
                    handler.post(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            dataNode.onLine=status[0];
                            dataNode.totalCount=status[1];
                            int current = viewHolder.getAdapterPosition();
                            if (current != RecyclerView.NO_POSITION && current < mDataNodeList.size()
                                    && mDataNodeList.get(current) == dataNode) {
                                viewHolder.tvOnline.setText("(" + dataNode.onLine + "/" + dataNode.totalCount + ")");
                            }
                        }
                    });
                }
                return status;
            }
        });
    }

}
