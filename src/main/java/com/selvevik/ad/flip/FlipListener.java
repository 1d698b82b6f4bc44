/*
 * Callback that receives each interpolated time while a flip animation runs.
 */
package com.selvevik.ad.flip;

public interface FlipListener {
    public void onFlip(float interpolatedTime);
}
