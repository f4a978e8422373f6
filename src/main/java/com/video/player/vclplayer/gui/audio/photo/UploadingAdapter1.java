/*
 * Adapter for the upload progress grid, built from the list given to setItems. The activity marks
 * the row being uploaded with setUploadingItem and refreshes rows with refreshItem as their states
 * change. Taps reach the activity only while updateState is on. Each bound photo view is tagged
 * with its position and handed to the optional AnimationListener.
 */
package com.video.player.vclplayer.gui.audio.photo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.video.player.vclplayer.R;
import com.video.player.vclplayer.widget.ProgressImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The upload list of UploadProgressActivity1: type-5 day headers over a grid of photos, each with
 * a mark for its state (55 sent, 66 confirmed by Drive, 77 failed).
 */
public class UploadingAdapter1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final UploadProgressActivity1 activity;
    /**
     * Starts empty and is never null, so counts work before setItems is called.
     */
    private ArrayList<PhotoUpImageItem> items = new ArrayList<>();
    /**
     * Gates clicks: while this is false, photo taps are ignored.
     */
    private boolean updateState;
    /**
     * The adapter position of the row being uploaded, or -1 when there is none.
     */
    private int uploadingPosition = -1;
    private AnimationListener animationListener;

    public interface AnimationListener {
        void onViewBound(View v);
    }

    public UploadingAdapter1(UploadProgressActivity1 activity) {
        this.activity = activity;
    }

    public void setItems(ArrayList<PhotoUpImageItem> items) {
        // A null list is replaced with an empty one. This method does not notify the adapter, so
        // callers still need to.
        this.items = items != null ? items : new ArrayList<PhotoUpImageItem>();
    }

    public ArrayList<PhotoUpImageItem> getItems() {
        return items;
    }

    public void setUpdateState(boolean updateState) {
        this.updateState = updateState;
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void refreshItem(int position) {
        // Positions out of range are ignored, including -1 for no uploading row.
        if (position >= 0 && position < items.size()) {
            notifyItemChanged(position);
        }
    }

    /**
     * Marks the row now being uploaded; its progress is left to the activity while it binds.
     */
    public void setUploadingItem(int position, boolean uploading) {
        // Both the old and the new row are refreshed, so the previous row loses its progress and
        // the new one is rebound. For example, moving from 3 to 4 refreshes 3, then 4. Clearing
        // from 4 refreshes 4 and skips -1.
        int old = uploadingPosition;
        uploadingPosition = uploading ? position : -1;
        refreshItem(old);
        refreshItem(uploadingPosition);
    }

    @Override
    public int getItemViewType(int position) {
        // Only headers get view type 5. Every other type, including 6, uses the photo layout.
        return items.get(position).getType() == 5 ? 5 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 5) {
            return new HeaderHolder(inflater.inflate(R.layout.item_uploading_title, parent, false));
        }
        final PhotoHolder holder = new PhotoHolder(inflater.inflate(R.layout.item_uploading_photo, parent, false));
        // The listener is set once per holder and reads the adapter position at click time,
        // because a recycled holder shows different rows over time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION occurs while a row is being removed or the data set is changing, and
                // such taps are dropped.
                if (updateState && position != RecyclerView.NO_POSITION) {
                    activity.onPhotoItemClick(items.get(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoUpImageItem item = items.get(position);
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).dateText.setText(
                    DateFormat.getDateInstance().format(new Date(item.getDate())));
            return;
        }
        PhotoHolder photoHolder = (PhotoHolder) holder;
        Glide.with(activity).load(item.getImagePath())
                .placeholder(R.drawable.iv_moren).centerCrop()
                .into(photoHolder.image);
        // Progress is reset on every row except the uploading one while its status is still 0.
        // This stops a recycled view from showing another photo's progress, while the active row
        // keeps the progress the activity draws.
        if (position != uploadingPosition || item.getStatusCode() != 0) {
            photoHolder.image.setProgress(0);
        }
        int mark;
        switch (item.getStatusCode()) {
            case 55:
                mark = R.drawable.upload_sent;
                break;
            case 66:
                mark = R.drawable.upload_confirmed;
                break;
            case 77:
                mark = R.drawable.upload_failed;
                break;
            default:
                mark = 0;
        }
        // A status of 0, or an unknown one, hides the mark. This also clears any mark left from
        // the recycled view's previous row.
        photoHolder.status.setVisibility(mark == 0 ? View.GONE : View.VISIBLE);
        if (mark != 0) {
            photoHolder.status.setImageResource(mark);
        }
        // The position is stored as the view's tag so a listener can tell which row the view
        // shows.
        holder.itemView.setTag(Integer.valueOf(position));
        // Called on every bind, so the listener sees a view again each time it is rebound.
        if (animationListener != null) {
            animationListener.onViewBound(holder.itemView);
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView dateText;

        HeaderHolder(View view) {
            super(view);
            dateText = (TextView) view.findViewById(R.id.tv_uploading_date);
        }
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ProgressImageView image;
        final ImageView status;

        PhotoHolder(View view) {
            super(view);
            image = (ProgressImageView) view.findViewById(R.id.iv_uploading);
            status = (ImageView) view.findViewById(R.id.iv_upload_status);
        }
    }
}
