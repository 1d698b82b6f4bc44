package com.selvevik.ad.adview;

import android.view.MotionEvent;
import android.view.View;

/**
 * Toolbar buttons of AdWebView, told apart by the view id AdWebView sets: 1 back, 2 forward,
 * 3 refresh, 4 share, 5 close, 6 stop loading. Down shows the pressed background, up restores it
 * and does the button's job.
 */
final class BarButtonTouchListener implements View.OnTouchListener {

    private AdWebView host;

    BarButtonTouchListener(AdWebView host) {
        this.host = host;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundDrawable(host.barBackgroundPressed);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            view.setBackgroundDrawable(host.barBackground);
            // The ids must match those AdWebView assigns; any other id only restores the
            // background.
            switch (view.getId()) {
            case 1:
                host.webView.goBack();
                break;
            case 2:
                host.webView.goForward();
                break;
            case 3:
                host.webView.reload();
                break;
            case 4:
                host.shareLink();
                break;
            case 5:
                host.finish();
                break;
            case 6:
                host.webView.stopLoading();
                host.updateNavigationButtons();
                break;
            }
        }
        // Always true, so the view gets no click of its own; a button acts only on ACTION_UP.
        return true;
    }
}
