package com.selvevik.ad.adview;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.selvevik.ad.util.DrawableCallback;

/**
 * Sets the loaded drawable on the dialog's ImageView with the given id.
 */
final class DrawableImageCallback
  implements DrawableCallback
{
  private ShowInfoDialog dialog;
  private int imageViewId;

  DrawableImageCallback(ShowInfoDialog paramShowInfoDialog, int paramInt)
  {
    this.dialog = paramShowInfoDialog;
    this.imageViewId = paramInt;
  }

  @Override
  public final void onDrawableLoaded(Drawable paramDrawable)
  {
    ((ImageView)this.dialog.findViewById(this.imageViewId)).setImageDrawable(paramDrawable);
  }
}
