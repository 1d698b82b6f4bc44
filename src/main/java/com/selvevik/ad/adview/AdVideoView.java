package com.selvevik.ad.adview;

import android.content.Context;
import android.widget.VideoView;

/**
 * Full-screen video view of the video interstitial: it fills the space its parent gives it
 * instead of keeping the video's own size.
 */
public class AdVideoView extends VideoView {

    public AdVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 0 as the default, an AT_MOST or EXACTLY spec gives the full offered size and an
        // UNSPECIFIED spec gives 0; the video's aspect is ignored.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
