/*
 * Supplies ViewPager pages, one per ChannelInfo in the list given at construction, each showing
 * the channel name, PUID and PU name. Pages are inflated and added to the container on demand and
 * removed again in destroyItem. The page View itself serves as the key object, which
 * isViewFromObject matches by identity. Taps are forwarded to an optional CameraActionListener,
 * with the channel's PUID or, for the info controls, with no argument. Because getItemPosition
 * returns POSITION_NONE, notifyDataSetChanged rebuilds every page, so changes to the list show up.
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

public class CameraPagerAdapter extends PagerAdapter {
    /**
     * Stored as the same reference the caller passed; null is allowed and yields zero pages.
     */
    private List<ChannelInfo> channels;

    public CameraPagerAdapter(List<ChannelInfo> channels) {
        this.channels = channels;
    }

    /**
     * May stay null; every click handler checks it before calling.
     */
    private CameraActionListener listener;
    public void setActionListener(CameraActionListener listener){
        this.listener = listener;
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
    public int getItemPosition(Object object) {
        return POSITION_NONE;//需要刷新数据
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with a null parent, so layout_* attributes on the root are not applied; the
        // page is attached by addView below.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_tieta_camera_list, null);
        CameraViewHolder holder = new CameraViewHolder(view);
        holder.nameText.setText(channels.get(position).getSzChnName());
        holder.codeText.setText(channels.get(position).getSzPUID());
        holder.locText.setText(channels.get(position).getSzPUName());
        // Tapping the page reports onViewClick. The view text and the first arrow both report
        // onLocateClick, and the list text and the second arrow both report onInfoClick.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onViewClick(channels.get(position).getSzPUID());
                }
            }
        });
        holder.viewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onLocateClick(channels.get(position).getSzPUID());
                }
            }
        });
        holder.arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onLocateClick(channels.get(position).getSzPUID());
                }
            }
        });
        holder.listText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onInfoClick();
                }
            }
        });
        holder.arrowIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onInfoClick();
                }
            }
        });
        // ViewPager expects instantiateItem to add the page to the container itself; destroyItem's
        // removeView undoes this.
        container.addView(view);
        return view;
    }

    /**
     * Caches the child lookups for one page while its listeners are wired; one holder is built per
     * inflated page.
     */
    static class CameraViewHolder{
        private View itemView;
        private TextView nameText;
        private TextView viewText;
        private ImageView arrowIcon;
        private TextView codeText;
        private TextView locText;
        private TextView listText;
        private ImageView arrowIcon2;


        public CameraViewHolder(View view) {
            itemView = view.findViewById(R.id.item);
            nameText = view.findViewById(R.id.tv_name);
            viewText = view.findViewById(R.id.tv_view);
            arrowIcon = view.findViewById(R.id.iv_arrow);
            codeText = view.findViewById(R.id.tv_code);
            locText = view.findViewById(R.id.tv_loc);
            listText = view.findViewById(R.id.tv_list);
            arrowIcon2 = view.findViewById(R.id.iv_arrow2);
        }
    }


    /**
     * channelId receives the channel's PUID, not its name.
     */
    public interface CameraActionListener{
        void onViewClick(String channelId);
        void onLocateClick(String channelId);
        void onInfoClick();
    }
}
