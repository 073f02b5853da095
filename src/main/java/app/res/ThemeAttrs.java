package app.res;

import com.garralin.cloudquery_gansu.R;

/**
 * Resource ids: the theme attributes a view reads its theme overlay from.
 */
public final class ThemeAttrs {
    public static final int theme = R.attr.theme;
    public static final int themeOverlay = R.attr.themeOverlay;
}
