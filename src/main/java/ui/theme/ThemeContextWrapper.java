/*
 * Builds a view's context from its XML attributes. A style resource resolved from the themeOverlay
 * attribute is wrapped in a ContextThemeWrapper, and any theme set on the view is then layered
 * over it. When no such resource is found, or the base already wraps that same resource, the base
 * context is returned as it is.
 */
package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import app.res.ThemeAttrs;

public class ThemeContextWrapper {

    /**
     * getResourceId reads these by position: index 0 is android:theme and index 1 is the app's
     * theme attribute.
     */
    private static final int[] themeAttrs = {android.R.attr.theme, ThemeAttrs.theme};

    private static final int[] styleAttrs = {ThemeAttrs.themeOverlay};

    private static int getThemeOverlayResId(Context context, AttributeSet attrs) {
        int themeResId = 0;
        TypedArray a = context.obtainStyledAttributes(attrs, themeAttrs);
        final int androidThemeId = a.getResourceId(0, 0);
        final int overlayThemeId = a.getResourceId(1, 0);
        // Both ids are read before recycle, because the array must not be used afterwards.
        a.recycle();

        // Return first available id
        themeResId = androidThemeId != 0 ? androidThemeId : overlayThemeId;

        return themeResId;
    }

    /**
     * The lookup falls through the view's attrs, then defStyleAttr in the theme, then defStyleRes.
     * It returns 0 when none of them sets themeOverlay.
     */
    private static int getStyleAttrResId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray a = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        final int ap = a.getResourceId(0, 0);
        a.recycle();
        return ap;
    }

    public static Context createThemedContext(Context baseContext, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // Obtain ap data
        final int ap = getStyleAttrResId(baseContext, attrs, defStyleAttr, defStyleRes);

        // Create a themed context if there is a theme ID
        // If the base context is already themed, don't re-theme it
        final boolean isThemedContext = (baseContext instanceof ContextThemeWrapper) && ((ContextThemeWrapper) baseContext).getThemeResId() == ap;
        if (ap != 0 && !isThemedContext) {

            final ContextThemeWrapper themedContext = new ContextThemeWrapper(baseContext, ap);

            // Add theme overlay, if needed
            int themeId = getThemeOverlayResId(baseContext, attrs);
            if (themeId != 0) {
                // Passing force as true lets the view's own theme override values that the overlay
                // style already set.
                themedContext.getTheme().applyStyle(themeId, true);
            }

            // Return themed context
            return themedContext;
        }

        // Return context unchanged
        return baseContext;
    }
}
