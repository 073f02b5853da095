/*
 * Binds PubDef.GwMessage items to RecyclerView rows inflated from the same item_message layout and
 * forwards row clicks to an ItemClickListener. onCreateViewHolder inflates a row and wraps it, and
 * onBindViewHolder fills the title, formatted time, content and new badge for a position.
 * getItemCount reports a null list as empty.
 */
package message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {
    private List<PubDef.GwMessage> messages;
    private ItemClickListener listener;
    /**
     * Row times use this pattern after Date reads the parsed value as epoch milliseconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public MessageListAdapter(List<PubDef.GwMessage> messages) {
        this.messages = messages;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, final int position) {
        holder.titleView.setText(messages.get(position).title);
        long time = StringUtil.getLong(messages.get(position).time);
        holder.timeView.setText(dateFormat.format(new Date(time)));
        // The content goes straight to the TextView, without the empty check MessageAdapter
        // applies.
        holder.contentView.setText(messages.get(position).content);
        if(messages.get(position).isNew){
            holder.newIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newIcon.setVisibility(View.INVISIBLE);
        }
        // Every bind sets a new click listener, which reports the position this bind received. It
        // reads listener only at click time, so setOnItemClickListener also takes effect for rows
        // bound earlier.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(view);
    }

    public void setOnItemClickListener(ItemClickListener l){
        this.listener = l;
    }

    @Override
    public int getItemCount(){
        // A null list counts as zero items instead of throwing.
        return messages==null ? 0 : messages.size();
    }

    public interface ItemClickListener{
        void onItemClick(int index);
    }

    class MessageViewHolder extends RecyclerView.ViewHolder{
        private ImageView typeIcon;
        private ImageView newIcon;
        private TextView titleView;
        private TextView contentView;
        private TextView timeView;
        private View divider;


        public MessageViewHolder(View itemView) {
            super(itemView);
            //获取控件句柄
            typeIcon = (ImageView) itemView.findViewById(R.id.item_message_iv_type);
            newIcon = (ImageView) itemView.findViewById(R.id.item_message_iv_isnew);
            titleView = (TextView) itemView.findViewById(R.id.item_message_tv_title);
            contentView = (TextView) itemView.findViewById(R.id.item_message_tv_content);
            timeView = (TextView) itemView.findViewById(R.id.item_message_tv_time);
            divider = (View) itemView.findViewById(R.id.item_message_divider);
        }
    }

}
