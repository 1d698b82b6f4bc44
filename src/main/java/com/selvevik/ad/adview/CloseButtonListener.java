/*
 * Closes the helper only when a listener is set and its onClickCloseButton returns false. With no
 * listener, or a true result, the click does nothing.
 */
package com.selvevik.ad.adview;

import android.view.View;

final class CloseButtonListener
  implements View.OnClickListener
{
  private RmCloseHelper helper;

  CloseButtonListener(RmCloseHelper helper)
  {
    this.helper = helper;
  }

  @Override
  public final void onClick(View view)
  {
    if ((this.helper.listener == null) || (this.helper.listener.onClickCloseButton()))
      return;
    this.helper.close();
  }
}
