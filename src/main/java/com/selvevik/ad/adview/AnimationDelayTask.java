/*
 * A timer task that, when it fires, posts a RemoveViewRunnable to the layout's handler, so the
 * listener's container is removed on the handler's thread.
 */
package com.selvevik.ad.adview;

import java.util.TimerTask;

final class AnimationDelayTask extends TimerTask
{
  private HideAnimationListener listener;

  AnimationDelayTask(HideAnimationListener listener)
  {
    this.listener = listener;
  }

  @Override
  public final void run()
  {
    this.listener.adLayout.handler.post(new RemoveViewRunnable(this.listener.adLayout, this.listener.container));
  }
}
