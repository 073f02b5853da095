package app.jsapi;

import com.mitavan.zxjg.common.base.BaseH5Bean;

/**
 * The page's "JsExtraApi" channel: the app offers no extra methods on it, so every call is answered
 * with the same error the other APIs give for an unknown method.
 */
public class JsExtraApi extends JsApiHandler {

    @Override
    public String getApiName() {
        return "JsExtraApi";
    }

    @Override
    public void handle(BaseH5Bean bean) {
        jsApi.mAPIResult(bean.getCallback(), JsExtraApi::methodNameError);
    }

    private static Object methodNameError() throws Exception {
        throw new Exception("method name error");
    }
}
