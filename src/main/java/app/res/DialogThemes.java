package app.res;

import com.garralin.cloudquery_gansu.R;

/**
 * Resource ids: the dialog theme of the confirm dialogs.
 */
public final class DialogThemes {
    public static final int DEFAULT = R.style.H5ConfirmDialogStyle;
}
