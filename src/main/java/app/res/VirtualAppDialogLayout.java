package app.res;

import com.garralin.cloudquery_gansu.R;

/**
 * Resource ids: the layout of the clone-environment dialog.
 */
public final class VirtualAppDialogLayout {
    public static final int dialogLayout = R.layout.dlg_virtual_app;
}
