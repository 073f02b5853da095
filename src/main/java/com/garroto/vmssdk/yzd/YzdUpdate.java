/*
 * Renames an existing preset point. initData reads the channel, the point and the full list from
 * the intent, then pre-fills the name field. On confirm, the trimmed name is checked for emptiness
 * and for clashes with other points. It is then written to the point and sent through a
 * ResourceController bound to a PTZ resource. Success sets RESULT_OK and closes the screen, which
 * makes the list screen re-query.
 */
package com.garroto.vmssdk.yzd;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garroto.vmssdk.Controller.ResourceController;
import com.garroto.vmssdk.Model.Channel;
import com.garroto.vmssdk.Model.PrePoint;
import com.garroto.vmssdk.Model.Resource;
import com.garroto.vmssdk.R;
import com.garroto.vmssdk.listener.ControlListener;
import com.garroto.vmssdk.tieta.BaseActivity;
import com.garroto.vmssdk.util.SDKError;

import java.util.List;

public class YzdUpdate extends BaseActivity implements View.OnClickListener {
    ImageView back;
    Context mContext;
    EditText addName;
    LinearLayout sureLayout;
    PrePoint prePoint;
    Channel channel;
    List<PrePoint> list;

    @Override
    protected void initData() {
        initView();
        mContext = getApplicationContext();
        channel = getIntent().getParcelableExtra("channel");
        prePoint = (PrePoint) getIntent().getParcelableExtra("prePoint");
        list = getIntent().getParcelableArrayListExtra("list");
        if (prePoint != null) {
            // A null name shows as empty text, and the cursor is placed at the end of the existing
            // name.
            addName.setText(prePoint.getSzPointName() == null ? "" : prePoint.getSzPointName());
            addName.setSelection(prePoint.getSzPointName() == null ? 0 : prePoint.getSzPointName().length());
        }
    }

    public void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        addName = (EditText) findViewById(R.id.addName);
        sureLayout = (LinearLayout) findViewById(R.id.sureLayout);
        sureLayout.setOnClickListener(this);
    }

    @Override
    protected int setRootViewId() {
        return R.layout.activity_addyzd;
    }

    /**
     * A clash means another point, one with a different code, already has this name; keeping the
     * point's own current name is allowed. With no list, nothing counts as a clash.
     */
    private boolean checkListNameRepeat(String name) {
        if (list == null) {
            return false;
        }
        for (PrePoint p : list) {
            if (name.equals(p.getSzPointName())) {
                if(prePoint.getnPointCode()!= p.getnPointCode()){
                    //修改预置点名称时，不允许重复命名，但是预置点名称输入之前的命名可以重复输入。
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        hideKeyboard(v);
        int id = v.getId();
        if (id == R.id.sureLayout) {
            // Input made only of whitespace is rejected the same way as empty input.
            if ("".equals(addName.getText().toString().trim()) || addName.getText().length() <= 0) {
                Toast.makeText(this, "请输入预置点名称", Toast.LENGTH_SHORT).show();
                return;
            } else {
                if(checkListNameRepeat(addName.getText().toString().trim())){
                    showShortToast("预置点名称重复");
                    return;
                }
                prePoint.setSzPointName(addName.getText().toString().trim());
            }
            ResourceController ptzCtrl = new ResourceController();
            Resource[] resources = channel.getResources();
            // There is no break here, so an update goes out for each PTZ resource in the channel,
            // each through the same controller rebound to that resource.
            for (int i = 0; i < resources.length; i++) {
                if ("PTZ".equals(resources[i].getType())) {
                    ptzCtrl.setResource(resources[i]);
                    prePoint.setSzPointName(addName.getText().toString().trim());
                    ptzCtrl.ptzUpdatePrePos(prePoint, new ControlListener() {
                        @Override
                        public void onFinish(int code) {
                            if (code == SDKError.OK.code()) {
                                Toast.makeText(YzdUpdate.this, "预置点更改成功", Toast.LENGTH_SHORT).show();
                                // RESULT_OK tells YzdActivity to refresh its list.
                                YzdUpdate.this.setResult(RESULT_OK);
                                YzdUpdate.this.finish();
                            } else {
                                // On failure the screen stays open with the typed name, so the
                                // user can try again.
                                Toast.makeText(YzdUpdate.this, "预置点更改失败:" + SDKError.getMsgByCode(code), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        } else if (id == R.id.back) {
            finish();
        }
    }

}
