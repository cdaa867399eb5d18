package com.bramerel.animation.effect.video.apps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.ui.DataChangeListener;
import app.photo.ui.PhotoFolderAdapter;
import app.photo.ui.PhotoSelectionAdapter;
import app.photo.ui.AlbumListAdapter;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.MyApplication;

/**
 * Picks photos album by album: the albums, the photos of the chosen album and the chosen photos,
 * each list refreshed through the DataChangeListener of another. Opened from the preview it
 * returns RESULT_OK to it; otherwise done opens the preview.
 */
public class MultiPhotoSelectionActivity extends AppCompatActivity implements View.OnClickListener {

    public MyApplication app;
    public boolean fromPreview;
    // On while the preview is open behind this screen: three photos must stay chosen.
    public boolean minImagesRequired;
    public AlbumListAdapter albumAdapter;
    public PhotoFolderAdapter photoAdapter;
    public PhotoSelectionAdapter selectionAdapter;
    public RecyclerView selectedList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiphoto_selection);
        app = MyApplication.instance;
        fromPreview = getIntent().getBooleanExtra("extra_from_preview", false);
        minImagesRequired = fromPreview;
        if (app.imagesByBucket == null) {
            app.loadImageBuckets();
        }

        RecyclerView albumList = findViewById(R.id.rvAlbums);
        RecyclerView photoList = findViewById(R.id.rvImageAlbum);
        selectedList = findViewById(R.id.rvSelectedImages);

        albumAdapter = new AlbumListAdapter(this);
        photoAdapter = new PhotoFolderAdapter(this);
        selectionAdapter = new PhotoSelectionAdapter(this);
        albumAdapter.listener = new AlbumChangeListener();
        photoAdapter.listener = new PhotoAddedListener();
        selectionAdapter.changeListener = new SelectionChangeListener();

        albumList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        albumList.setAdapter(albumAdapter);
        photoList.setLayoutManager(new GridLayoutManager(this, 3));
        photoList.setAdapter(photoAdapter);
        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedList.setAdapter(selectionAdapter);

        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The preview may have removed or reordered photos meanwhile.
        photoAdapter.notifyDataSetChanged();
        selectionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivBack) {
            onBackPressed();
            return;
        }
        int size = app.selectedImages.size();
        if (minImagesRequired && size < 3) {
            Toast.makeText(this, "Select at least 3 images", Toast.LENGTH_SHORT).show();
            return;
        }
        // The preview shows the first photo at once, so it needs one.
        if (size == 0) {
            Toast.makeText(this, "Select images first", Toast.LENGTH_SHORT).show();
            return;
        }
        if (fromPreview) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        startActivity(new Intent(this, MultiPhotoPreviewActivity.class));
    }

    /**
     * Another album was chosen: its photos replace the grid.
     */
    public final class AlbumChangeListener implements DataChangeListener<Object> {
        @Override
        public final void onChanged() {
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A photo was added: the chosen list grows and shows its end.
     */
    public final class PhotoAddedListener implements DataChangeListener<Object> {
        @Override
        public final void onChanged() {
            selectionAdapter.notifyDataSetChanged();
            selectedList.scrollToPosition(app.selectedImages.size() - 1);
        }
    }

    /**
     * A photo was removed: the grid's counters go down.
     */
    public final class SelectionChangeListener implements DataChangeListener<Object> {
        @Override
        public final void onChanged() {
            photoAdapter.notifyDataSetChanged();
        }
    }
}
