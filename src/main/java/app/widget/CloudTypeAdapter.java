/*
 * Shows cloud analysis entries in a RecyclerView, each row holding a tick icon that reflects the
 * entry's isSel flag and its display name. onCreateViewHolder inflates the row and the holder
 * caches its two views. onBindViewHolder fills them and wires a click that passes the bound
 * position to the optional listener. The adapter only draws the selection; changing isSel and
 * refreshing the list is left to whoever handles the click.
 */
package app.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudTypeAdapter extends RecyclerView.Adapter<CloudTypeAdapter.TypeViewHolder> {

    public interface OnItemClickListener2{
        public void onItemClick(int index);
    }
    private List<CloudAnalyseEntity> items = new ArrayList<>();
    private OnItemClickListener2 listener;

    public CloudTypeAdapter(List<CloudAnalyseEntity> posts){
        // Stores the caller's list itself, so flags changed on its entries show at the next
        // rebind.
        this.items = posts;
    }
    @Override
    public void onBindViewHolder(TypeViewHolder holder,final int position) {
        // Both icon branches are needed because a reused holder still shows the icon of the entry
        // it displayed before.
        if(items.get(position).isSel){
            holder.checkIcon.setImageResource(R.drawable.icon_check_round_tick_blue);
        }else{
            holder.checkIcon.setImageResource(R.drawable.icon_check_round_tick_gray);
        }
        holder.nameText.setText(items.get(position).showAnalyseName);
        // A new click handler replaces the previous one on every bind, so the reported position is
        // the one from this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null!=listener){
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_typesel,parent,false);
        TypeViewHolder viewHolder = new TypeViewHolder(view);
        return viewHolder;
    }

    public void setOnItemClickListener(OnItemClickListener2 listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return null==items?0:items.size();
    }

    class TypeViewHolder extends RecyclerView.ViewHolder{
        private ImageView checkIcon;
        private TextView nameText;
        public TypeViewHolder(View view){
            super(view);
            checkIcon = (ImageView)view.findViewById(R.id.item_cloud_typesel_check);
            nameText = (TextView)view.findViewById(R.id.item_cloud_typesel_text);
        }
    }
}
