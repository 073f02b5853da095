/*
 * Base for script-callable handlers: attach stores one host in both jsApi and api, and each
 * subclass names itself and dispatches incoming beans.
 */
package app.jsapi;

import com.mitavan.zxjg.common.base.BaseH5Bean;
import com.mitavan.zxjg.h5task.jsapi.H5TaskBaseJsApi;

public abstract class JsApiHandler {

    protected H5TaskBaseJsApi jsApi;
    protected H5TaskBaseJsApi api;

    public void attach(H5TaskBaseJsApi host) { jsApi = host; api = host; }

    public abstract String getApiName();

    public abstract void handle(BaseH5Bean bean);
}
