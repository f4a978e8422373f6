/*
 * Shows video entries from the shared GrabVideoRssFeedHelper as a two-column grid led by one
 * full-width title row. When the view is created, entries the helper already holds go straight
 * into the adapter. Otherwise the fragment asks the helper to fetch, and the success or failure
 * callback switches between the loading, empty and list views. A Handler checks the helper's
 * loading flag once a second, showing the loading view while a fetch runs and settling the views
 * once it ends. Tapping a video cell opens FunnyVideoActivity with that cell's entity.
 */
package com.video.player.vclplayer.gui.audio.funnyvideos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.video.player.vclplayer.Firebase;
import com.video.player.vclplayer.R;
import com.video.player.vclplayer.gui.audio.funnyvideos2.FunnyVideoActivity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.VideoRssFeedEntity;

import java.util.ArrayList;

public class FunnyVideosFragment2 extends Fragment implements Handler.Callback, View.OnClickListener, GrabVideoRssFeedHelper.GrabVideoRssFeedResultCallback {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout empty_hot;
    private LinearLayout loading_hot;
    private Handler handler;
    private MyAdapater adapter;
    /**
     * Set when the view was created with no entries from the helper. While it is true, the polling
     * in handleMessage never settles the views, and only the fetch callbacks do.
     */
    private boolean dataEmpty = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_funny_videos, container, false);


        GrabVideoRssFeedHelper helper = GrabVideoRssFeedHelper.getInstance();
        ArrayList<VideoRssFeedEntity> feedEntities = helper.getFeedEntities();
        recyclerView = view.findViewById(R.id.recycler_view_funny_videos);
        refreshLayout = view.findViewById(R.id.refreshLayout_hot);
        empty_hot = view.findViewById(R.id.empty_hot);
        loading_hot = view.findViewById(R.id.loading_hot);


        adapter = new MyAdapater();

        // Swiping is turned off, so the refresh layout serves here only as the container whose
        // visibility is switched between states.
        refreshLayout.setEnabled(false);
        // A null list means the helper has nothing yet. An empty but non-null list takes the else
        // branch, where replaceItems adds no rows and the poll later shows the empty view.
        if (feedEntities == null) {
            dataEmpty = true;
            Firebase.getInstance(getContext()).logEvent("FunnyVideosFragment", "进入", "进入没有数据");
            // Passing this registers the fragment to receive onRssFeedSuccess or onRssFeedFailed.
            helper.fetchFeed(this);
        } else {
            dataEmpty = false;
            Firebase.getInstance(getContext()).logEvent("FunnyVideosFragment", "进入", "进入已经获取数据");
            adapter.replaceItems(feedEntities);
        }
        recyclerView.setAdapter(adapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Video cells (type 0) take one of the two columns and the title row takes both.
                // So with a title and three videos the rows are: the title, then videos one and
                // two side by side, then video three alone.
                boolean isGridSize = adapter.getItemViewType(position) == 0;
                return isGridSize ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        handler = new Handler(this);
        // The first check runs one second after the view is built, and handleMessage reschedules
        // itself while the helper is still loading.
        handler.sendEmptyMessageDelayed(1, 1000);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending check so handleMessage does not run against the views of a destroyed
        // layout.
        handler.removeMessages(1);
    }


    @Override
    public void onRssFeedSuccess(final ArrayList<VideoRssFeedEntity> feedEntities) {
        loading_hot.setVisibility(View.GONE);
        empty_hot.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        adapter.replaceItems(feedEntities);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRssFeedFailed() {
        loading_hot.setVisibility(View.GONE);
        empty_hot.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        // The tag is the entity set in onBindViewHolder. Only video cells get this listener, so
        // the cast always sees an entity.
        VideoRssFeedEntity feedEntity = (VideoRssFeedEntity) v.getTag();
        Intent intent = new Intent(getContext(), FunnyVideoActivity.class);
        intent.putExtra("entity", feedEntity);
        startActivity(intent);
    }

    class MyAdapater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<VideoRssFeedEntity> items;

        public MyAdapater() {
            items = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view;
            if (viewType == 0) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_video_feed, null);
                viewHolder = new MyViewHolder2(view);
            } else if (viewType == 1) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_video_title, null);
                viewHolder = new MyViewHolder1(view);
            }
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // Types come from the entities themselves: 1 for the title sentinel added by
            // replaceItems and 0 for each video.
            return items.get(position).getViewType();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VideoRssFeedEntity videoRssFeedEntity = items.get(position);
            int viewType = getItemViewType(position);
            // Title rows (type 1) are not bound and show whatever item_video_title holds.
            if (viewType == 0) {
                Glide.with(getContext()).load(videoRssFeedEntity.thumbnailUrl).placeholder(R.drawable.iv_moren).into(((MyViewHolder2) holder).thumbnail);
                ((MyViewHolder2) holder).titleView.setText(videoRssFeedEntity.title);
                ((MyViewHolder2) holder).messageView.setText(videoRssFeedEntity.description);
                holder.itemView.setTag(videoRssFeedEntity);
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        /**
         * Rebuilds the list from scratch. For n non-empty entries it holds n + 1 rows: a blank
         * title sentinel at position 0 followed by the entries in order, each re-marked as type 0
         * on the caller's own objects. A null or empty list leaves the adapter empty.
         */
        public void replaceItems(ArrayList<VideoRssFeedEntity> newItems) {
            items.clear();
            if (newItems != null && !newItems.isEmpty()) {
                VideoRssFeedEntity videoRssFeedEntity = new VideoRssFeedEntity("", "", "", "", "");
                videoRssFeedEntity.setViewType(1);
                items.add(videoRssFeedEntity);
                for (VideoRssFeedEntity newItem : newItems) {
                    newItem.setViewType(0);
                    items.add(newItem);
                }
            }
            notifyDataSetChanged();
        }

        public ArrayList<VideoRssFeedEntity> getItems() {
            return items;
        }

        class MyViewHolder2 extends RecyclerView.ViewHolder {


            ImageView thumbnail;
            TextView badge;
            TextView titleView;
            TextView messageView;

            MyViewHolder2(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.iv_item_hot);
                badge = itemView.findViewById(R.id.tv_item_hot);
                titleView = itemView.findViewById(R.id.title_item_hot);
                messageView = itemView.findViewById(R.id.message_item_hot);
                // The listener is set once per holder, but it reads the tag at click time, so a
                // recycled holder opens the entity it is currently bound to.
                itemView.setOnClickListener(FunnyVideosFragment2.this);
            }
        }

        class MyViewHolder1 extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView titleView;

            MyViewHolder1(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon_hot);
                titleView = itemView.findViewById(R.id.title_hot);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // While a fetch is running, the check repeats every second with the loading view
                // shown. Once loading ends, the views are settled here only if entries were
                // present at creation.
                boolean isLoading = GrabVideoRssFeedHelper.getInstance().isLoading();
                if(isLoading){
                    loading_hot.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(1,1000);
                }
                ArrayList<VideoRssFeedEntity> feedEntities = adapter.getItems();
                if (!dataEmpty && !isLoading) {
                    // Example: ten cached entries give eleven adapter rows, so if the helper is
                    // idle at the first check after one second, polling stops and the list is
                    // shown.
                    if (feedEntities != null && !feedEntities.isEmpty()) {
                        handler.removeMessages(1);
                        loading_hot.setVisibility(View.GONE);
                        empty_hot.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        break;
                    } else {
                        // Reached when entries were present at creation but the adapter holds
                        // none, as with an empty list from the helper; no further check is queued.
                        loading_hot.setVisibility(View.GONE);
                        empty_hot.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }

                break;

        }
        return true;
    }
}
