/*
 * On touch release, it calls the dialog's handleTouchUp and then stops any media player and resets
 * it to idle. The touch is never consumed.
 */
package com.selvevik.ad.adview;

import android.view.MotionEvent;
import android.view.View;

final class ShowInfoTouchListener
  implements View.OnTouchListener
{
  private ShowInfoDialog dialog;

  ShowInfoTouchListener(ShowInfoDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_UP)
    {
      // The dialog's touch-up handling runs before mediaPlayer is stopped and reset.
      ShowInfoDialog.handleTouchUp(this.dialog);
      if (this.dialog.mediaPlayer != null)
      {
        this.dialog.mediaPlayer.stop();
        this.dialog.mediaPlayer.reset();
      }
    }
    return false;
  }
}
