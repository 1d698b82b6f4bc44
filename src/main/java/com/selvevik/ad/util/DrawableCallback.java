/*
 * Receives a Drawable through onDrawableLoaded once it has loaded.
 */
package com.selvevik.ad.util;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {

	void onDrawableLoaded(Drawable drawable);
}
