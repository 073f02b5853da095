/*
 * Binds each Answer of a list to a row showing who answered, the answer time and its text. The
 * name is chosen per row from the signed-in user id and the AnswerName given once at construction.
 * Whether the text can be selected is fixed for the whole list by the editable flag.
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
import com.garralin.cloudquery_leader.entity.AnswerName;
import com.garralin.cloudquery_leader.help.bean.Answer;

import java.util.List;

/**
 * The answers to a question: who answered (the expert for expert questions, the support desk for
 * help questions), when, and the answer text. An answer written by the signed-in user is marked
 * as the user's own.
 */
public class AnswerListAdapter extends RecyclerView.Adapter<AnswerListAdapter.Holder> {
    private final Context mContext;
    private final String mUserId;
    private final boolean mEditable;
    /**
     * Held by reference, not copied: changes to the list show only after the owner notifies the
     * adapter, and a null list shows no rows.
     */
    private final List<Answer> mAnswers;
    private final AnswerName mAnswerName;

    public AnswerListAdapter(Context context, String userId, boolean editable, List<Answer> answers, AnswerName answerName) {
        mContext = context;
        mUserId = userId;
        mEditable = editable;
        mAnswers = answers;
        mAnswerName = answerName;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.core_item_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Answer answer = mAnswers.get(position);
        String name;
        // Own answers are checked first, so the user's own answer on a help question reads as the
        // user, not the support desk; a null user id never matches.
        if (mUserId != null && mUserId.equals(answer.getUsername())) {
            name = "我";
        } else if (mAnswerName == AnswerName.helpQuestion) {
            name = "客服";
        } else {
            name = "专家";
        }
        holder.name.setText(name);
        holder.time.setText(answer.getAnswerTime());
        holder.content.setText(answer.getContent());
        // Selectable text lets the reader select and copy the answer; with the flag false the text
        // cannot be selected.
        holder.content.setTextIsSelectable(mEditable);
    }

    @Override
    public int getItemCount() {
        return mAnswers == null ? 0 : mAnswers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView content;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.core_answer_name);
            time = itemView.findViewById(R.id.core_answer_time);
            content = itemView.findViewById(R.id.core_answer_content);
        }
    }
}
