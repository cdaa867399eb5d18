/*
 * Switches the video transition theme when a row other than the current one is tapped. It empties
 * the old theme's working folder on a background thread and stores the new constant in
 * app.transitionType and in shared preferences. It stops the preview's playback, drops Glide's
 * memory cache and resets storage, then recreates the activity's Glide request managers. It shows
 * the loader and restarts either playback or an AudioExtractThread. Last, it starts
 * MultiPhotoSaveService with the loaded theme and redraws the list.
 */
package app.photo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.bramerel.animation.effect.video.apps.activity.MultiPhotoPreviewActivity;
import com.bramerel.animation.effect.video.apps.service.MultiPhotoSaveService;

import java.util.ArrayList;

import storage.FileStorage;
import theme.AssetPreparer;

public final class VideoThemeClickListener implements View.OnClickListener {

    public final int position;

    public final VideoThemeAdapter adapter;

    @Override
    public final void onClick(View v) {

        final ArrayList themes = this.adapter.themes;

        int i = this.position;
        final AssetPreparer transitionType = (AssetPreparer) themes.get(i);

        MyApplication app = this.adapter.app;
        final AssetPreparer type = app.transitionType;
        // Tapping the active theme again changes nothing.
        if (transitionType != type) {
            // Uses the previous theme's name, so it is the old theme's folder that gets emptied.
            String themeName = type.toString();
            new ThemeDirectoryThread(this.adapter, themeName).start();
            app.recentPaths.clear();

            app.transitionType = this.adapter.themes.get(i);

            String currentTheme = transitionType.toString();
            SharedPreferences sharedPreferences = app.getSharedPreferences("theme", 0);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // commit writes synchronously, so the choice is stored before the service starts.
            edit.putString("current_theme", currentTheme);
            edit.commit();

            MultiPhotoPreviewActivity activity = this.adapter.activity;
            MyApplication.ready = false;
            activity.app.recentPaths.clear();
            activity.handler.removeCallbacks(activity.playbackController);
            activity.playbackController.reset();
            // clear Glide's memory caches
            Glide glide = Glide.get(activity);
            // Glide requires clearMemory to run on the main thread, which is where this click
            // handler runs.
            glide.clearMemory();
            activity.new CacheClearThread().start();
            FileStorage.resetStorage(activity);
            activity.glide = Glide.with(activity);
            activity.frameGlide = Glide.with(activity);
            activity.loaderView.setVisibility(View.VISIBLE);
            // When app.busy is set, the playback controller is started directly; otherwise a new
            // AudioExtractThread is started instead.
            if (activity.app.busy) {
                activity.playbackController.play();
            } else {
                activity.new AudioExtractThread().start();
            }
            Intent intent = new Intent(app, MultiPhotoSaveService.class);
            // The service receives what app.loadTheme returns, read after transitionType has been
            // set.
            intent.putExtra("selected_theme", app.loadTheme());
            app.startService(intent);
            // Rebinds all rows so the check moves to the new theme.
            this.adapter.notifyDataSetChanged();
        }
    }

    public VideoThemeClickListener(VideoThemeAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
