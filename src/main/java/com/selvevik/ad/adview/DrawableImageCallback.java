/*
 * Shows a loaded drawable in the dialog's ImageView with the stored id. The view is looked up only
 * when the drawable arrives, so the dialog's content must contain that id by then.
 */
package com.selvevik.ad.adview;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.selvevik.ad.util.DrawableCallback;

final class DrawableImageCallback
  implements DrawableCallback
{
  private ShowInfoDialog dialog;
  private int imageViewId;

  DrawableImageCallback(ShowInfoDialog dialog, int imageViewId)
  {
    this.dialog = dialog;
    this.imageViewId = imageViewId;
  }

  @Override
  public final void onDrawableLoaded(Drawable drawable)
  {
    ((ImageView)this.dialog.findViewById(this.imageViewId)).setImageDrawable(drawable);
  }
}
