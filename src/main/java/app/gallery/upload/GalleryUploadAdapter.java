/*
 * Feeds an expandable list in which each group is a GroupGallery and each child is one of its
 * Gallery entries, shown as a row for picking what to upload. Child rows show the name, the time
 * and the snap type, and they change their labels and colors with the adapter's source type and
 * each gallery's type. The group row's select icon picks a whole group at a time: it clears every
 * group and gallery flag, then sets the tapped group and all its children, so at most one group is
 * chosen. The selection lives in the model objects (group select and gallery isChoice), and child
 * rows read it back when notifyDataSetChanged redraws. The number chosen is passed to the hosting
 * UploadActivity.
 */
package app.gallery.upload;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.GroupGallery;
import com.garralin.cloudquery_leader.gallery.upload.UploadActivity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class GalleryUploadAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<GroupGallery> groups;
    /**
     * Source code compared with "10007" to choose the compact row style; any other value uses the
     * full style.
     */
    private String sourceType;

    public GalleryUploadAdapter(Context context, String sourceType, List<GroupGallery> groups) {
        this.context = context;
        this.groups = groups;
        this.sourceType = sourceType;
    }

    /**
     * Swaps in a new group list and redraws; a null list makes the adapter report zero groups.
     */
    public void setGroups(List<GroupGallery> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public Gallery getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getGalleries().get(childPosition);
    }

    /**
     * The child position serves as the id. The same holds for groups in getGroupId.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Standard view recycling: a new row is inflated and tagged with its holder, while a
        // reused row gets its holder back from the tag.
        UploadItemHolder itemHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_upload, null);
            itemHolder = new UploadItemHolder(convertView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (UploadItemHolder) convertView.getTag();
        }

        // Rows for source "10007" hide the gallery name and use dark text; other sources show the
        // name and use gray text.
        if ("10007".equals(sourceType)) {
            itemHolder.galleryNameView.setVisibility(View.GONE);
            itemHolder.nameView.setTextColor(Color.parseColor("#222222"));
            itemHolder.timeView.setTextColor(Color.parseColor("#222222"));
        } else {
            itemHolder.galleryNameView.setVisibility(View.VISIBLE);
            itemHolder.nameView.setTextColor(Color.parseColor("#8A8A8A"));
            itemHolder.timeView.setTextColor(Color.parseColor("#8A8A8A"));
        }
        // The upload-permission icons are hidden on every bind. Their enabled state below is still
        // set from the gallery's upload types.
        itemHolder.typeLayout.setVisibility(View.VISIBLE);
        itemHolder.myIcon.setVisibility(View.GONE);
        itemHolder.organIcon.setVisibility(View.GONE);


        List<Integer> isShareList = groups.get(groupPosition).getGalleries().get(childPosition).getUploadTypeList();
        // 是否有自建权限
        if (CollectionUtil.isNotEmpty(isShareList) && isShareList.contains(1)) {
            itemHolder.myIcon.setEnabled(true);
        } else {
            itemHolder.myIcon.setEnabled(false);
        }

        // 是否有分享权限
        if (CollectionUtil.isNotEmpty(isShareList) && isShareList.contains(2)) {
            itemHolder.organIcon.setEnabled(true);
        } else {
            itemHolder.organIcon.setEnabled(false);
        }

        // The blue icon means the gallery is chosen and the gray icon means it is not; exactly one
        // of them is visible.
        if (groups.get(groupPosition).getGalleries().get(childPosition).isChoice) {
            itemHolder.blueIcon.setVisibility(View.VISIBLE);
            itemHolder.grayIcon.setVisibility(View.GONE);
        } else {
            itemHolder.blueIcon.setVisibility(View.GONE);
            itemHolder.grayIcon.setVisibility(View.VISIBLE);
        }

        Gallery gallery = groups.get(groupPosition).getGalleries().get(childPosition);
        // Gallery type 908 rows show the tbbh value under a task-name label and the task type as
        // the name. Other types show the gallery name under a location label, and the name
        // followed by the type.
        if (gallery.getGalleryType() == 908) {
            itemHolder.galleryNameView.setText(gallery.getTbbh());
            itemHolder.locLabel.setText("任务名称：");
        } else {
            itemHolder.galleryNameView.setText(gallery.getGalleryName());
            itemHolder.locLabel.setText("地点：");
        }

        if (gallery.getGalleryType() == 908) {
            itemHolder.nameView.setText(groups.get(groupPosition).getGalleries().get(childPosition).getTaskType());
        } else {
            itemHolder.nameView.setText(groups.get(groupPosition).getGalleries().get(childPosition).getName() + "   类型：" +
                    groups.get(groupPosition).getGalleries().get(childPosition).getType());
        }

        // The time prefers the last photo or video time and otherwise falls back to the last
        // modify time. Each one is parsed as a long stamp and shown as "yyyy-MM-dd HH:mm". A value
        // that fails to parse, or two empty values, leave the time blank.
        if (!TextUtils.isEmpty(gallery.getLastPhotoOrVideoTime())) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                itemHolder.timeView.setText(TimeUtil.stampToDate(Long.parseLong(gallery.getLastPhotoOrVideoTime()), format));
            } catch (Exception e) {
                itemHolder.timeView.setText("");
            }
        } else if (!TextUtils.isEmpty(groups.get(groupPosition).getGalleries().get(childPosition).getLastModifyTime())) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                itemHolder.timeView.setText(TimeUtil.stampToDate(Long.parseLong(groups.get(groupPosition).getGalleries().get(childPosition).getLastModifyTime()), format));
            } catch (Exception e) {
                itemHolder.timeView.setText("");
            }
        } else {
            itemHolder.timeView.setText("");
        }

        // Types longer than 10 characters are cut. For example, a 14-character type shows its
        // first 10 characters followed by "…". An empty type shows "/".
        if (groups.get(groupPosition).getGalleries().get(childPosition).getType().length() > 10) {
            itemHolder.typeView.setText("快拍类型：" + groups.get(groupPosition).getGalleries().get(childPosition).getType().substring(0, 10) + "…");
        } else if (!TextUtils.isEmpty(groups.get(groupPosition).getGalleries().get(childPosition).getType())) {
            itemHolder.typeView.setText("快拍类型：" + groups.get(groupPosition).getGalleries().get(childPosition).getType());
        } else {
            itemHolder.typeView.setText("快拍类型：/");
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group list or a group with null galleries reports zero children.
        if (groups != null && groups.get(groupPosition).getGalleries() != null) {
            return groups.get(groupPosition).getGalleries().size();
        } else {
            return 0;
        }
    }

    @Override
    public GroupGallery getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (groups == null) {
            return 0;
        } else {
            return groups.size();
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.upload_wei_group_layout, null);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        GroupGallery group = groups.get(groupPosition);
        // Group types 909, 908 and 907 each have their own icon.
        if (group.getGALLERY_TYPE() == 909) {
            groupHolder.groupIcon.setImageResource(R.drawable.my_snap_icon_s);
        } else if (group.getGALLERY_TYPE() == 908) {
            groupHolder.groupIcon.setImageResource(R.drawable.daily_task_icon_s);
        } else if (group.getGALLERY_TYPE() == 907) {
            groupHolder.groupIcon.setImageResource(R.drawable.share_snap_or_task_icon_s);
        }

        groupHolder.groupNameView.setText(groups.get(groupPosition).getGroupName());

        // The toggle text and arrow follow the expanded state the list passes in.
        if (isExpanded) {
            groupHolder.toggleText.setText("收起");
            groupHolder.arrowIcon.setImageResource(R.drawable.arror_up);
        } else {
            groupHolder.toggleText.setText("展开");
            groupHolder.arrowIcon.setImageResource(R.drawable.arror_down);
        }
        // The select icon mirrors the group's stored flag, and the click handler toggles it.
        if (groups.get(groupPosition).isSelect()) {
            groupHolder.selectIcon.setSelected(true);
        } else {
            groupHolder.selectIcon.setSelected(false);
        }
        // A new listener is attached on every bind and captures this groupPosition, so a reused
        // group view acts on the group it was last bound to.
        groupHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Gallery> children = groups.get(groupPosition).getGalleries();
                int checkedNums = 0;
                // A group with no galleries cannot be selected; the handler shows a toast naming
                // the group and changes nothing.
                if (children == null || children.size() == 0) {
                    String msg = groups.get(groupPosition).getGroupName() + "无数据！";
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The handler clears every group and gallery first, so choosing one group drops
                // any earlier choice. For example, tapping group B while A is chosen leaves only B
                // and its children marked.
                for (GroupGallery group : groups) {
                    group.setSelect(false);
                    List<Gallery> list = group.getGalleries();
                    if (list != null) {
                        for (Gallery gallery : list) {
                            gallery.isChoice=false;
                        }
                    }
                }
                // The view still holds the group's old state from binding, so a second tap on a
                // chosen group clears it, and the reported count becomes 0.
                v.setSelected(!v.isSelected());
                groups.get(groupPosition).setSelect(v.isSelected());
                for (Gallery gallery : children) {
                    gallery.isChoice = v.isSelected();
                }
                // The count equals the chosen group's child count, or 0 when deselected. The cast
                // needs the adapter's context to be an UploadActivity.
                checkedNums = groups.get(groupPosition).isSelect() ? children.size() : 0;
                ((UploadActivity) context).setUploadNum(checkedNums);
                // A redraw updates every row's blue or gray icon and every group's select icon
                // from the new flags.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions here, so they follow the current order of the group and child lists.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the child row's views so that rebinding a reused row skips repeated view lookups.
     */
    private class UploadItemHolder {
        private LinearLayout typeLayout;
        private TextView galleryNameView;
        private ImageView blueIcon;
        private TextView locLabel;
        private ImageView grayIcon;
        private TextView nameView;
        private TextView timeView;
        private TextView typeView;
        private ImageView myIcon;
        private ImageView organIcon;
        View rootView;

        public UploadItemHolder(View rootView) {
            this.rootView = rootView;
            typeLayout = (LinearLayout) rootView.findViewById(R.id.item_upload_iv_type);
            grayIcon = (ImageView) rootView.findViewById(R.id.item_upload_gray_iv);
            blueIcon = (ImageView) rootView.findViewById(R.id.item_upload_blue_iv);
            galleryNameView = (TextView) rootView.findViewById(R.id.item_upload_gallery_name);
            locLabel = (TextView) rootView.findViewById(R.id.key_loc_tv);
            nameView = (TextView) rootView.findViewById(R.id.item_upload_name);
            timeView = (TextView) rootView.findViewById(R.id.item_upload_time);
            typeView = (TextView) rootView.findViewById(R.id.item_upload_type);
            myIcon = (ImageView) rootView.findViewById(R.id.cloud_my_iv);
            organIcon = (ImageView) rootView.findViewById(R.id.cloud_organ_iv);
        }
    }

    private class GroupHolder {
        View rootView;

        private ImageView groupIcon;
        private ImageView selectIcon;
        private TextView groupNameView;
        private ImageView arrowIcon;
        private TextView toggleText;

        public GroupHolder(View rootView) {
            this.rootView = rootView;
            // Every group row is forced to full width and a fixed height of 40 dp, converted to
            // pixels for this context.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40.0F));
            rootView.setLayoutParams(params);

            groupIcon = (ImageView) rootView.findViewById(R.id.group_iv);
            selectIcon = (ImageView) rootView.findViewById(R.id.select_group_iv);
            groupNameView = (TextView) rootView.findViewById(R.id.item_group_name);
            arrowIcon = (ImageView) rootView.findViewById(R.id.arror_iv);
            toggleText = (TextView) rootView.findViewById(R.id.open_close_tv);
        }
    }
}
