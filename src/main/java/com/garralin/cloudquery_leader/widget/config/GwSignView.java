/*
 * Builds a labelled form row for a signature field: it shows the stored signature image and
 * forwards taps to a listener so a signature can be captured elsewhere. The field's value is read
 * as a Base64 string, decoded to bytes and turned into a Bitmap for the image view. Once a new
 * signature arrives, setSignResult draws it the same way, which works only after getView has
 * created the image view.
 */
package com.garralin.cloudquery_leader.widget.config;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;

import app.base64.Base64Codec;

public class GwSignView{
    private Context context;
    private TaskField taskField;

    /**
     * Receives the TaskField when the signature area is tapped, so the caller knows which field to
     * fill.
     */
    private OnSignListener onSignListener;

    public interface OnSignListener{
        void onSendSign(TaskField taskField);
    }

    private RelativeLayout signView;

    private ImageView signIcon;

    public GwSignView(Context context, TaskField taskField) {
        this.context = context;
        this.taskField = taskField;
    }

    public View getView() {
        if (context == null){
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.gw_sign_layout,null);
        TextView signALianName = view.findViewById(R.id.sign_alian_name);
        signView = view.findViewById(R.id.sign_view);
        signIcon = view.findViewById(R.id.sign_img);
        View needEdit = view.findViewById(R.id.need_edit);

        if (taskField != null && taskField.f_nullable == 0){
            needEdit.setVisibility(View.VISIBLE);
        }else {
            needEdit.setVisibility(View.GONE);
        }
        // The value is cast to String, so a signature field is expected to hold a Base64 string;
        // an empty string leaves the image unchanged.
        Object o =  taskField.getValue();
        if (o != null){
            String value = (String) o;

            if (!TextUtils.isEmpty(value)){
                signIcon.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(value), 0, Base64Codec.decode(value).length));
            }
        }


        signALianName.setText(taskField.f_alias);

        // Taps on the signature area only notify the listener; the image changes later through
        // setSignResult.
        signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSignListener != null){
                    onSignListener.onSendSign(taskField);
                }
            }
        });


        return view;
    }

    public void setOnSignListener(OnSignListener onSignListener) {
        this.onSignListener = onSignListener;
    }

    /**
     * Empty input is ignored and the current image is kept; calls made before getView also do
     * nothing, since signIcon is still null.
     */
    public void setSignResult(String imgBase64Value){
        if (!TextUtils.isEmpty(imgBase64Value) && signIcon != null){
            signIcon.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(imgBase64Value), 0, Base64Codec.decode(imgBase64Value).length));
        }
    }
}
