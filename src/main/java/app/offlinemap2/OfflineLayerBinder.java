/*
 * Binds each ConfigLayer row of a recycler list: a row number, the name, year and publisher, and a
 * download-state indicator chosen from the layer's integer download state. Taps are not acted on
 * here. Each tap goes to the one registered LayerActionListener, and a tap on the state area is
 * reported apart from a tap on the whole row. Each click reads the listener field when it fires,
 * so the listener can be set at any time; with no listener, clicks do nothing.
 */
package app.offlinemap2;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.BaseRecyclerAdapter;
import app.recycler.RecyclerViewHolder;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.entity.ConfigLayer;

public class OfflineLayerBinder extends BaseRecyclerAdapter<ConfigLayer> {

    private LayerActionListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.item_offline_layer;
    }

    @Override
    public void bindData(final ConfigLayer item, RecyclerViewHolder holder, final int position) {
        TextView numView = (TextView) holder.getView(R.id.tv_item_layer_num);
        TextView nameView = (TextView) holder.getView(R.id.tv_item_layer_name);
        TextView timeView = (TextView) holder.getView(R.id.tv_item_layer_date);
        TextView publisherView = (TextView) holder.getView(R.id.tv_item_layer_publisher);

        View stateLayout = holder.getView(R.id.ly_state);
        ImageView stateImg = (ImageView) holder.getView(R.id.iv_state);
        TextView stateView = (TextView) holder.getView(R.id.tv_state);

        // Rows are numbered from 1, so position 0 shows "1".
        numView.setText(String.valueOf(position + 1));
        nameView.setText(item.getName());
        timeView.setText(item.getYear());
        publisherView.setText(item.getPublisher_rname());

        // Only state 0 shows the icon alone; states 1 to 4 show the text label and hide the icon.
        // A value outside 0 to 4 matches no case, so a recycled view keeps the label, color and
        // visibility an earlier row left on it.
        int state = item.getDownloadState();
        switch (state) {
            case 0:
                stateView.setText("下载");
                stateView.setTextColor(Color.parseColor("#2f86fa"));
                stateImg.setImageResource(R.drawable.icon_offlinemap_download);
                stateView.setVisibility(View.GONE);
                stateImg.setVisibility(View.VISIBLE);
                break;
            case 1:
                stateView.setText("下载中");
                stateView.setTextColor(Color.parseColor("#2f86fa"));
                stateImg.setImageResource(R.drawable.icon_offlinemap_downloading);
                stateView.setVisibility(View.VISIBLE);
                stateImg.setVisibility(View.GONE);
                break;
            // This case sets no image resource; the icon is hidden, so its old drawable is not
            // seen.
            case 2:
                stateView.setText("等待");
                stateView.setTextColor(Color.parseColor("#e60012"));
                stateView.setVisibility(View.VISIBLE);
                stateImg.setVisibility(View.GONE);
                break;
            case 3:
                stateView.setText("暂停");
                stateView.setTextColor(Color.parseColor("#e60012"));
                stateImg.setImageResource(R.drawable.icon_offlinemap_download);
                stateView.setVisibility(View.VISIBLE);
                stateImg.setVisibility(View.GONE);
                break;
            case 4:
                stateView.setText("已下载");
                stateView.setTextColor(Color.parseColor("#666666"));
                stateImg.setImageResource(R.drawable.icon_offlinemap_downloaded);
                stateView.setVisibility(View.VISIBLE);
                stateImg.setVisibility(View.GONE);
                break;
        }

        // The handler captures this bind's item and position; each rebind replaces it, so a click
        // reports the row as last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });

        // The state area reports through onStateClick, not onItemClick, so the owner can treat it
        // apart from the rest of the row.
        stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStateClick(item, position);
                }
            }
        });
    }

    public void setOnLayerActionListener(LayerActionListener listener) {
        this.listener = listener;
    }

    public interface LayerActionListener {
        void onItemClick(ConfigLayer configLayer, int position);

        void onStateClick(ConfigLayer configLayer, int position);
    }
}
