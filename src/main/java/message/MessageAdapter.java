/*
 * Feeds a ListView with rows built from the item_message layout, one per PubDef.GwMessage in the
 * list it holds. getView inflates a row only when no recycled view is given, keeping the row's
 * child views in a ViewHolder stored as the view's tag. It then binds the title, time, content,
 * new badge and type icon for the position. setMessages swaps in a whole new list and calls
 * notifyDataSetChanged so the list view asks getView again.
 */
package message;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private List<PubDef.GwMessage> messages = new ArrayList<>();
    /**
     * Date reads the value from StringUtil.getLong as milliseconds since the epoch, and this
     * pattern formats it in the device time zone. For example, a value of 0 shows the epoch start.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Keeps the caller's list reference, not a copy, so changes made through that list show after
     * notifyDataSetChanged.
     */
    public MessageAdapter(List<PubDef.GwMessage> messages) {
        this.messages = messages;
    }

    public void setMessages(List<PubDef.GwMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow a message when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // 1. 加载布局文件，指定 parent 和 attachToRoot = false
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message, parent, false);
            // 2. 创建 ViewHolder 并缓存控件引用
            holder = new ViewHolder(convertView);
            // The tag lets the else branch below skip findViewById on recycled rows.
            convertView.setTag(holder);
        } else {
            // 3. 复用已有 ViewHolder
            holder = (ViewHolder) convertView.getTag();
        }

        // 4. 绑定数据（更新文本、图标等）
        holder.titleView.setText(messages.get(position).title);
        long time = StringUtil.getLong(messages.get(position).time);
        holder.timeView.setText(dateFormat.format(new Date(time)));
        if(TextUtils.isEmpty(messages.get(position).content)){
            holder.contentView.setText("");
        }else {
            holder.contentView.setText(messages.get(position).content);
        }
        if (messages.get(position).isNew) {
            holder.newIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the badge's space, so rows line up whether or not the
            // message is new.
            holder.newIcon.setVisibility(View.INVISIBLE);
        }
        // Only type 4 and type 1 set an icon; other types leave the ImageView as it was.
        switch (messages.get(position).type){
            case 4:
                holder.typeIcon.setImageResource(R.drawable.icon_message_single);
                break;
            case 1:
                holder.typeIcon.setImageResource(R.drawable.icon_message_mass);
                break;
            default:
                break;
        }
        // 5. 返回复用或新建的 View
        return convertView;
    }

    // 复用 ViewHolder，缓存控件引用
    class ViewHolder {
        private ImageView typeIcon;
        private ImageView newIcon;
        private TextView titleView;
        private TextView contentView;
        private TextView timeView;
        private View divider;

        public ViewHolder(View view) {
            typeIcon = (ImageView) view.findViewById(R.id.item_message_iv_type);
            newIcon = (ImageView) view.findViewById(R.id.item_message_iv_isnew);
            titleView = (TextView) view.findViewById(R.id.item_message_tv_title);
            contentView = (TextView) view.findViewById(R.id.item_message_tv_content);
            timeView = (TextView) view.findViewById(R.id.item_message_tv_time);
            divider = (View) view.findViewById(R.id.item_message_divider);
        }
    }

}
