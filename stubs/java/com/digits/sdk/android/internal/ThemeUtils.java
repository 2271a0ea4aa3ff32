// Stand-in for Digits (com.digits.sdk.android.internal.ThemeUtils), used only by the in-tree com/digits files: the
// accent colour of the theme.
package com.digits.sdk.android.internal;

import android.content.res.Resources;
import android.util.TypedValue;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static int getAccentColor(Resources resources, Resources.Theme theme) {
        TypedValue value = new TypedValue();
        theme.resolveAttribute(android.R.attr.colorAccent, value, true);
        return value.resourceId != 0 ? resources.getColor(value.resourceId, theme) : value.data;
    }
}
