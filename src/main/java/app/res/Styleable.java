package app.res;

import com.garralin.cloudquery_gansu.R;

/**
 * Resource ids: the attributes of the clear-button input (ClearEditText); index 0 is its icon.
 */
public final class Styleable {
    public static final int[] STYLEABLE_CLEAR_EDIT_TEXT = R.styleable.ClearEditText;
    public static final int ICON_WIDTH = R.styleable.ClearEditText_clearIconWidth;
    public static final int ICON_HEIGHT = R.styleable.ClearEditText_clearIconHeight;
    public static final int ICON_MARGIN_TOP = R.styleable.ClearEditText_clearIconMarginTop;
    public static final int ICON_MARGIN_END = R.styleable.ClearEditText_clearIconMarginEnd;
}
