/*
 * Only a Back press while keyCount is 0 is handled. It raises keyCount to 1 and consumes the key
 * when the listener's onClickCloseButton returns true.
 */
package com.selvevik.ad.adview;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener
  implements DialogInterface.OnKeyListener
{
  private RmCloseHelper helper;

  DialogKeyListener(RmCloseHelper helper)
  {
    this.helper = helper;
  }

  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    boolean consumed = false;
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.helper.keyCount == 0))
    {
      this.helper.keyCount = (1 + this.helper.keyCount);
      if ((this.helper.listener != null) && (this.helper.listener.onClickCloseButton()))
        consumed = true;
    }
    else
    {
      // Any other key, or a Back press once keyCount is no longer 0, passes 0 to setKeyState and
      // leaves the key unconsumed.
      RmCloseHelper.setKeyState(this.helper, 0);
    }
    return consumed;
  }
}
