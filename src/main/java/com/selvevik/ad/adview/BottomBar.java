/*
 * Draws the filled part of a progress strip, from the left edge, in proportion to progress.
 */
package com.selvevik.ad.adview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Page-load progress strip of AdWebView; WebChromeHandler sets the progress (0-100).
 */
final class BottomBar extends View {

    int progress = 0;
    private Paint paint = new Paint();

    BottomBar(Context context) {
        super(context);
        paint.setColor(Color.rgb(51, 153, 255));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The multiplication comes first so integer division keeps small values; for example,
        // width 400 at 25 fills 100 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100, getHeight(), paint);
    }
}
