package com.selvevik.ad.adview;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the info view on ACTION_UP (1) and returns false so the touch still propagates.
 */
final class ShowInfoCloseListener
  implements View.OnTouchListener
{
  private ShowInfoDialog dialog;

  ShowInfoCloseListener(ShowInfoDialog paramShowInfoDialog)
  {
    this.dialog = paramShowInfoDialog;
  }

  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    if (paramMotionEvent.getAction() == 1)
      this.dialog.closeInfo();
    return false;
  }
}
