package com.selvevik.ad.adview;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;

/**
 * Info dialog; mediaPlayer plays its sound, which a touch stops. Nothing in the SDK opens it.
 */
public class ShowInfoDialog extends Dialog {

    MediaPlayer mediaPlayer;

    public ShowInfoDialog(Context context) {
        super(context);
    }

    final void closeInfo() {
        dismiss();
    }

    /**
     * Static entry point for a touch-up; it only dismisses the dialog.
     */
    static void handleTouchUp(ShowInfoDialog dialog) {
        dialog.closeInfo();
    }
}
