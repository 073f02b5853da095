package app.res;

import com.garralin.cloudquery_gansu.R;

/**
 * Resource ids: the default status bar colour.
 */
public final class BarColors {
    public static final int statusBar = R.color.status_bar;
}
