/*
 * Click listener that closes the dialog it was built with; SplashActivity uses it for the
 * permission dialog's later button.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.app.Dialog;
import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissDialogListener(Dialog dialog2) {
        this.dialog = dialog2;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
