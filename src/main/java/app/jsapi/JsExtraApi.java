package app.jsapi;

import com.mitavan.zxjg.common.base.ActivityTracker;
import com.mitavan.zxjg.common.base.BaseH5Bean;
import com.mitavan.zxjg.h5task.utils.CheckCameraUseHelper;

/**
 * The page's "JsExtraApi" channel: the camera certificate. getPublicKey answers the device's public
 * key (made once in the key store), which the page sends to its server; saveCertificate keeps the
 * certificate the server issued for it, which the capture screen reads. Any other method is
 * answered with the error the other APIs give for an unknown method.
 */
public class JsExtraApi extends JsApiHandler {

    @Override
    public String getApiName() {
        return "JsExtraApi";
    }

    @Override
    public void handle(BaseH5Bean bean) {
        String[] param = bean.getParam();
        switch (bean.getMethod()) {
            case "getPublicKey":
                jsApi.mAPIResult(bean.getCallback(), () -> CheckCameraUseHelper.getPublicKey(ActivityTracker.appContext));
                return;
            case "saveCertificate":
                jsApi.mAPIResult(bean.getCallback(), () -> {
                    CheckCameraUseHelper.saveCertificate(ActivityTracker.appContext, param[0]);
                    return true;
                });
                return;
            default:
                jsApi.mAPIResult(bean.getCallback(), JsExtraApi::methodNameError);
        }
    }

    private static Object methodNameError() throws Exception {
        throw new Exception("method name error");
    }
}
