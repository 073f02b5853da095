/*
 * Binds HelpQuestion entries to rows showing a formatted time, the text and two more labels, and
 * reports taps with the tapped view and position. Its static formatTime turns a millisecond string
 * into a local date and minute and is also used by CloudErrorAdapter.
 */
package com.garralin.cloudquery_leader.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.help.bean.HelpQuestion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The user's own help questions: when each was asked (its title is the time in milliseconds),
 * its text, severity and state. A tap hands the row's position to the listener.
 */
public class ProblemAdapter extends RecyclerView.Adapter<ProblemAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    /**
     * Not final: setData swaps in a new list, and getData returns the very list that is shown.
     */
    private List<HelpQuestion> mData;
    private OnItemClickListener mListener;

    public ProblemAdapter(Context context, List<HelpQuestion> data) {
        mContext = context;
        mData = data;
    }

    public List<HelpQuestion> getData() {
        return mData;
    }

    public void setData(List<HelpQuestion> data) {
        mData = data;
        // A whole-list refresh, since the new list may differ in size and order from the old one.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.core_item_help_problem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        HelpQuestion question = mData.get(position);
        holder.time.setText(formatTime(question.getTitle()));
        holder.content.setText(question.getContent());
        holder.severity.setText(question.getReplyTime());
        holder.state.setText(question.getType());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at tap time, so it is RecyclerView.NO_POSITION (-1) if
                    // the row has left the list; the clicked row view is passed along as well.
                    mListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    /** A title that is no time in milliseconds is shown as it is. */
    static String formatTime(String millis) {
        try {
            // A new formatter per call keeps no shared SimpleDateFormat, which is not thread-safe;
            // the pattern uses the device's default locale and time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(millis)));
        } catch (NumberFormatException e) {
            // Long.parseLong throws NumberFormatException on null, so a null title comes back as
            // null and text such as "abc" as it is.
            return millis;
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView content;
        final TextView severity;
        final TextView state;

        Holder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.core_problem_time);
            content = itemView.findViewById(R.id.core_problem_content);
            severity = itemView.findViewById(R.id.core_problem_severity);
            state = itemView.findViewById(R.id.core_problem_state);
        }
    }
}
