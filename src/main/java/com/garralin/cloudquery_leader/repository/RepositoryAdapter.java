/*
 * Binds RepositoryEntity items to rows that show a type icon, name, formatted size, server edit
 * date and a download control chosen by downloadState. The list passed in is held by reference, so
 * the caller's in-place changes followed by a notify call refresh the rows. Row taps go to an
 * OnRepositoryClickListener as either an open request or a download request, carrying the position
 * captured when the row was bound.
 */
package com.garralin.cloudquery_leader.repository;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.StringUtil;

import garralin.tdtlibrary.util.UtilsFile;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepositoryAdapter extends RecyclerView.Adapter<RepositoryAdapter.RepositoryViewholder> {

    /**
     * Held by reference, not copied; a null list shows zero rows.
     */
    private List<RepositoryEntity> repositoryList;
    private OnRepositoryClickListener mOnRepositoryClickListener;

    /**
     * onRepositoryClick asks to open a downloaded item; onDownloadClick asks to download or update
     * it.
     */
    public interface OnRepositoryClickListener{
        void onRepositoryClick(int position);
        void onDownloadClick(int position);
    }

    public void setOnRepositoryClickListener(OnRepositoryClickListener onRepositoryClickListener) {
        mOnRepositoryClickListener = onRepositoryClickListener;
    }

    public RepositoryAdapter(List<RepositoryEntity> repositoryList) {
        this.repositoryList = repositoryList;
    }

    @Override
    public int getItemCount() {
        return repositoryList == null ? 0 : repositoryList.size();
    }

    @Override
    public void onBindViewHolder(final RepositoryViewholder holder, int i) {
        // The holder's adapter position is used instead of the i parameter, and the click
        // listeners below capture it.
        final int position = holder.getAdapterPosition();
        RepositoryEntity entity = repositoryList.get(position);
        //1：pdf；2：word；3：excel
        switch (entity.getFileType()){
            case 1:
                holder.iv_type.setImageResource(R.drawable.icon_pdf);
                break;
            case 2:
                holder.iv_type.setImageResource(R.drawable.icon_word);
                break;
            case 3:
                holder.iv_type.setImageResource(R.drawable.icon_excel);
                break;
        }
        holder.tv_name.setText(StringUtil.getString(entity.getFileNameWithoutSuffix(),""));
        holder.tv_size.setText(UtilsFile.getFileSize(entity.getFileSize()));
        try {
            // The server time is parsed with the yyyy-MM-dd HH:mm:ss pattern and shown as a
            // year-month-day label. Calendar.MONTH counts from zero, so a parsed month index of 2
            // is shown as 3. A parse failure blanks the label.
            Date timeServer = RepositoryEntity.SDF_TIME_SERVER.parse(entity.getServerEditTime());
            if (timeServer != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(timeServer);
                String Message = String.format(Locale.getDefault(),"%d年%d月%d日",
                        calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
                holder.tv_time.setText(Message);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            holder.tv_time.setText("");
        }

        //1：未下载；2：开始下载；3:下载中；4：下载完毕；5：可更新
        switch (entity.getDownloadState()){
            // Each state below shows exactly one of three controls: the download icon for NONE,
            // the status text for START and ING, and the label text for UPDATE and FINISH.
            case RepositoryEntity.DOWNLOAD_NONE:
                holder.iv_download.setVisibility(View.VISIBLE);
                holder.tv_download_detail.setVisibility(View.GONE);
                holder.tv_seedetail.setVisibility(View.GONE);
                break;
            case RepositoryEntity.DOWNLOAD_UPDATE:
                holder.iv_download.setVisibility(View.GONE);
                holder.tv_download_detail.setVisibility(View.GONE);
                holder.tv_seedetail.setVisibility(View.VISIBLE);
                holder.tv_seedetail.setText("更新");
                break;
            case RepositoryEntity.DOWNLOAD_START:
                holder.iv_download.setVisibility(View.GONE);
                holder.tv_download_detail.setVisibility(View.VISIBLE);
                holder.tv_seedetail.setVisibility(View.GONE);
                holder.tv_download_detail.setText("开始下载");
                break;
            case RepositoryEntity.DOWNLOAD_ING:
                holder.iv_download.setVisibility(View.GONE);
                holder.tv_download_detail.setVisibility(View.VISIBLE);
                holder.tv_seedetail.setVisibility(View.GONE);
                // Progress reads as downloaded over total, each formatted by
                // UtilsFile.getFileSize.
                String strIngDetail = String.format(Locale.getDefault(), "%s/%s", UtilsFile.getFileSize(entity.getDownloadedSize()),
                        UtilsFile.getFileSize(entity.getFileSize()));
                holder.tv_download_detail.setText(strIngDetail);
                break;
            case RepositoryEntity.DOWNLOAD_FINISH:
                holder.iv_download.setVisibility(View.GONE);
                holder.tv_download_detail.setVisibility(View.GONE);
                holder.tv_seedetail.setVisibility(View.VISIBLE);
                holder.tv_seedetail.setText("查看");
                break;
        }
        
        // The label's text decides the action: "查看" opens the file, and anything else, such as
        // "更新", requests a download. Changing either string in the state switch changes this
        // dispatch.
        holder.tv_seedetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.tv_seedetail.getText().toString().equals("查看")){
                    if(mOnRepositoryClickListener != null)
                        mOnRepositoryClickListener.onRepositoryClick(position);
                }else{
                    if (mOnRepositoryClickListener != null) {
                        mOnRepositoryClickListener.onDownloadClick(position);
                    }
                }
            }
        });

        // The download icon always requests a download; the activity then asks for confirmation.
        holder.iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRepositoryClickListener != null) {
                    mOnRepositoryClickListener.onDownloadClick(position);
                }
            }
        });
    }

    @Override
    public RepositoryViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_repository, parent, false);
        return new RepositoryViewholder(view);
    }

    /**
     * Replaces the held list reference and redraws every row.
     */
    public void updateData(List<RepositoryEntity> newList) {
        repositoryList = newList;
        notifyDataSetChanged();
    }

    /**
     * Redraws only the row at position.
     */
    public void updateProgress(int position) {
        notifyItemChanged(position);
    }

    class RepositoryViewholder extends RecyclerView.ViewHolder {
        ImageView iv_type;
        TextView tv_name;
        TextView tv_size;
        TextView tv_time;
        ImageView iv_download;
        TextView tv_seedetail;
        TextView tv_download_detail;

        /**
         * Looks up the row's views once per holder, so binding does not repeat findViewById.
         */
        public RepositoryViewholder(View itemView) {
            super(itemView);
            iv_type = itemView.findViewById(R.id.item_repository_type_iv);
            iv_type = itemView.findViewById(R.id.item_repository_type_iv);
            tv_name = itemView.findViewById(R.id.item_repository_name_tv);
            tv_size = itemView.findViewById(R.id.item_repository_size_tv);
            tv_time = itemView.findViewById(R.id.item_repository_time_tv);
            iv_download = itemView.findViewById(R.id.item_repository_download_iv);
            tv_seedetail = itemView.findViewById(R.id.item_repository_seedetail_tv);
            tv_download_detail = itemView.findViewById(R.id.item_repository_download_detail_tv);
        }
    }
}
