/*
 * Lists the photo albums in a RecyclerView, with one row for each bucket key of the application's
 * imagesByBucket map, sorted by name without regard to case. Each row takes its cover picture and
 * label from the first image of its bucket. Its checkbox is on for the bucket whose name equals
 * app.firstBucketId. Taps go to AlbumClickListener, which writes the new name into that shared
 * field and refreshes this adapter.
 */
package app.photo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bramerel.animation.effect.video.apps.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import model.ImageItem;

public final class AlbumListAdapter extends RecyclerView.Adapter {

    public final LayoutInflater inflater;
    public final RequestManager glide;
    public final MyApplication app;
    /**
     * Snapshot of the bucket keys, taken once in the constructor; later changes to imagesByBucket
     * do not show up here.
     */
    public final ArrayList<String> albums;
    public DataChangeListener<Object> listener;

    /**
     * Casts both arguments to String, so the list it sorts must hold only Strings. Here "beach"
     * sorts before "Camera", where plain compareTo would put "Camera" first.
     */
    public final class CaseInsensitiveComparator implements Comparator {

        @Override
        public final int compare(Object o1, Object o2) {
            String s1 = (String) o1;
            String s2 = (String) o2;
            return s1.compareToIgnoreCase(s2);
        }
    }

    public final class AlbumViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final CheckBox checkBox;
        public final ImageView imageView;
        public final TextView textView;
        public final View clickView;

        public AlbumViewHolder(View view) {
            super(view);
            this.view = view;
            checkBox = view.findViewById(R.id.cbSelect);
            imageView = view.findViewById(R.id.imageView1);
            textView = view.findViewById(R.id.textView1);
            clickView = view.findViewById(R.id.clickableView);
        }
    }

    public AlbumListAdapter(Context context) {
        app = MyApplication.instance;
        albums = new ArrayList<>(app.imagesByBucket.keySet());
        glide = Glide.with(context);
        Collections.sort(albums, new CaseInsensitiveComparator());
        // Building the adapter overwrites any bucket selected earlier, when there is a bucket.
        if (!albums.isEmpty()) {
            app.firstBucketId = albums.get(0);
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        return new AlbumViewHolder(inflater.inflate(R.layout.items, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        AlbumViewHolder holder = (AlbumViewHolder) h;

        String albumName = albums.get(position);
        MyApplication app = this.app;
        ArrayList<ImageItem> list = app.imagesByBucket.get(albumName);
        if (list == null) {
            list = new ArrayList<>();
        }
        // The cover picture and the shown name both come from the bucket's first entry.
        ImageItem item = list.get(0);

        TextView textView = holder.textView;
        // The selected state lets the TextView scroll a long name when its layout uses marquee
        // ellipsizing.
        textView.setSelected(true);
        textView.setText(item.bucketName);
        glide.load(item.path).into(holder.imageView);

        // Map keys are unique, so at most one row is checked.
        boolean equals = albumName.equals(app.firstBucketId);
        holder.checkBox.setChecked(equals);

        // Each bind makes a fresh listener that carries this row's album name.
        AlbumClickListener clickListener = new AlbumClickListener(this, albumName, item);
        holder.clickView.setOnClickListener(clickListener);
    }

    @Override
    public final int getItemCount() {
        return albums.size();
    }
}
