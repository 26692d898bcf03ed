/*
 * Loads a drawable resource for a context through the support library's ContextCompat, as one
 * static call with no state.
 */
package com.pellania.dday.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class DrawableHelper {

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
