package com.bramerel.animation.effect.video.apps.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.ui.SelectedPhotoListAdapter;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bramerel.animation.effect.video.apps.MyApplication;
import com.google.android.gms.ads.AdView;

import java.util.Collections;

import ralletia.BannerSetupRunnableReArrange;

/**
 * The chosen photos in order: dragged to reorder, removed with their button. The changes are
 * made to app.selectedImages at once; leaving returns RESULT_OK so the preview starts over.
 */
public class ReArrangeActivity extends AppCompatActivity implements View.OnClickListener {

    public MyApplication app;
    public SelectedPhotoListAdapter adapter;
    public RecyclerView selectedList;
    public FrameLayout adViewContainer;
    public AdView adController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rearrange_photos);
        app = MyApplication.instance;
        selectedList = findViewById(R.id.rvSelectedImages);
        adapter = new SelectedPhotoListAdapter(this);
        selectedList.setLayoutManager(new GridLayoutManager(this, 3));
        selectedList.setAdapter(adapter);
        new ItemTouchHelper(new ReorderCallback()).attachToRecyclerView(selectedList);
        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        adViewContainer = findViewById(R.id.ad_view_container);
        // Posted so the container has been laid out when the banner reads its width.
        adViewContainer.post(new BannerSetupRunnableReArrange(this));
    }

    @Override
    public void onClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDestroy() {
        if (adController != null) {
            adController.destroy();
        }
        super.onDestroy();
    }

    /**
     * Drag-to-reorder in every direction of the grid.
     */
    public final class ReorderCallback extends ItemTouchHelper.Callback {
        @Override
        public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
            int from = holder.getAdapterPosition();
            int to = target.getAdapterPosition();
            Collections.swap(app.selectedImages, from, to);
            adapter.notifyItemMoved(from, to);
            // Frames from the lowest moved position on must be drawn again.
            app.maxImages = Math.min(app.maxImages, Math.min(from, to));
            return true;
        }

        @Override
        public final void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        }

        @Override
        public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            super.clearView(recyclerView, holder);
            // Rebinds the numbers and the positions the remove buttons hold.
            adapter.notifyDataSetChanged();
        }
    }
}
