package app.res;

import com.garralin.cloudquery_gansu.R;

/**
 * Resource ids: the default clear icon of the clear-button input (ClearEditText).
 */
public final class Defaults {
    public static final int DEFAULT_ICON = R.drawable.icon_clear_graybg;
}
