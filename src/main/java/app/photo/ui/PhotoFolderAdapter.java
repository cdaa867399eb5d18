/*
 * Shows the photos of the current album as a grid. It reads app.firstBucketId and the matching
 * list in app.imagesByBucket on every count and bind, with nothing cached. So a change of album
 * made by AlbumClickListener shows up as soon as this adapter is refreshed. Each tile shows the
 * photo and how many times it has been picked, and AddImageClickListener adds it to the selection
 * on a tap.
 */
package app.photo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.birthday.photo.annimation.video.maker.editor.song.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bramerel.animation.effect.video.apps.MyApplication;

import java.util.ArrayList;

import model.ImageItem;

public final class PhotoFolderAdapter extends RecyclerView.Adapter {

    public final LayoutInflater inflater;
    public final RequestManager glide;
    public final MyApplication app;
    /**
     * Optional; AddImageClickListener calls it after each pick when it is set.
     */
    public DataChangeListener<Object> listener;

    public final class PhotoFolderViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final ImageView imageView;
        public final TextView textView;
        public final View clickView;

        public PhotoFolderViewHolder(View view) {
            super(view);
            this.view = view;
            imageView = view.findViewById(R.id.imageView1);
            textView = view.findViewById(R.id.textView1);
            clickView = view.findViewById(R.id.clickableView);
        }
    }

    public PhotoFolderAdapter(Context context) {
        app = MyApplication.instance;
        inflater = LayoutInflater.from(context);
        glide = Glide.with(context);
    }

    @Override
    public final int getItemCount() {
        MyApplication app = this.app;
        String bucketId = app.firstBucketId;
        ArrayList<ImageItem> list = app.imagesByBucket.get(bucketId);
        // A bucket id with no list gives an empty grid rather than an exception.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        return new PhotoFolderViewHolder(inflater.inflate(R.layout.items_by_multiphoto_folder, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        PhotoFolderViewHolder holder = (PhotoFolderViewHolder) h;

        MyApplication app = this.app;
        String bucketId = app.firstBucketId;
        ArrayList<ImageItem> list = app.imagesByBucket.get(bucketId);
        if (list == null) {
            list = new ArrayList<>();
        }
        // RecyclerView keeps the position below getItemCount, which reads the same list.
        ImageItem item = list.get(position);

        TextView textView = holder.textView;
        textView.setSelected(true);
        int count = item.count;
        // A count of 0 shows nothing; a photo picked 3 times shows "3".
        textView.setText(count == 0 ? "" : String.valueOf(count));
        glide.load(item.path).into(holder.imageView);
        // The listener holds this holder and position so that it can check the loaded drawable and
        // rebind only this tile.
        AddImageClickListener clickListener = new AddImageClickListener(this, holder, item, position);
        holder.clickView.setOnClickListener(clickListener);
    }
}
