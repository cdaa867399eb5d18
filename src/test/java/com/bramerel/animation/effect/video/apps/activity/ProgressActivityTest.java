/*
 * Checks the two progress screens through the progressListener slot on MyApplication.instance.
 * Each screen sits in that slot while shown, turns progress callbacks into text on progressText,
 * and opens VideoShareActivity with the saved path in EXTRA_TEXT. The main looper is idled after
 * each callback, before the text is read, so updates posted to the main thread have been applied.
 */
package com.bramerel.animation.effect.video.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bramerel.animation.effect.video.apps.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import listener.ProgressListener;

@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {

    @Test
    public void showsReportedFiguresThenOpensShareScreen() {
        MultiPhotoProgressActivity activity = Robolectric.buildActivity(MultiPhotoProgressActivity.class).setup().get();
        ProgressListener listener = MyApplication.instance.progressListener;
        assertSame(activity, listener);

        // The shown figures are not the raw values: 60 in the prepare phase reads 15%, and 40 in
        // the video phase reads 55%, so both phases are mapped onto one overall percentage.
        listener.onPrepareProgress(60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Preparing Video 15%", activity.progressText.getText().toString());
        listener.onVideoProgress(40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Creating Video 55%", activity.progressText.getText().toString());

        listener.onVideoSaved("/made/video.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoShareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("/made/video.mp4", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void videoEffectScreenTakesProgressOnlyInFrontAndOpensShareDirectly() {
        ActivityController<VideoEffectProgressActivity> controller =
                Robolectric.buildActivity(VideoEffectProgressActivity.class).setup();
        VideoEffectProgressActivity activity = controller.get();
        MyApplication.instance.progressListener.onVideoProgress(7);
        shadowOf(Looper.getMainLooper()).idle();
        // Single-digit figures are zero-padded to two digits, so 7 reads as 07.
        assertEquals("Creating Video 07%", activity.progressText.getText().toString());

        // onVideoSaved is called on the activity directly, and it opens the share screen without
        // an idle.
        activity.onVideoSaved("/made/effect.mp4");
        assertEquals("/made/effect.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // Pausing and stopping empties the listener slot, so progress reaches this screen only
        // while it is in front.
        controller.pause().stop();
        assertNull(MyApplication.instance.progressListener);
    }
}
