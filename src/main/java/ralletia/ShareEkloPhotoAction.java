/*
 * When an ad load completes, opens the video share screen for the Eklo photo progress activity's
 * finished video. videoPath is passed as EXTRA_TEXT, and the launch goes through ActivityLauncher
 * with the activity's progressImage.
 */
package ralletia;

import android.content.Intent;

import com.bramerel.animation.effect.video.apps.activity.EkloPhotoProgressActivity;
import com.bramerel.animation.effect.video.apps.activity.VideoShareActivity;
import launcher.ActivityLauncher;
import ads.AdLoadListener;

public final class ShareEkloPhotoAction implements AdLoadListener {

    public final EkloPhotoProgressActivity activity;

    public ShareEkloPhotoAction(EkloPhotoProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        EkloPhotoProgressActivity a = activity;
        Intent intent = new Intent(a, VideoShareActivity.class);
        // With NEW_TASK plus CLEAR_TOP, if the share screen already exists in the task, the
        // activities above it are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Intent.EXTRA_TEXT, a.videoPath);
        ActivityLauncher.launch(a.progressImage, intent);
    }
}
