/*
 * Shows a list of Channel objects as rows of the item_tree layout, each with a name, an icon for
 * camera type and online state, and a checkbox icon. Selection is kept in a map keyed by list
 * position, not stored on the channels. Clicks on four views of a row go to OnItemClickListener.
 * In single mode it passes the channel to the registered callback. Otherwise it toggles that
 * position in the map and updates the checkbox. getSelectChannels turns the stored positions back
 * into channels.
 */
package com.garroto.vmssdk.tieta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.garroto.vmssdk.Model.Channel;
import com.garroto.vmssdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * 实现树状设备数据的Bind
 * TreeHolder为内部类，对控件进行了定义和查找
 * */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.TreeHolder> {

    private final static String TAG = SearchAdapter.class.getName();
    /**
     * Keys are adapter positions. A key is present only while its row is selected, and its value
     * is always true, so code only checks for null or removes the key.
     */
    private Map<Integer, Boolean> map = new HashMap<>();
    private Context mContext;
    //数据集
    private List<Channel> list;
    /**
     * When true, clicks go to onSingleClickLisenter and the selection map is left unchanged.
     */
    private boolean single = false;
    OnSingleClickLisenter onSingleClickLisenter;

    public interface OnSingleClickLisenter {
        public void onClick(Channel channel);
    }

    public void setOnSingleClickLisenter(OnSingleClickLisenter lisenter) {
        onSingleClickLisenter = lisenter;
    }

    public void setSingleChoose(boolean single) {
        this.single = single;
    }


    //Adapter的构造函数，传入数据源
    public SearchAdapter(List<Channel> list, Context mContext) {
        super();
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Picks one of three icons for model types 1, 2 and 3 by onlineFlag: 1 gives the online icon,
     * -10 the plain icon, and any other value the offline icon. For example, type 3 with flag 0
     * gets camera_qiang_offline. Any other model type always gets camera_ball_offline.
     */
    private void setChannelShow(TreeHolder holder, Channel channel) {
        switch (channel.getModelType()) {
            case 1:
                //全景
                if (channel.getOnlineFlag() == 1) {
                    holder.ivDirect.setImageResource(R.mipmap.camera_gloabal_online);
                } else {
                    if (channel.getOnlineFlag() == -10) {
                        holder.ivDirect.setImageResource(R.mipmap.camera_gloabal);
                    } else {
                        holder.ivDirect.setImageResource(R.mipmap.camera_gloabal_offline);
                    }
                }
                break;
            case 2:
                //球机
                if (channel.getOnlineFlag() == 1) {
                    holder.ivDirect.setImageResource(R.mipmap.camera_ball_online);
                } else {
                    if (channel.getOnlineFlag() == -10) {
                        holder.ivDirect.setImageResource(R.mipmap.camera_ball);
                    } else {
                        holder.ivDirect.setImageResource(R.mipmap.camera_ball_offline);
                    }
                }
                break;
            case 3:
                if (channel.getOnlineFlag() == 1) {
                    holder.ivDirect.setImageResource(R.mipmap.camera_qiang_online);
                } else {
                    if (channel.getOnlineFlag() == -10) {
                        holder.ivDirect.setImageResource(R.mipmap.camera_qiang);
                    } else {
                        holder.ivDirect.setImageResource(R.mipmap.camera_qiang_offline);
                    }
                }
                break;
            default:
                holder.ivDirect.setImageResource(R.mipmap.camera_ball_offline);
        }
    }

    //Adapter会自己调用这个方法来获取数据的数量
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Results follow HashMap iteration order, not list order. Each stored position must still
     * index into list when this runs, or list.get throws.
     */
    public List<Channel> getSelectChannels() {
        List<Channel> lists = new ArrayList<>();
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Integer key = (Integer) entry.getKey();
            Channel channel = list.get(key);
            lists.add(channel);
        }
        return lists;
    }

    /*
     * 本方法是将数据与View条目绑定的主要方法
     * 在该方法内，主要处理了Click事件的绑定，即对一个View对象设置监听器
     * */
    @Override
    public void onBindViewHolder(TreeHolder holder, int pos) {
        Channel channel = list.get(pos);
        holder.tvName.setText(channel.getName());
        holder.ivOrg.setVisibility(View.GONE);
        setChannelShow(holder, channel);
        holder.ivSelect.setVisibility(View.VISIBLE);
        // The checkbox is set from the map on every bind in both branches. Holders are recycled,
        // so a reused holder would otherwise keep the previous row's checkbox image.
        if (map.get(pos) != null) {
            holder.ivSelect.setImageResource(R.mipmap.checkbox_selected);
        } else {
            holder.ivSelect.setImageResource(R.mipmap.uncheckbox_selected);
        }
        //为条目内各控件绑定点击监听
        holder.tvName.setOnClickListener(new SearchAdapter.OnItemClickListener(pos, holder));
        holder.ivDirect.setOnClickListener(new SearchAdapter.OnItemClickListener(pos, holder));
        holder.ivSelect.setOnClickListener(new SearchAdapter.OnItemClickListener(pos, holder));
        holder.tvSpace.setOnClickListener(new SearchAdapter.OnItemClickListener(pos, holder));
    }

    /**
     * 加载条目布局并创建对应的Holder对象
     */
    @Override
    public SearchAdapter.TreeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself. The parent is
        // passed so the layout params come from the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tree, parent, false);
        return new SearchAdapter.TreeHolder(view);
    }


    /**
     * TreeHolder作为一个内部类，负责根据ID查找条目内的各个控件
     */
    class TreeHolder extends RecyclerView.ViewHolder {

        TextView tvSpace;
        //树状数据的名称
        TextView tvName;
        //通道类型及状态图标
        ImageView ivDirect;
        ImageView ivOrg;
        //选中状态图标
        ImageView ivSelect;

        public TreeHolder(View v) {
            super(v);
            //查找各个控件的View对象
            tvSpace = (TextView) v.findViewById(R.id.space);
            tvName = (TextView) v.findViewById(R.id.name);
            ivDirect = (ImageView) v.findViewById(R.id.icon_direct);
            ivOrg = (ImageView) v.findViewById(R.id.icon_org);
            ivSelect = (ImageView) v.findViewById(R.id.icon_select);
        }
    }

    //====================点击事件的监听器=====================//
    //单选模式下回调所点通道，多选模式下切换选中状态
    class OnItemClickListener implements View.OnClickListener {

        /**
         * These fields are fixed at bind time. A listener keeps acting on this position and
         * channel until the row is bound again.
         */
        int pos;//被点击的条目的位置
        SearchAdapter.TreeHolder treeHolder;
        Channel channel;

        //构造方法，传递被点击的位置
        public OnItemClickListener(int pos, SearchAdapter.TreeHolder treeHolder) {
            this.pos = pos;
            // The channel is read from list when the listener is built, not when the click
            // happens.
            channel = list.get(pos);
            this.treeHolder = treeHolder;
        }

        @Override
        public void onClick(View v) {
            // Flag -10 is the same state that shows the plain icon. It stops both single and
            // multi-select with a toast, so such a channel can never enter the map.
            if (channel.getOnlineFlag() == -10) {
                Toast.makeText(mContext, "当前通道正在播放!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (single) {
                onSingleClickLisenter.onClick(channel);
                return;
            }
            // Toggling changes the map and the holder's icon directly, without notifying the
            // adapter. The next bind redraws the checkbox from the map, so the result stays the
            // same.
            if (map.get(pos) == null) {
                map.put(pos, true);
                treeHolder.ivSelect.setImageResource(R.mipmap.checkbox_selected);
            } else {
                map.remove(pos);
                treeHolder.ivSelect.setImageResource(R.mipmap.uncheckbox_selected);
            }
        }
    }
}
