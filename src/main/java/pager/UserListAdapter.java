/*
 * Shows a list of user accounts in a RecyclerView, one inflated row per account with its name,
 * phone, region and online or offline text. Both the whole row and its operation view report a
 * click as the holder's current adapter position to the listener set on the adapter, which may be
 * set or changed after binding.
 */
package pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;

import java.util.List;

/**
 * Binds user accounts to rows (name, phone, region, online state); a row click is reported by
 * adapter position.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {
    private final List<PubDef.UserAccount> users;
    private OnUserClickListener listener;

    public UserListAdapter(List<PubDef.UserAccount> users) {
        this.users = users;
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.listener = listener;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_yjg_layout, viewGroup, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, int i) {
        PubDef.UserAccount user = users.get(i);
        holder.nameText.setText(user.name);
        // A null phone or region shows the label followed by nothing.
        holder.property1Text.setText("电话：" + (user.phone == null ? "" : user.phone));
        holder.property2Text.setText("区域：" + (user.regionName == null ? "" : user.regionName));
        holder.operText.setText(user.isOnline ? "在线" : "离线");
        // The listener field is read when the click happens, so a listener set after binding still
        // gets the click, and a null one ignores it.
        View.OnClickListener click = v -> {
            if (listener != null) {
                // getAdapterPosition gives the row's current position, which can differ from i
                // after items move, and is RecyclerView.NO_POSITION (-1) while the row is being
                // removed.
                listener.onItemClick(holder.getAdapterPosition());
            }
        };
        holder.itemView.setOnClickListener(click);
        holder.operView.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows rather than failing.
        return users == null ? 0 : users.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView property1Text;
        TextView property2Text;
        View operView;
        TextView operText;

        UserViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_yjg_name_tv);
            property1Text = itemView.findViewById(R.id.item_yjg_property1_tv);
            property2Text = itemView.findViewById(R.id.item_yjg_property2_tv);
            operView = itemView.findViewById(R.id.item_yjg_oper);
            operText = itemView.findViewById(R.id.item_yjg_oper_tv);
        }
    }

    public interface OnUserClickListener {
        void onItemClick(int position);
    }
}
