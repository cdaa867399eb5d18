/*
 * Dialog button listener that only cancels its dialog; StartAppScreenActivity uses it for No.
 */
package com.bramerel.animation.effect.video.apps.activity;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
