/*
 * When the dialog is cancelled, it clears the helper's showing flag if set and calls
 * sendMogoCloseed when a listener exists. In every case it then passes 0 to setCloseState.
 */
package com.selvevik.ad.adview;

import android.content.DialogInterface;

final class DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  private RmCloseHelper helper;

  DialogCancelListener(RmCloseHelper helper)
  {
    this.helper = helper;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.helper.showing)
      RmCloseHelper.setShowing(this.helper, false);
    if (this.helper.listener != null)
    {
      this.helper.listener.sendMogoCloseed();
    }
    RmCloseHelper.setCloseState(this.helper, 0);
  }
}
