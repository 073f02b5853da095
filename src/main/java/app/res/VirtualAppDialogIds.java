package app.res;

import com.garralin.cloudquery_gansu.R;

/**
 * Resource ids: the close button of the clone-environment dialog.
 */
public final class VirtualAppDialogIds {
    public static final int closeViewId = R.id.virtual_app_close;
}
