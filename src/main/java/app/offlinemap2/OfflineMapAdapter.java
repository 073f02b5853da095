/*
 * Fills a ListView row for each SelfCity with its name, vector and image map availability and
 * sizes, an overall download state, an optional progress bar and an optional check box. Map
 * details and states come from OfflineMapStatusUtil queries against the OfflineMapUtil passed in.
 * The static OfflineMapActivity.pendingDownloads queue is read on every bind. Binding also writes
 * into the data: any city whose state is not 0 is marked NOTCHECKABLE, so check mode shows what
 * getView has already seen. Download-icon and check-icon taps go to the two listeners set by the
 * owner.
 */
package app.offlinemap2;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.offlinemap.OfflineMapStatusUtil;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.offline.OfflineMapActivity;
import com.garralin.cloudquery_leader.util.OfflineMapUtil;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OfflineMapAdapter extends BaseAdapter {

    /**
     * Held as passed in; getView writes check status into these entries.
     */
    private List<SelfCity> cities;
    /**
     * When false, getView leaves the progress views alone, so they keep the visibility the layout
     * or a recycled row gave them.
     */
    private boolean showProgress = false;
    private boolean checkMode = false;

    private OfflineMapActivity.OnMapItemClickListener downloadListener;
    private OfflineMapActivity.OnMapSelectListener checkListener;
    private OfflineMapUtil offlineMapUtil;

    public OfflineMapAdapter(List<SelfCity> cities, OfflineMapUtil offlineMapUtil) {
        this.cities = cities;
        this.offlineMapUtil = offlineMapUtil;
    }

    /**
     * Expects a 0 to 100 percentage; 42 sets the bar to 42 and the text to "42%".
     */
    private void updateProgress(int progress, TextView progressText, ProgressBar progressBar) {
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    public void setOnCheckListener(OfflineMapActivity.OnMapSelectListener listener) {
        checkListener = listener;
    }

    public void setOnDownloadListener(OfflineMapActivity.OnMapItemClickListener listener) {
        downloadListener = listener;
    }

    /**
     * Forces a redraw because getView swaps the left view for the check icon only while binding.
     */
    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        return CollectionUtil.isEmpty(cities) ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return CollectionUtil.isEmpty(cities) ? null : cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OfflineMapHolder holder;
        // Inflates the row and looks up its child views only on the first use; recycled rows reuse
        // the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offlinemap, parent, false);
            holder = new OfflineMapHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OfflineMapHolder) convertView.getTag();
        }
        // The last row hides its divider so the list does not end with a separator line.
        if (position == cities.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        final TOfflineMapManager.City city = cities.get(position).getCity();
        holder.areaName.setText(city.getName());
        /**
         * 矢量地图
         */
        boolean hasVector = OfflineMapStatusUtil.hasVectorMap(city);
        if (hasVector) {
            TOfflineMapInfo info = OfflineMapStatusUtil.getVectorInfo(city, offlineMapUtil);
            // Integer division by 1024*1024 shows whole megabytes rounded down, e.g. 5,767,168
            // bytes shows 5M and anything under 1 MB shows 0M.
            holder.vmapText.setText("矢量地图" + info.getSize() / (1024 * 1024) + "M");
            holder.vmapIcon.setImageResource(OfflineMapStatusUtil.getStateIcon(info.getState()));
        } else {
            holder.vmapText.setText("无矢量地图");
            holder.vmapIcon.setImageResource(R.drawable.circle_gray);
        }
        /**
         * 影像地图
         */
        boolean hasImage = OfflineMapStatusUtil.hasImageMap(city);
        if (hasImage) {
            TOfflineMapInfo info = OfflineMapStatusUtil.getImageInfo(city, offlineMapUtil);
            holder.imapText.setText("影像地图" + info.getSize() / (1024 * 1024) + "M");
            holder.imapIcon.setImageResource(OfflineMapStatusUtil.getStateIcon(info.getState()));
        } else {
            holder.imapText.setText("无影像地图");
            holder.imapIcon.setImageResource(R.drawable.circle_gray);
        }
        // A state of -1 hides both the status text and the download icon and blocks checking. A
        // state of 0 shows the download icon and leaves the check status as it was. Any other
        // state shows its text and color and blocks checking.
        int cityState = OfflineMapStatusUtil.getCityState(city, offlineMapUtil);
        if (cityState != -1) {

            if (cityState != 0) {
                cities.get(position).setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECKABLE);
                holder.downloadStatus.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.GONE);
                String text = OfflineMapStatusUtil.getStateText(cityState);
                int color = OfflineMapStatusUtil.getStateColor(cityState);
                holder.downloadStatus.setText(text);
                holder.downloadStatus.setTextColor(color);
            } else {
                holder.downloadStatus.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
        } else {
            cities.get(position).setCheckStatus(TOfflineMapInfo.CheckStatus.NOTCHECKABLE);
            holder.downloadStatus.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
        }

        // A city queued for download shows a waiting label. Entries are matched by the city name
        // stored under key 0. The label is shown in place of the download icon.
        LinkedList<Map<Integer, Object>> downLinkList =
                OfflineMapActivity.pendingDownloads;
        // This runs after the cityState branch, so the waiting label replaces whatever that branch
        // showed, even in the -1 case where both views were hidden. Key 0 is cast to String. Every
        // entry is checked, and a repeated name just sets the same label again.
        if (downLinkList != null && downLinkList.size() > 0) {
            Iterator<Map<Integer, Object>> iterator =
                    downLinkList.iterator();
            while (iterator.hasNext()) {
                Map<Integer, Object> map = iterator.next();
                String name = (String) map.get(0);
                if (name.equals(city.getName())) {
                    holder.downloadStatus.setVisibility(View.VISIBLE);
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadStatus.setText("等待中");
                    holder.downloadStatus.setTextColor(0xff3186fd);
                }
            }
        }

        // With progress off, the progress views are neither shown nor hidden here.
        if (showProgress) {
            // States 1 and 2 show progress. The vector map takes precedence; the image map is used
            // only when the vector map is not downloading.
            if (cityState == 1 ||
                    cityState == 2) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressText.setVisibility(View.VISIBLE);
                float result;
                //矢量地图
                TOfflineMapInfo vectorInfo = OfflineMapStatusUtil.getVectorInfo(city, offlineMapUtil);
                //卫星影像
                TOfflineMapInfo imageInfo = OfflineMapStatusUtil.getImageInfo(city, offlineMapUtil);
                // The vector map drives progress only when its name is set, some bytes are
                // downloaded and its own state is 1 or 2. If neither branch applies, this bind
                // sets no progress value.
                if (hasVector &&
                        vectorInfo.getMapName() != null && vectorInfo.getDownloadedSize() !=
                                0 && (vectorInfo.getState() == 1 || vectorInfo.getState() == 2)) {
                    System.out.println("--->-->-type-->" + vectorInfo);
                    if (vectorInfo.getState() == 1 ||
                            vectorInfo.getState() == 2) {
                        // Multiplying by 100f makes the division floating point, e.g. 30 MB of 120
                        // MB gives 25.0. The cast before updateProgress then truncates, so 33.9
                        // becomes 33.
                        result = (vectorInfo.getDownloadedSize()) * 100f / (vectorInfo
                                .getSize());
                        Log.i("haha", city.getName() + "已下载" + result);
                        updateProgress((int) result, holder.progressText, holder.progressBar);
                    }
                } else if (hasImage &&
                        imageInfo.getMapName() != null && imageInfo.getDownloadedSize() !=
                        0) {
                    System.out.println("--->-->-type-2->" + imageInfo);
                    if (imageInfo.getState() == 1 ||
                            imageInfo.getState() == 2) {
                        result = (imageInfo.getDownloadedSize()) * 100f / (imageInfo
                                .getSize());
                        Log.i("haha", city.getName() + "已下载" + result);
                        updateProgress((int) result, holder.progressText, holder.progressBar);
                    }
                }
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressText.setVisibility(View.GONE);
            }
        }

        /**
         * 下载按钮
         */
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadListener != null) {
                    downloadListener.onCityLongClicked(city);
                }
            }
        });
        // In check mode the check icon replaces the left view. Its image follows the entry's check
        // status, which the cityState logic above may have just set to NOTCHECKABLE.
        if (checkMode) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.leftView.setVisibility(View.GONE);
            holder.checkIcon.setImageResource(OfflineMapStatusUtil.getCheckIcon(cities.get(position).getCheckStatus()));
        } else {
            holder.leftView.setVisibility(View.VISIBLE);
            holder.checkIcon.setVisibility(View.GONE);
        }

        // The captured position is looked up in the current cities list when the tap happens.
        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    checkListener.onSelfCitySelected(cities.get(position));
                }
            }
        });

        holder.arIcon.setVisibility(View.GONE);

        return convertView;

    }

    /**
     * No notifyDataSetChanged here, so the change shows on the next redraw.
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Replaces the held list and redraws; getView then writes check status into the new list.
     */
    public void updateCities(List<SelfCity> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    /**
     * Holds each row's child views after one lookup per inflated row, so recycled rows skip
     * findViewById.
     */
    class OfflineMapHolder {

        View leftView;
        ImageView checkIcon;
        TextView areaName;
        ImageView arIcon;
        ImageView vmapIcon;
        TextView vmapText;
        ImageView imapIcon;
        TextView imapText;
        TextView downloadStatus;
        ImageView downloadIcon;
        View divider;
        ProgressBar progressBar;
        TextView progressText;

        public OfflineMapHolder(View root) {
            leftView = root.findViewById(R.id.offlinemap_left_view);
            checkIcon = (ImageView) root.findViewById(R.id.offlinemap_iv_check);
            areaName = (TextView) root.findViewById(R.id.offlinemap_tv_area_name);
            arIcon = (ImageView) root.findViewById(R.id.offlinemap_iv_ar);
            vmapIcon = (ImageView) root.findViewById(R.id.offlinemap_iv_vmap);
            vmapText = (TextView) root.findViewById(R.id.offlinemap_tv_vmap);
            imapIcon = (ImageView) root.findViewById(R.id.offlinemap_iv_imap);
            imapText = (TextView) root.findViewById(R.id.offlinemap_tv_imap);
            downloadStatus = (TextView) root.findViewById(R.id.offlinemap_tv_download_status);
            downloadIcon = (ImageView) root.findViewById(R.id.offlinemap_iv_download);
            divider = root.findViewById(R.id.offlinemap_divider);
            progressBar = (ProgressBar) root.findViewById(R.id.offlinemap_pb);
            progressText = (TextView) root.findViewById(R.id.offlinemap_tv_progress);
        }
    }

}
