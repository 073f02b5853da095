/*
 * Pages through channel search results in a ViewPager, one page per ChannelInfo, showing the PU
 * name as the address and the channel name as the title. Each page's left and right arrows report
 * its position to a PoiClickListener. Its view control hands the whole ChannelInfo to a
 * ChannelSelectListener. getItemPosition is not overridden, so notifyDataSetChanged keeps pages
 * that already exist rather than rebuilding them.
 */
package pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.garroto.vmssdk.Model.ChannelInfo;
import com.garralin.cloudquery_gansu.R;

import java.util.List;

public class ChannelResultPagerAdapter extends PagerAdapter {
    /**
     * Stored as given; null yields zero pages.
     */
    private List<ChannelInfo> channels;
    private ChannelSelectListener channelListener;
    public void setChannelListener(ChannelSelectListener listener){
        this.channelListener = listener;
    }
    private PoiClickListener poiListener;
    public void setPoiListener(PoiClickListener poiListener){
        this.poiListener = poiListener;
    }


    public ChannelResultPagerAdapter(List<ChannelInfo> channels) {
        this.channels = channels;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_channel_result_vp, null);
        TextView address = (TextView) view.findViewById(R.id.historyItem_result_Addr);
        TextView title = (TextView) view.findViewById(R.id.historyItem_result_Title);
        TextView tvView = (TextView) view.findViewById(R.id.tv_view);
        ImageView ivLeft = (ImageView) view.findViewById(R.id.poi_left);
        ImageView ivRight = (ImageView) view.findViewById(R.id.poi_right);
        // The first page hides its left arrow and the last hides its right one. With a single
        // result both are hidden, since position 0 is also size()-1.
        if(position == 0){
            ivLeft.setVisibility(View.GONE);
        }
        if(position == channels.size()-1){
            ivRight.setVisibility(View.GONE);
        }
        address.setText(channels.get(position).getSzPUName());
        title.setText(channels.get(position).getSzChnName());
        tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(channelListener != null){
                    // Passes the ChannelInfo object itself, looked up when the tap happens.
                    channelListener.onChannelSelected(channels.get(position));
                }
            }
        });
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(poiListener != null){
                    // Reports the current page's position; the listener decides which page to move
                    // to.
                    poiListener.onLeftClick(position);
                }
            }
        });
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(poiListener != null){
                    poiListener.onRightClick(position);
                }
            }
        });
        container.addView(view);
        return view;
    }

    public interface PoiClickListener{
        void onLeftClick(int position);
        void onRightClick(int position);
    }

    public interface ChannelSelectListener{
        void onChannelSelected(ChannelInfo channelInfo);
    }
}
