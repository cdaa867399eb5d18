/*
 * Dialog button handler whose only action is to close the dialog; VideoShareActivity uses it for
 * its warning.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    public DismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
