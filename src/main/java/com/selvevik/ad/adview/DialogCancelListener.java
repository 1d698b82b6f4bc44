package com.selvevik.ad.adview;

import android.content.DialogInterface;

/**
 * Clears the showing flag, notifies the listener and resets the close state whenever the dialog is
 * cancelled.
 */
final class DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  private RmCloseHelper helper;

  DialogCancelListener(RmCloseHelper paramRmCloseHelper)
  {
    this.helper = paramRmCloseHelper;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    if (this.helper.showing)
      RmCloseHelper.setShowing(this.helper, false);
    if (this.helper.listener != null)
    {
      RmCloseHelper localRmCloseHelper = this.helper;
      this.helper.listener.sendMogoCloseed();
    }
    RmCloseHelper.setCloseState(this.helper, 0);
  }
}
