/*
 * Shows one ViewPager page per PubDef.UserAccount, with its name, phone and region name. Pages are
 * inflated and added on demand and removed in destroyItem, and each page View is its own key
 * object. Taps go to an optional UserAccountActionListener as the page's position, or with no
 * argument for the info controls. Because getItemPosition returns POSITION_NONE,
 * notifyDataSetChanged re-creates every page.
 */
package pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;

import java.util.List;

public class UserAccountPagerAdapter extends PagerAdapter {
    /**
     * Held by the reference passed in; null yields zero pages.
     */
    private List<PubDef.UserAccount> accounts;

    public UserAccountPagerAdapter(List<PubDef.UserAccount> accounts) {
        this.accounts = accounts;
    }

    private UserAccountActionListener listener;
    /**
     * May stay null; every handler checks it before calling.
     */
    public void setActionListener(UserAccountActionListener listener){
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return accounts == null ? 0 : accounts.size();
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
        // Inflated with a null parent, so the root's layout_* attributes are dropped; the page is
        // attached by addView below.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_user_account_list, null);
        UserViewHolder holder = new UserViewHolder(view);
        holder.nameText.setText(accounts.get(position).name);
        holder.codeText.setText(accounts.get(position).phone);
        holder.locText.setText(accounts.get(position).regionName);
        // Tapping the page reports onItemClick. The view text and first arrow report onEditClick,
        // and the list text and second arrow report onInfoClick. position is captured when the
        // page is inflated; since pages are rebuilt on every notifyDataSetChanged, the captured
        // value is renewed after each data change.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(position);
                }
            }
        });
        holder.viewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onEditClick(position);
                }
            }
        });
        holder.arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onEditClick(position);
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
        // ViewPager requires the page to be added here; removeView in destroyItem is the
        // counterpart.
        container.addView(view);
        return view;
    }

    /**
     * Holds the child views of one page while its text and listeners are set; one holder is
     * created per inflated page.
     */
    static class UserViewHolder{
        private View itemView;
        private TextView nameText;
        private TextView viewText;
        private ImageView arrowIcon;
        private TextView codeText;
        private TextView locText;
        private TextView listText;
        private ImageView arrowIcon2;


        public UserViewHolder(View view) {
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
     * The int arguments are page positions and index into the accounts list.
     */
    public interface UserAccountActionListener {
        void onItemClick(int position);
        void onEditClick(int position);
        void onInfoClick();
    }
}
