/*
 * Binds a list of ChannelInfo to RecyclerView rows: the name, a labelled PUID line and a labelled
 * PU name line, with the action label fixed in each holder. Taps on the row content and on the
 * action area go to an optional ChannelItemListener as adapter positions. Each position is read
 * from the holder when the tap happens, not captured at bind time.
 */
package pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garroto.vmssdk.Model.ChannelInfo;
import com.garralin.cloudquery_gansu.R;

import java.util.List;

public class ChannelRecyclerAdapter extends RecyclerView.Adapter<ChannelRecyclerAdapter.ChannelViewHolder> {
    private List<ChannelInfo> channels;

    public ChannelRecyclerAdapter(List<ChannelInfo> channelInfos) {
        this.channels = channelInfos;
    }

    @Override
    public void onBindViewHolder(final ChannelViewHolder holder, int i) {
        ChannelInfo info = channels.get(i);
        holder.nameText.setText(info.getSzChnName());
        // A fixed text label is prefixed to each raw value.
        holder.property1Text.setText("设备编码：" + info.getSzPUID());
        holder.property2Text.setText("位置：" + info.getSzPUName());
        holder.operView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onLocateClick(holder.getAdapterPosition());
                }
            }
        });
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent with attachToRoot false, so the XML layout params apply
        // while RecyclerView does the attaching.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_yjg_layout, viewGroup, false);
        return new ChannelViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return channels == null ? 0 : channels.size();
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {
        View contentView;
        TextView nameText;
        TextView property1Text;
        TextView property2Text;
        View operView ;
        TextView operText;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.item_yjg_content);
            nameText = itemView.findViewById(R.id.item_yjg_name_tv);
            property1Text = itemView.findViewById(R.id.item_yjg_property1_tv);
            property2Text = itemView.findViewById(R.id.item_yjg_property2_tv);
            operView = itemView.findViewById(R.id.item_yjg_oper);
            operText = itemView.findViewById(R.id.item_yjg_oper_tv);
            // The action label is the same on every row, so it is set once when the holder is
            // created rather than on each bind.
            operText.setText("查看");
        }
    }

    private ChannelItemListener listener;
    public void setItemListener(ChannelItemListener itemListener){
        this.listener = itemListener;
    }
    /**
     * Both callbacks receive adapter positions, which index into the list given at construction.
     */
    public interface ChannelItemListener{
        void onLocateClick(int position);
        void onItemClick(int position);
    }
}
