/*
 * Feeds a ListView with rows of area statistics laid out as a table. setItems supplies the rows
 * together with a statistic type from 1 to 4. For each recycled row, getView shows only the
 * matching one of four column groups and fills its cells from the row's fields. Row 0 is colored
 * as a header and the rest alternate between two grays. A row whose region code passes a
 * six-character check and differs from the code given at construction gets a colored region name
 * that opens ProvinceStatisticsActivity for that region with the same type.
 */
package app.statistics;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.statistics.ProvinceStatisticsActivity;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import com.garralin.cloudquery_leader.statistics.AreaStatistics;

public class StatisticsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty rather than null. setItems may still replace it with null, which getCount turns
     * into zero rows.
     */
    private List<AreaStatistics> items=new ArrayList<>();
    /**
     * Selects the column group: 1 tdxz, 2 jbnt, 3 jsyd, 4 sdl.
     */
    private int statType;
    /**
     * Region code whose own row is never made clickable, even when that code passes the drill-down
     * check.
     */
    private String selectedCode;

    public StatisticsAdapter(Context context,String code) {
        this.context = context;
        this.selectedCode=code;
    }

    public List<AreaStatistics> getItems() {
        // Returns the held list itself, so any edits made through it show only after the caller
        // triggers notifyDataSetChanged.
        return items;
    }

    public void setItems(List<AreaStatistics> items,int statType) {
        // Stores the given list reference and the type together, then refreshes, so both take
        // effect in the same getView pass.
        this.items = items;
        this.statType=statType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items ==null?0: items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0 for every position, while getView reads
        // rows straight from items by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Holder pattern: a new row inflates item_statistics against the parent without attaching
        // to it and stores its ViewHolder as the tag, and a recycled row reuses that tag. The
        // constructor's lookups therefore run once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statistics, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Stays null unless statType is 1 to 4. Every later use of parentLayout assumes one of the
        // branches below has run.
        LinearLayout parentLayout = null;
        //根据不同统计类型显示不同的布局

        holder.tdxzLayout.setVisibility(View.GONE);
        // All four groups are hidden first, because a recycled row may still show the group of an
        // earlier type. The branch for statType then reveals its own group.
        holder.jbntLayout.setVisibility(View.GONE);
        holder.jsydLayout.setVisibility(View.GONE);
        holder.sdlLayout.setVisibility(View.GONE);
        // Every cell of the group is filled from the same row object, including cells hidden by
        // the ViewHolder constructor. parentLayout records which group's children are restyled
        // below.
        if(statType==1) {
            holder.tdxzLayout.setVisibility(View.VISIBLE);
            // Each branch reads only its own fields of AreaStatistics, but xzqmc feeds the
            // region-name cell in every group.
            holder.tdxzRegionName.setText(StringUtil.getString(items.get(position).xzqmc,"/"));
            holder.tdxzFarmlandArea.setText(StringUtil.getString(items.get(position).gdmj,"/"));
            holder.tdxzForestArea.setText(StringUtil.getString(items.get(position).ldmj,"/"));
            holder.tdxzBuiltArea.setText(StringUtil.getString(items.get(position).cdmj,"/"));
            holder.tdxzPastureArea.setText(StringUtil.getString(items.get(position).ydmj,"/"));
            holder.tdxzResidentialArea.setText(StringUtil.getString(items.get(position).sdmj,"/"));
            holder.tdxzSfydArea.setText(StringUtil.getString(items.get(position).sfydmj,"/"));
            holder.tdxzGkydArea.setText(StringUtil.getString(items.get(position).gkydmj,"/"));
            holder.tdxzZzydArea.setText(StringUtil.getString(items.get(position).zzydmj,"/"));
            holder.tdxzGfydArea.setText(StringUtil.getString(items.get(position).gfydmj,"/"));
            holder.tdxzJtysydArea.setText(StringUtil.getString(items.get(position).jtysydmj,"/"));
            holder.tdxzSyjslssydArea.setText(StringUtil.getString(items.get(position).syjslssydmj,"/"));
            holder.tdxzCzcjgkydArea.setText(StringUtil.getString(items.get(position).czcjgkydmj,"/"));
            holder.tdxzOtherArea.setText(StringUtil.getString(items.get(position).qtmj,"/"));
            parentLayout=holder.tdxzParentLayout;
        }else if(statType==2) {
            holder.jbntLayout.setVisibility(View.VISIBLE);
            holder.jbntRegionName.setText(StringUtil.getString(items.get(position).xzqmc,"/"));
            holder.jbntOtherFarmlandArea.setText(StringUtil.getString(items.get(position).qtydmj,"/"));
            holder.jbntOrchardArea.setText(StringUtil.getString(items.get(position).hdmj,"/"));
            holder.jbntForestArea.setText(StringUtil.getString(items.get(position).gymj,"/"));
            holder.jbntSjdArea.setText(StringUtil.getString(items.get(position).sjdmj,"/"));
            holder.jbntStArea.setText(StringUtil.getString(items.get(position).stmj,"/"));
            parentLayout=holder.jbntParentLayout;
        }else if(statType==3) {
            holder.jsydLayout.setVisibility(View.VISIBLE);
            holder.jsydRegionName.setText(StringUtil.getString(items.get(position).xzqmc,"/"));
            holder.jsydYxjsArea.setText(StringUtil.getString(items.get(position).yxjsqmj,"/"));
            holder.jsydYtjjArea.setText(StringUtil.getString(items.get(position).ytjjsqmj,"/"));
            holder.jsydXzjsArea.setText(StringUtil.getString(items.get(position).xzjsqmj,"/"));
            holder.jsydJzjsArea.setText(StringUtil.getString(items.get(position).jzjsqmj,"/"));
            parentLayout=holder.jsydParentLayout;
        }else if(statType==4) {
            holder.sdlLayout.setVisibility(View.VISIBLE);
            holder.sdlRegionName.setText(StringUtil.getString(items.get(position).xzqmc,"/"));
            holder.sdlFarmlandArea.setText(StringUtil.getString(items.get(position).nyd,"/"));
            holder.sdlConstructionArea.setText(StringUtil.getString(items.get(position).jsyd,"/"));
            holder.sdlWastelandArea.setText(StringUtil.getString(items.get(position).wlyd,"/"));
            parentLayout=holder.sdlParentLayout;
        }

        //表头设置
        if (position == 0) {
            // Row 0 is styled as the table header. Every child of the chosen parent layout is cast
            // to TextView, so these layouts must contain only TextViews.
            int count = parentLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                TextView textView = (TextView) parentLayout.getChildAt(i);
                textView.setBackgroundResource(R.color.blue_71);
                textView.setTextColor(Color.WHITE);
            }
        } else if (position % 2 == 0) {//注意行号从0开始
            // Data rows alternate by position parity: position 2 gets gray_f2, position 3 gets
            // gray_d4 and position 4 gets gray_f2 again. The text is the same dark gray in both
            // cases.
            int count = parentLayout.getChildCount();
            for (int i = 0; i < count; i++) {

                TextView textView = (TextView) parentLayout.getChildAt(i);
                textView.setBackgroundResource(R.color.gray_f2);
                textView.setTextColor(Color.parseColor("#4c4c4c"));

            }

        } else {//注意行号从0开始
            int count = parentLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                TextView textView = (TextView) parentLayout.getChildAt(i);
                textView.setBackgroundResource(R.color.gray_d4);
                textView.setTextColor(Color.parseColor("#4c4c4c"));
            }
        }

        // Drill-down needs a six-character code whose last four characters are not "0000". For
        // example, "120300" yields "0300" and passes, while "120000" yields "0000" and fails. An
        // empty or null code fails the first test, so substring is never reached.
        boolean isClick = !TextUtils.isEmpty(items.get(position).xzqdm) && items.get(position).xzqdm.length() == 6
                && !"0000".equals(items.get(position).xzqdm.substring(2));
        boolean currentItem= isClick && items.get(position).xzqdm.equals(selectedCode);
        // A passing code that equals selectedCode is switched off here, so that row is not
        // clickable.
        if(!isClick||currentItem) {
            isClick=false;
        }
        //点击区域查看
        if (isClick){
            // All four region-name views are colored and wired, though only the one in the visible
            // group can be seen. Each click reads items.get(position) when tapped, so it uses
            // whatever list the adapter holds at that moment.
            holder.tdxzRegionName.setTextColor(Color.parseColor("#F97476"));
            holder.jbntRegionName.setTextColor(Color.parseColor("#F97476"));
            holder.jsydRegionName.setTextColor(Color.parseColor("#F97476"));
            holder.sdlRegionName.setTextColor(Color.parseColor("#F97476"));
            // Because it is set after the red above, this gray is the final color of the first
            // child of the visible group's parent layout.
            TextView tv = (TextView) parentLayout.getChildAt(0);
            tv.setTextColor(Color.parseColor("#ff999999"));
            holder.tdxzRegionName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProvinceStatisticsActivity.launch(context,items.get(position).xzqdm,items.get(position).xzqmc,statType);
                }
            });
            holder.jbntRegionName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProvinceStatisticsActivity.launch(context,items.get(position).xzqdm,items.get(position).xzqmc,statType);
                }
            });
            holder.jsydRegionName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProvinceStatisticsActivity.launch(context,items.get(position).xzqdm,items.get(position).xzqmc,statType);
                }
            });
            holder.sdlRegionName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProvinceStatisticsActivity.launch(context,items.get(position).xzqdm,items.get(position).xzqmc,statType);
                }
            });
        }else {
            // For non-clickable rows, the first child of the visible parent layout has its text
            // blanked, overwriting the value set above.
            TextView tv = (TextView) parentLayout.getChildAt(0);
            tv.setText("");
            // Listeners must be cleared explicitly, because a recycled row may still carry
            // listeners from an earlier clickable row.
            holder.tdxzRegionName.setOnClickListener(null);
            holder.jbntRegionName.setOnClickListener(null);
            holder.jsydRegionName.setOnClickListener(null);
            holder.sdlRegionName.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Caches every view of one inflated item_statistics row, for all four column groups at once.
     */
    class ViewHolder {
        private final LinearLayout tdxzLayout;
        private final LinearLayout jbntLayout;
        private final LinearLayout jsydLayout;
        private final LinearLayout sdlLayout;

        private final LinearLayout tdxzParentLayout;
        private final LinearLayout jbntParentLayout;
        private final LinearLayout jsydParentLayout;
        private final LinearLayout sdlParentLayout;

        private final TextView tdxzRegionName;
        private final TextView tdxzFarmlandArea;
        private final TextView tdxzForestArea;
        private final TextView tdxzBuiltArea;
        private final TextView tdxzPastureArea;
        private final TextView tdxzSfydArea;
        private final TextView tdxzGkydArea;
        private final TextView tdxzZzydArea;
        private final TextView tdxzGfydArea;
        private final TextView tdxzJtysydArea;
        private final TextView tdxzSyjslssydArea;
        private final TextView tdxzCzcjgkydArea;
        private final TextView tdxzResidentialArea;
        private final TextView tdxzOtherArea;

        private final TextView jbntRegionName;
        private final TextView jbntOtherFarmlandArea;
        private final TextView jbntOrchardArea;
        private final TextView jbntForestArea;
        private final TextView jbntSjdArea;
        private final TextView jbntStArea;

        private final TextView jsydRegionName;
        private final TextView jsydYxjsArea;
        private final TextView jsydYtjjArea;
        private final TextView jsydXzjsArea;
        private final TextView jsydJzjsArea;

        private final TextView sdlRegionName;
        private final TextView sdlFarmlandArea;
        private final TextView sdlConstructionArea;
        private final TextView sdlWastelandArea;

        /**
         * Every id must exist in item_statistics, because these views are used later without null
         * checks.
         */
        public ViewHolder(View root) {
          this.tdxzLayout=  root.findViewById(R.id.item_ll_tdxz);
            this.jbntLayout=root.findViewById(R.id.item_ll_jbnt);
            this.jsydLayout=root.findViewById(R.id.item_ll_jsyd);
            this.sdlLayout=root.findViewById(R.id.item_ll_sdl);

            // Only the tdxz parent lookup has an explicit cast; the other findViewById calls rely
            // on generic return type inference.
            this.tdxzParentLayout=(LinearLayout)root.findViewById(R.id.ll_tdxz_parent);
            this.jbntParentLayout=root.findViewById(R.id.ll_jbnt_parent);
            this.jsydParentLayout=root.findViewById(R.id.ll_jsyd_parent);
            this.sdlParentLayout=root.findViewById(R.id.ll_sdl_parent);

            this.tdxzRegionName=(TextView)root.findViewById(R.id.tv_tdxz_xzqmc);
            this.tdxzFarmlandArea=(TextView)root.findViewById(R.id.tv_tdxz_gdmj);
            this.tdxzForestArea=(TextView)root.findViewById(R.id.tv_tdxz_ldmj);
            this.tdxzBuiltArea=(TextView)root.findViewById(R.id.tv_tdxz_cdmj);
            this.tdxzPastureArea=(TextView)root.findViewById(R.id.tv_tdxz_ydmj);
            this.tdxzSfydArea=(TextView)root.findViewById(R.id.tv_tdxz_sfydmj);
            this.tdxzGkydArea=(TextView)root.findViewById(R.id.tv_tdxz_gkydmj);
            this.tdxzZzydArea=(TextView)root.findViewById(R.id.tv_tdxz_zzydmj);
            this.tdxzGfydArea=(TextView)root.findViewById(R.id.tv_tdxz_gfydmj);
            this.tdxzJtysydArea=(TextView)root.findViewById(R.id.tv_tdxz_jtysydmj);
            this.tdxzSyjslssydArea=(TextView)root.findViewById(R.id.tv_tdxz_syjslssydmj);
            this.tdxzCzcjgkydArea=(TextView)root.findViewById(R.id.tv_tdxz_czcjgkydmj);
            this.tdxzResidentialArea=(TextView)root.findViewById(R.id.tv_tdxz_sdmj);
            this.tdxzOtherArea=(TextView)root.findViewById(R.id.tv_tdxz_qtmj);

            this.jbntRegionName=(TextView)root.findViewById(R.id.tv_jbnt_xzqmc);
            this.jbntOtherFarmlandArea=(TextView)root.findViewById(R.id.tv_jbnt_qtydmj);
            this.jbntOrchardArea=(TextView)root.findViewById(R.id.tv_jbnt_hdmj);
            this.jbntForestArea=(TextView)root.findViewById(R.id.tv_jbnt_gymj);
            this.jbntSjdArea=(TextView)root.findViewById(R.id.tv_jbnt_sjdmj);
            this.jbntStArea=(TextView)root.findViewById(R.id.tv_jbnt_stmj);

            this.jsydRegionName=(TextView)root.findViewById(R.id.tv_jsyd_xzqmc);
            this.jsydYxjsArea=(TextView)root.findViewById(R.id.tv_jsyd_yxjsqmj);
            this.jsydYtjjArea=(TextView)root.findViewById(R.id.tv_jsyd_ytjjsqmj);
            this.jsydXzjsArea=(TextView)root.findViewById(R.id.tv_jsyd_xzjsqmj);
            this.jsydJzjsArea=(TextView)root.findViewById(R.id.tv_jsyd_jzjsqmj);

            this.sdlRegionName=(TextView)root.findViewById(R.id.tv_sdl_xzqmc);
            this.sdlFarmlandArea=(TextView)root.findViewById(R.id.tv_sdl_nyd);
            this.sdlConstructionArea=(TextView)root.findViewById(R.id.tv_sdl_jsyd);
            this.sdlWastelandArea=(TextView)root.findViewById(R.id.tv_sdl_wlyd);

            // Five tdxz columns are hidden once per row view. getView never changes their
            // visibility, so they stay hidden even though their text is still filled.
            tdxzSfydArea.setVisibility(View.GONE);
            tdxzGkydArea.setVisibility(View.GONE);
            tdxzZzydArea.setVisibility(View.GONE);
            tdxzGfydArea.setVisibility(View.GONE);
            tdxzOtherArea.setVisibility(View.GONE);
        }
    }
}
