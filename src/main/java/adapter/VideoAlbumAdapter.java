/*
 * Shows a list of VideoItem rows, each with its title and its duration as formatted by
 * FileStorage.formatTime. The adapter keeps a reference to the caller's list rather than a copy,
 * so additions or removals there appear only after the caller notifies the adapter.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.birthday.photo.annimation.video.maker.editor.song.R;

import java.util.ArrayList;

import app.photo.ui.SharePhotoListener;
import model.VideoItem;
import storage.FileStorage;

/**
 * The made videos of My creations, each with its title and length; a tap opens the share screen.
 */
public class VideoAlbumAdapter extends RecyclerView.Adapter<VideoAlbumAdapter.Holder> {
    public final Context context;
    public final ArrayList<VideoItem> items;
    public int selectedPosition = -1;

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView duration;

        public Holder(View view) {
            super(view);
            this.title = view.findViewById(R.id.tvVideoTitle);
            this.duration = view.findViewById(R.id.tvVideoDuration);
        }
    }

    public VideoAlbumAdapter(Context context, ArrayList<VideoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it, since RecyclerView adds it to the parent
        // itself.
        return new Holder(LayoutInflater.from(this.context).inflate(R.layout.video_album_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        VideoItem item = this.items.get(position);
        holder.title.setText(item.title);
        holder.duration.setText(FileStorage.formatTime(item.duration));
        // Each bind makes a fresh listener with this adapter and the row's current position, so a
        // recycled row acts on the position it now shows.
        holder.itemView.setOnClickListener(new SharePhotoListener(this, position));
    }
}
