/*
 * Creates a new preset point from a typed name. initData reads the channel, the existing list and
 * the highest code in use. On confirm, the trimmed name must be non-empty and unused. The confirm
 * button is then disabled while an add request goes to the channel's first PTZ resource. Success
 * sets RESULT_OK and closes the screen; failure shows a message and re-enables the button.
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
import com.garroto.vmssdk.util.NetUtils;
import com.garroto.vmssdk.util.SDKError;

import java.util.List;

public class Yzdadd extends BaseActivity implements View.OnClickListener {
    ImageView back;
    EditText addName;
    LinearLayout sureLayout;
    PrePoint prePoint;
    Channel channel;
    Context mContext;
    private List<PrePoint> list;
    boolean isAdding = false;
    int maxPos;
    @Override
    protected void initData() {
        initView();
        mContext = getApplicationContext();
        channel = getIntent().getParcelableExtra("channel");
        list = getIntent().getParcelableArrayListExtra("list");
        // Defaults to 0 when the extra is absent, so the first new code becomes 2.
        maxPos = getIntent().getIntExtra("maxPos", 0);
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
     * Looks for an exact, case-sensitive match against every existing name; a null list means no
     * clash.
     */
    private boolean checkListNameRepeat(String name) {
        if (list == null) {
            return false;
        }
        for (PrePoint p : list) {
            if (p.getSzPointName().equals(name)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onClick(View v) {
       hideKeyboard(v);
        int id = v.getId();
        if (id == R.id.sureLayout) {
            if ("".equals(addName.getText().toString().trim()) || addName.getText().length() <= 0) {
                Toast.makeText(this, "请输入预置点名称", Toast.LENGTH_SHORT).show();
                return;
            } else {
                if(checkListNameRepeat(addName.getText().toString().trim())){
                    showShortToast("预置点名称重复");
                    return;
                }
            }
            // Disabled before sending, so repeated taps cannot issue duplicate add requests while
            // one is pending.
            sureLayout.setEnabled(false);
            ResourceController ptzCtrl = new ResourceController();
            Resource[] resources = channel.getResources();
            for (int i = 0; i < resources.length; i++) {
                if ("PTZ".equals(resources[i].getType())) {
                    ptzCtrl.setResource(resources[i]);
                    prePoint = new PrePoint();
                    prePoint.setSzPointName(addName.getText().toString().trim());
                    // The new code is two above the highest existing one: with codes up to 5, the
                    // new point gets 7.
                    prePoint.setnPointCode(maxPos + 2);
                    ptzCtrl.ptzAddPresetPos(prePoint, new ControlListener() {

                        @Override
                        public void onFinish(int code) {
                            if (code == 0) {
                                Toast.makeText(Yzdadd.this, "添加预置点成功", Toast.LENGTH_SHORT).show();
                                Yzdadd.this.setResult(RESULT_OK);
                                Yzdadd.this.finish();
                            } else {
                                if(NetUtils.noPermission(code)){
                                    showShortToast( "预置点未配置权限" + SDKError.getMsgByCode(code));
                                }else {
                                    showShortToast("预置点添加:" + SDKError.getMsgByCode(code));
                                }
                            }
                            // Re-enabled after the reply so a failed add can be retried.
                            sureLayout.setEnabled(true);
                        }
                    });
                    // Returning here stops after the first PTZ resource. Only one add is sent, and
                    // the re-enable below is skipped.
                    return;
                }
            }
            // Reached only when the channel has no PTZ resource; the button is re-enabled because
            // no request was sent.
            sureLayout.setEnabled(true);
        } else if (id == R.id.back) {
            finish();
        }
    }

}
