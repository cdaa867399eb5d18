/*
 * Checks the screen that lists made videos, under Robolectric. setUp points the media provider at
 * a temporary folder. The first test makes two real clips through VideoShareActivityTest.makeVideo
 * and fixes their modification times, then checks row order, labels and the row click that opens
 * the share screen. The second test makes no videos and starts the screen with the
 * EXTRA_FROM_VIDEO flag, then checks the empty view, its click and where back leads. Each test
 * builds the activity itself and reads the intents it started from its shadow.
 */
package com.bramerel.animation.effect.video.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.birthday.photo.annimation.video.maker.editor.song.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import mediastore.MediaStoreProvider;
import storage.FileStorage;

@RunWith(RobolectricTestRunner.class)
public class VideoCreationActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // A plain media folder: the made videos are listed from the app's own folder.
        System.setProperty("mediastore.dir", tmp.getRoot().getPath());
        // Registers MediaStoreProvider under "media", the authority MediaStore content URIs use,
        // after the folder property above is set, so the screen's media queries are answered from
        // that folder.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Test
    public void listsMadeVideosNewestFirstAndOpensOne() throws Exception {
        File older = VideoShareActivityTest.makeVideo("older", 1);
        File newer = VideoShareActivityTest.makeVideo("newer", 2);
        // Both clips are made within moments of each other, so explicit times set the order:
        // 1.6e12 ms for "older" and 1.7e12 ms for "newer", which must then come first.
        older.setLastModified(1_600_000_000_000L);
        newer.setLastModified(1_700_000_000_000L);

        VideoCreationActivity activity = Robolectric.buildActivity(VideoCreationActivity.class).setup().get();
        // Runs any work the activity posted to the main looper, so the list is filled before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.recyclerView;
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_empty).getVisibility());
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so this
        // also shows that row 0 was bound.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("newer", ((TextView) first.findViewById(R.id.tvVideoTitle)).getText().toString());
        // The 2 s clip shows as "00:02" in minutes and seconds.
        assertEquals("00:02", ((TextView) first.findViewById(R.id.tvVideoDuration)).getText().toString());
        assertEquals("older", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tvVideoTitle)).getText().toString());

        // Clicking the first row opens the share screen with the clip's path in EXTRA_TEXT, the
        // same extra that VideoShareActivityTest.start passes.
        first.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoShareActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(newer.getPath(), intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void noVideosShowsEmptyViewAndBackAfterAVideoGoesHome() {
        // With EXTRA_FROM_VIDEO set to true, back leads to the home screen, as the last assertion
        // shows.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VideoCreationActivity.class)
                .putExtra("EXTRA_FROM_VIDEO", true);
        VideoCreationActivity activity = Robolectric.buildActivity(VideoCreationActivity.class, start).setup().get();
        View empty = activity.findViewById(R.id.list_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, activity.recyclerView.getVisibility());

        // The empty view acts as a button that opens photo selection.
        empty.performClick();
        assertEquals(MultiPhotoSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Reads the second started intent, after the one taken from the shadow above.
        activity.onBackPressed();
        assertEquals(StartAppScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
