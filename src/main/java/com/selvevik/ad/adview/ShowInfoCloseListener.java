/*
 * Closes the info dialog when a touch is released. Returning false leaves the event unconsumed, so
 * the view's other handling still runs.
 */
package com.selvevik.ad.adview;

import android.view.MotionEvent;
import android.view.View;

final class ShowInfoCloseListener
  implements View.OnTouchListener
{
  private ShowInfoDialog dialog;

  ShowInfoCloseListener(ShowInfoDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_UP)
      this.dialog.closeInfo();
    return false;
  }
}
