/*
 * Exercises the multi-photo picker and the rearrange screen against four generated photos in two
 * albums, "Beach" and "Party". The photos are written once per class with ffmpeg into a shared
 * temporary folder. Before each test the media provider is pointed at that folder and the
 * application's buckets are reloaded, so MyApplication.instance holds the bucketIds,
 * imagesByBucket and selectedImages that the screens read and change. Taps go through tap and
 * settle, which pump the main looper and force RecyclerView layout until thumbnails are filled,
 * because view holders exist only once the lists are measured and laid out. The tests then check
 * the shared selection list, per-image counts, and what the done button starts or returns.
 */
package com.bramerel.animation.effect.video.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.MyApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mediastore.MediaStoreProvider;
import model.ImageItem;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectionTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set once in makePhotos and reused by every test's setUp, because the class rule keeps the
     * folder for the whole class.
     */
    private static File dir;
    private MyApplication app;

    /** Two albums of two small photos each. */
    @BeforeClass
    public static void makePhotos() throws Exception {
        dir = tmp.newFolder("media");
        image(new File(dir, "Beach/b1.jpg"), "0x3366CC");
        image(new File(dir, "Beach/b2.png"), "0xCC6633");
        image(new File(dir, "Party/p1.jpg"), "0x33CC66");
        image(new File(dir, "Party/p2.png"), "0xCCCC33");
    }

    @Before
    public void setUp() {
        // Reset for each test because phoneWithoutPhotos points the property at an empty folder;
        // the provider is registered again and the buckets reloaded, so each screen starts from
        // this folder's two albums.
        System.setProperty("mediastore.dir", dir.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app = MyApplication.instance;
        app.loadImageBuckets();
    }

    /**
     * Each image is a single 32x32 frame of one colour, and ffmpeg picks JPEG or PNG from the file
     * extension. A non-zero exit fails the class setup, and inheritIO shows ffmpeg's errors in the
     * test output.
     */
    private static void image(File file, String color) throws Exception {
        file.getParentFile().mkdirs();
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=" + color + ":s=32x32", "-frames:v", "1", file.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    /** Lets the lists lay out and Glide's loads land. */
    private static void settle(RecyclerView list) throws Exception {
        // Runs at most 100 rounds with 50 ms sleeps, about five seconds. If the thumbnails never
        // load, the loop simply ends and the caller carries on.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The width is exactly 1080 and the height at most 1920, so the list sizes itself to
            // its rows and child views exist to inspect.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            boolean loaded = list.getChildCount() > 0;
            for (int c = 0; c < list.getChildCount(); c++) {
                View child = list.getChildAt(c);
                ImageView image = child.findViewById(R.id.imageView1);
                // A child counts as loaded if it is hidden, has no imageView1, or already shows a
                // drawable; an empty list never counts as loaded.
                loaded &= child.getVisibility() != View.VISIBLE || image == null || image.getDrawable() != null;
            }
            if (loaded) {
                return;
            }
            // The sleep gives Glide's background loads time to finish before the next idle
            // delivers their results.
            Thread.sleep(50);
        }
    }

    private static void tap(RecyclerView list, int position, int id) throws Exception {
        settle(list);
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // the settle before it is what makes the holder exist; the settle after it lets the
        // click's updates show.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        settle(list);
    }

    /**
     * Albums are matched by the bucketName of their first image, since the bucket ids are opaque
     * keys; index then picks an image within that album's list.
     */
    private ImageItem album(String name, int index) {
        for (String id : app.bucketIds) {
            if (app.imagesByBucket.get(id).get(0).bucketName.equals(name)) {
                return app.imagesByBucket.get(id).get(index);
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Uses the same match against the adapter's own album order to give the row to tap in
     * rvAlbums; an unknown name fails with that name as the message.
     */
    private int albumRow(MultiPhotoSelectionActivity activity, String name) {
        for (int i = 0; i < activity.albumAdapter.albums.size(); i++) {
            if (app.imagesByBucket.get(activity.albumAdapter.albums.get(i)).get(0).bucketName.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void picksFromTwoAlbumsAndDoneOpensPreview() throws Exception {
        MultiPhotoSelectionActivity activity = Robolectric.buildActivity(MultiPhotoSelectionActivity.class).setup().get();
        RecyclerView albums = activity.findViewById(R.id.rvAlbums);
        RecyclerView photos = activity.findViewById(R.id.rvImageAlbum);
        // These are the two albums made from the two folders in makePhotos.
        assertEquals(2, activity.albumAdapter.getItemCount());

        // Tap order is Beach #0, Party #1, then Party #0, so selectedImages holds the photos in
        // that order and index 2 is Party #0.
        tap(albums, albumRow(activity, "Beach"), R.id.clickableView);
        assertEquals(2, photos.getAdapter().getItemCount());
        tap(photos, 0, R.id.clickableView);
        tap(albums, albumRow(activity, "Party"), R.id.clickableView);
        tap(photos, 1, R.id.clickableView);
        tap(photos, 0, R.id.clickableView);

        assertEquals(3, app.selectedImages.size());
        assertEquals("Beach", app.selectedImages.get(0).bucketName);
        assertEquals("Party", app.selectedImages.get(2).bucketName);
        RecyclerView tray = activity.findViewById(R.id.rvSelectedImages);
        settle(tray);
        // The third tray entry exists and is visible once the tray has been laid out.
        assertEquals(View.VISIBLE, tray.findViewHolderForAdapterPosition(2).itemView.getVisibility());

        // With three photos and no preview extra, done starts the preview screen instead of
        // finishing with a result.
        activity.findViewById(R.id.btn_done).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiPhotoPreviewActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void phoneWithoutPhotosOpensEmptyAndDoneStays() throws Exception {
        // A fresh empty folder and a re-registered provider leave loadImageBuckets with no albums,
        // so done has nothing to send on.
        System.setProperty("mediastore.dir", tmp.newFolder().getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app.loadImageBuckets();
        MultiPhotoSelectionActivity activity = Robolectric.buildActivity(MultiPhotoSelectionActivity.class).setup().get();
        assertEquals(0, activity.albumAdapter.getItemCount());
        activity.findViewById(R.id.btn_done).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fromPreviewCountsRemovalAndThreePhotoRule() throws Exception {
        // Party's two photos are selected before the screen opens; Beach #0 is kept aside to be
        // tapped twice later.
        ImageItem beach = album("Beach", 0);
        app.selectedImages.add(album("Party", 0));
        app.selectedImages.add(album("Party", 1));
        // extra_from_preview sets minImagesRequired, which makes done demand at least three
        // selected photos.
        Intent intent = new Intent().putExtra("extra_from_preview", true);
        MultiPhotoSelectionActivity activity = Robolectric.buildActivity(MultiPhotoSelectionActivity.class, intent).setup().get();
        assertTrue(activity.minImagesRequired);

        // Two photos are not enough while the preview waits.
        activity.findViewById(R.id.btn_done).performClick();
        assertEquals("Select at least 3 images", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        RecyclerView albums = activity.findViewById(R.id.rvAlbums);
        RecyclerView photos = activity.findViewById(R.id.rvImageAlbum);
        tap(albums, albumRow(activity, "Beach"), R.id.clickableView);
        // The row is Beach #0's index in the list under app.firstBucketId. The taps rely on that
        // list being Beach's after its album is tapped, because indexOf would return -1 otherwise.
        int row = app.imagesByBucket.get(app.firstBucketId).indexOf(beach);
        // Two taps on the same photo add it twice: its count goes to 2, the selection grows to
        // four, and its counter reads "2".
        tap(photos, row, R.id.clickableView);
        tap(photos, row, R.id.clickableView);
        assertEquals(2, beach.count);
        assertEquals(4, app.selectedImages.size());
        TextView counter = photos.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.textView1);
        assertEquals("2", counter.getText().toString());

        RecyclerView tray = activity.findViewById(R.id.rvSelectedImages);
        settle(tray);
        // Tray position 3 is the second copy of Beach #0.
        assertEquals(View.VISIBLE, tray.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ivRemove).getVisibility());
        // Removing it drops Beach #0's count back to 1 and leaves three photos. maxImages then
        // reads 2, and a toast warns about the three-photo minimum.
        tap(tray, 3, R.id.ivRemove);
        assertEquals(3, app.selectedImages.size());
        assertEquals(1, beach.count);
        assertEquals(2, app.maxImages);
        assertEquals("1", ((TextView) photos.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.textView1)).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("At least 3 images require"));
        // With three left nothing more can be removed.
        assertEquals(View.GONE, tray.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivRemove).getVisibility());

        // In preview mode a valid done returns RESULT_OK and finishes, instead of starting another
        // screen.
        activity.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rearrangeReordersRemovesAndReturnsOk() throws Exception {
        // The photos are selected in album order b1, b2, p1, p2.
        ImageItem b1 = album("Beach", 0), b2 = album("Beach", 1), p1 = album("Party", 0), p2 = album("Party", 1);
        app.selectedImages.add(b1);
        app.selectedImages.add(b2);
        app.selectedImages.add(p1);
        app.selectedImages.add(p2);
        Intent intent = new Intent().putExtra("extra_from_preview", true);
        ReArrangeActivity activity = Robolectric.buildActivity(ReArrangeActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvSelectedImages);
        settle(list);
        assertSame(activity.adController, activity.adViewContainer.getChildAt(0));

        // A drag of the first photo over the third, one step at a time.
        ReArrangeActivity.ReorderCallback drag = activity.new ReorderCallback();
        // Trace: moving 0 to 1 gives b2, b1, p1, p2; moving 1 to 2 then gives b2, p1, b1, p2, and
        // clearView ends the drag.
        drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        settle(list);
        drag.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(2));
        drag.clearView(list, list.findViewHolderForAdapterPosition(2));
        settle(list);
        assertEquals(java.util.Arrays.asList(b2, p1, b1, p2), app.selectedImages);
        assertEquals(0, app.maxImages);

        // Removing row 1 drops p1, and the adapter shrinks to three rows.
        tap(list, 1, R.id.ivRemove);
        assertEquals(java.util.Arrays.asList(b2, b1, p2), app.selectedImages);
        assertEquals(3, list.getAdapter().getItemCount());

        // Done in preview mode returns RESULT_OK and finishes the rearrange screen.
        activity.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
