/*
 * Lists backup entries in a ListView. Each row shows the file name, a time taken from the name,
 * and a collapsible panel with delete and recover buttons. Rows reuse their views through a
 * BackupViewHolder kept in the view's tag. The expanded state lives in each entry's isExpand, so a
 * recycled row shows the right panel when it is rebound. Button taps go to the
 * OnBackupActionListener given to setActionListener, and do nothing while none is set.
 */
package app.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;

import java.util.ArrayList;
import java.util.List;

public class BackupListAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor and by setBackups; the list is kept by reference.
     */
    private List<PubDef.BackupEntity> backups = new ArrayList<>();
    private OnBackupActionListener actionListener;

    public BackupListAdapter(List<PubDef.BackupEntity> backups) {
        this.backups = backups;
    }

    public void setActionListener(OnBackupActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Swaps in a new list and redraws the rows. A null list gives a count of 0.
     */
    public void setBackups(List<PubDef.BackupEntity> backups) {
        this.backups = backups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return backups == null ? 0 : backups.size();
    }

    @Override
    public Object getItem(int i) {
        return backups.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        BackupViewHolder viewHolder;
        // A new view gets a holder stored as its tag, and a recycled view reuses that holder, so
        // findViewById runs once per inflated row.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_backup, viewGroup, false);
            viewHolder = new BackupViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (BackupViewHolder) view.getTag();
        }
        String s = backups.get(position).fileName;
        viewHolder.nameView.setText(s);
        // The time comes from the last "_"-separated part of the file name, which must be at least
        // 14 characters. For example, "abc_12345678102030" shows "12345678  10:20:30". Characters
        // past 14 are dropped, and a shorter part shows an empty time. A name
        // without "_" uses the whole name.
        String[] split = s.split("_");
        // split drops trailing empty strings. A name made entirely of underscores gives
        // length 0 and an empty time.
        if (split != null && split.length > 0 && split[split.length - 1].length() >= 14) {
            String s1 = split[split.length - 1];
            // Splits the first 14 characters into groups of 8, 2, 2 and 2, then joins them with
            // two spaces and two colons.
            String str = s1.substring(0, 8) + "  " + s1.substring(8, 10) + ":" + s1.substring(10, 12) + ":" + s1.substring(12, 14);
            viewHolder.timeView.setText(str);
        } else {
            viewHolder.timeView.setText("");
        }
        // Row state comes from isExpand, not from the recycled view, because the holder may last
        // have shown a different entry.
        if (backups.get(position).isExpand) {
            viewHolder.arrowView.setImageResource(R.drawable.v_arrow_up_blue);
            viewHolder.operateView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.arrowView.setImageResource(R.drawable.v_arrow_down);
            viewHolder.operateView.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind so that they capture this position. The toggle
        // flips isExpand and updates this row's views directly, without notifyDataSetChanged.
        viewHolder.topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backups.get(position).isExpand = !backups.get(position).isExpand;
                if (backups.get(position).isExpand) {
                    viewHolder.arrowView.setImageResource(R.drawable.v_arrow_up_blue);
                    viewHolder.operateView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.arrowView.setImageResource(R.drawable.v_arrow_down);
                    viewHolder.operateView.setVisibility(View.GONE);
                }
            }
        });
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the tap is ignored; with one, the entry at the bound position
                // is passed on.
                if (actionListener != null) {
                    actionListener.onDelete(backups.get(position));
                }
            }
        });
        viewHolder.recoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onRecover(backups.get(position));
                }
            }
        });
        return view;
    }

    /**
     * Caches a row's views; it is built once per inflated row and kept in the row's tag.
     */
    class BackupViewHolder {
        View topView;
        TextView nameView;
        TextView timeView;
        ImageView arrowView;
        View operateView;
        TextView deleteButton;
        TextView recoveryButton;

        public BackupViewHolder(View view) {
            topView = view.findViewById(R.id.item_backup_top);
            nameView = (TextView) view.findViewById(R.id.item_backup_name);
            timeView = (TextView) view.findViewById(R.id.item_backup_time);
            arrowView = (ImageView) view.findViewById(R.id.item_backup_ar);
            operateView = view.findViewById(R.id.item_backup_operate);
            deleteButton = (TextView) view.findViewById(R.id.item_backup_del_btn);
            recoveryButton = (TextView) view.findViewById(R.id.item_backup_recovery_btn);
        }
    }

    /**
     * Callback for the two row buttons; each method receives the entry of the tapped row.
     */
    public interface OnBackupActionListener {
        void onRecover(PubDef.BackupEntity backup);
        void onDelete(PubDef.BackupEntity backup);
    }
}
